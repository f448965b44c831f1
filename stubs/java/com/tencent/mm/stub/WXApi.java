// Stand-in for the WeChat SDK (a social service not available here): a text is sent when the app
// id is registered and the text is not empty.
package com.tencent.mm.stub;

import android.content.Context;

public class WXApi {
	public static final int ERR_OK = 0;
	public static final int ERR_CANCEL = -2;
	public static final int ERR_DENY = -4;
	private String appId;
	private boolean registered = false;

	public static WXApi create(Context context, String appId) {
		WXApi api = new WXApi();
		api.appId = appId;
		return api;
	}

	public boolean registerApp(String appId) {
		registered = appId != null && appId.equals(this.appId);
		return registered;
	}

	/** 发送文字，返回错误码 */
	public int sendText(String text) {
		if (!registered)
			return ERR_DENY;
		if (text == null || text.trim().length() == 0)
			return ERR_CANCEL;
		return ERR_OK;
	}
}
