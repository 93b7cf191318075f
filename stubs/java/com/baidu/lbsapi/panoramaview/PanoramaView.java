// Stand-in for the Baidu Panorama SDK's PanoramaView: a renderer of street-view images, so a plain view that
// keeps the position it is asked to show (BD-09 longitude, latitude) and hands it back; nothing is drawn.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

	private double lon, lat;

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanorama(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public double[] getPanorama() {
		return new double[] { lon, lat };
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
