/*
 * Process-wide singleton mapping keys to soft references of bitmaps. get returns null both for
 * keys never stored and for entries whose bitmap the garbage collector has reclaimed. A reclaimed
 * entry stays in the map until put replaces it or clear runs.
 */
package com.valdelio.imageload;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by key, held softly so memory pressure can reclaim them.
 */
public class MemoryCache {
	private static MemoryCache memoryCache;
	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public static synchronized MemoryCache getInstance() {
		if (memoryCache == null) {
			memoryCache = new MemoryCache();
		}
		return memoryCache;
	}

	public Bitmap get(String key) {
		SoftReference<Bitmap> ref = cache.get(key);
		return ref == null ? null : ref.get();
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
