/*
 * Collects a name and a quote from two text fields and hands them back to the calling activity as
 * a result. onCreate builds the screen, restores typed text and error flags from a saved state,
 * and sends both the add button and the keyboard Done action to verifyAddQuote. verifyAddQuote
 * marks each empty field with an error and, only when both hold text, returns them with RESULT_OK
 * and finishes; the up button finishes with RESULT_CANCELED instead. onSaveInstanceState writes
 * the same four keys that onCreate reads back. A banner ad is added unless the paid_upgrade
 * preference is true, and is released in onDestroy.
 */
package se.ixbetec.quiquote.screens.addquote;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.button.MaterialButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import se.ixbetec.quiquote.R;
import se.ixbetec.quiquote.billing.AdRequestHelper;
import se.ixbetec.quiquote.billing.IABHelper;

public class AddQuote extends AppCompatActivity {

	LinearLayout mLinearLayout;

	MaterialButton mButtonAdd;

	TextInputLayout mNameFieldView;
	TextInputLayout mQuoteFieldView;

	AdView mAdView;
	IABHelper mIABHelper;

	private final static String LOG_TAG = "AddQuote";

	/**
	 * Function called on Activity creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views are
		// styled with it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_quote);

		Toolbar toolbar = findViewById(R.id.addquote_toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar can return null, so the close-icon setup is guarded.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_close_24px);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		mLinearLayout = findViewById(R.id.addquote_linear_layout);
		mButtonAdd = findViewById(R.id.button_add);

		mIABHelper = new IABHelper();

		mNameFieldView = findViewById(R.id.input_layout_name);
		mQuoteFieldView = findViewById(R.id.input_layout_quote);
		EditText nameEditText = mNameFieldView.getEditText();
		EditText quoteEditText = mQuoteFieldView.getEditText();

		mNameFieldView.setHint(getString(R.string.name_form));
		mQuoteFieldView.setHint(getString(R.string.quote_form));

		// The keys read here must match those written in onSaveInstanceState; a missing flag reads
		// as false, so no error is shown for it.
		if (savedInstanceState != null) {
			if (nameEditText != null) {
				nameEditText.setText(savedInstanceState.getString("NAME"));
			}
			if (quoteEditText != null) {
				quoteEditText.setText(savedInstanceState.getString("QUOTE"));
			}
			if (savedInstanceState.getBoolean("NAME_ERROR")) {
				mNameFieldView.setError(getString(R.string.addquote_field_error));
			}
			if (savedInstanceState.getBoolean("QUOTE_ERROR")) {
				mQuoteFieldView.setError(getString(R.string.addquote_field_error));
			}
		}

		mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyAddQuote();
			}
		});

		if (quoteEditText != null) {
			quoteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the Done action submits; returning false for other actions leaves them
					// to the default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						verifyAddQuote();
						return true;
					}
					return false;
				}
			});
		}


		// The preference defaults to false, so the banner appears unless the paid_upgrade flag has
		// been stored as true.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("paid_upgrade", false)) {
			insertBannerAd();
		}
	}

	/**
	 * Handles the up button in the app bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			// RESULT_CANCELED tells the caller that no quote was added; the method returns true
			// for every item, so all menu selections count as handled.
			setResult(RESULT_CANCELED);
			this.finish();
		}
		return true;
	}

	/**
	 * Saves the data in the EditTexts and TextInputLayouts
	 * so that they can be reconstructed at recreation.
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		EditText nameEditText = findViewById(R.id.input_name);
		EditText quoteEditText = findViewById(R.id.input_quote);
		TextInputLayout nameTextInputLayout = findViewById(R.id.input_layout_name);
		TextInputLayout quoteTextInputLayout = findViewById(R.id.input_layout_quote);

		outState.putString("NAME", nameEditText.getText().toString());
		outState.putString("QUOTE", quoteEditText.getText().toString());
		// The flag mirrors the last validation, because verifyAddQuote enables the error for an
		// empty field and disables it for a filled one.
		outState.putBoolean("NAME_ERROR", nameTextInputLayout.isErrorEnabled());
		outState.putBoolean("QUOTE_ERROR", quoteTextInputLayout.isErrorEnabled());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Releases the banner ad.
	 */
	@Override
	protected void onDestroy() {
		// mAdView stays null when insertBannerAd was never called, so the null check is needed
		// before destroying it.
		if (mAdView != null) mAdView.destroy();
		super.onDestroy();
	}

	/**
	 * Inserts a banner ad into the layout.
	 */
	private void insertBannerAd() {
		LinearLayout linearLayout = findViewById(R.id.addquote_linear_layout);

		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getString(R.string.admob_banner_ad));
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Index 0 makes the banner the first child of the linear layout, ahead of the input
		// fields.
		linearLayout.addView(mAdView, 0, adLayoutParams);

		AdRequest adRequest = AdRequestHelper.getAdRequestBuilder();

		mAdView.loadAd(adRequest);
	}

	/**
	 * Checks if any of the fields are empty
	 * (both name and quote cannot be empty),
	 * if they aren't it finishes Activity and
	 * sends data to the main Activity.
	 */
	private void verifyAddQuote() {
		EditText nameEditText = findViewById(R.id.input_name);
		EditText quoteEditText = findViewById(R.id.input_quote);
		TextInputLayout nameTextInputLayout = findViewById(R.id.input_layout_name);
		TextInputLayout quoteTextInputLayout = findViewById(R.id.input_layout_quote);

		Intent replyIntent = new Intent();

		String quote;
		String name;
		boolean isValid = true;

		//Handle empty name field.
		if (nameEditText.getText().toString().length() < 1) {
			nameTextInputLayout.setErrorEnabled(true);
			nameTextInputLayout.setError(getString(R.string.addquote_field_error));
			isValid = false;
		} else {
			nameTextInputLayout.setErrorEnabled(false);
		}

		//Handle empty quote field.
		if (quoteEditText.getText().toString().length() < 1) {
			quoteTextInputLayout.setErrorEnabled(true);
			quoteTextInputLayout.setError(getString(R.string.addquote_field_error));
			isValid = false;
		} else {
			quoteTextInputLayout.setErrorEnabled(false);
		}

		if (isValid) {
			quote = quoteEditText.getText().toString();
			name = nameEditText.getText().toString();

			// The extra keys come from string resources, so the receiving activity must read the
			// results with the same resources.
			String quoteKey = getString(R.string.add_quote_quote_key);
			String nameKey = getString(R.string.add_quote_name_key);
			replyIntent.putExtra(nameKey, name);
			replyIntent.putExtra(quoteKey, quote);
			setResult(RESULT_OK, replyIntent);
			finish();
		}
	}
}
