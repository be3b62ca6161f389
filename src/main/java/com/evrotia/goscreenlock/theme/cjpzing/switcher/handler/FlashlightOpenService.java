/*
 * Keeps one ISwitcherable per switch code in a SparseArray and routes the switch broadcast to
 * them. Code 0 makes every handler broadcast its state, codes 1 to 5 toggle one handler, and
 * anything else goes to the empty handler. Each handler registers its own listeners when it is
 * built, so onDestroy must unregister the receiver and call cleanUp on every handler.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.SparseArray;

/**
 * Answers the quick switches of page 2. The switch broadcast's switch_state is 0 to send every
 * state, or 1..5 to toggle Wi-Fi, mobile data, ringer, lamp and Bluetooth.
 */
public class FlashlightOpenService extends Service {

	public static final String ACTION_SWITCH = "com.evrotia.goscreenlock.theme.cjpzing.switch";

	/**
	 * The toggle branch relies on codes 1 to 5 all being present in this array.
	 */
	private SparseArray<ISwitcherable> mHandlers;
	private ISwitcherable mEmptyHandler;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandlers = new SparseArray<ISwitcherable>();
		mHandlers.put(1, new WifiHandler(this));
		mHandlers.put(2, new GprsHandler(this));
		mHandlers.put(3, new RingerHandler(this));
		mHandlers.put(4, new FlashLightHandler(this));
		mHandlers.put(5, new BlueToothHandler(this));
		// No switch toggles it, but its state goes out with the others.
		mHandlers.put(18, new AutoRotateHandler(this));
		mEmptyHandler = new EmptySwitchHandler();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without this extra reads as -1 and falls through to the empty
				// handler.
				int code = intent.getIntExtra("switch_state", -1);
				if (code == 0) {
					// SparseArray keeps its keys sorted, so valueAt walks codes in ascending order
					// and the handler at 18 answers last.
					for (int i = 0; i < mHandlers.size(); i++) {
						mHandlers.valueAt(i).broadCastState();
					}
				} else if (code >= 1 && code <= 5) {
					// get never returns null here, because onCreate registers all five codes.
					mHandlers.get(code).switchState();
				} else {
					mEmptyHandler.switchState();
				}
			}
		};
		registerReceiver(mReceiver, new IntentFilter(ACTION_SWITCH));
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops new switch requests from reaching handlers that are being
		// cleaned up.
		unregisterReceiver(mReceiver);
		for (int i = 0; i < mHandlers.size(); i++) {
			mHandlers.valueAt(i).cleanUp();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
