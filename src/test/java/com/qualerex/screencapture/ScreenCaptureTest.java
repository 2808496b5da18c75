/*
 * Runs ScreenCapture's permission flow through PermissionActivity, then its start and stop
 * counting. The test calls ScreenCapture's private engine-facing methods by reflection and reads
 * the engine calls back from EngineLog.
 */
package com.qualerex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.qualerex.CloudMeeting.MainActivity;
import com.qualerex.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

	/** Calls a private method of the capture as the engine does through JNI. */
	private static Object call(ScreenCapture capture, String name, ClassParameter<?>... args) {
		return ReflectionHelpers.callInstanceMethod(capture, name, args);
	}

	private static String lastEngineCall() {
		List<String> calls = EngineLog.calls();
		// The newest engine call; the list must not be empty.
		return calls.get(calls.size() - 1);
	}

	/** Asks for permission and answers the consent screen that PermissionActivity opens. */
	private static void requestAndAnswer(ScreenCapture capture, int resultCode) {
		Application app = RuntimeEnvironment.getApplication();
		// The request starts PermissionActivity from the application. The activity is then built
		// from that same intent so it finds the consent intent ScreenCapture left.
		call(capture, "requestScreenSharePermission");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
		PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
		ShadowActivity.IntentForResult consent = shadowOf(permission).getNextStartedActivityForResult();
		assertEquals(ScreenCapture.REQUEST_MEDIA_PROJECTION, consent.requestCode);
		// The consent result travels through PermissionActivity.onActivityResult to ScreenCapture,
		// and the activity must then finish.
		shadowOf(permission).receiveResult(consent.intent, resultCode, new Intent());
		assertTrue(permission.isFinishing());
		// Cleared so the next request's check sees only the activity it starts itself.
		shadowOf(app).clearNextStartedActivities();
	}

	@Test
	public void permissionIsAskedAndCachedThenCaptureSendsScaledFramesUntilStopped() throws InterruptedException {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Resets the singleton so a grant cached by another test can't skip the request.
		ReflectionHelpers.setStaticField(ScreenCapture.class, "mInstance", null);
		ScreenCapture capture = ScreenCapture.getInstance();
		call(capture, "initEnvironment", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));

		// A refusal reports false to the engine; a grant reports true.
		requestAndAnswer(capture, Activity.RESULT_CANCELED);
		assertEquals("requestScreenSharePermissionRslt false", lastEngineCall());
		requestAndAnswer(capture, Activity.RESULT_OK);
		assertEquals("requestScreenSharePermissionRslt true", lastEngineCall());
		// With the grant cached, a third request starts no activity and reports true again, the
		// second true in the log.
		call(capture, "requestScreenSharePermission");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(2, Collections.frequency(EngineLog.calls(), "requestScreenSharePermissionRslt true"));

		Display display = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// On a 1440 x 2560 screen the engine's first frame is 1088 x 1920, so frames are scaled
		// down from the screen size.
		shadowOf(display).setWidth(1440);
		shadowOf(display).setHeight(2560);
		assertEquals(true, call(capture, "startScreenCapture"));
		assertTrue(EngineLog.waitFor("onCaptureScreen ").startsWith("onCaptureScreen 1088 1920 "));
		// A second start also returns true and raises mCaptureCount to 2.
		assertEquals(true, call(capture, "startScreenCapture"));
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(capture, "mCaptureCount"));

		// Stops must match starts: the first stop only lowers the count and keeps the projection,
		// and the second releases both the projection and the image reader.
		assertEquals(false, call(capture, "stopScreenCapture"));
		assertTrue(ReflectionHelpers.getField(capture, "mMediaProjection") != null);
		assertEquals(true, call(capture, "stopScreenCapture"));
		assertNull(ReflectionHelpers.getField(capture, "mMediaProjection"));
		assertNull(ReflectionHelpers.getField(capture, "mImageReader"));
	}
}
