/*
 * Reports and toggles the Bluetooth adapter through BLUE_TOOTH_CHANGE broadcasts. A receiver
 * registered in the constructor reacts to adapter state changes and to airplane-mode changes by
 * calling broadCastState. switchState reads the state through isOn, then enables or disables the
 * adapter, or shows a tip through ToastActivity when it cannot. The toggle result reaches
 * listeners later, through the adapter's own state broadcast. cleanUp unregisters the receiver.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.evrotia.goscreenlock.theme.cjpzing.R;
import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;

/**
 * <br>
 * 类描述: 蓝牙
 * 
 * 
 */
class BlueToothHandler implements ISwitcherable {
	/**
	 * ON and OFF are isOn's own codes. DISABLE and AIR_DISABLE are negative, so they never clash
	 * with the BluetoothAdapter STATE_ constants (10 to 13) in the switch statements.
	 */
	private final static int ON = 1;
	private final static int OFF = 0;
	private final static int DISABLE = -1;
	private final static int AIR_DISABLE = -2;

	private static final String TAG = "BlueToothHandler";

	private Context mContext;
	private BluetoothAdapter mAdapter;

	class BlueToothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			broadCastState();
		}
	}

	private BlueToothReceiver mReciver;

	public BlueToothHandler(Context context) {
		mContext = context;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		mReciver = new BlueToothReceiver();
		// The receiver stays registered until cleanUp. Both actions lead to the same state
		// re-read.
		context.registerReceiver(mReciver, filter);
	}

	public int isOn() {
		if (mAdapter == null) {
			return DISABLE;
		}

		// Airplane mode counts only below Honeycomb (API 11). On later versions it never yields
		// AIR_DISABLE.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& Settings.System.getInt(mContext.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			return AIR_DISABLE;
		}

		int state = mAdapter.getState();
		// STATE_TURNING_ON counts as ON, so a tap while the adapter is starting calls disable.
		// STATE_TURNING_OFF falls through to OFF, so a tap while it is stopping calls enable.
		if (state == BluetoothAdapter.STATE_ON
				|| state == BluetoothAdapter.STATE_TURNING_ON) {
			return ON;
		}

		return OFF;
	}

	/**
	 * Builds and sends the same broadcast as broadCastState.
	 */
	public void sendBroacast() {
		Intent intents = new Intent(BroadcastBean.BLUE_TOOTH_CHANGE);

		boolean isAirPlane = Settings.System.getInt(
				mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

		int state = isAirPlane ? AIR_DISABLE : (mAdapter != null ? mAdapter
				.getState() : DISABLE);

		// Transitional states send nothing; the final STATE_ON or STATE_OFF arrives later through
		// ACTION_STATE_CHANGED and triggers a broadcast then. For example, getState() == 12
		// (STATE_ON) sends STATUS 1.
		switch (state) {
		case BluetoothAdapter.STATE_TURNING_OFF:
		case BluetoothAdapter.STATE_TURNING_ON:
			break;

		case BluetoothAdapter.STATE_OFF:
			intents.putExtra(BroadcastBean.STATUS, 0);
			mContext.sendBroadcast(intents);
			break;
		case BluetoothAdapter.STATE_ON:
			intents.putExtra(BroadcastBean.STATUS, 1);
			mContext.sendBroadcast(intents);
			break;

		case AIR_DISABLE:
		case DISABLE:
			intents.putExtra(BroadcastBean.STATUS, 2);
			mContext.sendBroadcast(intents);
			break;

		default:
			break;
		}
	}

	@Override
	public void switchState() {
		Intent i = new Intent(BroadcastBean.CLICKABLE_BLUTH);
		mContext.sendBroadcast(i);
		int state = isOn();
		if (state == ON) {
			try {
				// If disable throws SecurityException, a toast request carrying the
				// bluetooth_internal_error text is broadcast, followed by FAILED_BLUTH.
				mAdapter.disable();
			} catch (SecurityException e) {
				Intent toastIntent = new Intent(
						"com.gau.go.launcherex.gowidget.framework.ACTION_GO_WIDGET_TOAST_SWITCH");
				toastIntent
						.putExtra(
								"extra_toast_string",
								mContext.getResources().getString(
										R.string.bluetooth_internal_error));
				mContext.sendBroadcast(toastIntent);
				try {
					Intent intent = new Intent(BroadcastBean.FAILED_BLUTH);
					mContext.sendBroadcast(intent);
				} catch (ActivityNotFoundException anfe) {
				}
			}
		} else if (state == OFF) {
			// Listeners learn the new state when the adapter posts ACTION_STATE_CHANGED.
			mAdapter.enable();

		} else if (state == AIR_DISABLE) {
			// The current state, STATUS 2, is broadcast first so listeners reset the toggle, then
			// ToastActivity shows the airplane-mode tip.
			sendBroacast();
			Intent i1 = new Intent(mContext, ToastActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity.
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i1.putExtra("stringId", R.string.bluetooth_airplane_on_tips);
			mContext.startActivity(i1);
		} else {
			// Reached only for DISABLE, meaning no adapter exists.
			sendBroacast();
			Intent i1 = new Intent(mContext, ToastActivity.class);
			i1.putExtra("stringId", R.string.bluetooth_no_adapter);
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i1);
		}
	}

	@Override
	public void broadCastState() {
		Intent intents = new Intent(BroadcastBean.BLUE_TOOTH_CHANGE);

		boolean isAirPlane = Settings.System.getInt(
				mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

		int state = isAirPlane ? AIR_DISABLE : (mAdapter != null ? mAdapter
				.getState() : DISABLE);

		// Same mapping as sendBroacast: transitional states are skipped, and both DISABLE and
		// AIR_DISABLE become STATUS 2.
		switch (state) {
		case BluetoothAdapter.STATE_TURNING_OFF:
		case BluetoothAdapter.STATE_TURNING_ON:
			break;

		case BluetoothAdapter.STATE_OFF:
			intents.putExtra(BroadcastBean.STATUS, 0);
			mContext.sendBroadcast(intents);
			break;
		case BluetoothAdapter.STATE_ON:
			intents.putExtra(BroadcastBean.STATUS, 1);
			mContext.sendBroadcast(intents);
			break;
		case AIR_DISABLE:
		case DISABLE:
			intents.putExtra(BroadcastBean.STATUS, 2);
			mContext.sendBroadcast(intents);
			break;

		default:
			break;
		}
	}

	@Override
	public void cleanUp() {
		// The null check makes repeated cleanUp calls unregister only once.
		if (mReciver != null) {
			mContext.unregisterReceiver(mReciver);
			mReciver = null;
		}
	}

	@Override
	public int getSwitchType() {
		return 15;
	}
}
