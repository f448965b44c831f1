/*
 * Maps each URL to a file named by the decimal value of url.hashCode() under cacheDir/images.
 * getFile only builds the path and never creates the file; clear deletes the entries directly
 * inside the folder.
 */
package com.valdelio.imageload;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images on disk, one file per URL in the app's cache folder.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
