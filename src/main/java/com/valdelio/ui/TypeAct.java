/*
 * Lists books for a category or ranking chosen through intent extras. When from is "rank", one
 * list is fetched by type with no paging. When from is "type", pages are fetched by sort_id, and a
 * "more" footer requests the next page. Each fetch runs on a new thread, which stores its result
 * in the shared bookInfos field and posts an empty message. TypeHandler then runs on the main
 * thread, appends that result to bookList, binds or refreshes BookAdapter and resets bookInfos.
 * Tapping a row opens BookDetailAct with that row's BookInfo.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.BookAdapter;
import com.valdelio.data.BookInfo;
import com.valdelio.net.HttpandJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TypeAct extends BaseActivity {
	
	private Button btn_back;
	private TextView tv_title;
	private ListView lv_search;
	private LinearLayout ll_loading;
	private LinearLayout footer_loading;
	private TextView footer_more;
	private LinearLayout footer;
	
	private HttpandJson httpandJson;
	private Handler handler;
	private String name;
	private String sort_id;
	private String type;
	private String from;
	/**
	 * Page counter that starts at 1; the footer increments it before each further fetch.
	 */
	private int page=1;
	
	/**
	 * bookInfos carries only the latest fetch from a worker thread to the handler, while bookList
	 * holds every page so far and backs the adapter.
	 */
	private List<BookInfo> bookInfos;
	private List<BookInfo> bookList;	
	private BookAdapter bookAdapter;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_back=(Button)findViewById(R.id.btn_back);
		lv_search=(ListView)findViewById(R.id.lv_type);
		ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
		// The footer must be inflated here, because it is attached to the list and given a click
		// listener further down in onCreate.
		setFootView();
		
		name=getIntent().getStringExtra("name");
		sort_id=getIntent().getStringExtra("sort_id");
		type=getIntent().getStringExtra("type");
		from=getIntent().getStringExtra("from");
		
		if(name!=null){
			tv_title.setText(name);
		}
		httpandJson=HttpandJson.getInstance();
		// Created on the main thread, so messages sent from the worker threads are handled there.
		handler=new TypeHandler(this);
		// Any other from value, including null, starts no fetch, so the loading view stays
		// visible.
		if(from!=null&&from.equals("rank")){
			RankBookThread rbt=new RankBookThread();
			rbt.start();
		}else if(from!=null&&from.equals("type")){
			// Only paged type lists get the footer. Passing false for isSelectable keeps the
			// footer out of item clicks, so its own click listener handles taps instead.
			lv_search.addFooterView(footer,null,false);
			TypeBookThread tbt=new TypeBookThread();
			tbt.start();
		}
		
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TypeAct.this.finish();
			}
		});
		
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions match bookList indices because the footer sits after every row.
				if(bookList!=null){
					Intent intent=new Intent(TypeAct.this,BookDetailAct.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("bookinfo", bookList.get(arg2));
					intent.putExtras(bundle);
					TypeAct.this.startActivity(intent);			
				}				
			}
		});
		
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A visible footer_loading means a fetch is still running, so repeated taps are
				// ignored until the handler hides it.
				if(footer_loading.getVisibility()==View.VISIBLE)
					return;
				footer_loading.setVisibility(View.VISIBLE);
				footer_more.setVisibility(View.GONE);
				// page is advanced before the fetch, and it is not rolled back when that page
				// comes back empty.
				page++;
				TypeBookThread tbt=new TypeBookThread();
				tbt.start();
			}
		});
	}
		
	private void setFootView() {
		footer=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_more, null);
		footer_more=(TextView)footer.findViewById(R.id.more_tv);
		footer_loading=(LinearLayout)footer.findViewById(R.id.loading);
	}

	private class RankBookThread extends Thread{
		
		public void run() {
			super.run();			
			bookInfos=httpandJson.getBookListFromType(type);			
			Message msg=new Message();
			handler.sendMessage(msg);
		}
	}
	
	private class TypeBookThread extends Thread{
		
		public void run() {
			super.run();		
			// A null sort_id is replaced by an empty string so the request is still made.
			if(sort_id==null){
				sort_id="";
			}
			bookInfos=httpandJson.getBookListFromSort(sort_id,page);			
			Message msg=new Message();
			handler.sendMessage(msg);
		}
	}
	/**
	 * Static and holding only a weak reference, so queued messages do not strongly hold the
	 * activity.
	 */
	private static class TypeHandler extends Handler{
		private WeakReference<TypeAct> mact;
		public TypeHandler(TypeAct mAct){
			mact=new WeakReference<TypeAct>(mAct);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TypeAct mAct=mact.get();
			// The spinners are hidden and the list and "more" label are shown whatever the result.
			mAct.ll_loading.setVisibility(View.GONE);
			mAct.footer_loading.setVisibility(View.GONE);
			mAct.lv_search.setVisibility(View.VISIBLE);
			mAct.footer_more.setVisibility(View.VISIBLE);
			// This branch runs when the fetch returned items or earlier pages already exist;
			// otherwise the "no books" toast is shown. Example: an empty first fetch shows that
			// toast. A later page that returns null while bookList holds rows shows "no more"
			// instead, because page>1.
			if((mAct.bookInfos!=null&&mAct.bookInfos.size()>0)||mAct.bookList!=null){				
				
				if(mAct.bookInfos==null){
					if(mAct.page>1){
						Toast.makeText(mAct.getApplicationContext(), "没有更多了！", 
								Toast.LENGTH_SHORT).show();
					}			
				}else{
					if(mAct.bookList==null){
						mAct.bookList=new ArrayList<BookInfo>();
					}
					mAct.bookList.addAll(mAct.bookInfos);
					if(mAct.bookAdapter==null){
						mAct.bookAdapter=new BookAdapter(mAct,mAct.bookList);
					}else{
						mAct.bookAdapter.notifyDataSetChanged();
					}
					// setSelection scrolls to the first new row. Example: 20 earlier rows plus 20
					// new rows gives 40-20=20, which is the first row of the new page.
					mAct.lv_search.setAdapter(mAct.bookAdapter);	
					mAct.lv_search.setSelection(mAct.bookList.size()-mAct.bookInfos.size());
					if(mAct.bookInfos!=null){
						// Resetting bookInfos to null lets the next message tell a missing result
						// apart from fresh data.
						mAct.bookInfos.clear();
						mAct.bookInfos=null;
					}
				}			
			}else{
				Toast.makeText(mAct.getApplicationContext(), "没有找到相关书籍！", 
						Toast.LENGTH_SHORT).show();
			}
		}	
		
	}
	
}
