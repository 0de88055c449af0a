package se.ixbetec.quiquote.screens.quotelist;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import se.ixbetec.quiquote.R;
import se.ixbetec.quiquote.billing.AdRequestHelper;
import se.ixbetec.quiquote.billing.IABHelper;
import se.ixbetec.quiquote.data.QuoteListDbHelper;

/**
 * Shows all stored quotes. Swiping a quote deletes it, and tapping one returns it; every exit goes
 * through finish.
 */
public class QuoteListActivity extends AppCompatActivity {

	private SQLiteDatabase mDb;
	RecyclerView mQuoteListRecyclerView;
	AdView mAdView;
	IABHelper mIABHelper;
	private QuoteListAdapter mAdapter;
	private Intent mData;
	private Snackbar mSnackbar;
	private final static String LOG_TAG = "QuoteListActivity";

	private boolean quoteWasDeleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote_list);

		Toolbar toolbar = findViewById(R.id.quotelist_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_close_24px);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// The adapter gets this same Intent and writes the tapped quote into it, so it must exist
		// before setUpRecyclerView.
		if (mData == null) mData = new Intent();

		QuoteListDbHelper dbHelper = new QuoteListDbHelper(this);

		mIABHelper = new IABHelper();

		// The database must be open before setUpRecyclerView, because that method queries it.
		mDb = dbHelper.getWritableDatabase();

		setUpRecyclerView();

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT |
				ItemTouchHelper.RIGHT) {
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

				// Drag directions are 0 and this returns false, so items can be swiped but never
				// reordered.
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
				// The plain tag holds the row _id and the keyed tag holds the adapter position.
				// Both are set in onBindViewHolder.
				int quoteID = ((int) viewHolder.itemView.getTag());

				removeQuote(quoteID);

				// The list is queried again after the delete, and the adapter animates the removal
				// at the swiped position.
				mAdapter.swapCursor(getAllQuotes(), Integer.parseInt((viewHolder.itemView.getTag(R.id.QUOTE_POSITION_KEY)).toString()));
			}
		});

		itemTouchHelper.attachToRecyclerView(mQuoteListRecyclerView);

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("paid_upgrade", false)) {
			insertBannerAd();
		}
	}

	/**
	 * Handles the up button in the app bar.
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			this.finish();
		}
		return true;
	}

	/**
	 * Closes database connection and releases the banner ad.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDb.close();
		if (mAdView != null) mAdView.destroy();
	}

	/**
	 * Sends final data to main screen/activity
	 * before finishing.
	 */
	@Override
	public void finish() {
		// The up button, a tapped quote and the back path all end here. The result is always
		// RESULT_OK, with the deletion flag and any chosen quote.
		String quoteWasDeletedKey = getString(R.string.quote_was_deleted_key);
		mData.putExtra(quoteWasDeletedKey, quoteWasDeleted);
		setResult(RESULT_OK, mData);
		super.finish();
	}


	/**
	 * Inserts a banner ad into the layout.
	 */
	private void insertBannerAd() {
		LinearLayout linearLayout = findViewById(R.id.quoteListLinearLayout);

		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getString(R.string.admob_banner_ad));
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// Index 1 places the banner right after the layout's first child.
		linearLayout.addView(mAdView, 1, adLayoutParams);

		AdRequest adRequest = AdRequestHelper.getAdRequestBuilder();

		mAdView.loadAd(adRequest);
	}

	/**
	 * Sets up the RecyclerView with the Adapter for all the quotes.
	 */
	private void setUpRecyclerView() {
		mQuoteListRecyclerView = findViewById(R.id.all_quotes_list_view);
		mQuoteListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		Cursor cursor = getAllQuotes();
		//Pass on context, cursor of all quotes, activity for later use, and the intent for later use.
		mAdapter = new QuoteListAdapter(this, cursor, this, mData);

		mQuoteListRecyclerView.setHasFixedSize(true);
		mQuoteListRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Fetches all quotes stored in the SQLite database.
	 * @return Cursor containing all quotes in the database.
	 */
	private Cursor getAllQuotes() {
		// This returns all columns, sorted by timestamp in ascending order, the SQLite default.
		return mDb.query("quotelist",
				null,
				null,
				null,
				null,
				null,
				"timestamp");
	}

	/**
	 * Removes quote from database by ID. Returns
	 * boolean depending on if quote was removed or not.
	 * @param id The ID of the quote in the database.
	 * @return boolean for success or failure of removal.
	 */
	private boolean removeQuote(int id) {
		// The flag and the snackbar are set even if no row has this id. onSwiped ignores the
		// return value.
		quoteWasDeleted = true;
		mSnackbar = Snackbar.make(mQuoteListRecyclerView, getString(R.string.quote_list_quote_deleted), Snackbar.LENGTH_SHORT);
		mSnackbar.show();
		return mDb.delete("quotelist", "_id" + "=" + id, null) > 0;
	}
}
