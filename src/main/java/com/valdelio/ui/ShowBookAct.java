/*
 * Lists the books of the author whose ID arrives in the "id" extra, one page at a time. onCreate
 * starts the first fetch. Each SearchBookThread stores its page in bookInfos and sends an empty
 * message, and SearchHandler appends that page to bookList, sets the adapter and scrolls to the
 * first new row. A footer tap raises page and starts the next fetch. A book tap opens
 * BookDetailAct with the chosen BookInfo.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.SearchBookAdapter;
import com.valdelio.data.BookInfo;
import com.valdelio.net.HttpandJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShowBookAct extends BaseActivity {

	/**
	 * Pages start at 1. A footer tap increments the page before fetching, and a page that brings
	 * nothing is taken back.
	 */
	private int page = 1;
	private Button btn_back;
	private TextView tv_title, footer_more;
	private ListView lv_search;
	private String authorid;
	private LinearLayout ll_loading, footer, footer_loading;
	private Handler handler;
	private HttpandJson httpandJson;
	private SearchBookAdapter bookAdapter;
	/**
	 * bookInfos holds only the last fetched page until the handler moves it over. bookList
	 * collects every page shown so far.
	 */
	private List<BookInfo> bookInfos, bookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_book);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_search = (ListView) findViewById(R.id.lv_search);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_title = (TextView) findViewById(R.id.tv_title);
		httpandJson = HttpandJson.getInstance();
		handler = new SearchHandler(this);
		// The footer is added before any adapter is set, the order that older ListView versions
		// require for footers.
		setFootView();
		tv_title.setText("Ta的书");
		authorid = getIntent().getStringExtra("id");
		SearchBookThread sbt = new SearchBookThread();
		sbt.start();

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps before the first page arrives are ignored. Positions match bookList
				// directly because the footer is not selectable.
				if (bookList != null) {
					Intent intent = new Intent(ShowBookAct.this,
							BookDetailAct.class);
					Bundle extras = new Bundle();
					extras.putSerializable("bookinfo", bookList.get(position));
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		});

		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a fetch is still running, so the page cannot be raised twice
				// for one request.
				if (footer_loading.getVisibility() == View.VISIBLE)
					return;
				footer_loading.setVisibility(View.VISIBLE);
				footer_more.setVisibility(View.GONE);
				page++;
				SearchBookThread sbt = new SearchBookThread();
				sbt.start();
			}
		});
	}

	private class SearchBookThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Reads page and authorid when the thread runs, so the page raised by the footer tap
			// is the one fetched.
			bookInfos = httpandJson.getAuthorBookList(authorid, page);
			Message msg = new Message();
			// The message carries no code, and the handler treats every message as a finished
			// fetch.
			handler.sendMessage(msg);
		}
	}

	private static class SearchHandler extends Handler {
		private WeakReference<ShowBookAct> mact;

		public SearchHandler(ShowBookAct mAct) {
			mact = new WeakReference<ShowBookAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowBookAct mAct = mact.get();
			// Every result, empty or not, hides the loading views and shows the footer text again.
			mAct.ll_loading.setVisibility(View.GONE);
			mAct.footer_loading.setVisibility(View.GONE);
			mAct.lv_search.setVisibility(View.VISIBLE);
			mAct.footer_more.setVisibility(View.VISIBLE);

			// The toast shows only when nothing has ever loaded. A null later page leaves the list
			// as it is, and the next footer tap asks for the same page again.
			if (mAct.bookInfos == null)
				mAct.page--;
			if (mAct.bookInfos == null && mAct.bookList == null) {
				Toast.makeText(mAct.getApplicationContext(), "非常遗憾！没有找到Ta的书！",
						Toast.LENGTH_SHORT).show();
			} else if (mAct.bookInfos != null) {
				if (mAct.bookList == null) {
					mAct.bookList = new ArrayList<BookInfo>();
				}
				// Pages are added to the end of the list, never replacing what is already shown.
				mAct.bookList.addAll(mAct.bookInfos);

				if (mAct.bookAdapter == null) {
					mAct.bookAdapter = new SearchBookAdapter(mAct,
							mAct.bookList);
				} else {
					mAct.bookAdapter.notifyDataSetChanged();
				}
				mAct.lv_search.setAdapter(mAct.bookAdapter);
				// Example: with 10 rows shown and a page of 10 more, the list size is 20 and the
				// selection lands on row 10, the first new book.
				mAct.lv_search.setSelection(mAct.bookList.size()
						- mAct.bookInfos.size());

				if (mAct.bookInfos != null) {
					// Reset so that the next result's null check reflects only that fetch.
					mAct.bookInfos.clear();
					mAct.bookInfos = null;
				}

			}
		}
	}

	private void setFootView() {
		footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_more, null);
		footer_more = (TextView) footer.findViewById(R.id.more_tv);
		footer_loading = (LinearLayout) footer.findViewById(R.id.loading);
		lv_search.addFooterView(footer, null, false);
	}
}
