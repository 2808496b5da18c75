/*
 * Shows at most one toast at a time, holding an optional image, title and text, through a single
 * shared instance. init must run first, because it sets the context and creates the Toast that
 * every later step reuses. Each public showToast packs its arguments into a Bundle and posts a
 * message, so the actual drawing happens in the Handler on the thread it was created on. The
 * private showToast then rebuilds the view, picks a gravity, and starts a CountDownTimer that
 * calls show() again each second to stretch the display time. cancelToast posts a separate message
 * that stops this timer.
 */
package com.qualerex.uitool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerex.tool.AndroidTool;

/**
 * 一次仅显示一个Toast
 * 可显示 Icon+title+string或 Icon+string或者仅为Icon样式
 * 
 * 凡是调用自此类均为UI线程
 */

@SuppressLint("HandlerLeak")
public class IconToast {	
	public enum ShowGravity {
		AUTO,  //自动判断选用居中还是底部
		CERTER, 
		CERTER_BOTTOM
	};

	private static IconToast mInstance = null;
	private Context mContext;
	private static final String TAG = "IconToast";
	private static final int SHOW_TIME_DEFAULT = 2000;
	private static final int SHOW_DELAY_TIME = 1000;
	private CountDownTimer mShowCountDownTimer = null;
	private Toast mPromptToast;
	private ShowGravity mShowGravity = ShowGravity.AUTO; 
	private int mBottomDp = 60;
	private static final String PARAM_IMAGEDATA = "TOAST_IMAGEDATA";
	private static final String PARAM_STRTITLE = "TOAST_TITLE";
	private static final String PARAM_STRINFO = "TOAST_STRINFO";
	private static final String PARAM_DURATION = "TOAST_DURATION";
	private static final int MSG_SHOWTOAST = 0;
	private static final int MSG_CANCELTOAST = 1;


	
	/**
	 * Both the show and cancel paths pass through this Handler, so all use of the Toast and the
	 * timer stays on one thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOWTOAST:
				byte[] imagedata = msg.getData().getByteArray(PARAM_IMAGEDATA);
				String title = msg.getData().getString(PARAM_STRTITLE);
				String strInfo = msg.getData().getString(PARAM_STRINFO);
				int duration = msg.getData().getInt(PARAM_DURATION);
				showToast(imagedata, title, strInfo, duration);
				break;
			// The timer must stop first, or its next tick would call show() again right after the
			// toast is cancelled.
			case MSG_CANCELTOAST:
				if(mShowCountDownTimer != null){
					mShowCountDownTimer.cancel();
					mShowCountDownTimer = null;
				}
				if(mPromptToast != null)
					mPromptToast.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	private IconToast(){
		
	}

	public static IconToast getInstance() {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new IconToast();
			}
		}
		return mInstance;
	}
	
	/**
	 * Keeps the application context so the shared instance holds no Activity, then applies the
	 * starting gravity to the new Toast.
	 */
	public void init(Context context, ShowGravity showGravity){
		mContext = context.getApplicationContext();
		mPromptToast = new Toast(mContext);
		mShowGravity = showGravity;
		updateShowGravity(mShowGravity);
	}
	
	private void updateShowGravity(ShowGravity showGravity){
		switch (showGravity) {
		case CERTER_BOTTOM:
			// mBottomDp, 60 by default, is turned into pixels when this runs, so a later
			// setBottomDp only counts on the next call here.
			mPromptToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, AndroidTool.dip2px(mContext, mBottomDp));
			break;

		default: //CENTER
			mPromptToast.setGravity(Gravity.CENTER, 0, 0);
			break;
		}
	}
	
	@SuppressLint("InflateParams")
	private void showToast(byte[] imagedata, String title, String strInfo, int duration){
		// Nothing is shown when the helper reports that the app is not in the foreground.
		if(!AndroidTool.isAppForground(mContext, mContext.getPackageName()))
			return;		
		
		synchronized (TAG) {
			try {
				if(mPromptToast != null){
					
					int layid = AndroidTool.getResourceId(mContext, "R.layout.layout_icon_toast");
					
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View v = inflater.inflate(layid, null);
					ImageView imgView = (ImageView)v.findViewById(AndroidTool.getResourceId(mContext, "R.id.toast_image"));
					TextView titleTxt = (TextView)v.findViewById(AndroidTool.getResourceId(mContext, "R.id.toast_title"));
					TextView textView = (TextView)v.findViewById(AndroidTool.getResourceId(mContext, "R.id.toast_text"));
					imgView.setVisibility(View.GONE);
					titleTxt.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					// The view is inflated again and set on the same Toast each time, with all
					// three parts hidden until filled in below.
					mPromptToast.setView(v);	

					if(imagedata != null && imagedata.length > 0){
						Bitmap bitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
						imgView.setImageBitmap(bitmap);	
						imgView.setVisibility(View.VISIBLE);
					}
					
					if(!TextUtils.isEmpty(title)){
						titleTxt.setText(title);
						titleTxt.setVisibility(View.VISIBLE);
					}

					if(!TextUtils.isEmpty(strInfo)){
						textView.setText(strInfo);		
						textView.setVisibility(View.VISIBLE);
					}		
					
					// In AUTO mode the toast is centred when an image or title is shown, and
					// pinned to the bottom when it has only text.
					if(mShowGravity == ShowGravity.AUTO){
						if(imgView.getVisibility() == View.VISIBLE || titleTxt.getVisibility() == View.VISIBLE)
							updateShowGravity(ShowGravity.CERTER);
						else
							updateShowGravity(ShowGravity.CERTER_BOTTOM);
					}
					
                    mPromptToast.setDuration(Toast.LENGTH_LONG);
					if(mShowCountDownTimer != null)
						mShowCountDownTimer.cancel();
					// Runs for duration minus 2000 ms, but never less than 1000 ms, and ticks
					// every 1000 ms. For a duration of 5000 the timer lasts 3000 ms, and onTick
					// and onFinish each call show(). At the 2000 minimum it lasts 1000 ms.
					mShowCountDownTimer = new CountDownTimer(Math.max(duration - SHOW_TIME_DEFAULT, SHOW_DELAY_TIME), SHOW_DELAY_TIME) {

						@Override
						public void onTick(long millisUntilFinished) {
							mPromptToast.show();
						}
						
						@Override
						public void onFinish() {
							mPromptToast.show();
						}
					};

					mShowCountDownTimer.start();
				}								
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	

	public void showToast(byte[] imagedata){
		showToast(imagedata, null, null, SHOW_TIME_DEFAULT, 0);
	}
	
	public void showToast(String strInfo){
		showToast(null, null, strInfo, SHOW_TIME_DEFAULT, 0);
	}
	
	public void showToast(String title, String strInfo, int duration){		
		showToast(null, title, strInfo, duration, 0);
	}
	
	/**
	 * A running timer is cancelled at once on the caller's thread. Any delay above 0 posts the
	 * message that many milliseconds later, and 0 or less sends it now.
	 */
	public void showToast(byte[] imagedata, String title, String strInfo, int duration, int delay){
		if(mShowCountDownTimer != null){
			mShowCountDownTimer.cancel();
			mShowCountDownTimer = null;
		}
		
		Message msg = mHandler.obtainMessage(MSG_SHOWTOAST);
		Bundle bundle = msg.getData()==null?new Bundle():msg.getData();
		if(imagedata != null)
			bundle.putByteArray(PARAM_IMAGEDATA, imagedata);
		if(title != null)
			bundle.putString(PARAM_STRTITLE, title);
		if(strInfo != null)
			bundle.putString(PARAM_STRINFO, strInfo);
		// Durations under 2000 ms are raised to 2000, so 500 becomes 2000.
		bundle.putInt(PARAM_DURATION, duration<SHOW_TIME_DEFAULT?SHOW_TIME_DEFAULT:duration);
		msg.setData(bundle);
		if(delay > 0){
			mHandler.sendMessageDelayed(msg, delay);
		}else{
			msg.sendToTarget();
		}
		
	}

	public void cancelToast(){
		mHandler.sendEmptyMessage(MSG_CANCELTOAST);
	}
	
	public ShowGravity getShowGravity() {
		return mShowGravity;
	}

	/**
	 * Only stores the value. Gravity is applied in init and, for AUTO, on each show.
	 */
	public void setShowGravity(ShowGravity showGravity) {
		mShowGravity = showGravity;
	}

	public int getBottomDp() {
		return mBottomDp;
	}

	public void setBottomDp(int mBottomDp) {
		this.mBottomDp = mBottomDp;
	}

}
