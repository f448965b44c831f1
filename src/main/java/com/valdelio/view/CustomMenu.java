/*
 * Builds the reading menu popup from layout_custom_menu1 and attaches the caller's listeners to
 * its buttons, seek bars and radio buttons. The popup is returned unshown, so the caller must
 * display it.
 */
package com.valdelio.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.valdelio.R;

public final class CustomMenu {
	/**
	 * Each getMenu call overwrites this field, so it refers only to the most recently built popup.
	 */
	private static PopupWindow pop = null;

	/**
	 * One click listener serves back, contents and marks, one seek bar listener serves both the
	 * font and light bars, and one checked listener serves all five radio buttons, so each handler
	 * must tell the views apart by id.
	 */
	public static PopupWindow getMenu(Activity activity,
			View.OnClickListener listener,
			CompoundButton.OnCheckedChangeListener onCheckedChangeListener,
			SeekBar.OnSeekBarChangeListener onSeekBarChangeListener,
			View.OnTouchListener touchListener, View.OnKeyListener onKeyListener) {
		LayoutInflater mLayoutInflater = activity.getLayoutInflater();
		View view = mLayoutInflater.inflate(R.layout.layout_custom_menu1, null);

		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.pop_anim_style);
		pop.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.pop_menu_bg));

		/** 设置popupWindow的触摸 */
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// Lets the inflated view take focus in touch mode so that the key listener set below
		// receives key events such as Back.
		view.setFocusableInTouchMode(true);
		// Touches reach touchListener before the popup handles them, which lets the caller
		// intercept them or dismiss the popup.
		pop.setTouchInterceptor(touchListener);
		view.setOnKeyListener(onKeyListener);

		Button back = (Button) view.findViewById(R.id.back);
		Button contents = (Button) view.findViewById(R.id.contents);
		Button marks = (Button) view.findViewById(R.id.marks);
		SeekBar sb_font = (SeekBar) view.findViewById(R.id.sb_fonts);
		SeekBar sb_light = (SeekBar) view.findViewById(R.id.sb_light);
		RadioButton rbtn0 = (RadioButton) view.findViewById(R.id.rbtn_0);
		RadioButton rbtn1 = (RadioButton) view.findViewById(R.id.rbtn_1);
		RadioButton rbtn2 = (RadioButton) view.findViewById(R.id.rbtn_2);
		RadioButton rbtn3 = (RadioButton) view.findViewById(R.id.rbtn_3);
		RadioButton rbtn4 = (RadioButton) view.findViewById(R.id.rbtn_4);

		contents.setOnClickListener(listener);
		marks.setOnClickListener(listener);
		back.setOnClickListener(listener);
		sb_font.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sb_light.setOnSeekBarChangeListener(onSeekBarChangeListener);
		rbtn0.setOnCheckedChangeListener(onCheckedChangeListener);
		rbtn1.setOnCheckedChangeListener(onCheckedChangeListener);
		rbtn2.setOnCheckedChangeListener(onCheckedChangeListener);
		rbtn3.setOnCheckedChangeListener(onCheckedChangeListener);
		rbtn4.setOnCheckedChangeListener(onCheckedChangeListener);

		return pop;
	}

}
