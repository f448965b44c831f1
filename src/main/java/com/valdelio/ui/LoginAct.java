/*
 * Login screen. It hashes the typed password with Md5 and sends the username and hash through
 * Httplogin on a worker thread, which stores the raw response in result and then posts code 0 to
 * LoginHandler on the main thread. The handler parses that JSON: a result of "error" shows the
 * server message, while anything else saves the login to the userInfo preferences and the UserInfo
 * singleton, then finishes. The two checkboxes write their ISCHECK and AUTO_ISCHECK flags
 * immediately, and on start ISCHECK decides whether the stored username is filled in.
 */
package com.valdelio.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.UserInfo;
import com.valdelio.net.Httplogin;
import com.valdelio.net.Md5;
import com.valdelio.view.NewProgressDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginAct extends BaseActivity{
	private CheckBox rem_pwd, auto_login;					//“记住密码” 和 “自动登录” 两个复选框
	private Button btn_back;
	private Button btn_login;
	private EditText username, password;					//用户名和密码
	private NewProgressDialog proDialog = null;
	private String susername, spassword, md5password;
	private String code, message;
	private String result;
	private Handler handler;
	private SharedPreferences sp;
	private String flag = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		username = (EditText) findViewById(R.id.et_user_name);
		password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_back = (Button) findViewById(R.id.btn_back);
		rem_pwd = (CheckBox) findViewById(R.id.checkBox1);
		auto_login = (CheckBox) findViewById(R.id.checkBox2);
		
		// Identifies the calling screen: read, userinfo and comment callers also receive
		// RESULT_OK, while contents, a missing flag or any other value just finish.
		flag = this.getIntent().getStringExtra("flag");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		// Only the username is restored; the password field stays empty.
		if (sp.getBoolean("ISCHECK", false)) { 					//判断记住密码多选框的状态
			username.setText(sp.getString("USER_NAME", ""));		//填入记住的用户名
			rem_pwd.setChecked(true);
		}
		
		handler = new LoginHandler(this);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				susername = username.getText().toString();
				spassword = password.getText().toString();
				// The hash is taken before the empty check, and only the hash is sent to the
				// server.
				md5password = Md5.getMd5Value(spassword);
				if(susername.equals("") || spassword.equals("")){ 
					Toast.makeText(LoginAct.this, "请输入账号或密码!", Toast.LENGTH_SHORT).show();
				}else{ 
					startProgressDialog("正在登录...");				//登录过程提示符
					// result is shared through a field; the handler reads it only after code 0
					// arrives, which is posted after the assignment.
					new Thread(new Runnable(){
						@Override
						public void run() {
							Httplogin hj = new Httplogin();
							result = hj.getJsonFromHttp(susername,md5password);
							Message m = handler.obtainMessage();
							m.what = 0;
							handler.sendMessage(m);
						}
					}).start();
				}
			}
			
		});
		
		rem_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {   //“记住密码”多选框监听事件
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) { 																		//记住密码选择后的处理 
					sp.edit().putBoolean("ISCHECK", true).commit();
				} else { 																				//记住密码未选择后的处理
					sp.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
		
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				//“自动登录”多选框的监听事件
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) { 																		//自动登录选择后的处理
					sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
				} else { 																				//自动登录未选择后的处理
					sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
				}
			}
		});
	}
	
	
	/**
	 * The weak reference keeps queued messages from holding the activity alive.
	 */
	private static class LoginHandler extends Handler{
		private WeakReference<LoginAct> macts ;
		public LoginHandler(LoginAct mAct){
			macts = new WeakReference<LoginAct>(mAct);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			LoginAct mAct = macts.get();
			
			switch (msg.what) {
				case 0:
					if(mAct.proDialog != null && (mAct.proDialog.isShowing())){
						mAct.proDialog.dismiss();
					}
					try{
						// Httplogin returning an empty string is treated as a connection failure.
						if(mAct.result.equals("")){ 												//判断服务器连接是否正常
							Toast.makeText(mAct, "无法连接服务器！", Toast.LENGTH_SHORT).show();
							if(mAct.proDialog != null && (mAct.proDialog.isShowing())){
								mAct.proDialog.dismiss();
							}
						}else{
							JSONObject p = new JSONObject(mAct.result);
							mAct.code = p.getString("result");
							if(mAct.code.equals("error")){
								mAct.message = p.getString("message");
								// Turns the message's characters back into ISO-8859-1 bytes and
								// decodes those bytes as GBK text before showing it.
								String mssg = new String(mAct.message.getBytes("ISO8859_1"),"gbk");
								Toast.makeText(mAct, mssg, Toast.LENGTH_SHORT).show();
							}else{
								// Success responses must carry jieqi_userid; if it is missing,
								// getString throws into the catch below before anything is saved.
								String userid = p.getString("jieqi_userid");			//获取用户ID				
								SharedPreferences.Editor editor = mAct.sp.edit();
								editor.putBoolean("Load", true);									//这个用于第一次登录后是否管理相应的信息的标志
								editor.putString("result", mAct.result);							//将用户的登录信息保存到本地
								editor.putString("USER_ID", userid);								//保存用户ID
								UserInfo.getInstance().setUserID(userid);
								UserInfo.getInstance().setPassword(mAct.md5password);				//全局登录信息	
								UserInfo.getInstance().setUserName(mAct.susername);							
								// Checking either box stores USER_NAME and MD5PASSWORD; with
								// neither checked, stale values from an earlier login stay as they
								// were.
								if(mAct.rem_pwd.isChecked() || mAct.auto_login.isChecked()){
									editor.putString("USER_NAME", mAct.susername);
									editor.putString("MD5PASSWORD", mAct.md5password);					//记录用户的名字和密码...
								}
								editor.commit();
								
								//根据来源界面返回
								if(mAct.flag != null && mAct.flag.equals("contents")){
									mAct.finish();
								}else if(mAct.flag != null && mAct.flag.equals("read")){
									mAct.setResult(RESULT_OK);
									mAct.finish();
								}else if (mAct.flag != null && mAct.flag.equals("userinfo")) {
									mAct.setResult(RESULT_OK);
									mAct.finish();
								}else if(mAct.flag != null && mAct.flag.equals("comment")){
									mAct.setResult(RESULT_OK);
									mAct.finish();
								}else{
									mAct.finish();
								}
							}
						}
					}catch (Exception e) {
						// Malformed JSON, a missing key or an unsupported charset ends here with
						// only a stack trace, and the screen stays open.
						e.printStackTrace();
					}
				}
			
		}
	}
	
	/**
	 * The dialog is created and given its message only once; later calls show it again with that
	 * first message, whatever str holds.
	 */
	private void startProgressDialog(String str) {
		if(proDialog == null){
			proDialog = NewProgressDialog.createDialog(this);
			proDialog.setMessage(str);
		}
		proDialog.show();
	}
}
