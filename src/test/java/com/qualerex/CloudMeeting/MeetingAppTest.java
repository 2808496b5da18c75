/*
 * Tests MeetingApp's crash handler and its meeting entry point. After each test the saved default
 * handler is restored, because onCreate installs a process-wide handler of its own.
 */
package com.qualerex.CloudMeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingAppTest {
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void uncaughtExceptionGoesToMeetingLogAtCritThenToPreviousHandler() {
		final List<Throwable> passedOn = new ArrayList<>();
		// Installed before onCreate so the app's handler keeps it as the previous handler and
		// passes crashes on to it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				passedOn.add(ex);
			}
		});
		MeetingApp app = (MeetingApp) RuntimeEnvironment.getApplication();
		app.onCreate();
		assertSame(app, MeetingApp.getInstance());

		Throwable crash = new RuntimeException("boom", new IllegalStateException("root cause"));
		// The crash is logged under the Meeting tag at ASSERT, the CRIT priority, with its cause,
		// and is then handed unchanged to the earlier handler.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Meeting").get(0);
		assertEquals(Log.ASSERT, logged.type);
		assertTrue(logged.msg.contains("boom"));
		assertTrue(logged.msg.contains("root cause"));
		assertSame(crash, passedOn.get(0));
	}

	@Test
	public void enterMeetingStartsMainActivityWithTheLinkInANewTask() {
		MeetingApp app = MeetingApp.getInstance();
		// enterMeeting starts MainActivity with the link as its data, in a new task because it is
		// started from the application.
		assertTrue(app.enterMeeting("crmt://localhost/meet?id=7"));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("crmt://localhost/meet?id=7", started.getDataString());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
