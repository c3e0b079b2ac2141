package ua.jalvinix.pushbox;

/** Told when the board is cleared within the goal (true) or one move over it (false). */
interface LevelCompleteListener {
	void onLevelComplete(boolean withinGoal);
}
