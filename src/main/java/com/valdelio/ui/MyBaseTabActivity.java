package com.valdelio.ui;

import android.app.TabActivity;
import android.os.Bundle;

import com.valdelio.util.PreferenceHelper;

/**
 * TabActivity counterpart of BaseActivity: same theme and the same close().
 */
@SuppressWarnings("deprecation")
public class MyBaseTabActivity extends TabActivity {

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
