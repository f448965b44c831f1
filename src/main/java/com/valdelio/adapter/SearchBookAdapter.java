/*
 * Binds BookInfo search results to rows of the store book item layout, showing cover, name, author
 * and introduction. getView either reuses the holder kept in a recycled row's tag or inflates a
 * new row and looks up its four views. It then fills them from the entry at the position. Covers
 * come from the shared ImageLoader singleton, which shows the default book background while
 * loading, on failure and for an empty URI, and caches in memory and on disc.
 */
package com.valdelio.adapter;

import android.content.Context;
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

import java.util.List;

public class SearchBookAdapter extends BaseAdapter {
	private List<BookInfo> mlist;
	private LayoutInflater inflater;
	/**
	 * Overwritten by each getView call, so it is only valid during that call.
	 */
	private viewHolder vHolder;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public SearchBookAdapter(Context context, List<BookInfo> mlist) {
		this.mlist = mlist;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_book_bg)
		.showImageOnFail(R.drawable.default_book_bg)
		.showImageForEmptyUri(R.drawable.default_book_bg)
		.cacheInMemory(true).cacheOnDisc(true).build();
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view != null) {
			vHolder = (viewHolder) view.getTag();
		} else {
			vHolder = new viewHolder();
			view = inflater.inflate(R.layout.store_book_item, null);
			vHolder.bookcovor = (ImageView) view.findViewById(R.id.iv_covor);
			vHolder.bookname = (TextView) view.findViewById(R.id.tv_bookname);
			vHolder.contents_name = (TextView) view
					.findViewById(R.id.tv_content);
			// The author view is looked up together with the others, since this adapter fills it.
			vHolder.author = (TextView) view.findViewById(R.id.tv_author);
			view.setTag(vHolder);
		}
		// Visibility is set on every bind, new or recycled, so each row shows its author.
		vHolder.author.setVisibility(View.VISIBLE);
		if (mlist != null) {

			// A null or empty cover URL cancels any load for the view and shows the default cover
			// and background.
			if (mlist.get(position).getbookcover() != null
					&& !mlist.get(position).getbookcover().equals("")) {
				// displayImage on a recycled ImageView replaces any load still pending for it, so
				// a cover from an earlier row does not land here.
				imageLoader.displayImage(
						mlist.get(position).getbookcover(), vHolder.bookcovor, options);
			} else {
				imageLoader.displayImage(null, vHolder.bookcovor, options);
				vHolder.bookcovor
						.setBackgroundResource(R.drawable.default_book_bg);
			}

			vHolder.bookname.setText(mlist.get(position).getbookname());
			vHolder.author.setText(mlist.get(position).getauthor());
			// An introduction that is null or empty is replaced by a fixed placeholder text.
			if (mlist.get(position).getintroduce() != null
					&& !mlist.get(position).getintroduce().equals("")) {
				vHolder.contents_name.setText(mlist.get(position)
						.getintroduce());
			} else {
				vHolder.contents_name.setText("暂无简介！");
			}
		}
		return view;
	}

	static class viewHolder {
		private ImageView bookcovor;
		private TextView bookname;
		private TextView contents_name;
		private TextView author;
	}
}
