/*
 * Stand-in for the Apsalar analytics SDK, which no registry serves: it logs each event with its
 * name/value pairs instead of sending it.
 */
package com.apsalar.sdk;

import android.util.Log;

import java.util.Arrays;

public final class c {
	private c() {
	}

	/** Records the event with its attribute name/value pairs. */
	public static void a(String event, Object... attributes) {
		Log.i("Apsalar", event + " " + Arrays.toString(attributes));
	}
}
