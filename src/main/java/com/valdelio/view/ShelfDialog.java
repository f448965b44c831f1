/*
 * Shelf version of the mark_dialog layout, with fixed labels for removing one book from the shelf
 * and for clearing the shelf.
 */
package com.valdelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdelio.R;

public class ShelfDialog extends AlertDialog {
	private View.OnClickListener listener1;
	private View.OnClickListener listener2;
	private Button del_all;
	private Button del_one;
	private TextView tv_del_one;
	private TextView tv_del_all;

	public ShelfDialog(Context context, View.OnClickListener listener1,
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
		tv_del_one = (TextView) findViewById(R.id.del_one_tv);
		tv_del_all = (TextView) findViewById(R.id.del_all_tv);
		// The labels are fixed here, with del_one reading "remove from shelf" and del_all reading
		// "clear shelf"; CreateBookDialog takes them as arguments instead.
		tv_del_one.setText("从书架删除");
		tv_del_all.setText("清空书架");
		// listener1 is bound to del_one and listener2 to del_all.
		del_one.setOnClickListener(listener1);
		del_all.setOnClickListener(listener2);
	}

}
