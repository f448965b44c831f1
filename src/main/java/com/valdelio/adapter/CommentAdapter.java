/*
 * Shows a list of CommentInfo entries as rows of the comment item layout. Each row holds the
 * commenter's name followed by a colon, the comment text and its time. getView takes the holder
 * from a recycled row, or inflates a row and caches its three TextViews in a holder in the row's
 * tag. It then fills the views from the entry at that position.
 */
package com.valdelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelio.R;
import com.valdelio.data.CommentInfo;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<CommentInfo> list;
	private LayoutInflater inflater;
	/**
	 * Overwritten by each getView call, so it is only valid during that call.
	 */
	private viewHolder vHolder;

	public CommentAdapter(Context context, List<CommentInfo> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			view = inflater.inflate(R.layout.comment_item, null);
			vHolder.info = (TextView) view.findViewById(R.id.info_tv);
			vHolder.name = (TextView) view.findViewById(R.id.name_tv);
			vHolder.time=(TextView)view.findViewById(R.id.time_tv);
			view.setTag(vHolder);
		}
		if (list != null) {

			// The colon is appended to the name, so a name x shows as "x:".
			vHolder.name.setText(list.get(position).getName() + ":");
			vHolder.info.setText(list.get(position).getInfo());
			vHolder.time.setText(list.get(position).getTime());
		}
		return view;
	}

	static class viewHolder {
		private TextView name;
		private TextView info;
		private TextView time;
	}
}
