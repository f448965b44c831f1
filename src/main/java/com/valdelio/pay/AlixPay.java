/*
 * Lists four fixed amounts; a tap builds an order string and passes it to Alipay.pay on a
 * background thread. The returned string is stored in a field, and an empty message to PayHandler,
 * created on the main thread, brings control back to the UI. There the memo part is cut out and
 * shown in a toast. The handler holds the activity through a WeakReference, so a pending message
 * does not keep the screen reachable.
 */
package com.valdelio.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.ui.BaseActivity;
import com.alipay.stub.Alipay;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝充值：the user picks an amount; the order for the user id ("userid" extra) goes to Alipay
 * and its answer is shown.
 */
public class AlixPay extends BaseActivity {
	/**
	 * Row order follows this array: a tap at position i pays AMOUNTS[i].
	 */
	private static final String[] AMOUNTS = { "10", "20", "50", "100" };
	private String userid;
	private String result;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_title);
		userid = getIntent().getStringExtra("userid");
		handler = new PayHandler(this);
		String[] choices = new String[AMOUNTS.length];
		for (int i = 0; i < AMOUNTS.length; i++)
			choices[i] = "充值" + AMOUNTS[i] + "元";
		ListView products = (ListView) findViewById(R.id.ProductListView);
		products.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, choices));
		products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pay(AMOUNTS[position]);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void pay(String money) {
		// No order is built without a user id; a missing or empty extra only shows a toast.
		if (userid == null || userid.equals("")) {
			Toast.makeText(this, "用户信息获取失败！无法充值！请重新登录再试！", Toast.LENGTH_SHORT).show();
			return;
		}
		String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		// out_trade_no is a random three-digit prefix (100-999) followed by the 14-digit local
		// time, 17 digits in all.
		final String order = "out_trade_no=" + (new Random().nextInt(900) + 100) + date
				+ "&subject=金币充值&total_fee=" + money + "&userid=" + userid;
		new Thread() {
			@Override
			public void run() {
				// result is written before the message is sent, so handleMessage reads the
				// finished string.
				result = new Alipay().pay(order);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private static class PayHandler extends Handler {
		private WeakReference<AlixPay> mact;

		public PayHandler(AlixPay mAct) {
			mact = new WeakReference<AlixPay>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			AlixPay mAct = mact.get();
			// 结果形如 resultStatus={...};memo={...};result={...}
			String memo = mAct.result.substring(mAct.result.indexOf("memo={") + 6);
			// Keeps the text up to the first closing brace after "memo={"; for example,
			// memo={done};result={...} gives done.
			memo = memo.substring(0, memo.indexOf("}"));
			Toast.makeText(mAct, memo, Toast.LENGTH_SHORT).show();
		}
	}
}
