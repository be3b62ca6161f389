/*
 * Runs the lock-screen theme's root layout. At construction it reads the screen size, caches a
 * shared typeface and registers a weather broadcast receiver. In onStart it rebuilds its state
 * from the host's bundle, creates one BottomDragLayout child and starts the flashlight service,
 * plus the weather service when needed. Later, onMonitor bundles and weather broadcasts update
 * stored counts and a WeatherInfo and forward them to that child; every forwarding method does
 * nothing while the child is null. A background thread, started in onResume and joined in onPause,
 * ticks each registered IUpdateable every 30 ms, and onDestroy stops both services and tears the
 * child down.
 */
package com.evrotia.goscreenlock.theme.cjpzing.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.cjpzing.Global;
import com.evrotia.goscreenlock.theme.cjpzing.switcher.handler.FlashlightOpenService;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.impl.IUpdateable;
import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.CityBean;
import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.WeatherInfo;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.DataBaseHandler;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.WeatherDataBean;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.WeatherSettingUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class RootView extends FrameLayout {

	private DisplayMetrics mDm = null;
	private Context mContext = null;
	private int mWidth = 480;
	private int mHeight = 800;
	private int mCall = 0;
	private int mSMS = 0;
	private int mBatteryState = 0;
	private int mBatteryLevel = 0;
	/**
	 * Static, so a value restored by onStart is seen class-wide and outlives this instance; when
	 * false, onStart shrinks Global.sScreenHeight by the status bar height.
	 */
	public static boolean sIsfullscreen = false;
	private int mLockBG = 0;

	/**
	 * Set once in init from the screen width; both stay false for widths from 400 to 700.
	 */
	private boolean mIsBigScreen = false;
	private boolean mIsSmallScreen = false;

	private BottomDragLayout mBottomDragLayout = null;

	/**
	 * Components ticked by the update thread; only addBottomDragLayout adds to it here, and
	 * onDestroy sets it to null.
	 */
	private LinkedList<IUpdateable> mUpdateList = null;

	/**
	 * One object is mutated by every weather path (saved bundle, database, onMonitor, broadcast),
	 * and the same object is passed to the child each time.
	 */
	private WeatherInfo mWeatherInfo = null;
	private BroadcastReceiver mReceiver = null;

	public static boolean sIsDisplayDate = true;
	public static boolean sIsquake = true;
	public static String sDateFormat = "default";
	private Activity mActivity = null;
	public static int sIsTime24 = 0;
	/**
	 * Loaded lazily from the font asset on the first construction and reused by later instances.
	 */
	public static Typeface sTypeface = null;
	int mTempCount = 1;

	/**
	 * Default temperature when a key is missing from the saved bundle or a weather broadcast; the
	 * weather branch of onMonitor does not use it.
	 */
	public static final int S_MAX_TEMPERTURE = 10000;

	public RootView(Context context) {
		super(context);
		init(context);
	}

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		mContext = context;

		mDm = context.getResources().getDisplayMetrics();
		mWidth = mDm.widthPixels;
		mHeight = mDm.heightPixels;
		Global.sScreenWidth = mWidth;
		Global.sScreenHeight = mHeight;

		Global.setScale(context);

		// For example, a width of 720 sets the big flag, 480 sets neither and 320 sets the small
		// one.
		if (mWidth > 700) {
			mIsBigScreen = true;
		} else if (mWidth < 400) {
			mIsSmallScreen = true;
		}

		mUpdateList = new LinkedList<IUpdateable>();

		// The receiver is registered from the constructor, so each instance must reach onDestroy
		// to unregister it.
		registerReceiver();

		mWeatherInfo = new WeatherInfo();

		if (sTypeface == null) {
			sTypeface = Typeface
					.createFromAsset(this.getContext().getAssets(), "font/venus.ttf");
		}
	}

	/**
	 * Passes mActivity as it stands, so onActivity must come first; the child spans the global
	 * screen width and is added to mUpdateList so the update thread ticks it.
	 */
	private void addBottomDragLayout() {
		mBottomDragLayout = new BottomDragLayout(mContext, mActivity);
		LayoutParams params = new LayoutParams(Global.sScreenWidth,
				LayoutParams.MATCH_PARENT, Gravity.LEFT);
		mBottomDragLayout.setLayoutParams(params);
		addView(mBottomDragLayout);
		mUpdateList.add(mBottomDragLayout);
	}

	public void onActivity(Activity theActivity) {
		mActivity = theActivity;
	}

	/**
	 * With a null bundle nothing happens: no child is created, so every later update method is a
	 * no-op.
	 */
	public void onStart(Bundle theSaveInstanceState) {
		Log.i("TEST", "onStart");
		if (theSaveInstanceState != null) {

			sIsDisplayDate = theSaveInstanceState.getBoolean("isdisplaydate");
			sDateFormat = theSaveInstanceState.getString("dateformat");
			sIsquake = theSaveInstanceState.getBoolean("isquake");
			sIsTime24 = theSaveInstanceState.getInt("istime24");

			mCall = theSaveInstanceState.getInt("call");
			mSMS = theSaveInstanceState.getInt("sms");
			mBatteryState = theSaveInstanceState.getInt("batterystate");
			mBatteryLevel = theSaveInstanceState.getInt("batterylevel");

			mLockBG = theSaveInstanceState.getInt("lockbg");
			sIsfullscreen = theSaveInstanceState.getBoolean("isfullscreen");

			if (!sIsfullscreen) {
				Global.sScreenHeight = Global.sScreenHeight
						- Global.getStatusBarHeight(mContext);
			}

			Values values = new Values();
			values.initValues(mWidth);

			// Missing keys fall back to service not opened, weather type 1 and S_MAX_TEMPERTURE
			// for all three temperatures.
			mWeatherInfo.setIsWeatherServiceOpened(theSaveInstanceState
					.getBoolean("isweatherserviceopened", false));
			mWeatherInfo.setCityName(theSaveInstanceState
					.getString("cityname"));
			mWeatherInfo.setWeatherType(theSaveInstanceState.getInt(
					"weathertype", 1));
			mWeatherInfo.setWeatherCurrTemperature(theSaveInstanceState
					.getFloat("currtemperature", S_MAX_TEMPERTURE));
			mWeatherInfo.setWeatherHighTemperature(theSaveInstanceState
					.getFloat("hightemperature", S_MAX_TEMPERTURE));
			mWeatherInfo.setWeatherLowTemperature(theSaveInstanceState
					.getFloat("lowtemperature", S_MAX_TEMPERTURE));

			// flash light service
			Intent intent = new Intent();
			intent.setClass(getContext(), FlashlightOpenService.class);
			getContext().startService(intent);

			if (!mWeatherInfo.getIsWeatherServiceOpened()) {// 服务未开启的情况下,获取db中存储的最后一次数据且与当前城市是一致的
				DataBaseHandler dbHandler = new DataBaseHandler(getContext());
				WeatherDataBean weatherDataBean = dbHandler.query();
				// With manual location, cached data is used only if its city id matches the
				// selected city, ignoring case; with automatic location it is used unless the
				// manual-to-auto flag is above zero.
				if (weatherDataBean != null) {
					// 是否自动定位
					boolean isAutoLocation = WeatherSettingUtil.getLocationWay(getContext()) == 1;
					// 是否从手动切换到自动
					boolean isManToAuto = WeatherSettingUtil.getIsManToAuto(getContext()) > 0;
					if (!isAutoLocation) {
						CityBean cityBean = WeatherSettingUtil
								.getCity(getContext());
						if (cityBean.getCityId().equalsIgnoreCase(
								weatherDataBean.getmCityId())) {
							mWeatherInfo.setCityName(weatherDataBean
									.getmCityName());
							mWeatherInfo.setWeatherType(weatherDataBean
									.getmWeatherType());
							mWeatherInfo.setWeatherCurrTemperature(weatherDataBean
									.getmWeatherCurrT());
							mWeatherInfo.setWeatherHighTemperature(weatherDataBean
									.getmWeatherHighT());
							mWeatherInfo.setWeatherLowTemperature(weatherDataBean
									.getmWeatherLowT());
							// 预览图
							mWeatherInfo.setPreviewData(weatherDataBean
									.getWeatherPreByteArray());
							// On a first onStart the child does not exist yet, so this send has no
							// effect; the values stay in mWeatherInfo and reach the child with the
							// send after addBottomDragLayout.
							sendWeatherInfo(true, mWeatherInfo);
						}
					} else if (!isManToAuto) {
						// 自动获取，不需要判断ID
						mWeatherInfo.setCityName(weatherDataBean.getmCityName());
						mWeatherInfo.setWeatherType(weatherDataBean
								.getmWeatherType());
						mWeatherInfo.setWeatherCurrTemperature(weatherDataBean
								.getmWeatherCurrT());
						mWeatherInfo.setWeatherHighTemperature(weatherDataBean
								.getmWeatherHighT());
						mWeatherInfo.setWeatherLowTemperature(weatherDataBean
								.getmWeatherLowT());
						// 预览图
						mWeatherInfo.setPreviewData(weatherDataBean
								.getWeatherPreByteArray());
						sendWeatherInfo(true, mWeatherInfo);
					}
				}

				// 启动天气服务
				Intent weatherIntent = new Intent();
				// The weather service is started only when the bundle says it is not already
				// running.
				weatherIntent.setClass(getContext(), WeatherService.class);
				getContext().startService(weatherIntent);
			}

			// The child must exist before the replay below, because every update method checks it
			// for null.
			addBottomDragLayout();
			// 更新天气数据
			sendWeatherInfo(true, mWeatherInfo);

			if (mBottomDragLayout != null) {
				mBottomDragLayout.setDisplayDate(sIsDisplayDate);
			}
			// Replays the counts, battery level and background index restored from the bundle into
			// the new child.
			updateBatteryState(mBatteryState);
			updateBatteryLevel(mBatteryLevel);
			updateCall(mCall);
			updateSMS(mSMS);
			updateBG(mLockBG);
		}
	}

	/**
	 * Expects a "type" string in the bundle; each known type stores its "param" value and forwards
	 * it, and unknown types are ignored.
	 */
	public void onMonitor(Bundle theBundle) {

		if (theBundle != null) {
			String aType = theBundle.getString("type");
			int param = theBundle.getInt("param");

			if (aType.equals("call")) {
				mCall = param;
				updateCall(param);
			} else if (aType.equals("sms")) {
				mSMS = param;
				updateSMS(param);
			} else if (aType.equals("batterystate")) {
				mBatteryState = param;
				updateBatteryState(param);
			} else if (aType.equals("batterylevel")) {
				mBatteryLevel = param;
				updateBatteryLevel(param);
			} else if (aType.equals("weather")) {
				// Bundle.getFloat returns 0 for an absent key here, unlike the S_MAX_TEMPERTURE
				// defaults used elsewhere; the update is not forced.
				String cityname = theBundle.getString("cityname");
				mWeatherInfo.setCityName(cityname);
				int weathertype = theBundle.getInt("weathertype");
				mWeatherInfo.setWeatherType(weathertype);
				float currtemperature = theBundle.getFloat("currtemperature");
				mWeatherInfo.setWeatherCurrTemperature(currtemperature);
				float highemperature = theBundle.getFloat("hightemperature");
				mWeatherInfo.setWeatherHighTemperature(highemperature);
				float lowtemperature = theBundle.getFloat("lowtemperature");
				mWeatherInfo.setWeatherLowTemperature(lowtemperature);
				sendWeatherInfo(false, mWeatherInfo);
			} else if (aType.equals("themepreview")) {

				// Only a non-zero param with an existing child writes theme_shared_key = 1 to the
				// theme content provider and then shows the guide view.
				if (theBundle.getInt("param") != 0) {
					if (mBottomDragLayout != null) {
						ContentValues values = new ContentValues();
						values.put("theme_shared_key", 1);
						getContext().getContentResolver().insert(
								Uri.parse("content://com.evrotia.goscreenlock.theme.cjpzing.ThemeProvider"),
								values);
						mBottomDragLayout.showGuiView(true);
					}
				}
			}
		}
	}

	public void updateSMS(int theSmsCount) {
		if (mBottomDragLayout != null) {
			mBottomDragLayout.updateSMS(theSmsCount);
		}
	}

	public void updateCall(int theCallCount) {
		if (mBottomDragLayout != null) {
			mBottomDragLayout.updatePhone(theCallCount);
		}
	}

	private void updateBatteryState(int param) {
	}

	private void updateBatteryLevel(int param) {
		if (mBottomDragLayout != null) {
			mBottomDragLayout.updateBatteryLevel(param);
		}
	}

	private void onUpdateAlarm() {
		if (mBottomDragLayout != null) {
			mBottomDragLayout.updateAlarmInfo();
		}
	}

	/**
	 * The thread is stopped and joined before the child pauses, so no tick reaches the child while
	 * it is paused.
	 */
	public void onPause() {
		Log.i("TEST", "onPause");
		stopUpdateThread();
		if (mBottomDragLayout != null) {
			mBottomDragLayout.onPause();
		}
	}

	/**
	 * The buffer flag is reset before the child resumes; startUpdateThread creates a thread only
	 * if none is alive.
	 */
	public void onResume() {
		Global.sIsBufferExist = false;

		if (mBottomDragLayout != null) {
			mBottomDragLayout.onResume();
		}
		Log.i("TEST", "onresume");
		startUpdateThread();
		invalidate();
		onUpdateAlarm();
	}

	/**
	 * Index 0 clears the background; any other index only tells the child to apply its custom
	 * background, without passing the index.
	 */
	public void updateBG(int thePicIndex) {
		if (thePicIndex == 0) {
			setBackgroundDrawable(null);
		} else {
			if (mBottomDragLayout != null) {
				mBottomDragLayout.setCustomBg();
			}
		}
	}

	/**
	 * Returning false leaves every touch unconsumed by this view, so it reaches the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * The services stop and the receiver is unregistered before the child is destroyed and all
	 * children are removed.
	 */
	public void onDestroy() {

		Intent intent = new Intent();
		intent.setClass(getContext(), FlashlightOpenService.class);
		getContext().stopService(intent);

		cleanWeather();

		setBackgroundDrawable(null);
		if (mBottomDragLayout != null) {
			mBottomDragLayout.onDestroy();
			mBottomDragLayout = null;
		}

		// The update thread checks mUpdateList for null, but only onPause or stopUpdateThread
		// stops it; they wait for it to end.
		mUpdateList.clear();
		mUpdateList = null;

		removeAllViews();
		mDm = null;
		mContext = null;
	}

	private Thread mUpdateThread = null;
	private int mCount = 0;

	public static final int UPDATE_SEPERATE = 30;

	/**
	 * A new thread is built only when none exists or the old one has ended, so repeated onResume
	 * calls never run two loops.
	 */
	public void startUpdateThread() {
		if (mUpdateThread == null || !mUpdateThread.isAlive()) {
			mUpdateThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (!Thread.currentThread().isInterrupted()) {
						try {
							// mCount goes 1, 2, …, 10; on the next tick it reaches 11, resets to 0
							// and 0 is passed, so the cycle repeats every 11 ticks, about 330 ms.
							mCount++;
							if (mCount > 10) {
								mCount = 0;
							}
							if (mUpdateList != null) {
								final Iterator<IUpdateable> iterator = mUpdateList
										.iterator();
								IUpdateable update;
								while (iterator.hasNext()) {
									update = iterator.next();
									if (update != null) {
										update.updateTogether(mCount);
									}
								}
							}
							// postInvalidate is used because this runs off the UI thread, where
							// invalidate may not be called.
							postInvalidate();
							Thread.sleep(UPDATE_SEPERATE);
						} catch (InterruptedException e) {
							// An interrupt during sleep clears the flag, so it is set again here
							// to make the while check end the loop.
							Thread.currentThread().interrupt();
							e.printStackTrace();
						}
					}
				}
			});
			mUpdateThread.start();
		}
	}

	public void stopUpdateThread() {
		if (mUpdateThread != null && mUpdateThread.isAlive()) {
			mUpdateThread.interrupt();
			// The thread stops at its next sleep or loop check and is waited for, so no tick runs
			// after a pause; the reference is dropped so start can create a fresh one.
			try {
				mUpdateThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mUpdateThread = null;
		}
	}

	public static final String WEATHER_BROADCAST_FILTER = "WEATHER_BROADCAST_FILTER";
	public static final String WEATHER_REFRESH_BROADCAST_FILTER = "WEATHER_REFRESH_BROADCAST_FILTER";

	/**
	 * Asks WeatherService via broadcast to refresh; the flag travels as "weather_isforce_reflush".
	 */
	public void reflushWeatherInfo(boolean theIsForce) {
		Intent intent = new Intent(WeatherService.ACTION_REFLUSH);
		Bundle bundle = new Bundle();
		bundle.putBoolean("weather_isforce_reflush", theIsForce);
		intent.putExtras(bundle);
		getContext().sendBroadcast(intent);
	}

	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Broadcasts with any other action, including WEATHER_BROADCAST_FILTER, are
				// ignored.
				if (WeatherService.ACTION_WEATHER.equals(intent.getAction())) {
					// 接收到广播表明天气数据采集成功，更新天气信息
					boolean isSucced = intent.getExtras().getBoolean("issucced");
					String msg = intent.getExtras().getString("msg");
					String city = intent.getExtras().getString("cityname");
					int type = intent.getExtras().getInt("type");
					float curr = intent.getExtras().getFloat("curr",
							S_MAX_TEMPERTURE);
					float high = intent.getExtras().getFloat("high",
							S_MAX_TEMPERTURE);
					float low = intent.getExtras().getFloat("low",
							S_MAX_TEMPERTURE);
					byte[] previewData = intent.getExtras().getByteArray(
							"preivew");
					// A failed update leaves mWeatherInfo unchanged; on success an absent
					// "preivew" array keeps the previous preview.
					if (isSucced) {
						mWeatherInfo.setCityName(city);
						mWeatherInfo.setWeatherType(type);
						mWeatherInfo.setWeatherCurrTemperature(curr);
						mWeatherInfo.setWeatherHighTemperature(high);
						mWeatherInfo.setWeatherLowTemperature(low);
						if (previewData != null) {
							mWeatherInfo.setPreviewData(previewData);
						}
						sendWeatherInfo(false, mWeatherInfo);
					}
				}
			}
		};
		// Registered through getContext() for ACTION_WEATHER; registerReceiver below registers the
		// same receiver again for WEATHER_BROADCAST_FILTER.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WeatherService.ACTION_WEATHER);
		getContext().registerReceiver(mReceiver, filter);
	}

	/**
	 * 监听广播
	 */
	private void registerReceiver() {

		initReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WEATHER_BROADCAST_FILTER);
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * isForce is true only for the onStart sends; onMonitor and broadcast updates pass false.
	 */
	private void sendWeatherInfo(boolean isForce, WeatherInfo theWeatherInfo) {
		if (mBottomDragLayout != null) {
			mBottomDragLayout.updateWeatherInfo(isForce, theWeatherInfo);
		}
	}

	/**
	 * Unregisters mReceiver once, then stops WeatherService whether or not onStart started it.
	 */
	private void cleanWeather() {
		// 取消广播
		getContext().unregisterReceiver(mReceiver);
		// 关闭服务
		Intent intent = new Intent();
		intent.setClass(getContext(), WeatherService.class);
		getContext().stopService(intent);
	}

}
