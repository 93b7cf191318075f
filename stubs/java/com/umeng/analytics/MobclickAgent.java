// Stand-in for Umeng's MobclickAgent: no analytics service here, so session tracking does nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
