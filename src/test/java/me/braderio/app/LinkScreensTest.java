/*
 * Covers screens reached through links and banners: the banner area on Main and on Search, the ad
 * page, the new-version screen, and the payment result screen opened by a payment deep link.
 * launch follows the logged-in path through the splash, so the settings it reads are in Config
 * before other screens are built. pay first checks that the manifest routes the browsable link to
 * Activity_Payment, then builds that activity with the same intent.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import me.braderio.app.activities.Activity_Ads;
import me.braderio.app.activities.Activity_Main;
import me.braderio.app.activities.Activity_NewVersion;
import me.braderio.app.activities.Activity_Payment;
import me.braderio.app.activities.Activity_Search;
import me.braderio.app.activities.Activity_SplashIn;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LinkScreensTest extends ServerTestBase {

    /** Launches as a logged-in user: the splash reads the settings, then Main opens. */
    private Activity_Main launch() throws Exception {
        logIn();
        Robolectric.buildActivity(Activity_SplashIn.class).setup();
        // The splash starts Main asynchronously; peeking leaves the intent for startNext to build.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext(Activity_Main.class);
    }

    @Test
    public void staticBannerOpensAdPageAndAdBannerShows() throws Exception {
        final Activity_Main main = launch();
        // The static banner shows once it has loaded, and the ad banner must already be visible by
        // then.
        waitFor(() -> main.findViewById(R.id.rel_static).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_clickyab).getVisibility());
        assertEquals("Ad", text(main, R.id.adView));

        // Tapping the static image opens the ad screen.
        main.findViewById(R.id.imgStatic).performClick();
        Activity_Ads ads = startNext(Activity_Ads.class);
        WebView page = (WebView) ads.findViewById(R.id.webView);
        // The ad screen's WebView must load the server's /ad path.
        assertEquals(server.url() + "/ad", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bannerShowsOnOtherScreensToo() throws Exception {
        launch();
        final Activity_Search search = Robolectric.buildActivity(Activity_Search.class).setup().get();
        waitFor(() -> search.findViewById(R.id.rel_static).getVisibility() == View.VISIBLE);
        // lblClose hides the banner area at once, with no wait needed.
        search.findViewById(R.id.lblClose).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.rel_static).getVisibility());
    }

    @Test
    public void newVersionShowsCaptionAndDownloadOpensAppUrl() throws Exception {
        launch();
        Activity_NewVersion screen = Robolectric.buildActivity(Activity_NewVersion.class).setup().get();
        // The caption must contain the version line with a newline on each side.
        assertTrue(text(screen, R.id.lblTitle).contains("\nVersion 1.1 is out\n"));
        screen.findViewById(R.id.lblDownload).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // Download starts an ACTION_VIEW intent on the server's /download url, which must also
        // equal Config.appUrl.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(server.url() + "/download"), view.getData());
        assertEquals(Config.appUrl, view.getDataString());
    }

    private Activity_Payment pay(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches against the manifest's intent filters, so this fails if the
        // scheme, host or BROWSABLE category stop matching.
        assertEquals(Activity_Payment.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(Activity_Payment.class, intent).setup().get();
    }

    @Test
    public void paymentLinkShowsAmountForStatusOne() throws Exception {
        // A status of 1 shows the success box, with the amount in its label.
        Activity_Payment screen = pay("braderio://payment?status=1&amount=5000");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.box_ok).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.box_no).getVisibility());
        assertTrue(text(screen, R.id.lbl_ok).contains("5000"));
    }

    @Test
    public void paymentLinkWithOtherStatusShowsFailure() throws Exception {
        // A status of 0 shows the failure box. Only the opening sentence of its label is checked,
        // so the text after it may vary.
        Activity_Payment screen = pay("braderio://payment?status=0&amount=5000");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.box_no).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.box_ok).getVisibility());
        assertTrue(text(screen, R.id.lbl_no).startsWith("پرداخت نا موفق."));
    }
}
