/*
 * A plain holder with no setters whose fields are package-visible. The constructor takes four
 * Strings, so their order must be kept when calling it.
 */
package me.braderio.app.database;

/**
 * In-memory form of one row of the following table. DBHandler trims every field on insert.
 */
public class FollowingClass {

    String   fullName;
    String   userName;
    String   userPhoto;
    String   userPk;

    public FollowingClass(String fullName, String userName, String userPhoto, String userPk) {
        this.fullName = fullName;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.userPk = userPk;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getUserPk() {
        return userPk;
    }
}
