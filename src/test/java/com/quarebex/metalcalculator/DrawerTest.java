/*
 * Checks that each drawer and menu entry starts the expected intent. fromDrawer opens the drawer,
 * fires an item, drives the close until the drawer is shut, then takes the next started intent
 * from the shadow activity. Taking it removes it from the queue, so the calls in one test read
 * their intents in order.
 */
package com.quarebex.metalcalculator;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's and the menu's actions: rate, email, website, share and home.
 */
public class DrawerTest extends AppTest {

    static Intent fromDrawer(Main main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer at once, without the slide.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Robolectric draws nothing, so the drawer's slide is driven here as frames would drive it.
        for (int i = 0; i < 20; i++) {
            idle();
            drawer.computeScroll();
        }
        // Each action closes the drawer; it must be fully shut before the intent is read.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The market link rateApp builds from this app's package name.
     */
    static final String RATE = "market://details?id=com.quarebex.metalcalculator";

    @Test
    public void drawerItemsStartTheirIntents() {
        Main main = start();
        assertEquals(RATE, fromDrawer(main, R.id.rate_app).getDataString());

        Intent email = fromDrawer(main, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Metal calculator"));

        Intent website = fromDrawer(main, R.id.website);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.appmaker.example", website.getDataString());

        Intent share = fromDrawer(main, R.id.share);
        // Share is wrapped in a chooser, so the SEND intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void menuAndGridRateAndHomeBringsTheGridBack() {
        Main main = start();
        // The options menu and the grid's rate button each start the same market link.
        shadowOf(main).clickMenuItem(R.id.rate_app);
        assertEquals(RATE, shadowOf(main).getNextStartedActivity().getDataString());
        click(main.findViewById(R.id.rateButton));
        assertEquals(RATE, shadowOf(main).getNextStartedActivity().getDataString());

        open(main, "Pipe");
        // Home from a calculator brings back the grid with its 12 free tiles.
        shadowOf(main).clickMenuItem(R.id.home);
        idle();
        assertNotNull(shown(main, elements.class));
        assertEquals(12, tiles(main));
    }
}
