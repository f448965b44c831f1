// Stand-in for the vsofo SMS payment SDK's callback.
package com.vsofo.vpaysmszf;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String resultString, String reserved);
}
