/*
 * Shows an online book store screen with four tabs that share one ListView: a paged list of
 * completed books, a paged keyword search, a fixed list of rank boards and a fixed list of genres.
 * Worker threads fetch book pages, search hits and an ad through HttpandJson, leave the result in
 * a field of the activity and post a message code to StoreHandler. StoreHandler runs on the main
 * thread and merges each page into that tab's accumulated list and adapter. checkedId records the
 * checked tab and decides what item clicks, long clicks and the "more" footer do. Long-pressing a
 * book offers to add it to the local shelf through DbHelper or to open its detail page.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.BookAdapter;
import com.valdelio.adapter.RankAdapter;
import com.valdelio.adapter.SearchBookAdapter;
import com.valdelio.data.ADInfo;
import com.valdelio.data.BookInfo;
import com.valdelio.data.DbHelper;
import com.valdelio.net.HttpandJson;
import com.valdelio.util.PreferenceHelper;
import com.valdelio.view.NewProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoreAct extends BaseActivity {

	/**
	 * Endpoint for every full-list fetch; the page number is passed to getBookList separately.
	 */
	public static final String FULLURL="http://www1.novelstore.example/api/wap/rank.php?type=fullflag";
	
	private ImageLoader imageLoader;
	/**
	 * Built once in onCreate; the ad drawable is shown while loading, on failure and for an empty
	 * image URI, and the ad image is cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	
	private Handler handler;
	private DbHelper dbHelper;
	/**
	 * Only used inside isShelfHasBook, which closes it on every return path.
	 */
	private Cursor mCursor;
	private HttpandJson httpandJson;
	/**
	 * Written by getADThread off the main thread and read by the handler on code 4 and by the ad
	 * click listener; stays null until a fetch returns an ad.
	 */
	private ADInfo adInfo;
	
	private BookAdapter fullAdapter;
	private ListAdapter listAdapter;
	private RankAdapter rAdapter;
	private SearchBookAdapter searchAdapter;
	
	/**
	 * Active tab: 0 full list, 3 ranks, 4 search, 5 genres. Set by the radio listeners and read by
	 * the list listeners, the footer and the handler.
	 */
	private int checkedId=0;
	
	/**
	 * Page numbers start at 1; the footer increments them before it starts a fetch, and a new
	 * search resets search_page to 1.
	 */
	private int full_page=1;
	private int search_page=1;
	
	private LinearLayout ll_loading;
	private RadioButton rb_full,rb_search,rb_rank,rb_type;
	private ListView lv_recommend;
	private LinearLayout footer;
	private TextView footer_more;
	private LinearLayout footer_loading;
	private RelativeLayout rl_ad;
	private ImageView iv_ad;
	private TextView tv_error;
	private Button btn_ad;
	private RelativeLayout rl_seach;
	private EditText et_search;
	private Button btn_searh;
	
	private NewProgressDialog pd;
	private String[] type={"穿越时空","架空历史","现代都市","青春校园","青春文学","玄幻小说","历史军事","短篇小说","网游小说","武侠修真","散文诗词","综合其他"};
	/**
	 * Parallel to type: genre row i sends type_id[i] as sort_id, so row 6 sends "10" and row 11
	 * sends "7"; both arrays must keep the same order and length.
	 */
	private String[] type_id={"1","2","3","4","5","6","10","8","9","11","12","7"};
	
	/**
	 * iv_id, iv_id_red, rank_string and rank_type are parallel, indexed by rank row position:
	 * default-theme icon, red-theme icon, title and the rank key given to TypeAct, so row 2 sends
	 * "month".
	 */
	private int[] iv_id={R.drawable.sentiment,R.drawable.sell,R.drawable.ticket,R.drawable.new_ticket,R.drawable.flower,R.drawable.click,R.drawable.prop};
	private int[] iv_id_red={R.drawable.sentiment_red,R.drawable.sell_red,R.drawable.ticket_red,R.drawable.new_ticket_red,R.drawable.flower_red,R.drawable.click_red,R.drawable.prop_red};
	private String[] rank_string={"小说人气榜","小说销售榜","小说月票榜","新星月票榜","小说红花榜","小说点击榜","小说道具榜"};
	private String[] rank_type={"renqi","monthsales","month","newmonth","rose","monthvisit","gift"};
	
	/**
	 * fullbooks holds only the latest fetched page, set by the worker thread; the handler appends
	 * it to fulllist, which backs the adapter, then clears it and sets it to null. searchbooks and
	 * searchlist pair up the same way.
	 */
	private List<BookInfo> fullbooks;
	private List<BookInfo> fulllist;
	private List<BookInfo> searchbooks;
	private List<BookInfo> searchlist;
	/**
	 * Set once the user closes the ad; after that the search tab neither hides nor restores the ad
	 * area.
	 */
	private boolean isclose=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		
		dbHelper=new DbHelper(this);
		
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ad) 
		.showImageOnFail(R.drawable.ad)
		.showImageForEmptyUri(R.drawable.ad)
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.build();
		
		lv_recommend=(ListView)findViewById(R.id.lv_recommend);
		ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
		
		rb_full=(RadioButton)findViewById(R.id.rb_full);
		rb_search=(RadioButton)findViewById(R.id.rb_search);
		rb_rank=(RadioButton)findViewById(R.id.rb_rank);
		rb_type=(RadioButton)findViewById(R.id.rb_type);
		rl_ad=(RelativeLayout)findViewById(R.id.rl_ad);
		iv_ad=(ImageView)findViewById(R.id.iv_ad);
		btn_ad=(Button)findViewById(R.id.btn_ad);
		
		rl_seach=(RelativeLayout)findViewById(R.id.rl_search_et);
		et_search=(EditText)findViewById(R.id.search_et);
		btn_searh=(Button)findViewById(R.id.search_btn);
		tv_error=(TextView)findViewById(R.id.tv_error);
		
		// Must run after lv_recommend is found and before the listeners below use footer; the
		// footer is added before any adapter is set.
		setFootViews();
		
		// Created here on the main thread, so the handler uses the main looper and handleMessage
		// runs on the UI thread even though the worker threads send the messages.
		handler=new StoreHandler(this);
		
		httpandJson=HttpandJson.getInstance();
		
		// The first full-list page and the ad are fetched in parallel; each thread reports with
		// its own message code.
		startProgressDialog("加载中...");
		getFullBookThread gbt=new getFullBookThread();
		gbt.start();
		
		getADThread gat=new getADThread();
		gat.start();
		
		btn_ad.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				rl_ad.setVisibility(View.GONE);
				isclose=true;
			}
			
		});
		
		iv_ad.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicks before the ad fetch returns, or when it returned nothing, do nothing.
				if(adInfo != null){
					Uri myBlogUri = Uri.parse(adInfo.getadurl());  
			        Intent returnIt = new Intent(Intent.ACTION_VIEW, myBlogUri);  
			        startActivity(returnIt);
					
				}
			}
			
		});
		
		
		btn_searh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(et_search.getText().toString().trim().equals(""))
					Toast.makeText(getApplicationContext(), "您输入的字符为空！", Toast.LENGTH_SHORT).show();
				else{
					// A new search drops the old hits and adapter, so the handler builds a fresh
					// list and a fresh adapter from page 1 instead of appending to the old
					// results.
					if(searchlist != null){
						searchlist.clear();
						searchlist=null;
						searchAdapter=null;
					}
					search_page=1;
					ll_loading.setVisibility(View.VISIBLE);
					SearchBookThread sbt=new SearchBookThread();
					sbt.start();
				}
				
			}
			
		});
		
		rb_full.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                if (isChecked)
                {
                	checkedId=0;
                	rl_seach.setVisibility(View.GONE);
                	footer.setVisibility(View.VISIBLE);
                	lv_recommend.setVisibility(View.GONE);
                	// Reuses a list that is already loaded; only a missing or empty list starts a
                	// fetch with the current full_page, and the handler makes the list visible
                	// when that page arrives.
                	if(fulllist != null && fulllist.size() > 0){
                		if(fullAdapter==null)
            				fullAdapter=new BookAdapter(StoreAct.this,fulllist);
            			lv_recommend.setAdapter(fullAdapter);
                		lv_recommend.setVisibility(View.VISIBLE);
                	}else{
                		startProgressDialog("加载中...");
            			getFullBookThread gbt=new getFullBookThread();
            			gbt.start();
                	}
                	
                }
            }
        });
		
		rb_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                if (isChecked)
                {
                	checkedId=4;
                	rl_seach.setVisibility(View.VISIBLE);
                	footer.setVisibility(View.VISIBLE);
                	// The ad area is hidden while the search tab is checked and restored when it
                	// is unchecked, unless the user has closed the ad.
                	if(!isclose)
                		rl_ad.setVisibility(View.GONE);
                	lv_recommend.setVisibility(View.GONE);
                	if(searchlist != null && searchlist.size() > 0){
                		if(searchAdapter==null)
                			searchAdapter=new SearchBookAdapter(StoreAct.this,searchlist);
                		lv_recommend.setAdapter(searchAdapter);
                		lv_recommend.setVisibility(View.VISIBLE);
                	}
                }else{
                	if(!isclose)
                		rl_ad.setVisibility(View.VISIBLE);
                }
            }
        });
		
		rb_rank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                if (isChecked)
                {
                	checkedId=3;
                	rl_seach.setVisibility(View.GONE);
                	footer.setVisibility(View.GONE);
                	if(rank_string != null && rank_string.length > 0){
                		// Built once, with the icon set picked by the theme that is current at
                		// that moment.
                		if(rAdapter==null)
            				if(PreferenceHelper.getTheme(StoreAct.this)==R.style.AppTheme_Default)
                				rAdapter=new RankAdapter(StoreAct.this,rank_string,iv_id);
            				else if(PreferenceHelper.getTheme(StoreAct.this)==R.style.AppTheme_Red)
            					rAdapter=new RankAdapter(StoreAct.this,rank_string,iv_id_red);
            			lv_recommend.setAdapter(rAdapter);
                		lv_recommend.setVisibility(View.VISIBLE);
                	}
                }
            }
        });
		
		rb_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked)
            {
                if (isChecked)
                {
                	checkedId=5;
                	rl_seach.setVisibility(View.GONE);
                	lv_recommend.setVisibility(View.GONE);
                	footer.setVisibility(View.GONE);
                	if(type != null && type.length > 0){
                		if(listAdapter==null)
                			listAdapter=new ArrayAdapter<String>(StoreAct.this,R.layout.textview,type);
            			lv_recommend.setAdapter(listAdapter);
                		lv_recommend.setVisibility(View.VISIBLE);
                	}
                }
            }
        });
		
		
		lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				BookInfo bookInfo=new BookInfo();
				Intent intent;
				// The footer was added as not selectable, so arg2 indexes the current tab's list
				// or arrays directly. Rank and genre rows open TypeAct with their extras and
				// return; book rows fall through to the detail page below.
				switch (checkedId) {
				case 0:
					bookInfo=fulllist.get(arg2);
					break;
				case 1:
					return;
				case 3:
					intent=new Intent(StoreAct.this,TypeAct.class);
					intent.putExtra("name", rank_string[arg2]);
					intent.putExtra("from", "rank");
					intent.putExtra("type", rank_type[arg2]);
					startActivity(intent);
					return;
				case 4:
					bookInfo=searchlist.get(arg2);
					break;
				case 5:
					intent=new Intent(StoreAct.this,TypeAct.class);
					intent.putExtra("name", type[arg2]);
					intent.putExtra("sort_id", type_id[arg2]);
					intent.putExtra("from", "type");
					startActivity(intent);
					return;
				default:
					break;
				}
				intent=new Intent(StoreAct.this,BookDetailAct.class);
				Bundle bundle=new Bundle();
	            bundle.putSerializable("bookinfo", bookInfo);  			 
	            intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
		lv_recommend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				// Only the two book tabs open the dialog; returning true consumes the long press,
				// while false, when the list is missing, leaves it unconsumed.
				switch (checkedId) {
				case 0:
					if(fulllist != null)
						showDialog(fulllist.get(arg2)); 
					else
						return false;
					break;
				case 4:
					if(searchlist != null)
						showDialog(searchlist.get(arg2));  
					else
						return false;
					break;
				default:
					break;
				}
				
				
				return true;
			}
			
		});
		
		footer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The loading row stays visible until the handler receives a message, so taps in
				// between do not start a second fetch for the same tab.
				if(footer_loading.getVisibility()==View.VISIBLE)
					return;
				footer_loading.setVisibility(View.VISIBLE);
				footer_more.setVisibility(View.GONE);
				switch (checkedId) {
				case 0:
					full_page++;
					getFullBookThread gbt=new getFullBookThread();
        			gbt.start();
					break;
				case 4:
					search_page++;
					SearchBookThread sbt=new SearchBookThread();
					sbt.start();
					break;
				default:
					break;
				}
				
			}
			
		});
		
		tv_error.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startProgressDialog("加载中...");
				getFullBookThread gbt=new getFullBookThread();
    			gbt.start();
				
			}
			
		});
	}
	
	private static class StoreHandler extends Handler{

		private WeakReference<StoreAct> mact;
		
		public StoreHandler(StoreAct mAct){
			mact=new WeakReference<StoreAct>(mAct);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StoreAct mAct=mact.get();
			// Every message code hides both loading indicators, including the ad code 4.
			mAct.ll_loading.setVisibility(View.GONE);
			mAct.footer_loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				if(mAct.pd != null && mAct.pd.isShowing())
					mAct.pd.dismiss();
				mAct.footer_more.setVisibility(View.VISIBLE);
				
				// A null page on page 1 is a failed first load, which shows the loading area with
				// a timeout toast; on a later page it means no more results.
				if(mAct.fullbooks==null){
					if(mAct.full_page > 1)
						Toast.makeText(mAct.getApplicationContext(),"没有更多了！",Toast.LENGTH_SHORT).show();
					else{
						mAct.ll_loading.setVisibility(View.VISIBLE);
						Toast.makeText(mAct.getApplicationContext(),"连接服务器超时！",Toast.LENGTH_SHORT).show();
					}
						
				}
				else{
					// A list that arrives on another tab is kept for when the full tab is checked.
					if(mAct.checkedId==0)
						mAct.lv_recommend.setVisibility(View.VISIBLE);
					if(mAct.fulllist==null)
						mAct.fulllist=new ArrayList<BookInfo>();
					
					mAct.fulllist.addAll(mAct.fullbooks);
					
					if(mAct.fullAdapter==null)
	    				mAct.fullAdapter=new BookAdapter(mAct,mAct.fulllist);
	    			else
	    				mAct.fullAdapter.notifyDataSetChanged();
	    				
	    			if(mAct.checkedId==0){
	    				mAct.lv_recommend.setAdapter(mAct.fullAdapter);
	    				// Scrolls to the first row of the newly appended page: with 20 rows
	    				// already loaded and 20 new ones, the size is 40 and the selection is 40 -
	    				// 20 = 20.
	    				mAct.lv_recommend.setSelection(mAct.fulllist.size()-mAct.fullbooks.size());
	    			}
	    			if(mAct.fullbooks != null){
	    				mAct.fullbooks.clear();
	    				mAct.fullbooks=null;
	    			}
				}
				
				break;
			case 4:
				if(mAct.adInfo != null){
					mAct.rl_ad.setVisibility(View.VISIBLE);
					mAct.imageLoader.displayImage(mAct.adInfo.getadimg(), mAct.iv_ad, mAct.options);
				}
				
				break;
			case 5:
				// Hits that arrive on another tab are kept for when the search tab is checked.
				if(mAct.checkedId==4)
					mAct.lv_recommend.setVisibility(View.VISIBLE);
				mAct.footer_more.setVisibility(View.VISIBLE);
				// Same rule as the full list: a null first page means nothing was found and hides
				// the list on the search tab, and a null later page means no more hits.
				if(mAct.searchbooks==null){
					if(mAct.search_page > 1)
						Toast.makeText(mAct.getApplicationContext(),"没有更多了！",Toast.LENGTH_SHORT).show();
					else if(mAct.search_page == 1){
						Toast.makeText(mAct.getApplicationContext(),"没有找到相关书籍！",Toast.LENGTH_SHORT).show();
						if(mAct.checkedId==4)
							mAct.lv_recommend.setVisibility(View.GONE);
					}
						
				}
				else{
					if(mAct.searchlist==null)
						mAct.searchlist=new ArrayList<BookInfo>();
					mAct.searchlist.addAll(mAct.searchbooks);
					if(mAct.searchAdapter==null)
	    				mAct.searchAdapter=new SearchBookAdapter(mAct,mAct.searchlist);
	    			else
	    				mAct.searchAdapter.notifyDataSetChanged();
	    				
					if(mAct.checkedId==4){
						mAct.lv_recommend.setAdapter(mAct.searchAdapter);
						// Same arithmetic as the full list: it lands on the first hit of the page
						// just added.
						mAct.lv_recommend.setSelection(mAct.searchlist.size()-mAct.searchbooks.size());
					}
					if(mAct.searchbooks != null){
						mAct.searchbooks.clear();
						mAct.searchbooks=null;
					}
		        	
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isresume is declared outside this class.
		isresume=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the progress dialog does not outlive the activity window.
		if(pd != null && pd.isShowing())
			pd.dismiss();
	}
	
	
	private void setFootViews(){
		footer= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_more, null);
		footer_more=(TextView)footer.findViewById(R.id.more_tv);
		footer_loading=(LinearLayout)footer.findViewById(R.id.loading);
		// Passing false makes the footer non-selectable, so tapping it reaches only its own click
		// listener and never onItemClick or onItemLongClick.
		lv_recommend.addFooterView(footer,null,false);
	}
	
	private void showDialog(final BookInfo bookinfo){
		AlertDialog alert=new AlertDialog.Builder(this).create();
		alert.setTitle("提示：");
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "添加到书架", new DialogInterface.OnClickListener() {   
	         public void onClick(DialogInterface dialog, int which) {  
	        	 // Checks the book id before inserting, so a book is never stored on the shelf
	        	 // twice; new entries are marked "online".
	        	 if(isShelfHasBook(bookinfo.getbookid()))
	 				Toast.makeText(getApplicationContext(), "本书已存在书架！不必重复添加", Toast.LENGTH_SHORT).show();  
	 			 else{
	 				dbHelper.insertbookshelf(bookinfo.getbookid(), bookinfo.getbookname(), bookinfo.getbookcover(),"online");
	 				dbHelper.close();
	 				Toast.makeText(getApplicationContext(), "本书已添加到书架！", Toast.LENGTH_SHORT).show(); 
	 			 }
	         }  
	       });
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "查看详情", new DialogInterface.OnClickListener() {   
	         public void onClick(DialogInterface dialog, int which) {  
	        	 Intent intent=new Intent(StoreAct.this,BookDetailAct.class);
	 			 Bundle bundle=new Bundle();
	 			 bundle.putSerializable("bookinfo", bookinfo);  			 
				 intent.putExtras(bundle);
				 startActivity(intent);
	         }
		 });
		alert.show();
	}
	
	
	/**
	 * Walks the rows from last to first and compares column 1 with bookid; with 3 rows it checks
	 * positions 2, 1 and 0 and stops at the first match.
	 */
	private boolean isShelfHasBook(String bookid){
		mCursor=dbHelper.selectBookList();
		if(mCursor.getCount() > 0){
			for(int i=0;i<mCursor.getCount();i++){
				mCursor.moveToPosition(mCursor.getCount()-(i+1));
				if(mCursor.getString(1).equals(bookid)){
					mCursor.close();
					return true;
				}
			}
			dbHelper.close();
			mCursor.close();
			return false;
		}else{
			mCursor.close();
			return false;
		}
	}
	
	private void startProgressDialog(String str){
		// The dialog is created once and its message is set only then; later calls show it again
		// with that first text.
		if(pd == null){
			pd = NewProgressDialog.createDialog(this);
			pd.setMessage(str);
		}
		pd.show();
	}
	
	private class getFullBookThread extends Thread{

		@Override
		public void run() {
			super.run();
			// Runs off the main thread; the page, possibly null, is left in fullbooks for the
			// handler to read on code 0.
			fullbooks=httpandJson.getBookList(FULLURL,full_page);
			Message msg=new Message();
			msg.what=0;
			handler.sendMessage(msg);
		}
		
	}
	
	private class SearchBookThread extends Thread{

		@Override
		public void run() {
			super.run();
			// Uses the search text as it is when the thread runs, together with the current
			// search_page; the hits go to searchbooks for code 5.
			searchbooks=httpandJson.getSearchBookList(et_search.getText().toString().trim(), search_page);
			Message msg=new Message();
			msg.what=5;
			handler.sendMessage(msg);
		}
		
	}
	
	private class getADThread extends Thread{

		@Override
		public void run() {
			super.run();
			// The result goes to adInfo, and the handler shows it on code 4 only if it is not
			// null.
			adInfo=httpandJson.getADURL("http://www1.novelstore.example/api/wap/ad.php?position=all");
			Message msg=new Message();
			msg.what=4;
			handler.sendMessage(msg);
		}
		
	}
	
}
