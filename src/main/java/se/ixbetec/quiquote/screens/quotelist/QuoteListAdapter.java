package se.ixbetec.quiquote.screens.quotelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixbetec.quiquote.R;

/**
 * This class displays a list of quotes.
 */
public class QuoteListAdapter extends RecyclerView.Adapter<QuoteListAdapter.QuoteViewHolder> {

	/**
	 * The adapter owns mCursor: swapCursor closes it when a new one arrives.
	 */
	private Context mContext;
	private Cursor mCursor;
	private Activity mActivity;
	private Intent mData;

	/**
	 * Constructor for the class.
	 * @param context Current context.
	 * @param cursor Cursor containing SQL data.
	 */
	QuoteListAdapter(Context context, Cursor cursor, Activity activity, Intent data) {
		mContext = context;
		mCursor = cursor;
		mActivity = activity;
		mData = data;
	}

	/**
	 * Inflates the items in the ViewHolder.
	 * @param parent Parent ViewGroup.
	 * @param viewType The int type of the view.
	 * @return ViewHolder to inflate data into.
	 */
	@NonNull
	@Override
	public QuoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.quote_list_item, parent, false);

		return new QuoteViewHolder(view);
	}

	/**
	 * Binds the data from the cursor to the textViews for each quote.
	 * @param holder The ViewHolder to bind the data to.
	 * @param position The Int for the position in the list.
	 */
	@Override
	public void onBindViewHolder(@NonNull QuoteViewHolder holder, int position) {
		// moveToPosition returns false for a position outside the cursor. In that case the holder
		// keeps its previous content.
		if (!mCursor.moveToPosition(position)) {
			return;
		}
		int quoteColIdx = mCursor.getColumnIndex("quote");
		int nameColIdx = mCursor.getColumnIndex("name");
		int colorColIdx = mCursor.getColumnIndex("color");
		int idIdx = mCursor.getColumnIndex("_id");

		String quote = mCursor.getString(quoteColIdx);
		// The name is shown with a leading "-".
		String name = "-" + mCursor.getString(nameColIdx);
		int color = mCursor.getInt(colorColIdx);
		int id = mCursor.getInt(idIdx);

		holder.quoteTextView.setText(quote);
		holder.nameTextView.setText(name);
		holder.cardView.setCardBackgroundColor(color);
		// onSwiped reads these tags to find the row to delete and the position to animate.
		holder.itemView.setTag(id);
		holder.itemView.setTag(R.id.QUOTE_POSITION_KEY, position);
	}

	/**
	 * Returns the number of elements/quotes.
	 * @return Int for number of quotes.
	 */
	@Override
	public int getItemCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	/**
	 * Closes the old cursor and then adopts newCursor. If newCursor is null, no change is
	 * notified.
	 */
	public void swapCursor(Cursor newCursor, int position) {
		if (mCursor != null) mCursor.close();
		mCursor = newCursor;
		if (newCursor != null) {
			notifyItemRemoved(position);
			// Later rows shift up, so they are rebound to refresh their position tags. For
			// example, removing position 2 rebinds every row from 2 onward.
			notifyItemRangeChanged(position,getItemCount());
		}
	}

	/**
	 * ViewHolder class holding references to
	 * the TextView in the Layout file.
	 */
	class QuoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView quoteTextView;
		TextView nameTextView;
		CardView cardView;

		/**
		 * Constructor.
		 * @param itemView The current View.
		 */
		QuoteViewHolder(View itemView) {
			super(itemView);
			quoteTextView = itemView.findViewById(R.id.list_item_quote);
			nameTextView = itemView.findViewById(R.id.list_item_name);
			cardView = itemView.findViewById(R.id.list_item_card);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			String key = v.getContext().getString(R.string.passed_quote_from_list_key);
			// The quote's _id is passed as a string. The activity's finish then sends this same
			// Intent back.
			mData.putExtra(key, itemView.getTag().toString());
			mActivity.finish();
		}
	}
}
