/*
 * Toggles the ringer between normal and silent and reports it. Any mode other than normal, vibrate
 * included, counts as not ringing. A receiver on the ringer-mode-changed broadcast reports changes
 * made elsewhere, and switchState broadcasts at once as well.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;

/**
 * <br>
 * 类描述: 铃声, STATUS 0 ring, 1 silent or vibrate
 * 
 */
class RingerHandler implements ISwitcherable {

	private Context mContext;
	private AudioManager mAudioManager;
	private BroadcastReceiver mReceiver;

	public RingerHandler(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadCastState();
			}
		};
		context.registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
	}

	private boolean isRing() {
		// Vibrate is not RINGER_MODE_NORMAL, so it counts as not ringing here.
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	@Override
	public void switchState() {
		// The switch never sets vibrate. NORMAL goes to SILENT, while SILENT or VIBRATE goes to
		// NORMAL.
		mAudioManager.setRingerMode(isRing() ? AudioManager.RINGER_MODE_SILENT
				: AudioManager.RINGER_MODE_NORMAL);
		broadCastState();
	}

	@Override
	public void broadCastState() {
		Intent intent = new Intent(BroadcastBean.RINGER_CHANGE);
		// STATUS here is 0 while ringing, the reverse of the 1-means-on convention of the Wi-Fi,
		// data and torch handlers.
		intent.putExtra(BroadcastBean.STATUS, isRing() ? 0 : 1);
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
		return 3;
	}
}
