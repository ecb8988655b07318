/*
 * Checks buying pro both ways. With the default store nothing changes. With a PaidStore the
 * purchase result leads to a new query, pro is saved as hasPro in the data preferences, the grid
 * grows from 12 to 22 tiles, and a new start keeps that.
 */
package com.quarebex.metalcalculator;

import android.content.Context;

import org.junit.Test;

import store.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade page, opened from the menu and from the grid, and buying pro through the store.
 */
public class ProUpgradeTest extends AppTest {

    static boolean savedPro(Main main) {
        return main.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("hasPro", false);
    }

    @Test
    public void unpaidStoreLeavesTheAppFree() {
        Main main = start();
        shadowOf(main).clickMenuItem(R.id.upgrade_to_pro);
        // button is the upgrade page's buy button; the default store never answers a purchase, so
        // nothing follows.
        click(main.findViewById(R.id.button));
        main.onBackPressed();
        idle();
        click(main.findViewById(R.id.proButton));
        click(main.findViewById(R.id.button));
        assertFalse(HLib.hasProVersion);
        assertFalse(savedPro(main));
        main.onBackPressed();
        idle();
        assertEquals(12, tiles(main));
    }

    @Test
    public void paidPurchaseMakesTheAppPro() {
        PaidStore.plugIn();
        Main main = start();
        click(main.findViewById(R.id.proButton));
        // PaidStore records the purchase and answers with RESULT_OK at once, so the store is asked
        // again and finds pro owned.
        click(main.findViewById(R.id.button));
        assertEquals(22, tiles(main));
        assertNull(main.findViewById(R.id.proButton));
        assertNotNull(main.findViewById(R.id.rateButton));
        assertTrue(savedPro(main));

        // With the unpaid store back, the new activity still shows pro, and its upgrade page has
        // no buy button.
        BillingService.service = new BillingService();
        Main again = start();
        assertEquals(22, tiles(again));
        shadowOf(again).clickMenuItem(R.id.upgrade_to_pro);
        idle();
        assertNull(again.findViewById(R.id.button));
        assertEquals(22, tiles(again));
    }
}
