/*
 * Plain mutable holder whose fields mirror the bookmark table's columns (_id, name, path, begin,
 * text). No value is checked: an unset int reads 0 and an unset String reads null.
 */
package com.valdelio.data;

/**
 * A bookmark: its database id, the book name, the file it points into, the byte offset of the
 * marked page and that page's first line.
 */
public class BookMark {
	private int ID;
	private int Begin;
	private String Text;
	private String Name;
	private String BookPath;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getBegin() {
		return Begin;
	}

	public void setBegin(int begin) {
		Begin = begin;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getBookPath() {
		return BookPath;
	}

	public void setBookPath(String bookPath) {
		BookPath = bookPath;
	}
}
