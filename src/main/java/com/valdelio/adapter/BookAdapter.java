/*
 * Binds a list of BookInfo entries to rows of the store book item layout. Each row shows a cover
 * image, a name and an introduction. getView reuses a recycled row through the holder kept in its
 * tag, then asks the shared ImageLoader singleton to load the cover. The load options show the
 * default book background while loading, on failure and for an empty URI, and cache in memory and
 * on disc. Covers with a URL pass through a listener that fades a URI in only on its first
 * completed load, so rows scrolled back into view appear without the animation.
 */
package com.valdelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.R;
import com.valdelio.data.BookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BookAdapter extends BaseAdapter {
	private List<BookInfo> mlist;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; getView overwrites it on every call, so it only means
	 * something within that call.
	 */
	private viewHolder vHolder;
	
	private ImageLoader imageLoader2;
	private DisplayImageOptions options;
	
	/**
	 * One listener instance serves all rows, and its record of shown URIs is static, so every
	 * BookAdapter shares that record.
	 */
	private  ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public BookAdapter(Context context,List<BookInfo> mlist) {
		this.mlist = mlist;
		imageLoader2 = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_book_bg)
		.showImageOnFail(R.drawable.default_book_bg)
		.showImageForEmptyUri(R.drawable.default_book_bg)
		.cacheInMemory(true).cacheOnDisc(true).build();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries the holder set in its tag below; a new row is inflated
		// and its three views are looked up once.
		if (convertView != null) {
			vHolder = (viewHolder) convertView.getTag();
		} else {
			vHolder = new viewHolder();
			convertView = inflater.inflate(R.layout.store_book_item, null);
			vHolder.bookcovor = (ImageView) convertView.findViewById(R.id.iv_covor);
			vHolder.bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
			vHolder.contents_name = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(vHolder);
		}
		if (mlist != null) {

			// A null or empty cover URL cancels any load for the view, shows the default cover and
			// sets the default background on the cover view.
			if (mlist.get(position).getbookcover() != null
					&& !mlist.get(position).getbookcover().equals("")) {
				imageLoader2.displayImage(mlist.get(position).getbookcover(), vHolder.bookcovor, options
						,animateFirstListener);
			} else {
				imageLoader2.displayImage(null, vHolder.bookcovor, options);
				vHolder.bookcovor
						.setBackgroundResource(R.drawable.default_book_bg);
			}

			vHolder.bookname.setText(mlist.get(position).getbookname());
			// An introduction that is null or empty is replaced by a fixed placeholder text.
			if (mlist.get(position).getintroduce() != null
					&& !mlist.get(position).getintroduce().equals("")) {
				vHolder.contents_name.setText(mlist.get(position).getintroduce());
			} else {
				vHolder.contents_name.setText("暂无简介！");
			}
		}
		return convertView;
	}

	// Fades an image in only the first time its URI is displayed.
	 private  static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Static, so the record outlives adapter instances; the synchronized wrapper keeps
			 * concurrent add and contains calls consistent.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A load that gives no bitmap gets no fade. A URI seen for the first time fades in
				// over 500 ms and is recorded, so a later load of the same URI shows at once.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	/**
	 * Keeps the three views of one row, so findViewById runs only when the row is first inflated.
	 */
	static class viewHolder {
		        private ImageView  bookcovor;
				private TextView   bookname;
				private TextView   contents_name;
	}
}
