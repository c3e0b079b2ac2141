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
		for (int i = 0; i < activity.levels.size() - 1; i++) {
			if (((LevelData) activity.levels.get(i)).id.equals(activity.levelId)) {
				activity.levelId = ((LevelData) activity.levels.get(i + 1)).id;
				activity.loadLevel();
				return;
			}
		}
		activity.finish();
	}
}
