/*
 * Checks ImmersiveMode, an activity that keeps a static set of activities kept in immersive mode.
 * Starting one sets it as UnityPlayer.currentActivity and adds it: its decor view gets the
 * immersive flags and its window callback is wrapped in an ActivityListener. Removing it puts back
 * the saved flags and callback. Because the set and the low-profile setting are static, tearDown
 * clears the set and turns low profile back on after every test.
 */
package com.vallelio.immersivemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeTest {
	/**
	 * Low profile is left out here because it depends on setLowProfile.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

	@After
	public void tearDown() {
		ImmersiveMode.clear();
		ImmersiveMode.setLowProfile(true);
	}

	@Test
	public void startAddsCurrentActivityInImmersiveMode() {
		ImmersiveMode activity = Robolectric.buildActivity(ImmersiveMode.class).setup().get();

		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(ImmersiveMode.containsCurrentActivity());
		// Adding an activity that is already present returns false.
		assertFalse(ImmersiveMode.addCurrentActivity());
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		// The mask ignores any other flags already set on the decor view.
		assertEquals(IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE, flags & (IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE));
		assertTrue(activity.getWindow().getCallback() instanceof ActivityListener);
	}

	@Test
	public void removeRestoresSavedFlagsAndCallback() {
		ImmersiveMode activity = Robolectric.buildActivity(ImmersiveMode.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		assertTrue(ImmersiveMode.removeCurrentActivity());
		// The test idles the main looper after each remove before checking, so the restore is
		// expected to run there.
		shadowOf(Looper.getMainLooper()).idle();
		// This flag is set before add so that add saves it, and remove must bring back exactly
		// this value.
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		assertTrue(ImmersiveMode.add(activity));
		assertTrue((decor.getSystemUiVisibility() & IMMERSIVE) == IMMERSIVE);
		assertTrue(ImmersiveMode.remove(activity));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
		assertSame(activity, activity.getWindow().getCallback());
		assertFalse(ImmersiveMode.contains(activity));
		// A second remove of the same activity returns false.
		assertFalse(ImmersiveMode.remove(activity));
	}

	@Test
	public void visibilityChangeReappliesFlags() {
		ImmersiveMode activity = Robolectric.buildActivity(ImmersiveMode.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		ImmersiveMode.setLowProfile(false);
		decor.setSystemUiVisibility(0);

		// With low profile off, a visibility change makes the listener apply exactly IMMERSIVE
		// again, starting from 0.
		decor.dispatchSystemUiVisibilityChanged(0);

		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	@Test
	public void destroyClearsEveryListener() {
		ImmersiveMode activity = Robolectric.buildActivity(ImmersiveMode.class).setup().destroy().get();

		assertFalse(ImmersiveMode.contains(activity));
		// Destroying the activity removes it, so clear finds nothing and returns false.
		assertFalse(ImmersiveMode.clear());
	}
}
