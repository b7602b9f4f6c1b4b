/*
 * Shows one cached post's image, or a video thumbnail, together with actions to copy the caption,
 * download, share, favorite and like it. initView binds the views and handlers, loads the post row
 * for Config.postId and registers a download-complete receiver. Download and share both go through
 * hasPermission and DownloadFile. The shared IsShare flag then decides whether the completion
 * receiver shows a toast or calls doShare with the local file. A like runs LikeTask behind a
 * non-cancellable dialog, and isDone carries its outcome to onPostExecute. The receiver is
 * unregistered in onDestroyView.
 */
package me.braderio.app.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ir.obvito.hdprogress.PrettyProgress;
import ir.obvito.utility.DevTools;

import java.io.File;

import me.braderio.app.R;
import me.braderio.app.analytics.AnalyticsApplication;
import me.braderio.app.database.DBHandler;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.json.JSONObject;

public class FeedPostViewFragment extends Fragment {
    ImageView imgPostLogo;
    TextView lblCaption, lblPlay, lblCopy, lblDownload
            , lblReshare, lblFaveOff, lblFaveOn, lblLike;
    /**
     * Filled by loadData from the cache row. fileExt is ".jpg" for media type "1" and ".mp4"
     * otherwise. fileDownloadedAddr is set only by the receiver when a share download succeeds.
     */
    String postCaption = "", postFileUrl = "", postMediaType = ""
            , postId = "", fileExt = "", userPk = "", userName = ""
            , fileDownloadedAddr = "";
    RelativeLayout postInfo, postOptions;
    ProgressBar progressFeed;

    /**
     * The tapped label sets IsShare before the download starts, and the receiver reads it when the
     * download completes. LikeTask writes isDone on a worker thread, and onPostExecute reads it.
     */
    boolean IsShare = false, isDone = false;

    PrettyProgress prettyProgress;
    private DownloadManager dmDownloader;
    /**
     * Id of the latest enqueued download. A new download replaces it, so the receiver only queries
     * the most recent one.
     */
    private long enqueueDownloader;
    private BroadcastReceiver receiver;

    Requests requests;
    DBHandler dbHandler;

    /**
     * Returns true below API 23. On newer versions it returns false and asks for storage write
     * permission when that is not yet granted, and the caller's download then starts from
     * onRequestPermissionsResult.
     */
    public boolean hasPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Asked through the fragment, so that its onRequestPermissionsResult gets the answer.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                granted = false;
            }
        }else{
            granted = true;
        }

        return granted;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denials do nothing. On a grant for code 1 the download runs with the IsShare value the
        // tapped label set, and completion is handled by the receiver registered in initView.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // The else branch runs only for a grant under a request code other than 1.
            if (requestCode == 1) {
                DownloadFile();
            } else {
                DevTools.ShowToast("Need wite permission", getActivity());
            }
        }

    }

    /**
     * Registers the fragment's one receiver for ACTION_DOWNLOAD_COMPLETE, called from initView and
     * unregistered in onDestroyView. It checks only the id in enqueueDownloader.
     */
    private void initDownloader() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();


                // Broadcasts for other download ids still query enqueueDownloader, so they report
                // the status of the latest download.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueueDownloader);

                    try{
                        Cursor c = dmDownloader.query(query);
                        // When the query finds no row, nothing is shown, and the cursor is still
                        // closed below.
                        if (c.moveToFirst()) {
                            int columnIndex = c
                                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_SUCCESSFUL == c
                                    .getInt(columnIndex)) {
                                // A share needs the downloaded file's local URI. A plain download
                                // only reports the folder, with every "/" stripped from the
                                // configured path.
                                if(IsShare){
                                    int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                    fileDownloadedAddr = c.getString(uriIndex);
                                    doShare();
                                }else{
                                    DevTools.ShowToast("Download compeleted \n . saved to "
                                            + Config.getDownloadPath(getActivity()).replace("/", ""), getContext());
                                }

                            } else {
                                DevTools.ShowToast("Try again...", getContext());
                            }
                        }
                        c.close();
                    }catch(Exception e){
                        DevTools.ShowToast("Try again...", getContext());
                    }
                }
            }
        };

        getContext().registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void DownloadFile(){
        // The manager is fetched on each download and kept in dmDownloader, so the receiver can
        // query it when a completion arrives.
        dmDownloader = (DownloadManager) getContext().getSystemService(getContext().DOWNLOAD_SERVICE);
        DownloadManager.Request rq = new DownloadManager.Request(
                Uri.parse(postFileUrl));
        // Saves as postId plus fileExt under the configured public folder, so a post "123" of
        // media type "1" is written as "123.jpg".
        rq.setDestinationInExternalPublicDir(Config.getDownloadPath(getContext()), postId + fileExt);

        enqueueDownloader = dmDownloader.enqueue(rq);

        // Only plain downloads log a Download event. A share logs its event in doShare, after the
        // file has arrived.
        if(IsShare){
            DevTools.ShowToast("Priparing...", getContext());
        }else{
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Activity_View")
                    .setAction("Download")
                    .build());

            DevTools.ShowToast("Download started...", getContext());
        }
    }
    private void doShare(){
        File f = new File(fileDownloadedAddr.replace("file://", ""));
        Uri u = Uri.fromFile(f);
        final Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setData(u);
        if(postMediaType.equals("1")){
            intentShare.setType("image/jpg");
        }
        if(postMediaType.equals("2")){
            intentShare.setType("video/mp4");
        }

        intentShare.putExtra(Intent.EXTRA_TEXT, postCaption);
        intentShare.putExtra(Intent.EXTRA_STREAM, u);
        startActivity(Intent.createChooser(intentShare, "Share"));

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Activity_View")
                .setAction("Share")
                .build());
    }
    /**
     * Reads the post fields from the cursor, publishes postId to Config.postPk, then closes the
     * cursor. For type "1" the spinner and caption are updated by loadImage's listener. For other
     * types the thumbnail in postlogo is loaded, the spinner is hidden at once, and the play label
     * is shown.
     */
    private void loadData(Cursor cursor){
        String userLogo = cursor.getString(cursor.getColumnIndex("userLogo"));
        String postLogo = cursor.getString(cursor.getColumnIndex("postlogo"));
        postId = cursor.getString(cursor.getColumnIndex("postId"));
        userName = cursor.getString(cursor.getColumnIndex("userName"));

        Config.postPk = postId;
        postMediaType = cursor.getString(cursor.getColumnIndex("postMediaType"));
        postFileUrl = cursor.getString(cursor.getColumnIndex("postFileUrl"));
        postCaption = cursor.getString(cursor.getColumnIndex("postCaption"));
        userPk = cursor.getString(cursor.getColumnIndex("userPk"));
        cursor.close();

        if(postMediaType.equals("1")) {
            loadImage(postLogo);
            fileExt = ".jpg";
        }else {
            fileExt = ".mp4";
            loadImage(postLogo);
            progressFeed.setVisibility(View.GONE);
            lblCaption.setText(postCaption);
            lblPlay.setVisibility(View.VISIBLE);

            postInfo.setBackgroundColor(Color.parseColor("#000000"));
        }

        // Opens postFileUrl with the video/mp4 type in whatever external app handles ACTION_VIEW,
        // and logs a Play event.
        lblPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                Tracker mTracker = application.getDefaultTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Activity_View")
                        .setAction("Play")
                        .build());

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(postFileUrl), "video/mp4");
                startActivity(intent);

            }
        });
    }
    /**
     * Both callbacks return false, so Glide still puts the image into imgPostLogo itself. If
     * loading fails, the spinner stays and the options bar stays hidden.
     */
    private void loadImage(String logo){
        Glide.with(getActivity()).load(logo).diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressFeed.setVisibility(View.GONE);
                        imgPostLogo.setVisibility(View.VISIBLE);
                        postOptions.setVisibility(View.VISIBLE);

                        postInfo.setBackgroundColor(Color.parseColor("#000000"));
                        lblCaption.setText(postCaption);
                        lblCaption.setBackgroundColor(Color.parseColor("#99000000"));

                        return false;
                    }

                }).into(imgPostLogo);
    }
    /**
     * The dialog is created once per view and cannot be cancelled, so only LikeTask.onPostExecute
     * dismisses it.
     */
    private void initProgress(String label){
        prettyProgress = PrettyProgress.create(getActivity())
                .setStyle(PrettyProgress.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .setTypeFace(Config.iranSansNormal);
    }
    private void initView(View view){
        requests = new Requests(getContext());
        dbHandler = new DBHandler(getContext());
        imgPostLogo = (ImageView) view.findViewById(R.id.imgPostLogo);
        progressFeed = (ProgressBar) view.findViewById(R.id.progressFeed);
        postInfo = (RelativeLayout) view.findViewById(R.id.postInfo);
        postOptions = (RelativeLayout) view.findViewById(R.id.postOptions);
        // Hidden until loadImage's listener reports that the image is ready.
        postOptions.setVisibility(View.GONE);
        lblCaption = (TextView) view.findViewById(R.id.lblCaption);
        lblCaption.setTypeface(Config.iranSansNormal);

        lblPlay = (TextView) view.findViewById(R.id.lblPlay);
        lblPlay.setTypeface(Config.googleMaterial);

        lblCopy = (TextView) view.findViewById(R.id.lblCopy);
        lblCopy.setTypeface(Config.googleMaterial);
        lblCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("caption", postCaption);
                clipboard.setPrimaryClip(clip);

                DevTools.ShowToast("Caption copied to clipboard", getContext());
            }
        });

        lblDownload = (TextView) view.findViewById(R.id.lblDownload);
        lblDownload.setTypeface(Config.googleMaterial);
        lblDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsShare = false;
                if(hasPermission()){
                    DownloadFile();
                }
            }
        });

        lblReshare = (TextView) view.findViewById(R.id.lblReshare);
        lblReshare.setTypeface(Config.googleMaterial);
        lblReshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsShare = true;
                if(hasPermission()){
                    DownloadFile();
                }

            }
        });

        lblFaveOff = (TextView) view.findViewById(R.id.lblFaveOff);
        lblFaveOff.setTypeface(Config.googleMaterial);
        lblFaveOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites are keyed by Config.postId, not by the postId read from the row. The
                // two labels are toggled so that only one is visible.
                dbHandler.setFave(Config.postId);
                DevTools.ShowToast("Added to favorite", getActivity());

                lblFaveOff.setVisibility(View.GONE);
                lblFaveOn.setVisibility(View.VISIBLE);

            }
        });

        lblFaveOn = (TextView) view.findViewById(R.id.lblFaveOn);
        lblFaveOn.setTypeface(Config.googleMaterial);
        lblFaveOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHandler.removeFave(Config.postId);
                DevTools.ShowToast("Remove favorite", getActivity());

                lblFaveOff.setVisibility(View.VISIBLE);
                lblFaveOn.setVisibility(View.GONE);
            }
        });

        lblLike = (TextView) view.findViewById(R.id.lblLike);
        lblLike.setTypeface(Config.googleMaterial);
        lblLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets isDone so that a success from an earlier like does not carry over to this
                // request.
                isDone = false;
                prettyProgress.show();
                LikeTask likeTask = new LikeTask();
                likeTask.execute();
            }
        });

        // Loads the row from the user feed cache or the general feed cache, as the comments screen
        // does. loadData must run after every view above is bound, because it writes to them.
        if(Config.IsMyPage){
            postOptions.setVisibility(View.GONE);
            Cursor cr = dbHandler.getUserFeedCacheById(Config.postId);
            loadData(cr);
        }else{
            Cursor cr = dbHandler.getFeedCacheById(Config.postId);
            loadData(cr);
        }

        // The dialog exists before any like tap can call prettyProgress.show().
        initProgress("Please wait...");

        try{
            initDownloader();
        }catch(Exception e){

        }

        // Restores the favorite state from the database. When the post is not a favorite, the
        // labels keep their layout visibility.
        if(dbHandler.isFave(Config.postId)){
            lblFaveOff.setVisibility(View.GONE);
            lblFaveOn.setVisibility(View.VISIBLE);
        }
    }
    /* Static Function */
    public static FeedPostViewFragment newInstance() {
        FeedPostViewFragment f = new FeedPostViewFragment();
        return f;
    }
    /* Override Functions */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_post_view, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in initView, once per created view.
        getContext().unregisterReceiver(receiver);
    }

    /* Async Tasks */
    private class LikeTask extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... params) {
            // Returns the raw reply or an empty string, but onPostExecute uses only isDone. A
            // status other than "ok" leaves isDone false, as the click handler set it.
            String s = "";
            try{
                s = requests.LikePost(postId, userName, userPk, String.valueOf(Config.getUserPk(getContext())));
                if(s.contains("status")){
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.optString("status");
                    if( status.equals("ok")){
                        isDone = true;
                    }
                }else{
                    isDone = false;
                }
            }catch (Exception e){
                s = "";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before the toast, whichever outcome isDone reports.
            prettyProgress.dismiss();
            if(isDone){
                DevTools.ShowToast("Liked", getContext());

            }else {
                DevTools.ShowToast("Try again...", getContext());
            }
        }
    }
}
