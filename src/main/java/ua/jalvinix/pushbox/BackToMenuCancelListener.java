/*
 * Handles the negative button of the leave-the-level question by cancelling the dialog, so the
 * level stays on screen unchanged.
 */
package ua.jalvinix.pushbox;

import android.content.DialogInterface;

/** Stays in the level. */
final class BackToMenuCancelListener implements DialogInterface.OnClickListener {
	private final LevelActivity activity;

	BackToMenuCancelListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
