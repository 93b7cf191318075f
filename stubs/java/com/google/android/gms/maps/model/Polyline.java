// Stand-in for Google Maps' Polyline: a line on the map, keeping the points and colour it was added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final int color;

	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
	}
}
