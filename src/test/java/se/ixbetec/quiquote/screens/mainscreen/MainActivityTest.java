/*
 * Exercises the main screen end to end under Robolectric. The tests cover the launcher start that
 * stores five default quotes and the later starts that read them back, and taps that step through
 * the quotes and wrap round. They also cover long-press hints, the shown quote kept across
 * recreation, refreshing a quote's color, saving a quote as an image, sharing it as text, the
 * options menu, purchases, and the banners shown while unpaid. Each test starts with emptied
 * statics. The refresh, save and share buttons are each pressed once before any tap, to check that
 * they are refused with a toast.
 */
package se.ixbetec.quiquote.screens.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ixbetec.quiquote.TestApp.DEFAULT_PERSONS;
import static se.ixbetec.quiquote.TestApp.DEFAULT_QUOTES;
import static se.ixbetec.quiquote.TestApp.context;
import static se.ixbetec.quiquote.TestApp.launch;
import static se.ixbetec.quiquote.TestApp.newProcess;
import static se.ixbetec.quiquote.TestApp.rows;
import static se.ixbetec.quiquote.TestApp.shown;
import static se.ixbetec.quiquote.TestApp.shownColor;
import static se.ixbetec.quiquote.TestApp.snackbarText;
import static se.ixbetec.quiquote.TestApp.tap;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import se.ixbetec.quiquote.R;
import se.ixbetec.quiquote.TestApp;
import se.ixbetec.quiquote.data.QuoteListDbHelper;
import se.ixbetec.quiquote.screens.addquote.AddQuote;
import se.ixbetec.quiquote.screens.quotelist.QuoteListActivity;
import se.ixbetec.quiquote.screens.about.About;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clears the static quote list and index left over from any earlier test.
        newProcess();
    }

    private static String str(int id) {
        return context().getString(id);
    }

    /** The menu that MainActivity's toolbar, its action bar, shows. */
    private static Menu optionsMenu(MainActivity main) {
        // Idles the main looper first so queued work has run before the toolbar's menu is read.
        TestApp.idleFor(0);
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
    }

    @Test
    public void firstStartStoresDefaultsAndLaterStartsReadThemBack() throws Exception {
        // launch relies on the manifest's launcher intent pointing at MainActivity.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> first = launch();
        // Before any tap, the screen shows a start message instead of a quote.
        assertEquals(str(R.string.start_message), shown(first.get(), R.id.quote_switcher));
        List<Object[]> rows = rows();
        assertEquals(5, rows.size());
        // The defaults are stored in the order of their string resources, so sorting by timestamp
        // gives default 1 first.
        for (int i = 0; i < 5; i++) {
            assertEquals(str(DEFAULT_QUOTES[i]), rows.get(i)[1]);
            assertEquals(str(DEFAULT_PERSONS[i]), rows.get(i)[2]);
        }
        first.pause().stop().destroy();

        newProcess();
        MainActivity second = launch().get();
        // A second start in a fresh process must find the five rows and must not store the
        // defaults again.
        assertEquals(5, rows().size());
        // Each tap shows the next row in timestamp order, in its stored color; rows was read after
        // the first start, so the second start must read the same data.
        for (Object[] row : rows) {
            tap(second);
            assertEquals("\"" + row[1] + "\"", shown(second, R.id.quote_switcher));
            assertEquals(row[3], shownColor(second));
        }

        // With the table emptied, a fresh start shows the message for an empty list.
        new QuoteListDbHelper(context()).getWritableDatabase().delete("quotelist", null, null);
        newProcess();
        assertEquals(str(R.string.start_message_no_quotes), shown(launch().get(), R.id.quote_switcher));
    }

    @Test
    public void tapsShowTheQuotesInTurnAndWrapRound() {
        MainActivity main = launch().get();
        List<Object[]> rows = rows();
        // Six taps over five quotes: on the sixth, i = 5 gives 5 % 5 = 0, so the first quote is
        // shown again.
        for (int i = 0; i < 6; i++) {
            tap(main);
            Object[] row = rows.get(i % 5);
            assertEquals("\"" + row[1] + "\"", shown(main, R.id.quote_switcher));
            assertEquals("-" + row[2], shown(main, R.id.person_switcher));
            assertEquals(row[3], shownColor(main));
        }
    }

    @Test
    public void longPressesShowHints() {
        MainActivity main = launch().get();
        // Each pair is a button id and the string its long press must toast; performLongClick
        // returns true only if the long press was handled.
        int[][] hints = {{R.id.quote_list_button, R.string.longpresstoast_quotelist},
                {R.id.save_button, R.string.longpresstoast_save},
                {R.id.share_button, R.string.longpresstoast_share},
                {R.id.toolbar_refresh_button, R.string.longpresstoast_refresh}};
        for (int[] hint : hints) {
            assertTrue(main.findViewById(hint[0]).performLongClick());
            assertEquals(str(hint[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shownQuoteSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = launch();
        tap(controller.get());
        tap(controller.get());
        android.os.Bundle state = new android.os.Bundle();
        // After two taps the second default is shown; state is saved into this bundle before the
        // activity is destroyed.
        controller.saveInstanceState(state).pause().stop().destroy();

        newProcess();
        // The statics were emptied, so the shown position can only come from the saved bundle.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals("\"" + str(R.string.default_quote_2) + "\"", shown(recreated, R.id.quote_switcher));
    }

    @Test
    public void refreshGivesTheShownQuoteANewStoredColor() throws Exception {
        // Runs AsyncTasks inline so background database writes finish before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        List<Object[]> before = rows();
        main.findViewById(R.id.toolbar_refresh_button).performClick();
        // With no quote shown yet, refresh only toasts.
        assertEquals(str(R.string.cant_do_that_now), ShadowToast.getTextOfLatestToast());

        tap(main);
        int oldColor = shownColor(main);
        main.findViewById(R.id.toolbar_refresh_button).performClick();
        // Pressing refresh gives the button an animation.
        assertNotNull(main.findViewById(R.id.toolbar_refresh_button).getAnimation());
        int newColor = shownColor(main);
        assertNotEquals(oldColor, newColor);
        assertEquals(str(R.string.color_refreshed), snackbarText(main));
        List<Object[]> after = rows();
        // Only the shown quote's row, the first, gets the new color; the other four keep theirs.
        assertEquals(newColor, after.get(0)[3]);
        for (int i = 1; i < 5; i++) {
            assertEquals(before.get(i)[3], after.get(i)[3]);
        }

        controller.pause().stop().destroy();
        newProcess();
        // A restart with emptied statics reads the new color back from the table.
        MainActivity restarted = launch().get();
        tap(restarted);
        assertEquals(newColor, shownColor(restarted));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheShownQuoteAsAnImage() throws Exception {
        MainActivity main = launch().get();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.save_button_wrapper).performClick();
        assertEquals(str(R.string.cant_do_that_now), ShadowToast.getTextOfLatestToast());

        tap(main);
        main.findViewById(R.id.save_button_wrapper).performClick();
        // Without the storage permission, save asks for it; a denial ends in a toast and writes no
        // file, since only two files exist below.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.save_permission_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, each save writes a QuiQuote-<digits>.png file into
        // Pictures/QuiQuote.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QuiQuote");
        main.findViewById(R.id.save_button_wrapper).performClick();
        assertEquals(str(R.string.quote_saved), snackbarText(main));
        // The first image was saved with the logo setting left as it is; turning the preference
        // off makes the second image leave the logo out.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(str(R.string.logo_in_export_key), false).apply();
        // The clock moves 10 ms between saves, and the test expects two distinct names that sort
        // in save order.
        TestApp.idleFor(10);
        main.findViewById(R.id.save_button_wrapper).performClick();

        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0].getName().matches("QuiQuote-\\d+\\.png"));
        Bitmap withLogo;
        Bitmap withoutLogo;
        try (FileInputStream first = new FileInputStream(files[0]);
             FileInputStream second = new FileInputStream(files[1])) {
            withLogo = BitmapFactory.decodeStream(first);
            withoutLogo = BitmapFactory.decodeStream(second);
        }
        int color = shownColor(main);
        // The top-left pixel is background in both images and matches the shown quote's color.
        assertEquals(color, withLogo.getPixel(0, 0));
        assertEquals(color, withoutLogo.getPixel(0, 0));
        // ExportImageView draws the logo from 176 (48 + 128) to 48 pixels in from the right and
        // bottom edges, so 112 in from each edge is 64 pixels inside the logo.
        int x = withLogo.getWidth() - 112;
        int y = withLogo.getHeight() - 112;
        assertNotEquals(color, withLogo.getPixel(x, y));
        // Only the image with the logo differs from the background at that point.
        assertEquals(color, withoutLogo.getPixel(x, y));
    }

    @Test
    public void shareSendsTheShownQuoteAsText() {
        MainActivity main = launch().get();
        main.findViewById(R.id.share_button_wrapper).performClick();
        assertEquals(str(R.string.cant_do_that_now), ShadowToast.getTextOfLatestToast());

        tap(main);
        main.findViewById(R.id.share_button_wrapper).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the quote in double quotes, a blank line, then the person after a
        // dash.
        assertEquals("\"" + str(R.string.default_quote_1) + "\"\n\n-" + str(R.string.default_person_1),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuOpensAboutAndUpgradeWhileUnpaid() {
        MainActivity main = launch().get();
        Menu menu = optionsMenu(main);
        // While unpaid, the about and upgrade items are visible, and the logo option starts
        // checked.
        assertTrue(menu.findItem(R.id.menu_about).isVisible());
        assertTrue(menu.findItem(R.id.menu_upgrade).isVisible());
        assertTrue(menu.findItem(R.id.menu_toggle_export_logo).isChecked());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        ViewGroup aboutContent = Robolectric.buildActivity(About.class, about).setup().get()
                .findViewById(android.R.id.content);
        // The app name is the first child of the about screen's root view.
        assertEquals(str(R.string.app_name),
                ((TextView) ((ViewGroup) aboutContent.getChildAt(0)).getChildAt(0)).getText().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_upgrade));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clearing the logs first means only the confirm button can produce a matching log line.
        ShadowLog.clear();
        dialog.findViewById(R.id.upgrade_modal_confirm_button).performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog and logs onPurchaseButtonClicked, but with no purchase
        // made, paid_upgrade stays false.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("onPurchaseButtonClicked")));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertFalse(preferences.getBoolean("paid_upgrade", false));

        // While unpaid, the logo toggle opens a dialog and changes neither the check mark nor the
        // preference.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_toggle_export_logo));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(menu.findItem(R.id.menu_toggle_export_logo).isChecked());
        assertFalse(preferences.contains(str(R.string.logo_in_export_key)));
    }

    @Test
    public void purchaseUnlocksTheUpgradeAndErrorsAreShown() throws Exception {
        MainActivity main = launch().get();
        main.onBillingError(6, null);
        // A billing error toasts the purchase-failed text.
        assertEquals(str(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

        tap(main);
        tap(main);
        // The position after two taps is 1; buying paid_upgrade toasts success, stores the flag
        // and finishes the screen.
        main.onProductPurchased("paid_upgrade", null);
        assertEquals(str(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(preferences.getBoolean("paid_upgrade", false));
        assertTrue(main.isFinishing());

        newProcess();
        // The restart is built from the intent the finishing screen started; with the statics
        // emptied it still shows the second default.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("\"" + str(R.string.default_quote_2) + "\"", shown(restarted, R.id.quote_switcher));
        LinearLayout display = restarted.findViewById(R.id.layout_quote_display);
        // Once paid, the quote display has no banner first, the upgrade item is hidden, and the
        // logo toggle unchecks and stores false.
        assertFalse(display.getChildAt(0) instanceof AdView);
        Menu menu = optionsMenu(restarted);
        assertFalse(menu.findItem(R.id.menu_upgrade).isVisible());
        restarted.onOptionsItemSelected(menu.findItem(R.id.menu_toggle_export_logo));
        assertFalse(menu.findItem(R.id.menu_toggle_export_logo).isChecked());
        assertFalse(preferences.getBoolean(str(R.string.logo_in_export_key), true));
    }

    @Test
    public void bannersShowWhileUnpaid() {
        MainActivity main = launch().get();
        // AddQuote and QuoteListActivity are built directly, with no intent from the main screen.
        LinearLayout add = Robolectric.buildActivity(AddQuote.class).setup().get()
                .findViewById(R.id.addquote_linear_layout);
        LinearLayout list = Robolectric.buildActivity(QuoteListActivity.class).setup().get()
                .findViewById(R.id.quoteListLinearLayout);
        // Idling 100 ms lets the banners be laid out before their heights are read.
        TestApp.idleFor(100);
        LinearLayout display = main.findViewById(R.id.layout_quote_display);
        // The banner is the first child in the main and add screens and the second child in the
        // list screen.
        for (android.view.View banner : new android.view.View[]{display.getChildAt(0), add.getChildAt(0), list.getChildAt(1)}) {
            assertTrue(banner instanceof AdView);
            assertTrue(banner.getHeight() > 0);
        }
    }
}
