/*
 * Posts the typed text to Weibo with an OAuth2 token read from the "share" preferences, and can
 * also follow an account when the checkbox is ticked. The activity is the RequestListener for
 * every request, so results come back through onComplete, onError and onIOException. These show
 * their toasts through runOnUiThread, and onComplete also closes the screen.
 */
package com.valdelio.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valdelio.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareAct extends BaseActivity implements View.OnClickListener,RequestListener{

	private Button share,back;
	private CheckBox cb_add;
	private EditText content;
	private SharedPreferences pre;
	private Oauth2AccessToken access_token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		share = (Button) findViewById(R.id.btn_share);
		back = (Button) findViewById(R.id.btn_back);
		cb_add = (CheckBox) findViewById(R.id.checkBox1);
		content = (EditText) findViewById(R.id.et_content);
		pre = getSharedPreferences("share", MODE_PRIVATE);
		// With nothing stored, the token is built from an empty string and an expiry of "0".
		access_token = new  Oauth2AccessToken(pre.getString("token", ""), pre.getString("expires_in", "0"));
		share.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public void onError(WeiboException e) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ShareAct.this, "分享失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ShareAct.this, "分享失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onComplete(String s) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(ShareAct.this, "分享成功!！", Toast.LENGTH_SHORT).show();
			}
		});
		// Called once per completed request, so with the follow request also sent, whichever
		// completes first closes the screen.
		finish();		
	}

	@Override
	public void onClick(View v) {
		StatusesAPI api = new StatusesAPI(access_token);
		// The request runs without blocking here, and its outcome arrives only through this
		// class's listener methods.
		api.update(content.getText().toString(), "0", "0", this);
		if(cb_add.isChecked()){
			FriendshipsAPI fapi  = new FriendshipsAPI(access_token);
			// Uses the same listener, so a success or failure toast can appear for each of the two
			// requests.
			fapi.create(2107840074L, "示例书苑", this);
		}
	}
}
