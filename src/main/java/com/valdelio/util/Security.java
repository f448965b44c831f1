/*
 * Holds one shared set of request-signing values: a timestamp, client id, key version and key. It
 * also holds a passcode that is the MD5 of those four values concatenated. All of them are fixed
 * when the single instance is built.
 */
package com.valdelio.util;

import com.valdelio.net.Md5;

import java.util.Date;

/**
 *创建安全验证信息类 
 * **/
public class Security {
	/**
	 * Created lazily by instance(), and every caller after the first gets this same object, so its
	 * timestamp and passcode stay those computed on the first call.
	 */
	private static Security security=null;
	private String timestamp=null;/**时间戳**/
	private String passcode=null;/**校验码**/
	private String clientid=null;/**第三方终端标识**/
	private String key=null;/**第三方终端约定的key**/
	private String keyversion=null;/**key版本号**/

	private Security(){
		this.timestamp=DateUtil.Date2StringyyyyMMddHHmmss(new Date());
		this.clientid="YOUR_CLIENT_ID";
		this.key="YOUR_KEY";
		this.keyversion="1";
		// The hash input is timestamp, clientid, keyversion and key in that order, so all four
		// fields must be set before this line runs.
		this.passcode=Md5.getMd5Value(timestamp+clientid+keyversion+key);
	}
	/**
	 * 唯一实例，单例模式
	 * @return security
	 * **/
	public static Security instance(){
		if(security==null){
			security=new Security();
		}
		return security;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp=DateUtil.Date2StringyyyyMMddHHmmss(new Date());
	}
	public String getPasscode() {
		return passcode;
	}
	public void setPasscode(String passcode) {
		this.passcode=Md5.getMd5Value(timestamp+clientid+keyversion+key);;
	}
	public String getClientid() {
		return clientid;
	}
	public void setClientid(String clientid) {
		this.clientid = clientid;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getKeyversion() {
		return keyversion;
	}
	public void setKeyversion(String keyversion) {
		this.keyversion = keyversion;
	}
	


}
