/*
 * Stand-in for Qt for Android's Java binding QtActivity, which is not here. As Qt does, onCreate
 * loads the app's native library named by the activity's meta-data android.app.lib_name, and
 * calls appLoadFail() when it can't. Only what the app calls or overrides.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class QtActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the lib_name library is loaded here; Qt's own loader also loads Qt's libraries
		// first.
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			System.loadLibrary(info.metaData.getString("android.app.lib_name"));
		} catch (Throwable e) {
			Log.e("QtActivity", "loading the app's library failed: " + e);
			appLoadFail();
		}
	}

	public void appLoadFail() {
	}
}
