/*
 * Robolectric tests of the start activity and its HQAdView banner, using an AdView that reports
 * each load at once and measures to its AdSize. The tests check that setup adds a hidden banner as
 * the last child of the content view, and that pause, resume and destroy reach the banner's
 * AdView. They also check how DisplayAdv, EnableAdv and Destroy change the banner's visibility,
 * gravity and size.
 */
package com.oblaza.ws2014googleelite3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.oblaza.common.HQAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WinnerSoccer2014Test {

	@Test
	public void startAddsHiddenBannerAndForwardsLifecycle() {
		ActivityController<WinnerSoccer2014> controller = Robolectric.buildActivity(WinnerSoccer2014.class).setup();
		WinnerSoccer2014 activity = controller.get();
		assertSame(activity, WinnerSoccer2014.mThis);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner's view is expected to be the last child of the android.R.id.content
		// container.
		assertSame(HQAdView.mAdView, content.getChildAt(content.getChildCount() - 1));
		assertEquals(View.GONE, HQAdView.mAdView.getVisibility());

		final List<String> calls = new ArrayList<>();
		// Swapping the static field for a recording view means the lifecycle calls after this
		// point land on it, since the activity reaches the view only through HQAdView.
		HQAdView.mAdView = new AdView(activity) {
			@Override public void pause() { calls.add("pause"); }
			@Override public void resume() { calls.add("resume"); }
			@Override public void destroy() { calls.add("destroy"); }
		};
		controller.pause().resume().pause().stop().destroy();
		// stop() forwards nothing, so only pause, resume, pause and destroy are recorded, in that
		// order.
		assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), calls);
	}

	@Test
	public void bannerShowsPlacesMeasuresAndDestroys() {
		// bIsReady is static and may carry over from an earlier test, so it is cleared before
		// setup is expected to set it again.
		HQAdView.bIsReady = false;
		Robolectric.buildActivity(WinnerSoccer2014.class).setup();
		HQAdView banner = WinnerSoccer2014.mHQAdView;
		AdView view = HQAdView.mAdView;
		assertTrue(banner.IsReady());
		assertEquals(480, banner.GetWidth());
		// Before the first display, the width and height are expected to be 480 and 75 rather than
		// measured sizes.
		assertEquals(75, banner.GetHeight());

		banner.DisplayAdv();
		// The test idles the main looper before checking, so anything DisplayAdv queued there has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(view));
		float density = view.getResources().getDisplayMetrics().density;
		// After display, the sizes follow the 320 by 50 dp measure times the screen density; at
		// density 2, for example, that gives 640 by 100.
		assertEquals(Math.round(320 * density), banner.GetWidth());
		assertEquals(Math.round(50 * density), banner.GetHeight());

		banner.EnableAdv(true, 2);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(view));
		assertEquals(View.VISIBLE, view.getVisibility());
		banner.EnableAdv(true, 1);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(view));
		// The asserts expect EnableAdv(true, 2) to move the banner to the top and keep it shown,
		// and EnableAdv(true, 1) to keep it at the top but hide it.
		assertEquals(View.GONE, view.getVisibility());

		banner.Destroy();
		// Destroy clears the static view and leaves the old view hidden.
		assertNull(HQAdView.mAdView);
		assertEquals(View.GONE, view.getVisibility());
	}

	private static int gravity(View view) {
		// The cast holds only while the banner's parent is a FrameLayout, as the content container
		// is.
		return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
	}
}
