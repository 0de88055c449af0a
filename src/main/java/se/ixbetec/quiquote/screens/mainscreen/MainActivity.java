/*
 * Shows one quote at a time from a static in-memory list that mirrors the SQLite table
 * "quotelist", and advances through it when the background is tapped, revealing each quote's color
 * in a circle that grows from the tap point. The index mCurrentQuote, where -1 means nothing is
 * selected, is shared by display, recolor, save-as-image and share. It survives recreation through
 * the saved-state bundle or an intent extra. Results from the add and list screens update the list
 * and the index. Billing callbacks record the paid upgrade in default SharedPreferences and
 * restart the activity; until the upgrade is recorded, a banner ad is inserted at startup.
 */
package se.ixbetec.quiquote.screens.mainscreen;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import se.ixbetec.quiquote.R;
import se.ixbetec.quiquote.billing.AdRequestHelper;
import se.ixbetec.quiquote.billing.IABHelper;
import se.ixbetec.quiquote.common.ExportImageView;
import se.ixbetec.quiquote.common.Quote;
import se.ixbetec.quiquote.data.BackgroundTask;
import se.ixbetec.quiquote.data.QuoteListDbHelper;
import se.ixbetec.quiquote.screens.about.About;
import se.ixbetec.quiquote.screens.addquote.AddQuote;
import se.ixbetec.quiquote.screens.quotelist.QuoteListActivity;

/**
 * Implementing BillingProcessor.IBillingHandler makes this activity the receiver of the purchase,
 * restore, error and initialization callbacks from the BillingProcessor built in setUpIAB.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    private final int ANIMATION_LENGTH = 500;
    private static final int ADD_QUOTE_REQUEST = 1;
    private static final int SELECT_QUOTE_REQUEST = 2;
    private static final int WRITE_STORAGE_REQUEST_CODE = 55;
    private static final String QUOTE_INDEX_SAVESTATE_KEY = "quoteIndex";
    /**
     * Static, so a new instance of the activity starts with the index left by the previous one
     * unless onCreate overwrites it from extras or saved state. When it is zero or more it must be
     * below mQuoteList.size(), because resetQuoteDisplay and the save and share paths index the
     * list with it without a bounds check.
     */
    private static int mCurrentQuote = -1;
    /**
     * Static and shared across instances; position i holds the i-th quote in insertion order,
     * which is timestamp order when loaded from the database. Each Quote carries its row id, so
     * callers can look quotes up by id after positions shift.
     */
    private static final ArrayList<Quote> mQuoteList = new ArrayList<>();
    TextSwitcher mQuoteSwitcher;
    TextSwitcher mPersonSwitcher;
    FloatingActionButton mFab;
    ConstraintLayout mTouch;
    SharedPreferences mSharedPreferences;
    IABHelper mIABHelper;
    BillingProcessor mBillingProcessor;
    String mIAPKey;
    /**
     * Read only from the "paid_upgrade" preference in onCreate. A purchase changes it only through
     * the activity restart in unlockPaidUpgrade.
     */
    boolean mUpgraded = false;
    private SQLiteDatabase mDb;
    /**
     * touchX and touchY hold the last touch position in mTouch's coordinates. The touch listener
     * records them before the click fires, and startRippleColorAnimation uses them as the reveal
     * center when fromTouch is true.
     */
    private int touchX;
    private int touchY;
    Toast mToast;
    AdView mAdView;
    AlertDialog mDialog;

    /**
     * Fifteen opaque ARGB background colors; getRandomColor draws one uniformly, and the do-while
     * loops that exclude one or two colors still terminate because at least thirteen remain.
     */
    public final int[] COLOR_LIST = {
            0xFFED9A9B,
            0xFFF7BCD0,
            0xFFE0BFE6,
            0xFFD1C5E8,
            0xFFC5CBE8,
            0xFFBCDEFA,
            0xFFB5E5FB,
            0xFFB4EBF1,
            0xFFB3DFDB,
            0xFFC9E5CA,
            0xFFDCECC9,
            0xFFFFF4A2,
            0xFFFEEBB6,
            0xFFFEDFB5,
            0xFFCFD8DC
    };
    /**
     * TextSwitcher calls makeView to build the two text views it alternates between. The quote
     * view auto-sizes uniformly from 14 to 30 sp in 2 sp steps, so long quotes shrink to fit
     * instead of overflowing.
     */
    private ViewSwitcher.ViewFactory quoteFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            AppCompatTextView textView = new AppCompatTextView(MainActivity.this);
            textView.setHeight(R.dimen.activity_vertical_margin);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    textView, 14, 30, 2, TypedValue.COMPLEX_UNIT_SP);
            return textView;
        }
    };
    /**
     * The attribution views use a fixed 24 sp thin font aligned to the end, unlike the auto-sized
     * quote text.
     */
    private ViewSwitcher.ViewFactory personFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(MainActivity.this);
            textView.setGravity(Gravity.END);
            textView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            return textView;
        }
    };

    /**
     * The order of steps matters here. mDb must be open before startupFillQuoteList reads or
     * inserts rows, and the switchers need their factories before any setText. mSharedPreferences
     * must be assigned before the upgrade check reads it, and resetQuoteDisplay runs last so it
     * sees the final index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quoter);
        Log.v(LOG_TAG, "onCreate");
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Initializes the Mobile Ads SDK with the app id from resources before any AdView is
        // created in insertBannerAd.
        MobileAds.initialize(this, getString(R.string.admod_app_id));
        mTouch = findViewById(R.id.touch);
        mFab = findViewById(R.id.fab_add_quote);
        QuoteListDbHelper quoteListDbHelper = new QuoteListDbHelper(this);
        mDb = quoteListDbHelper.getWritableDatabase();
        setUpQuoteSwitchers();
        startupFillQuoteList();
        setUpClickListeners();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setUpIAB();
        // Only installs without the recorded upgrade get the banner; mUpgraded later hides the
        // upgrade menu item and unlocks the export-logo toggle.
        if (mSharedPreferences.getBoolean("paid_upgrade", false)) {
            mUpgraded = true;
        } else {
            insertBannerAd();
        }

        // Checking if activity stopped and restored with saved quote
        Bundle bundle = getIntent().getExtras();
        // This extra is put on the intent by the restart in unlockPaidUpgrade, so the same quote
        // stays selected after the upgrade takes effect.
        if (bundle != null && bundle.containsKey(QUOTE_INDEX_SAVESTATE_KEY)) {
            mCurrentQuote = bundle.getInt(QUOTE_INDEX_SAVESTATE_KEY);
        }
        // Checked after the intent extra, so when both are present the saved-instance value wins.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(QUOTE_INDEX_SAVESTATE_KEY)) {
            mCurrentQuote = savedInstanceState.getInt(QUOTE_INDEX_SAVESTATE_KEY);
        }
        resetQuoteDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the billing service connection and closes the database opened in onCreate. It also
     * dismisses any open upgrade dialog, so its window is not left attached to an activity that is
     * being destroyed, and releases the banner ad.
     */
    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestroy");
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        if (mDb != null) {
            mDb.close();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each icon sits inside a larger FrameLayout wrapper; the wrappers forward clicks with
     * performClick, so the bigger area triggers the same handler as the icon itself.
     */
    private void setUpClickListeners() {
        // Declare views were adding onclicks to
        final ImageView quoteListButton = findViewById(R.id.quote_list_button);
        FrameLayout quoteListWrapper = findViewById(R.id.quote_list_button_wrapper);
        final ImageView saveButton = findViewById(R.id.save_button);
        FrameLayout saveWrapper = findViewById(R.id.save_button_wrapper);
        final ImageView shareButton = findViewById(R.id.share_button);
        FrameLayout shareWrapper = findViewById(R.id.share_button_wrapper);
        ImageView refreshButton = findViewById(R.id.toolbar_refresh_button);

        // Set onclick listener on background
        mTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextQuote(true);
            }
        });
        // Gets the touch coordinates of user interaction, used for animation
        mTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();
                Log.v("onTouchListener",
                        "User touch at X:" + touchX + " Y:" + touchY);
                return false;
            }
        });
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AddQuote.class);
                startActivityForResult(intent, ADD_QUOTE_REQUEST);
            }
        });
        quoteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, QuoteListActivity.class);
                startActivityForResult(intent, SELECT_QUOTE_REQUEST);
            }
        });
        quoteListWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quoteListButton.performClick();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveButtonClicked();
            }
        });
        saveWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveButton.performClick();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareButtonClicked();
            }
        });
        shareWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareButton.performClick();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        // The long-press handlers show a hint toast, and they return true to consume the press so
        // no click follows it.
        quoteListButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mToast = Toast.makeText(getApplicationContext(), getString(R.string.longpresstoast_quotelist), Toast.LENGTH_LONG);
                mToast.show();
                return true;
            }
        });

        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mToast = Toast.makeText(getApplicationContext(), getString(R.string.longpresstoast_save), Toast.LENGTH_LONG);
                mToast.show();
                return true;
            }
        });

        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mToast = Toast.makeText(getApplicationContext(), getString(R.string.longpresstoast_share), Toast.LENGTH_LONG);
                mToast.show();
                return true;
            }
        });

        refreshButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mToast = Toast.makeText(getApplicationContext(), getString(R.string.longpresstoast_refresh), Toast.LENGTH_LONG);
                mToast.show();
                return true;
            }
        });
    }

    /**
     * Loading owned purchases at startup lets a previous purchase be detected on a new install;
     * the result arrives through onPurchaseHistoryRestored.
     */
    private void setUpIAB() {
        mIABHelper = new IABHelper();
        mIAPKey = mIABHelper.getKey();
        mBillingProcessor = new BillingProcessor(this, mIAPKey, this);
        mBillingProcessor.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Long-pressing the add button consumes the "paid_upgrade" purchase, clears the preference and
     * restarts with the current index in the intent extra, so the banner returns and the selected
     * quote is kept.
     */
    private void enableDebugConsume() {
        mFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mBillingProcessor.consumePurchase("paid_upgrade")) {
                    // Unmark paid upgrade from sharedpreferences
                    SharedPreferences preferences =
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    preferences.edit().putBoolean("paid_upgrade", false).apply();

                    mToast = Toast.makeText(getApplicationContext(), "Consumed", Toast.LENGTH_SHORT);
                    mToast.show();

                    // Restart activity so new setting takes effect
                    Intent i = getIntent();
                    i.putExtra(QUOTE_INDEX_SAVESTATE_KEY, mCurrentQuote);
                    finish();
                    startActivity(i);
                } else {
                    mToast = Toast.makeText(getApplicationContext(), "Error consuming", Toast.LENGTH_SHORT);
                    mToast.show();
                }
                return true;
            }
        });
    }

    /**
     * Adds the banner at child index 0 of the quote display layout, so it appears before the
     * existing children, then starts loading an ad built by AdRequestHelper.
     */
    private void insertBannerAd() {
        LinearLayout outerLayout = findViewById(R.id.layout_quote_display);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.admob_banner_ad));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        outerLayout.addView(mAdView, 0, params);

        // Load ad
        AdRequest adRequest = AdRequestHelper.getAdRequestBuilder();
        mAdView.loadAd(adRequest);
    }

    /**
     * The purchase flow returns through onActivityResult, where
     * BillingProcessor.handleActivityResult dispatches to onProductPurchased or onBillingError.
     */
    private void upgradeButtonClicked() {
        mBillingProcessor.purchase(this, "paid_upgrade");
        Log.d(LOG_TAG, "onPurchaseButtonClicked");
    }

    /**
     * Both switchers share the same two Animation objects with the same 500 ms duration, so quote
     * and attribution slide out right and in from the left together.
     */
    private void setUpQuoteSwitchers() {
        mQuoteSwitcher = findViewById(R.id.quote_switcher);
        mPersonSwitcher = findViewById(R.id.person_switcher);

        mQuoteSwitcher.setFactory(quoteFactory);
        mPersonSwitcher.setFactory(personFactory);

        Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        inAnimation.setDuration(ANIMATION_LENGTH);
        outAnimation.setDuration(ANIMATION_LENGTH);

        mQuoteSwitcher.setInAnimation(inAnimation);
        mQuoteSwitcher.setOutAnimation(outAnimation);

        mPersonSwitcher.setInAnimation(inAnimation);
        mPersonSwitcher.setOutAnimation(outAnimation);
    }

    /**
     * If first run of application, will add five default quotes
     * Else fills quote list from database
     */
    private void startupFillQuoteList() {
        // The first-run flag is written only after the five defaults have been inserted into the
        // database, so later launches read those rows back instead of inserting them again.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String key = getString(R.string.already_ran_startup_key);
        if (!sharedPreferences.getBoolean(key, false)) {
            initializeDefaultQuotes();
            sharedPreferences.edit().putBoolean(key, true).apply();
        } else {
            // The list is static and may still hold quotes from an earlier instance
            mQuoteList.clear();
            initializeQuotesFromDatabase();
        }
    }

    /**
     * Each default goes through the two-argument overload, which picks a color, inserts a database
     * row and appends to the list, so the five defaults exist in both places in order.
     */
    private void initializeDefaultQuotes() {
        String quote = getString(R.string.default_quote_1);
        String person = getString(R.string.default_person_1);
        addQuoteToMasterList(quote, person);
        quote = getString(R.string.default_quote_2);
        person = getString(R.string.default_person_2);
        addQuoteToMasterList(quote, person);
        quote = getString(R.string.default_quote_3);
        person = getString(R.string.default_person_3);
        addQuoteToMasterList(quote, person);
        quote = getString(R.string.default_quote_4);
        person = getString(R.string.default_person_4);
        addQuoteToMasterList(quote, person);
        quote = getString(R.string.default_quote_5);
        person = getString(R.string.default_person_5);
        addQuoteToMasterList(quote, person);
    }

    /**
     * If quote list is empty or mCurrentQuote -1, resets view to default state
     * Else resets view to state of currently selected quote
     */
    private void resetQuoteDisplay() {
        // Sets the background color directly without animation, as is done on startup and after
        // deletions. For example, with three quotes and mCurrentQuote equal to 2, it shows the
        // third quote in quotes with "-" before the person and that quote's color.
        RevealFrameLayout backgroundView = findViewById(R.id.bg_child);
        if (mQuoteList.size() == 0) {
            mQuoteSwitcher.setText(getString(R.string.start_message_no_quotes));
            setPersonSwitcherText("");
            backgroundView.setBackgroundColor(Color.WHITE);
            return;
        }
        if (mCurrentQuote >= 0) {
            Quote currentQuote = mQuoteList.get(mCurrentQuote);
            mQuoteSwitcher.setText("\"" + currentQuote.getQuote() + "\"");
            setPersonSwitcherText("-" + currentQuote.getPerson());
            backgroundView.setBackgroundColor(currentQuote.getColor());
        } else {
            mQuoteSwitcher.setText(getString(R.string.start_message));
            setPersonSwitcherText("");
            backgroundView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Appends one Quote per row in cursor order and does not clear the list first, so callers
     * clear mQuoteList beforehand; an empty table gives a count of 0 and the loop never runs.
     */
    private void initializeQuotesFromDatabase() {
        Cursor cursor = getAllQuotes();
        int numItems = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < numItems; i++) {
            String quote = cursor.getString(cursor.getColumnIndex("quote"));
            String person = cursor.getString(cursor.getColumnIndex("name"));
            int color = cursor.getInt(cursor.getColumnIndex("color"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            addQuoteToMasterList(quote, person, color, id);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Null selection and column arguments return every column of every row, sorted by the
     * "timestamp" column in ascending order, so the oldest quote comes first.
     */
    private Cursor getAllQuotes() {
        return mDb.query(
                "quotelist",
                null,
                null,
                null,
                null,
                null,
                "timestamp"
        );
    }

    private void setPersonSwitcherText(String text) {
        mPersonSwitcher.setText(text);
    }

    /**
     * Spins the toolbar icon and gives the current quote a new background color through
     * resetColor.
     */
    private void refresh() {
        ImageView refresh = findViewById(R.id.toolbar_refresh_button);
        Animation refreshAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.refresh);
        refresh.startAnimation(refreshAnimation);
        resetColor();
    }

    /**
     * Positions past the end are ignored, leaving the display unchanged. For example, with four
     * quotes, position 4 returns early and position 3 shows the last quote with a reveal
     * animation.
     */
    private void setQuoteFromPosition(int position, boolean fromTouch) {
        if (mQuoteList.size() > 0) {
            if (position <= mQuoteList.size() - 1) {
                mCurrentQuote = position;
            } else {
                return;
            }
            Quote currentQuote = mQuoteList.get(mCurrentQuote);
            mQuoteSwitcher.setText("\"" + currentQuote.getQuote() + "\"");
            setPersonSwitcherText("-" + currentQuote.getPerson());
            startRippleColorAnimation(currentQuote.getColor(), fromTouch);
        }
    }

    /**
     * Given valid quote id, sets quote as current quote if found in quotelist
     * @param id of quote to be displayed
     */
    private void setQuoteFromId(int id, boolean fromTouch) {
        // Searches linearly by database id rather than by position, so it stays correct after the
        // list has been rebuilt. If no quote matches, it logs an error and leaves mCurrentQuote
        // and the display unchanged.
        if (mQuoteList.size() > 0) {
            for (int i = 0; i < mQuoteList.size(); i++) {
                Quote quote = mQuoteList.get(i);
                if (quote.getId() == id) {
                    mCurrentQuote = i;
                    mQuoteSwitcher.setText("\"" + quote.getQuote() + "\"");
                    setPersonSwitcherText("-" + quote.getPerson());
                    startRippleColorAnimation(quote.getColor(), fromTouch);
                    return;
                }
            }
            Log.e(LOG_TAG, "Quote id:" + id + "out of index");
        }
    }

    private void setNextQuote(boolean fromTouch) {
        // Wraps around at the end: with three quotes, index 2 becomes 3 and resets to 0. From -1
        // it moves to 0, so the first tap after startup shows the first quote.
        if (mQuoteList.size() == 0) {
            return;
        }
        mCurrentQuote++;
        if (mCurrentQuote >= mQuoteList.size()) {
            mCurrentQuote = 0;
        }
        setQuoteFromPosition(mCurrentQuote, fromTouch);
    }

    /**
     * Sets quote currently at last index of quotelist
     */
    private void setLatestQuote(boolean fromTouch) {
        // Does nothing on an empty list; otherwise it selects and animates the last quote, which
        // is where newly added quotes are appended.
        if (mQuoteList.size() > 0) {
            setQuoteFromPosition(mQuoteList.size() - 1, fromTouch);
        }
    }

    /**
     * The billing processor checks the result first; when it belongs to the purchase flow it has
     * already been handled, and the request codes below are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
         switch(requestCode) {
             case (ADD_QUOTE_REQUEST) : {
                 if (resultCode == Activity.RESULT_OK) {
                     // Delay before adding and showing the new quote
                     new Handler().postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             String key = getString(R.string.add_quote_quote_key);
                             String nameKey = getString(R.string.add_quote_name_key);
                             String quote = data.getStringExtra(key);
                             String name = data.getStringExtra(nameKey);
                             addQuoteToMasterList(quote, name);
                             mCurrentQuote = mQuoteList.size() - 1;
                             setLatestQuote(false);
                         }
                     }, 500);
                 }
                 break;
             }
             case(SELECT_QUOTE_REQUEST) : {
                 // Updates mCurrentQuote with id of quote selected in QuoteList picker
                 Bundle returnData = data.getExtras();
                 if (returnData == null) {
                     return;
                 }
                 boolean wasQuoteDeleted = false;
                 String quoteWasDeleted = getString(R.string.quote_was_deleted_key);
                 if (returnData.containsKey(quoteWasDeleted)) {
                     wasQuoteDeleted = returnData.getBoolean(quoteWasDeleted);
                     if (wasQuoteDeleted) {
                         mQuoteList.clear();
                         initializeQuotesFromDatabase();
                     }
                 }
                 String key = getString(R.string.passed_quote_from_list_key);
                 if (returnData.containsKey(key)) {
                     // The quote id arrives as a String extra and is parsed to int; it is matched
                     // by id in setQuoteFromId, which still works after the reload above.
                     final int quoteId = Integer.parseInt(data.getStringExtra(key));
                     // Delay before showing the selected quote
                     new Handler().postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             setQuoteFromId(quoteId, false);
                         }
                     }, 500);
                 } else if (wasQuoteDeleted) {
                     // A deletion with no selected quote falls back to the first quote, or to -1
                     // when nothing is left, and redraws without animation.
                     if (mQuoteList.size() == 0) {
                         mCurrentQuote = -1;
                     } else {
                         mCurrentQuote = 0;
                     }
                     resetQuoteDisplay();
                 }
                 break;
             }
             default: {
                 Log.e(LOG_TAG, "Error, unknown request code");
             }
         }
    }

    /**
     * Stores the index so onCreate can restore the same quote after a configuration change or
     * process recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(QUOTE_INDEX_SAVESTATE_KEY, mCurrentQuote);
    }

    /**
     * Runs after onCreate has set mUpgraded and mSharedPreferences, which this method reads to
     * hide the upgrade item and set the toggle's checked state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        String logoInExport = getString(R.string.logo_in_export_key);
        // Display or remove upgrade option from menu
        menu.findItem(R.id.menu_upgrade).setVisible(!mUpgraded);
        //Set toggle export logo based on share preference
        menu.findItem(R.id.menu_toggle_export_logo).setChecked(mSharedPreferences.getBoolean(logoInExport, true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about :
                Intent intent = new Intent(MainActivity.this, About.class);
                startActivity(intent);
                return true;
            case R.id.menu_upgrade :
                openUpgradeDialog();
                return true;
            // Only upgraded users can flip the export-logo preference; the new value is the
            // inverse of the item's current checked state, and the item is updated to match.
            // Others get the upgrade dialog instead.
            case R.id.menu_toggle_export_logo :
                if (mUpgraded) {
                    boolean isChecked = item.isChecked();
                    mSharedPreferences.edit().putBoolean(getString(R.string.logo_in_export_key), !isChecked).apply();
                    item.setChecked(!isChecked);
                } else {
                    openUpgradeDialog();
                }
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog is kept in mDialog so onDestroy can dismiss it. The transparent window background
     * leaves only the inflated custom layout visible.
     */
    public void openUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.upgrade_modal, null);
        builder.setView(view);
        mDialog = builder.create();
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View upgradeButton = view.findViewById(R.id.upgrade_modal_confirm_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                upgradeButtonClicked();
            }
        });

        mDialog.show();
    }

    /**
     * Adds new quote with a generated color to the database and the quote list
     *
     * @param quote  Text of quote
     * @param person Person quote is from
     */
    public void addQuoteToMasterList(String quote, String person) {
        // Picks a color different from both the first and the last quote's color. The new quote
        // goes after the last one, and advancing wraps from it back to the first, so neither
        // neighbor shares its color. For example, with one quote colored C, it redraws until the
        // color is not C.
        int color;
        if (mQuoteList.size() == 0) {
            color = getRandomColor();
        } else if (mQuoteList.size() == 1) {
            do {
                color = getRandomColor();
            } while (color == mQuoteList.get(0).getColor());
        } else {
            do {
                color = getRandomColor();
            } while (color == mQuoteList.get(0).getColor() ||
                    color == mQuoteList.get(getQuoteListSize() - 1).getColor());
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("quote", quote);
        contentValues.put("name", person);
        contentValues.put("color", color);

        // The row id returned by insert becomes the quote's id, linking the list entry to its row
        // for later color updates and id lookups.
        long newId = mDb.insert("quotelist", null, contentValues);
        addQuoteToMasterList(quote, person, color, (int) newId);
    }

    /**
     * Appends to the list only, without touching the database; used when loading existing rows and
     * as the final step of the two-argument overload.
     */
    public void addQuoteToMasterList(String quote, String person, int color, int id) {
        mQuoteList.add(new Quote(quote, person, color, id));
    }

    public int getQuoteListSize() {
        return mQuoteList.size();
    }

    /**
     * Requires a non-empty list, since index size()-1 is out of range when the list is empty; the
     * same holds for getFirstQuoteColor.
     */
    public int getLastQuoteColor() {
        return mQuoteList.get(getQuoteListSize() - 1).getColor();
    }

    public int getFirstQuoteColor() {
        return mQuoteList.get(0).getColor();
    }

    /**
     * Randomly generates and returns color for quote background.
     * 15 possible colors are set when building application
     *
     * @return generated color
     */
    public int getRandomColor() {
        // nextInt with the array length returns 0 to 14, so every entry in COLOR_LIST is reachable
        // with equal chance.
        Random random = new Random();
        int index = random.nextInt(COLOR_LIST.length);
        return COLOR_LIST[index];
    }

    /**
     * Regenerates background color for this quote
     */
    public void resetColor() {
        // A toast is shown instead when no valid quote is selected, for example at startup with
        // index -1.
        if (mCurrentQuote < 0 || mCurrentQuote >= mQuoteList.size()) {
            mToast = Toast.makeText(this, R.string.cant_do_that_now, Toast.LENGTH_SHORT);
            mToast.show();
            return;
        }
        int currentColor = mQuoteList.get(mCurrentQuote).getColor();
        int newColor;
        // Redraws until the color differs from the current one, so a refresh always produces a
        // visible change.
        do {
            newColor = getRandomColor();
        } while (newColor == currentColor);
        mQuoteList.get(mCurrentQuote).setColor(newColor);
        // Persists the new color off the main thread, passing color first and quote id second. The
        // in-memory quote is updated before this call, so the animation below uses the new value.
        new BackgroundTask(mDb).execute(newColor, (int) mQuoteList.get(mCurrentQuote).getId());
        startRippleColorAnimation(mQuoteList.get(mCurrentQuote).getColor(), false);

        Snackbar.make(mTouch, getString(R.string.color_refreshed), Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Handles animation for quote background
     *
     * @param color color to animate to
     */
    private void startRippleColorAnimation(int color, boolean fromTouch) {
        // Copies the child's current color onto the parent before recoloring the child, so the old
        // color stays visible around the growing circle of the new one. Requires the child's
        // background to be a ColorDrawable, which setBackgroundColor provides.
        View parent = findViewById(R.id.bg_parent);
        View child = findViewById(R.id.bg_child);

        ColorDrawable drawable = (ColorDrawable) child.getBackground();
        parent.setBackgroundColor(drawable.getColor());
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();
        SupportAnimator animator;

        if (!fromTouch) {
            // A reveal from the center needs a radius equal to the center-to-corner distance; for
            // a 1080 by 1920 view that is hypot(540, 960), about 1101 pixels.
            int cX = childWidth / 2;
            int cY = childHeight / 2;
            float finalRadius = (float) Math.hypot(cX, cY);

            animator = ViewAnimationUtils.createCircularReveal(child, cX, cY, 0, finalRadius);
            animator.setDuration(ANIMATION_LENGTH);
        } else {

            // A touch can be anywhere inside the view, so the full diagonal is used, which reaches
            // every corner from any point; for 1080 by 1920 it is about 2203 pixels, over a longer
            // 900 ms animation.
            float finalRadius = (float) Math.sqrt(Math.pow(childWidth, 2)
                    + Math.pow(childHeight, 2));
            animator = ViewAnimationUtils.createCircularReveal(child, touchX, touchY, 0, finalRadius);

            animator.setDuration(900);
        }

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        child.setBackgroundColor(color);
        animator.start();
    }

    /**
     * Animates the quote background color and sets the add button color, currently not in use
     *
     * @param color int which color the background changes to
     */
    private void startColorAnimation(int color) {
        // Animates the "backgroundColor" property from the current color to the target.
        // ArgbEvaluator interpolates each channel separately instead of the raw int values, which
        // would pass through unrelated colors.
        View backgroundView = findViewById(R.id.bg_child);

        ColorDrawable currentColor = (ColorDrawable) backgroundView.getBackground();
        int intCurrentColor = currentColor.getColor();

        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(backgroundView, "backgroundColor",
                intCurrentColor, color);
        objectAnimator.setDuration(ANIMATION_LENGTH);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
        FloatingActionButton fab = findViewById(R.id.fab_add_quote);
        fab.setBackgroundColor(0xFFFAFAFA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case(WRITE_STORAGE_REQUEST_CODE): {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    saveQuoteAsImage();
                } else {
                    mToast = Toast.makeText(this, getString(R.string.save_permission_denied), Toast.LENGTH_LONG);
                    mToast.show();
                }
            }
        }
    }

    /**
     * Request permissions if necessary and saves quote if permissions allow
     */
    private void saveButtonClicked() {
        // Before API 23, permissions are granted at install, so it saves directly. From API 23 on,
        // it saves only if storage write permission is already held; otherwise it asks, and the
        // save continues in onRequestPermissionsResult.
        if (mCurrentQuote == -1) {
            mToast = Toast.makeText(this, getString(R.string.cant_do_that_now), Toast.LENGTH_SHORT);
            mToast.show();
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            saveQuoteAsImage();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
            } else {
                saveQuoteAsImage();
            }
        }
    }

    /**
     * Saves currently selected quote as image to the public pictures directory
     */
    private void saveQuoteAsImage() {
        // The index check is repeated because this is also reached from the permission callback,
        // after the selection may have changed.
        if (mCurrentQuote == -1) {
            mToast = Toast.makeText(this, getString(R.string.cant_do_that_now), Toast.LENGTH_SHORT);
            mToast.show();
            return;
        }
        Quote quote = mQuoteList.get(mCurrentQuote);
        String quoteToExport = quote.getQuote();
        String personToExport = quote.getPerson();
        int colorToExport = quote.getColor();
        boolean includeLogoSetting = mSharedPreferences.getBoolean(getString(R.string.logo_in_export_key), true);

        // Render an export view into a bitmap
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ExportImageView view = new ExportImageView(this, includeLogoSetting);
        // setting variables
        view.setQuoteText(quoteToExport);
        view.setPersonText(personToExport);
        view.setBgColor(colorToExport);

        view.setDrawingCacheEnabled(true);
        view.measure(measureSpec, measureSpec);

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        view.buildDrawingCache(true);
        view.draw(c);

        try {
            // Creates the folder under the public Pictures directory if it is missing. Each file
            // name includes the current time in milliseconds, so repeated saves produce separate
            // files.
            File pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/QuiQuote");
            if (!pictureDirectory.exists()) {
                pictureDirectory.mkdir();
            }
            File image = new File(pictureDirectory, "QuiQuote-" + System.currentTimeMillis() + ".png");
            Log.v(LOG_TAG, image.toString());
            FileOutputStream fos = new FileOutputStream(image);
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Snackbar.make(mTouch, getString(R.string.quote_saved), Snackbar.LENGTH_SHORT).show();
            fos.flush();
            fos.close();
            //request gallery update
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image)));
        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(mTouch, getString(R.string.quote_not_saved), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates intent to share text of quote
     */
    public void shareButtonClicked() {
        // The shared text has the form "quote text", a blank line, then "-person", sent as
        // text/plain through the system share chooser.
        if (mCurrentQuote == -1) {
            mToast = Toast.makeText(this, getString(R.string.cant_do_that_now), Toast.LENGTH_SHORT);
            mToast.show();
            return;
        }
        Quote quote = mQuoteList.get(mCurrentQuote);
        String shareIntentText = "\"" + quote.getQuote() + "\"" + "\n\n-" + quote.getPerson();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareIntentText);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    public void unlockPaidUpgrade() {
        // The restart makes onCreate run again and read the new preference, which skips the banner
        // and hides the upgrade menu item; the current index rides along as an intent extra.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("paid_upgrade", true).apply();

        // Restart activity so new setting takes effect
        Intent i = getIntent();
        i.putExtra(QUOTE_INDEX_SAVESTATE_KEY, mCurrentQuote);
        finish();
        startActivity(i);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // The success toast is shown for any product id, but only "paid_upgrade" unlocks the
        // upgrade.
        mToast = Toast.makeText(this, getString(R.string.purchase_success), Toast.LENGTH_SHORT);
        mToast.show();

        String item1 = "paid_upgrade";
        if (productId.equals(item1)) {
            unlockPaidUpgrade();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        String item1 = "paid_upgrade";
        if (mBillingProcessor.isPurchased(item1)) {
            mToast = Toast.makeText(this, getString(R.string.purchase_restored), Toast.LENGTH_SHORT);
            mToast.show();
            unlockPaidUpgrade();
        }
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        mToast = Toast.makeText(this, getString(R.string.purchase_failed), Toast.LENGTH_SHORT);
        mToast.show();
        Log.e(LOG_TAG, String.valueOf(errorCode));
    }

    @Override
    public void onBillingInitialized() {
    }
}
