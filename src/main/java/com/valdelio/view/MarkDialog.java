/*
 * Shows the mark_dialog layout with two click handlers and leaves the labels at the layout's own
 * text.
 */
package com.valdelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valdelio.R;

public class MarkDialog extends AlertDialog {
	private View.OnClickListener listener1;
	private View.OnClickListener listener2;
	private Button del_all;
	private Button del_one;

	/**
	 * The listeners are kept until onCreate, which is when the buttons first exist.
	 */
	public MarkDialog(Context context, View.OnClickListener listener1,
			View.OnClickListener listener2) {
		super(context);
		this.listener1 = listener1;
		this.listener2 = listener2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_dialog);
		del_all = (Button) findViewById(R.id.del_all_btn);
		del_one = (Button) findViewById(R.id.del_one_btn);
		// listener1 goes to del_one and listener2 to del_all, in the same order as in
		// CreateBookDialog and ShelfDialog.
		del_one.setOnClickListener(listener1);
		del_all.setOnClickListener(listener2);
	}

}
