/*
 * Detects double taps from the view's lastTouchTime, comparing each tap with the one stored before
 * it.
 */
package ua.jalvinix.pushbox;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Taps on the board that pick no piece: two of them close together (a double tap) undo the last
 * move.
 */
final class ViewClickListener implements View.OnClickListener {
	private final GameView view;
	/** lastTouchTime of the previous tap, or 0 after a double tap. */
	private long previousTap = 0L;

	ViewClickListener(GameView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		long tap = view.lastTouchTime;
		// Example, with a 300 ms timeout: taps at 1000 and 1200 undo and reset the record to 0, so
		// a tap at 1400 starts a new pair instead of undoing again.
		if (previousTap != 0L && tap > previousTap
				&& tap - previousTap <= ViewConfiguration.getDoubleTapTimeout()) {
			view.undo();
			tap = 0L;
		}
		previousTap = tap;
	}
}
