// Stand-in for the Baidu Location SDK's BDLocation: one fix, filled in by the LocationClient stand-in.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	String time;
	int locType;
	double latitude;
	double longitude;
	float radius;
	float speed;
	float direction;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * Always 0 here; the Baidu SDK reports satellites used for GPS fixes.
	 */
	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}

	public float getDirection() {
		return direction;
	}

	public int getOperators() {
		return 0;
	}
}
