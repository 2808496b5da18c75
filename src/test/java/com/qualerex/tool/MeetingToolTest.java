/*
 * Robolectric tests of MeetingTool and AndroidTool that go through the shared MeetingHelper
 * singleton. Each MeetingTool test first initialises the singleton with the OEMDEMO code and that
 * code's manager package, then reads the MeetingTool it holds. The tests pin three rules:
 * broadcast action strings are built from the manager package, voice-call volume requests are
 * clamped to the stream's range, and resource names resolve only in the full R.type.name form.
 */
package com.qualerex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.qualerex.CREDUMeeting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingToolTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * init must come before GetMeetingTool; the package passed is the one MeetingPackageHelper
	 * gives for OEMDEMO, and the action strings checked below are derived from it.
	 */
	private MeetingTool tool() {
		MeetingHelper.getInstance().init(app, "OEMDEMO", MeetingPackageHelper.getMeetingMgrPackageName("OEMDEMO"));
		return MeetingHelper.getInstance().GetMeetingTool();
	}

	@Test
	public void actionsAreTheManagerPackageDotTheFieldName() {
		MeetingTool tool = tool();
		// With manager package com.oemdemo.meetingmgr, each action is that package, a dot, and the
		// field's own name.
		assertEquals("com.oemdemo.meetingmgr.ACTION_START_MEETING", tool.ACTION_START_MEETING);
		assertEquals("com.oemdemo.meetingmgr.ACTION_STOP_MEETING", tool.ACTION_STOP_MEETING);
		assertEquals("com.oemdemo.meetingmgr.ACTION_MEETING_RSP", tool.ACTION_MEETING_RSP);
		assertEquals("com.oemdemo.meetingmgr.ACTION_MEETING_RUNNING", tool.ACTION_MEETING_RUNNING);
		assertEquals("com.oemdemo.meetingmgr.ACTION_MEETING_LOGGING", tool.ACTION_MEETING_LOGGING);
		assertEquals("com.oemdemo.meetingmgr.ACTION_MEETING_END", tool.ACTION_MEETING_END);
		assertEquals("com.oemdemo.meetingmgr.ACTION_MONITOR", tool.ACTION_MONITOR);
		assertEquals("com.oemdemo.meetingmgr.ACTION_MONITOR_RSP", tool.ACTION_MONITOR_RSP);
	}

	@Test
	public void volumeStaysWithinTheStreamsRangeAndOnlyMinusOneIsNoMeeting() {
		MeetingTool tool = tool();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Out-of-range requests are clamped, not rejected: max + 1 lands at max and -1 lands at 0
		// on the voice-call stream.
		tool.setStreamVolume(max + 1, false);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		tool.setStreamVolume(-1, false);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// -1 is the only no-meeting value tested; 0 and 3 both count as a meeting.
		assertFalse(tool.isMeeting(-1));
		assertTrue(tool.isMeeting(0));
		assertTrue(tool.isMeeting(3));
	}

	@Test
	public void resourceNamesAreParsedAsRDotTypeDotName() {
		assertEquals(R.layout.layout_icon_toast, AndroidTool.getResourceId(app, "R.layout.layout_icon_toast"));
		assertEquals(R.id.toast_text, AndroidTool.getResourceId(app, "R.id.toast_text"));
		// Without the leading "R." the name is not resolved and 0 comes back, the same result as
		// for a well-formed name with no such resource.
		assertEquals(0, AndroidTool.getResourceId(app, "layout.layout_icon_toast"));
		assertEquals(0, AndroidTool.getResourceId(app, "R.layout.no_such_layout"));
	}
}
