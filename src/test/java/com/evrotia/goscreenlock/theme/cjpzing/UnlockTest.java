/*
 * Drives the lock screen's unlock view through a Host started from a start bundle, dragging its
 * button with Host.drag and reading which unlock targets the activity recorded in its unlocks
 * list. The tests cover drops on targets, including vibration when the bundle's isquake flag is
 * set, and a miss that leaves the pager on page 0 so a later drag still works. They also cover the
 * guide view, which unlocks only on its second tap and clears a provider flag so that it stays
 * hidden on the next start.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.startBundle;
import static com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.evrotia.goscreenlock.theme.cjpzing.LockScreenExample.Host;
import com.evrotia.goscreenlock.theme.cjpzing.util.Values;
import com.evrotia.goscreenlock.theme.cjpzing.view.UnlockView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Collections;

/** The unlock drag and the guide view. */
public class UnlockTest extends HostTest {

	/**
	 * Content URI of the theme's provider; the guide test writes theme_shared_key through it
	 * before the start and reads it back afterwards.
	 */
	private static final Uri THEME = Uri.parse("content://com.evrotia.goscreenlock.theme.cjpzing.ThemeProvider");

	/** Drags the unlock button to (x, y), in design units of the unlock view, and lets go. */
	private static void dragButton(Host host, int x, int y) {
		// Child 1 of page 0 is the unlock view (the miss test casts it to UnlockView); its top
		// turns the design y values into positions in the root view.
		View unlock = host.page(0).getChildAt(1);
		// The drag starts at design point (540, 560), passes (540, 450) and ends at (x, y); every
		// x goes through Values.getWidth and every y through Values.getHeight, so callers give
		// design units only.
		host.drag(host.activity.rootView, Values.getWidth(540), unlock.getTop() + Values.getHeight(560),
				Values.getWidth(540), unlock.getTop() + Values.getHeight(450), Values.getWidth(x),
				unlock.getTop() + Values.getHeight(y));
	}

	/**
	 * Every call starts a fresh host and asserts that the activity is finishing, so a drop that
	 * hits no target fails here rather than at the caller's check of unlocks.
	 */
	private Host unlockOnto(boolean isQuake, int x, int y) {
		Bundle bundle = startBundle(true);
		bundle.putBoolean("isquake", isQuake);
		Host host = start(bundle);
		dragButton(host, x, y);
		assertTrue(host.activity.isFinishing());
		return host;
	}

	@Test
	public void droppingTheButtonOnATargetUnlocks() {
		// The Robolectric shadow sums the vibration time: it must stay 0 across the two non-quake
		// unlocks and be above 0 after the quake one.
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// Design point (230, 560) lies left of the button's start and records "phone"; (850, 560)
		// lies to its right and records "sms".
		assertEquals(Collections.singletonList("phone"), unlockOnto(false, 230, 560).activity.unlocks);
		assertEquals(Collections.singletonList("sms"), unlockOnto(false, 850, 560).activity.unlocks);
		assertEquals(0, vibrator.getMilliseconds());
		// With isquake set, the target straight above the button records the text "null", and only
		// this run may vibrate.
		assertEquals(Collections.singletonList("null"), unlockOnto(true, 540, 200).activity.unlocks);
		assertTrue(vibrator.getMilliseconds() > 0);
	}

	@Test
	public void aMissShrinksTheTargetsAwayAndTheNextDragWorks() {
		Host host = start(startBundle(true));
		UnlockView unlock = (UnlockView) host.page(0).getChildAt(1);
		// far left of the button, on no target: a page drag from the button must not flip the page
		dragButton(host, 20, 900);
		assertTrue(host.activity.unlocks.isEmpty());
		// Right after the miss the view still reports that it is unlocking; waitFor must see this
		// end before the second drag, or the second drag could land while the targets are still
		// shrinking.
		assertTrue(unlock.getIsUnlocking());
		assertTrue(waitFor(() -> !unlock.getIsUnlocking()));
		// The reflected mCurrPage of the root's first child is still 0, and page 0 plus its
		// parent's offset sits at x 0, so the sideways drag did not scroll the pager.
		assertEquals(0, field(host.activity.rootView.getChildAt(0), "mCurrPage"));
		assertEquals(0, host.page(0).getLeft() + ((View) host.page(0).getParent()).getLeft());
		dragButton(host, 850, 560);
		assertEquals(Collections.singletonList("sms"), host.activity.unlocks);
	}

	@Test
	public void theGuideViewAsksForThePreviewUnlockOnTheSecondTap() {
		// With theme_shared_key set to 1 in the provider, the guide view is shown on the next
		// start.
		ContentValues values = new ContentValues();
		values.put("theme_shared_key", 1);
		app.getContentResolver().insert(THEME, values);
		Host host = start(startBundle(true));
		View guide = host.page(0).getChildAt(2);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		// The first tap only swaps the guide's background to its mGuiClick drawable; nothing is
		// unlocked yet.
		assertSame(field(guide, "mGuiClick"), guide.getBackground());
		assertTrue(host.activity.unlocks.isEmpty());
		guide.performClick();
		// The second tap's "themepreview" unlock is only seen once the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("themepreview"), host.activity.unlocks);
		Cursor cursor = app.getContentResolver().query(THEME, null, null, null, null);
		cursor.moveToFirst();
		// The second tap has set theme_shared_key back to 0, so a fresh start leaves the guide
		// hidden.
		assertEquals(0, cursor.getInt(cursor.getColumnIndex("theme_shared_key")));
		cursor.close();
		assertFalse(start(startBundle(true)).page(0).getChildAt(2).getVisibility() == View.VISIBLE);
	}
}
