/*
 * Screen for submitting text about a book whose name and id arrive as intent extras "bookname" and
 * "bookid". Submit first checks for a Wi-Fi or mobile connection, then shows a progress dialog and
 * posts the id and text with RollUp on a new thread. That thread stores the reply in result and
 * signals the handler, which shows the reply's "message" field as a toast.
 */
package com.valdelio.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.net.RollUp;
import com.valdelio.view.NewProgressDialog;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteRoll extends BaseActivity {
	private Button back, sure;
	private String bookid, name, roll, message;
	private TextView bookname;
	private EditText content;
	private String result;
	private NewProgressDialog pro;
	/**
	 * Runs on the main thread after each post. If result is null or is not JSON with a string
	 * "message", the exception is caught and message keeps the fallback set before the post.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject p = new JSONObject(result);
				message = (String) p.get("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(WriteRoll.this, message, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writeroll);
		back = (Button) findViewById(R.id.btn_back);
		sure = (Button) findViewById(R.id.btn_sure);
		content = (EditText) findViewById(R.id.et_roll);
		bookname = (TextView) findViewById(R.id.tv_bookname);
		Intent intent = getIntent();
		name = intent.getStringExtra("bookname");
		bookid = intent.getStringExtra("bookid");
		bookname.setText(name);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteRoll.this.finish();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// 设备可能没有某种网络类型，此时返回null
				NetworkInfo wifiInfo = con.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = con.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				// Either network counts, and one that is still connecting is accepted too.
				boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
				boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
				if (wifi | internet) {
					roll = content.getText().toString();
					// A failed post must not show the reply of an earlier one.
					result = null;
					message = "无法连接服务器！";
					startProgressDialog("正在提交...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							RollUp up = new RollUp();
							try {
								// Any of these exceptions leaves result null, so the handler shows
								// the fallback text.
								result = up.post(bookid, roll);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							pro.dismiss();
							Message m = handler.obtainMessage();
							handler.sendMessage(m);
						}
					}).start();
				} else {
					Toast.makeText(WriteRoll.this, "无网络，请检查网络情况",
							Toast.LENGTH_SHORT).show(); 
				}
			}
		});
	}
	private void startProgressDialog(String text) {
		// The dialog is built once; its text comes from the first call, and later calls only show
		// it again.
		if (pro == null) {
			pro = NewProgressDialog.createDialog(this);
			pro.setMessage(text);
		}
		pro.show();
	}
	

}
