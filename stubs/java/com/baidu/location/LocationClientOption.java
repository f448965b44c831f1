// Stand-in for the Baidu location SDK's options.
package com.baidu.location;

public class LocationClientOption {
	private int scanSpan;

	/**
	 * This and the next two setters ignore their argument, unlike Baidu's option, which keeps it
	 * for the client.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
