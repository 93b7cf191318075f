// Stand-in for the Baidu Map SDK's CircleOptions: keeps a circle's description.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

	private LatLng center;
	private int radius;
	private int fillColor;
	private Stroke stroke;

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	/**
	 * A circle is made even with no centre set; the Baidu Map SDK throws IllegalStateException in
	 * that case.
	 */
	@Override
	Overlay createOverlay() {
		return new Circle(center, radius, fillColor, stroke);
	}
}
