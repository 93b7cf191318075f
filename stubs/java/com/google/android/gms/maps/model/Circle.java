// Stand-in for Google Maps' Circle: a circle on the map, keeping the centre and radius (metres) it was added with.
package com.google.android.gms.maps.model;

public final class Circle {

	private final LatLng center;
	private final double radius;

	public Circle(CircleOptions options) {
		this.center = options.center;
		this.radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
