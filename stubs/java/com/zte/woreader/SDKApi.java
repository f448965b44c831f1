// Stand-in for the China Unicom WoReader billing SDK (a billing service not available here).
// "smscode" checks the phone number and pay code and answers that the code was sent; "feeorder"
// always answers unpaid, so no order is ever paid through it.
package com.zte.woreader;

import com.zte.woreader.net.RequestDelegate;
import com.zte.woreader.third.response.FeeSMSCodeResponse;

import java.util.HashMap;

public class SDKApi {
	private static SDKApi api;
	private String clientId;

	public static synchronized SDKApi instance() {
		if (api == null)
			api = new SDKApi();
		return api;
	}

	public void initRspSDK(String clientId, String keyVersion) {
		this.clientId = clientId;
	}

	public void doAction(String action, HashMap<String, String> params, RequestDelegate delegate) {
		if (clientId == null) {
			delegate.requestFailed("SDK未初始化");
		} else if ("smscode".equals(action)) {
			String phone = params.get("usercode");
			if (phone == null || !phone.matches("1\\d{10}"))
				delegate.requestFailed("手机号码格式错误");
			else if (params.get("paycode") == null)
				delegate.requestFailed("请选择充值金额");
			else
				delegate.requestFinished(new FeeSMSCodeResponse("0000", "验证码已发送至" + phone));
		} else if ("feeorder".equals(action)) {
			delegate.requestFailed("订购未完成：未支付");
		} else {
			delegate.requestFailed("不支持的操作：" + action);
		}
	}
}
