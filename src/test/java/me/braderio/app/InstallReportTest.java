/*
 * Checks the one-time install report that Main sends when it starts. After the server accepts the
 * report, a flag is stored in Config, and a second start does not send the report again. With the
 * server stopped, the flag stays unset, so a later start can try again.
 */
package me.braderio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.obvito.utility.DevTools;

import java.util.Map;

import me.braderio.app.activities.Activity_Main;
import me.braderio.app.utility.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallReportTest extends ServerTestBase {

    @Test
    public void installIsReportedOnceAndTheFlagStored() throws Exception {
        logIn();
        Robolectric.buildActivity(Activity_Main.class).setup();
        // The stored flag marks the first report as done.
        waitFor(() -> Config.getInstall(context));
        Robolectric.buildActivity(Activity_Main.class).setup();
        // The pause gives the second start's background work time to send anything before the
        // reports are counted.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, server.installs().size());
        Map<String, String> report = server.installs().get(0);
        assertEquals(DevTools.getDeviceID(context), report.get("devId"));
        // The pk must match this pattern; the value itself serves as the failure message.
        assertTrue(report.get("pk"), report.get("pk").matches("[0-9a-f]{6}-101-[0-9a-f]{6}"));
    }

    @Test
    public void unreachableBackendLeavesTheFlagForTheNextStart() throws Exception {
        logIn();
        server.stop();
        Robolectric.buildActivity(Activity_Main.class).setup();
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(Config.getInstall(context));
    }
}
