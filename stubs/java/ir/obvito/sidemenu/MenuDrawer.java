/*
 * Stand-in for the maker's UI library class ir.obvito.sidemenu.MenuDrawer (not served by any
 * registry): a small working replacement written from this app's callers. It hands the work on
 * to the support library's DrawerLayout: attach() wraps the activity's content view in a
 * DrawerLayout, and setMenuView() adds the menu as its drawer, so the menu's views are found
 * through the activity's findViewById.
 */
package ir.obvito.sidemenu;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class MenuDrawer {

    public enum Type { OVERLAY }

    public static final int STATE_OPEN = 1;

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int gravity;
    private int menuSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean open;
    private boolean drawn;

    private MenuDrawer(Activity activity) {
        this.activity = activity;
        this.gravity = Gravity.LEFT;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View main = content.getChildAt(0);
        content.removeView(main);
        drawerLayout = new DrawerLayout(activity);
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(drawerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Sliding needs frames being drawn; until the first one (e.g. on a host that never
        // draws) the menu moves at once instead.
        drawerLayout.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                drawn = true;
            }
        });
        // A swipe opens or closes the menu too; the state follows it once it settles.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                open = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                open = false;
            }
        });
    }

    /** Wraps the activity's current content view; the menu overlays it. The last argument is not used. */
    public static MenuDrawer attach(Activity activity, Type type, Position position, int mode) {
        return new MenuDrawer(activity);
    }

    /** Width in pixels of the menu that setMenuView adds next. */
    public void setMenuSize(int size) {
        menuSize = size;
    }

    public void setMenuView(int layoutId) {
        View menuView = LayoutInflater.from(activity).inflate(layoutId, drawerLayout, false);
        menuView.setClickable(true);
        drawerLayout.addView(menuView, new DrawerLayout.LayoutParams(
                menuSize, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }

    /** The state changes at once, while the menu may still be sliding in. */
    public void openMenu() {
        open = true;
        drawerLayout.openDrawer(gravity, drawn);
    }

    public void closeMenu(boolean animate) {
        open = false;
        drawerLayout.closeDrawer(gravity, animate && drawn);
    }

    public int getDrawerState() {
        return open ? STATE_OPEN : 0;
    }
}
