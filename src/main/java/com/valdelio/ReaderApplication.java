/*
 * Runs before any activity starts and gives the ImageLoader singleton its default configuration,
 * so later display calls can use it.
 */
package com.valdelio;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader once, before the first screen.
 */
public class ReaderApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
