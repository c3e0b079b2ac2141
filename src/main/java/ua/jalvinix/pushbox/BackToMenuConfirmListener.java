/*
 * Handles the positive button of the leave-the-level question: finishing the activity drops the
 * level and returns to whatever activity started it.
 */
package ua.jalvinix.pushbox;

import android.content.DialogInterface;

/** Leaves the level for the level menu. */
final class BackToMenuConfirmListener implements DialogInterface.OnClickListener {
	private final LevelActivity activity;

	BackToMenuConfirmListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
