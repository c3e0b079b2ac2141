/*
 * Adapts LevelActivity to DialogRequester, so that the game view can show dialogs through
 * showDialog by their id.
 */
package ua.jalvinix.pushbox;

/** Shows the dialogs that the game view asks for, such as a level's help. */
final class LevelDialogRequester implements DialogRequester {
	private final LevelActivity activity;

	LevelDialogRequester(LevelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void requestDialog(int id) {
		activity.showDialog(id);
	}
}
