// Stand-in for Google Maps' UiSettings: there are no on-map controls to show, so the setters do nothing.
package com.google.android.gms.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
