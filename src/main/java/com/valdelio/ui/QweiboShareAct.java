/*
 * A text share screen whose target comes from two overridable hooks, getShareTitle and share. The
 * button reads openid and access_token from the QQshare preferences and passes them with the typed
 * text. The activity is its own IUiListener: on success it shows a toast and closes; on error or
 * cancel it only shows a toast, so the user can try again.
 */
package com.valdelio.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Shares the typed text to Tencent Weibo with the session that the shelf's Tencent login stored
 * in the "QQshare" preferences, and shows the answer.
 */
public class QweiboShareAct extends BaseActivity implements IUiListener {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqshare);
		((TextView) findViewById(R.id.tv_title)).setText(getShareTitle());
		content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences qq = getSharedPreferences("QQshare", MODE_PRIVATE);
				// Missing keys default to empty strings, and share is still called with them.
				share(qq.getString("openid", ""), qq.getString("access_token", ""), content.getText().toString());
			}
		});
	}

	protected String getShareTitle() {
		return "分享到腾讯微博";
	}

	protected void share(String openid, String accessToken, String text) {
		// Relies on the static SlideShelfAct.mTencent having been set before this button is used.
		SlideShelfAct.mTencent.shareToWeibo(openid, accessToken, text, this);
	}

	@Override
	public void onComplete(JSONObject response) {
		Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(this, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "分享已取消", Toast.LENGTH_SHORT).show();
	}
}
