// Stand-in for the Baidu location SDK's location.
package com.baidu.location;

public class BDLocation {
	private int locType;
	private String province;
	private String city;

	public BDLocation(int locType, String province, String city) {
		this.locType = locType;
		this.province = province;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
