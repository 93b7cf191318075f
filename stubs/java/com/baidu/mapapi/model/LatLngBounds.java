// Stand-in for the Baidu Map SDK's LatLngBounds: only its Builder is used (and never built), so it keeps nothing.
package com.baidu.mapapi.model;

public final class LatLngBounds {

	public static final class Builder {

		public Builder include(LatLng point) {
			return this;
		}
	}
}
