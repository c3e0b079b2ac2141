/*
 * Implemented by LevelChangeListener, which loads the next level or finishes.
 */
package ua.jalvinix.pushbox;

/** Goes on to the level after the current one. */
interface NextLevelAction {
	void nextLevel();
}
