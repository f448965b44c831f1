/*
 * Holds an update's version ID, URL and message as plain strings; nothing here compares versions
 * or checks the URL.
 */
package com.valdelio.data;

public class Version {
	private String versionID;
	private String versionUrl;
	private String versionMsg;
	
	public void setversionID(String versionID){
		this.versionID=versionID;
	}
	
	public String getversionID(){
		return versionID;
	}
	
	public void setversionMsg(String versionMsg){
		this.versionMsg=versionMsg;
	}
	
	public String getversionMsg(){
		return versionMsg;
	}
	
	public void setversionUrl(String versionUrl){
		this.versionUrl=versionUrl;
	}
	
	public String getversionUrl(){
		return versionUrl;
	}
}
