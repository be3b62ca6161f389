/*
 * Runs the weather page against a local HTTP weather server on port 18080, started as a separate
 * JVM process from stubs/weather/WeatherServer.java and fed the CSV in DATA, which tests may
 * rewrite between fetches. WeatherSettingUtil chooses a manual city or automatic location,
 * DataBaseHandler holds the stored weather record, and the page text is read from page 1 through
 * texts. The msg of every weather broadcast is collected in mResults in arrival order, and tests
 * wait on its size to know that a fetch has ended. Several tests kill the server, and the next
 * test's setup starts it again.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.startBundle;
import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.texts;
import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.Host;
import com.evrotia.goscreenlock.theme.cjpzing.weather.bean.CityBean;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.DataBaseHandler;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.WeatherDataBean;
import com.evrotia.goscreenlock.theme.cjpzing.weather.util.WeatherSettingUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The weather page, WeatherService and the weather-server stand-in (started here). */
public class WeatherTest extends HostTest {

	private static final File DATA = new File("target/weather-test.csv");
	/**
	 * Columns are id, name, latitude, longitude, type, current, high, low; type 1 is shown as
	 * Sunny, so the page reads "Shenzhen Sunny 26° 29° / 21° ".
	 */
	private static final String SHENZHEN = "sz,Shenzhen,22.54,114.06,1,26,29,21";
	/**
	 * Static, so one process serves many tests; setup starts a new one only when this is null or
	 * the process has died.
	 */
	private static Process sServer;
	private final List<String> mResults = new ArrayList<String>();

	@Before
	public void serverUp() throws Exception {
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mResults.add(intent.getStringExtra("msg"));
			}
		}, new IntentFilter("com.evrotia.goscreenlock.theme.cjpzing.weatherdfilter"));
		// The file is rewritten before every test because onlyAForcedRefreshAsksTheServerAgain
		// changes the Shenzhen row.
		writeData(SHENZHEN);
		if (sServer == null || !sServer.isAlive()) {
			sServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/weather/WeatherServer.java", "18080", DATA.getPath())
					.redirectErrorStream(true).redirectOutput(new File("target/weather-server.log")).start();
			// The loop polls up to 200 times with 100 ms sleeps, about 20 seconds, before failing
			// the setup.
			for (int i = 0; !answers(); i++) {
				assertTrue("weather server did not start", i < 200);
				Thread.sleep(100);
			}
		}
	}

	private static boolean answers() {
		// A server counts as answering once a TCP connection is accepted; no HTTP request is sent.
		try (Socket socket = new Socket("localhost", 18080)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@AfterClass
	public static void serverDown() {
		sServer.destroy();
	}

	private static void writeData(String shenzhen) throws IOException {
		Files.write(DATA.toPath(), Arrays.asList(shenzhen, "bj,Beijing,39.90,116.40,6,-3,1,-8",
				"ln,London,51.51,-0.13,4,9,11,6"));
	}

	private void manualCity(String id) {
		// Way 0 is the manual mode that uses the city set here, and 1 is automatic; the blank name
		// is never shown, because the page takes the name from the fetched data.
		WeatherSettingUtil.setLocationWay(app, 0);
		WeatherSettingUtil.setCity(app, new CityBean(id, ""));
	}

	private static String weather(Host host) {
		return texts(host.page(1).getChildAt(0));
	}

	/** Waits for the weather broadcast that follows the given number of them; returns its msg. */
	private String nextResult(int after) {
		// Index after is the (after + 1)th broadcast, so after one broadcast from the start fetch,
		// nextResult(1) waits for the second.
		assertTrue(waitFor(() -> mResults.size() > after));
		return mResults.get(after);
	}

	private Host startWithShenzhen() {
		manualCity("sz");
		Host host = start(startBundle(false));
		assertTrue(waitFor(() -> weather(host).equals("Shenzhen Sunny 26° 29° / 21° ")));
		return host;
	}

	@Test
	public void manualCityIsFetchedShownAndStored() {
		startWithShenzhen();
		WeatherDataBean stored = new DataBaseHandler(app).query();
		assertEquals("sz", stored.getmCityId());
		assertEquals(29f, stored.getmWeatherHighT(), 0.01f);
	}

	@Test
	public void startShowsTheStoredRecordOfTheCurrentCityOnly() throws Exception {
		manualCity("bj");
		// The stored Beijing record (type 2, 5, 7, 1) is shown at once as "Cloudy 5° 7° / 1°",
		// before the fetch replaces it with the server's Snow row.
		new DataBaseHandler(app).insert(new WeatherDataBean("bj", "Beijing", 2, 5, 7, 1, null));
		Host host = start(startBundle(false));
		assertEquals("Beijing Cloudy 5° 7° / 1° ", weather(host));
		assertTrue(waitFor(() -> weather(host).equals("Beijing Snow -3° 1° / -8° ")));
		host.destroy();
		// with the server down the services of the starts below answer nothing
		sServer.destroy();
		sServer.waitFor();
		manualCity("ln");
		assertEquals("Shenzhen Sunny -- -- / -- ", weather(start(startBundle(false))));
		// just switched from manual to automatic: the record may hold the manual city
		WeatherSettingUtil.setLocationWay(app, 1);
		assertEquals("Shenzhen Sunny -- -- / -- ", weather(start(startBundle(false))));
	}

	@Test
	public void automaticLocationGivesTheNearestCity() {
		// Setting 0 and then 1 makes a manual-to-automatic switch; the final assertion checks that
		// getIsManToAuto is back to 0 after the automatic fetch.
		WeatherSettingUtil.setLocationWay(app, 0);
		WeatherSettingUtil.setLocationWay(app, 1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// (51.3, 0.2) lies nearest to London among the three rows: dLat = 0.21 and dLon = 0.33 ×
		// cos(51.3°) ≈ 0.21, while Beijing and Shenzhen are tens of degrees away.
		here.setLatitude(51.3);
		here.setLongitude(0.2);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Host host = start(startBundle(false));
		assertTrue(waitFor(() -> weather(host).equals("London Rain 9° 11° / 6° ")));
		assertEquals(0, WeatherSettingUtil.getIsManToAuto(app));
	}

	@Test
	public void aFailedFetchKeepsWhatIsShown() throws Exception {
		Host host = startWithShenzhen();
		// Counts the broadcasts already seen; the start fetch has sent one.
		int results = 1;
		manualCity("xx");
		host.activity.rootView.reflushWeatherInfo(true);
		// Id xx is not in the data file, so the server answers 404 with "unknown city", and the
		// broadcast's msg carries that text.
		assertTrue(nextResult(results++).contains("unknown city"));
		sServer.destroy();
		sServer.waitFor();
		manualCity("sz");
		host.activity.rootView.reflushWeatherInfo(true);
		// With the server stopped the msg starts with "server unreachable"; in automatic mode with
		// no simulated location it is "no location", and none of the three failures changes the
		// shown Shenzhen text.
		assertTrue(nextResult(results++).startsWith("server unreachable"));
		WeatherSettingUtil.setLocationWay(app, 1);
		host.activity.rootView.reflushWeatherInfo(true);
		assertEquals("no location", nextResult(results));
		assertEquals("Shenzhen Sunny 26° 29° / 21° ", weather(host));
	}

	@Test
	public void theHostsWeatherEventFillsThePage() {
		Host host = start(startBundle(true));
		// The host's weather event fills the page without the server: type 6 shows as Snow, and a
		// current of -4.4 shows as -4°.
		Bundle event = new Bundle();
		event.putString("type", "weather");
		event.putString("cityname", "Oslo");
		event.putInt("weathertype", 6);
		event.putFloat("currtemperature", -4.4f);
		event.putFloat("hightemperature", -1f);
		event.putFloat("lowtemperature", -9f);
		host.activity.rootView.onMonitor(event);
		assertEquals("Oslo Snow -4° -1° / -9° ", weather(host));
	}

	@Test
	public void onlyAForcedRefreshAsksTheServerAgain() throws Exception {
		Host host = startWithShenzhen();
		writeData("sz,Shenzhen,22.54,114.06,4,18,20,15");
		// A refresh with false answers "stored" and keeps the old text even though the file now
		// says Rain 18; only true asks the server again and answers "updated".
		host.activity.rootView.reflushWeatherInfo(false);
		assertEquals("stored", nextResult(1));
		assertEquals("Shenzhen Sunny 26° 29° / 21° ", weather(host));
		host.activity.rootView.reflushWeatherInfo(true);
		assertEquals("updated", nextResult(2));
		assertEquals("Shenzhen Rain 18° 20° / 15° ", weather(host));
	}
}
