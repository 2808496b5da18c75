/*
 * Robolectric tests that drive MainActivity the way the system, the meeting manager and the native
 * engine do. They launch it with intents, send it broadcasts and call its private JNI callbacks by
 * reflection. Engine calls are checked through EngineLog, one log line per native call. Broadcasts
 * are checked through the application shadow's list of sent intents. The mCruise field is read
 * directly because every reply broadcast reports it.
 */
package com.qualerex.CloudMeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qualerex.CREDUMeeting.R;
import com.qualerex.EngineLog;
import com.qualerex.tool.MeetingHelper;
import com.qualerex.tool.MeetingTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String LINK = "crmt://localhost/meet?id=42";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@After
	public void stopWatchdog() {
		// Stops the response watchdog so one left from this test can't kill the process or
		// broadcast into a later test.
		if (activity != null) {
			call("stopRspMonitor");
		}
	}

	private MainActivity launch(Intent intent) {
		// A second launch in the same test stops the previous activity's watchdog before the field
		// points to the new activity.
		stopWatchdog();
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// setup runs through resume; idling the main looper then runs work posted during start, so
		// assertions see its effects.
		idle();
		return activity;
	}

	private static Intent view(String data) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(data));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a private method of the activity as the engine does through JNI. */
	private Object call(String name, ClassParameter<?>... args) {
		return ReflectionHelpers.callInstanceMethod(activity, name, args);
	}

	private int cruise() {
		// -1 before any meeting. Otherwise it is the cruise number the link or a callback set, and
		// 0 when a link has no CRUISE extra.
		return (Integer) ReflectionHelpers.getField(activity, "mCruise");
	}

	private static MeetingTool tool() {
		return MeetingHelper.getInstance().GetMeetingTool();
	}

	private static void send(Intent intent) {
		// Robolectric delivers broadcasts on the main looper, so idle runs the receivers before
		// the test checks them.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	private static Intent lastBroadcast(String action) {
		// The last match wins, so a test sees the newest reply; null when none was sent.
		Intent found = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				found = sent;
			}
		}
		return found;
	}

	private static int count(String call) {
		// Lines are matched whole, arguments included, so count("handMeetUrl x") checks one
		// specific link.
		return Collections.frequency(EngineLog.calls(), call);
	}

	@Test
	public void meetingLinkReachesEngineAndStartsWatchdogAndMonitor() {
		// The scheme is matched regardless of case: upper-case CRMT still reaches handMeetUrl.
		launch(view("CRMT://localhost/meet?id=42").putExtra("CRUISE", 2));

		assertTrue(EngineLog.calls().contains("handMeetUrl CRMT://localhost/meet?id=42"));
		assertEquals(2, cruise());
		assertNotNull(ReflectionHelpers.getField(activity, "mNoRspThread"));
		// The monitor reply reports the current cruise, 2 here; the default -9 makes a missing
		// extra fail instead of matching a real value.
		send(new Intent(tool().ACTION_MONITOR));
		assertEquals(2, lastBroadcast(tool().ACTION_MONITOR_RSP).getIntExtra("CRUISE", -9));
	}

	@Test
	public void emptyOrOtherDataAndLinksDuringAMeetingAreIgnored() {
		// A launch without data and one with an http link both leave the engine untouched and
		// cruise at -1.
		launch(new Intent(Intent.ACTION_MAIN));
		launch(view("http://localhost/meet"));
		assertEquals(0, count("handMeetUrl http://localhost/meet"));
		assertEquals(-1, cruise());

		// A crmt link without a CRUISE extra sets cruise to 0, which isMeeting counts as a
		// meeting.
		launch(view(LINK));
		assertEquals(0, cruise());
		// A new link that arrives during a meeting is dropped.
		controller.newIntent(view("crmt://localhost/other"));
		assertEquals(0, count("handMeetUrl crmt://localhost/other"));

		// A manager START intent carries its link in the crmt extra rather than in the data.
		launch(new Intent(tool().ACTION_START_MEETING).putExtra("crmt", "crmt://localhost/started"));
		assertEquals(1, count("handMeetUrl crmt://localhost/started"));
	}

	@Test
	public void meetingStateCallbacksAreBroadcastToTheManager() {
		launch(new Intent(Intent.ACTION_MAIN));
		// The logging callback broadcasts the cruise from before it changes, -1, and then moves
		// cruise to 0.
		call("onMeetingLoging");
		assertEquals(-1, lastBroadcast(tool().ACTION_MEETING_LOGGING).getIntExtra("CRUISE", -9));
		assertEquals(0, cruise());
		send(new Intent(tool().ACTION_MONITOR));
		assertEquals(0, lastBroadcast(tool().ACTION_MONITOR_RSP).getIntExtra("CRUISE", -9));

		// Once the meeting runs, the broadcast reports 0 and the watchdog thread is cleared.
		call("onMeetingRuning");
		assertEquals(0, lastBroadcast(tool().ACTION_MEETING_RUNNING).getIntExtra("CRUISE", -9));
		assertNull(ReflectionHelpers.getField(activity, "mNoRspThread"));

		// Exit broadcasts the end of the meeting and finishes the activity.
		call("meetingAppExited");
		assertEquals(0, lastBroadcast(tool().ACTION_MEETING_END).getIntExtra("CRUISE", -9));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void subMeetingFullScreenAndQueryCallbacks() {
		launch(view(LINK).putExtra("CRUISE", 2));
		// Entering the 1v1 sub-meeting raises cruise from 2 to 3, relaunches MainActivity and
		// broadcasts 3; leaving brings cruise back to 2.
		call("on1v1SubMeetingModeChanged", ClassParameter.from(boolean.class, true));
		assertEquals(3, cruise());
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, lastBroadcast("MeetingTool.ACTION_SUBMEETINGMODE_CHANFED").getIntExtra("CRUISE", -9));
		call("on1v1SubMeetingModeChanged", ClassParameter.from(boolean.class, false));
		assertEquals(2, cruise());

		call("fullScreen");
		idle();
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		// needUpdate and getCRMTString answer the engine's queries; the scheme comes back in upper
		// case.
		assertEquals(true, call("needUpdate"));
		assertEquals("CRMT", call("getCRMTString"));
	}

	@Test
	public void webDialogShowsLoadsPicksFilesAndCloses() {
		launch(view(LINK));
		// Created and shown in the order the engine calls them; idle runs whatever they post to
		// the main thread.
		call("createWebDialog", ClassParameter.from(String.class, "http://localhost/page"));
		call("showWebDialog");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.wv_web);
		assertEquals("http://localhost/page", shadowOf(web).getLastLoadedUrl());

		call("setWebDialogUrl", ClassParameter.from(String.class, "http://localhost/other"));
		idle();
		assertEquals("http://localhost/other", shadowOf(web).getLastLoadedUrl());

		final AtomicReference<Uri[]> picked = new AtomicReference<>();
		// Triggers the page's file chooser directly, with minimal params whose createIntent is a
		// plain GET_CONTENT.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked.set(value);
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
		});
		// The chooser starts on the activity, whose result must be forwarded to the dialog's
		// onActivityResult for picked to be set.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
		assertEquals(Uri.parse("file:///sdcard/a.txt"), picked.get()[0]);

		// The exit view dismisses the dialog; after a new show, hideWebDialog closes it too.
		dialog.findViewById(R.id.iv_exit).performClick();
		assertFalse(dialog.isShowing());
		call("showWebDialog");
		call("hideWebDialog");
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void managerStartAndStopBroadcastsGetTheirReplies() {
		launch(view(LINK));
		// In cruise 0 the START is answered at once: RSP carries the new cruise 1, the old cruise
		// 0 and the new link.
		send(new Intent(tool().ACTION_START_MEETING).putExtra("CRUISE", 1).putExtra("crmt", "crmt://localhost/next"));
		Intent rsp = lastBroadcast(tool().ACTION_MEETING_RSP);
		assertEquals(1, rsp.getIntExtra("CRUISE", -9));
		assertEquals(0, rsp.getIntExtra("OLDCRUISE", -9));
		assertEquals("crmt://localhost/next", rsp.getStringExtra("crmt"));

		// STOP makes the engine exit the meeting app exactly once.
		send(new Intent(tool().ACTION_STOP_MEETING));
		assertEquals(1, count("exitMeetingApp"));
	}

	@Test
	public void watchdogEndsAMeetingTheEngineDoesNotAnswerFor() throws InterruptedException {
		// In cruise 2 the START first asks the engine to exit, and RSP is held back.
		launch(view(LINK).putExtra("CRUISE", 2));
		send(new Intent(tool().ACTION_START_MEETING).putExtra("CRUISE", 1).putExtra("crmt", "crmt://localhost/next"));
		assertEquals(1, count("exitMeetingApp"));
		assertNull(lastBroadcast(tool().ACTION_MEETING_RSP));

		// With a 100 ms watchdog and no engine answer, the process is killed and the held RSP with
		// the pending link and the END are sent; the loop polls up to 100 times 50 ms.
		call("startRspMonitor", ClassParameter.from(int.class, 100));
		for (int i = 0; i < 100 && !ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
			Thread.sleep(50);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("crmt://localhost/next", lastBroadcast(tool().ACTION_MEETING_RSP).getStringExtra("crmt"));
		assertNotNull(lastBroadcast(tool().ACTION_MEETING_END));
	}

	@Test
	public void volumeKeysStepTheMeetingStreamOrGoToTheEngineUnderPtzControl() {
		launch(view(LINK));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Each volume key-up moves the voice call stream one step: 3 goes to 4 and back to 3.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Under PTZ control the volume keys reach the engine as press and release events, and the
		// volume stays at 3.
		call("setPTZControl", ClassParameter.from(boolean.class, true));
		for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
			activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
			activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		for (String call : new String[]{"volumeUpKeyPressEvent", "volumeUpKeyReleaseEvent",
				"volumeDownKeyPressEvent", "volumeDownKeyReleaseEvent"}) {
			assertEquals(call, 1, count(call));
		}

		// Camera and mute key-ups and a camera long press each reach the engine once.
		activity.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		activity.onKeyUp(KeyEvent.KEYCODE_MUTE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MUTE));
		activity.onKeyLongPress(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertEquals(1, count("cameraKeyEvent"));
		assertEquals(1, count("micKeyEvent"));
		assertEquals(1, count("cameraKeyLongClickEvent"));
	}

	@Test
	public void privateKeyBroadcastsReachTheEngineOnlyInFront() {
		launch(view(LINK));
		// While in front, each of the three private key broadcasts gives one of the camera, mic
		// and camera long-click events.
		send(new Intent("keycode_qualerex_home"));
		send(new Intent("keycode_qualerex_recent"));
		send(new Intent("keycode_qualerex_switch_camera"));
		assertEquals(1, count("cameraKeyEvent"));
		assertEquals(1, count("micKeyEvent"));
		assertEquals(1, count("cameraKeyLongClickEvent"));

		// Marking the app's process as cached makes the foreground check fail, so the next key
		// broadcast is dropped.
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 0, null);
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(behind));
		send(new Intent("keycode_qualerex_home"));
		assertEquals(1, count("cameraKeyEvent"));
	}

	@Test
	public void startSetsUpMeetingAudioAndRegistersWebRtcContextUntilDestroy() {
		launch(view(LINK));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Start selects the voice call stream and communication mode, turns the speaker on because
		// no wired headset is reported, and registers the activity for WebRTC.
		assertEquals(AudioManager.STREAM_VOICE_CALL, activity.getVolumeControlStream());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(EngineLog.calls().contains("register " + activity));

		call("stopRspMonitor");
		// Destroy unregisters the WebRTC context once and removes the private key receiver.
		controller.destroy();
		assertEquals(1, count("unRegister"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("keycode_qualerex_home")).isEmpty());
	}
}
