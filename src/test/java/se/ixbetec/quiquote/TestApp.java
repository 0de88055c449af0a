package se.ixbetec.quiquote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.ixbetec.quiquote.data.QuoteListDbHelper;
import se.ixbetec.quiquote.screens.mainscreen.MainActivity;

/** What the tests of every screen share: starting the app, reading the screen and the table. */
public final class TestApp {

    public static final int[] DEFAULT_QUOTES = {R.string.default_quote_1, R.string.default_quote_2,
            R.string.default_quote_3, R.string.default_quote_4, R.string.default_quote_5};
    public static final int[] DEFAULT_PERSONS = {R.string.default_person_1, R.string.default_person_2,
            R.string.default_person_3, R.string.default_person_4, R.string.default_person_5};

    private TestApp() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * MainActivity keeps its quote list and index in statics, which outlive a test here as they
     * would not outlive the app's process; this empties them as a new process starts.
     */
    public static void newProcess() throws ReflectiveOperationException {
        Field list = MainActivity.class.getDeclaredField("mQuoteList");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
        Field index = MainActivity.class.getDeclaredField("mCurrentQuote");
        index.setAccessible(true);
        index.setInt(null, -1);
    }

    /** Starts the app as the launcher does, with the manifest's MAIN/LAUNCHER intent. */
    public static ActivityController<MainActivity> launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static void tap(Activity main) {
        main.findViewById(R.id.touch).performClick();
    }

    /**
     * The text a TextSwitcher shows. Robolectric's ViewAnimator shadow keeps its own displayed
     * child, so setText always writes the real next view: that is where the shown text is.
     */
    public static String shown(Activity activity, int switcherId) {
        TextSwitcher switcher = activity.findViewById(switcherId);
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    public static int shownColor(Activity main) {
        return ((ColorDrawable) main.findViewById(R.id.bg_child).getBackground()).getColor();
    }

    /** Each row of quotelist as {_id, quote, name, color}, oldest first. */
    public static List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        try (SQLiteDatabase db = new QuoteListDbHelper(context()).getReadableDatabase();
             Cursor cursor = db.query("quotelist", null, null, null, null, null, "timestamp")) {
            while (cursor.moveToNext()) {
                rows.add(new Object[]{cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("quote")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getInt(cursor.getColumnIndex("color"))});
            }
        }
        return rows;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String snackbarText(Activity activity) {
        idleFor(0);
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
