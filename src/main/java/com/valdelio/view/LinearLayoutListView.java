/*
 * Fills a vertical LinearLayout with one child view per adapter item, built without a recycled
 * view, so every row exists at once.
 */
package com.valdelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical list that lays out every row, for lists inside a ScrollView.
 */
public class LinearLayoutListView extends LinearLayout {

	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Earlier rows are cleared first, so calling setAdapter again replaces the list instead of
		// appending to it.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
