/*
 * Handles the positive button of the clear-hints question.
 */
package ua.jalvinix.pushbox;

import android.content.DialogInterface;

/** Clears this level's hints. */
final class ClearHintsConfirmListener implements DialogInterface.OnClickListener {
	private final LevelActivity activity;

	ClearHintsConfirmListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Saving 0 first and then telling the view keeps the Hint column and the board in step, so
		// a reopened level also reads 0.
		activity.dbHelper.setHint(activity.levelId, 0);
		activity.gameView.onUseLimitChanged(0);
	}
}
