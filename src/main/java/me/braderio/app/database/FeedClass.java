/*
 * Carries one post, its author and its location as text, in the shape DBHandler.addFeeds and
 * addUserFeeds copy into the feeds and userfeeds tables. The constructor trims every argument
 * except postComments on the way in, while the setters store values unchanged. id is never set by
 * the constructor and is not written by either insert; the stored row's key comes from the table's
 * autoincrement id.
 */
package me.braderio.app.database;

public class FeedClass {

    int       id;
    String   postId;
    String   postPk;
    String   postlogo;
    String   postFileUrl; //image or video
    String   postLikes;
    String   postViews;
    String   postComments;
    String   postCaption;
    String   postMediaType; //1:image|2:video
    String   postTimeStamp;
    String   postDuration;
    String   userPk;
    String   userName;
    String   userFullName;
    String   userLogo;
    /**
     * The location fields are text like the rest. A post without a location still needs non-null
     * strings here, because the constructor trims them.
     */
    String   loc_name;
    String   loc_lat;
    String   loc_lon;

    public String getPostComments() {
        return postComments;
    }

    /**
     * Like every setter here, this stores the value exactly as given, without the trimming the
     * constructor applies.
     */
    public void setPostComments(String postComments) {
        this.postComments = postComments;
    }

    /**
     * Each argument except postComments is trimmed, so passing null for any of them throws
     * NullPointerException. postComments is kept as given, including surrounding spaces or null.
     */
    public FeedClass(String postId, String postPk, String postlogo, String postFileUrl, String postLikes, String postViews, String postComments, String postCaption, String postMediaType, String postTimeStamp, String postDuration, String userPk, String userName, String userFullName, String userLogo,String loc_name, String loc_lat, String loc_lon) {
        this.postId = postId.trim();
        this.postPk = postPk.trim();
        this.postlogo = postlogo.trim();
        this.postFileUrl = postFileUrl.trim();
        this.postLikes = postLikes.trim();
        this.postViews = postViews.trim();
        this.postComments = postComments;
        this.postCaption = postCaption.trim();
        // Trimming matters here because DBHandler's favourite queries compare this text exactly
        // with '1' and '2'. An untrimmed ' 1' would match neither query.
        this.postMediaType = postMediaType.trim();
        this.postTimeStamp = postTimeStamp.trim();
        this.postDuration = postDuration.trim();
        this.userPk = userPk.trim();
        this.userName = userName.trim();
        this.userFullName = userFullName.trim();
        this.userLogo = userLogo.trim();
        this.loc_name = loc_name.trim();
        this.loc_lat = loc_lat.trim();
        this.loc_lon = loc_lon.trim();
    }

    public String getLoc_name() {
        return loc_name;
    }

    public void setLoc_name(String loc_name) {
        this.loc_name = loc_name;
    }

    public String getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(String loc_lat) {
        this.loc_lat = loc_lat;
    }

    public String getLoc_lon() {
        return loc_lon;
    }

    public void setLoc_lon(String loc_lon) {
        this.loc_lon = loc_lon;
    }

    public String getUserPk() {
        return userPk;
    }
    public void setUserPk(String userPk) {
        this.userPk = userPk;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }
    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostPk() {
        return postPk;
    }
    public void setPostPk(String postPk) {
        this.postPk = postPk;
    }

    public String getPostlogo() {
        return postlogo;
    }
    public void setPostlogo(String postlogo) {
        this.postlogo = postlogo;
    }

    public String getPostFileUrl() {
        return postFileUrl;
    }
    public void setPostFileUrl(String postFileUrl) {
        this.postFileUrl = postFileUrl;
    }

    public String getPostLikes() {
        return postLikes;
    }
    public void setPostLikes(String postLikes) {
        this.postLikes = postLikes;
    }

    public String getPostViews() {
        return postViews;
    }
    public void setPostViews(String postViews) {
        this.postViews = postViews;
    }

    public String getPostCaption() {
        return postCaption;
    }
    public void setPostCaption(String postCaption) {
        this.postCaption = postCaption;
    }

    public String getPostMediaType() {
        return postMediaType;
    }
    public void setPostMediaType(String postMediaType) {
        this.postMediaType = postMediaType;
    }

    public String getPostTimeStamp() {
        return postTimeStamp;
    }
    public void setPostTimeStamp(String postTimeStamp) {
        this.postTimeStamp = postTimeStamp;
    }

    public String getPostDuration() {
        return postDuration;
    }
    public void setPostDuration(String postDuration) {
        this.postDuration = postDuration;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFullName() {
        return userFullName;
    }
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserLogo() {
        return userLogo;
    }
    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
}
