/*
 * Builds the left menu view from the left layout, keeps references to its eight buttons, avatar
 * image and user-name text, and lets the hosting code drive it. The host must pass a click
 * listener through setButtonOnClickLinstener before onActivityCreated runs, because that method
 * attaches the stored listener to every button. The avatar and name views are handed out through
 * getters so the host can fill them.
 */
package com.valdelio.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.R;

public class LeftFragment extends Fragment {
	private Button version;// 更新日志
	private Button changeskin;// 换肤
	private Button share;// 分享
	private Button local;// 本地管理
	private Button quit;// 退出
	private Button clear;// 清空缓存
	private Button user_center; //用户中心
	private Button write; //写书评
	private ImageView head;// 头像
	private TextView tv_user; //用户名

	/**
	 * All eight buttons share this one listener, so the receiving listener must tell them apart
	 * from the clicked view; it stays null until the setter is called.
	 */
	private View.OnClickListener onClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 根据布局文件left.xml生成view对象
		View view = inflater.inflate(R.layout.left, null);
		changeskin = (Button) view.findViewById(R.id.change_skin); //换肤事件
		version = (Button) view.findViewById(R.id.version); //更新日志
		share = (Button) view.findViewById(R.id.btn_share); //分享应用
		quit = (Button)view.findViewById(R.id.btn_quit); //退出应用
		clear = (Button)view.findViewById(R.id.btn_clear); //清空缓存
		local = (Button)view.findViewById(R.id.btn_local); //本地管理
		user_center = (Button)view.findViewById(R.id.btn_usercenter); //用户中心
		write = (Button)view.findViewById(R.id.btn_write); //写书评
		head = (ImageView)view.findViewById(R.id.iv_head); //头像
		tv_user = (TextView)view.findViewById(R.id.tv_user); //用户名
		return view; 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The field is read only at this point, so a listener set later never reaches the buttons;
		// if none was set, null is passed and the buttons get no handler.
		changeskin.setOnClickListener(onClickListener);
		version.setOnClickListener(onClickListener);
		share.setOnClickListener(onClickListener);
		quit.setOnClickListener(onClickListener);
		clear.setOnClickListener(onClickListener);
		local.setOnClickListener(onClickListener);
		user_center.setOnClickListener(onClickListener);
		write.setOnClickListener(onClickListener);
	}

	// 设置left.xml中按钮的点击事件
	public void setButtonOnClickLinstener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	//获取左菜单的textView
	public TextView getTextView(){
		// Both getters return null until onCreateView has assigned the views.
		return tv_user; 
	}
	//获取左菜单的头像
	public ImageView getImageView(){
		return head;
	}
}
