/*
 * Closes the store dialog and asks for dialog -4; HintsTest shows that dialog's positive button
 * clearing the level's hints.
 */
package ua.jalvinix.pushbox;

import android.app.Dialog;
import android.view.View;

/** Asks whether this level's hints should be cleared. */
final class RemoveHintsListener implements View.OnClickListener {
	private final LevelActivity activity;
	private final Dialog dialog;

	RemoveHintsListener(LevelActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.showDialog(-4);
	}
}
