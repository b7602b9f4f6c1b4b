/*
 * Base screen that supplies a shared frame with a header, search and menu buttons, and a left
 * overlay side menu, then inflates the layout later passed to setContentView into the frame's
 * placeholder. onCreate installs the frame through the base setContentView, runs initView to set
 * up push, fonts and header buttons, and then runs MakeSideMenu, which fills the menu list and
 * binds the stored profile. The overridden setContentView depends on placeHolder having been found
 * in initView. BindMyInfo runs again in onRestart, so the profile block shows values saved since.
 */
package me.braderio.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.obvito.sidemenu.MenuDrawer;
import ir.obvito.sidemenu.Position;
import ir.obvito.utility.DevTools;

import me.braderio.app.R;
import me.braderio.app.adapters.SideMenuAdapter;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

public class MasterPage extends FragmentActivity {
    /**
     * <H1>Variables</H1>
     */
    TextView lblHeader;
    /**
     * Created in MakeSideMenu; the menu button and item handlers use it, so they only work once
     * MakeSideMenu has run.
     */
    MenuDrawer menuDrawer;
    ListView sideMenuListView;
    TextView lblSearch, lblMenu;
    /**
     * Container that setContentView inflates into; it stays null until initView runs.
     */
    RelativeLayout placeHolder;

    TextView lblEditProfile;
    CircleImageView imgUserLogo;
    TextView lblUserName, lblUserFullName, lblFollowers, lblFollowing;
    Requests requests;

    /**
     * <H1>initView</H1>
     * <H2>Init Views</H2>
     */
    private void initView() {

        // The push service is initialized on every creation of this screen.
        Pushe.initialize(this, true);
        //ICON Font
        Config.googleMaterial = Config.Material(getApplicationContext());

        //FONT
        Config.iranSansNormal = Config.IranSans(getApplicationContext(), false, false);
        // The icon and text typefaces go into shared Config fields that other screens, such as
        // Activity_View, read; they are set before any label here uses them.
        Config.iranSansBold = Config.IranSans(getApplicationContext(), false, true);

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblHeader.setTypeface(Config.iranSansNormal);
        lblHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lblSearch = (TextView) findViewById(R.id.lblSearch);
        lblSearch.setTypeface(Config.googleMaterial);
        // The search screen opens in a new task because the intent is built from the application
        // context.
        lblSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Activity_Search.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        lblMenu = (TextView) findViewById(R.id.lblMenu);
        lblMenu.setTypeface(Config.googleMaterial);
        lblMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs menuDrawer from MakeSideMenu, which onCreate runs right after initView.
                menuDrawer.openMenu();
            }
        });

        placeHolder = (RelativeLayout) findViewById(R.id.placeHolder);
    }

    /**
     * <H1>MakeSideMenu</H1>
     * <H2>Init SideMenu Library</H2>
     */
    private void MakeSideMenu() {
        // Overlay drawer on the left, three quarters of the display wide: 1080 px gives 270 × 3 =
        // 810, and integer division drops the remainder first, so 1081 also gives 810.
        menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 1);
        final int quarterWidth = DevTools.getDisplayWidth(this) / 4;
        menuDrawer.setMenuSize(quarterWidth * 3);
        menuDrawer.setMenuView(R.layout.sidemenu);
        Resources res = getApplication().getResources();
        // Both arrays go to the adapter; the click switch below maps positions 0 to 7 to fixed
        // actions, so the order of the array entries decides where each row leads.
        String[] titles = res.getStringArray(R.array.sideMenuItems_Titles);
        String[] icons = res.getStringArray(R.array.sideMenuItems_Icons);
        final SideMenuAdapter adapter = new SideMenuAdapter(getApplicationContext(), R.layout.sidemenu_items, titles, icons);
        sideMenuListView = (ListView) findViewById(R.id.sideMenuListView);
        sideMenuListView.setAdapter(adapter);
        sideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView lblTitles = (TextView) view.findViewById(R.id.lblTitles);
                // The tapped row's visible title goes into Config.pageTitle before any navigation;
                // a position above 7 does only this.
                Config.pageTitle = lblTitles.getText().toString();
                switch (position) {
                    case 0:
                        // Position 0 finishes this screen and starts Activity_Main from this
                        // activity, so no new-task flag is needed.
                        menuDrawer.closeMenu(true);
                        finish();
                        startActivity(new Intent(MasterPage.this, Activity_Main.class));
                        break;
                    case 1:
                        menuDrawer.closeMenu(true);
                        Intent intent = new Intent(getApplicationContext(), Activity_Unfollowers.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 2:
                        menuDrawer.closeMenu(true);
                        Intent favoritesIntent = new Intent(getApplicationContext(), Activity_Favorits.class);
                        favoritesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(favoritesIntent);
                        break;
                    case 3:
                        menuDrawer.closeMenu(true);
                        Intent reportsIntent = new Intent(getApplicationContext(), Activity_Reports.class);
                        reportsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(reportsIntent);
                        break;
                    case 4:
                        menuDrawer.closeMenu(true);
                        // Position 4 shares the app by its package name.
                        DevTools.ShareApp(MasterPage.this, "me.braderio.app");
                        break;
                    case 5:
                        menuDrawer.closeMenu(true);
                        Intent offerIntent = new Intent(getApplicationContext(), Activity_Offer.class);
                        offerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(offerIntent);
                        break;
                    case 6:
                        menuDrawer.closeMenu(true);
                        Intent settingsIntent = new Intent(getApplicationContext(), Activity_Settings.class);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                        break;
                    case 7:
                        menuDrawer.closeMenu(true);
                        // Position 7 clears the stored login flag, then replaces this screen with
                        // Activity_Login.
                        Config.setLogin(getApplicationContext(), false);
                        finish();
                        startActivity(new Intent(MasterPage.this, Activity_Login.class));
                        break;
                }
            }
        });

        //BIND INFO
        BindMyInfo();
    }

    /**
     * <H1>BindMyInfo</H1>
     * <H2>Load User Info and Show Them on SideMenu</H2>
     */
    private void BindMyInfo() {
        //USERLOGO
        final String UserLogo = Config.getMyLogo(getApplicationContext());

        // Profile values come from storage through Config, not from the network, so they show
        // whatever was last saved.
        String follower = Config.getFollowers(getApplicationContext());
        String following = Config.getFollowings(getApplicationContext());

        imgUserLogo = (CircleImageView) findViewById(R.id.imgUserLogo);
        lblUserName = (TextView) findViewById(R.id.lblUserName);
        lblUserName.setTypeface(Config.iranSansNormal);
        lblUserFullName = (TextView) findViewById(R.id.lblUserFullName);
        lblUserFullName.setTypeface(Config.iranSansNormal);
        lblFollowers = (TextView) findViewById(R.id.lblFollowers);
        lblFollowers.setTypeface(Config.iranSansNormal);
        lblFollowing = (TextView) findViewById(R.id.lblFollowing);
        lblFollowing.setTypeface(Config.iranSansNormal);
        lblUserName.setText(Config.getUserName(getApplicationContext()));
        lblUserFullName.setText(Config.getUserFullName(getApplicationContext()));
        // Each label shows the caption and the value on two lines, e.g. Followers with 120 below
        // it.
        lblFollowers.setText("Followers\n" + follower);
        lblFollowing.setText("Followings\n" + following);
        lblEditProfile = (TextView) findViewById(R.id.lblEditProfile);
        lblEditProfile.setTypeface(Config.iranSansNormal);
        lblEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDrawer.closeMenu(true);
                Intent i = new Intent(getApplicationContext(), Activity_EditProfile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        //Load Logo
        Glide.with(getApplicationContext()).load(UserLogo).error(R.drawable.ic_profile).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
            // Both callbacks return false, so Glide still puts the result, or the ic_profile error
            // image, into imgUserLogo.
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(imgUserLogo);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base setContentView installs the frame; calling the override here would try to
        // inflate into a placeholder that has not been found yet.
        super.setContentView(R.layout.activity_masterpage);
        initView();
        MakeSideMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The stored profile may have changed on another screen (edit profile).
        BindMyInfo();
    }

    /**
     * <H1>setContentView</H1>
     *
     * @param id layoutID
     */
    @Override
    public void setContentView(final int id) {
        // Inflates with placeHolder as the attached parent, so the layout becomes its child; each
        // call adds another child instead of replacing earlier content. placeHolder must already
        // be set by initView, which holds for calls made after this class's onCreate.
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(id, placeHolder);
    }

}
