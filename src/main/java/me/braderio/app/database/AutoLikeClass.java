/*
 * Holds one row of the autolike table in memory. DBHandler.addAutoLike copies its five text fields
 * into a new row and leaves the id to the table's autoincrement key.
 */
package me.braderio.app.database;

public class AutoLikeClass {

    int       id;
    String   mediaId;
    String   username;
    String   userPk;
    String   myUserId;
    /**
     * This is kept as text. DBHandler.getAutoLike returns only rows where it equals the string
     * '0'.
     */
    String  isLike;

    public AutoLikeClass(int id,String mediaId,String username, String userPk,String myUserId,String isLike) {
        this.id = id;
        this.mediaId = mediaId;
        this.username = username;
        this.userPk = userPk;
        this.myUserId = myUserId;
        this.isLike = isLike;
    }

    /**
     * This constructor leaves id at Java's default 0. That is fine for inserts, because
     * addAutoLike never writes id and the stored row gets its key from the table.
     */
    public AutoLikeClass(String mediaId,String username,String userPk,String myUserId,String isLike) {
        this.mediaId = mediaId;
        this.username = username;
        this.userPk = userPk;
        this.myUserId = myUserId;
        this.isLike = isLike;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getMediaId() {
        return mediaId;
    }
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserPk() {
        return userPk;
    }
    public void setUserPk(String userPk) {
        this.userPk = userPk;
    }

    public String getMyUserId() {
        return myUserId;
    }
    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getIsLike() {
        return isLike;
    }
    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }
}
