// Stand-in for the Baidu Panorama SDK's engine manager: there is no engine to start, so init always succeeds.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
