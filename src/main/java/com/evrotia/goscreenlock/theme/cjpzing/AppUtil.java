/*
 * Sends requests to the lock-screen host and gives touch feedback. sendUnlockWithIntent broadcasts
 * the unlock action with three extras, and getvibrator vibrates only while RootView's shared
 * sIsquake flag is on.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.evrotia.goscreenlock.theme.cjpzing.view.RootView;

public class AppUtil {

	/** The unlock request to the lock-screen host. */
	public static final String ACTION_UNLOCK = "com.evrotia.goscreenlock.theme.cjpzing.unlock";

	/**
	 * Asks the host to unlock. type is null for a plain unlock, or "phone", "sms", "themepreview";
	 * the two trailing arguments go with it as given.
	 */
	public static void sendUnlockWithIntent(Context context, String type, String packageName,
			String className) {
		// All three extras are always put, even when a value is null, so the receiver finds the
		// keys "type", "packagename" and "classname" on every unlock.
		Intent intent = new Intent(ACTION_UNLOCK);
		intent.putExtra("type", type);
		intent.putExtra("packagename", packageName);
		intent.putExtra("classname", className);
		context.sendBroadcast(intent);
	}

	/** A short vibration, only while the host's isquake is on. */
	public static void getvibrator(Context context) {
		// The flag is read on every call, so changing sIsquake takes effect on the next touch; the
		// pulse lasts 50 ms.
		if (RootView.sIsquake) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
	}
}
