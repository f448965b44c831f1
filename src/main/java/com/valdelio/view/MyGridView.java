/*
 * Grid view that paints a tiled shelf background under its children, drawing a left piece,
 * repeated middle pieces and a right piece on each row.
 */
package com.valdelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.valdelio.R;

/**
 * 自定义gridview
 * **/
public class MyGridView extends GridView {

	/**
	 * All three bitmaps are decoded once for each instance, when it is constructed.
	 */
	private Bitmap left = BitmapFactory.decodeResource(getResources(),R.drawable.left);

	private Bitmap right = BitmapFactory.decodeResource(getResources(),R.drawable.right);

	private Bitmap center = BitmapFactory.decodeResource(getResources(),R.drawable.mid);

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		int count = getChildCount();
		// Rows start at the first child's top, so the background scrolls with the items; this top
		// can be negative.
		if (count > 0)
			{top = getChildAt(0).getTop();}
		int x = 0;
		int y = 0;
		// 背景的大小
		int backgroundWidth = center.getWidth();
		// 背景的大小
		int backgroundHeight = center.getHeight();

		// 作画的区域大小
		int width = getWidth();
		int height = getHeight();

		int leftwidth = left.getWidth();

		int rightwidth = right.getWidth();

		// With top -50, height 800 and a 200-pixel tile, rows are drawn at y = -50, 150, 350, 550
		// and 750.
		for (y = top; y < height; y += backgroundHeight) {
			canvas.drawBitmap(left, 0, y, null);
			for (x = leftwidth; x < width - rightwidth; x += backgroundWidth) {
				canvas.drawBitmap(center, x, y, null);
			}
			canvas.drawBitmap(right, width - rightwidth, y, null);
		}
		// This call comes last so that the children are drawn over the background.
		super.dispatchDraw(canvas);
	};

}
