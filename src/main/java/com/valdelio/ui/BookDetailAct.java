/*
 * Shows a book's detail page for the BookInfo passed in the intent. onCreate opens a progress
 * dialog and starts two threads: one fetches comments through HttpandJson, the other parses a
 * cache file through HttpDownloadBook. Each thread fills a field and then posts what 1 or what 0
 * to a handler that holds the activity weakly and updates the views on the main thread. The
 * comment button needs a user id, a user name and the "Load" flag; otherwise it opens LoginAct for
 * result, and onActivityResult handles the reply. The read button adds the book to the shelf table
 * if it is absent, then opens either the reader or the contents list, depending on the book's
 * "hasread" preference.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.CommentAdapter;
import com.valdelio.data.BookInfo;
import com.valdelio.data.CommentInfo;
import com.valdelio.data.DbHelper;
import com.valdelio.data.UserInfo;
import com.valdelio.net.HttpDownloadBook;
import com.valdelio.net.HttpandJson;
import com.valdelio.view.LinearLayoutListView;
import com.valdelio.view.NewProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书的详情界面
 * 
 */
public class BookDetailAct extends BaseActivity {
	private TextView tv_name, tv_author, tv_subject, tv_description;
	private ImageView iv_cover;
	private HttpDownloadBook httpDownloadBook;
	HttpandJson httpandJson;
	private List<BookInfo> list;
	private List<CommentInfo> commentlist;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private CommentAdapter commentAdapter;
	private Handler handler;
	private NewProgressDialog pd;
	private Button btn_comment, btn_back,btn_read;
	private LinearLayoutListView mListView;
	private String userid, username,bookid;
	/**
	 * usersp is the shared "userInfo" preferences. sp is per book, named after the book plus
	 * "config"; for example, a book named "Abc" uses "Abcconfig".
	 */
	private SharedPreferences usersp,sp;
	private DbHelper dbHelper;
	private Cursor mCursor;
	private BookInfo bookInfo;
	/**
	 * Read in onCreate and read again on every read click, so the latest stored value decides
	 * which screen opens.
	 */
	private boolean hasread = false;
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	private static int TOLOGIN = 1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is dismissed here, so its window
		// is not left attached to a finished activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from a request started with TOLOGIN is handled; any other result
		// leaves the login state unchanged.
		if (requestCode == TOLOGIN && resultCode == RESULT_OK) {
			// The login reply is read as JSON from the "userInfo" preferences. "Load" is set to
			// true even when parsing fails, and the comment button checks that flag. The name holds
			// GB2312 bytes read as ISO-8859-1 characters and is decoded, as the user centre does.
			String result = usersp.getString("result", "");
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				UserInfo.getInstance().setUserID(jsonObject.getString("jieqi_userid"));
				UserInfo.getInstance().setUserName(new String(jsonObject.getString("jieqi_username").getBytes("ISO8859_1"), "GB2312"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// commit writes the flag synchronously before the comment button can next read it.
			SharedPreferences.Editor editor = usersp.edit();
			editor.putBoolean("Load", true);
			editor.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookdetail);
		imageLoader = ImageLoader.getInstance();
		// Loading, failure and empty-URI cases all show the same default cover, and images are
		// cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_book_bg)
			.showImageOnFail(R.drawable.default_book_bg)
			.showImageForEmptyUri(R.drawable.default_book_bg)
			.cacheInMemory(true).cacheOnDisc(true).build();
		dbHelper = new DbHelper(this);
		httpandJson = HttpandJson.getInstance();
		usersp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The intent must carry a "bookinfo" extra; the book id and the per-book preferences name
		// are both derived from it.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookinfo");
		bookid = bookInfo.getbookid();
		sp=getSharedPreferences(bookInfo.getbookname()+"config", MODE_PRIVATE);
		hasread=sp.getBoolean("hasread", false);
		tv_name = (TextView) findViewById(R.id.tv_title1);
		tv_author = (TextView) findViewById(R.id.tv_author1);
		tv_subject = (TextView) findViewById(R.id.tv_subject1);
		tv_description = (TextView) findViewById(R.id.tv_description1);
		iv_cover = (ImageView) findViewById(R.id.img_icon_head);
		btn_read=(Button)findViewById(R.id.but_read);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		mListView = (LinearLayoutListView) findViewById(R.id.comment_lv);
		handler = new BookDetailHandler(this);
		// Bound to this book id; getBookDetailThread later reads its cache file.
		httpDownloadBook = new HttpDownloadBook(bookid);
		// 先显示一个progressdialog
		startProgressDialog("加载中...");
		// 首先从网络上加载评论列表
		getCommentThread gct = new getCommentThread();
		// Both threads post to the same handler in whatever order they finish. Only the cache
		// result (what 0) dismisses the progress dialog.
		gct.start();
		// 同时获取缓存列表绘制界面
		getBookDetailThread gbdt = new getBookDetailThread();
		gbdt.start();
		// The cover loads on its own, apart from the two threads.
		imageLoader.displayImage(bookInfo.getbookcover(), iv_cover, options);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 评论按钮
		btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userid = UserInfo.getInstance().getUserID();
				username = UserInfo.getInstance().getUserName();
				// All three conditions are required. The "Load" flag is set by onActivityResult
				// after a login started from this page.
				if ((userid != null && username != null) && usersp.getBoolean("Load", false)) {
					Intent intent = new Intent(BookDetailAct.this, CommentAct.class);
					intent.putExtra("bookid", bookid);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "您需要先登录才能评论！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(BookDetailAct.this, LoginAct.class);
					// LoginAct receives "comment" as its flag and is started for result with
					// TOLOGIN.
					intent.putExtra("flag", "comment");
					startActivityForResult(intent, TOLOGIN);
				}
			}
		});
		btn_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The book is inserted tagged "online" only when no shelf row matches its id, and
				// the helper is closed after the insert.
				if(!isShelfHasBook(bookInfo.getbookid())){
					dbHelper.insertbookshelf(bookInfo.getbookid(), bookInfo.getbookname(), bookInfo.getbookcover(), "online");
					dbHelper.close();
				}
				hasread=sp.getBoolean("hasread", false);
				// Both targets get the BookInfo under "bookids". The contents screen additionally
				// gets the flag "detail" and the book name.
				if(hasread){
					Intent intent=new Intent(BookDetailAct.this,BookReadAct.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("bookids", bookInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}else {
					Intent intent = new Intent(BookDetailAct.this, ContentsAct.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("bookids", bookInfo);
					intent.putExtra("flag", "detail");
					intent.putExtra("name", bookInfo.getbookname());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	/** 
	 * 
	 * 判断书架中是否已经有该书--
	 */
	private boolean isShelfHasBook(String bookid) {
		// Rows are scanned from last to first; for example, with 3 rows the positions visited are
		// 2, 1, 0. The book id is compared against column 1, and the method returns true at the
		// first match.
		mCursor = dbHelper.selectBookList();
		if (mCursor.getCount() > 0) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(mCursor.getCount() - (i + 1));
				if (mCursor.getString(1).equals(bookid)) {
					mCursor.close();
					return true;
				}
			}
			dbHelper.close();
		}
		mCursor.close();
		return false;
	}

	/**
	 * Static, holding the activity through a WeakReference, so messages still queued do not keep
	 * the activity alive.
	 */
	private static class BookDetailHandler extends Handler {
		private WeakReference<BookDetailAct> mact;

		public BookDetailHandler(BookDetailAct mAct) {
			mact = new WeakReference<BookDetailAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BookDetailAct mAct = mact.get();
			switch (msg.what) {
			// This is the cache result. The four text views are filled from the last element of
			// the list; a null or empty list leaves them unchanged.
			case 0:
				if (mAct.pd != null && mAct.pd.isShowing()) {
					mAct.pd.dismiss();
				}
				if (mAct.list != null && mAct.list.size() > 0) {
					BookInfo bookInfo = mAct.list.get(mAct.list.size() - 1);
					mAct.tv_author.setText(bookInfo.getauthor());
					mAct.tv_description.setText(bookInfo.getintroduce());
					mAct.tv_subject.setText(bookInfo.getsort());
					mAct.tv_name.setText(bookInfo.getbookname());
				}
				break;
			// This is the comment result. The adapter is attached only when at least one comment
			// came back; otherwise the list stays empty.
			case 1:
				if (mAct.commentlist != null && mAct.commentlist.size() > 0) {
					mAct.commentAdapter = new CommentAdapter(mAct, mAct.commentlist);
					mAct.mListView.setAdapter(mAct.commentAdapter);
				}
				break;
			default:
				break;
			}
		}
	}

	private class getCommentThread extends Thread {

		@Override
		public void run() {
			// commentlist is assigned before the message is sent, so the handler sees the loaded
			// list.
			commentlist = httpandJson.getComment(bookid);
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	private class getBookDetailThread extends Thread {
		@Override
		public void run() {
			super.run();
			// list is assigned before what 0 is posted, so the handler reads the parsed cache.
			list = httpDownloadBook.parseCacheFile();
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created lazily once; the message is applied only at creation.
	 */
	private void startProgressDialog(String message) {
		if (pd == null) {
			pd = NewProgressDialog.createDialog(BookDetailAct.this);
			pd.setMessage(message);
		}
		pd.show();
	}
}
