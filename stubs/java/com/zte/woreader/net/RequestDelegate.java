// Stand-in for the WoReader SDK's callback.
package com.zte.woreader.net;

public interface RequestDelegate {
	void requestFailed(String message);

	void requestFinished(Object response);
}
