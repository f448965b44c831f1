/*
 * Turns two parallel arrays, labels and drawable resource ids, into rows of the rank item layout,
 * one row per label. getView reuses or inflates the row. It then sets the image background from
 * the resource id at the position and the text from the label at the same position.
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

public class RankAdapter extends BaseAdapter {
	private String[] string;
	private int[] iv;
	private LayoutInflater inflater;
	private viewHolder vHolder;

	/**
	 * The count comes from the label array, so the image array needs at least as many entries or
	 * getView indexes past its end.
	 */
	public RankAdapter(Context context, String[] strings, int[] ivs) {
		string = strings;
		iv = ivs;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return string.length;
	}

	@Override
	public Object getItem(int position) {
		return string[position];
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
			view = inflater.inflate(R.layout.rank_item, null);
			vHolder.rank_iv = (ImageView) view.findViewById(R.id.rank_iv);
			vHolder.rank_string = (TextView) view.findViewById(R.id.rank_tv);
			view.setTag(vHolder);
		}
		if (string != null && iv != null) {
			// The drawable is set as the view's background rather than its image source.
			vHolder.rank_iv.setBackgroundResource(iv[position]);
			vHolder.rank_string.setText(string[position]);
		}
		return view;
	}

	static class viewHolder {
		private ImageView rank_iv;
		private TextView rank_string;
	}
}
