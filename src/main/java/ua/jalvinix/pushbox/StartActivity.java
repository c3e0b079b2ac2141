/*
 * Forwards the launch to HomeActivity with setActive 1 and finishes itself, so pressing back from
 * the home screen does not return to this empty screen.
 */
package ua.jalvinix.pushbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher's entry: opens the home screen on the first level set. */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, HomeActivity.class).putExtra("setActive", 1));
		finish();
	}
}
