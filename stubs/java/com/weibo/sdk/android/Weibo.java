// Stand-in for the Sina Weibo SDK (a sign-in/social service that is not available here):
// authorizing always grants a fresh token.
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static Weibo weibo;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (weibo == null)
			weibo = new Weibo();
		return weibo;
	}

	/**
	 * Grants a token at once, unlike Weibo's SDK, which first shows an authorization dialog.
	 */
	public void authorize(Activity activity, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
