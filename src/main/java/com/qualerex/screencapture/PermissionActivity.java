/*
 * A short-lived activity that launches the consent intent ScreenCapture left in the static field,
 * passes the user's answer to the ScreenCapture singleton, then finishes.
 */
package com.qualerex.screencapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the user for screen capture consent with the intent that ScreenCapture leaves here, and
 * hands the answer to ScreenCapture.
 */
public class PermissionActivity extends Activity {
	static Intent mScreenCaptureIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mScreenCaptureIntent must be set before this activity starts; the answer returns under
		// REQUEST_MEDIA_PROJECTION.
		startActivityForResult(mScreenCaptureIntent, ScreenCapture.REQUEST_MEDIA_PROJECTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ScreenCapture.getInstance().onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
