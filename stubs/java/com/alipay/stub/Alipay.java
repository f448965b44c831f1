// Stand-in for the Alipay payment SDK (a billing service not available here): every order answers
// unpaid (status 6001).
package com.alipay.stub;

public class Alipay {
	/** 提交订单，返回支付结果 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付未完成};result={" + orderInfo + "}";
	}
}
