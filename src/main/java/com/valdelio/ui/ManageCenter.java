/*
 * Takes a JSON reply from an intent extra and turns each entry of its books array into a string
 * map with six fixed keys. The rows are shown with the normal or the VIP adapter, chosen by sign.
 * A tap passes a BookList of four of those fields to ManageTab along with sign. The create button
 * starts CreateBookAct for a result, and result code 40 with a new json extra rebuilds the list.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.BookListAdapter;
import com.valdelio.adapter.BookListAdapterVip;
import com.valdelio.data.BookList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品管理：lists the author's books from the articlelist/obooklist reply ("json" extra), normal
 * or VIP ("sign" extra). A tap opens the book's chapters, the button a new book.
 */
public class ManageCenter extends BaseActivity {
	/**
	 * Keys copied from each book; a key missing from the reply becomes an empty string.
	 */
	private static final String[] KEYS = { "articleid", "obookid", "articlename", "fullflag", "intro", "allvisit" };
	private static final int TOCREATE = 10;
	private ListView lv_booklist;
	/**
	 * showBooks refills this same list object rather than replacing it, because both adapters are
	 * built with this reference.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private BaseAdapter adapter;
	private String sign, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_writelist);
		sign = getIntent().getStringExtra("sign");
		userid = getIntent().getStringExtra("userid");
		lv_booklist = (ListView) findViewById(R.id.lv_booklist);
		// Only the exact string "vip" picks the VIP adapter; null or any other value gives the
		// normal one.
		if ("vip".equals(sign))
			adapter = new BookListAdapterVip(this, data);
		else
			adapter = new BookListAdapter(this, data);
		lv_booklist.setAdapter(adapter);
		showBooks(getIntent().getStringExtra("json"));

		lv_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> book = data.get(position);
				Intent intent = new Intent(ManageCenter.this, ManageTab.class);
				// Passes articleid, obookid, articlename and fullflag in that order; intro and
				// allvisit stay on this screen.
				intent.putExtra("id", new BookList(book.get("articleid"), book.get("obookid"),
						book.get("articlename"), book.get("fullflag")));
				intent.putExtra("sign", sign);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn_create)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageCenter.this, CreateBookAct.class);
				intent.putExtra("userid", userid);
				startActivityForResult(intent, TOCREATE);
			}
		});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request TOCREATE with result code 40 reloads the list; cancels and other codes
		// leave it as it is.
		if (requestCode == TOCREATE && resultCode == 40)
			showBooks(intent.getStringExtra("json"));
	}

	/** 解析书目，行内文字保持原样（由适配器按GB2312解码） */
	private void showBooks(String json) {
		// Cleared first, so a reply that fails to parse shows no stale rows from before.
		data.clear();
		try {
			JSONArray books = new JSONObject(json).getJSONArray("books");
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				for (String key : KEYS)
					row.put(key, book.optString(key, ""));
				data.add(row);
			}
		} catch (JSONException e) {
			// Any parse failure, including a missing books key, shows this toast; rows added
			// before the failing entry are kept.
			Toast.makeText(this, "没有作品", Toast.LENGTH_SHORT).show();
		}
		// Runs on both the success and the failure path, so the view always matches the cleared or
		// refilled list.
		adapter.notifyDataSetChanged();
	}
}
