// Stand-in for the vsofo SMS payment SDK (a billing service not available here): every payment
// answers unpaid (code 101 with its message).
package com.vsofo.vpaysmszf;

import android.app.Activity;

public class SDKAPI {
	public static void startPay(Activity activity, String url, String name, IPayResultCallback callback) {
		callback.onPayResult(101, "支付未完成，未扣费", "");
	}
}
