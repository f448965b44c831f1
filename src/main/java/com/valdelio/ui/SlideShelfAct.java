/*
 * Shows the user's books from a local database as a grid inside a sliding-menu layout, with a left
 * menu for writing, local files, settings, sharing, cache clearing and logout. On creation it
 * fills the shelf from the database. If the database is empty and the user has not deleted
 * everything, a network thread fetches the list instead, and the result is saved to the database
 * and read back. Worker threads report back through a handler that holds the activity weakly,
 * using message codes 0, 1, 2, 4 and 5. The share buttons log in with Weibo or Tencent, store the
 * returned tokens in preferences and then open a share screen. Each resume sends a login check
 * that fills the menu header with the user's name and avatar, or with the guest state.
 */
package com.valdelio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.ADInfo;
import com.valdelio.data.BookInfo;
import com.valdelio.data.DbHelper;
import com.valdelio.net.HttpandJson;
import com.valdelio.view.NewProgressDialog;
import com.valdelio.view.ShareDialog;
import com.valdelio.view.ShelfDialog;
import com.valdelio.view.SlidingMenu;
import com.valdelio.view.fragment.LeftFragment;
import com.valdelio.view.fragment.PageFragment1;
import com.valdelio.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideShelfAct extends BaseFragmentActivity{ 
	//固定文件URL
	public static final String URL = "http://www1.reader.example/api/wap/elite.php";
	//新浪微博相关
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
    private static final String REDIRECT_URL = "http://www.reader.example";
    public static Oauth2AccessToken accessToken;
    private Weibo mWeibo;
    //腾讯微博相关
	private SharedPreferences QQshare;
	private SharedPreferences.Editor QQshareeditor;
	private String openid;
	private String access_token;
	
	//腾讯空间相关
	public static Tencent mTencent;
	public static String APP_ID = "YOUR_QQ_APP_ID";
	public static String PARAM_TITLE = "";
	public static String PARAM_COMMENT = "";
	public static String PARAM_IMAGE = "";
	private String name;
	private SharedPreferences share;
	private SharedPreferences.Editor shareeditor;
	//--------------------------
	private SharedPreferences sp;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * Position in list of the book last long-pressed, or -1 until one is; DeleteOne uses it as the
	 * index to remove.
	 */
	private int remove_id=-1;
	private ImageLoader imageLoader;
	private NewProgressDialog  pd;
	/**
	 * Reused by every getBookListFromDB call; each call opens a new cursor and closes it before
	 * returning.
	 */
	private Cursor mCursor;
	private DbHelper dbHelper;
	private Handler handler;
	HttpandJson httpandjson;
	/**
	 * Books on the shelf. getBookListFromDB clears and refills this same object, while the network
	 * thread assigns a new one, so an adapter only sees changes to the object it was built with.
	 */
	List<BookInfo> list;
	private ADInfo adInfo;
	ShlefAdapter adapter;
	LeftFragment leftFragment;
	PageFragment1 pageFragment1;
	SlidingMenu mSlidingMenu;
	/**
	 * 标记删除状态   0：未删除  1：全部删除
	 */
    private int isdeleteall=0;
	/**
	 * 保存删除状态信息
	 */
	private SharedPreferences localbook_sp;
	private SharedPreferences.Editor editor;
	private ShelfDialog sd;
	private ShareDialog shared;
    /**
     * Permission scope requested by both Tencent logins, for Qzone and for Tencent Weibo.
     */
    private String SCOPE ="get_simple_userinfo,add_share";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The database's books are shown again. With the refill from the network off, the adapter
		// is built here when no load has built it.
		if(adapter!=null){ 
			if(getBookListFromDB()){
			    adapter.notifyDataSetChanged();
			}
		}else if(isdeleteall==1&&getBookListFromDB()){
			adapter=new ShlefAdapter(list);
			pageFragment1.getGridView().setAdapter(adapter);
		}
		checkisLogin();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
		if(mSlidingMenu!=null){
			mSlidingMenu.recycle();
		}
	}
	
    /**
     * Builds the layout and its helpers. dbHelper and handler must exist before the shelf load
     * near the end, because that load reads the database and may start a thread that posts to
     * handler.
     */
    private void init(){
    	mSlidingMenu=(SlidingMenu) findViewById(R.id.slidingMenu);
    	mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
    	mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
    	// The two fragments go into the frames inflated just above, one for the left menu and one
    	// for the centre.
    	FragmentTransaction t=this.getSupportFragmentManager().beginTransaction();
    	leftFragment=new LeftFragment();
    	t.replace(R.id.left_frame, leftFragment);
    	pageFragment1=new PageFragment1();
    	t.replace(R.id.center_frame, pageFragment1);
    	t.commit();
    	
    	// The "userInfo" preferences hold the login flag "Load", the saved "result" JSON, and
    	// "USER_ID" and "USER_GOLD", which logout removes.
    	sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    	imageLoader= ImageLoader.getInstance();
		//初始化广告图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad)
				.showImageOnFail(R.drawable.ad) 
				.showImageForEmptyUri(R.drawable.ad)
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.build(); 
		//初始化头像图片
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_icon)
		.showImageOnFail(R.drawable.head_icon) 
		.showImageForEmptyUri(R.drawable.head_icon)
		.cacheInMemory(true) 
		.cacheOnDisc(true)
		.build(); 
		localbook_sp=getSharedPreferences("local_book", MODE_PRIVATE);
		editor=localbook_sp.edit();
		// 1 means the user chose delete-all earlier, which stops the empty shelf from being
		// refilled from the network.
		isdeleteall=localbook_sp.getInt("deleteall", 0);
		//新浪微博
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL); 
        share=getSharedPreferences("share", Context.MODE_PRIVATE);
        //腾讯微博
        QQshare=getSharedPreferences("QQshare", Context.MODE_PRIVATE);
        //腾讯空间
        mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
        // The first listener deletes the long-pressed book, the second deletes every book.
        sd=new ShelfDialog(this, listener1, listener2);
        
        shared=new ShareDialog(this, share2sina, share2tenweibo, share2qqzone, share2weixin);
		dbHelper=new DbHelper(this);
		handler = new BookHandler(this);
		httpandjson = HttpandJson.getInstance();
		
		// Three cases: the database has books, so the adapter is built now; it is empty and
		// delete-all was never used, so the network thread fetches a list; or it is empty after
		// delete-all, so the grid stays without an adapter until onResume finds books.
		if(getBookListFromDB()){
			adapter=new ShlefAdapter(list);
			pageFragment1.setAdaper(adapter);
		}else{
			if(isdeleteall!=1){
				getBookListFromNet blfn = new getBookListFromNet();
				blfn.start();//从网络获取书籍列表
			}
		}
		//获取广告
		getADThread gat = new getADThread(); 
		gat.start(); 
		
		pageFragment1.setShelfOnItemClickListener(myOnItemClickListener);
		pageFragment1.setShelfOnItemLongClickListener(onItemLongClickListener);
		pageFragment1.setLeftonListener(left_btnOnClickListener);
		pageFragment1.setivADonClickListener(ad_Listener);
		leftFragment.setButtonOnClickLinstener(onClickListener);
    }
    
	/**
	 * 显示左侧边栏
	 */
	public void showLeft(){
		mSlidingMenu.showLeftView();
	}
	/**
	 * Opens the reader with the tapped BookInfo passed as the serializable extra "bookids"; the
	 * name with any ".txt" removed, such as "tale.txt" becoming "tale", is kept in name.
	 */
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			if(list!=null){
            	name=list.get(position).getbookname();
            	if(name.endsWith(".txt")){
            		name=name.substring(0, name.length()-4);
            	} 
            	Intent intent=new Intent(SlideShelfAct.this,BookReadAct.class);
            	Bundle bundle=new Bundle();
            	bundle.putSerializable("bookids", list.get(position));
            	intent.putExtras(bundle); 
            	startActivity(intent);    
             }

		}
		};
	/**
	 * Returning true consumes the long press. The position is saved before the dialog opens so
	 * that its buttons know which book to act on.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			if(list==null){
				return false;
			}else{
			    remove_id=position;
		        sd.show();
		     // 外部点击取消
		        sd.setCanceledOnTouchOutside(true);
			    return true;
			}
	    
		}
		};
	private View.OnClickListener left_btnOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLeft();
		}    	
    };
    /**
     * Handles the left-menu buttons, which are matched by view ID.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_write:
				Intent wIntent = new Intent(SlideShelfAct.this, WriteText.class);
				wIntent.putExtra("flag", "drafts");
				startActivity(wIntent);
				break;
			case R.id.btn_usercenter:
				TabAct.ChangeTab(2);	
				break;
			case R.id.btn_local:
				Intent intent = new Intent(SlideShelfAct.this, FileList.class);
			    startActivity(intent);
				break;
			case R.id.change_skin:
				if(mSlidingMenu.getClickState()){
					Intent intent1 = new Intent(SlideShelfAct.this, SettingAct.class);
				    startActivity(intent1);
				}
				break;
			case R.id.version:
				Intent vintent = new Intent(SlideShelfAct.this, VersionAct.class);
			    startActivity(vintent);
				break;
		    case R.id.btn_share:
		    	// Shows the share dialog only when it is not already open, so a second tap does
		    	// nothing.
		    	if(shared != null && !shared.isShowing()){
		    		shared.show();
		    		shared.setCanceledOnTouchOutside(true);
				}
				break;
			case R.id.btn_clear:
				// The dialog stays up until ClearThread posts message 2, which dismisses it and
				// shows a toast.
				startProgressDialog("清理中...");
				ClearThread ct = new ClearThread();
				ct.start();
				break;
			case R.id.btn_quit:
				// Logout removes the gold and user ID and sets "Load" to false, so the next
				// checkisLogin posts message 5 and the header shows the guest state.
				SharedPreferences.Editor edior = sp.edit();
				edior.remove("USER_GOLD");
				edior.putBoolean("Load", false);
				edior.remove("USER_ID");
				edior.commit();
				close();
				break;
			}
		}    	
    };


	/**
	 * 分享到腾讯微博
	 */
	private OnClickListener share2tenweibo = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(shared != null && shared.isShowing()){
				shared.dismiss();
			}
			// The share dialog is closed first; on a successful login, the listener built in
			// doLoginweibo opens the Tencent Weibo share screen.
			doLoginweibo();
		}
	};
	
	
	/**
	 * 分享到微信
	 */
	private OnClickListener share2weixin = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(shared != null && shared.isShowing()){
				shared.dismiss();
			}
			Intent intent = new Intent(SlideShelfAct.this, WXEntryActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 分享到QQ空间
	 */
	private OnClickListener share2qqzone = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(shared != null && shared.isShowing()){
				shared.dismiss();
			}
			doLoginzone();
		}
	};
	
	/**
	 * 分享到新浪微博
	 */
	private OnClickListener share2sina = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(shared != null && shared.isShowing()){
				shared.dismiss();
			}
	        // On success, AuthDialogListener stores the token and opens ShareAct.
	        mWeibo.authorize(SlideShelfAct.this, new AuthDialogListener());
		}
	};
	//点击广告事件
	private OnClickListener ad_Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps do nothing until the ad thread has returned an ad; after that, the ad's URL is
			// opened with ACTION_VIEW.
			if(adInfo!=null){
				Uri myBlogUri = Uri.parse(adInfo.getadurl());
				Intent returnIt = new Intent(Intent.ACTION_VIEW, myBlogUri);
			    startActivity(returnIt);
			}
		}
	};
	
	private OnClickListener listener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(sd != null && sd.isShowing()){
				sd.dismiss();
			}
			DeleteOne();
		}
	};
	

	
	private OnClickListener listener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(sd != null && sd.isShowing()){
				sd.dismiss();
			}
			DeleteAll();
		}
	};
	
	/**
	 * 删除一个
	 */
	private void DeleteOne(){
		// The database row is deleted by the book's record ID before the list entry is removed,
		// because after the removal the index points to another book. For example, with [A,B,C]
		// and remove_id 1, B's ID is deleted and the list becomes [A,C].
		if(remove_id>=0&&list!=null&&list.size()>0){
			dbHelper.deletebook(list.get(remove_id).getID());
			dbHelper.close();
			list.remove(remove_id);
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * 删除全部
	 */
	private void DeleteAll(){
		//数组清空
		list.clear();
		//显示刷新
		adapter.notifyDataSetChanged();
		//数据库清空
		dbHelper.deleteAllbook();
		dbHelper.close();
		editor.putInt("deleteall", 1);
		editor.commit();
	}
    
	/**
	 * 从数据库读取电子书列表
	 * @return 数据库中是否有书籍
	 */
	private boolean getBookListFromDB() {
		boolean hasBooks=false;
		// Refilling the existing object, rather than making a new one, lets an adapter already
		// built on it show the new contents after notifyDataSetChanged.
		if (list == null) {
			list = new ArrayList<BookInfo>();
		}
		list.clear();
			try {
				mCursor = dbHelper.selectBookList();
			} catch (Exception e) {
			}
			// With zero rows this returns false and leaves the list empty. The database is closed
			// only on the path that has rows; the cursor on both.
			if (mCursor.getCount() > 0) {
				for(int i=0;i<mCursor.getCount();i++){
					BookInfo bookInfo = new BookInfo();
					// Rows are read backwards, so the last row comes first on the shelf: with 3
					// rows, i=0 reads position 2, i=1 reads position 1 and i=2 reads position 0.
					// Columns 0 to 4 hold the ID, book id, name, cover and type.
					mCursor.moveToPosition(mCursor.getCount()-(i+1));
					bookInfo.setID(mCursor.getInt(0));
					bookInfo.setbookid(mCursor.getString(1));
					bookInfo.setbookname(mCursor.getString(2));
					bookInfo.setbookcover(mCursor.getString(3));
					bookInfo.setbooktype(mCursor.getString(4));
					list.add(bookInfo);
				}
				dbHelper.close();
				mCursor.close();
				hasBooks=true;
			}else
				mCursor.close();
		return hasBooks;
	}
   
    /**
	 * 获取广告图片地址
	 */
    private class getADThread extends Thread{
		@Override
		public void run() {
			super.run();
			// adInfo may come back null; message 1 then closes the ad view instead of loading an
			// image.
			adInfo = httpandjson.getADURL("http://www1.reader.example/api/wap/ad.php?position=all");
			Message msg=new Message();
        	msg.what=1;
        	handler.sendMessage(msg);
		}
	}
	
    /**
     * 从网络获取书籍列表
     */
	private class getBookListFromNet extends Thread {

		@Override
		public void run() {
			super.run();
			httpandjson = HttpandJson.getInstance();
			// This runs off the main thread and replaces the list field with a new object. Message
			// 0 then saves the books to the database and shows them as read back, with their IDs.
			list = httpandjson.getBookList(URL,0);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}
	
    
    /**
     * A null list does nothing. Each book is stored with its id, name and cover and the type
     * "online", and the helper is closed once after the loop.
     */
    private void insert2DB(List<BookInfo> booklist){
    	if(booklist!=null){
			for(int i=0;i<booklist.size();i++){
				dbHelper.insertbookshelf(booklist.get(i).getbookid(),
						booklist.get(i).getbookname(),
						booklist.get(i).getbookcover(),
						"online"); 
			}
			dbHelper.close(); 
		}
    }
    
    /**
     * BaseUiListener first stores the Tencent openid and token; this override then opens the Qzone
     * share screen.
     */
    private void doLoginzone() {
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				Intent intn = new Intent(SlideShelfAct.this, QzoneShareAct.class);
				startActivity(intn);
			}
		};
		mTencent.login(this, SCOPE, listener);
    }
    
    /**
     * Same login and scope as doLoginzone, but a successful login opens the Tencent Weibo share
     * screen instead.
     */
    private void doLoginweibo(){
    	IUiListener listener = new BaseUiListener(){
			@Override
			protected void doComplete(JSONObject values) {
				Intent intn = new Intent(SlideShelfAct.this, QweiboShareAct.class);
				startActivity(intn);
			}
		};
		mTencent.login(this, SCOPE, listener);
    }
    
	/**
	 * 显示等待对话框
	 */
	private void startProgressDialog(String str) {
		// The dialog is created once and its text is set only then, so later calls keep the first
		// message.
		if (pd == null) {
			pd = NewProgressDialog.createDialog(this);
			pd.setMessage(str);
		}
		pd.show();
	}
	/**
	 * 清理缓存
	 *
	 */
	private class ClearThread extends Thread{
		public void run() {
			super.run();
			// Empties the image loader's disk cache off the main thread; the memory cache is not
			// touched by this call.
			imageLoader.clearDiscCache();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg); 
		}
	}
    //自定义多线程处理类
    private static class BookHandler extends Handler{
		private WeakReference<SlideShelfAct> mact;
		public BookHandler(SlideShelfAct mAct){
			mact=new WeakReference<SlideShelfAct>(mAct);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SlideShelfAct mAct=mact.get();
			// 0 means the network book list arrived, 1 the ad arrived, 2 the cache was cleared, 4
			// the user is logged in and 5 the user is a guest.
			switch (msg.what) {
			case 0:
				if(mAct.list==null){
					Toast.makeText(mAct.getApplicationContext(), "没有书籍信息", Toast.LENGTH_SHORT).show();
				}else{
					// The order matters: insert2DB must run before getBookListFromDB, because the
					// reread clears this same list object and fills it from the database rows.
					mAct.insert2DB(mAct.list);
					mAct.getBookListFromDB();
					mAct.adapter=mAct.new ShlefAdapter(mAct.list);
					mAct.pageFragment1.getGridView().setAdapter(mAct.adapter);
				}

				break;
			case 1:
				if(mAct.adInfo!=null){
					mAct.imageLoader.displayImage(mAct.adInfo.getadimg(), mAct.pageFragment1.getImageView(), mAct.options);
				}
				else{
					mAct.pageFragment1.CloseAD();
				}
				break;
			case 2:
				if(mAct.pd!=null && mAct.pd.isShowing()){
					mAct.pd.dismiss();
				}
				Toast.makeText(mAct, "清理完成！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				 // The stored "result" is the user-info JSON; an empty string falls back to the
				 // guest state.
				 String jsonstr = mAct.sp.getString("result", "");
				 if(jsonstr.equals("")){
					 // 正在分发的消息不能再次发送，改发一条新消息
					 mAct.handler.sendEmptyMessage(5);
				 }else{
					 mAct.parserJosn(jsonstr);
				 }
				break;
			case 5:
				 mAct.leftFragment.getTextView().setText("游客");
				 mAct.leftFragment.getImageView().setBackgroundResource(R.drawable.head_icon);
				break;

			}
		}
	}
    //Adapter
	private class ShlefAdapter extends BaseAdapter {
		private ImageLoader imageLoader;
		private List<BookInfo> mlist;
		private String bookname;
		private DisplayImageOptions option;

		public ShlefAdapter(List<BookInfo> list) {
			mlist = list;
			imageLoader = ImageLoader.getInstance();
			option = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.cover_txt)
			.showImageOnFail(R.drawable.cover_txt) 
			.showImageForEmptyUri(R.drawable.cover_txt)
			.cacheInMemory(true) 
			.cacheOnDisc(true)
			.build(); 
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.book_item, null);
			TextView bookNameView = (TextView) contentView.findViewById(R.id.imageView1);
			ImageView coverView = (ImageView) contentView.findViewById(R.id.iv);
			// Positions past the list size get an invisible placeholder cover, so the cell keeps
			// its space in the grid.
			if (mlist.size() > position) {
				bookname = mlist.get(position).getbookname();
				if(bookname.endsWith(".txt")){
					bookname=bookname.substring(0,bookname.length()-4);
				}
				// A non-empty cover URL loads that image and hides the name. Otherwise the default
				// cover is shown with the name on top, with any ".txt" removed, so "notes.txt"
				// shows as "notes".
				if(mlist.get(position).getbookcover()!=null&&!mlist.get(position).getbookcover().equals("")){
					bookNameView.setVisibility(View.GONE);
					imageLoader.displayImage(mlist.get(position).getbookcover(), coverView, option);
				}else{
					coverView.setImageResource(R.drawable.cover_txt);
					bookNameView.setText(bookname);
					bookNameView.setVisibility(View.VISIBLE);
				}
			} else {
				coverView.setImageResource(R.drawable.cover_txt);
				coverView.setClickable(false);
				coverView.setVisibility(View.INVISIBLE);
			}
			return contentView;
		}
	}
	/**
	 * The header is updated through the handler as message 4 (logged in) or 5 (guest), not
	 * directly, so it runs after the current lifecycle callback.
	 */
	private void checkisLogin(){
		if(sp.getBoolean("Load", false)){
			Message msg=new Message();
       	 	msg.what=4;
       	 	handler.sendMessage(msg);
		 }else{
			 Message msg=new Message();
       	 	msg.what=5;
       	 	handler.sendMessage(msg);
		 }
	}
	/**
	 * Fills the menu header from the saved user JSON. The name and gold are turned back into
	 * ISO-8859-1 bytes and decoded as GB2312, and the avatar field becomes a query parameter of
	 * the avatar URL. Every read comes before the first view update, so a missing key or bad JSON
	 * throws and leaves the header unchanged.
	 */
	private void parserJosn(String jsonstr){
		JSONObject jsonObject;
		try {//从服务器拿到用户信息，这里解析
			jsonObject = new JSONObject(jsonstr);
			String nickname = jsonObject.getString("jieqi_username");
			String gold = jsonObject.getString("jieqi_egold");
			String nickname1 = new String(nickname.getBytes("ISO8859_1"),"GB2312");
			String gold1 = new String(gold.getBytes("ISO8859_1"),"GB2312");
			String avatar = jsonObject.getString("jieqi_avatar");
			String avatarurl = "http://uc.reader.example/avatar.php?uid="+avatar+"&type=virtual&size=small";
			leftFragment.getTextView().setText(nickname1);  
			imageLoader.displayImage(avatarurl, leftFragment.getImageView(), options2);	
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * On success, stores the Weibo access_token and expires_in as strings in the "share"
	 * preferences, then opens ShareAct; an error or cancel only shows a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {
    	
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            shareeditor = share.edit();
            shareeditor.putString("token", token);
            shareeditor.putString("expires_in", expires_in);
            shareeditor.commit();
            Intent intent = new Intent(SlideShelfAct.this, ShareAct.class);
			startActivity(intent);
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(),"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
 
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }
 
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * On success, saves openid and access_token to the "QQshare" preferences and then calls
	 * doComplete, which subclasses override to open a share screen. If parsing fails, the fields
	 * keep their earlier values, which are saved anyway. Error and cancel do nothing, so no screen
	 * opens.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			try{
				JSONObject js = new JSONObject(response.toString());
				openid = js.getString("openid");
				access_token = js.getString("access_token");
			}
			catch(Exception e){
				
			}
			QQshareeditor = QQshare.edit();
			QQshareeditor.putString("openid", openid);
			QQshareeditor.putString("access_token", access_token);
			QQshareeditor.commit();
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError uiError) {

		}
		@Override
		public void onCancel() {
		}
	}
}
