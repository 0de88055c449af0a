/*
 * Drives the quote list screen, opened from the main screen's list button. It checks that each
 * stored quote appears as a card in its color, and that a tapped card becomes the main screen's
 * shown quote. It also checks that swiped cards are deleted from the table, after which the main
 * screen reads the list again and shows the start of what is left. Results are handed back to the
 * main screen by hand, and the list is laid out by hand so that its cards exist.
 */
package se.ixbetec.quiquote.screens.quotelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixbetec.quiquote.TestApp.context;
import static se.ixbetec.quiquote.TestApp.launch;
import static se.ixbetec.quiquote.TestApp.newProcess;
import static se.ixbetec.quiquote.TestApp.rows;
import static se.ixbetec.quiquote.TestApp.shown;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import se.ixbetec.quiquote.R;
import se.ixbetec.quiquote.TestApp;
import se.ixbetec.quiquote.screens.mainscreen.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class QuoteListActivityTest {

    private MainActivity main;
    /**
     * This is the intent the list was started with, kept so returnResult can hand the result back
     * against that same request.
     */
    private Intent listIntent;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Each test launches the main screen on emptied statics, so the five defaults are in the
        // table.
        newProcess();
        main = launch().get();
    }

    /** Opens the list screen from the main screen's list button, laid out. */
    private QuoteListActivity openList() {
        main.findViewById(R.id.quote_list_button_wrapper).performClick();
        // The list is started for a result, and its intent is saved for returnResult.
        listIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        QuoteListActivity list = Robolectric.buildActivity(QuoteListActivity.class, listIntent).setup().get();
        TestApp.idleFor(100);
        return list;
    }

    private static RecyclerView.ViewHolder card(QuoteListActivity list, int position) {
        RecyclerView view = list.findViewById(R.id.all_quotes_list_view);
        // Lays the list out in a 1080 by 4000 area so view holders get bound; a position with no
        // bound holder returns null.
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
        return view.findViewHolderForAdapterPosition(position);
    }

    /** Hands the list screen's result back to the main screen, as Android does when it finishes. */
    private void returnResult(QuoteListActivity list) {
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestApp.idleFor(500);
    }

    /** Swipes a card away through the ItemTouchHelper callback that the list screen attached. */
    private static void swipe(QuoteListActivity list, int position) throws ReflectiveOperationException {
        RecyclerView view = list.findViewById(R.id.all_quotes_list_view);
        // ItemTouchHelper keeps its callback in the private field mCallback; the helper is the
        // list's first item decoration, so the swipe goes straight to the callback without a touch
        // gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(view.getItemDecorationAt(0)))
                .onSwiped(card(list, position), ItemTouchHelper.LEFT);
    }

    @Test
    public void listShowsEveryQuoteAsACardInItsColor() {
        QuoteListActivity list = openList();
        List<Object[]> rows = rows();
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.all_quotes_list_view)).getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            RecyclerView.ViewHolder card = card(list, i);
            // A card shows the bare quote, the person after a dash, and the row's color as its
            // card background.
            assertEquals(rows.get(i)[1], ((TextView) card.itemView.findViewById(R.id.list_item_quote)).getText().toString());
            assertEquals("-" + rows.get(i)[2], ((TextView) card.itemView.findViewById(R.id.list_item_name)).getText().toString());
            assertEquals((int) rows.get(i)[3], ((CardView) card.itemView).getCardBackgroundColor().getDefaultColor());
        }
        // A null cursor empties the list instead of crashing its next layout.
        RecyclerView view = list.findViewById(R.id.all_quotes_list_view);
        ((QuoteListAdapter) view.getAdapter()).swapCursor(null, 0);
        // After swapCursor(null, 0), the next layout binds no card, so position 0 has no holder.
        view.requestLayout();
        assertEquals(null, card(list, 0));
    }

    @Test
    public void tappingACardShowsThatQuote() {
        QuoteListActivity list = openList();
        // After the second card is tapped and the result comes back, the main screen shows row 1's
        // quote.
        card(list, 1).itemView.performClick();
        returnResult(list);
        assertEquals("\"" + rows().get(1)[1] + "\"", shown(main, R.id.quote_switcher));
    }

    @Test
    public void swipingCardsDeletesThemAndTheMainScreenReadsTheListAgain() throws Exception {
        QuoteListActivity list = openList();
        // Swiping the first card deletes the oldest row and shows a snackbar, which leaves the
        // second default first.
        swipe(list, 0);
        assertEquals(context().getString(R.string.quote_list_quote_deleted), TestApp.snackbarText(list));
        List<Object[]> rows = rows();
        assertEquals(4, rows.size());
        assertEquals(context().getString(R.string.default_quote_2), rows.get(0)[1]);
        // Closing the list with up makes the main screen show the new first quote.
        list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        returnResult(list);
        assertEquals("\"" + rows.get(0)[1] + "\"", shown(main, R.id.quote_switcher));

        list = openList();
        // Swiping from the last position down deletes the remaining four cards, so no position
        // still to be swiped shifts.
        for (int left = 4; left > 0; left--) {
            swipe(list, left - 1);
        }
        assertEquals(0, rows().size());
        list.finish();
        // With no quotes left, the main screen shows its no-quotes message.
        returnResult(list);
        assertEquals(context().getString(R.string.start_message_no_quotes), shown(main, R.id.quote_switcher));
    }
}
