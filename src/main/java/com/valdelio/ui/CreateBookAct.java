/*
 * Screen for asking the server to create a new book. The category dialog opens ListAct, and its
 * result (code 20) fills type, index and siteid. Submit runs SendThread, which sends userid, the
 * book name, siteid and index and posts message 0 so the handler shows the server's reply. The
 * back button or back key runs BackThread to fetch the list JSON, and message 1 hands it back to
 * the caller with result code 40. The worker threads write json and result, and the handler reads
 * them on the main thread after the message arrives.
 */
package com.valdelio.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.net.HttpCreatBook;
import com.valdelio.net.HttpManage;
import com.valdelio.view.CreateBookDialog;
import com.valdelio.view.NewProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBookAct extends BaseActivity {
	/**
	 * type, index and siteid are set only by onActivityResult; json and result are filled by the
	 * worker threads just before they post to handler.
	 */
	private String userid ,json,result,siteid,index;
	private Button btn_type,btn_sure,btn_back;
	private EditText et_bookname;
	/**
	 * type starts empty, and submit is refused until a category has been picked.
	 */
	private String urls="http://read.bookapp.example/api/wap/articlelist.php",code,message,type="";
	private String bookname,title1,title2; 
	private ProgressBar pro_pb;
	/**
	 * Both flags are refreshed by intenet() right before every use.
	 */
	private boolean wifi, internet;
	/**
	 * Created on first use by startProgressDialog and dismissed in handler case 0.
	 */
	private NewProgressDialog pro;
	private CreateBookDialog cbd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createbook);
		btn_type =(Button) findViewById(R.id.btn_type);
		btn_sure =(Button) findViewById(R.id.btn_sure);
		btn_back =(Button) findViewById(R.id.btn_back);
		pro_pb = (ProgressBar) findViewById(R.id.pb);
		et_bookname =(EditText) findViewById(R.id.et_bookname);
		title1 = "适合男性读者";
		title2 = "适合女性读者";

		// listener1 and listener2 are field initializers, so they are already assigned when this
		// runs inside onCreate.
		cbd = new CreateBookDialog(this, listener1,listener2,title1,title2);
		// Sent with both the list fetch and the create request.
		userid = getIntent().getStringExtra("userid");

		btn_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cbd.show();
				cbd.setCanceledOnTouchOutside(true);
			}
		});
		
		/*
		 * reload the book list and return it to the caller
		 */

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intenet();
				// A connected or connecting network of either type is enough. The progress bar
				// stays visible until handler case 1 finishes the screen or hides it after an
				// empty reply.
				if (wifi | internet) {
					pro_pb.setVisibility(View.VISIBLE);
					BackThread bat = new BackThread();
					bat.start();
				}
			}
		});
		
		/*
		 * submit the new book request
		 * */
		btn_sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				intenet();
				boolean choose = wifi | internet;
				// Needs a picked category and a connection; if either check fails, the else toast
				// is shown.
				if (!type.equals("") & choose) {
					// Read at tap time into the field that SendThread sends.
					bookname = et_bookname.getText().toString();
					startProgressDialog("提交申请...");
					SendThread sdt = new SendThread();
					sdt.start();
				}
				else{
					Toast.makeText(getApplicationContext(), "请选择新书类别", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * listener1 opens ListAct with siteid "1" and listener2 with "0". onActivityResult ignores
	 * request code 100 and checks only the result code.
	 */
	private View.OnClickListener listener1 = new View.OnClickListener() {
		public void onClick(View v) {
			if (cbd != null & cbd.isShowing()) {
				cbd.dismiss();
			}
			Intent intent = new Intent(CreateBookAct.this, ListAct.class);
			intent.putExtra("siteid", "1");
			startActivityForResult(intent, 100);
		}
	};
	
	private View.OnClickListener listener2 = new View.OnClickListener() {
		public void onClick(View v) {
			if (cbd != null & cbd.isShowing()) {
				cbd.dismiss();
			}
			Intent intent = new Intent(CreateBookAct.this, ListAct.class);
			intent.putExtra("siteid", "0");
			startActivityForResult(intent, 100);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 20 is the code ListAct sets when a row is tapped. Leaving ListAct without a pick keeps
		// the previous choice. Example: the third row of the "0" list gives type "现代都市", index
		// "3", and the label "女性>现代都市".
		if (20 == resultCode) {
			type = data.getExtras().getString("data");
			index = data.getExtras().getString("index");
			siteid = data.getExtras().getString("siteid");
			if (data.getExtras().getString("siteid").equals("0")) {
				btn_type.setText("女性" + ">"+ type);
			} else {
				btn_type.setText("男性" + ">" + type);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null NetworkInfo counts as not connected. Callers ignore the returned value and read the
	 * wifi and internet fields instead.
	 */
	public boolean intenet() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a wifi or mobile radio return no info for that type
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		return internet & wifi;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// When online the back key starts the same reload as btn_back, which finishes the screen
		// with the reloaded list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intenet();
			if (wifi | internet) {
				pro_pb.setVisibility(View.VISIBLE);
				BackThread bat = new BackThread();
				bat.start();
				return true;
			}
		}
		return super.onKeyDown(keyCode, keyevent);
	}

	/**
	 * Fetches the list off the main thread, then posts what=1 so the reply is handled on the UI
	 * thread.
	 */
	public class BackThread extends Thread {
		public void run() {
			super.run();
			HttpManage hj = new HttpManage();
			json = hj.getJsonFromHttp(urls, userid);
			Message m = handler.obtainMessage();
			m.what = 1;
			handler.sendMessage(m);
		}
	}
	/**
	 * Posts what=0 once result holds the create request's reply.
	 */
	public class SendThread extends Thread {
		public void run() {
			super.run();
			HttpCreatBook htpcb = new HttpCreatBook();
			result = htpcb.getJsonFromHttp(userid, null, bookname, siteid, index);
			Message m = handler.obtainMessage();
			m.what = 0;
			handler.sendMessage(m);
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread here, so handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				if (pro != null) {
					if (pro.isShowing()) {
						pro.dismiss();
					}
				}
				// An empty reply means the server was not reached. Otherwise the "result" and
				// "message" keys are read, and a JSONException is only logged, so no toast
				// appears. The server message is shown whether or not the code is "success".
				if (!result.equals("")) {
					try {
						JSONObject jso = new JSONObject(result);
						code = jso.getString("result");
						message = jso.getString("message");
						if (code.equals("success")) {
						}
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "无法连接服务器！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// Empty json keeps the screen open; otherwise the JSON goes back with result code
				// 40 and the screen finishes.
				if (json.equals("")) {
					pro_pb.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "无法连接服务器！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("json", json);
					setResult(40, intent);
					finish();
				}
				break;
			}
		}
	};
	/**
	 * 
	 * Shows the progress dialog, creating it on first use.
	 * 
	 */
	private void startProgressDialog(String text) {

		// The message is set only when the dialog is created, so later calls reuse the first text.
		if (pro == null) {

			pro = NewProgressDialog.createDialog(this);
			pro.setMessage(text);
		}
		pro.show();

	}

}
