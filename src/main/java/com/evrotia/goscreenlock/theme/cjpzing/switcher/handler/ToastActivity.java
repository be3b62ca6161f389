/*
 * Shows a toast for a string resource id passed in the stringId extra, then finishes at once.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Shows the string whose id comes in the stringId extra as a Toast, then finishes; it has no
 * window of its own to see.
 */
public class ToastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must pass stringId, because the default 0 names no string resource.
		Toast.makeText(this, getIntent().getIntExtra("stringId", 0), Toast.LENGTH_LONG).show();
		// Finishing inside onCreate leaves no activity running, while the toast stays on screen
		// for LENGTH_LONG.
		finish();
	}
}
