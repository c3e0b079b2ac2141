/*
 * Holds a piece's cell, its drag offset and its cloud look, and animates falls. startAnimation
 * records the current Y offset, and each update moves that offset linearly toward 0 over
 * FALL_TIME. The landing frame notifies the listener.
 */
package ua.jalvinix.pushbox;

/**
 * 网格中的一个小火柴（箱子）：所在单元格、颜色、拖动和下落的像素偏移，以及消失时云朵的随机角度和大小。
 */
final class Piece {

	/** 下落动画的时长（毫秒） */
	private static final long FALL_TIME = 250L;

	final int color;
	private int x;
	private int y;
	private int offsetX = 0;
	private int offsetY = 0;
	private final float rotation;
	private final float scale;
	private boolean removed = false;

	/** 下落开始时的Y偏移 */
	private int fallOffsetY;
	/** 下落开始的时间点; 0表示下一次update时开始计时 */
	private long fallStartTime;
	/** 下落动画的监听器; 没有下落时为null */
	private AnimationListener listener = null;

	Piece(int x, int y, int color, float rotation, float scale) {
		this.x = x;
		this.y = y;
		this.color = color;
		this.rotation = rotation;
		this.scale = scale;
	}

	int getX() {
		return x;
	}

	int getY() {
		return y;
	}

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	void resetOffset() {
		setOffset(0, 0);
	}

	int getOffsetX() {
		return offsetX;
	}

	int getOffsetY() {
		return offsetY;
	}

	float getRotation() {
		return rotation;
	}

	float getScale() {
		return scale;
	}

	void markRemoved() {
		removed = true;
	}

	boolean isRemoved() {
		return removed;
	}

	/**
	 * 从当前的偏移下落到偏移0。动画由update推进，落地时通知listener。
	 */
	void startAnimation(AnimationListener listener) {
		this.listener = listener;
		fallOffsetY = offsetY;
		// A zero start time defers the clock to the first update, so the fall runs a full 250 ms
		// from the first drawn frame.
		fallStartTime = 0L;
	}

	boolean isMoving() {
		return listener != null;
	}

	/**
	 * 推进下落动画到currentTime。
	 */
	void update(long currentTime) {
		if (listener == null) {
			return;
		}
		if (fallStartTime == 0L) {
			fallStartTime = currentTime;
		}
		long elapsed = currentTime - fallStartTime;
		if (elapsed < FALL_TIME) {
			// Example: from offset -80, an update 100 ms in gives -80 * 150 / 250 = -48; the long
			// arithmetic truncates toward zero.
			offsetY = (int) (fallOffsetY * (FALL_TIME - elapsed) / FALL_TIME);
		} else {
			offsetY = 0;
			// The listener is cleared before the call, so the callback sees isMoving as false and
			// may start a new fall on this same piece.
			AnimationListener ended = listener;
			listener = null;
			ended.onAnimationEnd(this);
		}
	}
}
