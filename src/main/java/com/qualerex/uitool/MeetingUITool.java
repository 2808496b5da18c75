/*
 * Links the app to native code through static native methods for meeting URLs, exit, and volume,
 * camera and mic key events. initTool must store the application context before updateInstallFile
 * or getString use it.
 */
package com.qualerex.uitool;

import android.content.Context;
import android.util.Log;

import com.qualerex.tool.AndroidTool;
import com.qualerex.tool.MeetingHelper;

public class MeetingUITool {
	private static final int GET_FILENAMES = 10;
	private static final int OPEN_DIR = 11;
	private static Context mContext = null;
	
	public static void initTool(Context context){
		mContext = context.getApplicationContext();		
	}
	
	public static native void handMeetUrl(String meetUrl);
	
	public static native void exitMeetingApp();

	public static native void volumeUpKeyPressEvent();
	
	public static native void volumeUpKeyReleaseEvent();
	
	public static native void volumeDownKeyPressEvent();
	
	public static native void volumeDownKeyReleaseEvent();
	
	public static native void cameraKeyEvent();
	
	public static native void cameraKeyLongClickEvent();
	
	public static native void micKeyEvent();

	private static native void updateInstallFinish(boolean success);
	
	/**
	 * Installs on a new thread, silently when the meeting tool reports bCloudBox and in the normal
	 * way otherwise. It passes the install result to the native updateInstallFinish.
	 */
	public static void updateInstallFile(final String path){	
	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("", "updateInstallFile bCloudBox " + MeetingHelper.getInstance().GetMeetingTool().bCloudBox());
				if(MeetingHelper.getInstance().GetMeetingTool().bCloudBox())
					updateInstallFinish(AndroidTool.slientInstall(mContext, path, false));
				else
					updateInstallFinish(AndroidTool.normalInstall(mContext, path));
			}
		}).start();
		

	}
	
	/**
	 * 传递资源名称，返回相应内容
	 */
	public static String getString(String resName){
		
		return AndroidTool.LoadString(mContext, resName);
		
	}

}
