/*
 * Holds one level's values in final fields set only by the constructor; callers read them
 * directly, as LevelChangeListener reads id to pick the next level.
 */
package ua.jalvinix.pushbox;

import java.util.List;

/**
 * 一个关卡：初始布局、目标步数、帮助图片（-1表示没有）和解答（Hint的列表）。
 */
final class LevelData {
	final State.Turn initialTurn;
	final int maxTurns;
	final String id;
	/**
	 * The constructor copies id here, so name always equals id.
	 */
	final String name;
	final int dialogId;
	final List solution;

	LevelData(State.Turn initialTurn, int goal, String id, int helpDrawable, List solution) {
		this.initialTurn = initialTurn;
		this.maxTurns = goal;
		this.id = id;
		this.name = id;
		this.dialogId = helpDrawable;
		this.solution = solution;
	}
}
