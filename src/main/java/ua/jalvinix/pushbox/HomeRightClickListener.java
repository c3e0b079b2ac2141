package ua.jalvinix.pushbox;

import android.view.View;

/** Shows the set after the current one. */
final class HomeRightClickListener implements View.OnClickListener {
	private final HomeActivity home;

	HomeRightClickListener(HomeActivity home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		home.showSet(home.currentSet + 1, true);
	}
}
