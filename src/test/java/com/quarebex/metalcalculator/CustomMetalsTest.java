/*
 * Follows one custom metal's life across two activities: added metals are listed first, stored in
 * the data preferences as a count dl and names such as dn0, and listed again on a new start. The
 * remove button has width only while a custom metal is chosen, and a density that cannot be read
 * adds nothing.
 */
package com.quarebex.metalcalculator;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Custom metals: added through the calculator's dialog, kept in the preferences, chosen and
 * removed.
 */
public class CustomMetalsTest extends AppTest {

    @Test
    public void addChooseKeepAndRemove() {
        Item item = open(start(), "Square bar");
        click(item.addMetal);
        answer("Alloy A", "5.5");
        click(item.addMetal);
        answer("Alloy B", "3,25");
        assertEquals(Arrays.asList("Alloy A", "Alloy B", "Aluminium"), entries(item.metalSelector).subList(0, 3));
        fill(item, "20", "1000");
        pick(item.metalSelector, "Alloy B");
        // 3,25 is read as 3.25: 400 cm³ · 3.25 g/cm³ = 1300 g, shown as 1.3.
        assertEquals("1.3", out(item, 0));
        assertTrue(item.removeMetal.getWidth() > 0);

        // A second activity reads the same preferences, so both metals are listed again.
        Main again = start();
        item = open(again, "Square bar");
        assertEquals(Arrays.asList("Alloy A", "Alloy B", "Aluminium"), entries(item.metalSelector).subList(0, 3));
        pick(item.metalSelector, "Aluminium");
        // A built-in metal collapses the remove button to zero width.
        assertEquals(0, item.removeMetal.getWidth());
        pick(item.metalSelector, "Alloy B");
        click(item.removeMetal);
        assertEquals(Arrays.asList("Alloy A", "Aluminium"), entries(item.metalSelector).subList(0, 2));
        SharedPreferences prefs = again.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("dl", 0));
        assertEquals("Alloy A", prefs.getString("dn0", ""));

        click(item.addMetal);
        // 5..5 cannot be parsed, so the count stays 1 and the list is unchanged.
        answer("Alloy C", "5..5");
        assertEquals(1, prefs.getInt("dl", 0));
        assertEquals("Alloy A", entries(item.metalSelector).get(0));
        assertEquals("Aluminium", entries(item.metalSelector).get(1));
    }
}
