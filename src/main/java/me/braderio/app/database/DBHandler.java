/*
 * Keeps a local SQLite cache of posts, per-user posts, comments, follower and following lists, an
 * autolike queue, comment templates and reports, each as text columns behind an autoincrement id.
 * onCreate builds all eight tables. Each add method inserts one row from a data object, and each
 * delete method clears a whole table or a filtered part of it. Most getters run a query and return
 * an open Cursor that renames id to _id and has already been moved once, so it sits on its first
 * row, or past the end when empty. The feeds table's isfave flag splits it into a refreshable
 * cache and kept favourites.
 */
package me.braderio.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "Caching.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. A higher value
     * makes it call onUpgrade on existing databases, while onCreate runs only when the file does
     * not exist yet.
     */
    private final static int    DATABASE_VERSION = 2;
    private final static String tblFeeds = "feeds";
    private final static String tblUserFeeds = "userfeeds";
    private final static String tblComments = "comments";
    private final static String tblAutoLike = "autolike";
    private final static String tblFollowing = "following";
    private final static String tblFollower = "followers";
    private final static String tblCommentTemplate = "comment_template";
    private final static String tblReport = "reports";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every init method uses CREATE TABLE IF NOT EXISTS, so running one against a database that
     * already has the table leaves the table and its rows untouched. onUpgrade relies on this.
     */
    private void initFeeds(SQLiteDatabase db) {
        // Every value column is text, including counts, coordinates and timestamps. isfave holds
        // '0' or '1' as written by addFeeds, setFave and removeFave.
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblFeeds + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  postId text," +
                "  postPk text," +
                "  postlogo text," +
                "  postFileUrl text," +
                "  postLikes text," +
                "  postViews text," +
                "  postComments text," +
                "  postCaption text," +
                "  postMediaType text," +
                "  postTimeStamp text," +
                "  postDuration text," +
                "  userPk text," +
                "  userName text," +
                "  userFullName text," +
                "  userLogo text," +
                "  loc_name text," +
                "  loc_lat text," +
                "  loc_lon text," +
                "  isfave text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    private void initUserFeeds(SQLiteDatabase db) {
        // Same columns as feeds but without isfave. Rows here are selected and cleared by userPk
        // rather than by a flag.
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblUserFeeds + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  postId text," +
                "  postPk text," +
                "  postlogo text," +
                "  postFileUrl text," +
                "  postLikes text," +
                "  postViews text," +
                "  postComments text," +
                "  postCaption text," +
                "  postMediaType text," +
                "  postTimeStamp text," +
                "  postDuration text," +
                "  userPk text," +
                "  userName text," +
                "  userFullName text," +
                "  userLogo text," +
                "  loc_name text," +
                "  loc_lat text," +
                "  loc_lon text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    private void initComments(SQLiteDatabase db) {
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblComments + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  commentPk text," +
                "  commentText text," +
                "  userPk text," +
                "  userName text," +
                "  userFullName text," +
                "  userLogo text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    private void initFollowing(SQLiteDatabase db) {
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblFollowing + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  fullName text," +
                "  userName text," +
                "  userPhoto text," +
                "  userPk text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    private void initAutoLike(SQLiteDatabase db) {
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblAutoLike + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  mediaId text," +
                "  username text," +
                "  userPk text," +
                "  myUserId text," +
                "  isLike text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    /**
     * Same layout as following. getUnfollowerCache compares the two tables by their userPk text.
     */
    private void initFollower(SQLiteDatabase db) {
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblFollower + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  fullName text," +
                "  userName text," +
                "  userPhoto text," +
                "  userPk text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }
    
    private void initCommentTemplate(SQLiteDatabase db){
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblCommentTemplate + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  text text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    /**
     * The dsc column receives the value of ReportClass.getStatus() in addReport.
     */
    private void initReport(SQLiteDatabase db){
        String CREATE_Bank_TABLE = "CREATE TABLE IF NOT EXISTS " + tblReport + " (" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  username text," +
                "  logo text," +
                "  pk text," +
                "  dsc text" +
                ")";
        db.execSQL(CREATE_Bank_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file is first created. No table references another, so
        // the order of these calls has no effect.
        initFeeds(db);
        initUserFeeds(db);
        initComments(db);
        initFollowing(db);
        initFollower(db);
        initAutoLike(db);
        initCommentTemplate(db);
        initReport(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the reports table is created here, and only if it is absent. An older database
        // therefore keeps all its tables and cached rows, and edits to the other CREATE statements
        // take effect only on freshly created databases.
        initReport(db);
    }

    public Cursor getReport() {
        SQLiteDatabase  db = this.getWritableDatabase();
        // id is renamed _id because Android's CursorAdapter requires a column with that name. The
        // cursor is not closed here, so the caller owns it.
        Cursor cursors = db.rawQuery("select id as _id,username,logo,pk,dsc FROM " + tblReport
                ,null);
        // Moving once puts the cursor on row 0. On an empty table it moves past the end, and
        // getCount() is 0.
        cursors.moveToNext();
        return  cursors;
    }
    public void addReport(ReportClass data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username",data.getUsername());
        values.put("logo",data.getLogo());
        values.put("pk",data.getPk());
        // The report's status is stored under dsc, so readers of getReport find it in that column.
        values.put("dsc",data.getStatus());
        db.insert(tblReport, null, values);
        db.close();
    }
    public void deleteReports(){
        SQLiteDatabase db = this.getWritableDatabase();
        // This removes every report row. SQLite's AUTOINCREMENT counter is not reset by DELETE, so
        // new rows keep getting higher ids.
        String deleteQuery = "DELETE FROM " + tblReport;
        db.execSQL(deleteQuery);
    }

    public void addCommentTemplate(CommentTemplate data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("text",data.getText());
        db.insert(tblCommentTemplate, null, values);
        db.close();
    }
    public Cursor getCommentTemplate(){
        SQLiteDatabase  db = this.getWritableDatabase();
        Cursor cursors = db.rawQuery("select id as _id,text FROM " + tblCommentTemplate
                ,null);
        cursors.moveToNext();
        return  cursors;
    }

    public Cursor getCommentTemplateById(int id){
        SQLiteDatabase  db = this.getWritableDatabase();
        // id is an int, so concatenating it yields a plain numeric literal. If no row has that id,
        // the returned cursor is empty and getCount() is 0.
        Cursor cursors = db.rawQuery("select id as _id,text FROM " + tblCommentTemplate + " where id = " + id
                ,null);
        cursors.moveToNext();
        return  cursors;
    }
    public List<String> getAllTemplate(){
        List<String> labels = new ArrayList<String>();

        // Select All Query
        String selectQuery = "select * from " + tblCommentTemplate;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A fixed label always goes first, so the list is never empty and template texts start at
        // index 1. For example, two stored templates give a list of three entries, with the
        // templates at indexes 1 and 2.
        labels.add("از پیشنویس استفاده نمیکنم");
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 1 of select * is text, since id is column 0 in the table definition.
                labels.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        // closing connection
        cursor.close();
        // Unlike the Cursor getters, this method closes both the cursor and the database, because
        // the rows have already been copied into the list.
        db.close();

        // returning lables
        return labels;
    }
    public void deleteCommentTemplate(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // This deletes by row id. An id with no matching row deletes nothing and raises no error.
        String deleteQuery = "DELETE FROM " + tblCommentTemplate + " where id= " + id;
        db.execSQL(deleteQuery);
    }
    public void updateTemplate(int id,String text){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("text",text);
        // At most one row changes, because id is the primary key. Nothing changes when no row has
        // that id.
        db.update(tblCommentTemplate,cv,"id = " + id,null);
        db.close();
    }

    /**
     * The row id is not written, so SQLite assigns the next autoincrement value and any id held in
     * data is ignored.
     */
    public void addAutoLike(AutoLikeClass data){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mediaId",data.getMediaId());
        values.put("username",data.getUsername());
        values.put("userPk",data.getUserPk());
        values.put("myUserId",data.getMyUserId());
        values.put("isLike",data.getIsLike());
        db.insert(tblAutoLike, null, values);
        db.close();
    }
    public Cursor getAutoLike() {
        SQLiteDatabase  db = this.getWritableDatabase();
        // Only rows whose isLike is exactly the text '0' are returned. A row stored with any other
        // isLike value, or with null, never appears here.
        Cursor cursors = db.rawQuery("select id as _id,mediaId,username,userPk,myUserId,isLike FROM " + tblAutoLike + " where isLike = '0' "
                ,null);
        cursors.moveToNext();
        return  cursors;
    }
    /**
     * This deletes every autolike row with the given mediaId, duplicates included, so those rows
     * drop out of getAutoLike's results. A null mediaId becomes the text "null" through
     * String.valueOf and matches only rows holding that text.
     */
    public void setAutoLike(String mediaId){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM "+tblAutoLike+" where mediaId=?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(mediaId)});
    }
    public void DeleteAutoLike(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM "+tblAutoLike;
        db.execSQL(deleteQuery);
    }

    /**
     * Each field is trimmed before storing, so a null from any getter throws NullPointerException
     * and nothing is inserted. Trimming also keeps userPk comparable in getUnfollowerCache.
     */
    public void addFollwer(FollowerClass data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fullName",data.getFullName().trim());
        values.put("userName",data.getUserName().trim());
        values.put("userPhoto",data.getUserPhoto().trim());
        values.put("userPk",data.getUserPk().trim());
        db.insert(tblFollower, null, values);
        db.close();
    }

    /**
     * This empties followers completely. Until the table is refilled, getUnfollowerCache's
     * subquery returns nothing, and every following row counts as an unfollower.
     */
    public void DeleteFollwerCache(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM "+tblFollower;
        db.execSQL(deleteQuery);
    }

    /**
     * Same trimming as addFollwer, with the same NullPointerException on any null field.
     */
    public void addFollwing(FollowingClass data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fullName",data.getFullName().trim());
        values.put("userName",data.getUserName().trim());
        values.put("userPhoto",data.getUserPhoto().trim());
        values.put("userPk",data.getUserPk().trim());
        db.insert(tblFollowing, null, values);
        db.close();
    }

    public void DeleteFollowingCache(){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM "+tblFollowing;
        db.execSQL(deleteQuery);
    }

    public Cursor getUnfollowerCache() {
        SQLiteDatabase  db = this.getWritableDatabase();
        // Returns following rows whose userPk has no exact text match in followers. For example,
        // following A, B and C with followers B gives A and C. A NULL userPk in followers would
        // make NOT IN match nothing, and addFollwer cannot store one because trim() on null throws
        // first.
        Cursor cursors = db.rawQuery("select id as _id,fullName,userName,userPhoto,userPk FROM " + tblFollowing + " where userPk not in (select userPk from "+tblFollower+")"
                ,null);
        cursors.moveToNext();
        return  cursors;
    }

    public void addComment(CommentsClass data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every field is trimmed, so a null value from any getter throws NullPointerException
        // before the insert.
        values.put("commentPk",data.getCommentPk().trim());
        values.put("commentText",data.getCommentText().trim());
        values.put("userPk",data.getUserPk().trim());
        values.put("userName",data.getUserName().trim());
        values.put("userFullName",data.getUserFullName().trim());
        values.put("userLogo",data.getUserLogo().trim());
        db.insert(tblComments, null, values);
        db.close();
    }
    public void DeleteCommentCache(){
        SQLiteDatabase db = this.getWritableDatabase();
        // This removes every cached comment. There is no filter by post or user.
        String deleteQuery = "DELETE FROM "+tblComments;
        db.execSQL(deleteQuery);
    }
    public Cursor getCommentCache() {
        SQLiteDatabase  db = this.getWritableDatabase();
        // Column indexes are _id 0, commentPk 1, commentText 2, userPk 3, userName 4, userFullName
        // 5 and userLogo 6.
        Cursor cursors = db.rawQuery("SELECT id as _id,commentPk,commentText,userPk,userName,userFullName,userLogo FROM "+tblComments
                ,null);
        cursors.moveToNext();
        return  cursors;
    }

    /**
     * Every field of data is copied except id. Values arrive as FeedClass holds them: trimmed by
     * its constructor unless later replaced through a setter.
     */
    public void addFeeds(FeedClass data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("postId",data.getPostId());
        values.put("postPk",data.getPostPk());
        values.put("postlogo",data.getPostlogo());
        values.put("postFileUrl",data.getPostFileUrl());
        values.put("postLikes",data.getPostLikes());
        values.put("postViews",data.getPostViews());
        values.put("postComments",data.getPostComments());
        values.put("postCaption",data.getPostCaption());
        values.put("postMediaType",data.getPostMediaType());
        values.put("postTimeStamp",data.getPostTimeStamp());
        values.put("postDuration",data.getPostDuration());
        values.put("userPk",data.getUserPk());
        values.put("userName",data.getUserName());
        values.put("userFullName",data.getUserFullName());
        values.put("userLogo",data.getUserLogo());
        values.put("loc_name",data.getLoc_name());
        values.put("loc_lat",data.getLoc_lat());
        values.put("loc_lon",data.getLoc_lon());
        // A new feed row always starts as not favourite. setFave marks it '1', removeFave back to '0'.
        values.put("isfave","0");
        db.insert(tblFeeds, null, values);
        db.close();
    }
    public void DeleteFeedCache(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only non-favourite rows are cleared, so posts marked by setFave survive a cache refresh.
        String deleteQuery = "DELETE FROM "+tblFeeds + " where isfave = '0'";
        db.execSQL(deleteQuery);
    }
    public void DeleteFeedById(String postId){
        SQLiteDatabase db = this.getWritableDatabase();
        // This matches the table's row id, not the postId column. The string must parse as an int,
        // or NumberFormatException is thrown before any SQL runs. Favourite rows are deleted too.
        String deleteQuery = "DELETE FROM "+tblFeeds + " where id = " + Integer.parseInt(postId);
        db.execSQL(deleteQuery);
    }
    public void setFave(String postId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("isfave","1");
        // postId here is the row id, parsed as in DeleteFeedById. An id with no row updates
        // nothing, and a non-numeric string throws.
        db.update(tblFeeds,cv,"id = " + Integer.parseInt(postId),null);
        db.close();
    }
    /** Clears the mark setFave sets; the row stays in the cache. */
    public void removeFave(String postId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("isfave","0");
        db.update(tblFeeds,cv,"id = ?",new String[]{String.valueOf(Integer.parseInt(postId))});
        db.close();
    }
    public Cursor getFeedCache() {
        SQLiteDatabase  db = this.getWritableDatabase();
        // Column order matters to anyone reading by index. postDuration appears twice, at 11 and
        // 12, so userPk is index 13 and loc_lon is index 19. isfave is not selected.
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblFeeds + " where isfave = '0'"
                ,null);
        cursors.moveToNext();
        return  cursors;
    }
    public Cursor getFaveCacheImage() {
        SQLiteDatabase  db = this.getWritableDatabase();
        // postMediaType '1' selects images and getFaveCacheVideo uses '2'. Only favourites are
        // returned, which is the opposite filter to getFeedCache.
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblFeeds + " where isfave = '1' and postMediaType = '1'"
                ,null);
        cursors.moveToNext();
        return  cursors;
    }
    public Cursor getFaveCacheVideo() {
        SQLiteDatabase  db = this.getWritableDatabase();
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblFeeds + " where isfave = '1' and postMediaType = '2'"
                ,null);
        cursors.moveToNext();
        return  cursors;
    }
    public boolean isFave(String postId){
        SQLiteDatabase  db = this.getWritableDatabase();
        // The row id is parsed to an int first, so a non-numeric postId throws instead of
        // returning false.
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblFeeds + " where id = " + Integer.parseInt(postId)+" and isfave = '1'"
                ,null);
        cursors.moveToNext();
        // Any matching row makes this true. The cursor is closed here because only its count is
        // needed.
        boolean fave = cursors.getCount()>0;
        cursors.close();
        return fave;
    }
    public Cursor getFeedCacheById(String id) {
        SQLiteDatabase  db = this.getWritableDatabase();
        // id is bound as text. SQLite's integer affinity on the id column converts a numeric
        // string such as "5" so it matches row 5. A non-numeric string matches no row instead of
        // throwing.
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblFeeds + " WHERE id = ?"
                ,new String[]{String.valueOf(id)});
        cursors.moveToNext();
        return  cursors;
    }

    /**
     * This stores the same fields as addFeeds into userfeeds, without isfave. These rows are
     * grouped by userPk for DeleteUserFeedCache and getUserFeedCache.
     */
    public void addUserFeeds(FeedClass data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("postId",data.getPostId());
        values.put("postPk",data.getPostPk());
        values.put("postlogo",data.getPostlogo());
        values.put("postFileUrl",data.getPostFileUrl());
        values.put("postLikes",data.getPostLikes());
        values.put("postViews",data.getPostViews());
        values.put("postComments",data.getPostComments());
        values.put("postCaption",data.getPostCaption());
        values.put("postMediaType",data.getPostMediaType());
        values.put("postTimeStamp",data.getPostTimeStamp());
        values.put("postDuration",data.getPostDuration());
        values.put("userPk",data.getUserPk());
        values.put("userName",data.getUserName());
        values.put("userFullName",data.getUserFullName());
        values.put("userLogo",data.getUserLogo());
        values.put("loc_name",data.getLoc_name());
        values.put("loc_lat",data.getLoc_lat());
        values.put("loc_lon",data.getLoc_lon());
        db.insert(tblUserFeeds, null, values);
        db.close();
    }
    public void DeleteUserFeedCache(String userPk){
        SQLiteDatabase db = this.getWritableDatabase();
        // userpk in lower case still matches the userPk column, because SQLite column names are
        // case-insensitive. Only the given user's rows are removed.
        String deleteQuery = "DELETE FROM "+tblUserFeeds + " where userpk = ?";
        db.execSQL(deleteQuery, new Object[]{String.valueOf(userPk)});
    }
    public Cursor getUserFeedCache(String userPk) {
        SQLiteDatabase  db = this.getWritableDatabase();
        // Same column layout as getFeedCache, duplicate postDuration included, filtered to one
        // userPk compared as exact text.
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblUserFeeds + " where userpk = ?"
                ,new String[]{String.valueOf(userPk)});
        cursors.moveToNext();
        return  cursors;
    }
    public Cursor getUserFeedCacheById(String id) {
        SQLiteDatabase  db = this.getWritableDatabase();
        // This looks up by userfeeds row id. That numbering is separate from the ids in feeds, so
        // an id from getFeedCache does not refer to the same post here.
        Cursor cursors = db.rawQuery("SELECT id as _id,postId,postPk,postlogo,postFileUrl,postLikes,postViews,postComments,postCaption,postMediaType,postTimeStamp,postDuration,postDuration,userPk,userName,userFullName,userLogo,loc_name,loc_lat,loc_lon FROM "+tblUserFeeds + " WHERE id = ?"
                ,new String[]{String.valueOf(id)});
        cursors.moveToNext();
        return  cursors;
    }


}
