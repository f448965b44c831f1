/*
 * Shows AuthorInfo entries as rows of the user item layout, each with a name, an info text and a
 * head image. getView reuses or inflates the row with its holder, sets both texts and asks the
 * shared ImageLoader singleton to load the head URL. The display options show the head icon while
 * loading, when loading fails and when the URL is empty. Loaded images are cached in memory and on
 * disc.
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
import com.valdelio.data.AuthorInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private List<AuthorInfo> mlist;

	/**
	 * Overwritten by each getView call, so it is only valid during that call.
	 */
	private viewHolder vHolder;

	private ImageLoader imageLoader;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	public UserAdapter(Context context, List<AuthorInfo> list) {

		mlist = list;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Placeholders here are the head icon rather than the book background that the book
		// adapters use.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_icon)
		.showImageOnFail(R.drawable.head_icon)
		.showImageForEmptyUri(R.drawable.head_icon)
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
			view = inflater.inflate(R.layout.user_item, null);
			vHolder.head = (ImageView) view.findViewById(R.id.iv_head);
			vHolder.tv_info = (TextView) view.findViewById(R.id.tv_info);
			vHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(vHolder);
		}

		if (mlist != null) {
			vHolder.tv_name.setText(mlist.get(position).getName());
			vHolder.tv_info.setText(mlist.get(position).getAuthorinfo());

			// The head URL goes to the loader without an emptiness check; a null or empty URL gets
			// the head icon through showImageForEmptyUri. A new call on a recycled view replaces
			// any load still pending for it.
			imageLoader.displayImage(mlist.get(position).getHeadUrl(),
					vHolder.head, options);

		}
		return view;
	}

	static class viewHolder {
		private ImageView head;
		private TextView tv_info;
		private TextView tv_name;
	}
}
