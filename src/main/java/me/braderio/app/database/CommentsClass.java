/*
 * A plain holder with no setters. Its fields are package-visible, so code in this package can read
 * them directly. The constructor takes six Strings in a row, so passing them in the wrong order
 * still compiles; keep the order of the parameters.
 */
package me.braderio.app.database;

/**
 * One comment of a post as DBHandler.addComment caches it in the comments table.
 */
public class CommentsClass {

    String commentPk;
    String commentText;
    String userPk;
    String userName;
    String userFullName;
    String userLogo;

    public CommentsClass(String commentPk, String commentText, String userPk, String userName,
                         String userFullName, String userLogo) {
        this.commentPk = commentPk;
        this.commentText = commentText;
        this.userPk = userPk;
        this.userName = userName;
        this.userFullName = userFullName;
        this.userLogo = userLogo;
    }

    public String getCommentPk() {
        return commentPk;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getUserPk() {
        return userPk;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserLogo() {
        return userLogo;
    }
}
