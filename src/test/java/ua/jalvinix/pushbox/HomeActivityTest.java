/*
 * Checks the home screen. The arrows walk sets 1 to 8 and hide at the ends, and the chosen set
 * survives recreation. A tapped cell opens its level and shows progress on return. The menu's
 * music and effect switches persist and drive SoundManager.
 */
package ua.jalvinix.pushbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends GameTestBase {

	static ActivityController<HomeActivity> home() {
		// setup runs the whole start cycle, so the grid and the music are live when the test
		// begins.
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("setActive", 1)).setup();
	}

	static String cell(HomeActivity home, int i) {
		// Reads a grid cell's text: the level number, a newline, then its progress mark.
		return ((TextView) ((GridView) home.findViewById(R.id.levels)).getChildAt(i)).getText().toString();
	}

	@Test
	public void arrowsStepThroughTheSetsAndTheSetSurvivesRotation() {
		ActivityController<HomeActivity> controller = home();
		HomeActivity home = controller.get();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.left_button).getVisibility());
		// Seven taps take the screen from set 1 to set 8.
		for (int set = 2; set <= 8; set++) {
			home.findViewById(R.id.right_button).performClick();
		}
		assertEquals(View.INVISIBLE, home.findViewById(R.id.right_button).getVisibility());
		// recreate rebuilds the activity through its saved state, so the new instance must still
		// be on set 8.
		home = controller.recreate().get();
		home.findViewById(R.id.left_button).performClick();
		// Idling runs any work that the set change posted, before the checks.
		shadowOf(home.getMainLooper()).idle();
		assertEquals("北极", ((TextView) home.findViewById(R.id.set_name)).getText().toString());
		assertEquals(R.drawable.northpole,
				shadowOf(home.findViewById(R.id.home_back).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, home.findViewById(R.id.right_button).getVisibility());
		// Each cell's tag is its level id, so the first cell of set 7 carries 7-1.
		assertEquals("7-1", ((GridView) home.findViewById(R.id.levels)).getChildAt(0).getTag());
	}

	@Test
	public void aTapOpensTheLevelAndItsProgressShowsOnReturn() {
		ActivityController<HomeActivity> controller = home();
		HomeActivity home = controller.get();
		((GridView) home.findViewById(R.id.levels)).getChildAt(1).performClick();
		Intent level = shadowOf(home).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
		assertEquals("1-2", level.getStringExtra("level"));
		assertEquals(1, level.getIntExtra("set", 0));

		LevelActivity activity = Robolectric.buildActivity(LevelActivity.class, level).setup().get();
		solve(activity);
		// The home activity is cycled back to resume, as it would be on return from the level.
		controller.pause().stop().restart().start().resume();
		shadowOf(home.getMainLooper()).idle();
		// Cell 1 shows the mark saved by the stored solution, while cell 0, never played, shows
		// the mark for Done 0.
		assertEquals("2\n★", cell(home, 1));
		assertEquals("1\n ", cell(home, 0));
	}

	@Test
	public void menuTogglesAreKeptAndTheMusicFollowsThem() {
		ActivityController<HomeActivity> controller = home();
		HomeActivity home = controller.get();
		SoundManager sound = SoundManager.getInstance();
		// Music defaults to on, so the player is already running after setup.
		assertTrue(sound.music.isPlaying());
		controller.pause().stop();
		assertFalse(sound.music.isPlaying());
		controller.restart().start().resume();
		assertTrue(sound.music.isPlaying());

		// performPanelIdentifierAction runs the options menu items the way taps on them would.
		home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.home_menu_music, 0);
		home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.home_menu_effects, 0);
		assertFalse(sound.music.isPlaying());
		assertFalse(sound.isEffectsOn());
		assertFalse(home.getSharedPreferences("SideUpPrefs", 0).getBoolean("soundOn", true));
		assertFalse(home.getSharedPreferences("SideUpPrefs", 0).getBoolean("effectsOn", true));
		controller.pause().stop();
		// Dropping the singleton forces SoundManager to be built again from prefs, which proves
		// the switches were saved.
		SoundManager.instance = null;
		controller.restart().start().resume();
		assertFalse(SoundManager.getInstance().isMusicOn());
		assertFalse(SoundManager.getInstance().music.isPlaying());

		home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.home_menu_quit, 0);
		assertTrue(home.isFinishing());
	}
}
