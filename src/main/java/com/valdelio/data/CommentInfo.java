/*
 * Mutable bean with three string fields, each with a getter and a setter; nothing is validated,
 * and a field never set stays null.
 */
package com.valdelio.data;

/**
 * One reader comment: its text, the poster's name and the time it was posted.
 */
public class CommentInfo {
	private String Info;
	private String Name;
	private String Time;

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}
}
