/*
 * Robolectric tests that open LevelActivity on chosen levels and drive it with the GameTestBase
 * helpers (openLevel, solve, drag, touch, play), clicks, key events and menu actions. Each test
 * then reads back what the player would see or what is kept: view visibility, the turn counter's
 * text and colour, the Done column in the database, logged analytics events, dialogs, drawables
 * and sound state. The small static helpers here only read state; none of them changes the game.
 */
package ua.jalvinix.pushbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class LevelActivityTest extends GameTestBase {

	/**
	 * Reads the Done column of the Levels row whose Map is the activity's current levelId.
	 */
	static int progress(LevelActivity activity) {
		Cursor c = activity.dbHelper.getReadableDatabase().rawQuery(
				"SELECT Done FROM Levels WHERE Map = ?", new String[] { activity.levelId });
		// The result of moveToFirst is not checked, so a level with no row makes getInt throw
		// instead of returning a value.
		c.moveToFirst();
		int done = c.getInt(0);
		// Closing before returning keeps repeated calls within one test from leaving cursors open.
		c.close();
		return done;
	}

	static TextView turns(LevelActivity activity) {
		return activity.findViewById(R.id.num_turns);
	}

	static int visibility(LevelActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** A move that changes nothing: the top box of column 3 of level 1-1 goes up and falls back. */
	static void wastedMove(GameView view) {
		drag(view, 3, 4, 0, -1);
	}

	@Test
	public void theOutcomeFollowsTheMovesAgainstTheGoal() {
		// Level 1-1 allows one move, so the counter starts as made/allowed, 0 / 1.
		LevelActivity activity = openLevel("1-1", 1);
		assertEquals("移动次数 0 / 1", turns(activity).getText().toString());
		solve(activity);
		assertEquals(0, activity.gameView.boxCount);
		assertEquals("移动次数 1 / 1", turns(activity).getText().toString());
		assertEquals(View.VISIBLE, visibility(activity, R.id.next));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.next_small));
		assertEquals(LevelDbHelper.DONE, progress(activity));
		// The Apsalar stub writes each event to Log under the tag "Apsalar", which ShadowLog
		// records, so the analytics call can be checked by its message prefix.
		assertTrue(ShadowLog.getLogsForTag("Apsalar").stream().anyMatch(l -> l.msg.startsWith("Level Done")));

		activity.findViewById(R.id.retry).performClick();
		assertEquals(View.INVISIBLE, visibility(activity, R.id.next));
		// One wasted move first turns the counter yellow; solving after that shows only next_small
		// beside retry, and the stored result stays DONE.
		wastedMove(activity.gameView);
		assertEquals(Color.YELLOW, turns(activity).getCurrentTextColor());
		solve(activity);
		assertEquals(View.VISIBLE, visibility(activity, R.id.next_small));
		assertEquals(View.VISIBLE, visibility(activity, R.id.retry));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.next));
		assertEquals(LevelDbHelper.DONE, progress(activity));

		activity.findViewById(R.id.retry).performClick();
		assertEquals(9, activity.gameView.boxCount);
		// Two wasted moves switch the counter to its over-limit text in red; solving then leaves
		// only retry visible.
		wastedMove(activity.gameView);
		wastedMove(activity.gameView);
		assertEquals("超出移动次数!", turns(activity).getText().toString());
		assertEquals(Color.RED, turns(activity).getCurrentTextColor());
		solve(activity);
		assertEquals(View.VISIBLE, visibility(activity, R.id.retry));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.next_small));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.next));

		activity = openLevel("1-2", 1);
		// On 1-2, one extra upward drag before solving records OVER instead of DONE.
		drag(activity.gameView, 3, 6, 0, -1);
		solve(activity);
		assertEquals(LevelDbHelper.OVER, progress(activity));
	}

	@Test
	public void shortDragsMoveNothingAndTouchesWaitForFalls() {
		GameView view = openLevel("1-1", 1).gameView;
		// A drag of half a cell is too short to count: no move is recorded and the box has no
		// offset.
		drag(view, 2, 8, 0.5f, 0);
		assertEquals(0, view.moves.size());
		assertEquals(0, view.grid[2][8].getOffsetX());

		// Centre of column 2, row 7 in pixels; for example, with originX 10 and cellSize 40 this
		// is 10 + 80 + 20 = 110.
		float x = view.originX + 2 * view.cellSize + view.cellSize / 2f;
		float y = view.originY + 7 * view.cellSize + view.cellSize / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x - view.cellSize, y);
		touch(view, MotionEvent.ACTION_UP, x - view.cellSize, y);
		// The box dragged one cell left lands in grid[1][8] but is still drawn one cell higher
		// while its fall runs, so the view is not idle.
		assertFalse(view.isIdle());
		assertTrue(view.grid[1][8].isMoving());
		assertEquals(-view.cellSize, view.grid[1][8].getOffsetY());
		// This drag, made while the fall is still running, adds no move. It only completes the
		// fall (offset back to 0), leaving one move and two entries in state.turns: the start and
		// one turn.
		drag(view, 3, 4, 0, -1);
		assertEquals(1, view.moves.size());
		assertEquals(2, view.state.turns.size());
		assertEquals(0, view.grid[1][8].getOffsetY());
	}

	@Test
	public void nextGoesToTheFollowingLevelAndAfterTheLastBackHome() {
		LevelActivity activity = openLevel("1-2", 1);
		solve(activity);
		activity.findViewById(R.id.next).performClick();
		// Next moves the same activity on to the following level and reloads its name and boxes.
		assertEquals("1-3", activity.levelId);
		assertEquals("关卡 3", ((TextView) activity.findViewById(R.id.level_name)).getText().toString());
		assertEquals(12, activity.gameView.boxCount);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.next));
		solve(activity);
		activity.findViewById(R.id.next).performClick();
		// Here 1-3 is the last level of set 1, so next after it closes the screen.
		assertTrue(activity.isFinishing());
		// A level that its set file does not hold closes the screen.
		assertTrue(openLevel("1-9", 1).isFinishing());
	}

	@Test
	public void undoResetBackKeyAndDoubleTapTakeMovesBack() {
		LevelActivity activity = openLevel("1-3", 1);
		GameView view = activity.gameView;
		// Index 2 of levels is level 1-3; the same first hint is replayed each time from the start
		// state.
		Hint first = (Hint) ((LevelData) activity.levels.get(2)).solution.get(0);
		play(view, first);
		play(view, first);
		activity.findViewById(R.id.undo).performClick();
		assertEquals(1, view.moves.size());
		// While moves remain, the back key undoes one of them instead of leaving.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(0, view.moves.size());
		assertEquals(12, view.boxCount);

		play(view, first);
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_undo, 0);
		assertEquals(0, view.moves.size());
		play(view, first);
		play(view, first);
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_reset, 0);
		assertEquals(0, view.moves.size());
		// A reset leaves only the starting entry in state.turns.
		assertEquals(1, view.state.turns.size());

		play(view, first);
		// A single tap on an empty cell does nothing; the second tap makes a double tap, which
		// undoes one move.
		tapEmptyCell(view);
		assertEquals(1, view.moves.size());
		tapEmptyCell(view);
		assertEquals(0, view.moves.size());

		// With no moves left, the back key asks before returning to the level menu. The main
		// looper is idled so that the dialog's click is handled before finishing is checked.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("返回关卡菜单?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	static void tapEmptyCell(GameView view) {
		// One pixel inside the grid's top-left corner, which the test treats as an empty cell.
		touch(view, MotionEvent.ACTION_DOWN, view.originX + 1, view.originY + 1);
		touch(view, MotionEvent.ACTION_UP, view.originX + 1, view.originY + 1);
		// Idling the view's looper runs the tap's posted or delayed callbacks before the caller
		// asserts.
		shadowOf(view.getHandler().getLooper()).idle();
	}

	@Test
	public void levelHelpAndHowToPlayDialogs() {
		LevelActivity activity = openLevel("1-1", 1);
		// Opening level 1-1 shows its help dialog at once, with the help1 image.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(R.drawable.help1, shadowOf(((ImageView) help.findViewById(R.id.help_dialog_view))
				.getDrawable()).getCreatedFromResId());
		help.findViewById(R.id.help_dialog_ok).performClick();
		assertFalse(help.isShowing());

		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_help, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("- 拖着箱子"));
	}

	@Test
	public void theNorthPoleSetDrawsPresents() {
		assertEquals(R.drawable.box1, shadowOf(openLevel("1-2", 1).gameView.boxDrawables[0]).getCreatedFromResId());
		// Set 7, the north pole set, draws boxes from presents1; set 1 draws them from box1.
		assertEquals(R.drawable.presents1, shadowOf(openLevel("7-1", 7).gameView.boxDrawables[0]).getCreatedFromResId());
	}

	@Test
	public void theDisappearSoundFollowsTheEffectsSwitch() {
		LevelActivity activity = openLevel("1-2", 1);
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_effects, 0);
		// The menu item toggles effectsOn in SideUpPrefs, whose unset default here is true, so one
		// click turns effects off.
		assertFalse(activity.getSharedPreferences("SideUpPrefs", 0).getBoolean("effectsOn", true));
		solve(activity);
		// With effects off, the disappear sound is prepared but never started.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.gameView.disappearSoundA).getState());

		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_effects, 0);
		activity.findViewById(R.id.reset).performClick();
		solve(activity);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.gameView.disappearSoundA).getState());
	}
}
