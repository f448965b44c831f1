// Stand-in for the Sina Weibo SDK's status API: a post is accepted when the token is valid and
// the text is 1 to 140 characters, and answered with the posted status.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class StatusesAPI {
	private Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Answers at once without any network request, unlike Weibo's API, which posts the status to
	 * Weibo.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new WeiboException("token invalid"));
		} else if (content == null || content.length() == 0 || content.length() > 140) {
			listener.onError(new WeiboException("text must be 1 to 140 characters"));
		} else {
			JSONObject status = new JSONObject();
			try {
				status.put("id", System.currentTimeMillis());
				status.put("text", content);
				status.put("lat", lat);
				status.put("lon", lon);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			listener.onComplete(status.toString());
		}
	}
}
