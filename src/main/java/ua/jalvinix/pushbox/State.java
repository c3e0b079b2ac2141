/*
 * Snapshots boards for undo: each Turn holds a fixed-size array of immutable Box records, one
 * record per piece.
 */
package ua.jalvinix.pushbox;

import java.util.ArrayList;
import java.util.List;

/**
 * 撤销用的状态栈：每一步之后网格中所有小火柴的位置和颜色。
 */
final class State {
	/** Stack of {@link Turn}, the starting layout first. */
	final List turns = new ArrayList();

	static final class Turn {
		final Box[] boxes;

		Turn(int boxCount) {
			boxes = new Box[boxCount];
		}
	}

	static final class Box {
		final int x;
		final int y;
		final int color;

		Box(int x, int y, int color) {
			this.x = x;
			this.y = y;
			this.color = color;
		}
	}
}
