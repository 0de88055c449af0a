/*
 * Drives the add screen from the main screen. It opens the screen with the add button, fills its
 * two fields, and hands the result back by hand, so the main screen reacts as it would on a
 * device. One test checks that added quotes are stored after the five defaults and shown at once,
 * each with a color unlike the first row's and the previous row's. The other checks that empty
 * fields keep the screen open with errors that survive recreation, and that closing the screen
 * adds no row.
 */
package se.ixbetec.quiquote.screens.addquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixbetec.quiquote.TestApp.context;
import static se.ixbetec.quiquote.TestApp.launch;
import static se.ixbetec.quiquote.TestApp.newProcess;
import static se.ixbetec.quiquote.TestApp.rows;
import static se.ixbetec.quiquote.TestApp.shown;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import se.ixbetec.quiquote.R;
import se.ixbetec.quiquote.TestApp;
import se.ixbetec.quiquote.screens.mainscreen.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AddQuoteTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Without this, quotes read by an earlier test would stay in MainActivity's static list.
        newProcess();
    }

    /** Opens the add screen from the main screen's add button and fills in its two fields. */
    private static ActivityController<AddQuote> openAndFill(MainActivity main, String name, String quote) {
        main.findViewById(R.id.fab_add_quote).performClick();
        // The add button starts AddQuote for a result, and that intent is reused to build the
        // screen, so it gets whatever extras the main screen put there.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<AddQuote> controller = Robolectric.buildActivity(AddQuote.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.input_name)).setText(name);
        ((EditText) controller.get().findViewById(R.id.input_quote)).setText(quote);
        return controller;
    }

    /** Hands the add screen's result back to the main screen, as Android does when it finishes. */
    private static void returnResult(MainActivity main, AddQuote add) {
        assertTrue(add.isFinishing());
        ShadowActivity shadow = shadowOf(add);
        // Robolectric does not pass results between activities by itself, so the result code and
        // intent that AddQuote set are given to the main screen here.
        shadowOf(main).receiveResult(new Intent(main, AddQuote.class), shadow.getResultCode(), shadow.getResultIntent());
        // Moves the main looper 500 ms ahead so work queued after the result has run before the
        // screen is read.
        TestApp.idleFor(500);
    }

    @Test
    public void addedQuotesAreStoredAndShown() {
        MainActivity main = launch().get();
        AddQuote add = openAndFill(main, "Ada Lovelace", "That brain of mine is more than merely mortal.").get();
        add.findViewById(R.id.button_add).performClick();
        returnResult(main, add);
        // The main screen wraps the quote in double quotes and puts a dash before the person,
        // while the row holds the bare text, as the checks on rows below show.
        assertEquals("\"That brain of mine is more than merely mortal.\"", shown(main, R.id.quote_switcher));
        assertEquals("-Ada Lovelace", shown(main, R.id.person_switcher));

        AddQuote second = openAndFill(main, "Grace Hopper", "A ship in port is safe.").get();
        ((EditText) second.findViewById(R.id.input_quote)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnResult(main, second);
        assertEquals("\"A ship in port is safe.\"", shown(main, R.id.quote_switcher));

        List<Object[]> rows = rows();
        // There are five default rows from the first start plus the two added ones; sorted by
        // timestamp, the added ones are at positions 5 and 6.
        assertEquals(7, rows.size());
        assertEquals("Ada Lovelace", rows.get(5)[2]);
        assertEquals("A ship in port is safe.", rows.get(6)[1]);
        // Each added color must differ from the first default's color and from the color of the
        // row just before it.
        for (int added = 5; added < 7; added++) {
            assertNotEquals(rows.get(0)[3], rows.get(added)[3]);
            assertNotEquals(rows.get(added - 1)[3], rows.get(added)[3]);
        }
    }

    @Test
    public void emptyFieldsShowErrorsThatSurviveRecreationAndCloseAddsNothing() {
        MainActivity main = launch().get();
        ActivityController<AddQuote> controller = openAndFill(main, "", "");
        String error = context().getString(R.string.addquote_field_error);
        controller.get().findViewById(R.id.button_add).performClick();
        // With both fields empty the screen stays open, and both fields show the same error text.
        assertFalse(controller.get().isFinishing());
        assertEquals(error, ((TextInputLayout) controller.get().findViewById(R.id.input_layout_name)).getError());
        assertEquals(error, ((TextInputLayout) controller.get().findViewById(R.id.input_layout_quote)).getError());

        ((EditText) controller.get().findViewById(R.id.input_name)).setText("Ada");
        controller.get().findViewById(R.id.button_add).performClick();
        assertFalse(controller.get().isFinishing());
        // Filling the name clears the name's error, but the screen still won't finish while the
        // quote is empty.
        assertNull(((TextInputLayout) controller.get().findViewById(R.id.input_layout_name)).getError());

        // After recreation the typed name comes back with no error, and the quote field still
        // shows its error.
        AddQuote recreated = controller.recreate().get();
        assertEquals("Ada", ((EditText) recreated.findViewById(R.id.input_name)).getText().toString());
        assertNull(((TextInputLayout) recreated.findViewById(R.id.input_layout_name)).getError());
        assertEquals(error, ((TextInputLayout) recreated.findViewById(R.id.input_layout_quote)).getError());

        // The toolbar's up button closes the screen with RESULT_CANCELED.
        recreated.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recreated).getResultCode());
        returnResult(main, recreated);
        assertEquals(5, rows().size());
        // No row was added, and since no quote has been tapped yet, the main screen still shows
        // its start message.
        assertEquals(context().getString(R.string.start_message), shown(main, R.id.quote_switcher));
    }
}
