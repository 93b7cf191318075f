// Stand-in for the Baidu Location SDK's LocationClientOption: keeps the settings the LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Only two modes exist here; the Baidu Location SDK's LocationMode also has Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean openGps;
	boolean ignoreKillProcess;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
