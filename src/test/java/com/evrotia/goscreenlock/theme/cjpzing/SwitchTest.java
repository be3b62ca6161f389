/*
 * Tests page 2's switch row through Host. Wi-Fi, mobile data, ringer, torch and Bluetooth each
 * start from the system service's real state and change it on a tap, and the icon's alpha or
 * drawable shows the result. The brightness bar sets the window's brightness while dragging and
 * the system setting on release. Two small activities are checked on their own: ToastActivity for
 * the missing-Bluetooth tip and BrightnessSettingActivity.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.startBundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.Host;
import com.evrotia.goscreenlock.theme.cjpzing.switcher.handler.BrightnessSettingActivity;
import com.evrotia.goscreenlock.theme.cjpzing.switcher.handler.ToastActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Page 2's quick switches and brightness. */
public class SwitchTest extends HostTest {

	/** Starts a lock screen and lets the switches ask for every state. */
	private Host startSwitches(boolean isWeatherServiceOpened) {
		Host host = start(startBundle(isWeatherServiceOpened));
		// This advances looper time, not wall time, so work posted within 600 ms has run before
		// icons are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return host;
	}

	private static TextView switchView(Host host, int index) {
		// Index 0 is Wi-Fi, 1 data, 2 ringer, 3 torch, 4 Bluetooth and 5 the brightness bar.
		return (TextView) ((ViewGroup) host.page(1).getChildAt(1)).getChildAt(index);
	}

	private static Drawable icon(Host host, int index) {
		// Compound drawables come left, top, right, bottom, so [1] is the icon above the label.
		return switchView(host, index).getCompoundDrawables()[1];
	}

	private static void tap(Host host, int index) {
		switchView(host, index).performClick();
		// Idling lets the state change a click posts reach the icon.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiFollowsTheRealSettingWithTheHostsWeatherServiceToo() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		Host host = startSwitches(true);
		// An alpha of 76 of 255 marks a switch that is off, and the full 255 one that is on.
		assertEquals(76, icon(host, 0).getAlpha());
		tap(host, 0);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(255, icon(host, 0).getAlpha());
		tap(host, 0);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(76, icon(host, 0).getAlpha());
	}

	@Test
	public void dataFollowsTheRealSetting() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Data starts on, so the first tap turns it off.
		shadowOf(telephony).setDataEnabled(true);
		Host host = startSwitches(false);
		assertEquals(255, icon(host, 1).getAlpha());
		tap(host, 1);
		assertFalse(telephony.isDataEnabled());
		assertEquals(76, icon(host, 1).getAlpha());
	}

	@Test
	public void ringerTogglesNormalAndSilent() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate is not normal, so the label reads Silent. Taps then alternate between normal and
		// silent.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Host host = startSwitches(false);
		assertEquals("Silent", switchView(host, 2).getText().toString());
		tap(host, 2);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("Ring", switchView(host, 2).getText().toString());
		tap(host, 2);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertSame(field(host.page(1).getChildAt(1), "mSilent"), icon(host, 2));
	}

	@Test
	public void lampTurnsTheTorchOnAndOffAtDestroy() {
		CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		// Camera "0" with default characteristics gives the torch a device.
		shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		Host host = startSwitches(false);
		tap(host, 3);
		assertTrue(shadowOf(camera).getTorchMode("0"));
		assertSame(field(host.page(1).getChildAt(1), "mLightOn"), icon(host, 3));
		tap(host, 3);
		assertFalse(shadowOf(camera).getTorchMode("0"));
		// The torch is left on here, so destroy must be what turns it off.
		tap(host, 3);
		host.destroy();
		assertFalse(shadowOf(camera).getTorchMode("0"));
	}

	@Test
	public void bluetoothFollowsTheAdapter() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		Host host = startSwitches(false);
		assertEquals(76, icon(host, 4).getAlpha());
		tap(host, 4);
		assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
		// the system's broadcast, which Robolectric's adapter does not send
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// The icon follows the broadcast, not the tap.
		assertEquals(255, icon(host, 4).getAlpha());
	}

	@Test
	public void withoutBluetoothATapShowsTheTip() {
		// With no adapter, the tap changes nothing and starts ToastActivity instead.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Host host = startSwitches(false);
		tap(host, 4);
		assertEquals(76, icon(host, 4).getAlpha());
		Intent tip = shadowOf(host.activity.getApplication()).getNextStartedActivity();
		assertEquals(ToastActivity.class.getName(), tip.getComponent().getClassName());
		// Creating the Activity is enough for it to show the tip and finish.
		Activity toast = Robolectric.buildActivity(ToastActivity.class, tip).create().get();
		assertEquals(app.getString(R.string.bluetooth_no_adapter), ShadowToast.getTextOfLatestToast());
		assertTrue(toast.isFinishing());
	}

	@Test
	public void brightnessBarSetsTheWindowAndOnReleaseTheSetting() {
		Host host = startSwitches(false);
		// The bar starts at 128, the brightness HostTest.start wrote.
		SeekBar bar = (SeekBar) ((ViewGroup) host.page(1).getChildAt(1)).getChildAt(5);
		assertEquals(128, bar.getProgress());
		long down = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// a tap on the thumb that does not move it keeps the setting
		float thumb = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 128 / 255f;
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, thumb, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, thumb, y, 0));
		assertEquals(128, bar.getProgress());
		assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		// A new gesture reuses the down time and goes from the middle to 20% of the width.
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.2f, y, 0));
		int progress = bar.getProgress();
		assertTrue(progress > 0 && progress < 128);
		// While dragging, the window brightness is progress / 255.
		assertEquals(progress / 255f, host.activity.getWindow().getAttributes().screenBrightness, 0.001f);
		// dragged to the very left the bar reads 0, which the window never takes
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, -10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, -10, y, 0));
		assertEquals(0, bar.getProgress());
		assertEquals(progress / 255f, host.activity.getWindow().getAttributes().screenBrightness, 0.001f);
		// On release, the setting keeps the last progress the window took, not the 0 the bar
		// shows.
		assertEquals(progress, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
	}

	@Test
	public void brightnessActivityAppliesTheSettingAndCloses() {
		// 51 / 255 = 0.2, the window value asserted below.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		Activity activity = Robolectric.buildActivity(BrightnessSettingActivity.class).create().get();
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertFalse(activity.isFinishing());
		// The Activity finishes by itself within 20 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(activity.isFinishing());
	}
}
