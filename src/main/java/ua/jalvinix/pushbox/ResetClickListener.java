/*
 * Forwards a reset tap to the view; RetryClickListener reuses this unchanged.
 */
package ua.jalvinix.pushbox;

import android.view.View;

/** Starts the level over. */
class ResetClickListener implements View.OnClickListener {
	private final GameView view;

	ResetClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.reset();
	}
}
