// Stand-in for a WoReader SDK response: a result code and its message.
package com.zte.woreader.third.response;

public class FeeQuitOrderSMSResponse {
	private String code;
	private String message;

	public FeeQuitOrderSMSResponse(String code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
