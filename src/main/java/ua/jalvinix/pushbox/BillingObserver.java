/*
 * Turns paid purchase answers into stored hint packs and a refreshed total, and drops unpaid
 * answers without any work.
 */
package ua.jalvinix.pushbox;

import android.os.Handler;

/**
 * Records paid hint packs and refreshes the hint total, on the activity's thread.
 */
final class BillingObserver {
	private final LevelActivity activity;
	private final Handler handler;

	BillingObserver(LevelActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	void onPurchaseStateChange(final String sku, boolean paid) {
		if (!paid) {
			return;
		}
		// Posting moves the database write and the total refresh onto the handler's thread,
		// whatever thread the answer arrived on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				HintsStore store = new HintsStore(activity);
				store.addPurchase(sku);
				// The row is written and the helper closed before the refresh, so the new total
				// already counts this purchase.
				store.close();
				activity.refreshHintsTotal();
			}
		});
	}
}
