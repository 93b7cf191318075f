// Stand-in for JPush's JPushInterface: there is no push service here, so the calls only keep whether push
// is stopped, and the device never gets a registration id.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	private static boolean stopped;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void clearAllNotifications(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
