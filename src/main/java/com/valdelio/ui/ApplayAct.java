/*
 * Submits an application to become an author. On each tap of the send button, the four form fields
 * are read on the main thread, the network state is checked, and a ReferThread is started to post
 * them through HttpRefer together with the user id taken from the intent. The thread stores the
 * server reply in the shared result field and then sends an empty message. The handler reads that
 * reply on the main thread. On a "success" reply it opens a dialog whose two buttons either go to
 * LoginAct or dismiss the dialog.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.net.HttpRefer;
import com.valdelio.view.CreateBookDialog;
import com.valdelio.view.NewProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为作者时的页面跳转
 *
 */
public class ApplayAct extends BaseActivity{
	private Button back,send;
	private EditText et_name,et_qq,et_phone,et_writer;
	/**
	 * result is written by ReferThread before it sends its message, so the handler reads the
	 * finished reply only because the assignment comes first.
	 */
	private String name,qq,phone,writer,result,userid;
	private NewProgressDialog pro;
	private boolean wifi,internet;
	private CreateBookDialog cbd;
	private String title1,title2;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. It ignores the
	 * message and reads the result field instead.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try {
				pro.dismiss();
				// An empty reply counts as a server failure. A reply that is missing either JSON
				// key throws, and the error is only printed, so no toast appears.
				if (result.equals("")) {
					Toast.makeText(ApplayAct.this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsb=new JSONObject(result);
					// "message" is read before "result" is checked, so a reply without "message"
					// aborts even when it reports success.
					String message=jsb.getString("message");
					if(jsb.getString("result").equals("success")){
						Toast.makeText(ApplayAct.this, "申请成功，请重新登录", Toast.LENGTH_SHORT).show();
						cbd.show();
						cbd.setCanceledOnTouchOutside(true);
					}else{
						Toast.makeText(ApplayAct.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applay);
		et_name=(EditText)findViewById(R.id.et_name);
		et_qq=(EditText)findViewById(R.id.et_qq);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_writer=(EditText)findViewById(R.id.et_username);
		send=(Button)findViewById(R.id.btn_sure);
		back=(Button)findViewById(R.id.btn_back);
		title1="重新登录";
		title2="返回";
		// listener1 and listener2 are field initializers, so they already exist by the time
		// onCreate builds the dialog.
		cbd=new CreateBookDialog(ApplayAct.this, listener1,listener2,title1,title2);
		userid=getIntent().getStringExtra("userid");
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The inputs are captured on the main thread before the thread starts, and
				// ReferThread reads these fields.
				name=et_name.getText().toString();
				qq=et_qq.getText().toString();
				phone=et_phone.getText().toString();
				writer=et_writer.getText().toString();
				// intenet only refreshes the wifi and internet fields here. Submission goes ahead
				// if either network is connected or connecting.
				intenet();
				if(wifi|internet){
					startProgressDialog("正在提交...");
					ReferThread rft=new ReferThread();
					rft.start();
				}else{
					Toast.makeText(ApplayAct.this, "无网络，请检查网络情况", Toast.LENGTH_SHORT).show();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	/**
	 * Wired to the dialog's first button, which is titled for logging in again. It opens LoginAct
	 * and closes this page.
	 */
	private View.OnClickListener listener1 = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent=new Intent(ApplayAct.this, LoginAct.class);
			startActivity(intent);
			finish();
		}
	};
	private View.OnClickListener listener2= new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			cbd.dismiss();
		}
	};
	private class ReferThread extends Thread{
		@Override
		public void run() {
			super.run();
			HttpRefer hr=new HttpRefer();
			result=hr.getJsonFromRefer(userid, name, qq, phone, writer);
			Message msg=new Message();
			handler.sendMessage(msg);
		}
	}
	/**
	 * The return value is true only when both networks are up. For example, with wifi alone, the
	 * wifi field becomes true but the method returns false.
	 */
	public boolean intenet(){
		ConnectivityManager con=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi=wifiInfo!=null&&wifiInfo.isConnectedOrConnecting();
		internet=mobileInfo!=null&&mobileInfo.isConnectedOrConnecting();
		return wifi&internet;
	}
	/**
	 * The dialog is created once, and its message is set only at creation, so later calls reuse
	 * the first text.
	 */
	private void startProgressDialog(String message){
		if(pro==null){
			pro=NewProgressDialog.createDialog(ApplayAct.this);
			pro.setMessage(message);
		}
		pro.show();
	}

}
