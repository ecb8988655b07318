/*
 * Covers Item's calculations end to end, on the Square bar unless noted: weight from a side and a
 * length, the reverse, unit changes, metal and typed densities, the Sheet's fixed mode, and every
 * shape checked against SHAPES with pro unlocked. Numbers follow from volume times density, e.g. a
 * 20 mm square 1000 mm long is 400 cm³, which in steel at 7.85 g/cm³ weighs 3140 g, shown as 3.14.
 */
package com.quarebex.metalcalculator;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The calculator of a shape: weight from sizes and length, length from weight, units, metals and
 * density, and every shape's area.
 */
public class CalculatorTest extends AppTest {

    @Test
    public void weightFromSizeAndLength() {
        Item item = open(start(), "Square bar");
        pick(item.metalSelector, "Steel");
        fill(item, "20", "1000");
        assertEquals("3.14", out(item, 0));
        // The second output starts equal to the weight, and the third stays empty until its factor
        // is typed.
        assertEquals("3.14", out(item, 1));
        assertEquals("", out(item, 2));
        type(item.inputs2.get(0), "3");
        // 3 in the first extra field multiplies the weight: 3 · 3.14 = 9.42.
        assertEquals("9.42", out(item, 1));
        type(item.inputs2.get(1), "2");
        // The second extra field multiplies that total: 9.42 · 2 = 18.84.
        assertEquals("18.84", out(item, 2));
        type(item.inputs2.get(0), "0.5");
        // A fractional 0.5 in the first extra field empties both results rather than giving half.
        assertEquals("", out(item, 1) + out(item, 2));

        // An empty size empties all three outputs, while 2.0.0, which cannot be parsed, puts the
        // error text in the first.
        fill(item, "");
        assertEquals("", out(item, 0) + out(item, 1) + out(item, 2));
        fill(item, "2.0.0");
        assertEquals(item.getString(R.string.error), out(item, 0));
    }

    @Test
    public void lengthFromWeight() {
        Item item = open(start(), "Square bar");
        // The weight button switches to length from weight, and the first output is then named
        // Length.
        click(item.weightButton);
        assertEquals("Length", ((TextView) item.outputContainer.getChildAt(0).findViewById(R.id.name)).getText().toString());
        pick(item.metalSelector, "Steel");
        fill(item, "20", "6.28");
        // 6.28 kg of steel at 3.14 kg per metre over 2 pieces is 3.14 kg each, so each is 1000 mm
        // and together 2000 mm.
        type(item.inputs2.get(0), "2");
        assertEquals("2000", out(item, 1));
        assertEquals("1000", out(item, 0));
        type(item.inputs2.get(1), "2");
        // The second extra field multiplies the typed weight: 6.28 · 2 = 12.56.
        assertEquals("12.56", out(item, 2));
    }

    @Test
    public void unitsConvert() {
        Item item = open(start(), "Square bar");
        pick(item.metalSelector, "Steel");
        pick(item.inputs.get(0).spinner, "cm");
        // 2 cm is 20 mm, so the weight stays 3.14 kg.
        fill(item, "2", "1000");
        assertEquals("3.14", out(item, 0));
        pick(item.outputs.get(0).spinner, "lb");
        // 3.14 kg divided by 0.45359237 kg per lb is 6.9225…, shown with three decimals as 6.923.
        assertEquals("6.923", out(item, 0));
    }

    @Test
    public void metalAndTypedDensity() {
        Item item = open(start(), "Square bar");
        fill(item, "20", "1000");
        pick(item.metalSelector, "Aluminium");
        // Aluminium at 2.7 g/cm³: 400 cm³ gives 1080 g, shown as 1.08.
        assertEquals("1.08", out(item, 0));
        assertTrue(item.density.getText().toString().startsWith("2.7"));

        click(item.density);
        // A density typed with a comma is read as 7.85, giving steel's 3.14 again, and the label
        // keeps the comma as typed.
        answer("7,85");
        assertEquals("3.14", out(item, 0));
        assertTrue(item.density.getText().toString().startsWith("7,85"));
    }

    @Test
    public void sheetHasNoLengthAndNoModes() {
        Item item = open(start(), "Sheet");
        // Sheet's weight button shows a dash and changes nothing when clicked: the mode stays
        // MODE_LENGTH with three size inputs.
        assertEquals("-", item.weightButton.getText().toString());
        click(item.weightButton);
        assertEquals(3, item.inputs.size());
        assertEquals(Item.MODE_LENGTH, item.mode);
        pick(item.metalSelector, "Steel");
        fill(item, "1000", "1000", "1");
        // 1000 · 1000 · 1 mm³ is 1000 cm³; at 7.85 g/cm³ that is 7850 g, shown as 7.85.
        assertEquals("7.85", out(item, 0));
    }

    /** Sizes in mm, length 1000 mm (none for sheet and mesh), and each area worked out by hand in mm². */
    static final Object[][] SHAPES = {
            {new String[]{"20"}, 400.0},
            {new String[]{"20", "10"}, 200.0},
            {new String[]{"20"}, 100 * Math.PI},
            {new String[]{"40", "20", "2"}, 224.0},
            {new String[]{"20", "2"}, 36 * Math.PI},
            {new String[]{"20", "10"}, 50 * Math.PI},
            {new String[]{"40", "30", "4", "5"}, 300.0},
            {new String[]{"40", "30", "4", "5"}, 480.0},
            {new String[]{"40", "30", "4", "5"}, 420.0},
            {new String[]{"40", "30", "4"}, 264.0},
            {new String[]{"20"}, 200 * Math.sqrt(3)},
            {new String[]{"100", "50", "2"}, 10.0},
            {new String[]{"20"}, 50 * Math.PI},
            {new String[]{"20", "10"}, 50 * Math.PI},
            {new String[]{"20", "10"}, 100.0},
            {new String[]{"100", "50", "2", "0.5"}, 5.0},
            {new String[]{"40", "30", "20", "4"}, 616.0},
            {new String[]{"40", "30", "20", "4"}, 328.0},
            {new String[]{"30", "40", "4"}, 440.0},
            {new String[]{"40", "4"}, 320.0},
            {new String[]{"40", "30", "4"}, 408.0},
            {new String[]{"40", "30", "4"}, 552.0},
    };

    /** Aluminium, 2.7 g/cm3, 1 m long: the weight in grams is 2.7 times the area in mm². */
    @Test
    public void everyShapesArea() {
        // Pro is bought through a PaidStore so that all 22 rows of SHAPES, not only the 12 free
        // tiles, can be opened by name.
        PaidStore.plugIn();
        Main main = start();
        main.buyPro();
        idle();
        // The row index is the type; e.g. the row 40, 20, 2 expects 40·20 − 36·16 = 224, and the
        // row 100, 50, 2 expects 10 because 100·50·2 mm³ is 10 cm³ with no length at all.
        for (int type = 0; type < SHAPES.length; type++) {
            Item item = open(main, Main.items[type][0]);
            String[] sizes = (String[]) SHAPES[type][0];
            fill(item, sizes);
            // Sheet and mesh have no length field, so their sizes alone fix the volume; every
            // other type gets 1000 mm in the field after its sizes.
            if (type != Item.TYPE_SHEET && type != Item.TYPE_MESH)
                type(item.inputs.get(sizes.length), "1000");
            pick(item.outputs.get(0).spinner, "g");
            // The shape's name is the failure message; a 0.001 g tolerance covers the
            // three-decimal rounding of the output.
            assertEquals(Main.items[type][0], 2.7 * (Double) SHAPES[type][1], Double.parseDouble(out(item, 0)), 0.001);
            // Back returns to the grid so the next tile can be found there.
            main.onBackPressed();
            idle();
        }
    }
}
