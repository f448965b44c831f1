/*
 * Process-wide singleton, created lazily under the class lock. Its three string fields are plain
 * shared state: a setter call is seen by every holder of the instance, and nothing here keeps them
 * past the process.
 */
package com.valdelio.data;

/**
 * The logged-in user, kept in memory for the running app. Every field is null until it is set.
 */
public class UserInfo {
	private static UserInfo userInfo;
	private String UserID;
	private String UserName;
	private String Password;

	public static synchronized UserInfo getInstance() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}
}
