/*
 * Gives every test its own ReplacementServer on a free port, points the app at it through the
 * app.server system property, and undoes both afterwards. The helpers work with Robolectric's main
 * looper, which runs posted work only when it is idled. waitFor idles it between polls so replies
 * from background tasks reach the UI, and startNext turns the next recorded startActivity intent
 * into a built activity. refuseNetworkOnMainThread replaces the process-wide ProxySelector;
 * stopServer restores the one saved when the test object was made, so the replacement never
 * outlives a test. settle runs before the server stops, so no late reply lands in the following
 * test.
 */
package me.braderio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import me.braderio.app.objects.LoginResponse;
import me.braderio.app.request.Requests;
import me.braderio.app.utility.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

/** Starts the replacement server on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * USER_PK is the pk the server gives the seed account; tests use it to look up follows and
     * blocks on the server.
     */
    protected static final String USER = "demo_user", PASSWORD = "demo1234", USER_PK = "101";

    protected ReplacementServer server;
    protected Context context;
    /**
     * Captured when the test object is built, before any test replaces the default, so stopServer
     * can restore it and the refusing selector can delegate to it.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so runs never collide on a fixed one; url()
        // then reports the port actually bound.
        server = ReplacementServer.start(0);
        System.setProperty("app.server", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // Settling first lets replies still under way finish against this server instead of
        // failing after it stops or arriving during the next test.
        settle();
        server.stop();
        System.clearProperty("app.server");
        ProxySelector.setDefault(proxies);
    }

    /**
     * Runs the app's late replies (tasks and image loads still under way) in this test, so that none
     * reaches the main looper during the next test's set-up.
     */
    private static void settle() throws Exception {
        // The cast exposes getActiveCount, which tells whether any AsyncTask is still running on
        // the shared pool.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        // Ends after three polls in a row with no running task and an already idle main looper, or
        // after five seconds, and never throws on timeout. For example, a task that finishes at
        // 120 ms posts its result; the next poll finds the looper busy, resets quiet to 0 and runs
        // it, and three quiet polls follow about 150 ms later.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            // the main thread runs only between tasks, as the app's database use expects
            if (tasks.getActiveCount() > 0) {
                quiet = 0;
                continue;
            }
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Idleness is read before idle() runs, so a poll that had messages to run never counts
            // as quiet.
            quiet = main.isIdle() ? quiet + 1 : 0;
            main.idle();
        }
    }

    /** From now on a request made on the main thread fails, as a device's thread policy makes it. */
    protected void refuseNetworkOnMainThread() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only calls made on the main looper's thread are refused; background threads fall
                // through to the saved selector. This covers every connection that consults the
                // default ProxySelector.
                if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
    }

    /** Logs in as the seed account and stores what Activity_Login stores. */
    protected void logIn() {
        // Sent directly from the test thread, which under Robolectric is the main looper thread,
        // so it has to come before refuseNetworkOnMainThread.
        LoginResponse response = new Requests(context).login(USER, PASSWORD);
        Config.setLogin(context, true);
        // The pk comes from the server's reply, not from USER_PK, so the stored value is whatever
        // the server actually assigned.
        Config.setUserPk(context, response.getLogged_in_user().getPk());
        Config.setUserName(context, USER);
        Config.setUserFullName(context, "Demo User");
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets a condition already met by posted messages pass
            // without sleeping; the condition is checked before the deadline, so the last poll
            // still counts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Starts the next activity the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> expected) throws Exception {
        // getNextStartedActivity removes the intent from the queue, unlike the
        // peekNextStartedActivity used in tests to wait, so each recorded start is consumed once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With nothing started, next is null and the message ends in "started null".
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + next);
        }
        // Building from the app's own intent gives the activity the extras it was sent.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
