// Stand-in for the Tencent open SDK (QQ sign-in and sharing, a service not available here):
// login always succeeds with a fresh openid and token; a share is accepted for that session and
// a non-empty text.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private String openId;
	private String accessToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Succeeds at once with random ids and no sign-in screen, unlike the Tencent SDK, which asks
	 * the user to log in.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		openId = UUID.randomUUID().toString();
		accessToken = UUID.randomUUID().toString();
		listener.onComplete(answer("openid", openId, "access_token", accessToken));
	}

	/** 分享到QQ空间 */
	public void shareToQzone(String openid, String token, String title, String summary, IUiListener listener) {
		share(openid, token, summary, listener);
	}

	/** 发表到腾讯微博 */
	public void shareToWeibo(String openid, String token, String text, IUiListener listener) {
		share(openid, token, text, listener);
	}

	private void share(String openid, String token, String text, IUiListener listener) {
		if (openId == null || !openId.equals(openid) || !accessToken.equals(token))
			listener.onError(new UiError("未登录"));
		else if (text == null || text.trim().length() == 0)
			listener.onError(new UiError("分享内容为空"));
		else
			listener.onComplete(answer("ret", "0", "msg", "ok"));
	}

	private static JSONObject answer(String k1, String v1, String k2, String v2) {
		try {
			return new JSONObject().put(k1, v1).put(k2, v2);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
