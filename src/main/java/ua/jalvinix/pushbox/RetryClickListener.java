/*
 * Inherits onClick, so retry calls reset on the same view.
 */
package ua.jalvinix.pushbox;

/** Retry after a level that took too many moves: the same as reset. */
final class RetryClickListener extends ResetClickListener {
	RetryClickListener(GameView view) {
		super(view);
	}
}
