/*
 * Plays the lock-screen host under Robolectric. HostActivity builds a RootView from the start
 * extras and forwards its lifecycle to it. Host builds that Activity and runs by hand the services
 * the theme starts or stops. The static helpers idle the main looper, send drags and collect
 * visible text. The start test sets a manual city and waits for page 2's weather, then prints and
 * draws page 1, drags to page 2, prints and draws it, and tears everything down.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.cjpzing.view.RootView;
import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.CityBean;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.WeatherSettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The example host: it does the lock-screen host's part under Robolectric, and no more. Run it with
 * {@code mvn -q test -Dtest=LockScreenExample} (start the weather stand-in first to see weather):
 * it prints what page 1 and page 2 show and writes target/lockscreen-page1.png and -page2.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenExample {

	/** The host Activity: it creates RootView for itself and drives it in its own lifecycle. */
	public static class HostActivity extends Activity {
		public RootView rootView;
		/** The type of each unlock request received, "null" for a plain unlock. */
		public final List<String> unlocks = new ArrayList<String>();

		private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// String.valueOf turns a missing extra into "null", so tests compare plain
				// strings. Each request also finishes the Activity.
				String type = intent.getStringExtra("type");
				System.out.println("unlock request: type=" + type);
				unlocks.add(String.valueOf(type));
				finish();
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// This receives unlock requests for the Activity's whole life. onDestroy unregisters
			// it, after RootView's own teardown.
			registerReceiver(mUnlockReceiver, new IntentFilter(AppUtil.ACTION_UNLOCK));
			rootView = new RootView(this);
			setContentView(rootView);
			rootView.onActivity(this);
			rootView.onStart(getIntent().getExtras());
		}

		@Override
		protected void onResume() {
			super.onResume();
			rootView.onResume();
		}

		@Override
		protected void onPause() {
			rootView.onPause();
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			rootView.onDestroy();
			unregisterReceiver(mUnlockReceiver);
			super.onDestroy();
		}
	}

	/** Every key that RootView.onStart reads. */
	public static Bundle startBundle(boolean isWeatherServiceOpened) {
		// The battery level of 75 is what LockScreenTest expects to see as an mBatteryLevel of
		// 270, that is 75 × 3.6. All three temperatures take the same RootView constant.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", true);
		bundle.putString("dateformat", "default");
		bundle.putBoolean("isquake", true);
		bundle.putInt("istime24", 0);
		bundle.putInt("call", 0);
		bundle.putInt("sms", 0);
		bundle.putInt("batterystate", 0);
		bundle.putInt("batterylevel", 75);
		bundle.putInt("lockbg", 0);
		bundle.putBoolean("isfullscreen", false);
		bundle.putBoolean("isweatherserviceopened", isWeatherServiceOpened);
		bundle.putString("cityname", "Shenzhen");
		bundle.putInt("weathertype", 1);
		bundle.putFloat("currtemperature", RootView.S_MAX_TEMPERTURE);
		bundle.putFloat("hightemperature", RootView.S_MAX_TEMPERTURE);
		bundle.putFloat("lowtemperature", RootView.S_MAX_TEMPERTURE);
		return bundle;
	}

	/**
	 * The running lock screen: the host Activity, plus Android's part for the services the theme
	 * starts and stops, which Robolectric only records.
	 */
	public static class Host {
		public final ActivityController<HostActivity> controller;
		public final HostActivity activity;
		/**
		 * Controllers are keyed by class name, so a repeated start reuses the created service and
		 * a stop can find it.
		 */
		private final Map<String, ServiceController<?>> mServices = new HashMap<String, ServiceController<?>>();

		public Host(Bundle bundle) {
			// setup() runs create, start and resume and makes the window visible, so views are
			// laid out before a test reads their sizes.
			controller = Robolectric.buildActivity(HostActivity.class, new Intent().putExtras(bundle)).setup();
			activity = controller.get();
			runServices();
		}

		@SuppressWarnings("unchecked")
		public void runServices() {
			ShadowApplication app = shadowOf(activity.getApplication());
			Intent intent;
			// Starts are drained before stops. A service started and stopped in the same batch is
			// therefore created, given its command, and then destroyed.
			while ((intent = app.getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				// Only the first start of a class creates the service. Every start delivers its
				// own intent through startCommand.
				if (!mServices.containsKey(name)) {
					try {
						mServices.put(name, Robolectric.buildService(
								(Class<android.app.Service>) Class.forName(name), intent).create());
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
				mServices.get(name).withIntent(intent).startCommand(0, 0);
			}
			while ((intent = app.getNextStoppedService()) != null) {
				ServiceController<?> service = mServices.remove(intent.getComponent().getClassName());
				// A stop for a service never started here is ignored.
				if (service != null) {
					service.destroy();
				}
			}
		}

		public void destroy() {
			// The following runServices destroys the services the theme stops during its teardown.
			controller.pause().stop().destroy();
			runServices();
		}

		/** Page n's layout (0 or 1) inside the pager. */
		public ViewGroup page(int n) {
			// The pager is RootView's first child, and its third child is the container of both
			// pages.
			ViewGroup pager = (ViewGroup) activity.rootView.getChildAt(0);
			return (ViewGroup) ((ViewGroup) pager.getChildAt(2)).getChildAt(n);
		}

		/** A finger going down at (x, y), moving through the given points and lifting; then idles. */
		public void drag(View target, float x, float y, float... moves) {
			// All events share one down time and event time. Moves are x,y pairs, so an odd count
			// throws ArrayIndexOutOfBoundsException. The lift happens at the last point given, or
			// at (x, y) when there are no moves.
			long down = SystemClock.uptimeMillis();
			target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 0; i < moves.length; i += 2) {
				x = moves[i];
				y = moves[i + 1];
				target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds or 5 s pass; true when it held. */
	public static boolean waitFor(BooleanSupplier condition) {
		// This uses wall-clock time, so work on other threads gets up to 5 s to finish. The
		// condition is checked after each idle, about every 20 ms.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** All text shown in the view, in order. */
	public static String texts(View view) {
		// An INVISIBLE or GONE view drops its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Buttons are TextViews too. Each text gets a trailing space, so single-character
			// views read as "1 2 3 4 ", which the tests' patterns rely on.
			return ((TextView) view).getText() + " ";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	@Test
	public void start() throws Exception {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 128);
		// The city is stored with manual location before the host starts, while the bundle reports
		// the host's weather service as closed.
		WeatherSettingUtil.setLocationWay(RuntimeEnvironment.getApplication(), 0);
		WeatherSettingUtil.setCity(RuntimeEnvironment.getApplication(), new CityBean("sz", "Shenzhen"));
		Host host = new Host(startBundle(false));
		final TextView weatherCity = (TextView) ((ViewGroup) host.page(1).getChildAt(0)).getChildAt(0);
		// The wait ends when the label holds text other than "--", or after 5 s. Its result is
		// ignored, so the run goes on without weather.
		waitFor(() -> weatherCity.getText().length() > 0 && !"--".contentEquals(weatherCity.getText()));
		System.out.println("page 1: " + texts(host.page(0)));
		snapshot(host, "page1");
		int width = host.activity.rootView.getWidth();
		// This drags right to left from 90% to 10% of the width, 80% in all, well past the 20%
		// that LockScreenTest shows is needed to flip the page.
		host.drag(host.activity.rootView, width * 0.9f, 300, width * 0.5f, 300, width * 0.1f, 300);
		// Page 2's left within its container, plus the container's left, is 0 once the pager has
		// settled on page 2.
		waitFor(() -> host.page(1).getLeft() + ((View) host.page(1).getParent()).getLeft() == 0);
		System.out.println("page 2: " + texts(host.page(1)));
		snapshot(host, "page2");
		host.destroy();
	}

	private static void snapshot(Host host, String name) throws Exception {
		View root = host.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if target does not exist in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/lockscreen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/lockscreen-" + name + ".png");
	}
}
