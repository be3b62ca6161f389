/*
 * Drives the torch of the first listed camera and keeps mIsOn in step with it through a torch
 * callback, which broadcasts each change. switchState only asks for the opposite mode. mIsOn and
 * the broadcast change when the callback reports the new mode, not inside switchState. cleanUp
 * unregisters the callback and then turns a lit torch off.
 */
package com.evrotia.goscreenlock.theme.cjpzing.switcher.handler;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import com.evrotia.goscreenlock.theme.cjpzing.switcher.BroadcastBean;

/**
 * <br>
 * 类描述: 手电筒, the first camera's torch
 * 
 */
class FlashLightHandler implements ISwitcherable {

	private Context mContext;
	private CameraManager mCameraManager;
	private String mCameraId;
	private boolean mIsOn = false;
	private CameraManager.TorchCallback mCallback;

	public FlashLightHandler(Context context) {
		mContext = context;
		mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] ids = mCameraManager.getCameraIdList();
			if (ids.length > 0) {
				// mCameraId stays null when there is no camera or the list cannot be read;
				// setTorch then does nothing.
				mCameraId = ids[0];
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		mCallback = new CameraManager.TorchCallback() {
			@Override
			public void onTorchModeChanged(String cameraId, boolean enabled) {
				// The callback fires for every camera's torch, so only the chosen id updates
				// mIsOn.
				if (cameraId.equals(mCameraId)) {
					mIsOn = enabled;
					broadCastState();
				}
			}
		};
		// The callbacks run on the looper of the thread that builds this handler, which is the
		// main thread in FlashlightOpenService.onCreate.
		mCameraManager.registerTorchCallback(mCallback, new Handler());
	}

	private void setTorch(boolean on) {
		if (mCameraId != null) {
			try {
				mCameraManager.setTorchMode(mCameraId, on);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void switchState() {
		setTorch(!mIsOn);
	}

	@Override
	public void broadCastState() {
		Intent intent = new Intent(BroadcastBean.FLASH_LIGHT);
		intent.putExtra(BroadcastBean.STATUS, mIsOn ? 1 : 0);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void cleanUp() {
		if (mCallback != null) {
			mCameraManager.unregisterTorchCallback(mCallback);
			mCallback = null;
			// The torch is switched off after the callback is unregistered, so this change sends
			// no state broadcast.
			if (mIsOn) {
				setTorch(false);
			}
		}
	}

	@Override
	public int getSwitchType() {
		// This matches key 4, under which FlashlightOpenService registers this handler.
		return 4;
	}
}
