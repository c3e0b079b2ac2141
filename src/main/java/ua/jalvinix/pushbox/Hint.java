/*
 * Holds one immutable move record, which the tests replay through GameTestBase.play.
 */
package ua.jalvinix.pushbox;

/**
 * 一步移动，按onTouchEvent记录的形式：较小的x，较大的y，行不同时vertical为真。
 */
final class Hint {
	final int x;
	final int y;
	final boolean vertical;

	Hint(int x, int y, boolean vertical) {
		this.x = x;
		this.y = y;
		this.vertical = vertical;
	}
}
