/*
 * Starts a hint pack purchase from the store dialog, or shows dialog -5 when billing is not
 * supported.
 */
package ua.jalvinix.pushbox;

import android.app.Dialog;
import android.view.View;

/** Buys a pack of 5 hints through the market, or says that the market is inaccessible. */
class BuyHints5Listener implements View.OnClickListener {
	private final LevelActivity activity;
	private final Dialog dialog;
	private final String pack;

	BuyHints5Listener(LevelActivity activity, Dialog dialog) {
		this(activity, dialog, "hints.5");
	}

	BuyHints5Listener(LevelActivity activity, Dialog dialog, String pack) {
		this.activity = activity;
		this.dialog = dialog;
		this.pack = pack;
	}

	@Override
	public void onClick(View v) {
		// The store dialog is closed on both paths, before the next dialog or the market takes
		// over the screen.
		dialog.dismiss();
		if (!activity.billingSupported) {
			activity.showDialog(-5);
		} else {
			// skuFor adds the package prefix, so pack hints.5 is requested as
			// ua.jalvinix.pushbox.hints.5.
			activity.billingService.requestPurchase(HintsStore.skuFor(pack));
		}
	}
}
