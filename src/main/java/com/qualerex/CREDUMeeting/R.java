package com.qualerex.CREDUMeeting;

public final class R {
	public static final class array {
		public static final int bundled_in_assets = 0x7f060004;
		public static final int bundled_in_lib = 0x7f060003;
		public static final int bundled_libs = 0x7f060001;
		public static final int qt_libs = 0x7f060002;
		public static final int qt_sources = 0x7f060000;
	}

	public static final class attr {
	}

	public static final class drawable {
		public static final int bk_image = 0x7f020000;
		public static final int delete = 0x7f020001;
		public static final int ic_launcher = 0x7f020002;
		public static final int icon_toast_back = 0x7f020003;
	}

	public static final class id {
		public static final int iv_exit = 0x7f080004;
		public static final int toast_image = 0x7f080000;
		public static final int toast_text = 0x7f080002;
		public static final int toast_title = 0x7f080001;
		public static final int wv_web = 0x7f080003;
	}

	public static final class layout {
		public static final int layout_icon_toast = 0x7f030000;
		public static final int layout_webpage = 0x7f030001;
	}

	public static final class string {
		public static final int AGENDA = 0x7f05000d;
		public static final int ASSISTANT = 0x7f05000b;
		public static final int BK_WEBSVRS = 0x7f050005;
		public static final int COMPANY = 0x7f050014;
		public static final int COMPANYDOMAIN = 0x7f050003;
		public static final int COMPANYMEMBER = 0x7f050013;
		public static final int COMPANYNAME = 0x7f050001;
		public static final int CONTACTS = 0x7f050015;
		public static final int DEMO = 0x7f05000a;
		public static final int ENTERBYURL = 0x7f05000f;
		public static final int HOST = 0x7f050009;
		public static final int IM = 0x7f050010;
		public static final int INMEETING = 0x7f050008;
		public static final int JOIN = 0x7f050016;
		public static final int MEETING = 0x7f050007;
		public static final int MEETINGROOM = 0x7f050011;
		public static final int NORMALACTOR = 0x7f05000c;
		public static final int OEMNAME = 0x7f050004;
		public static final int PARTICIPANT = 0x7f05000e;
		public static final int PRODUCTNAME_NETMT = 0x7f050000;
		public static final int PRODUCTNAME_PSTNMT = 0x7f050002;
		public static final int TUNNELPARAM_CFG = 0x7f050006;
		public static final int USERID = 0x7f050012;
		public static final int fatal_error_msg = 0x7f050019;
		public static final int ministro_needed_msg = 0x7f050018;
		public static final int ministro_not_found_msg = 0x7f050017;
		public static final int unsupported_android_version = 0x7f05001a;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
		public static final int Theme_AppStartLoadTranslucent = 0x7f070002;
	}

	public static final class xml {
		public static final int file_path = 0x7f040000;
	}
}
