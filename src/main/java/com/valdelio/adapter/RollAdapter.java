/*
 * Lists Roll entries as rows of the oldwriteadapter layout, and each row shows only the entry's
 * id. On every call, getView inflates a new row from the stored context, uses neither convertView
 * nor a holder, and sets the id text.
 */
package com.valdelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelio.R;
import com.valdelio.data.Roll;

import java.util.List;

public class RollAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<Roll> listchild = null;
	private Context context = null;

	public RollAdapter(Context context,List<Roll> listchild) {
		this.context = context;
		this.listchild = listchild;
	}

	@Override
	public int getCount() {
		return listchild.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Roll entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.oldwriteadapter, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_oldname);
		tv.setText(listchild.get(position).getId());
		return v;
	}
}
