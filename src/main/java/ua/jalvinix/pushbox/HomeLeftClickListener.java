package ua.jalvinix.pushbox;

import android.view.View;

/** Shows the set before the current one. */
final class HomeLeftClickListener implements View.OnClickListener {
	private final HomeActivity home;

	HomeLeftClickListener(HomeActivity home) {
		this.home = home;
	}

	@Override
	public void onClick(View v) {
		home.showSet(home.currentSet - 1, true);
	}
}
