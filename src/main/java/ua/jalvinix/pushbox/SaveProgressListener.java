/*
 * Maps the completion flag to Done: finishing within the goal saves DONE (2) and one move over
 * saves OVER (1). setProgress then keeps whichever value is higher.
 */
package ua.jalvinix.pushbox;

/** Saves the progress of a cleared level and logs it. */
final class SaveProgressListener implements LevelCompleteListener {
	private final LevelActivity activity;

	SaveProgressListener(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLevelComplete(boolean withinGoal) {
		activity.dbHelper.setProgress(activity.levelId,
				withinGoal ? LevelDbHelper.DONE : LevelDbHelper.OVER);
		GameView.logLevelDone(activity.gameView);
	}
}
