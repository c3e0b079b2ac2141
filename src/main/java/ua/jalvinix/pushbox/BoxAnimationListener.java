/*
 * Counts down the view's pendingMoves as falls end, and runs updateBounds once, when the last
 * started fall lands.
 */
package ua.jalvinix.pushbox;

/**
 * 每个下落结束时减少pendingMoves; 最后一个下落结束后检查并消除成行的小火柴。
 */
final class BoxAnimationListener implements AnimationListener {
	private final CommonGameView view;

	BoxAnimationListener(CommonGameView view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Piece piece) {
		if (--view.pendingMoves == 0) {
			view.updateBounds();
		}
	}
}
