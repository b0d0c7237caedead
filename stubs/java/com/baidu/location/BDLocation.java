// Stand-in for the Baidu location SDK's BDLocation: one location fix with its province and city.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String province;
	private String city;

	/**
	 * Package-private here, while the SDK's BDLocation has a public constructor and setters.
	 */
	BDLocation(double latitude, double longitude, String province, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
