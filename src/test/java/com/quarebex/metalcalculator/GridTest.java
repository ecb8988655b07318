/*
 * Checks the first launch: 12 free tiles from Square bar to Sheet, a tile opening the calculator
 * of the matching type, back returning to the grid, and a second back finishing the activity.
 */
package com.quarebex.metalcalculator;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app: the grid of free shapes, a calculator opened from it, and back.
 */
public class GridTest extends AppTest {

    @Test
    public void startsOnTheGridAndOpensACalculator() {
        Main main = start();
        assertEquals(12, tiles(main));
        assertEquals("Square bar", ((TextView) main.findViewById(R.id.item0text)).getText().toString());
        assertEquals("Sheet", ((TextView) main.findViewById(R.id.item11text)).getText().toString());

        Item item = open(main, "Round bar");
        assertNotNull(item);
        assertEquals(Item.TYPE_ROUND_BAR, item.type);

        // From a calculator, back goes to the grid rather than leaving the app.
        main.onBackPressed();
        idle();
        assertNotNull(shown(main, elements.class));
        assertEquals(12, tiles(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
