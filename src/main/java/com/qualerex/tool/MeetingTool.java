/*
 * Binds the meeting to one meeting manager package. Every broadcast action is that package plus a
 * suffix, and whether that package is installed decides if the device is a cloud box. The other
 * methods act on the device for the meeting: log lines under the Meeting tag, the voice call
 * stream's volume and output route, installing the audio plugin shipped in the assets, and
 * checking /proc/self/maps for the engine library. MeetingHelper.init calls the package-private
 * constructor with the application context.
 */
package com.qualerex.tool;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The meeting's link to the device: the meeting manager's broadcast actions, the meeting log,
 * the meeting's audio and the state of the engine library.
 */
public class MeetingTool {
	private static final String TAG = "Meeting";
	private static final String AUDIO_PLUGIN_ASSET = "AudioPlugin.apk";

	/**
	 * Each level carries a Log priority: DEBUG maps to Log.DEBUG and CRIT to Log.ASSERT, the
	 * highest priority Log.println takes.
	 */
	public enum LOG_LEVEL {
		DEBUG(Log.DEBUG),
		CRIT(Log.ASSERT);

		private final int priority;

		LOG_LEVEL(int priority){
			this.priority = priority;
		}
	}

	public final String ACTION_START_MEETING;
	public final String ACTION_STOP_MEETING;
	public final String ACTION_MEETING_RSP;
	public final String ACTION_MEETING_RUNNING;
	public final String ACTION_MEETING_LOGGING;
	public final String ACTION_MEETING_END;
	public final String ACTION_MONITOR;
	public final String ACTION_MONITOR_RSP;

	private final Context mContext;
	private final String mMgrPackageName;

	MeetingTool(Context context, String mgrPackageName){
		mContext = context;
		mMgrPackageName = mgrPackageName;
		// With manager package com.xy.meetingmgr, ACTION_START_MEETING is
		// com.xy.meetingmgr.ACTION_START_MEETING; the manager and this app must build the same
		// names.
		ACTION_START_MEETING = mgrPackageName + ".ACTION_START_MEETING";
		ACTION_STOP_MEETING = mgrPackageName + ".ACTION_STOP_MEETING";
		ACTION_MEETING_RSP = mgrPackageName + ".ACTION_MEETING_RSP";
		ACTION_MEETING_RUNNING = mgrPackageName + ".ACTION_MEETING_RUNNING";
		ACTION_MEETING_LOGGING = mgrPackageName + ".ACTION_MEETING_LOGGING";
		ACTION_MEETING_END = mgrPackageName + ".ACTION_MEETING_END";
		ACTION_MONITOR = mgrPackageName + ".ACTION_MONITOR";
		ACTION_MONITOR_RSP = mgrPackageName + ".ACTION_MONITOR_RSP";
	}

	/**
	 * Every level logs under the one Meeting tag; only the priority changes.
	 */
	public static void javaLog(LOG_LEVEL level, String msg){
		Log.println(level.priority, TAG, msg);
	}

	/**
	 * -1 is the activity's state before any meeting; any other cruise state is a meeting.
	 */
	public boolean isMeeting(int cruise){
		return cruise != -1;
	}

	/**
	 * All volume calls in this class go through this one stream.
	 */
	public int getAudioStreanType(){
		return AudioManager.STREAM_VOICE_CALL;
	}

	public void setStreamVolume(int volume, boolean showUi){
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(getAudioStreanType());
		// Out-of-range values are clamped: with a maximum of 7, a volume of 9 sets 7 and -2 sets
		// 0.
		int value = Math.max(0, Math.min(volume, max));
		am.setStreamVolume(getAudioStreanType(), value, showUi ? AudioManager.FLAG_SHOW_UI : 0);
	}

	public void resetAudioOutput(){
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Audio goes to the loudspeaker only when no wired headset is plugged in.
		am.setSpeakerphoneOn(!am.isWiredHeadsetOn());
	}

	/**
	 * A cloud box is a meeting device of the maker: the meeting manager is installed on it.
	 */
	public boolean bCloudBox(){
		try {
			// Any installed version counts; only a missing package gives false.
			mContext.getPackageManager().getPackageInfo(mMgrPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * On a cloud box, installs the audio plugin shipped in the assets unless that version of it
	 * is installed already.
	 */
	public void installAudioPlugin(Context context){
		if (!bCloudBox())
			return;
		// The asset is copied to the cache dir first because the package manager reads archives
		// from a file path; each call overwrites the file.
		File apk = new File(context.getCacheDir(), AUDIO_PLUGIN_ASSET);
		try (InputStream in = context.getAssets().open(AUDIO_PLUGIN_ASSET);
				OutputStream out = new FileOutputStream(apk)) {
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} catch (Exception e) {
			// A missing asset ends up here, so a build without the plugin skips the install.
			Log.d(TAG, "installAudioPlugin no plugin: " + e);
			return;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo plugin = pm.getPackageArchiveInfo(apk.getPath(), 0);
		// null when the copied file can't be parsed as an APK.
		if (plugin == null)
			return;
		try {
			// An equal version code means this build is already installed. A different code, or no
			// installed copy, goes on to the install below, which runs without the downgrade flag.
			if (pm.getPackageInfo(plugin.packageName, 0).getLongVersionCode() == plugin.getLongVersionCode())
				return;
		} catch (PackageManager.NameNotFoundException e) {
		}
		AndroidTool.slientInstall(context, apk.getPath(), false);
	}

	/**
	 * Whether the engine's library, named by an activity's meta-data android.app.lib_name, is
	 * loaded in this process.
	 */
	public boolean isMeetLibsLoad(){
		String libName = null;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			// Every activity's meta-data is checked, and when several name a library the last one
			// seen is used.
			for (ActivityInfo activity : info.activities) {
				if (activity.metaData != null && activity.metaData.getString("android.app.lib_name") != null)
					libName = activity.metaData.getString("android.app.lib_name");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (libName == null)
			return false;
		// Library meet shows in maps as a path ending in /libmeet.so; the leading slash keeps
		// libmymeet.so from matching.
		String suffix = "/lib" + libName + ".so";
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.endsWith(suffix))
					return true;
			}
		} catch (Exception e) {
			// A maps file that can't be read counts as not loaded.
			Log.w(TAG, "isMeetLibsLoad: " + e);
		}
		return false;
	}
}
