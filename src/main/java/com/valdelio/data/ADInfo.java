/*
 * Holds one advertisement's image link and hyperlink, stored and returned unchanged by plain
 * accessors.
 */
package com.valdelio.data;

public class ADInfo {
	private String adimg;    //广告的图片链接
	private String adurl;    //广告的超链接
	
	public void setadimg(String adimg){
		this.adimg=adimg;
	}
	
	public String getadimg(){
		return adimg;
	}
	
	public void setadurl(String adurl){
		this.adurl=adurl;
	}
	
	public String getadurl(){
		return adurl;
	}
}
