// Stand-in for Tencent Bugly's CrashReport: no crash-report service here, so initialising does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
