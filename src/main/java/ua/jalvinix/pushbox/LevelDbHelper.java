/*
 * Creates levels.db on first open, filling Levels with one row per level tag found in the eight
 * set XML files. It then updates a level's Hint and Done columns, looking the level up by its id.
 */
package ua.jalvinix.pushbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xmlpull.v1.XmlPullParser;

/**
 * Table Levels: one row a level of the 8 sets, with its progress and the hints used on it.
 */
final class LevelDbHelper extends SQLiteOpenHelper {

	/** The level set files, set n at index n - 1. */
	static int[] levelSetXml = { R.xml.set1, R.xml.set2, R.xml.set3, R.xml.set4, R.xml.set5,
			R.xml.set6, R.xml.set7, R.xml.set8 };

	/** Values of column Done: cleared one move over the goal, or within it. */
	static final int OVER = 1, DONE = 2;

	private final Context context;

	LevelDbHelper(Context context) {
		super(context, "levels.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Hint holds how many solution moves are shown, and Done holds 0, OVER or DONE; both
		// columns start at 0.
		db.execSQL("CREATE TABLE Levels (_id INTEGER PRIMARY KEY AUTOINCREMENT, Pack INTEGER, "
				+ "Map TEXT, Hint INTEGER DEFAULT 0, Done INTEGER DEFAULT 0)");
		try {
			for (int set = 1; set <= levelSetXml.length; set++) {
				// Set n reads levelSetXml[n - 1], so Pack runs from 1 to 8 and rows go in in file
				// order.
				XmlResourceParser parser = context.getResources().getXml(levelSetXml[set - 1]);
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && parser.getName().equals("level")) {
						ContentValues values = new ContentValues();
						values.put("Pack", set);
						// Map holds the level's id attribute, which is the key that setHint and
						// setProgress match on.
						values.put("Map", parser.getAttributeValue(null, "id"));
						db.insert("Levels", null, values);
					}
				}
				parser.close();
			}
		} catch (Exception e) {
			// Any parse failure makes onCreate throw; SQLiteOpenHelper runs onCreate inside a
			// transaction, so nothing is committed and creation is tried again on the next open.
			throw new IllegalStateException("Level sets cannot be read", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves how many solution moves the level shows as hints. */
	void setHint(String levelId, int hint) {
		SQLiteDatabase db = getWritableDatabase();
		// A levelId that has no row matches nothing, and the update changes nothing.
		db.execSQL("UPDATE Levels SET Hint = ? WHERE Map = ?", new Object[] { hint, levelId });
		db.close();
	}

	/** Saves a cleared level, keeping the better of the old and new progress. */
	void setProgress(String levelId, int done) {
		SQLiteDatabase db = getWritableDatabase();
		// MAX keeps the best result: a level saved as DONE (2) and later as OVER (1) stays at 2,
		// while 0 or OVER rises to the new value.
		db.execSQL("UPDATE Levels SET Done = MAX(Done, ?) WHERE Map = ?", new Object[] { done, levelId });
		db.close();
	}
}
