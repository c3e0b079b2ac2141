package ua.jalvinix.pushbox;

/**
 * Loads the level after the current one in the set; after the last one, goes back to the home
 * screen.
 */
final class LevelChangeListener implements NextLevelAction {
	private final LevelActivity activity;

	LevelChangeListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void nextLevel() {
		int next = activity.gameView.levelIndex + 1;
		if (next < activity.levels.size()) {
			activity.levelId = ((LevelData) activity.levels.get(next)).id;
			activity.loadLevel();
		} else {
			activity.finish();
		}
	}
}
