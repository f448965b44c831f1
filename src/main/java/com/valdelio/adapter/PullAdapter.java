/*
 * Feeds a list view from a list of Section items, one inflated row per item. Each row shows the
 * section id; a row whose roll is "volume" gets a heading prefix and a grey background. The list
 * is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.valdelio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelio.R;
import com.valdelio.data.Section;

import java.util.List;

/**
 * Lists a book's sent chapters by title; volume headings are set apart. A null list shows nothing.
 */
public class PullAdapter extends BaseAdapter {
	private Context context;
	private List<Section> list;

	public PullAdapter(Context context, List<Section> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		// Reuses the recycled row the list view hands back and inflates only for new rows. Both
		// branches below set text and background, because a recycled row still carries the values
		// of its previous item.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.oldwriteadapter, null);
		}
		TextView name = (TextView) view.findViewById(R.id.tv_oldname);
		Section section = list.get(position);
		// Only a roll exactly equal to "volume" gets the heading look; any other value, including
		// a different case, is drawn as a plain chapter.
		if (section.getRoll().equals("volume")) {
			name.setText("卷：" + section.getId());
			name.setBackgroundColor(Color.rgb(240, 240, 240));
		} else {
			name.setText(section.getId());
			name.setBackgroundColor(Color.WHITE);
		}
		return view;
	}
}
