package se.ixbetec.quiquote.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds one table, "quotelist": a row per quote with its text,
 * the person it is from, its background color and the time it was added. The row _id is the id
 * each Quote carries.
 */
public class QuoteListDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "quotelist.db";
	private static final int DATABASE_VERSION = 1;

	public QuoteListDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The timestamp is filled in by the database with millisecond precision; rows with the same
	 * timestamp keep their insertion order when sorted by it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE quotelist ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "quote TEXT NOT NULL, "
				+ "name TEXT NOT NULL, "
				+ "color INTEGER NOT NULL, "
				+ "timestamp TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now')))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
