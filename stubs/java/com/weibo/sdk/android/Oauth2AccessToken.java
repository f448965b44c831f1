// Stand-in for the Sina Weibo SDK's access token.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;
	private long expiresAt;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
	}
}
