/*
 * Robolectric tests of MeetingUITool, run after MainActivity has been set up. updateInstallFile is
 * checked on both paths. Without the manager package installed it opens the system installer. With
 * com.oemdemo.meetingmgr installed it attempts a silent install instead, which fails on this
 * machine. The result is read from EngineLog.waitFor, which waits for the named line, so the
 * install must log it even when it fails.
 */
package com.qualerex.uitool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.qualerex.CloudMeeting.MainActivity;
import com.qualerex.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MeetingUIToolTest {

	@Before
	public void startApp() {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	@Test
	public void updateInstallFileUsesTheSystemInstallerOffACloudBox() throws InterruptedException {
		MeetingUITool.updateInstallFile("/sdcard/update.apk");

		// The result arrives as a log line ending in true or false, and the started activity is
		// checked only after it has been logged.
		assertEquals("updateInstallFinish true", EngineLog.waitFor("updateInstallFinish"));
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void updateInstallFileInstallsSilentlyOnACloudBox() throws InterruptedException {
		// Installing a package named as OEMDEMO's manager is what switches updateInstallFile to
		// the silent path.
		PackageInfo manager = new PackageInfo();
		manager.packageName = "com.oemdemo.meetingmgr";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(manager);

		MeetingUITool.updateInstallFile("/sdcard/update.apk");

		// This machine has no package manager command, so the silent install fails.
		assertEquals("updateInstallFinish false", EngineLog.waitFor("updateInstallFinish"));
		// On the silent path no installer activity is started, even though the install failed.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void getStringReturnsTheTextOfTheNamedString() {
		assertEquals("Example Company", MeetingUITool.getString("COMPANYNAME"));
		// An unknown name gives the empty string, not null or an exception.
		assertEquals("", MeetingUITool.getString("NO_SUCH_STRING"));
	}
}
