/*
 * Hosts two children: a menu pinned at the left edge with three quarters of the width, and a
 * full-width centre view placed at a horizontal offset. showLeftView flips the state and starts a
 * Scroller toward the new offset. computeScroll copies each step into the offset and requests a
 * new layout, and that layout is what moves the centre view. The menu is made visible when opening
 * and hidden again once a closing slide has ended.
 */
package com.valdelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A centre view that slides right to uncover a left menu underneath it.
 */
public class SlidingMenu extends ViewGroup {
	private View mLeftView;
	private View mCenterView;
	private Scroller mScroller;
	/** 中间视图左边缘的当前位置 */
	private int mOffset = 0;
	private boolean mShowLeft = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setLeftView(View view) {
		mLeftView = view;
		mLeftView.setVisibility(View.INVISIBLE);
		// Index 0 puts the menu first in drawing order, so the centre view, drawn after it, covers
		// it.
		addView(view, 0);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view);
	}

	/** 左侧菜单的宽度：四分之三屏宽 */
	private int menuWidth(int width) {
		// For example, a width of 480 gives a 360-pixel menu.
		return width * 3 / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mLeftView != null)
			mLeftView.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
		if (mCenterView != null)
			mCenterView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		if (mLeftView != null)
			mLeftView.layout(0, 0, menuWidth(width), b - t);
		if (mCenterView != null)
			mCenterView.layout(mOffset, 0, mOffset + width, b - t);
	}

	/** 滑出左侧菜单；已滑出时收回 */
	public void showLeftView() {
		mShowLeft = !mShowLeft;
		if (mShowLeft)
			mLeftView.setVisibility(View.VISIBLE);
		int target = mShowLeft ? menuWidth(getWidth()) : 0;
		// The slide starts from the current offset, so a second toggle mid-slide reverses from
		// wherever the view is.
		mScroller.startScroll(mOffset, 0, target - mOffset, 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			requestLayout();
			invalidate();
		} else if (!mShowLeft && mLeftView != null) {
			// This runs on a later frame after the scroller finishes, so the menu stays visible
			// for the whole closing slide.
			mLeftView.setVisibility(View.INVISIBLE);
		}
	}

	/** 左侧菜单是否显示中 */
	public boolean getClickState() {
		return mShowLeft;
	}

	public void recycle() {
		mScroller.abortAnimation();
		removeAllViews();
		mLeftView = null;
		mCenterView = null;
	}
}
