/*
 * Base for Robolectric tests that open lock screens through Host. start sets the screen brightness
 * to 128 and records each host, and closeHosts destroys the ones a test left running. field reads
 * private state for assertions.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.Host;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts lock screens through the example host and closes them after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	protected final Application app = RuntimeEnvironment.getApplication();
	private final List<Host> mHosts = new ArrayList<Host>();

	protected Host start(Bundle bundle) {
		// This is set before the host starts, so page 2's brightness bar reads 128 in every test.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		Host host = new Host(bundle);
		mHosts.add(host);
		return host;
	}

	@After
	public void closeHosts() {
		for (Host host : mHosts) {
			// Tests may destroy a host themselves, and a second destroy is skipped.
			if (!host.activity.isDestroyed()) {
				host.destroy();
			}
		}
	}

	/** A field's value, however private. */
	protected static Object field(Object object, String name) {
		// The walk goes up from the runtime class, so a subclass field hides a superclass field of
		// the same name. Primitives come back boxed.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
