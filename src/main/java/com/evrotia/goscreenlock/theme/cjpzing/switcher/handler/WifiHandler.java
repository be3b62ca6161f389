/*
 * Toggles Wi-Fi through WifiManager and reports it as on or off. The state is read live each time,
 * with enabling counted as on. A receiver on Wi-Fi state changes rebroadcasts every transition,
 * and switchState broadcasts right after its request.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;

/**
 * <br>
 * 类描述: wifi
 * 
 */
class WifiHandler implements ISwitcherable {

	private Context mContext;
	private WifiManager mWifiManager;
	private BroadcastReceiver mReceiver;

	public WifiHandler(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadCastState();
			}
		};
		context.registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	private boolean isOn() {
		// ENABLING counts as on, so the icon does not dim while Wi-Fi starts.
		int state = mWifiManager.getWifiState();
		// Pressing while ENABLING reads as on, so setWifiEnabled(false) is requested. Pressing
		// while DISABLING reads as off, so Wi-Fi is asked to turn on.
		return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
	}

	@Override
	public void switchState() {
		mWifiManager.setWifiEnabled(!isOn());
		// This immediate broadcast can still show the old state. The receiver's later broadcasts
		// carry each state change after it.
		broadCastState();
	}

	@Override
	public void broadCastState() {
		Intent intent = new Intent(BroadcastBean.WIFI_CHANGE);
		intent.putExtra(BroadcastBean.STATUS, isOn() ? 1 : 0);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void cleanUp() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	public int getSwitchType() {
		// This matches key 1, under which FlashlightOpenService registers this handler.
		return 1;
	}
}
