/*
 * Pages a list of Section entries into rows of the contents item layout, ten at a time. The
 * constructor and gotoPage set mlist to a subList view of the full list, so the count, the items
 * and the rows cover only the current page. gotoPage then calls notifyDataSetChanged to redraw.
 * Each row shows the section's id, styled grey when its roll is volume and plain otherwise, with a
 * vip marker shown or hidden.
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

public class ContentsAdapter extends BaseAdapter {
	/**
	 * Full list as passed in; mlist is always a subList view into it, so a structural change to
	 * this list leaves that view unusable until gotoPage rebuilds it.
	 */
	private List<Section> alllist = null;
	private List<Section> mlist = null;
	private LayoutInflater inflater;
	private viewHolder vHolder;

	public ContentsAdapter(Context context, List<Section> mlist) {
		alllist = mlist;
		// The first page holds every section when there are fewer than ten, else the first ten: 7
		// sections give 0 to 7, and 30 give 0 to 10.
		if(alllist.size()<10)
		{this.mlist = alllist.subList(0, alllist.size());}
		else
		{
		this.mlist = alllist.subList(0, 10);
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Shows the given page of ten sections.
	public void gotoPage(int page) {

		// Negative pages fall back to the first page.
		if (page < 0)
			page = 0;
		int start = page * 10;
		// The range is half-open, so page 2 covers sections 20 to 29 as 20 to 30.
		int end = page * 10 + 10;
		// A start past the end is pulled back. With 25 sections, page 3 shows only section 24; with
		// none, every page is empty.
		if (start > alllist.size())
			start = Math.max(alllist.size() - 1, 0);
		// The end is capped at the list size, so with 25 sections page 2 shows sections 20 to 24.
		if (end > alllist.size())
			end = alllist.size();
		mlist = alllist.subList(start, end);
		
        // Makes the attached list query getCount and getView again for the new page.
        this.notifyDataSetChanged();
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
			view = inflater.inflate(R.layout.contents_item, null);
			vHolder.contents_name = (TextView) view
					.findViewById(R.id.contents_name);
			vHolder.tv_isvip = (TextView) view.findViewById(R.id.tv_isvip);
			view.setTag(vHolder);
		}
		// Positions index the current page, not the full list.
		if (mlist != null && mlist.size() > 0) {
			vHolder.contents_name.setText(mlist.get(position).getId());
			// Sections whose roll is "volume" get a light grey background and grey text; all
			// others get white with dark text.
			if (mlist.get(position).getRoll().equals("volume")) {
				vHolder.contents_name
						.setBackgroundColor(Color.rgb(240, 240, 240));
				vHolder.contents_name.setTextColor(Color.rgb(136, 136, 136));
			} else {
				vHolder.contents_name.setBackgroundColor(Color.WHITE);
				vHolder.contents_name.setTextColor(Color.rgb(51, 51, 51));
			}
			// GONE rather than INVISIBLE, so the marker takes no space on rows that are not vip.
			if (mlist.get(position).getisVip()) {
				vHolder.tv_isvip.setVisibility(View.VISIBLE);
			} else {
				vHolder.tv_isvip.setVisibility(View.GONE);
			}
		}
		return view;
	}

	static class viewHolder {
		private TextView contents_name;
		private TextView tv_isvip;
	}
}
