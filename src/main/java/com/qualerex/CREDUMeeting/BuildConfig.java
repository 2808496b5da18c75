package com.qualerex.CREDUMeeting;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
