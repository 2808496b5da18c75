/*
 * Hosts the Qt meeting UI in a fullscreen activity and keeps other apps informed through
 * broadcasts. A meeting string arrives either in the launching intent (onViewIntent) or in an
 * ACTION_START_MEETING broadcast, and is handed to MeetingUITool. The progress methods
 * (onMeetingLoging, onMeetingRuning, meetingAppExited) broadcast state, echo mCruise and rearm or
 * cancel a watchdog thread. If the expected progress never arrives, the watchdog terminates the
 * process. Hardware keys and private key broadcasts are routed to MeetingUITool, and a lazily
 * built WebDialog is driven through posts to mMainHandler.
 */
package com.qualerex.CloudMeeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qualerex.tool.AndroidTool;
import com.qualerex.tool.MeetingHelper;
import com.qualerex.tool.MeetingPackageHelper;
import com.qualerex.tool.MeetingTool;
import com.qualerex.uitool.IconToast;
import com.qualerex.uitool.MeetingUITool;

import org.zenvavio.crvedemo.NativeWebRtcContextRegistry;
import org.qtproject.qt5.android.bindings.QtActivity;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class MainActivity extends QtActivity {
	// Also the lock object shared by NoRspThread.run and stopRspMonitor, so the cancel flag and
	// the watchdog's expiry check never interleave.
	private final static String TAG = "MainActivity";
	public final static int MSG_MOVETOBACK = 0;
	public final static int MSG_INSTALL_PLUGIN = 1;
	// IMMERSIVE_STICKY hides the status and navigation bars, and the LAYOUT flags lay content out
	// as if both bars were already hidden, so the layout doesn't change when they reappear.
	private final static  int FULLSCREEN_FLAGS=View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	// Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	private static MainActivity mInstance = null;
	// Defaults to true and is replaced from the manifest meta-data "android.app.need_update" in
	// onCreate.
	private boolean mNeedUpdate = true;
	private NativeWebRtcContextRegistry contextRegistry = null;
	// -1 until a request sets it; onViewIntent sets it from the CRUISE extra or to 0, and
	// on1v1SubMeetingModeChanged toggles 2 and 3. MSG_MOVETOBACK acts only when it is 2.
	private int mCruise = -1;
	
	public static MainActivity getInstance(){
		return mInstance;
	}

	private boolean needUpdate() {
		return mNeedUpdate;
	}

	// Registered only between startMeetingMonitor and stopMeetingMonitor; it answers every
	// ACTION_MONITOR query with the current mCruise.
	private BroadcastReceiver mMonitorReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent _intent = new Intent(MeetingHelper.getInstance().GetMeetingTool().ACTION_MONITOR_RSP);
			_intent.putExtra("CRUISE", mCruise);
			MainActivity.this.sendBroadcast(_intent);
		}
	};

	// Runtime receiver registered in onCreate; a start request carries its own CRUISE and crmt
	// extras, while a stop request begins exiting the current meeting.
	private BroadcastReceiver mMeetingReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (MeetingHelper.getInstance().GetMeetingTool().ACTION_START_MEETING.equals(action)) {
					int cruise = intent.getIntExtra("CRUISE", -1);
					String crmt = intent.getStringExtra("crmt");
					onReceiveStartMeeting(crmt, cruise);
				} else if (MeetingHelper.getInstance().GetMeetingTool().ACTION_STOP_MEETING.equals(action)) {
					startExitMeeting();
				}
			}
		}};

	// Response held back while the current meeting exits; meetingAppExited sends it before
	// ACTION_MEETING_END.
	private Intent mStartRspIntent = null;
	// Time the meeting string was handed to MeetingUITool; onMeetingLoging measures its 5000 ms
	// window from here.
	private long mInitStartTime = 0;

	// When mCruise is 2 or -1 the reply waits until the current meeting app has exited; otherwise
	// it goes out at once. Example: with mCruise 0, ACTION_MEETING_RSP is sent immediately with
	// OLDCRUISE 0.
	private void onReceiveStartMeeting(String crmt, int cruise) {
    	MeetingTool meetingTool = MeetingHelper.getInstance().GetMeetingTool();
    	MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "onReceiveStartMeeting");

		Intent _intent = new Intent(meetingTool.ACTION_MEETING_RSP);
    	_intent.putExtra("CRUISE", cruise);
    	_intent.putExtra("OLDCRUISE", mCruise);
    	_intent.putExtra("crmt", crmt);
    	if (mCruise == 2 ||mCruise == -1) {
    		try {
    			// startExitMeeting arms a 5 s watchdog, so even without an exit confirmation
    			// NoRspThread calls meetingAppExited, which sends the stored reply before the
    			// process is killed.
    			startExitMeeting();
    			mStartRspIntent = _intent;
			}catch(Exception e){}
    	} else {
        	sendBroadcast(_intent);
    	}
    }

    // Reaching the running state cancels the watchdog and schedules a move to the background that
    // only happens when mCruise is 2.
    private void onMeetingRuning() {
    	MeetingTool meetingTool = MeetingHelper.getInstance().GetMeetingTool();
    	MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "onMeetingRuning");
    	try{
			Intent _intent = new Intent(meetingTool.ACTION_MEETING_RUNNING);
	    	_intent.putExtra("CRUISE", mCruise);
	    	sendBroadcast(_intent);
	    	stopRspMonitor();
	        // Clearing first keeps at most one move-to-back pending.
	        mMainHandler.removeMessages(MSG_MOVETOBACK);
			mMainHandler.sendEmptyMessageDelayed(MSG_MOVETOBACK, 100);
    	}catch (Exception e){}
    }

    private void onMeetingLoging() {
    	MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "onMeetingLoging");
    	try{
			Intent _intent = new Intent(MeetingHelper.getInstance().GetMeetingTool().ACTION_MEETING_LOGGING);
	    	_intent.putExtra("CRUISE", mCruise);
	    	sendBroadcast(_intent);
	    	// A login without a prior request (mCruise -1) switches to 0 and starts answering
	    	// monitor queries.
	    	if (mCruise == -1) {
	    		mCruise = 0;
	    		startMeetingMonitor();
	    	}
	    	// The meeting must reach onMeetingRuning, which stops this watchdog, within 90,000 ms
	    	// or the process is terminated.
	    	startRspMonitor(90*1000);
	        mMainHandler.removeMessages(MSG_MOVETOBACK);
	        // Example: in mode 2, logging in 3000 ms after the hand-off moves the task back after
	        // 500 ms; at 6000 ms the activity stays in front.
	        if (mCruise == 2 && (int)(System.currentTimeMillis() - mInitStartTime)<= 5000) {
				mMainHandler.sendEmptyMessageDelayed(MSG_MOVETOBACK, 500);
	        }
    	}catch(Exception e){}
    }

    // The 5000 ms watchdog covers the case where exitMeetingApp never leads to meetingAppExited.
    private void startExitMeeting() {
    	MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "startExitMeeting");
		startRspMonitor(5000);
		MeetingUITool.exitMeetingApp();
    }

    // Order matters: the monitor receiver is removed first, then the deferred start reply and
    // ACTION_MEETING_END are sent, and only then does the activity finish.
    private void meetingAppExited() {
    	android.util.Log.d("MainActivity", "onMeetingExit");
    	stopMeetingMonitor();
    	if (mStartRspIntent != null)
		{
			sendBroadcast(mStartRspIntent);
		}

    	Intent _intent = new Intent(MeetingHelper.getInstance().GetMeetingTool().ACTION_MEETING_END);
    	_intent.putExtra("CRUISE", mCruise);
    	sendBroadcast(_intent);
    	MainActivity.this.finish();
    }

    // Ignored unless mCruise is 2 or 3. Entering the chat brings this activity forward through the
    // application context, which needs FLAG_ACTIVITY_NEW_TASK, and sets 3. Leaving sets 2 and
    // moves the task back at once.
    private void on1v1SubMeetingModeChanged(boolean bInSubmtChat) {
    	MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "on1v1SubMeetingModeChanged  bInSubmtChat:" + bInSubmtChat);
    	if (mCruise == 2 || mCruise == 3) {
    		if (bInSubmtChat) {
    			Intent _intent = new Intent(MainActivity.this.getApplicationContext(),getClass());
                _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.getApplicationContext().startActivity(_intent);
                mCruise = 3;
            } else {
            	mCruise = 2;
            	mMainHandler.sendEmptyMessage(MSG_MOVETOBACK);
            }
    		Intent _intent = new Intent("MeetingTool.ACTION_SUBMEETINGMODE_CHANFED");
        	_intent.putExtra("CRUISE", mCruise);
        	MainActivity.this.sendBroadcast(_intent);
    	}
    }

	// Created while the activity is constructed, so its messages and posted runnables run on that
	// thread, which is where the window and dialog calls are made.
	@SuppressLint("HandlerLeak")
	private Handler mMainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOVETOBACK: {
				if (mCruise == 2) {
					moveTaskToBack(true);
				}
			}
				break;
			// Queued as the last step of onCreate, so the plugin install runs only after onCreate
			// has returned.
			case MSG_INSTALL_PLUGIN:{
                MeetingTool meetingTool = MeetingHelper.getInstance().GetMeetingTool();
				meetingTool.installAudioPlugin(MainActivity.this.getApplicationContext());
			}
				break;
			}
			super.handleMessage(msg);
		}
	};


	// Stays false until fullScreen runs; the focus and visibility handlers reapply the flags only
	// once it is set.
	private boolean mNeedFullscreen = false;
	// Callable from any thread, because the window work is posted to mMainHandler.
	private void fullScreen() {
		mMainHandler.post(new Runnable(){public void run(){
			mNeedFullscreen = true;
			// The flag set includes IMMERSIVE_STICKY, which needs KitKat (API 19); older versions
			// keep only the FLAG_FULLSCREEN window flag set in onCreate.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
				getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(mOnSystemUiVisibilityChangeListener);
			}
			}});

	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ){
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus reapplies the flags so the bars stay hidden after another window has
		// taken focus.
		if ( mNeedFullscreen && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && hasFocus) getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
	}

	private View.OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener= new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		if ( mNeedFullscreen && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
            // The system bars became visible again; hide them.
            final View decorView =  getWindow().getDecorView();
            decorView.setSystemUiVisibility(FULLSCREEN_FLAGS);
            }
		}
	};

	// MeetingUITool and MeetingHelper are initialised before anything calls GetMeetingTool, and
	// the window features are set before super.onCreate builds the Qt content.
	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.d("MainActivity", "onCreate");
        mInstance = this;
        // requestWindowFeature must come before any content is set, and QtActivity sets content in
        // super.onCreate, so it has to run first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MeetingUITool.initTool(getApplicationContext());
		// The OEMNAME string picks the manager package name that MeetingHelper is initialised
		// with.
		String oemKey = MeetingUITool.getString("OEMNAME");
		String packageName = MeetingPackageHelper.getMeetingMgrPackageName(oemKey);
		MeetingHelper.getInstance().init(this.getApplicationContext(),oemKey,packageName);
		IconToast.getInstance().init(this.getApplicationContext(),IconToast.ShowGravity.AUTO);

		int streamType = MeetingHelper.getInstance().GetMeetingTool().getAudioStreanType();
		// Points the hardware volume keys at the meeting's audio stream rather than the default
		// one.
		setVolumeControlStream(streamType);
		super.onCreate(savedInstanceState);

		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			// If the activity has no meta-data bundle, the resulting exception is caught and
			// mNeedUpdate keeps its default true.
			mNeedUpdate = info.metaData.getBoolean("android.app.need_update", true);
			android.util.Log.d("MainActivity", "mNeedUpdate:" + mNeedUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((AudioManager)getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
		// Registered with this activity and released by unRegister in onDestroy.
		contextRegistry = new NativeWebRtcContextRegistry();
		contextRegistry.register(this);


		// Handles the intent that launched the activity; later intents come through onNewIntent.
		onViewIntent(getIntent());

		MeetingHelper.getInstance().GetMeetingTool().resetAudioOutput();

		IntentFilter filter = new IntentFilter();
	    filter.addAction(MeetingHelper.getInstance().GetMeetingTool().ACTION_START_MEETING);
	    filter.addAction(MeetingHelper.getInstance().GetMeetingTool().ACTION_STOP_MEETING);
		registerReceiver(mMeetingReceiver, filter);

		IntentFilter priKeyFilter = new IntentFilter();
		// Private key actions sent by the device; the receiver maps them onto camera and
		// microphone events.
		priKeyFilter.addAction(KEYCODE_QUALEREX_HOME);
		priKeyFilter.addAction(KEYCODE_QUALEREX_RECENT);
		priKeyFilter.addAction(KEYCODE_QUALEREX_SWITCH_CAMERA);
		registerReceiver(mPriKeyBroadcastReceiver,priKeyFilter);
		mMainHandler.sendEmptyMessage(MSG_INSTALL_PLUGIN);
	}

	private void startMeetingMonitor() {
		IntentFilter filter = new IntentFilter(MeetingHelper.getInstance().GetMeetingTool().ACTION_MONITOR);
		registerReceiver(mMonitorReceiver, filter);
	}

	// unregisterReceiver throws when the receiver isn't registered, so calling this twice, or
	// before startMeetingMonitor, is harmless.
	private void stopMeetingMonitor() {
		try {
			unregisterReceiver(mMonitorReceiver);
		} catch (Exception e) {
		}
	}

	// Watchdog: it sleeps for waitTime ms and then, unless cancelled, reports the meeting app as
	// exited and terminates the process. Cancelling does not interrupt the sleep; the flag is
	// checked under the TAG lock when the thread wakes.
	private class NoRspThread extends Thread {
		boolean cancelled = false;
		int waitTime = 3000;
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {}
			synchronized (TAG) {
				if (!cancelled) {
					Log.w(TAG, "TerminateProcess MeetingAppExit no rsp");
					meetingAppExited();
					AndroidTool.TerminateProcess(AndroidTool.GetPId(),0);
				}
			}
		}
	}

	private NoRspThread mNoRspThread = null;
	private static final int NORSP_TIME_MAX = 30000;
	// Cancels any running watchdog first, so only the newest timeout can fire, and sets waitTime
	// before start so the thread reads the new value.
	private void startRspMonitor(int time) {
		stopRspMonitor();
		mNoRspThread = new NoRspThread();
		mNoRspThread.waitTime = time;
		mNoRspThread.start();
	}
	// Only flags the thread; it keeps sleeping and then exits without acting.
	private void stopRspMonitor() {
		if (mNoRspThread !=null) {
			synchronized (TAG) {
				mNoRspThread.cancelled = true;
				mNoRspThread = null;
			}
		}
	}


	private static final String KEYCODE_QUALEREX_HOME = "keycode_qualerex_home";
	private static final String KEYCODE_QUALEREX_RECENT = "keycode_qualerex_recent";
	private static final String KEYCODE_QUALEREX_SWITCH_CAMERA = "keycode_qualerex_switch_camera";
	// Ignored while the app isn't in the foreground or the meeting libraries aren't loaded. Home
	// maps to a camera toggle, recent to a microphone toggle and switch-camera to a camera long
	// click.
	private BroadcastReceiver mPriKeyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!AndroidTool.isAppForground(context,MainActivity.this.getPackageName()))
				return;
			if(null != intent){
				if(MeetingHelper.getInstance().GetMeetingTool().isMeetLibsLoad()){
					String action = intent.getAction();
					if(KEYCODE_QUALEREX_HOME.equals(action)){
						MeetingUITool.cameraKeyEvent();
					}else if(KEYCODE_QUALEREX_RECENT.equals(action)){
						MeetingUITool.micKeyEvent();
					}else if(KEYCODE_QUALEREX_SWITCH_CAMERA.equals(action)){
						MeetingUITool.cameraKeyLongClickEvent();
					}
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onViewIntent(intent);
	}

	// Compared against the upper-cased data, so the prefix matches in any case.
	private String getCRMTString() {
		return "CRMT";
	}

	@SuppressLint("DefaultLocale")
	private void onViewIntent(Intent intent) {
        // A new intent cancels any pending move to the background.
        mMainHandler.removeMessages(MSG_MOVETOBACK);
        MeetingTool meetingTool = MeetingHelper.getInstance().GetMeetingTool();
		if(meetingTool.isMeeting(mCruise)){
			android.util.Log.i(TAG,"onViewIntent in meeting");
		}else{
			String data = null;
			String action = intent.getAction();
			if(MeetingHelper.getInstance().GetMeetingTool().ACTION_START_MEETING.equals(action)){
				data = intent.getStringExtra("crmt");
			}else{
				data = intent.getDataString();
			}

			if(TextUtils.isEmpty(data)){
				android.util.Log.w(TAG,"onViewIntent data is null");
			}else{
				String upData = data.toUpperCase();
				if(upData.startsWith(getCRMTString())){
					// A CRUISE extra is kept as given; a plain URL launch uses 0.
					if (intent.hasExtra("CRUISE")) {
						mCruise = intent.getIntExtra("CRUISE", -1);
					} else {
						mCruise = 0;
					}

					// Armed before the hand-off: 15 s for the meeting to log in, after which
					// onMeetingLoging replaces it with 90 s.
					startRspMonitor(15000);
					android.util.Log.d(TAG, "handMeetUrl:" + data);
					MeetingUITool.handMeetUrl(data);
					startMeetingMonitor();
					mInitStartTime = System.currentTimeMillis();
				}
			}
		}
	}

	// Removes the receivers registered in onCreate and the monitor receiver, and releases the
	// WebRTC registry.
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMeetingReceiver);
		unregisterReceiver(mPriKeyBroadcastReceiver);
		stopMeetingMonitor();
		contextRegistry.unRegister();
		mInstance = null;
	}

	// Case-insensitive substring match on the input device's name; devName must already be
	// lowercase. Returns false when the event has no device or the name is empty.
	private boolean isEventSendByDevice(KeyEvent event, String devName){
		InputDevice device = event.getDevice();
		if (device != null && !TextUtils.isEmpty(device.getName())) {

			String sname = device.getName();
			if(sname != null){
				String ts = sname.toLowerCase();
				if(ts!= null && ts.contains(devName)){
					return true;
				}
			}
		}

		return false;
	}

	// When true, volume keys are sent to MeetingUITool as press and release events; when false,
	// releasing a key changes the stream volume by one step.
	private boolean mBPtzControl = false;
	private void  setPTZControl(boolean inPtz){
		Log.d("MainActivity", "setPTZControl  " + inPtz);
		mBPtzControl = inPtz;
	}

	// Returns true for camera, mute (in the foreground) and both volume keys, so the system never
	// applies its own handling to them. The action for camera and mute happens in onKeyUp and
	// onKeyLongPress.
	public boolean onKeyDown(int keyCode,android.view.KeyEvent event){
		boolean ret = true;
		if((KeyEvent.KEYCODE_CAMERA == keyCode   || KeyEvent.KEYCODE_MUTE == keyCode)
				&& AndroidTool.isAppForground(this.getApplicationContext(), getPackageName())){
			Log.d("MainActivity", "onKeyDown KEYCODE_CAMERA   KEYCODE_MUTE");

		}else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode){
			if (!isEventSendByDevice(event, "jabra")) {
				if (mBPtzControl) {
					MeetingUITool.volumeUpKeyPressEvent();
				}
			}
		}else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode){
			if (!isEventSendByDevice(event, "jabra")) {
				if(mBPtzControl){
					MeetingUITool.volumeDownKeyPressEvent();
				}
			}

		}else{
					ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// Example: with PTZ control off and stream volume 5, releasing volume-up calls
	// setStreamVolume(6, true). Events from a device whose name matches the substring are consumed
	// without any effect.
	public boolean onKeyUp(int keyCode,android.view.KeyEvent event){
			boolean ret = true;

						if(KeyEvent.KEYCODE_CAMERA == keyCode  && AndroidTool.isAppForground(this.getApplicationContext(), getPackageName())){
				Log.d("MainActivity", "onKeyUp KEYCODE_CAMERA");
				MeetingUITool.cameraKeyEvent();

			}else if(KeyEvent.KEYCODE_MUTE == keyCode   && AndroidTool.isAppForground(this.getApplicationContext(), getPackageName())){
				Log.d("MainActivity", "onKeyUp KEYCODE_MUTE");
				MeetingUITool.micKeyEvent();

			}else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode){
				if (!isEventSendByDevice(event, "jabra")) {
					if (mBPtzControl) {
						MeetingUITool.volumeUpKeyReleaseEvent();
					}else{
						int streamType = MeetingHelper.getInstance().GetMeetingTool().getAudioStreanType();
						AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
						int currentVolume = audioManager.getStreamVolume(streamType);
						MeetingHelper.getInstance().GetMeetingTool().setStreamVolume(currentVolume + 1, true);
					}
				}
				}else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode){
				if (!isEventSendByDevice(event, "jabra")) {
					if(mBPtzControl){
						MeetingUITool.volumeDownKeyReleaseEvent();
					}else{
						int streamType = MeetingHelper.getInstance().GetMeetingTool().getAudioStreanType();
						AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
						int currentVolume = audioManager.getStreamVolume(streamType);
						MeetingHelper.getInstance().GetMeetingTool().setStreamVolume(currentVolume - 1, true);
					}

				}

		}else{
					ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}
	// Always falls through to the default handling after the optional camera long-click action.
	public boolean onKeyLongPress(int keyCode,android.view.KeyEvent event){
				if(KeyEvent.KEYCODE_CAMERA == keyCode   && AndroidTool.isAppForground(this.getApplicationContext(), getPackageName())){

			Log.d("MainActivity", "onKeyLongPress KEYCODE_CAMERA");
			MeetingUITool.cameraKeyLongClickEvent();
		}
		return super.onKeyLongPress(keyCode, event);
	}


	// Built once by createWebDialog; later calls with another URL are ignored, so setWebDialogUrl
	// is the way to change pages. Show, hide or load calls made before it exists throw, and the
	// exception is swallowed.
	private WebDialog mWebDialog = null;
	private void createWebDialog(final String url) {
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "createWebDialog");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mWebDialog == null) {
                        mWebDialog = new WebDialog(MainActivity.this,url);
                        mWebDialog.setOwnerActivity(MainActivity.this);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	private void showWebDialog() {
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "showWebDialog");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mWebDialog.show();
				} catch (Exception e) {
				}
			}
		});
	}

	private void hideWebDialog() {
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "hideWebDialog");
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mWebDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	private void setWebDialogUrl(final String url) {
		MeetingTool.javaLog(MeetingTool.LOG_LEVEL.DEBUG, "setWebDialogUrl:" + url);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mWebDialog.loadUrl(url);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void appLoadFail() {
		
	}



	// Results are forwarded only once the web dialog has been created.
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mWebDialog != null) {
			mWebDialog.onActivityResult(requestCode, resultCode, data);
		}
	}


}
