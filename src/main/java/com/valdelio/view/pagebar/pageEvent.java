/*
 * Carries a click's result as an integer code and, for a jump, a target page. Each handler
 * overwrites the code. Only onGotoPage and onPageEvent change the page.
 */
package com.valdelio.view.pagebar;

import java.util.EventObject;

/**
 * What a PageBarView click did. Codes: 1 last, 2 prev, 3 next, 4 first, 5 goto; a new event has
 * code 0.
 */
public class pageEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private int eventCode = 0;
	private int eventPage = 0;

	public pageEvent(Object source) {
		super(source);
	}

	public int getEventCode() {
		return eventCode;
	}

	public int getEventPage() {
		return eventPage;
	}

	/** 复制另一事件的事件码与页码 */
	public void onPageEvent(pageEvent e) {
		eventCode = e.getEventCode();
		eventPage = e.getEventPage();
	}

	public void onLastPage(pageEvent e) {
		// Only the code changes here and in the next three handlers; eventPage keeps whatever it
		// last held.
		eventCode = 1;
	}

	public void onPrevPage(pageEvent e) {
		eventCode = 2;
	}

	public void onNextPage(pageEvent e) {
		eventCode = 3;
	}

	public void onFirstPage(pageEvent e) {
		eventCode = 4;
	}

	public void onGotoPage(pageEvent e, int page) {
		eventCode = 5;
		eventPage = page;
	}
}
