/*
 * Gives the Robolectric tests a shared host: a shadow that runs the platform's showDialog, a reset
 * of media and sound for each test, and helpers that act like a player. drag builds on touch and
 * settle, play turns a Hint into a drag, and solve replays a level's whole stored solution.
 */
package ua.jalvinix.pushbox;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sets up the host's media and dialogs and drives the game the way a player does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestBase.AndroidDialogs.class)
public abstract class GameTestBase {

	/**
	 * Robolectric's showDialog prepares a dialog only when it is created, and before its content
	 * is installed; this runs Android's own showDialog, which does both on every show.
	 */
	@Implements(Activity.class)
	public static class AndroidDialogs extends ShadowActivity {
		/**
		 * The real activity that this shadow stands for, used as the target of the reflector.
		 */
		@RealObject
		private Activity activity;

		@ForType(Activity.class)
		interface ActivityDialogs {
			@Direct
			boolean showDialog(int id, Bundle args);
		}

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ActivityDialogs.class, activity).showDialog(id, args);
		}
	}

	@Before
	public void setUpHost() {
		// ShadowMediaPlayer needs media info for every source; this gives each source a 600 s
		// duration and no preparation delay, so that MediaPlayer.create in SoundManager succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
		// The singleton outlives a single test; clearing it makes initInstance build a fresh
		// SoundManager from this test's application and prefs.
		SoundManager.instance = null;
	}

	static ActivityController<LevelActivity> levelController(String level, int set) {
		Intent intent = new Intent().putExtra("level", level).putExtra("set", set);
		// setup runs create, start, postCreate, resume and visible, so the level is on screen and
		// laid out before the test touches it.
		return Robolectric.buildActivity(LevelActivity.class, intent).setup();
	}

	static LevelActivity openLevel(String level, int set) {
		return levelController(level, set).get();
	}

	/** Draws frames while time passes until falls and vanishing lines are over. */
	static void settle(GameView view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888));
		// At most 100 frames of 50 ms each, which is 5 s of looper time; a 250 ms fall needs about
		// five frames.
		for (int i = 0; i < 100; i++) {
			view.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (view.isIdle()) {
				return;
			}
		}
		throw new AssertionError("the board does not settle");
	}

	static void touch(GameView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the piece at (x, y) by (dx, dy) cells of fraction, then lifts the finger. */
	static void drag(GameView view, int x, int y, float dx, float dy) {
		// Starts at the centre of the cell: with originX 10, cellSize 40 and x 2, that is 10 + 80
		// + 20 = 110.
		float startX = view.originX + x * view.cellSize + view.cellSize / 2f;
		float startY = view.originY + y * view.cellSize + view.cellSize / 2f;
		touch(view, MotionEvent.ACTION_DOWN, startX, startY);
		// MOVE and UP land at the same point, so the finger is released where the drag ended.
		touch(view, MotionEvent.ACTION_MOVE, startX + dx * view.cellSize, startY + dy * view.cellSize);
		touch(view, MotionEvent.ACTION_UP, startX + dx * view.cellSize, startY + dy * view.cellSize);
		settle(view);
	}

	/** Plays a move in the form that the level files and onTouchEvent record. */
	static void play(GameView view, Hint move) {
		if (move.vertical) {
			// A vertical record names the lower cell, so its piece is dragged one cell up.
			drag(view, move.x, move.y, 0, -1);
		} else if (view.grid[move.x][move.y] != null) {
			drag(view, move.x, move.y, 1, 0);
		} else {
			drag(view, move.x + 1, move.y, -1, 0);
		}
	}

	/** Plays the level's stored solution. */
	static void solve(LevelActivity activity) {
		// levels and solution are raw lists, so both the level and each move must be cast.
		LevelData level = (LevelData) activity.levels.get(activity.gameView.levelIndex);
		for (Object move : level.solution) {
			play(activity.gameView, (Hint) move);
		}
	}
}
