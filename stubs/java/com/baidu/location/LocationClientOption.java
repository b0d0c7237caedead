// Stand-in for the Baidu location SDK's LocationClientOption: the options a LocationClient is given.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Baidu's SDK also has Battery_Saving and Device_Sensors; this stub has neither.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	boolean isNeedAddress;
	int timeOut;
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
