/*
 * Every screen built on this class applies the stored theme before super.onCreate, so the theme is
 * in place when the window is created. Each screen adds itself to the static screens list on
 * create and removes itself on destroy. The fragment and tab bases share the same list, so
 * closeAll reaches their screens too.
 */
package com.valdelio.ui;

import android.app.Activity;
import android.os.Bundle;

import com.valdelio.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: applies the chosen theme and keeps the list of open screens, so that
 * close() can end them all.
 */
public class BaseActivity extends Activity {
	/** 当前打开的所有界面 */
	static final List<Activity> screens = new ArrayList<Activity>();
	protected boolean isresume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
		screens.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		screens.remove(this);
	}

	/** 关闭应用的所有界面 */
	public void close() {
		closeAll();
	}

	/** 重新创建当前界面，使新主题生效 */
	public void reload() {
		recreate();
	}

	static void closeAll() {
		// Loops over a copy, so the screens list can change while screens are finishing without
		// disturbing the iteration.
		for (Activity screen : new ArrayList<Activity>(screens)) {
			screen.finish();
		}
	}
}
