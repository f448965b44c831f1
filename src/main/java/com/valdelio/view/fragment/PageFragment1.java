/*
 * Builds the bookshelf screen: a grid of books, a button that opens the left menu, and a closable
 * advertisement banner. Host code stores the menu, ad and shelf listeners and the grid adapter
 * through setters. onActivityCreated later attaches whatever was stored, so the setters must be
 * called before that point. The grid and ad image are exposed through getters for direct changes
 * afterward, while the close button is wired inside the fragment and hides the whole banner.
 */
package com.valdelio.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdelio.R;

public class PageFragment1 extends Fragment{
	private RelativeLayout rl_ad; //广告布局
	private ImageView iv_ad; //广告图片显示
	private View.OnClickListener ivOnClickListener;
	private Button showLeft;
	private Button btn_ad;
	private View.OnClickListener leftOnClickListener;
	private GridView bookShelf; // 书架
	private AdapterView.OnItemClickListener onItemClickListener; // 书架的点击事件
	private BaseAdapter adapter; // gv使用的adapter
	private AdapterView.OnItemLongClickListener onItemLongClickListener; //书架的长按事件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshelf, null);
		showLeft = (Button)view.findViewById(R.id.showLeft); //书架页面的左边
		bookShelf = (GridView)view.findViewById(R.id.bookShelf); //书架
		iv_ad = (ImageView)view.findViewById(R.id.iv_ad); //一个显示广告的图片
		btn_ad = (Button)view.findViewById(R.id.btn_ad);  //用来关闭广告，点击这个按钮不会执行imageview的点击事件
		rl_ad = (RelativeLayout)view.findViewById(R.id.rl_ad); //用来包裹广告的relativeLayout，当我们关闭广告的时候会用到
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLeft.setOnClickListener(leftOnClickListener);
		iv_ad.setOnClickListener(ivOnClickListener);
		bookShelf.setOnItemClickListener(onItemClickListener);
		bookShelf.setOnItemLongClickListener(onItemLongClickListener);
		// The adapter is attached last, after the item listeners; if setAdaper was never called,
		// the grid gets null and shows no items.
		bookShelf.setAdapter(adapter);
		btn_ad.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { //这个按钮点击之后直接执行CloseAD方法，自动不会执行ivOnClickListener这个监听器下的代码
				CloseAD();   
			}
		});	 
	}
	//设置从左边滑出的按钮点击时间
	public void setLeftonListener(View.OnClickListener onClickListener){
		this.leftOnClickListener = onClickListener;
	}
	//设置广告页的监听器
	public void setivADonClickListener(View.OnClickListener onClickListener){
		this.ivOnClickListener = onClickListener;
	}
	//设置书架的点击事件
	public void setShelfOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	//设置书架的长按事件
	public void setShelfOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener){
		this.onItemLongClickListener = onItemLongClickListener;
	}
	//设置书架显示的adapter
	public void setAdaper(BaseAdapter adapter){
		this.adapter = adapter;
	}
	
	public ImageView getImageView(){
		return  iv_ad;
	}
	public GridView getGridView(){
		return bookShelf;
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the wrapper, its image and the close button stop taking
	 * layout space; calling this before onCreateView throws NullPointerException because rl_ad is
	 * still null.
	 */
	public void CloseAD(){
		rl_ad.setVisibility(Button.GONE);
	}
}
