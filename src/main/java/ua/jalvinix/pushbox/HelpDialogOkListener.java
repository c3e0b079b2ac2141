/*
 * Dismisses the help dialog it was built with when the view it is attached to is tapped.
 */
package ua.jalvinix.pushbox;

import android.app.Dialog;
import android.view.View;

/** Closes a level's help dialog. */
final class HelpDialogOkListener implements View.OnClickListener {
	private final LevelActivity activity;
	private final Dialog dialog;

	HelpDialogOkListener(LevelActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
