/*
 * Points HLib's web calls at a local OtherAppsServer through the service property and checks the
 * Other apps page. With the server running it lists three rows, named, with icons and linked to
 * the store; with the server gone it stays empty and the app keeps running.
 */
package com.quarebex.metalcalculator;

import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import java.nio.file.Paths;

import appservice.OtherAppsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Other apps, fetched from the replacement web service in stubs/.
 */
public class OtherAppsTest extends AppTest {

    @After
    public void forgetService() {
        // System properties are shared by the whole JVM, so without clearing, later tests would
        // still reach the stopped server.
        System.clearProperty(HLib.SERVICE_PROPERTY);
    }

    /** Opens Other apps from the drawer and gives its fetch up to five seconds. */
    static LinearLayout otherApps(Main main, int rows) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.other_apps, 0);
        idle();
        LinearLayout list = main.findViewById(R.id.otherappscontainer);
        // Up to 100 rounds of 50 ms real sleep, since idle advances only the looper's clock; the
        // loop stops as soon as rows rows are shown.
        for (int i = 0; i < 100 && list.getChildCount() < rows; i++) {
            Thread.sleep(50);
            idle();
        }
        return list;
    }

    @Test
    public void listsTheServicesApps() throws Exception {
        OtherAppsServer server = new OtherAppsServer(Paths.get("stubs"));
        // makeWebServiceCall swaps the service address for this one, so the page fetches from the
        // local server.
        System.setProperty(HLib.SERVICE_PROPERTY, server.address());
        try {
            Main main = start();
            LinearLayout list = otherApps(main, 3);
            assertEquals(3, list.getChildCount());
            assertEquals("Unit converter", ((TextView) list.getChildAt(0).findViewById(R.id.mText)).getText().toString());
            assertEquals("Level", ((TextView) list.getChildAt(2).findViewById(R.id.mText)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.mImage)).getDrawable());
            // Row 1's package id from other-apps.txt becomes a market details link.
            click(list.getChildAt(1));
            assertEquals("market://details?id=com.example.areacalculator", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void noServerLeavesThePageEmpty() throws Exception {
        OtherAppsServer server = new OtherAppsServer(Paths.get("stubs"));
        // Stopped at once, the server leaves an address nothing answers on; the failed fetch
        // yields an empty body and the page stays empty.
        server.stop();
        System.setProperty(HLib.SERVICE_PROPERTY, server.address());
        Main main = start();
        // Waiting for one row that never comes uses up the full five seconds.
        assertEquals(0, otherApps(main, 1).getChildCount());
        assertFalse(main.isFinishing());
    }
}
