// Stand-in for the Sina Weibo SDK's follow API: following is accepted with a valid token.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI {
	private Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Answers at once without any network request, unlike Weibo's API.
	 */
	public void create(long uid, String screenName, RequestListener listener) {
		if (token.isSessionValid())
			listener.onComplete("{\"id\":" + uid + ",\"following\":true}");
		else
			listener.onError(new WeiboException("token invalid"));
	}
}
