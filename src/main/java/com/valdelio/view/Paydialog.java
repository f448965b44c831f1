/*
 * Purchase confirmation dialog that shows the user, gold balance, purchased content and amount due
 * in black 15-size text. Its confirm and back buttons are wired to the caller's listeners.
 */
package com.valdelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdelio.R;

public class Paydialog extends AlertDialog {
	/**
	 * This field holds the constructor's listener1, and listener4 holds listener2.
	 */
	private View.OnClickListener listener3;
	private View.OnClickListener listener4;
	private Button sure;
	private Button back;
	private String title1;
	private String title2;
	private String title3;
    private String title4;
	private TextView tv_userid;
	private TextView tv_gold;
	private TextView tv_paygold;
    private TextView tv_section;

	/**
	 * title1 is the user, title2 the gold balance, title3 the amount due and title4 the purchased
	 * content; each one is shown after a fixed Chinese label.
	 */
	public Paydialog(Context context, View.OnClickListener listener1,
			View.OnClickListener listener2, String title1, String title2,
			String title3,String title4) {
		super(context);
		this.listener3 = listener1;
		this.listener4 = listener2;
		this.title1 = title1;
		this.title2 = title2;
		this.title3 = title3;
		this.title4 =title4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paydialog);
		sure = (Button) findViewById(R.id.bt_sure);
		back = (Button) findViewById(R.id.bt_back);
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		tv_paygold = (TextView) findViewById(R.id.tv_saleprice);
		tv_section=(TextView) findViewById(R.id.tv_section);
		tv_userid.setText("用户：" + title1);
		tv_userid.setTextColor(Color.BLACK);
		tv_userid.setTextSize(15);
		tv_gold.setText("金币：" + title2);
		tv_gold.setTextColor(Color.BLACK);
		tv_gold.setTextSize(15);
		tv_section.setText("购买内容为：" + title4);
		tv_section.setTextColor(Color.BLACK);
		tv_section.setTextSize(15);
		// The amount due goes into the view with id tv_saleprice.
		tv_paygold.setText("应付：" + title3);
		tv_paygold.setTextColor(Color.BLACK);
		tv_paygold.setTextSize(15);
		// listener1 handles bt_sure and listener2 handles bt_back.
		sure.setOnClickListener(listener3);
		back.setOnClickListener(listener4);
	}

}
