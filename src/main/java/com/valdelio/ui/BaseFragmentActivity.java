/*
 * Repeats BaseActivity's lifecycle steps for fragment screens: the theme is set before
 * super.onCreate, and the screen joins the shared static screens list on create and leaves it on
 * destroy. close goes through the same closeAll.
 */
package com.valdelio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valdelio.util.PreferenceHelper;

/**
 * FragmentActivity counterpart of BaseActivity: same theme and the same close().
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
		BaseActivity.screens.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.screens.remove(this);
	}

	/** 关闭应用的所有界面 */
	public void close() {
		BaseActivity.closeAll();
	}
}
