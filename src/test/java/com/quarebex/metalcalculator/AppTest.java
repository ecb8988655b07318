/*
 * Base for Robolectric tests that launch Main, drive its views and read results back. Every helper
 * that changes the screen ends by idling the main looper, so posted work settles before the next
 * step. Tiles are found by scanning the ids of a new elements instance. Calculators are read
 * through the Item fragment's inputs and outputs lists. After each test the static BillingService
 * is replaced with a fresh instance, so no store state leaks between tests.
 */
package com.quarebex.metalcalculator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import store.BillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and works its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void unplugStore() {
        BillingService.service = new BillingService();
    }

    static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        // Idling for 500 ms also runs tasks posted with delays up to that long, not only tasks due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static <T extends Fragment> T shown(Main main, Class<T> type) {
        // Fragments are looked up by a tag equal to the class's full name, so null comes back when
        // none was added under that tag.
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The tile of the grid whose name is text. */
    static View tile(Main main, String text) {
        for (int id : new elements().tileIds) {
            View tile = main.findViewById(id);
            // Ids with no view in the current layout are skipped; a tile's name is read from its
            // second child.
            if (tile != null && ((TextView) ((LinearLayout) tile).getChildAt(1)).getText().toString().equals(text))
                return tile;
        }
        // Null when no visible tile has that name, so open needs an existing name.
        return null;
    }

    static int tiles(Main main) {
        int count = 0;
        for (int id : new elements().tileIds)
            if (main.findViewById(id) != null)
                count++;
        return count;
    }

    /** Opens the calculator of the shape named name from the grid. */
    static Item open(Main main, String name) {
        click(tile(main, name));
        return shown(main, Item.class);
    }

    /** Types values into the calculator's size fields, in order, then its length or weight. */
    static void fill(Item item, String... values) {
        for (int i = 0; i < values.length; i++)
            item.inputs.get(i).editText.setText(values[i]);
        idle();
    }

    static void type(Item.Input input, String text) {
        input.editText.setText(text);
        idle();
    }

    static void pick(Spinner spinner, String entry) {
        // No break: if an entry repeats, the last match is selected; with no match the selection
        // is unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(entry))
                spinner.setSelection(i);
        idle();
    }

    static List<String> entries(Spinner spinner) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            list.add((String) spinner.getItemAtPosition(i));
        return list;
    }

    static String out(Item item, int index) {
        return item.outputs.get(index).editText.getText().toString();
    }

    /** Types texts into the open dialog's fields, in order, and presses OK. */
    static void answer(String... texts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // Fields are gathered depth-first in child order, so texts fill EditTexts in layout order.
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++)
            fields.get(i).setText(texts[i]);
        // Only the most recently shown dialog is answered.
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText)
            fields.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), fields);
    }
}
