/*
 * Holds app-wide state in two forms. Public static fields can be read or overwritten by any class
 * for the life of the process, and getter/setter pairs persist settings through DevTools
 * preference calls in the store named by Keys.masterKey. Each pair uses one Keys entry and returns
 * a fixed default when nothing is stored. The class also loads the IRANSans and material fonts by
 * file name and wraps the ConnectionTools network check.
 */
package me.braderio.app.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StrictMode;

import ir.obvito.utility.DevTools;

public class Config {

    /**
     * These static flags and strings are not persisted; they go back to these initial values
     * whenever the process restarts.
     */
    public static boolean isEditMode = false;
    public static boolean isFinished = false;
    public static boolean isFollowersFinished = false;
    public static boolean HasNext = true;
    public static boolean HasNextFollowers = true;
    public static boolean IsMyPage = false;

    public static String pageTitle = "";
    public static String tempId = "";
    public static String postId = "";
    public static String postPk = "";
    public static String userPhoto = "";
    public static String userPk = "";
    public static String replyMention = "";
    public static String appUrl = "";
    public static String Ads = "";
    public static String Token = "";
    public static String Static = "";
    public static String Img = "";
    public static String Url = "";
    public static String Caption = "";
    public static String AdMob = "ca-app-pub-0000000000000000~0000000000";

    //Themed Fonts
    public static Typeface
        googleMaterial,
        iranSansBold,
        iranSansNormal;

    public static String[]
        pagerTitles = {"Recent Posts", "My Posts"},
        pagerTitlesView = {"Post's Details", "Post's Comments"},
        pagerTitlesFave = {"Videos", "Photos"};

    /**
     * Four font files are chosen by two flags: IsBold picks the bold weight and IsFarsi picks the
     * FaNum file over the IRANSansMobile one. For example, (true, false) loads
     * "IRANSans_FaNum.ttf".
     */
    public static Typeface IranSans(Context ctx, boolean IsFarsi, boolean IsBold) {

        if (IsBold) {
            return IsFarsi ? DevTools.getFontName(ctx, "IRANSans_FaNum_Bold.ttf") : DevTools.getFontName(ctx, "IRANSansMobile_Bold.ttf");
        } else {
            return IsFarsi ? DevTools.getFontName(ctx, "IRANSans_FaNum.ttf") : DevTools.getFontName(ctx, "IRANSansMobile.ttf");
        }
    }

    public static Typeface Material(Context ctx) {
        return DevTools.getFontName(ctx, "material.ttf");
    }

    public static boolean isConnected(Context ctx) {

        // permitAll lifts every StrictMode check, including network access on the main thread, for
        // the calling thread, and the relaxed policy stays on that thread after this method
        // returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConnectionTools ct = new ConnectionTools(ctx);
        // The answer is the last stored probe result rather than a fresh check.
        return ct.hasInternetAccess();
    }

    public static boolean isLogin(Context ctx) {
        // Login and install states default to false, so a fresh install reads as logged out and
        // not yet installed.
        return DevTools.getPreferences_Boolean(ctx, Keys.masterKey, Keys.loginState, false);
    }
    public static void setLogin(Context ctx, boolean data) {
        DevTools.setPreferences_Boolean(ctx, Keys.masterKey, Keys.loginState, data);
    }

    public static boolean getInstall(Context ctx) {
        return DevTools.getPreferences_Boolean(ctx, Keys.masterKey, Keys.installState, false);
    }
    public static void setInstall(Context ctx, boolean data) {
        DevTools.setPreferences_Boolean(ctx, Keys.masterKey, Keys.installState, data);
    }

    public static long getUserPk(Context ctx) {
        // Returns 0 when unset, and Hashing.buildInstallParams sends this value unchanged.
        return DevTools.getPreferences_Long(ctx, Keys.masterKey, Keys.userPk, 0);
    }
    public static void setUserPk(Context ctx, long data) {
        DevTools.setPreferences_Long(ctx, Keys.masterKey, Keys.userPk, data);
    }

    public static String getActivePage(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.activePage, "");
    }
    public static void setActivePage(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.activePage, data);
    }

    public static String getLastSeen(Context ctx) {
        // lastSeen defaults to "0" when unset, whereas the profile strings further down default to
        // empty.
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.lastSeen, "0");
    }
    public static void setLastSeen(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.lastSeen, data);
    }

    public static String getToken(Context ctx) {
        // Reads through DevTools under Keys.token; DeviceTools.getToken reads its own "prefs" file
        // directly instead of going through this method.
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.token, "");
    }
    public static void setToken(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.token, data);
    }

    public static String getAutoLike(Context ctx) {
        // Feature switches such as auto-like, the comment template and auto-follow are stored as
        // strings and default to "0".
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.autoLikeService, "0");
    }
    public static void setAutoLike(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.autoLikeService, data);
    }

    public static String getCmTemplate(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.useCmTemplate, "0");
    }
    public static void setCmTemplate(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.useCmTemplate, data);
    }

    public static String getDownloadPath(Context ctx) {
        // Falls back to "BradeRioDL" when no download path was saved; the stored value is returned
        // as is, not resolved to a full path.
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.downloadPath, "BradeRioDL");
    }
    public static void setDownloadPath(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.downloadPath, data);
    }

    public static String getViewMode(Context ctx) {
        // View mode defaults to "3" when unset.
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.viewMode, "3");
    }
    public static void setViewMode(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.viewMode, data);
    }

    public static String getAutoFollow(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.autoFollowBackService, "0");
    }
    public static void setAutoFollow(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.autoFollowBackService, data);
    }

    public static String getUserName(Context ctx) {
        // The profile values (user name, full name, followers, followings and logo) are all stored
        // as strings and default to empty.
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.userName, "");
    }
    public static void setUserName(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.userName, data);
    }

    public static String getUserFullName(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.userFullName, "");
    }
    public static void setUserFullName(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.userFullName, data);
    }

    public static String getFollowers(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.followers, "");
    }
    public static void setFollowers(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.followers, data);
    }

    public static String getFollowings(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.followings, "");
    }
    public static void setFollowings(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.followings, data);
    }

    public static String getMyLogo(Context ctx) {
        return DevTools.getPreferences_String(ctx, Keys.masterKey, Keys.myLogo, "");
    }
    public static void setMyLogo(Context ctx, String data) {
        DevTools.setPreferences_String(ctx, Keys.masterKey, Keys.myLogo, data);
    }
}
