/*
 * Reuses the five-pack purchase flow with the pack name hints.15.
 */
package ua.jalvinix.pushbox;

import android.app.Dialog;

/** Buys a pack of 15 hints. */
final class BuyHints15Listener extends BuyHints5Listener {
	BuyHints15Listener(LevelActivity activity, Dialog dialog) {
		super(activity, dialog, "hints.15");
	}
}
