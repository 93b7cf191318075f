// Stand-in for the Baidu Map SDK's BitmapDescriptor: names a marker icon (resource id or asset file); not decoded.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;
	final String assetName;

	BitmapDescriptor(int resourceId, String assetName) {
		this.resourceId = resourceId;
		this.assetName = assetName;
	}
}
