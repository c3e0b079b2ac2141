/*
 * Binds a cursor of Levels rows to grid cells. newView makes a styled TextView that sends its taps
 * back to this adapter, and bindView writes the number, the progress mark and the level id.
 * onClick then starts LevelActivity with that id.
 */
package ua.jalvinix.pushbox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * The level grid of a set: each cell shows the level's number and its progress, and a tap on it
 * opens the level.
 */
final class LevelGridAdapter extends CursorAdapter implements View.OnClickListener {
	private final HomeActivity home;
	private final Typeface font;
	private final String[] progressMarks;

	LevelGridAdapter(Context context, HomeActivity home, Cursor cursor, Typeface font) {
		// autoRequery is false, so the cursor is never requeried on its own; like any
		// CursorAdapter, it needs an _id column.
		super(context, cursor, false);
		this.home = home;
		this.font = font;
		// The array is indexed by Done, so it needs entries for 0, OVER (1) and DONE (2).
		progressMarks = context.getResources().getStringArray(R.array.level_progress);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TextView cell = new TextView(context);
		cell.setTypeface(font);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.WHITE);
		cell.setTextSize(24);
		cell.setOnClickListener(this);
		return cell;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText((cursor.getPosition() + 1) + "\n"
				+ progressMarks[cursor.getInt(cursor.getColumnIndexOrThrow("Done"))]);
		// Cells are reused for other rows, so the id tag is rewritten on every bind; the number
		// shown is the cursor position plus one, so the third row reads 3.
		view.setTag(cursor.getString(cursor.getColumnIndexOrThrow("Map")));
	}

	@Override
	public void onClick(View cell) {
		Intent intent = new Intent(home, LevelActivity.class);
		intent.putExtra("level", (String) cell.getTag());
		// The set comes from home.currentSet at the moment of the tap, not from the cursor.
		intent.putExtra("set", home.currentSet);
		home.startActivity(intent);
	}
}
