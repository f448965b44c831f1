/*
 * Holds one author's ID, name, avatar URL and personal info as mutable strings; each setter stores
 * its value unchanged and each getter returns it, null until set.
 */
package com.valdelio.data;

public class AuthorInfo {
	private String authorID;
	private String name;      //作者名称
	private String headurl;    //作者头像的URL
	private String authorinfo;    //作者个人信息
	
	public void setName(String name){
		this.name=name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setHeadUrl(String headurl){
		this.headurl=headurl;
	}
	
	public String getHeadUrl(){
		return headurl;
	}
	
	public void setAuthorID(String authorID){
		this.authorID=authorID;
	}
	
	public String getAuthorID(){
		return authorID;
	}
	
	public void setAuthorinfo(String authorinfo){
		this.authorinfo=authorinfo;
	}
	
	public String getAuthorinfo(){
		return authorinfo;
	}
}
