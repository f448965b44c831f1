/*
 * Sets up a share screen. On creation it registers the app with WXApi. On the share tap it sends
 * the edit text's contents and maps the returned code to a string resource shown in a toast. The
 * back button only closes the screen.
 */
package com.valdelio.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.ui.BaseActivity;
import com.tencent.mm.stub.WXApi;

/**
 * Sends the typed text to WeChat and shows the answer's errcode string.
 */
public class WXEntryActivity extends BaseActivity {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private WXApi api;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_share);
		((TextView) findViewById(R.id.tv_title)).setText("分享到微信");
		content = (EditText) findViewById(R.id.et_content);
		api = WXApi.create(this, APP_ID);
		// Registration happens before either listener is attached, so no tap can send before it.
		api.registerApp(APP_ID);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int result;
				switch (api.sendText(content.getText().toString())) {
				case WXApi.ERR_OK:
					result = R.string.errcode_success;
					break;
				case WXApi.ERR_CANCEL:
					result = R.string.errcode_cancel;
					break;
				case WXApi.ERR_DENY:
					result = R.string.errcode_deny;
					break;
				// Any code other than the three named ones shows the unknown message.
				default:
					result = R.string.errcode_unknown;
					break;
				}
				Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
