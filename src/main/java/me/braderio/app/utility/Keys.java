/*
 * Preference key names that Config passes to DevTools; masterKey names the store itself. Some
 * stored names differ from their field names (userPk is saved as "myPk"), so changing a value
 * orphans data already saved under the old name.
 */
package me.braderio.app.utility;

public class Keys {

    public static String masterKey = "bradeRioPrefs";
    public static String
        loginState = "loginState",
        installState = "installState",
        userPk = "myPk",
        activePage = "activePage",
        token = "token",
        lastSeen = "lastSeen",
        autoLikeService = "autoLikeService",
        autoFollowBackService = "autoFollowBackService",
        useCmTemplate = "CmTemplate",
        downloadPath = "downloadPath",
        viewMode = "viewMode",
        userName = "userName",
        userFullName = "userFullname",
        followers = "followers",
        followings = "followings",
        myLogo = "logo"

    ;
}
