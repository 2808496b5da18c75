/*
 * The start: does Android's part and no more. Under Robolectric it starts the application and
 * MainActivity with a VIEW intent whose data is the -Durl value, runs the main looper and prints
 * the log to stdout. Run it with: mvn -q test -Dtest=Launcher -Durl=crmt://...
 */
package com.qualerex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qualerex.CloudMeeting.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		System.out.println("application created: " + RuntimeEnvironment.getApplication().getClass().getName());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("activity created: " + activity.getClass().getName());
	}
}
