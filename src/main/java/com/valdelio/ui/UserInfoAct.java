/*
 * Shows a logged-in reader's profile, a paged list of recommended books, an advert banner and
 * entry points for author tools, drafts and top-up. Every network call runs on its own thread and
 * posts a numbered message to UserInfoHandler. The thread first writes its result into a shared
 * field (adInfo, json, infostr or fullbooks), and the handler reads that field back on the UI
 * thread. Login state lives in the "userInfo" preferences. parserdata() turns the stored "result"
 * JSON into the profile labels, and the result field gates the author and pay buttons. The
 * auto-login and refresh paths both run LoginThread, whose reply is checked in handler case 5
 * before parserdata() is called.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.BookAdapter;
import com.valdelio.data.ADInfo;
import com.valdelio.data.BookInfo;
import com.valdelio.data.UserInfo;
import com.valdelio.net.HttpManage;
import com.valdelio.net.HttpandJson;
import com.valdelio.net.Httplogin;
import com.valdelio.pay.AlixPay;
import com.valdelio.view.CreateBookDialog;
import com.valdelio.view.NewProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAct extends BaseActivity{
	private ImageView head,adtitle;
	private SharedPreferences sp;
	private TextView nickname1,honor1,score1,usergroup1;
	private Button cancel;
	private LinearLayout ll_loading;
	/**
	 * Filled by parserdata() from the login JSON; username and userpwd are also set from
	 * preferences or UserInfo just before a LoginThread starts, because that thread reads them.
	 */
	private String nickname,usergroup,honor,userid,gold,username,userpwd,groupid;			
	private String urls="http://read1.novel.example/api/wap/articlelist.php";
	private String urls1="http://book1.novel.example/api/wap/obooklist.php";
	private CreateBookDialog cbd,cbd1;
	private NewProgressDialog pro;
	/**
	 * Request code for LoginAct; onActivityResult only reacts when this code comes back with
	 * RESULT_OK.
	 */
	private int TOLOGIN=12;
	private Handler handler;
	/**
	 * json is written by the listener3/listener4 threads and read by handler cases 1 and 3; an
	 * empty string there means the fetch returned nothing.
	 */
	private String json="",title1,title2,title3,title4;
	/**
	 * list backs the adapter and the item clicks, while fullbooks only carries the latest page
	 * from getFullBookThread until case 2 copies it into list.
	 */
	private List<BookInfo> list,fullbooks;
	private HttpandJson httpandJson;
	private ListView guesslist;
	/**
	 * Page requested from FAVORURL; getFullBookThread wraps it back to 1 when it reaches 5, so
	 * pages cycle 1 to 4.
	 */
	private int full_page=1;
	private BookAdapter fullAdapter;
	private ImageLoader imageloader;
	private ADInfo adInfo;
	private DisplayImageOptions options,options2;
	private String adimgurl;
	/**
	 * Raw login JSON copied from preferences by parserdata(); an empty value means logged out and
	 * blocks the author and pay buttons.
	 */
	private String result = "";
	private Button btn_drafts;
	private Button btn_refresh;
	/**
	 * Reply of the last LoginThread call, consumed by handler case 5.
	 */
	private String infostr = "";
	private String avatar,avatarurl;
	public static final String FAVORURL = "http://www1.novel.example/api/wap/elite.php?type=favor";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center2);
		imageloader = ImageLoader.getInstance();
		// Banner placeholder for loading, failure and empty URL, cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ad)
			.showImageOnFail(R.drawable.ad) 
			.showImageForEmptyUri(R.drawable.ad)  
			.cacheInMemory(true)  
			.cacheOnDisc(true)
			.build();
		// Same caching as the banner, but the avatar falls back to the default head icon.
		options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_icon)
			.showImageOnFail(R.drawable.head_icon)
			.showImageForEmptyUri(R.drawable.head_icon)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		nickname1 = (TextView) findViewById(R.id.tv_nickname1);
		usergroup1=(TextView) findViewById(R.id.tv_group1);
		honor1=(TextView) findViewById(R.id.tv_honor1);
		score1=(TextView) findViewById(R.id.tv_score1);
		TextView more=(TextView) findViewById(R.id.tv_more);
		this.title1="申请作家";
		this.title2="返回";
		this.title3="作品管理";
		this.title4="VIP作品管理";
		// cbd offers the writer application and a close button; cbd1 offers the normal and VIP
		// work management choices.
		this.cbd=new CreateBookDialog(UserInfoAct.this,listener1, listener2,title1,title2);
		this.cbd1=new CreateBookDialog(UserInfoAct.this,listener3,listener4,title3,title4);
		guesslist=(ListView) findViewById(R.id.lv_collect);
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		head=(ImageView) findViewById(R.id.img_icon_head);
		adtitle=(ImageView) findViewById(R.id.iv_ad);
		Button author=(Button) findViewById(R.id.but_write);
		cancel=(Button) findViewById(R.id.but_cancle);
		Button pay=(Button) findViewById(R.id.but_pay);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_drafts = (Button) findViewById(R.id.but_drafts);
		list=new ArrayList<BookInfo>();
		// Must exist before startProgressDialog or any thread posts to it.
		handler=new UserInfoHandler(this);
		httpandJson=HttpandJson.getInstance();
		
		//自动登录
		if(sp.getBoolean("AUTO_ISCHECK", false))
		{
			username = sp.getString("USER_NAME", "");
			userpwd=sp.getString("MD5PASSWORD", "");
			// Auto-login only runs with both a stored name and a hashed password; if the flag is
			// set but either is empty, the button keeps its layout text.
			if(!(username.equals("")||userpwd.equals("")))
			{			
				startProgressDialog("自动登录中...");
				LoginThread lt=new LoginThread();
				lt.start();	
			}
		}else{
			this.cancel.setText("未登录");
		}
		
		// The book list loads whether or not a login happens.
		load();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				// Runs off the UI thread; the handler's case 0 shows the banner only if adInfo is
				// non-null.
				adInfo=httpandJson.getADURL("http://www1.novel.example/api/wap/ad.php?position=usercenter");
				
				Message msg=new Message();
				msg.what=0;
				handler.sendMessage(msg);
				
			}
		}).start();
		
		this.adtitle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				if(null!=adInfo)
				{
					Uri myBlogUri=Uri.parse(adInfo.getadurl());
					Intent returnIt=new Intent(Intent.ACTION_VIEW,myBlogUri);
					startActivity(returnIt);
				}
			}
		});
		
		this.btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Load" is set true by parserdata() and false on logout, so refresh does nothing
				// when logged out.
				boolean isLogin=sp.getBoolean("Load", false);
				if(isLogin){					
					//判断用户是直接登录还是自动登录
					if((!sp.getBoolean("ISCHECK", false))&&(!sp.getBoolean("AUTO_ISCHECK", false)))
					{
						// When neither remember flag is set, the credentials come from the
						// in-memory UserInfo singleton instead of preferences.
						username=UserInfo.getInstance().getUserName();
						userpwd=UserInfo.getInstance().getPassword();						
					}else{
						username=sp.getString("USER_NAME", "");
						userpwd=sp.getString("MD5PASSWORD", "");
					}
					
					if(!(username.equals("")||userpwd.equals("")))
					{			
						startProgressDialog("加载中...");
						LoginThread lt=new LoginThread();
						lt.start();	
					}
				}
			}
		});
		
		
		author.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				
				// An empty result means parserdata() has not loaded a profile, so the button text
				// is reset to logged out.
				if(result.equals("")){
					cancel.setText("未登录");
					Toast.makeText(getApplicationContext(), "您还未登录！不能使用该功能！", Toast.LENGTH_SHORT).show();
				}else{
					
					ConnectivityManager con=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					//设备可能没有对应的网络类型
					NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// Either network type may be missing on the device, hence the null checks; a
					// connecting state counts as online.
					boolean wifi=wifiInfo!=null&&wifiInfo.isConnectedOrConnecting();
					boolean internet=mobileInfo!=null&&mobileInfo.isConnectedOrConnecting();
					if(wifi|internet)
					{
						// Users whose group id is "6", "7" or "9" get the management dialog;
						// everyone else gets the writer application dialog.
						if(groupid.equals("6")||groupid.equals("7")||groupid.equals("9"))
						{
							cbd1.show();
							cbd1.setCanceledOnTouchOutside(true);
						}else{
							cbd.show();
							cbd.setCanceledOnTouchOutside(true);
						}
					}else{
						Toast.makeText(UserInfoAct.this, "无网络，请检查网络情况", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		btn_drafts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent=new Intent(UserInfoAct.this, DraftsAct.class);
				startActivity(intent);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The button's own text decides whether it opens the login screen or logs out.
				if(cancel.getText().equals("未登录"))
				{
					Intent intent=new Intent(UserInfoAct.this,LoginAct.class);
					intent.putExtra("flag", "userinfo");
					startActivityForResult(intent, TOLOGIN);
				}else{
					// Logout drops the password, the stored login JSON and the user id and turns
					// off auto-login, but keeps USER_NAME for the login form.
					SharedPreferences.Editor editor = sp.edit();					
					editor.remove("MD5PASSWORD");
					editor.remove("result");
					editor.remove("USER_ID");
					editor.putBoolean("AUTO_ISCHECK", false);
					editor.putBoolean("Load", false);
					editor.commit();	
					// Clearing result here is what blocks the author and pay buttons afterwards.
					result = "";
					cancel.setText("未登录");
					head.setImageBitmap(null);
					nickname1.setText("--");
					usergroup1.setText("--");
					score1.setText("--");
					honor1.setText("--");
				}
			}
		});
		
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(result.equals("")){
					cancel.setText("未登录");
					Toast.makeText(getApplicationContext(), "您还未登录！不能使用该功能！", Toast.LENGTH_SHORT).show();
				}else{					
					checkPay();
				}
			}
		});
		
		(more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press requests the next page; load() clears the list first, so the new page
				// replaces the old one.
				full_page=full_page+1;
				load();
			}
		});
		
		this.guesslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				BookInfo bookInfo = new BookInfo();
				// Indexes list, which holds exactly the rows the adapter shows.
				bookInfo = list.get(position);

				Intent intent = new Intent(UserInfoAct.this, BookDetailAct.class);
				Bundle extras = new Bundle();
				extras.putSerializable("bookinfo", bookInfo);
				intent.putExtras(extras);

				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful login the stored "result" is parsed again and the book list reloads
		// from the current page.
		if(requestCode==TOLOGIN&&resultCode==RESULT_OK){		
			parserdata();
			load();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();			
		isresume = true;
	}
	
	private void load(){
		// The adapter is told about the clear right away so it never shows rows that are no longer
		// in list.
		list.clear();
		if(fullAdapter!=null)
			fullAdapter.notifyDataSetChanged();
		ll_loading.setVisibility(View.VISIBLE);
		getFullBookThread gbt=new getFullBookThread();
		gbt.start();
	}
	
	private void parserdata() {
		try {
			// Reads the login JSON saved in preferences, written either by handler case 5 or by
			// whatever stored it before LoginAct returned.
			result = sp.getString("result", "");
			if(result.equals(""))
			{
				this.cancel.setText("未登录");
			}else{
				this.cancel.setText("注销");
				JSONObject jsonObject = new JSONObject(result);		 
				
				// Any missing key throws JSONException and stops parsing there; the preference
				// writes below happen before the group, honor and avatar keys are read.
				userid = jsonObject.getString("jieqi_userid");
				nickname = jsonObject.getString("jieqi_username");
				gold = jsonObject.getString("jieqi_egold");
				// Commits gold, user id and the Load flag that the refresh button checks.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("USER_GOLD", gold);
				editor.putString("USER_ID", userid);
				editor.putBoolean("Load", true);
				editor.commit();
				usergroup = jsonObject.getString("jieqi_usergroup");
				honor = jsonObject.getString("jieqi_honor");
				groupid=jsonObject.getString("jieqi_usergroupid");
				avatar=jsonObject.getString("jieqi_avatar");
				// The avatar value becomes the uid parameter of a small virtual avatar URL.
				avatarurl = "http://uc.novel.example/avatar.php?uid="+avatar+"&type=virtual&size=small";
				
				
				try{
					// Re-reads the string's chars as ISO-8859-1 bytes and decodes those bytes as
					// GB2312, so text whose GB2312 bytes were taken as Latin-1 shows correctly.
					String ni=new String(nickname.getBytes("ISO8859_1"),"GB2312");
					String gd=new String(gold.getBytes("ISO8859_1"),"GB2312");
					String ug=new String(usergroup.getBytes("ISO8859_1"),"GB2312");
					String hn=new String(honor.getBytes("ISO8859_1"),"GB2312");

					nickname1.setText(ni);
					usergroup1.setText(ug);
					score1.setText(gd);
					honor1.setText(hn);
					
					imageloader.displayImage(avatarurl, head,options2);	
					
					//保存用户名和用户id
					UserInfo.getInstance().setUserID(userid);
					// UserInfo keeps the re-decoded nickname, not the raw JSON value.
					UserInfo.getInstance().setUserName(ni);
					}catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
			}
							
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens StateAct with the current user id, then closes the dialog.
	 */
	private View.OnClickListener listener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent(UserInfoAct.this, StateAct.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			
			cbd.dismiss();
		}
	};
	private View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			cbd.dismiss();
		}
	};
	
	/**
	 * Fetches the normal works list for userid on a worker thread; handler case 1 then dismisses
	 * the progress dialog and opens ManageCenter.
	 */
	private View.OnClickListener listener3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startProgressDialog("加载中...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpManage hj=new HttpManage();
					json=hj.getJsonFromHttp(urls, userid);
					
					Message m=handler.obtainMessage();
					m.what=1;
					handler.sendMessage(m);
					
				}
			}).start();
			
			cbd1.dismiss();
		}
	};
	/**
	 * Same as listener3 but uses urls1 and message 3, so ManageCenter receives the "vip" sign.
	 */
	private View.OnClickListener listener4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			startProgressDialog("加载中...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpManage hj=new HttpManage();
					json=hj.getJsonFromHttp(urls1, userid);					
					Message m=handler.obtainMessage();
					m.what=3;
					handler.sendMessage(m);
				}
			}).start();
			
			cbd1.dismiss();
		}
	};
	
	/**
	 * @Title: startProgressDialog
	 * @Description: 开启对话框
	 * @param str 对话框提示文字
	 * @return void 返回类型
	 */
	private void startProgressDialog(String str){
		// Showing the dialog goes through handler message 6, so it runs on the handler's thread
		// whoever calls this.
		Message msg = new Message();
		msg.what = 6;
		msg.obj = str;
		handler.sendMessage(msg);
	}
	
	/**
	 * 
	* @Title: checkPay 
	* @Description: 显示支付方式选择对话框
	* @return void    返回类型 
	 */
	private void checkPay()
	{
		// A light-themed context so the list items and dialog use Theme_Light.
		android.content.Context dialogContext = new android.view.ContextThemeWrapper(this, android.R.style.Theme_Light);
	   	String[] choices;
	   	
	   	choices = new String[3];
    	choices[0] = " 支付宝充值  ";
     	choices[1] = "手机余额充值";
     	choices[2] = "联通话费充值";
     	ListAdapter adapter = new ArrayAdapter<String>(dialogContext, R.layout.textview, choices);
     	
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// -1 starts with no item checked; picking an item dismisses the dialog before the chosen
		// screen opens.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {								
					case 0:{												
						Intent intent=new Intent(UserInfoAct.this,AlixPay.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					}
					break;								
					case 1:{								
						Intent intent=new Intent(UserInfoAct.this,SmsPayAct.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					}
					break;
					// The third option starts its activity without the user id extra.
					case 2:{
						startActivity(new Intent(UserInfoAct.this,UnicomSendSmsAct.class));
					}
					break;								
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class LoginThread extends Thread{
		
		@Override
		public void run() {

			super.run();
			// Reads the username and userpwd fields as they are when the thread runs, then posts
			// message 5.
			Httplogin hj=new Httplogin();
			infostr=hj.getJsonFromHttp(username, userpwd);
			Message msg=new Message();
			msg.what=5;
			handler.sendMessage(msg);
		}
	}
	
	private static class UserInfoHandler extends Handler{
		
		/**
		 * Holds the activity weakly, so pending messages do not keep it reachable.
		 */
		private WeakReference<UserInfoAct>macts;
		public UserInfoHandler(UserInfoAct mAct){
			macts=new WeakReference<UserInfoAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			UserInfoAct mAct=macts.get();
			switch(msg.what)
			{
				// Message 0: the ad request has finished; the banner image loads only when an ad
				// came back.
				case 0:{
					if(null!=mAct.adInfo)
					{
						mAct.adimgurl=mAct.adInfo.getadimg();
						mAct.imageloader
						.displayImage(
								mAct.adimgurl,
								mAct.adtitle,
								mAct.options);
					}
					
				}
				break;
							
				// Message 1: the normal works fetch is done; empty json shows a connection error
				// toast instead of opening ManageCenter.
				case 1:{
					if(mAct.pro!=null&&mAct.pro.isShowing())
						mAct.pro.dismiss();
					if(mAct.json.equals(""))
						Toast.makeText(mAct.getApplicationContext(), "无法连接服务器！", Toast.LENGTH_SHORT).show();
					else
					{	
						Intent intent=new Intent(mAct,ManageCenter.class);
						intent.putExtra("json", mAct.json);
						intent.putExtra("sign", "normal");
						intent.putExtra("userid", mAct.userid);
						mAct.startActivity(intent);										
					}
				}
				break;
				// Message 2: a page of books has arrived; a null page leaves the list empty and
				// only hides the loading view.
				case 2:{
					mAct.ll_loading.setVisibility(View.GONE);
					if(mAct.fullbooks!=null)
					{	
						mAct.list.addAll(mAct.fullbooks);										
						//更新查看所有书籍界面
						if(mAct.fullAdapter==null)
						{
							// Created once; later pages reuse it and just notify it of the new
							// rows.
							mAct.fullAdapter = new BookAdapter(mAct,mAct.list);
						}
						else
							mAct.fullAdapter.notifyDataSetChanged();
						mAct.guesslist.setAdapter(mAct.fullAdapter);
						// Scrolls to the first row of the new page; because load() cleared list, a
						// 10-book page gives 10 - 10 = 0.
						mAct.guesslist.setSelection(mAct.list.size()-mAct.fullbooks.size());
						if (mAct.fullbooks!=null) {
							// fullbooks is cleared after its rows are copied into list, so the
							// next page starts fresh.
							mAct.fullbooks.clear();
							mAct.fullbooks = null;
						}
					}
				}
				break;
				case 3:{
					if(mAct.pro!=null&&mAct.pro.isShowing())
						mAct.pro.dismiss();
					if(mAct.json.equals(""))
						Toast.makeText(mAct.getApplicationContext(), "无法连接服务器！", Toast.LENGTH_SHORT).show();
					else
					{
						Intent intent=new Intent(mAct,ManageCenter.class);
						intent.putExtra("json", mAct.json);
						intent.putExtra("sign", "vip");
						intent.putExtra("userid", mAct.userid);
						mAct.startActivity(intent);
					}
				}
				break;
				// Message 4: shows an expired-login toast and opens the login screen.
				case 4:{
					Toast.makeText(mAct.getApplicationContext(), "登录失效！请重新登陆！", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(mAct, LoginAct.class);
					mAct.startActivity(intent);
					
				}
				break;
				// Message 5: the login reply is back; an empty reply only closes the dialog.
				case 5:{
					if(mAct.pro!=null&&mAct.pro.isShowing())
						mAct.pro.dismiss();
					if (!mAct.infostr.equals("")) {
						String code = "";
						try {
							// If the reply is not JSON or has no "result" key, code stays empty
							// and the refresh counts as failed.
							code = new JSONObject(mAct.infostr).getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Any "result" other than empty or "error" counts as success; the whole
						// reply is stored, then parsed into the profile.
						if (!code.equals("") && !code.equals("error")) {
							mAct.sp.edit().putString("result", mAct.infostr).commit();
							mAct.parserdata();
						} else {
							Toast.makeText(mAct, "刷新失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
				// Message 6: creates the progress dialog once, then reuses it with the new text.
				case 6: {
					if(mAct.pro==null){
						mAct.pro=NewProgressDialog.createDialog(mAct);
					}
					
					mAct.pro.setMessage(msg.obj.toString());
					mAct.pro.show();
				}
			}
		}
		
	}
	
	private class getFullBookThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			// Page 5 wraps to 1 before the request, so after page 4 the next press fetches page 1
			// again.
			if(full_page==5) full_page=1;
			fullbooks =httpandJson.getBookList(FAVORURL,full_page);
			
			Message msg=new Message();
			msg.what=2;
			handler.sendMessage(msg);
		}
	}
	
}
