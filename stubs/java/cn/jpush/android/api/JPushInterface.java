// Stand-in for JPush's JPushInterface: there is no push service here, so the calls do nothing
// and the device never gets a registration id.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void clearAllNotifications(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
