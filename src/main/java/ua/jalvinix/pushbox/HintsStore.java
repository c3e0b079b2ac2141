/*
 * Stores one row per paid hint pack in purchases.db and reports the counts per sku;
 * BillingObserver adds the rows and queryPurchases adds them up.
 */
package ua.jalvinix.pushbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The hint packs bought on the market, one row a purchase.
 */
final class HintsStore extends SQLiteOpenHelper {

	HintsStore(Context context) {
		super(context, "purchases.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Purchases (_id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The market's product id of a hint pack, "hints.5" or "hints.15". */
	static String skuFor(String name) {
		// Example: skuFor("hints.15") gives ua.jalvinix.pushbox.hints.15, the sku that
		// BuyHints15Listener requests and BillingObserver stores.
		return "ua.jalvinix.pushbox." + name;
	}

	/** Rows of (sku, quantity bought). */
	Cursor queryPurchases() {
		// Repeated rows add up: two hints.5 rows and one hints.15 row give two result rows, with
		// counts 2 and 1. The caller owns the cursor and must close it.
		return getReadableDatabase().rawQuery(
				"SELECT sku, COUNT(*) FROM Purchases GROUP BY sku", null);
	}

	void addPurchase(String sku) {
		ContentValues values = new ContentValues();
		values.put("sku", sku);
		// Every answer inserts a new row, so two paid answers for one sku count twice; the
		// database stays open until close is called.
		getWritableDatabase().insert("Purchases", null, values);
	}
}
