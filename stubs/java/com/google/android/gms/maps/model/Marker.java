// Stand-in for Google Maps' Marker: a marker on the map that hands back the position, title and snippet it was added with,
// and takes itself off the map's markers when removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private final List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
