/*
 * Robolectric tests of the IconToast singleton, run after MainActivity has been set up. Each test
 * idles the main looper before it reads ShadowToast's latest toast and the text views inside that
 * toast's custom view. The tests cover the plain and titled layouts with their gravities,
 * cancelling, a delayed toast, and that nothing shows while the app's process is reported as
 * cached.
 */
package com.qualerex.uitool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerex.CREDUMeeting.R;
import com.qualerex.CloudMeeting.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IconToastTest {

	/**
	 * MainActivity is built through setup() before every test, so IconToast runs with an activity
	 * that has been created and resumed.
	 */
	@Before
	public void startApp() {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the text of the view with this id in the latest toast, or null when that view isn't
	 * VISIBLE; a hidden title therefore reads as null.
	 */
	private static String shown(int id) {
		View view = ShadowToast.getLatestToast().getView().findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void toastShowsItsTextAtTheBottomAndATitledOneInTheCentre() {
		IconToast.getInstance().showToast("hello");
		idle();
		assertEquals("hello", shown(R.id.toast_text));
		assertNull(shown(R.id.toast_title));
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());

		// With a title the toast shows both views and moves to the centre, while the one-argument
		// form above hides the title and sits at the bottom centre.
		IconToast.getInstance().showToast("Title", "body", 3000);
		idle();
		assertEquals("Title", shown(R.id.toast_title));
		assertEquals("body", shown(R.id.toast_text));
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

		// cancelToast acts on the toast that was shown last, which ShadowToast then reports as
		// cancelled.
		IconToast.getInstance().cancelToast();
		idle();
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	@Test
	public void delayedToastWaitsAndNoToastShowsBehindOtherApps() {
		// The trailing arguments are 2000 and 1000. Nothing shows after a plain idle, and the
		// toast appears once the looper is advanced 1000 ms, so 1000 is the delay.
		IconToast.getInstance().showToast(null, null, "later", 2000, 1000);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("later", shown(R.id.toast_text));

		Context app = RuntimeEnvironment.getApplication();
		// A single process entry for this package marked IMPORTANCE_CACHED makes the app look as
		// if it were behind other apps.
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
		int before = ShadowToast.shownToastCount();
		IconToast.getInstance().showToast("hidden");
		// Advancing 3000 ms and still finding the count unchanged shows the toast was dropped, not
		// merely delayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(before, ShadowToast.shownToastCount());
	}
}
