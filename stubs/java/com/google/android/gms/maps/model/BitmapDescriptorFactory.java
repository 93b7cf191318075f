// Stand-in for Google Maps' BitmapDescriptorFactory: a descriptor that keeps the resource id; no bitmap is loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
