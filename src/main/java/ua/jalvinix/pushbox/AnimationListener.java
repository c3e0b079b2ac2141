/*
 * Defines the callback for the end of a piece's fall; Piece.update calls it once per fall.
 */
package ua.jalvinix.pushbox;

/**
 * 小火柴下落动画结束时得到通知。
 */
interface AnimationListener {
	void onAnimationEnd(Piece piece);
}
