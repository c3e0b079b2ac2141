/*
 * Handles the negative button of the clear-hints question by cancelling the dialog, which leaves
 * the stored hint limit as it is.
 */
package ua.jalvinix.pushbox;

import android.content.DialogInterface;

/** Keeps this level's hints. */
final class ClearHintsCancelListener implements DialogInterface.OnClickListener {
	private final LevelActivity activity;

	ClearHintsCancelListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
