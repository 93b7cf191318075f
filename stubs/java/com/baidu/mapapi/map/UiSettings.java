// Stand-in for the Baidu Map SDK's UiSettings: keeps the compass and rotate-gesture switches.
package com.baidu.mapapi.map;

public final class UiSettings {

	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
