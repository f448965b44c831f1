/*
 * Draws two page bitmaps and animates a horizontal turn between them. A touch-down records its x
 * and resets the turned distance. Moves set that distance from how far the finger has travelled.
 * Lifting the finger hands the rest of the width to a Scroller, and computeScroll copies each
 * scroller step back into the distance. onDraw picks what to show from that distance and from the
 * corner that calcCornerXY sets separately.
 */
package com.valdelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the reader's page and turns it: the current page slides away to uncover the next one
 * (a forward turn), or the previous page slides in over it (a backward turn, started from a
 * corner on the left).
 */
public class PageWidget extends View {
	private int mWidth;
	private int mHeight;
	private Rect mRect;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	/** 翻页开始的角 */
	private int mCornerX = 0;
	private float mDownX;
	/** 已翻过的距离，0 到屏宽 */
	private int mDistance = 0;
	private boolean mTurning = false;
	private Scroller mScroller;

	public PageWidget(Context context, int w, int h) {
		super(context);
		mWidth = w;
		mHeight = h;
		mScroller = new Scroller(context);
	}

	public void setScreen(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public void setRect(Rect rect) {
		mRect = rect;
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	/** 根据按下的位置确定从哪一侧翻页 */
	public void calcCornerXY(float x, float y) {
		// Integer halving decides the side: with a width of 480, a touch at x 240 or less picks
		// corner 0, and a touch at 241 picks corner 480.
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
	}

	/** 角在左侧：向后翻页 */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			// An interrupted turn counts as complete, so the next draw shows only the next page.
			mDistance = mWidth;
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDistance = 0;
			mTurning = true;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Direction does not matter here: 100 px of travel either way turns 100 px, and the
			// distance stops at the width.
			mDistance = Math.min(mWidth, (int) Math.abs(event.getX() - mDownX));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// The scroller animates the remaining distance over 400 ms. For example, released at
			// 300 of 480, it runs from 300 to 480.
			mScroller.startScroll(mDistance, 0, mWidth - mDistance, 0, 400);
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mDistance = mScroller.getCurrX();
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (mCurPageBitmap == null)
			return;
		if (!mTurning || mNextPageBitmap == null) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		} else if (mDistance >= mWidth) {
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		} else if (DragToRight()) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			// Backward turn: the other page starts one width to the left and slides in over the
			// current page as the distance grows.
			canvas.drawBitmap(mNextPageBitmap, mDistance - mWidth, 0, null);
		} else {
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			// Forward turn: the current page slides left by the distance and uncovers the other
			// page, which is drawn first beneath it.
			canvas.drawBitmap(mCurPageBitmap, -mDistance, 0, null);
		}
	}
}
