// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: wraps the icon's name without decoding it.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromAsset(String assetName) {
		return new BitmapDescriptor(0, assetName);
	}
}
