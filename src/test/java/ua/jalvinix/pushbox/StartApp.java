/*
 * Launches StartActivity with a launcher intent, takes the intent it starts next and builds
 * HomeActivity from it. It then reads the set name and the label of each level cell in the grid,
 * prints them and checks that set 1 shows three levels.
 */
package ua.jalvinix.pushbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does and prints what the home screen shows:
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends GameTestBase {

	@Test
	public void launcherOpensTheFirstSet() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("ua.jalvinix.pushbox", "ua.jalvinix.pushbox.StartActivity");
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

		String set = ((TextView) home.findViewById(R.id.set_name)).getText().toString();
		GridView grid = home.findViewById(R.id.levels);
		StringBuilder levels = new StringBuilder();
		// Only the children the GridView has laid out are counted, so this sees the visible cells.
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each label is trimmed and prefixed with a space, so three levels join as " 1 2 3".
			levels.append(' ').append(((TextView) grid.getChildAt(i)).getText().toString().trim());
		}
		System.out.println("Home screen: set " + home.currentSet + " " + set + ", levels" + levels);
		assertEquals("波士顿", set);
		assertEquals(" 1 2 3", levels.toString());
	}
}
