/*
 * Adds level handling, the move counter, the hint display and the undo and reset buttons to the
 * grid game, tying them to widgets in an activity. bindViews must run before loadLevel, because
 * loading a level reaches onBoardChanged through restoreState, and onBoardChanged updates the turn
 * text and buttons. Each settled board then refreshes the counter and hint, and once the board is
 * empty it shows next or retry buttons depending on how many turns were used.
 */
package ua.jalvinix.pushbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class GameView extends CommonGameView {

    public int maxTurns;
    protected LevelCompleteListener levelCompleteListener = null;
  	  	
  protected NextLevelAction levelChangeListener = null;
	
	
	protected TextView levelNameView = null;
  protected TextView turnsView = null;
  protected Button undoButton = null;
	protected Button resetButton = null;
	protected Button nextButton=null;
	protected Button retryButton=null;
	protected Button nextSmallButton=null;
	
	protected DialogRequester dialogRequester=null;
	
	/**
	 * The level's solution as a list of Hint moves, or null when the level has none.
	 */
	private List hintMoves = null;
	
	private String levelName;
	int levelIndex;
	public int hintLimit;
	int undoCount,resetCount;

	public GameView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public GameView(Context context, AttributeSet attrs, int defStyle) {
  	super(context,attrs,defStyle);
  }

  /**
   * 记录完成关卡的统计事件：用时、重置次数和撤销次数。
   */
  static void logLevelDone(GameView view) {
  	// Passes the uptime elapsed since loadLevel, the reset count and the undo count, each after a
  	// label string.
  	com.apsalar.sdk.c.a("Level Done", "Time",
  			SystemClock.uptimeMillis() - view.startTime, "Reset",
  			view.resetCount, "还原", view.undoCount);
  }
  
  /**
   * 根据当前用户移动小火柴的次数来更新TextView
   */
  private void updateTurnText() {
      int num = moves.size();
			// maxTurns 3 shows white for fewer than 3 moves, yellow at exactly 3, and red with an
			// over-limit message above 3.
			turnsView.setText("移动次数 " + num + " / " + maxTurns);
			// If there are no slompboxes left on the stage, this one
			// doesn't count.
			if (boxCount == 0) {
				--num;
			}
			if (num < maxTurns) {
				turnsView.setTextColor(Color.WHITE);
			} else if (num == maxTurns) {
				turnsView.setTextColor(Color.YELLOW);
			} else {
				turnsView.setText("超出移动次数!");
				turnsView.setTextColor(Color.RED);
			}
	}
  
  private void updateHint() {
  	int num = moves.size();
		// Hints are given only for the first hintLimit moves, and only while the solution still
		// has a next move.
		if (num < hintLimit && hintMoves != null && num < hintMoves.size()) {
			// Show the next hint move only if the moves so far follow the
			// hint moves.
			for (int i = 0; i < num; ++i) {
				final Hint myMove = (Hint) moves.get(i);
				final Hint hintMove = (Hint) hintMoves.get(i);
				if ((myMove.x != hintMove.x)
						|| (myMove.y != hintMove.y)
						|| (myMove.vertical != hintMove.vertical)) {
					setHint(null);
					return;
				}
			}
			setHint((Hint) hintMoves.get(num));
		} else {
			setHint(null);
		}
  }
  
  @Override
  protected final void onBoardChanged() {
  	updateTurnText();
  	updateHint();
  	if (boxCount == 0) {
  		// Well done.
  		if (state.turns.size() - 1 <= maxTurns) {
					Log.i(getClass().getName(),
							"已经完成关卡: " + levelIndex);
					nextButton.setVisibility(View.VISIBLE);
					levelCompleteListener.onLevelComplete(true);
  		} else if (state.turns.size() - 1 == maxTurns + 1) {
  			Log.i(getClass().getName(),
					"将要完成关卡: " + levelIndex);
  			nextSmallButton.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				levelCompleteListener.onLevelComplete(false);
  		} else {
  			retryButton.setVisibility(View.VISIBLE);
  		}
  	}
  }
  
  public final void onUseLimitChanged(int limit) {
  	hintLimit = limit;
		updateHint();
		updateTurnText();
		invalidate();
  }
  
  /**
   * Every later turn-text and button update depends on these lookups, so they must find the
   * widgets in the activity's layout.
   */
  public final void bindViews(Activity activity) {
  	levelNameView = (TextView) activity
				.findViewById(R.id.level_name);
		turnsView = (TextView) activity
				.findViewById(R.id.num_turns);
		nextButton = (Button) activity.findViewById(R.id.next);
		resetButton = (Button) activity.findViewById(R.id.reset);
		undoButton = (Button) activity.findViewById(R.id.undo);
		retryButton = (Button) activity.findViewById(R.id.retry);
		nextSmallButton=(Button) activity.findViewById(R.id.next_small);
		nextButton.setVisibility(View.INVISIBLE);
		retryButton.setVisibility(View.INVISIBLE);
		nextSmallButton.setVisibility(View.INVISIBLE);
		retryButton.setOnClickListener(new RetryClickListener(this));
		undoButton.setOnClickListener(new UndoClickListener(this));
		resetButton.setOnClickListener(new ResetClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		nextSmallButton.setOnClickListener(new NextSmallClickListener(this));
		setOnClickListener(new ViewClickListener(this));
  }
  
  public final void setLevelChangeListener(NextLevelAction nextLevelAction){
  	levelChangeListener=nextLevelAction;
  }
  
  public final void loadLevel(LevelData levelData, int levelIndex, int hintLimit) {
  	// Cleared first, so saveState's check that turns and moves have the same size holds when
  	// restoreState records the initial layout.
  	moves.clear();
		maxTurns = levelData.maxTurns;
		this.levelIndex=levelIndex;
		levelName = levelData.name;
		levelNameView.setText("关卡 "+(this.levelIndex + 1));
		nextButton.setVisibility(View.INVISIBLE);
		nextSmallButton.setVisibility(View.INVISIBLE);
		retryButton.setVisibility(View.INVISIBLE);
		State initialState = new State();
		initialState.turns.add(levelData.initialTurn);
		// The board change raised here still uses the previous level's hint list.
		// onUseLimitChanged at the end recomputes the hint and text for this level.
		restoreState(initialState);
		com.apsalar.sdk.c.a(levelName);
		undoCount=0;
		resetCount=0;
		startTime = SystemClock.uptimeMillis();
		// A dialogId of -1 means no dialog. Otherwise setDialogRequester must have been called first.
		if (levelData.dialogId != -1) {
			dialogRequester.requestDialog(levelData.dialogId);
    }
  	if (levelData.solution != null
				&& !levelData.solution.isEmpty()) {
			this.hintMoves = levelData.solution;
		} else {
			this.hintMoves = null;
		}
		onUseLimitChanged(hintLimit);
  }
  
  public final void setDialogRequester(DialogRequester dialogRequester) {
  	this.dialogRequester=dialogRequester;			
	}
  
  public final void setLevelCompleteListener(LevelCompleteListener levelCompleteListener) {
  	this.levelCompleteListener = levelCompleteListener;
  }
  
@Override
protected final void onLevelStart() {
	Log.w(getClass().getName(),"开始新的关卡");
}

@Override
protected final void onLevelCleared() {
}

/**
 * A level counts as at its start as long as no move has been recorded.
 */
@Override
public final boolean isAtStart() {
	return moves.isEmpty();
}

public final void undo() {
	nextButton.setVisibility(View.INVISIBLE);
	nextSmallButton.setVisibility(View.INVISIBLE);
  retryButton.setVisibility(View.INVISIBLE);
	// The initial layout can't be undone. The last snapshot and move are popped, and restoreState
	// then pops the new last snapshot and records it again. For example, turns 3 and moves 2
	// become turns 2 and moves 1.
	if (state.turns.size() > 1) {
		++undoCount;
		state.turns.remove(state.turns.size() - 1);
		moves.remove(moves.size() - 1);
		updateTurnText();
		updateHint();
		restoreState(state);
	}
}

public final void reset() {
	nextButton.setVisibility(View.INVISIBLE);
	retryButton.setVisibility(View.INVISIBLE);
	nextSmallButton.setVisibility(View.INVISIBLE);
	++resetCount;
	// Only the initial layout is kept, so the undo history is lost.
	State.Turn firstTurn = (State.Turn) state.turns.get(0);
	state.turns.clear();
	state.turns.add(firstTurn);
	moves.clear();
	updateHint();
	updateTurnText();
	restoreState(state);
}
    
}
