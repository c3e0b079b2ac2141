/*
 * Runs a falling-block matching game on a 7-by-9 grid of pieces, with row 0 at the top and rows
 * growing downward, and draws it on an Android view. A drag swaps a piece with its neighbour in
 * the drag direction. swapCells then drops pieces into empty cells below them, and updateBounds
 * marks runs of three or more same-coloured pieces for removal. onDraw plays the removal animation
 * and settles the pieces that are left. When no fall or removal is pending, saveState pushes a
 * snapshot of the grid onto the undo stack and calls the subclass hook onBoardChanged. The
 * removing, pendingMoves and grid fields are shared by all of these steps, and isIdle gates touch
 * input on them.
 */
package ua.jalvinix.pushbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class CommonGameView extends View {

	/** 网格的列数 */
	private static final int GRID_WIDTH = 7;
	/** 网格的行数 */
	private static final int GRID_HEIGHT = 9;

	/** 用户滑动小火柴时的声音 */
	private static final int SOUND_MOVED = 1;
	/** 小火柴消失时的声音 */
	private static final int SOUND_DISAPPEAR = 3;

	/**
	 * Indexed by a piece's color value, so colors must stay in the range 0 to 5.
	 */
	protected final Drawable boxDrawables[] = new Drawable[6];

	/**
	 * Indexed as grid[column][row]; a null entry is an empty cell.
	 */
	protected final Piece[][] grid;

	/**
	 * 如果为真，正在播放移除一条或多条小火柴的动画
	 */
	private boolean removing = false;
	/**
	 * 当前移除动画的起始时间点。如果当前这时没有移除动画，则本变量的值为0
	 */
	private long removeStartTime = 0L;
	/**
	 * 如果为真，正在等待合适的播放声音的时机来播放声音。
	 */
	private boolean soundPending = false;
	/**
	 * 正在播放动画并且动画结束后将改变网格内容的小火柴个数
	 */
	int pendingMoves = 0;

	/**
	 * 网格中小火柴的个数
	 */
	protected int boxCount = 0;

	/**
	 * 用户所选择的小火柴; 如果用户没有选择任何小火柴则为null
	 */
	private Piece selectedPiece = null;

	/**
	 * 用户当前所摸过的小火柴; 如果用户当前没有摸任何小火柴则为null
	 */
	private Piece hoveredPiece = null;

	/**
	 * 保存所有状态的栈。 用于撤销功能。
	 */
	protected State state = new State();

	/** List of moves. */
	protected List moves = new ArrayList();

	/**
	 * The time at which the user last touched an empty cell, or 0 if that
	 * has not happened yet.
	 */
	protected long lastTouchTime = 0L;

	/**
	 * 当前建议区域, 如果没有建议则为null.
	 * Set this variable using the {@link #setHint} method.
	 */
	protected Hint hint = null;

	/**
	 * 网格中一个单元格的像素宽度
	 */
	protected int cellSize;
	/**
	 * 网格中第一个单元格的左上角的像素X数值。
	 */
	protected int originX;
	/**
	 * 网格中第一个单元格的左上角的像素Y数值。
	 */
	protected int originY;

	/**
	 * 开始当前关卡的时间
	 */
	protected long startTime;

	/** 按下时触点的像素X数值 */
	private float touchDownX;
	/** 按下时触点的像素Y数值 */
	private float touchDownY;
	/** 按下时触点所在的列 */
	private int touchCellX;
	/** 按下时触点所在的行 */
	private int touchCellY;

	/**
	 * 当前应播放哪个声音
	 * 用于交替播放消失音效
	 */
	private int soundIndex = 0;

	/**
	 * Passed to every falling piece's animation in fallBox.
	 */
	private final AnimationListener animationListener = new BoxAnimationListener(
			this);

	/**
	 * 小火柴消失时绘制的图片
	 */
	protected final Drawable cloudDrawable = getResources().getDrawable(
			R.drawable.cloud);

	/**
	 * Bounds are set in onSizeChanged to three cells wide by one and a half cells tall.
	 */
	private final Drawable hintRingDrawable = getResources().getDrawable(
			R.drawable.hint_ring);

	/**
	 * 当小火柴消失时播放。
	 */
	protected final MediaPlayer disappearSoundA;
	/**
	 * 当小火柴消失时播放。
	 */
	protected final MediaPlayer disappearSoundB;

	/**
	 * 当用户滑动小火柴时播放。
	 */
	protected final MediaPlayer movedSound;

	public CommonGameView(Context context, AttributeSet attrs) {
		// A defStyle of 0 applies no default style attribute.
		this(context, attrs, 0);
	}

	public CommonGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		boxDrawables[0] = getResources().getDrawable(R.drawable.box1);
		boxDrawables[1] = getResources().getDrawable(R.drawable.box2);
		boxDrawables[2] = getResources().getDrawable(R.drawable.box3);
		boxDrawables[3] = getResources().getDrawable(R.drawable.box4);
		boxDrawables[4] = getResources().getDrawable(R.drawable.box5);
		boxDrawables[5] = getResources().getDrawable(R.drawable.box6);
		// Each piece's drawable gets its size only in onSizeChanged, so nothing draws at full size
		// until the view is first measured.
		grid = new Piece[GRID_WIDTH][GRID_HEIGHT];
		for (int x = 0; x < GRID_WIDTH; ++x)
			for (int y = 0; y < GRID_HEIGHT; ++y) {
				grid[x][y] = null;
			}

		disappearSoundA = MediaPlayer.create(context.getApplicationContext(),
				R.raw.box_disappear);
		disappearSoundB = MediaPlayer.create(context.getApplicationContext(),
				R.raw.box_disappear);

		movedSound = MediaPlayer.create(context.getApplicationContext(),
				R.raw.box_moved);
	}

	/**
	 * 将指定坐标的小火柴下落到其下方连续空格的最底部（或者不移动）。如果指定坐标本身为空，则让正上方的小火柴下落。
	 */
	private void dropBox(int x, int y) {
		// Occupied cell: walk down while the next row exists and is empty, so target ends on the
		// lowest free cell of that gap. For example, with a piece at row 2, rows 3 to 5 empty and
		// row 6 filled, target is 5.
		if (grid[x][y] != null) {
			// falling.
			int target = y;
			// Stops before row GRID_HEIGHT, so a piece can land on the bottom row.
			while (isValidRow(target + 1) && grid[x][target + 1] == null) {
				++target;
			}
			if (target != y) {
				// Falling!
				fallBox(x, y, target);
			}
		} else if (isValidRow(y - 1) && grid[x][y - 1] != null) {
			// The box directly above this empty cell falls.
			int source = y - 1;
			// Empty cell: the piece just above falls into this gap, and y is pushed down to the
			// gap's lowest free cell.
			while (isValidRow(y + 1) && grid[x][y + 1] == null) {
				++y;
			}
			fallBox(x, source, y);
		}
	}

	/**
	 * 对指定小火柴播放降落动画，从first到last。 动画监听器为animationListener所引用的对象。
	 */
	private void fallBox(int x, int first, int last) {
		// Counted before swapCells, so the updateBounds check inside swapCells sees a pending move
		// and skips scanning a board that is still animating.
		++pendingMoves;
		// The swap also calls dropBox on the vacated cell, so pieces stacked above it start
		// falling in a chain.
		swapCells(x, first, x, last);
		// swapCells has just reset the offset, so the offset is set afterwards. A negative offset
		// of (first - last) cells draws the piece at its old row, and the animation then brings it
		// to the new one.
		grid[x][last].setOffset(0, (first - last) * cellSize);
		grid[x][last].startAnimation(animationListener);
	}

	/**
	 * 交换两个单元格的内容，然后让两个单元格处的小火柴下落。
	 */
	private void swapCells(int x1, int y1, int x2, int y2) {
		assert isValidColumn(x1) && isValidRow(y1);
		assert isValidColumn(x2) && isValidRow(y2);
		// Either cell may be null. Swapping with an empty cell just moves one piece.
		Piece temp = grid[x1][y1];
		grid[x1][y1] = grid[x2][y2];
		grid[x2][y2] = temp;
		if (grid[x1][y1] != null) {
			grid[x1][y1].setPosition(x1, y1);
			grid[x1][y1].resetOffset();
		}
		if (temp != null) {
			temp.setPosition(x2, y2);
			temp.resetOffset();
		}
		// Both cells are settled after the swap, because either one may now be empty, or may hold
		// a piece with empty space under it.
		dropBox(x1, y1);
		dropBox(x2, y2);
		// Lines are looked for only once nothing is falling. Otherwise the board is scanned later,
		// after the pending animations.
		if (pendingMoves == 0) {
			updateBounds();
		}
	}

	/**
	 * Returns true if the given value represents a valid column, i.e. a valid
	 * value for X.
	 */
	private static boolean isValidColumn(int column) {
		return column >= 0 && column < GRID_WIDTH;
	}

	/**
	 * If possible, removes a "line" of slompboxes in this direction from
	 * (startX, startY). Returns the number of slompboxes removed - 1. If no
	 * slompboxes can be removed, returns 0.
	 * 
	 * @param startX
	 *            The X-coordinate of the top-left slompbox.
	 * @param startY
	 *            The Y-coordinate of the top-left slompbox.
	 * @param dx
	 *            The direction in which to look: either 1 or 0.
	 * @param dy
	 *            The direction in which to look: either 1 or 0.
	 * @return The number of slompboxes removed minus 1.
	 */
	private int removeLine(int startX, int startY, int dx, int dy) {
		// Scan the board to see if we can remove slompboxes.
		int cX = startX + dx;
		// Scanning starts one step past the start cell, and count already includes the start
		// piece.
		int cY = startY + dy;
		int count = 1;
		// Stops at the grid edge, at an empty cell, or at the first piece whose color differs from
		// the start piece.
		while (isValidColumn(cX) && isValidRow(cY)
				&& grid[cX][cY] != null
				&& grid[cX][cY].color == grid[startX][startY].color) {
			cX += dx;
			cY += dy;
			++count;
		}
		// For example, a horizontal run at columns 1 to 3 gives count 3. All three are marked, and
		// the method returns 2, which lets the caller skip to column 3.
		if (count >= 3) {
			// Yes, slompboxes can be removed here.
			for (int i = 0; i < count; ++i) {
				removing = true;
				// startX and startY are moved along the run, so this marks each piece of the run
				// in turn.
				grid[startX][startY].markRemoved();
				startX += dx;
				startY += dy;
			}
			return count - 1;
		} else {
			return 0;
		}
	}

	/**
	 * 如果row表示网格中的一个行标, 返回true
	 */
	private static boolean isValidRow(int row) {
		return row >= 0 && row < GRID_HEIGHT;
	}

	/**
	 * 播放特定的声音。 {@link #SOUND_MOVED} 为移动声音，
	 * {@link #SOUND_DISAPPEAR} 为消失声音，其他值不播放任何声音。
	 * 
	 * @param soundId
	 *            要播放的声音id。
	 */
	final void playSound(int soundId) {
		SoundManager settings = SoundManager.getInstance();
		// Sound effects stay silent when no SoundManager instance exists or effects are switched
		// off.
		if (settings == null || !settings.isEffectsOn()) {
			// No settings available, or the user doesn't want to play sound.
			return;
		}
		switch (soundId) {
		case SOUND_DISAPPEAR:
			// soundIndex switches between the two players, so back-to-back removals start
			// different players.
			if (soundIndex == 0) {
				disappearSoundA.start();
			} else {
				disappearSoundB.start();
			}
			soundIndex = (soundIndex + 1) % 2;
			break;
		case SOUND_MOVED:
			movedSound.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存当前状态的变化, 以便下次undo能够撤销本次操作造成的变化。
	 */
	private void saveState() {
		// Keeps turns one entry ahead of moves once the push below is done: the initial layout is
		// turn 0, and each recorded move adds one turn.
		assert state.turns.size() == moves.size();
		// The snapshot array is sized by boxCount, so boxCount must match the number of non-null
		// cells, or the index overflows or leaves trailing nulls.
		State.Turn turn = new State.Turn(boxCount);
		int index = 0;
		for (int x = 0; x < GRID_WIDTH; ++x) {
			for (int y = 0; y < GRID_HEIGHT; ++y) {
				if (grid[x][y] != null) {
					turn.boxes[index++] = new State.Box(x, y,
							grid[x][y].color);
				}
			}
		}
		state.turns.add(turn);
		onBoardChanged();
	}

	protected abstract void onBoardChanged();

	protected abstract void onLevelStart();

	protected abstract void onLevelCleared();

	/**
	 * Imports the gameState, without saving. Also responsible for resetting
	 * moves/animations/updating bounds.
	 */
	public void restoreState(State gameState) {
		// Only the newest turn is applied. An empty turns list would make this index -1.
		State.Turn turn = (State.Turn) gameState.turns
				.get(gameState.turns.size() - 1);
		for (int x = 0; x < GRID_WIDTH; ++x) {
			for (int y = 0; y < GRID_HEIGHT; ++y) {
				grid[x][y] = null;
			}
		}
		boxCount = turn.boxes.length;
		Random random = new Random();
		for (int i = 0; i < boxCount; ++i) {
			int x = turn.boxes[i].x;
			int y = turn.boxes[i].y;
			// Each rebuilt piece gets a random rotation from 0 to 359 and a scale from 0.70 to
			// 1.09, used when it is drawn as a cloud.
			grid[x][y] = new Piece(x, y, turn.boxes[i].color,
					random.nextInt(360), (70 + random.nextInt(40)) / 100f);
		}
		// All animation state is dropped, so a half-played fall or removal never finishes after a
		// restore.
		removing = false;
		removeStartTime = 0L;
		pendingMoves = 0;
		selectedPiece = hoveredPiece = null;
		invalidate();
		this.state = gameState;
		// The applied turn is popped because the updateBounds call below pushes it back through
		// saveState if there is nothing to remove. If there is something to remove, settleAll
		// pushes a snapshot after the animation instead.
		state.turns.remove(state.turns.size() - 1);
		updateBounds();
		onLevelStart();
	}

	/**
	 * 为当前关卡建议下一步走法。可以传null，以便清除建议。
	 * 
	 * @param newHint
	 *            解答；需要重置所有要重绘的区域。
	 */
	protected final void setHint(Hint newHint) {
		if (hint != null) {
			// Have to clear out the old hint.
			int left = hint.x * cellSize + originX - cellSize;
			// Vertical hints reach two cells above the hint row, because the ring is rotated
			// upward from below the cell.
			int top = hint.y * cellSize + originY - cellSize
					* (hint.vertical ? 2 : 1);
			int right = hint.x * cellSize + originX + cellSize
					* (hint.vertical ? 2 : 3);
			int bottom = hint.y * cellSize + originY + 2 * cellSize;
			invalidate(left, top, right, bottom);
		}
		hint = newHint;
		if (hint != null) {
			int left = hint.x * cellSize + originX - cellSize;
			int top = hint.y * cellSize + originY - cellSize
					* (hint.vertical ? 2 : 1);
			int right = hint.x * cellSize + originX + cellSize
					* (hint.vertical ? 2 : 3);
			int bottom = hint.y * cellSize + originY + 2 * cellSize;
			invalidate(left, top, right, bottom);
		}
	}

	/**
	 * 如果当前视图处于空闲状态，返回真。 也就是说，用户当前可以移动小火柴。
	 */
	public boolean isIdle() {
		return (pendingMoves == 0 && !removing);
	}

	/**
	 * 将小火柴的图片替换为礼物图片
	 */
	public final void setPresentsTheme() {
		boxDrawables[0] = getResources().getDrawable(R.drawable.presents1);
		boxDrawables[1] = getResources().getDrawable(R.drawable.presents2);
		boxDrawables[2] = getResources().getDrawable(R.drawable.presents3);
		boxDrawables[3] = getResources().getDrawable(R.drawable.presents4);
		boxDrawables[4] = getResources().getDrawable(R.drawable.presents5);
		boxDrawables[5] = getResources().getDrawable(R.drawable.presents6);
	}

	/**
	 * 更新边界，如果需要，则消除slompbox
	 */
	public final void updateBounds() {
		// The minimums start past the last column and row and the maximums at 0, so any occupied
		// cell scanned tightens both.
		int minimumX = GRID_WIDTH, minimumY = GRID_HEIGHT;
		int maximumX = 0;
		int maximumY = 0;
		// Check for horizontal lines.
		for (int y = 0; y < GRID_HEIGHT; ++y) {
			// Starts stop two columns before the edge, because a line needs three cells.
			for (int x = 0; x < GRID_WIDTH - 2; ++x) {
				if (grid[x][y] != null) {
					minimumX = Math.min(minimumX, x);
					minimumY = Math.min(minimumY, y);
					// Skipping ahead by removeLine's return value keeps a removed run from being
					// matched again from its middle pieces.
					x += removeLine(x, y, 1, 0);
					// These bounds cover every occupied start cell scanned, not only the removed
					// ones.
					maximumX = Math.max(maximumX, x);
					maximumY = Math.max(maximumY, y);
				}
			}
		}
		// Check for vertical lines.
		for (int x = 0; x < GRID_WIDTH; ++x) {
			// Vertical scan. Pieces already marked in the horizontal pass can be marked again
			// here, which handles crossing lines.
			for (int y = 0; y < GRID_HEIGHT - 2; ++y) {
				if (grid[x][y] != null) {
					minimumX = Math.min(minimumX, x);
					minimumY = Math.min(minimumY, y);
					y += removeLine(x, y, 0, 1);
					maximumX = Math.max(maximumX, x);
					maximumY = Math.max(maximumY, y);
				}
			}
		}
		// The redraw area is padded by half a cell on each side, for clouds scaled above 1.
		if (removing) {
			assert maximumX >= minimumX;
			assert maximumY >= minimumY;
			invalidate(minimumX * cellSize + originX - cellSize / 2,
					minimumY * cellSize + originY - cellSize / 2,
					maximumX * cellSize + originX + cellSize + cellSize
							/ 2,
					maximumY * cellSize + originY + cellSize + cellSize
							/ 2);
		} else {
			// Nothing matched, so the board is stable and this turn is recorded.
			saveState();
		}
	}

	/**
	 * 确保小火柴从上到下已经依次排列好。
	 */
	public final void settleAll() {
		if (boxCount > 0) {
			// There are some slompboxes to drop.
			for (int x = 0; x < GRID_WIDTH; ++x) {
				// Each column is walked from the bottom up, so lower gaps are filled before the
				// pieces above them are tested.
				for (int y = GRID_HEIGHT - 1; y >= 0; --y) {
					dropBox(x, y);
				}
			}
		}
		// If any piece started falling, the snapshot waits until the falls are over.
		if (pendingMoves == 0) {
			saveState();
		}
	}

	public boolean isAtStart() {
		// A single entry is the level's initial layout.
		return (state.turns.size() <= 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long currentTime = System.currentTimeMillis();
		if (removing) {
			// The first draw after removal starts sets the clock, so the 500 ms animation is timed
			// from actual drawing.
			if (removeStartTime == 0L) {
				removing = true;
				// Start the sound this time.
				removeStartTime = currentTime;
				soundPending = true;
			}
			// After 500 ms, marked pieces are deleted and boxCount goes down once per piece.
			// settleAll then lets the remaining pieces fall into the gaps.
			if (currentTime >= removeStartTime + 500) {
				// Clean up.
				removing = false;
				removeStartTime = 0L;
				for (int x = 0; x < GRID_WIDTH; ++x) {
					for (int y = 0; y < GRID_HEIGHT; ++y) {
						if (grid[x][y] != null && grid[x][y].isRemoved()) {
							grid[x][y] = null;
							--boxCount;
						}
					}
				}
				cloudDrawable.setLevel(0);
				onLevelCleared();
				settleAll();
			} else {
				// Waits 110 ms into the animation before the disappear sound plays, once per
				// removal.
				if (soundPending
						&& currentTime >= removeStartTime + 110) {
					// This is the first time to draw after 110 ms; play the
					// sound.
					soundPending = false;
					playSound(SOUND_DISAPPEAR);
				}
				// Maps 0 to 500 ms onto cloud levels 0 to 10. For example, 250 ms elapsed gives
				// level 5.
				int level = (int) (currentTime - removeStartTime) * 11
						/ 500;
				cloudDrawable.setLevel(level);
			}
		}
		int minimumX = GRID_WIDTH, minimumY = GRID_HEIGHT;
		int maximumX = 0;
		int maximumY = 0;
		for (int x = 0; x < GRID_WIDTH; ++x) {
			for (int y = 0; y < GRID_HEIGHT; ++y) {
				if (grid[x][y] != null) {
					grid[x][y].update(currentTime);
					canvas.save();
					// The offset is added so falling and dragged pieces draw away from their grid
					// cell.
					canvas.translate(x * cellSize + originX
							+ grid[x][y].getOffsetX(), y * cellSize
							+ originY + grid[x][y].getOffsetY());
					if (grid[x][y].isRemoved()) {
						// Rotation and scale pivot on the cell's centre, since the canvas origin
						// is the cell's top-left corner.
						canvas.rotate(grid[x][y].getRotation(), cellSize / 2,
								cellSize / 2);
						canvas.scale(grid[x][y].getScale(),
								grid[x][y].getScale(), cellSize / 2,
								cellSize / 2);
						cloudDrawable.draw(canvas);
					} else {
						boxDrawables[grid[x][y].color]
								.draw(canvas);
					}
					canvas.restore();
					if (grid[x][y].isRemoved()) {
						// A cloud scaled past its cell can spill into its neighbours, so their
						// 3-by-3 area is redrawn.
						if (grid[x][y].getScale() > 1.0f) {
							// Check a 3x3 area around this slompbox
							minimumX = Math.min(minimumX, x - 1);
							maximumX = Math.max(maximumX, x + 1);
							minimumY = Math.min(minimumY, y - 1);
							maximumY = Math.max(maximumY, y + 1);
						} else {
							// Just this slompbox
							minimumX = Math.min(minimumX, x);
							maximumX = Math.max(maximumX, x);
							minimumY = Math.min(minimumY, y);
							maximumY = Math.max(maximumY, y);
						}
					} else if (grid[x][y].isMoving()) {
						// A moving box: include the cells it is passing through.
						minimumX = Math.min(minimumX, x);
						maximumX = Math.max(maximumX, x);
						// A falling piece has a negative Y offset, so the area reaches up over the
						// rows it still has to pass through.
						minimumY = Math.min(minimumY, y
								+ grid[x][y].getOffsetY() / cellSize - 1);
						maximumY = Math.max(maximumY, y);
					}
				}
			}
		}
		// Redrawing only the area that changed keeps onDraw running on each frame until animations
		// end.
		if (pendingMoves > 0 || removing) {
			// True when at least one animated cell widened the bounds.
			if (maximumX > 0 || minimumX < GRID_WIDTH) {
				assert maximumX >= minimumX;
				assert maximumY >= minimumY;
				invalidate(minimumX * cellSize + originX, minimumY
						* cellSize + originY,
						maximumX * cellSize + originX + cellSize,
						maximumY * cellSize + originY + cellSize);
			}
		} else {
			// The hint ring is drawn only while the board is idle.
			if (hint != null) {
				canvas.save();
				if (hint.vertical) {
					// Vertical hint: the origin is placed a quarter cell left of the column and
					// half a cell below the hint row. The ring is then turned 90 degrees
					// counter-clockwise so it stretches upward over two cells.
					canvas.translate(hint.x * cellSize
							+ originX - cellSize / 4, hint.y
							* cellSize + originY + cellSize
							+ cellSize / 2);
					canvas.rotate(-90f);
				} else {
					// Horizontal hint: the three-cell-wide ring is shifted half a cell left and a
					// quarter cell up, to frame the hint cell and the one to its right.
					canvas.translate(hint.x * cellSize
							+ originX - cellSize / 2, hint.y
							* cellSize + originY - cellSize / 4);
				}
				hintRingDrawable.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A Bundle holding a "super_state" entry is unwrapped, and only that entry reaches View.
		// Any other state object is passed on as it is.
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			Parcelable superState = bundle.getParcelable("super_state");
			if (superState != null) {
				Log.w(getClass().getName(),
						"Restoring previous version.");
				super.onRestoreInstanceState(superState);
				return;
			}
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		// The board gets the top 720/800 (90%) of the height.
		int boardHeight = height * 720 / 800;

		int byWidth = (width - 1) / GRID_WIDTH;

		int byHeight = boardHeight / GRID_HEIGHT;
		// The smaller size is used so all 7 columns and 9 rows fit. For example, 481 by 800 gives
		// byWidth 68 and byHeight 80, so cellSize is 68.
		if (byWidth < byHeight) {
			cellSize = byWidth;
		} else {
			cellSize = byHeight;
		}

		// Centres the board horizontally and aligns it to the bottom of the board area. With the
		// values above, originX is 2 and originY is 108.
		originX = (width - 1 - GRID_WIDTH * cellSize) / 2;
		originY = boardHeight - GRID_HEIGHT * cellSize;
		for (int i = 0; i < boxDrawables.length; ++i) {
			boxDrawables[i].setBounds(0, 0, cellSize, cellSize);
		}
		cloudDrawable.setBounds(0, 0, cellSize, cellSize);
		hintRingDrawable.setBounds(0, 0, 3 * cellSize, 3 * cellSize / 2);
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches are ignored while pieces are falling or being removed.
			if (isIdle()) {
				touchDownX = event.getX();
				touchDownY = event.getY();
				// floor rather than a plain cast keeps touches left of or above the board from
				// rounding to cell 0.
				touchCellX = (int) Math.floor((touchDownX - originX) / cellSize);
				touchCellY = (int) Math.floor((touchDownY - originY) / cellSize);
				if (isValidColumn(touchCellX)
						&& isValidRow(touchCellY)) {
					selectedPiece = grid[touchCellX][touchCellY];
				}
				// selectedPiece can be left over from an earlier gesture if this touch lands
				// outside the grid.
				if (selectedPiece != null) {
					return true;
				} else {
					// Recorded only when the touch lands on no piece.
					lastTouchTime = SystemClock.uptimeMillis();
				}
			}
			break;
		// This runs for up, cancel and any other action that is neither down nor move. It snaps
		// the dragged pieces back and drops the selection.
		default:
			// No more use for selectedPiece.
			if (selectedPiece != null) {
				selectedPiece.resetOffset();
				if (hoveredPiece != null) {
					hoveredPiece.resetOffset();
				}
				int left = selectedPiece.getX() * cellSize
						+ originX;
				int top = selectedPiece.getY() * cellSize
						+ originY;
				// Redraws the 3-by-3 cell area around the selected piece.
				invalidate(left - cellSize, top - cellSize, left
						+ 2 * cellSize, top + 2 * cellSize);
				selectedPiece = null;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedPiece != null) {
				float deltaX = event.getX() - touchDownX;
				float deltaY = event.getY() - touchDownY;
				int targetX = -1, targetY = -1;
				Piece newHoverPiece = null;
				// The drag locks to its main axis, and the other axis is zeroed so the piece
				// slides only horizontally or vertically.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					deltaY = 0f;
					targetY = touchCellY;
					if (deltaX > 0) {
						targetX = touchCellX + 1;
					} else {
						targetX = touchCellX - 1;
					}
				} else {
					deltaX = 0f;
					targetX = touchCellX;
					if (deltaY > 0) {
						targetY = touchCellY + 1;
					} else {
						targetY = touchCellY - 1;
					}
				}
				if (isValidColumn(targetX) && isValidRow(targetY)) {
					newHoverPiece = grid[targetX][targetY];
				} else {
					newHoverPiece = null;
					// A drag toward the grid edge does not move the piece.
					deltaX = deltaY = 0f;
				}
				if (newHoverPiece != hoveredPiece) {
					if (hoveredPiece != null) {
						hoveredPiece.resetOffset();
					}
					hoveredPiece = newHoverPiece;
				}
				final int left = selectedPiece.getX() * cellSize
						+ originX;
				final int top = selectedPiece.getY() * cellSize
						+ originY;

				// A move completes when the drag passes three quarters of a cell. For example,
				// with cellSize 68, the drag must pass 51 pixels.
				if ((Math.abs(deltaX) * 4 > 3 * cellSize)
						|| (Math.abs(deltaY) * 4 > 3 * cellSize)) {
					// A move has been completed. Play a sound, record the
					// move, and do the move.
					playSound(SOUND_MOVED);

					int x = selectedPiece.getX();
					int y = selectedPiece.getY();
					// Recorded in the same form as hints: the smaller column and larger row, with
					// vertical true only when the rows differ. So a horizontal swap is keyed by
					// its left cell, and a vertical one by its lower cell.
					moves.add(new Hint(Math.min(x,
							targetX), Math.max(y, targetY),
							Math.max(y, targetY) > Math.min(y,
									targetY)));
					// swapCells can lead to saveState, which expects this move to be in moves
					// already, so the move is added first.
					swapCells(x, y, targetX, targetY);
					selectedPiece = null;
				} else {
					selectedPiece.setOffset((int) deltaX, (int) deltaY);
					if (hoveredPiece != null) {
						// The neighbour slides the opposite way, so the two pieces look as if they
						// trade places.
						hoveredPiece.setOffset(-(int) deltaX,
								-(int) deltaY);
					}
				}
				invalidate(left - cellSize, top - cellSize, left
						+ 2 * cellSize, top + 2 * cellSize);
				if (hint != null) {
					final int hintLeft = hint.x * cellSize
							+ originX - cellSize;
					final int hintTop = hint.y * cellSize
							+ originY - cellSize
							* (hint.vertical ? 2 : 1);
					final int hintRight = hint.x * cellSize
							+ originX + cellSize
							* (hint.vertical ? 2 : 3);
					final int hintBottom = hint.y * cellSize
							+ originY + 2 * cellSize;
					invalidate(hintLeft, hintTop, hintRight, hintBottom);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

}
