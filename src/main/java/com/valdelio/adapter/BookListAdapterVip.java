/*
 * Binds rows of string maps, one map per book, to the book manage layout, as BookListAdapter does
 * but without the visit count. getView reuses a recycled row's holder from its tag and reads the
 * articlename, articleid, fullflag and intro keys from the map at that position. Each row shows
 * the re-decoded name and introduction and a completion state taken from fullflag. It also shows a
 * cover built from the article id and loaded by the shared ImageLoader singleton.
 */
package com.valdelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class BookListAdapterVip extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Scratch fields that getView fills anew for each row; no other method in this class reads
	 * them.
	 */
	private String name;
	private String id;
	private String flag;
	private String intro;
	private String url;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BookListAdapterVip(Context mContext,
			ArrayList<HashMap<String, String>> data) {
		super();
		this.mContext = mContext;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_book_bg)
				.showImageOnFail(R.drawable.default_book_bg)
				.showImageForEmptyUri(R.drawable.default_book_bg)
				.cacheInMemory(true).cacheOnDisc(true).build();

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemViewHolder item = null;
		// Only the head, intro, name and state views are looked up here, so any other view in the
		// layout stays as inflated.
		if (view == null) {
			item = new ItemViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.bookmanage, null);
			item.head = (ImageView) view.findViewById(R.id.iv_head);
			item.intro = (TextView) view.findViewById(R.id.tv_intro1);
			item.bookname = (TextView) view.findViewById(R.id.tv_bookname);
			item.bookflag = (TextView) view.findViewById(R.id.tv_state);
			view.setTag(item);
		} else {
			item = (ItemViewHolder) view.getTag();
		}
		HashMap<String, String> bookLists = new HashMap<String, String>();
		bookLists = data.get(position);
		name = bookLists.get("articlename");
		id = bookLists.get("articleid");
		flag = bookLists.get("fullflag");
		intro = bookLists.get("intro");
		// The id serves as both the directory and the file name stem, so id 42 gives a path ending
		// in 42/42s.jpg.
		url = "http://img.reader.example/files/article/image/" + id + "/" + id
				+ "s.jpg";
		try {
			// The values hold GB2312 bytes read as ISO-8859-1; decode them again.
			String names = new String(name.getBytes("ISO8859_1"), "GB2312");
			String intros = new String(intro.getBytes("ISO8859_1"), "GB2312");
			item.bookname.setText(names);
			// An introduction that decodes to an empty string is shown as a fixed placeholder
			// text.
			if (intros.equals("")) {
				item.intro.setText("暂无简介");
			} else {
				item.intro.setText(intros);
			}
			imageLoader.displayImage(url, item.head, options);

			// A fullflag of "0" shows one status text in red; any other value shows the other
			// status text in blue.
			if (flag.equals("0")) {
				item.bookflag.setText("未完结");
				item.bookflag.setTextColor(Color.RED);
			} else {
				item.bookflag.setText("已完结");
				item.bookflag.setTextColor(Color.BLUE);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return view;

	}

	/**
	 * Holds the row's views; bookid is never assigned in this class.
	 */
	class ItemViewHolder {
		TextView bookname;
		TextView bookid;
		ImageView head;
		TextView intro;
		TextView bookflag;

	}

}
