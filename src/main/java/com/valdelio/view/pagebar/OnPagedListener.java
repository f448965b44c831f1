/*
 * Callbacks PageBarView picks among by event code, one per navigation kind; onGotoPage also gets a
 * page number.
 */
package com.valdelio.view.pagebar;

import java.util.EventListener;

public interface OnPagedListener extends  EventListener{
	public abstract void onLastPage(pageEvent evt);

	public abstract void onNextPage(pageEvent evt);
	
	public abstract void onPrevPage(pageEvent evt);

	public abstract void onFirstPage(pageEvent evt);
	
	public abstract void onGotoPage(pageEvent evt,int pageIndex);
}
