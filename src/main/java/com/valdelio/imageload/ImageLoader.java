/*
 * Gets bitmaps for ImageViews from a shared memory cache, then from a file cache, then over HTTP,
 * decoding each at a sample size chosen from img_size. displayImage shows a cached bitmap at once;
 * otherwise it shows the placeholder and queues a PhotosLoader on a five-thread pool. That worker
 * fetches the bitmap, caches it under url plus img_size, and posts a BitmapDisplayer to the
 * handler. The imageViews map holds the latest url asked of each view, and each stage checks it so
 * that a view reused for another url never gets an older bitmap.
 */
package com.valdelio.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	/**
	 * Holds the placeholder from the most recent displayImage call. queuePhoto copies it into each
	 * PhotoToLoad, so the value in effect when a request is queued is the one shown if that
	 * request fails.
	 */
	int src_id;
	private MemoryCache memoryCache=MemoryCache.getInstance();
	private FileCache fileCache;
	/**
	 * Keys are weak, so discarded views drop out. The map is synchronized because workers read it
	 * while the UI thread writes it.
	 */
	private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService; 
	/**
	 * Bound to the thread that builds the loader, and BitmapDisplayer runs there. Build the loader
	 * on the UI thread so that views are only touched from it.
	 */
	Handler handler=new Handler();//handler to display images in UI thread
	private Context context;
	public ImageLoader(Context context){
		this.context=context;
		fileCache =new FileCache(context);
		executorService=Executors.newFixedThreadPool(5);
	}

	/**
	 * img_size both limits the decode and forms part of the cache key. src_id replaces the shared
	 * placeholder field for every later queued request.
	 */
	public void displayImage(String url, ImageView imageView,int src_id,int img_size)
	{
		this.src_id=src_id;
		imageViews.put(imageView, url);
		// The key is url concatenated with img_size, so one url decoded at two sizes is cached
		// twice; for example, "a.jpg" with 1000 gives "a.jpg1000".
		Bitmap bitmap=memoryCache.get(url+img_size);//  检查缓存中是否有图片 
		if(bitmap!=null){
			// 该尺寸的图片按屏幕宽度等比例拉伸显示
			if(img_size==307200){
				int layout_height;
				int layout_width;
				layout_width=context.getResources().getDisplayMetrics().widthPixels;
				// Keeps the aspect ratio at full screen width: a 400x300 bitmap on a 1080-pixel
				// screen gets 300*1080/400 = 810. Integer division truncates the result.
				layout_height=bitmap.getHeight()*layout_width/bitmap.getWidth();
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams mLayout= 
					new LinearLayout.LayoutParams(layout_width, layout_height);
			imageView.setLayoutParams(mLayout);
			}
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			try
			{
				// The placeholder set next stays until the worker's BitmapDisplayer replaces it on
				// the handler thread.
				queuePhoto(url, imageView,img_size);//加入异步加载队列，先显示默认图片
				imageView.setImageResource(src_id);      
			}
			catch (Exception e) {}
		}

	}

	private void queuePhoto(String url, ImageView imageView,int img_size) {
		PhotoToLoad p=new PhotoToLoad(url, imageView, src_id);
		executorService.submit(new PhotosLoader(p,img_size)); 
	}

	private Bitmap getBitmap(String url,int img_size) {
		//这个函数是从网络得到图片，返回一个bitmap
		File f=fileCache.getFile(url);//得到图片在SD卡上的地址 
		//from SD cache
		Bitmap b = decodeFile(f,img_size);  //判断该图片是否已经缓存在SD卡上
		// A null result means there is no decodable cached file, so the download below writes to
		// that same path.
		if(b!=null)
			return b;

		//from web
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);//设置网络访问的时间
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			// The body goes straight to the cache file, and the final decodeFile reads it back
			// from disk.
			OutputStream os = new FileOutputStream(f);//保存文件
			try {
				CopyStream(is, os);
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
			return decodeFile(f,img_size);
		} catch (Exception ex){
			ex.printStackTrace();
			f.delete();//不完整的文件不留在缓存中
			return null;
		}
	}

	//解码文件 ，按一定的规则缩放生成图片 
	private Bitmap decodeFile(File f,int img_size){
		try {
			//decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the bounds, which computeSampleSize combines with
			// img_size. The stream is then reopened because the first pass consumed it.
			o.inJustDecodeBounds = true;
			InputStream is=new FileInputStream(f);
			BitmapFactory.decodeStream(is,null,o);
			is.close();
			//decode with inSampleSize
			o.inJustDecodeBounds = false;
			o.inSampleSize=ImageSampleSize.computeSampleSize(o, -1, img_size);
			is=new FileInputStream(f);
			Bitmap bb= BitmapFactory.decodeStream(is, null, o);
			is.close();
			return bb;
		} catch (IOException e) {
			
		}
		return null;
	}

	//Task for the queue
	private class PhotoToLoad
	{
		public String url;
		public ImageView imageView;
		public int src_id;

		public PhotoToLoad(String u, ImageView i, int s){
			url=u; 
			imageView=i;
			src_id=s;
		}
	}
	class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;
		int img_size;
		PhotosLoader(PhotoToLoad photoToLoad,int img_size){
			this.photoToLoad=photoToLoad;
			this.img_size=img_size;
		}

		@Override
		public void run() {
			// Checked before the fetch to skip views already rebound. Checked again afterwards
			// because the fetch can block for up to the connect and read timeouts.
			if(imageViewReused(photoToLoad))  //ImageView已被用于其他url时不再加载
				return;

			Bitmap bmp=getBitmap(photoToLoad.url,img_size);
			// Stored under the same url-plus-size key that displayImage looks up.
			memoryCache.put(photoToLoad.url+img_size, bmp);
			if(imageViewReused(photoToLoad))
				return;
			BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad,img_size);
			handler.post(bd); 
		}
	}
	boolean imageViewReused(PhotoToLoad photoToLoad){
		String tag=imageViews.get(photoToLoad.imageView);
		// A missing entry or a different url both mean the view now belongs to another request.
		if(tag==null || !tag.equals(photoToLoad.url))
			return true;
		return false;
	}
	//Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		PhotoToLoad photoToLoad;
		int img_size;
		public BitmapDisplayer(Bitmap b, PhotoToLoad p,int img_size){
			bitmap=b;
			photoToLoad=p;
			this.img_size=img_size;
		}
		public void run()
		{
			// Checked a third time on the handler thread, because the view can be rebound while
			// this post waits in the queue.
			if(imageViewReused(photoToLoad))
				return;  //ImageView已被复用则不显示
			//加载失败时显示默认图片
			if(bitmap!=null){
				// Applies the same full-width scaling as displayImage, so cached and freshly
				// loaded bitmaps size the view alike.
				if(img_size==307200){
					int layout_height;
					int layout_width;
					layout_width=context.getResources().getDisplayMetrics().widthPixels;
					layout_height=bitmap.getHeight()*layout_width/bitmap.getWidth();
					 photoToLoad.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					 LinearLayout.LayoutParams mLayout= 
					 new LinearLayout.LayoutParams(layout_width, layout_height);
					photoToLoad.imageView.setLayoutParams(mLayout);
				}
				photoToLoad.imageView.setImageBitmap(bitmap);
			}
			else
				photoToLoad.imageView.setImageResource(photoToLoad.src_id);
		}
	}


	/**
	 * Empties both cache levels. Tasks already queued on the pool are not cancelled and may refill
	 * them.
	 */
	public void clearCache() {
		memoryCache.clear();//内存中清空 
		fileCache.clear();//文件目录清空 
	}


	/**
	 * Copies in 1024-byte chunks until read returns -1, and rethrows any failure. Closing both
	 * streams is left to the caller.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		try {
		final int buffer_size=1024;
		byte[] bytes=new byte[buffer_size];
		while(true)
		{
			int count=is.read(bytes, 0, buffer_size);
			if(count==-1)
				break;
			os.write(bytes, 0, count);
		}
		} catch(Exception ex){
			throw ex;
		}
	}
	
}
