/*
 * Application subclass that stores itself as a static instance and installs a CrashHandler
 * wrapping the previous default uncaught-exception handler. enterMeeting launches MainActivity
 * with the meeting string as intent data.
 */
package com.qualerex.CloudMeeting;

import android.content.Intent;
import android.net.Uri;

import com.qualerex.uitool.CrashHandler;

import org.qtproject.qt5.android.bindings.QtApplication;

public class MeetingApp extends QtApplication{
	private static MeetingApp mInstance = null;
	
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		CrashHandler crashHandler = new CrashHandler(getApplicationContext(), defaultHandler);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	public static MeetingApp getInstance(){
		return mInstance;
	}
	
	/**
	 * Returns false only when starting the activity throws; FLAG_ACTIVITY_NEW_TASK is required to
	 * start an activity from the application context.
	 */
	public boolean enterMeeting(String crmtStr) {
		boolean rlt = true;
		try{
			Intent intent = new Intent(this,MainActivity.class);
			intent.setData(Uri.parse(crmtStr));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			rlt = false;
		}
		
		return rlt;
	}
}
