// Stand-in for the WoReader SDK's network setting.
package com.zte.woreader.constant;

public class NetConfiguration {
	public static String HOST_PORT = "";
}
