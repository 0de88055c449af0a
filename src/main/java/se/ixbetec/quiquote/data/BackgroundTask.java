package se.ixbetec.quiquote.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * Stores a quote's new background color off the main thread. execute takes the color first and
 * the quote's row _id second.
 */
public class BackgroundTask extends AsyncTask<Integer, Void, Void> {

	private SQLiteDatabase mDb;

	public BackgroundTask(SQLiteDatabase db) {
		mDb = db;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("color", params[0]);
		mDb.update("quotelist", contentValues, "_id = ?", new String[]{String.valueOf(params[1])});
		return null;
	}
}
