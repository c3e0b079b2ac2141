/*
 * Dismisses the store, counts the spent hint in the prefs, and raises the level's hint limit in
 * both the database and the view.
 */
package ua.jalvinix.pushbox;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Spends one hint: the board shows one more move of the level's solution. */
final class UseHintListener implements View.OnClickListener {
	private final LevelActivity activity;
	private final Dialog dialog;

	UseHintListener(LevelActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.hintsUsed++;
		// commit writes synchronously, so the count is already saved when the next screen reads
		// it.
		activity.getSharedPreferences("SideUpPrefs", Context.MODE_PRIVATE).edit()
				.putInt("hused", activity.hintsUsed).commit();
		// Example: with hintLimit 0 the new limit is 1, which the Hint column stores and the view
		// shows as the first solution move.
		int limit = activity.gameView.hintLimit + 1;
		activity.dbHelper.setHint(activity.levelId, limit);
		activity.gameView.onUseLimitChanged(limit);
	}
}
