/*
 * Forwards a tap on the next button to the view's levelChangeListener, which chooses between the
 * next level and leaving.
 */
package ua.jalvinix.pushbox;

import android.view.View;

/** Hands the step to the next level on to the level change listener. */
class NextClickListener implements View.OnClickListener {
	private final GameView view;

	NextClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.levelChangeListener.nextLevel();
	}
}
