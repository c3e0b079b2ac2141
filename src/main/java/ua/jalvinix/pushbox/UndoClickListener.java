/*
 * Forwards an undo tap to the view, the same call that a double tap on the board makes.
 */
package ua.jalvinix.pushbox;

import android.view.View;

/** Takes back the last move. */
final class UndoClickListener implements View.OnClickListener {
	private final GameView view;

	UndoClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.undo();
	}
}
