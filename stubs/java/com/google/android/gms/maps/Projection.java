// Stand-in for Google Maps' Projection, computed for real: Web-Mercator with 256 px tiles, the camera target at
// the centre of a view of the map view's size, at the camera zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import android.graphics.Point;

public class Projection {

	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		// The 256 px tiles ignore screen density; the real map's tiles are 256 dp.
		this.worldSize = 256 * Math.pow(2, zoom);
		this.centerX = (target.longitude + 180) / 360 * worldSize;
		double sinLat = Math.sin(Math.toRadians(target.latitude));
		this.centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double x = centerX + point.x - width / 2.0;
		double y = centerY + point.y - height / 2.0;
		double longitude = x / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}
}
