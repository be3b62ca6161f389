/*
 * Runs weather fetches one at a time on a single background thread. onStartCommand queues a forced
 * fetch, and each refresh broadcast queues one with its own force flag. fetch either resends the
 * stored record or asks the server, parses the JSON answer into a WeatherDataBean, stores it and
 * broadcasts it. Each handled failure becomes a broadcast with issucced false and a message.
 * onDestroy unregisters the receiver, drops queued fetches and interrupts the one running.
 */
package com.evrotia.goscreenlock.theme.cjpzing.weather.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.evrotia.goscreenlock.theme.cjpzing.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the weather from the weather server (R.string.weather_server_url) for the manual city or
 * the device's last known location, stores it and broadcasts it to RootView. It fetches on start
 * and on RootView's refresh broadcast.
 */
public class WeatherService extends Service {

	/**
	 * ACTION_WEATHER carries results out of this service. ACTION_REFLUSH is the request it listens
	 * for, with the boolean extra weather_isforce_reflush.
	 */
	public static final String ACTION_WEATHER = "com.evrotia.goscreenlock.theme.cjpzing.weatherdfilter";
	public static final String ACTION_REFLUSH = "com.evrotia.goscreenlock.theme.cjpzing.weatherreflush";

	private ExecutorService mExecutor;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// A single thread runs fetches in request order, so two fetches never write the database
		// at once.
		mExecutor = Executors.newSingleThreadExecutor();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reflush(intent.getBooleanExtra("weather_isforce_reflush", false));
			}
		};
		registerReceiver(mReceiver, new IntentFilter(ACTION_REFLUSH));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start forces a server fetch. START_NOT_STICKY means the system does not restart
		// the service just to repeat it after killing it.
		reflush(true);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void reflush(final boolean isForce) {
		// onReceive and onStartCommand are called on the main thread, so the network work is
		// handed to the executor.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				fetch(isForce);
			}
		});
	}

	/**
	 * Without force, a stored record for the current city is sent again; otherwise the server is
	 * asked. The current city is the manual one, or for automatic location any record unless the
	 * user just switched from manual.
	 */
	private void fetch(boolean isForce) {
		boolean isAutoLocation = WeatherSettingUtil.getLocationWay(this) == 1;
		String cityId = WeatherSettingUtil.getCity(this).getCityId();
		DataBaseHandler dbHandler = new DataBaseHandler(this);
		// A forced fetch skips the database read and always goes to the server.
		WeatherDataBean stored = isForce ? null : dbHandler.query();
		// For a manual city "ABC", a stored record with id "abc" is resent, while one with id
		// "xyz" goes to the server. With automatic location, any stored record is resent unless
		// getIsManToAuto is not 0.
		if (stored != null && (isAutoLocation ? WeatherSettingUtil.getIsManToAuto(this) == 0
				: cityId.equalsIgnoreCase(stored.getmCityId()))) {
			sendWeather(stored, "stored");
			return;
		}
		try {
			String query;
			if (isAutoLocation) {
				// The first provider with any last known fix is used, however old. Having none is
				// reported as a failure; it does not fall back to the stored record.
				Location location = getLastLocation();
				if (location == null) {
					sendFailure("no location");
					return;
				}
				// Coordinates are appended as Double.toString gives them: digits, a dot, and
				// possibly a minus sign or an exponent.
				query = "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
			} else {
				if (cityId.length() == 0) {
					sendFailure("no city set");
					return;
				}
				// URLEncoder turns spaces into "+" and non-ASCII characters into %XX escapes. Its
				// UnsupportedEncodingException is an IOException, so it is caught below.
				query = "city=" + URLEncoder.encode(cityId, "UTF-8");
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(
					getString(R.string.weather_server_url) + "?" + query).openConnection();
			// Connecting and each single read time out after 5 s, so a silent server ends in an
			// IOException caught below.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			// The error stream can be null, and read turns that into an empty body.
			String body = read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream()
					: conn.getErrorStream());
			// disconnect runs only after the body has been read completely.
			conn.disconnect();
			if (code != HttpURLConnection.HTTP_OK) {
				sendFailure("server: " + code + " " + body);
				return;
			}
			JSONObject json = new JSONObject(body);
			// All six fields must be present, or a JSONException is reported as a bad answer. The
			// preview is always null here, so stored records carry none.
			WeatherDataBean bean = new WeatherDataBean(json.getString("id"), json.getString("name"),
					json.getInt("type"), (float) json.getDouble("curr"),
					(float) json.getDouble("high"), (float) json.getDouble("low"), null);
			// Storing before broadcasting means a later unforced fetch finds this record.
			dbHandler.insert(bean);
			if (isAutoLocation) {
				// Clearing the flag after a successful automatic fetch lets later unforced fetches
				// reuse this record.
				WeatherSettingUtil.setIsManToAuto(this, 0);
			}
			sendWeather(bean, "updated");
		} catch (IOException e) {
			sendFailure("server unreachable: " + e.getMessage());
		} catch (JSONException e) {
			sendFailure("bad answer: " + e.getMessage());
		} finally {
			// The helper is closed on every path, including the early returns and the caught
			// errors.
			dbHandler.close();
		}
	}

	private Location getLastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in the order the list gives them.
		for (String provider : lm.getAllProviders()) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		// Bytes are collected until the end of the stream and decoded in one go, so a UTF-8
		// character split across two reads stays whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private void sendWeather(WeatherDataBean bean, String msg) {
		Intent intent = new Intent(ACTION_WEATHER);
		// The msg extra says where the data came from: "stored" or "updated".
		intent.putExtra("issucced", true);
		intent.putExtra("msg", msg);
		intent.putExtra("cityname", bean.getmCityName());
		intent.putExtra("type", bean.getmWeatherType());
		intent.putExtra("curr", bean.getmWeatherCurrT());
		intent.putExtra("high", bean.getmWeatherHighT());
		intent.putExtra("low", bean.getmWeatherLowT());
		// The preview extra is added only when there is one, and receivers must read it under
		// exactly this key.
		if (bean.getWeatherPreByteArray() != null) {
			intent.putExtra("preivew", bean.getWeatherPreByteArray());
		}
		sendBroadcast(intent);
	}

	private void sendFailure(String msg) {
		Intent intent = new Intent(ACTION_WEATHER);
		// Failures carry only issucced and msg with no weather fields, so receivers must check
		// issucced before reading any.
		intent.putExtra("issucced", false);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}
}
