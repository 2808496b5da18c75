/*
 * Builds the meeting manager package from an OEM key: Xy gives com.xy.meetingmgr. Locale.US keeps
 * the device locale from changing how letters are lowercased.
 */
package com.qualerex.tool;

import java.util.Locale;

public class MeetingPackageHelper {

	/**
	 * The package of the meeting manager app for that OEM.
	 */
	public static String getMeetingMgrPackageName(String oemKey){
		return "com." + oemKey.toLowerCase(Locale.US) + ".meetingmgr";
	}
}
