/*
 * Tests the lock screen through Host. It covers page 1's text and battery arc, the 12-hour clock
 * across a tick, Chinese names, and the next-alarm line. It also covers host events sent to
 * onMonitor, paging by drag, a background choice kept across restarts, the drifting and tilted
 * circles, and what pause, resume and destroy stop and release. Views are reached by child index
 * and private fields through field, so a layout change or a field rename breaks these tests.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.startBundle;
import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.texts;
import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.Host;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.BgCircleCell;
import com.evrotia.goscreenlock.theme.cjpzing.view.UnlockView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Page 1, the clock, host events, paging, background choice and animation, lifecycle. */
public class LockScreenTest extends HostTest {

	private static ViewGroup pager(Host host) {
		// The children the tests use are 0 the background, 1 the circles view, 2 the page
		// container and 3 the dots.
		return (ViewGroup) host.activity.rootView.getChildAt(0);
	}

	/** A time zone in which it is now the given hour. */
	private static TimeZone zoneAt(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Example: noon wanted at UTC hour 3 gives (12 - 3 + 36) % 24 - 12 = 9; midnight wanted at
		// UTC hour 20 gives 16 - 12 = 4, and 20 + 4 wraps to 0. Adding 36 keeps the operand
		// positive, and the offset stays within -12..11.
		int offset = (hour - utcHour + 36) % 24 - 12;
		// "%+03d" adds the sign and pads, so 9 becomes "+09" and -5 becomes "-05".
		return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
	}

	@Test
	public void startShowsPageOne() {
		Host host = start(startBundle(true));
		String page = texts(host.page(0));
		// The pattern expects each clock digit as its own text, then AM or PM, an upper-case day
		// name, and the year and upper-case month joined by a comma.
		assertTrue(page, page.matches("\\d \\d \\d \\d (AM|PM) [A-Z]+DAY \\d{4},[A-Z]+ "));
		// A level of 75 shows as 270, that is 75 × 3.6.
		assertEquals(270f, (Float) field(host.page(0).getChildAt(0), "mBatteryLevel"), 0.01f);
		assertTrue(host.page(0).getChildAt(1) instanceof UnlockView);
		assertNotNull(pager(host).getChildAt(0).getBackground());
		assertFalse(((List<?>) field(pager(host).getChildAt(1), "mBgCircleCells")).isEmpty());
		// While page 1 is current, the first dot shows the on drawable.
		assertSame(field(pager(host), "mIndicatorOn"), ((ViewGroup) pager(host).getChildAt(3)).getChildAt(0).getBackground());
	}

	@Test
	public void twelveHourClockShowsTwelveAndFollowsTicks() {
		TimeZone saved = TimeZone.getDefault();
		try {
			// At noon the 12-hour clock must show 12, not 0.
			TimeZone.setDefault(zoneAt(12));
			Host host = start(startBundle(true));
			assertTrue(texts(host.page(0)), texts(host.page(0)).matches("1 2 \\d \\d PM .*"));
			// Midnight must also read 12. The tick broadcast makes the clock read the time again.
			TimeZone.setDefault(zoneAt(0));
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			waitFor(() -> texts(host.page(0)).contains(" AM "));
			assertTrue(texts(host.page(0)), texts(host.page(0)).matches("1 2 \\d \\d AM .*"));
		} finally {
			// Restoring the default zone keeps later tests on the normal clock.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN-w360dp-h640dp-xxhdpi")
	public void chineseNamesAndHiddenDate() {
		Host host = start(startBundle(true));
		// The weekday shows as 星期 plus one character, and the month as a number followed by 月.
		assertTrue(texts(host.page(0)), texts(host.page(0)).matches(".* 星期. \\d{4},\\d+月 "));
		Bundle bundle = startBundle(true);
		bundle.putBoolean("isdisplaydate", false);
		host.destroy();
		// Without the date, page 1 shows no visible text at all.
		assertEquals("", texts(start(bundle).page(0)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nextAlarmShowsUnderTheDate() {
		long alarm = 1767000000000L;
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED,
				String.valueOf(alarm));
		Host host = start(startBundle(true));
		// The expected text is formatted in the default locale and zone.
		String shown = new SimpleDateFormat("EE HH:mm").format(new Date(alarm));
		assertTrue(texts(host.page(0)), texts(host.page(0)).endsWith(shown + " "));
		// Laid out whole, not cut off at the bottom of the clock block.
		TextView label = (TextView) field(host.page(0).getChildAt(0), "mClockView");
		// NATIVE graphics measures text for real, so this checks that at least one full line fits.
		assertTrue(label.getHeight() + " px", label.getHeight() >= label.getLineHeight());
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
		// Pause then resume makes the theme read the setting again, and an empty value removes the
		// line.
		host.controller.pause().resume();
		assertFalse(texts(host.page(0)).contains(shown));
	}

	@Test
	public void hostEventsMoveTheArcAndShowTheGuide() {
		Host host = start(startBundle(true));
		Bundle event = new Bundle();
		event.putString("type", "batterylevel");
		event.putInt("param", 50);
		// A level of 50 moves the arc to 180, the same 3.6 per percent.
		host.activity.rootView.onMonitor(event);
		assertEquals(180f, (Float) field(host.page(0).getChildAt(0), "mBatteryLevel"), 0.01f);
		event.putString("type", "themepreview");
		event.putInt("param", 1);
		host.activity.rootView.onMonitor(event);
		// themepreview with 1 shows page 1's third child and stores 1 under theme_shared_key in
		// the ThemeProvider.
		assertEquals(View.VISIBLE, host.page(0).getChildAt(2).getVisibility());
		assertEquals(1, themeSetting("theme_shared_key"));
	}

	private int themeSetting(String key) {
		Cursor cursor = app.getContentResolver().query(
				Uri.parse("content://com.evrotia.goscreenlock.theme.cjpzing.ThemeProvider"), null, null, null, null);
		// This needs the provider to return at least one row, and only the first row is read.
		cursor.moveToFirst();
		int value = cursor.getInt(cursor.getColumnIndex(key));
		cursor.close();
		return value;
	}

	@Test
	public void dragsPastTwentyPercentFlipThePage() {
		Host host = start(startBundle(true));
		ViewGroup pager = pager(host);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pager.getChildAt(2).getLayoutParams();
		int width = pager.getWidth();
		// 60% to 50% is a 10% drag, under 20%, so the pager returns to page 1.
		host.drag(host.activity.rootView, width * 0.6f, 500, width * 0.5f, 500);
		// The check waits for the pager's animation flag to clear before reading the margin.
		assertTrue(waitFor(() -> !(Boolean) field(pager, "mAutoMoving")));
		assertEquals(0, params.leftMargin);
		assertEquals(0, field(pager, "mCurrPage"));
		// 80% to 50% is a 30% drag, so the pager flips to page 2.
		host.drag(host.activity.rootView, width * 0.8f, 500, width * 0.5f, 500);
		assertTrue(waitFor(() -> (Integer) field(pager, "mCurrPage") == 1));
		waitFor(() -> pager.getChildAt(2).getLeft() == -width);
		// The container's left margin moves by the full width, which puts page 2 at x 0.
		assertEquals(-width, params.leftMargin);
		ViewGroup dots = (ViewGroup) pager.getChildAt(3);
		assertSame(field(pager, "mIndicatorOn"), dots.getChildAt(1).getBackground());
		assertSame(field(pager, "mIndicatorOff"), dots.getChildAt(0).getBackground());
		// Page 2 uses the cached background under key 4.
		assertSame(((LruCache<Integer, ?>) field(pager, "mCache")).get(4), pager.getChildAt(0).getBackground());
	}

	@Test
	public void backgroundChoiceSurvivesARestart() {
		Host host = start(startBundle(true));
		ViewGroup choices = (ViewGroup) host.page(1).getChildAt(2);
		// The third choice sets mCache's background 2 and gives page 1's UnlockView the matching
		// entry of mBgBtns.
		choices.getChildAt(2).performClick();
		ViewGroup pager = pager(host);
		assertSame(((LruCache<Integer, ?>) field(pager, "mCache")).get(2), pager.getChildAt(0).getBackground());
		assertSame(((Object[]) field(pager, "mBgBtns"))[2], field(host.page(0).getChildAt(1), "mBtn"));
		host.destroy();

		// A fresh host must read back the saved choice.
		host = start(startBundle(true));
		pager = pager(host);
		assertSame(((LruCache<Integer, ?>) field(pager, "mCache")).get(2), pager.getChildAt(0).getBackground());
		assertSame(((Object[]) field(pager, "mBgBtns"))[2], field(host.page(0).getChildAt(1), "mBtn"));
		choices = (ViewGroup) host.page(1).getChildAt(2);
		// Only the chosen entry shows a marker as its second child.
		assertNotNull(((ViewGroup) choices.getChildAt(2)).getChildAt(1).getBackground());
		assertNull(((ViewGroup) choices.getChildAt(0)).getChildAt(1).getBackground());
		// a custom background from the host stays whatever is chosen
		host.activity.rootView.updateBG(1);
		Object background = pager.getChildAt(0).getBackground();
		choices.getChildAt(3).performClick();
		assertSame(background, pager.getChildAt(0).getBackground());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void circlesDriftNewOnesComeAndTiltPushesThem() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor must exist before start, so the circles view can register for it.
		sensors.addSensor(orientation);
		Host host = start(startBundle(true));
		View bgView = pager(host).getChildAt(1);
		assertTrue(sensors.hasListener((android.hardware.SensorEventListener) bgView));
		// The list is copied, so circles added later do not change what is compared.
		List<BgCircleCell> cells = new ArrayList<BgCircleCell>((List<BgCircleCell>) field(bgView, "mBgCircleCells"));
		float[] lefts = new float[cells.size()];
		for (int i = 0; i < lefts.length; i++) {
			lefts[i] = cells.get(i).getmRectF().left;
		}
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 0, 0, -20 }).build());
		// The circles move as they are drawn, and the 30 ms pauses let real time pass between
		// frames.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			bgView.draw(canvas);
			Thread.sleep(30);
		}
		for (int i = 0; i < lefts.length; i++) {
			assertTrue(cells.get(i).getmRectF().left > lefts[i]);
		}
		// every 2 s new ones may come, within the limits of their level
		List<BgCircleCell> added;
		// 7 s covers more than three 2 s rounds.
		long end = System.currentTimeMillis() + 7000;
		do {
			bgView.draw(canvas);
			Thread.sleep(50);
			added = new ArrayList<BgCircleCell>((List<BgCircleCell>) field(bgView, "mBgCircleCells"));
			// Only circles absent before the tilt remain after removeAll.
			added.removeAll(cells);
		} while (added.isEmpty() && System.currentTimeMillis() < end);
		assertFalse(added.isEmpty());
	}

	@Test
	public void pauseStopsResumeRestartsDestroyReleases() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Host host = start(startBundle(true));
		View root = host.activity.rootView;
		View bgView = pager(host).getChildAt(1);
		UnlockView unlock = (UnlockView) host.page(0).getChildAt(1);
		// RootView runs this update thread while it is resumed.
		Thread thread = (Thread) field(root, "mUpdateThread");
		assertTrue(thread.isAlive());
		long down = SystemClock.uptimeMillis();
		// A down at the horizontal middle, Values.getHeight(560) below the unlock view's top,
		// starts an unlock.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, root.getWidth() / 2f,
				unlock.getTop() + Values.getHeight(560), 0));
		assertTrue(unlock.getIsUnlocking());

		host.controller.pause();
		// Pause must end the thread within 1 s and remove the sensor listener.
		thread.join(1000);
		assertFalse(thread.isAlive());
		assertFalse(sensors.hasListener((android.hardware.SensorEventListener) bgView));
		host.controller.resume();
		// Resume starts a new thread, which is why the field is read again, and cancels the unlock
		// in progress.
		assertTrue(((Thread) field(root, "mUpdateThread")).isAlive());
		assertFalse(unlock.getIsUnlocking());

		host.destroy();
		// Destroy leaves no receiver for the weather, switch or time-tick actions.
		assertTrue(shadowOf(host.activity.getApplication()).getReceiversForIntent(
				new Intent("com.evrotia.goscreenlock.theme.cjpzing.weatherdfilter")).isEmpty());
		assertTrue(shadowOf(host.activity.getApplication()).getReceiversForIntent(
				new Intent("com.evrotia.goscreenlock.theme.cjpzing.switch")).isEmpty());
		assertTrue(shadowOf(host.activity.getApplication()).getReceiversForIntent(
				new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
	}
}
