/*
 * Share picker dialog whose four buttons each call one of the listeners passed to the constructor;
 * the listeners are bound in onCreate after sharelogo_dialog is inflated.
 */
package com.valdelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valdelio.R;

public class ShareDialog extends AlertDialog {
	private View.OnClickListener listener1;
	private View.OnClickListener listener2;
	private View.OnClickListener listener3;
	private View.OnClickListener listener4;
	private Button sina;
	private Button qqweibo;
	private Button qqzone;
	private Button wechat;
	/**
	 * The listener order is sina, qqweibo, qqzone, wechat, so passing them in another order wires
	 * the wrong button.
	 */
	public ShareDialog(Context context, View.OnClickListener listener1, View.OnClickListener listener2,
			View.OnClickListener listener3, View.OnClickListener listener4) {
		super(context);
		this.listener1 = listener1;
		this.listener2 = listener2;
		this.listener3 = listener3;
		this.listener4 = listener4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelogo_dialog);
		sina = (Button) findViewById(R.id.btn_sina);
		// The qqweibo and qqzone fields use the ids btn_qweibo and btn_qzone.
		qqweibo = (Button) findViewById(R.id.btn_qweibo);
		qqzone = (Button) findViewById(R.id.btn_qzone);
		wechat = (Button) findViewById(R.id.btn_wechat);
		sina.setOnClickListener(listener1);
		qqweibo.setOnClickListener(listener2);
		qqzone.setOnClickListener(listener3);
		wechat.setOnClickListener(listener4);

	}

}
