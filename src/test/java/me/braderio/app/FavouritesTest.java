package me.braderio.app;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import me.braderio.app.activities.Activity_Favorits;
import me.braderio.app.activities.Activity_View;
import me.braderio.app.fragments.FaveImageFragment;
import me.braderio.app.fragments.FaveVideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends FeedTestBase {

    private static AdapterView<?> tab(Activity_Favorits favourites, Class<?> type, int id) {
        for (android.support.v4.app.Fragment f : favourites.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (AdapterView<?>) f.getView().findViewById(id);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void starAddsThePostToPhotosAndRemovesIt() throws Exception {
        Activity_View view = openPost(openFeed(), 0);
        view.findViewById(R.id.lblFaveOff).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lblFaveOn).getVisibility());
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());

        ActivityController<Activity_Favorits> screen = Robolectric.buildActivity(Activity_Favorits.class).setup();
        AdapterView<?> photos = grid(screen.get(), FaveImageFragment.class, R.id.faveImageGridView);
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals("3030_102", postId(photos, 0));
        assertEquals(0, tab(screen.get(), FaveVideoFragment.class, R.id.faveVideoGridView).getAdapter().getCount());

        Activity_View again = openPost(photos, 0);
        screen.pause();
        again.findViewById(R.id.lblFaveOn).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lblFaveOff).getVisibility());
        screen.resume();
        assertEquals(0, tab(screen.get(), FaveImageFragment.class, R.id.faveImageGridView).getAdapter().getCount());
    }

    @Test
    public void starOnOffOnKeepsTheFeedPostAndItOpensAgain() throws Exception {
        AdapterView<?> grid = openFeed();
        Activity_View view = openPost(grid, 0);
        view.findViewById(R.id.lblFaveOff).performClick();
        view.findViewById(R.id.lblFaveOn).performClick();
        view.findViewById(R.id.lblFaveOff).performClick();
        view.finish();

        Activity_Favorits screen = Robolectric.buildActivity(Activity_Favorits.class).setup().get();
        assertEquals("3030_102", postId(grid(screen, FaveImageFragment.class, R.id.faveImageGridView), 0));
        assertEquals(View.VISIBLE, openPost(grid, 0).findViewById(R.id.lblFaveOn).getVisibility());
    }

    @Test
    public void favouriteVideoGoesToVideosAndOutlivesTheFeedReload() throws Exception {
        final AdapterView<?> grid = openFeed();
        assertEquals("3027_102", postId(grid, 3));
        final long faved = grid.getItemIdAtPosition(3);
        openPost(grid, 3).findViewById(R.id.lblFaveOff).performClick();
        // the reload refills the feed cache with fresh rows but keeps the favourite's row
        final SwipeRefreshLayout pull = pullToRefresh();
        waitFor(() -> !pull.isRefreshing() && grid.getItemIdAtPosition(3) != faved);
        assertEquals("3027_102", postId(grid, 3));

        Activity_Favorits screen = Robolectric.buildActivity(Activity_Favorits.class).setup().get();
        AdapterView<?> videos = grid(screen, FaveVideoFragment.class, R.id.faveVideoGridView);
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(faved, videos.getItemIdAtPosition(0));
        assertEquals(0, tab(screen, FaveImageFragment.class, R.id.faveImageGridView).getAdapter().getCount());
    }
}
