/*
 * Lazily created singleton that keeps the one MeetingTool. GetMeetingTool returns null until init
 * runs, and each later init replaces the tool with a new one.
 */
package com.qualerex.tool;

import android.content.Context;

/**
 * Holds the MeetingTool of the meeting manager that drives this app.
 */
public class MeetingHelper {
	private static MeetingHelper mInstance = null;
	private MeetingTool mMeetingTool = null;

	public static synchronized MeetingHelper getInstance(){
		if (mInstance == null) {
			mInstance = new MeetingHelper();
		}
		return mInstance;
	}

	private MeetingHelper(){
	}

	public void init(Context context, String oemKey, String packageName){
		// The tool keeps the application context rather than the caller's context. packageName is
		// the manager package that all of the tool's action names are built from.
		mMeetingTool = new MeetingTool(context.getApplicationContext(), packageName);
	}

	public MeetingTool GetMeetingTool(){
		return mMeetingTool;
	}
}
