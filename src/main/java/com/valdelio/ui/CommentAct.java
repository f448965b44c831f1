/*
 * Posts a user's comment on a book. The book id from the intent is sent as the article id,
 * together with the user id and name from UserInfo and the trimmed text from the edit box. The
 * send button is disabled while a CommentThread sends the request through HttpandJson; the thread
 * stores the reply in result and then posts what 0. The weakly held handler re-enables the button
 * and parses the reply's "result" and "message". When "result" is non-empty it shows the message
 * and closes the page.
 */
package com.valdelio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.UserInfo;
import com.valdelio.net.HttpandJson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAct extends BaseActivity {
	private EditText et_content;
	private Button back_btn, ok_btn;
	private Handler handler;
	private HttpandJson httpandJson;
	private String articleid, userid, username, content, result;
	/**
	 * These hold the last parsed reply and are reset to empty strings when parsing fails.
	 */
	private String msgString1="",msgString2="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		httpandJson = HttpandJson.getInstance();
		handler = new CommentHandler(this);
		articleid = getIntent().getStringExtra("bookid");
		back_btn = (Button) findViewById(R.id.back_btn);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		et_content = (EditText) findViewById(R.id.et_comment);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is replaced with a default string resource, so
				// the content sent is never empty.
				if (et_content.getText().toString().trim().equals("")) 
					et_content.setText(R.string.content_string);
				content = et_content.getText().toString().trim();
				userid = UserInfo.getInstance().getUserID();
				username = UserInfo.getInstance().getUserName();
				if(userid!=null&&username!=null){
					// The button stays disabled until the handler re-enables it, so only one
					// request runs at a time.
					ok_btn.setEnabled(false);
					CommentThread ct=new CommentThread();
					ct.start();
				}else{
					Toast.makeText(getApplicationContext(), "无法评论！请重新登录试试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Holds the activity weakly, so a pending reply does not keep a closed page alive.
	 */
	private static class CommentHandler extends Handler {
		private WeakReference<CommentAct> mact;

		public CommentHandler(CommentAct mact) {
			this.mact = new WeakReference<CommentAct>(mact);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommentAct mAct = mact.get();
			switch (msg.what) {
			case 0:
				mAct.ok_btn.setEnabled(true);
				// A null or empty reply only re-enables the button and keeps the page open.
				if (mAct.result != null && !mAct.result.equals("")) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(mAct.result);
						mAct.msgString1 = jsonObject.getString("result");
						mAct.msgString2 = jsonObject.getString("message");
					} catch (JSONException e) {
						mAct.msgString1 = "";
						mAct.msgString2 = "";
					}
					// Any non-empty "result" value, success or not, shows the server message and
					// closes the page.
					if (!mAct.msgString1.equals("")) {
						Toast.makeText(mAct.getApplicationContext(), mAct.msgString2, Toast.LENGTH_SHORT)
								.show();
						mAct.finish();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private class CommentThread extends Thread {
		@Override
		public void run() {
			// These fields were set on the main thread before start, and result is assigned before
			// the message is posted.
			result = httpandJson.getCommentJsonString(articleid,
					userid, username, content);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
