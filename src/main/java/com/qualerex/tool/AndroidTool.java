/*
 * Stateless static helpers the meeting code uses to reach the Android system: stack traces as
 * text, APK installs by shell command or by the system installer, resource lookups by name,
 * dp-to-pixel conversion, a foreground check and killing a process. Both install helpers log a
 * failure and return false rather than throw.
 */
package com.qualerex.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Static helpers over the Android system that the meeting code shares.
 */
public class AndroidTool {
	private static final String TAG = "AndroidTool";

	/**
	 * The full stack trace text, causes included.
	 */
	public static String throwable2String(Throwable ex){
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}

	/**
	 * Installs the APK at path without asking the user, through the package manager command.
	 * With allowDowngrade an older version may replace the installed one. True only when the
	 * command reports success.
	 */
	public static boolean slientInstall(Context context, String path, boolean allowDowngrade){
		// -r replaces an installed package; -d is added only when a downgrade is allowed.
		String[] cmd = allowDowngrade ? new String[]{"pm", "install", "-r", "-d", path}
				: new String[]{"pm", "install", "-r", path};
		boolean success = false;
		try {
			// Error output is merged into standard output, so the loop below drains a single
			// stream and the child can't stall on an unread error pipe.
			java.lang.Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// Reading to the end of the stream before waitFor keeps the process from blocking on
			// output nobody reads.
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Success"))
					success = true;
			}
			reader.close();
			// Success needs both exit code 0 and an output line starting with Success; either one
			// alone counts as failure.
			success = (process.waitFor() == 0) && success;
		} catch (Exception e) {
			Log.w(TAG, "slientInstall " + path + ": " + e);
			success = false;
		}
		return success;
	}

	/**
	 * Hands the APK file to the system installer. False when that can't start.
	 */
	public static boolean normalInstall(Context context, String path){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			// NEW_TASK is needed because context may be a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "normalInstall " + path + ": " + e);
			return false;
		}
		return true;
	}

	/**
	 * The text of the app's string resource of that name, "" when there is none.
	 */
	public static String LoadString(Context context, String resName){
		int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
		// getIdentifier gives 0 for an unknown name.
		if (id == 0)
			return "";
		return context.getString(id);
	}

	public static int dip2px(Context context, int dp){
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5, and 10 dp at 2.625 gives 26.75, which casts to 26.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Only a process whose name equals packageName counts, so for an app that is its main process.
	 * It is in front only at IMPORTANCE_FOREGROUND; a null list or no matching process gives
	 * false.
	 */
	public static boolean isAppForground(Context context, String packageName){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(packageName))
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	/**
	 * The id of a resource in the app's package, named as "R.type.name"; 0 when there is none.
	 */
	public static int getResourceId(Context context, String name){
		// The name needs exactly three dot-separated parts, the first being R. R.layout.main looks
		// up main of type layout, while R.main or android.R.id.x give 0.
		String[] parts = name.split("\\.");
		if (parts.length != 3 || !"R".equals(parts[0]))
			return 0;
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	/**
	 * Ends the process; Android gives a killed process no exit code, so exitCode is only logged.
	 */
	public static void TerminateProcess(int pid, int exitCode){
		Log.w(TAG, "TerminateProcess pid:" + pid + " exitCode:" + exitCode);
		Process.killProcess(pid);
	}

	public static int GetPId(){
		return Process.myPid();
	}
}
