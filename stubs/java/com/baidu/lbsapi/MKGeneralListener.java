// Stand-in for the Baidu Panorama SDK's engine listener.
package com.baidu.lbsapi;

public interface MKGeneralListener {

	void onGetPermissionState(int state);
}
