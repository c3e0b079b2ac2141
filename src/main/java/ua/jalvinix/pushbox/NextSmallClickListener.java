/*
 * Inherits onClick unchanged, so both next buttons step to the following level.
 */
package ua.jalvinix.pushbox;

/** The small next button, shown one move over the goal: the same as next. */
final class NextSmallClickListener extends NextClickListener {
	NextSmallClickListener(GameView view) {
		super(view);
	}
}
