/*
 * Shows the two-button mark_dialog layout with labels and click handlers supplied by the caller,
 * wiring them up in onCreate once the layout is inflated.
 */
package com.valdelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdelio.R;

/**
 * 自定义dialog弹框
 **/
public class CreateBookDialog extends AlertDialog {
	private View.OnClickListener listener1;
	private View.OnClickListener listener2;
	private Button del_all;
	private Button del_one;
	private String title1;
	private String title2;
	private TextView tv_del_one;
	private TextView tv_del_all;

	/**
	 * title1 and listener1 belong to the del_one row, and title2 and listener2 to the del_all row;
	 * they are only stored here because the views do not exist until onCreate.
	 */
	public CreateBookDialog(Context context, View.OnClickListener listener1,
			View.OnClickListener listener2, String title1, String title2) {
		super(context);
		this.listener1 = listener1;
		this.listener2 = listener2;
		this.title1 = title1;
		this.title2 = title2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as MarkDialog and ShelfDialog; only the label text differs.
		setContentView(R.layout.mark_dialog);
		del_all = (Button) findViewById(R.id.del_all_btn);
		del_one = (Button) findViewById(R.id.del_one_btn);
		tv_del_one = (TextView) findViewById(R.id.del_one_tv);
		tv_del_all = (TextView) findViewById(R.id.del_all_tv);
		tv_del_one.setText(title1);
		tv_del_all.setText(title2);
		del_one.setOnClickListener(listener1);
		del_all.setOnClickListener(listener2);
	}
}
