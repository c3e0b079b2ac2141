/*
 * Asks the activity for dialog -3 on every tap; showDialog creates that dialog once and reuses it
 * afterwards.
 */
package ua.jalvinix.pushbox;

import android.view.View;

/** Opens the hint store. */
final class HintClickListener implements View.OnClickListener {
	private final LevelActivity activity;

	HintClickListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(-3);
	}
}
