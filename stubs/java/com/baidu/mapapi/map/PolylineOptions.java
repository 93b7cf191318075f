// Stand-in for the Baidu Map SDK's PolylineOptions: keeps a polyline's description.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points;
	private int width;
	private int color;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	/**
	 * Any number of points is accepted here; the Baidu Map SDK requires at least two.
	 */
	@Override
	Overlay createOverlay() {
		return new Polyline(points, width, color);
	}
}
