// Stand-in for the Baidu Map SDK's Projection: screen pixel -> LatLng by Web Mercator (256 px tiles),
// centred on the camera target at its zoom over the map view's size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double world = 256 * Math.pow(2, status.zoom);
		double sin = Math.sin(Math.toRadians(status.target.latitude));
		double cx = (status.target.longitude + 180) / 360 * world;
		double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		double x = cx + point.x - width / 2.0;
		double y = cy + point.y - height / 2.0;
		double lng = x / world * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(lat, lng);
	}
}
