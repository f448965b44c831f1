/*
 * Builds a flat list of draft names on create and again on every restart by walking the drafts
 * folder recursively. Message 0 then makes DraftsHander either bind the list to a SimpleAdapter or
 * show the empty tip. goEdit and delete get a draft's name from the toString form of its map and
 * work on the same list the adapter shows, so row positions and list indexes match.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the .txt drafts under ValdeLio/write/txt/drafts on external storage, including those in
 * subfolders. Tapping a draft opens WriteText on it, and a long press offers edit or delete.
 */
public class DraftsAct extends BaseActivity {
	
	private Button btn_back, btn_write;
	/**
	 * Read once when the class loads.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * Each entry is a one-key map, "Name" to the path relative to the drafts folder without
	 * ".txt".
	 */
	private List<HashMap<String, String>> list = null;
	private ListView listView;
	private TextView tv_tip;
	private SimpleAdapter adapter;
	/**
	 * Replaced on every getList call.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drafts_layout);

		btn_back = (Button) findViewById(R.id.btn_back);

		btn_write = (Button) findViewById(R.id.btn_write);

		listView = (ListView) findViewById(R.id.listview);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		getList();

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_write.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DraftsAct.this, WriteText.class);
				// No "section" extra is sent, unlike goEdit.
				intent.putExtra("flag", "drafts");
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goEdit(position);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				doChoose(position);
				return true;
			}
		});
	}

	@Override
	protected void onRestart() {
		// Reloads so drafts saved in WriteText show up when the user comes back.
		super.onRestart();
		getList();
	}

	/*
	 * load the draft file names and show them
	 */
	private void getList() {
		// A fresh list every time. If storage is not mounted it stays empty, and the handler shows
		// the tip.
		list = new ArrayList<HashMap<String, String>>();
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File path = new File(SDPATH
					+ "/ValdeLio/write/txt/drafts/");
			// Creates the folder on first use, so the listing below finds an empty folder rather
			// than a missing one.
			if (!path.exists()) {
				path.mkdirs();
			}
			// get the file name under path
			File[] files = path.listFiles();
			getFileName(files);
		}
		// Posted rather than run inline, so the views are filled after onCreate returns.
		handler = new DraftsHander(this);
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/*
	 * get the file name 
	 */
	private void getFileName(File[] files) {
		// listFiles can return null, so a null array adds nothing.
		if(files!=null){
			for (File file : files) {
					if (file.isDirectory()) {
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					// The extension is dropped: "ch1.txt" is stored as "ch1", and "sub/ch1.txt" in a
					// subfolder as "sub/ch1". The check above ensures lastIndexOf finds a dot.
					if (fileName.endsWith(".txt")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Name",
								file.getPath().substring((SDPATH + "/ValdeLio/write/txt/drafts/").length(), file.getPath().lastIndexOf(".")));
						list.add(map);
					}
				}
			}
		}
	}

	/*
	 * go to edit the section
	 */
	private void goEdit(int position) {
		// A one-key HashMap prints as "{Name=sub/ch1}", so the text between the last "=" and the
		// last "}" is "sub/ch1".
		String entry = list.get(position).toString();
		String name = entry.substring(entry.lastIndexOf("=") + 1,
				entry.lastIndexOf("}"));
		Intent intent = new Intent(DraftsAct.this, WriteText.class);
		intent.putExtra("flag", "drafts");
		intent.putExtra("section", name);
		startActivity(intent);
	}


	private void delete(int position) {
		String entry = list.get(position).toString();
		String name = entry.substring(entry.lastIndexOf("=") + 1,
				entry.lastIndexOf("}"));
		// Puts back the folder prefix and the ".txt" that getFileName removed.
		String path = SDPATH + "/ValdeLio/write/txt/drafts/" + name + ".txt";
		list.remove(list.get(position));
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		// The adapter wraps this same list, so notifying drops the removed row.
		adapter.notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), "已删除！", Toast.LENGTH_SHORT).show();
	}
	

	private void doChoose(final int position) {
		// Gives the dialog and its rows the light theme.
		Context dialogContext = new ContextThemeWrapper(DraftsAct.this,
				android.R.style.Theme_Light);
		String[] choices = new String[2];
		choices[0] = " 编辑  ";
		choices[1] = " 删除  ";
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				R.layout.textview, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

		// -1 preselects nothing. which is the tapped row: 0 edits and 1 deletes, matching the
		// order of choices.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							goEdit(position);
							break;
						case 1:
							delete(position);
							break;
						}
					}
				});

		builder.create().show();
	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep the
	 * activity alive.
	 */
	private static class DraftsHander extends Handler {
		private WeakReference<DraftsAct> mact;

		public DraftsHander(DraftsAct mAct) {
			mact = new WeakReference<DraftsAct>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DraftsAct mAct = mact.get();
			switch (msg.what) {
			case 0:
				// A non-empty list is shown through oldwriteadapter, with "Name" mapped to
				// tv_oldname; otherwise the tip replaces the list.
				if (mAct.list != null && mAct.list.size() > 0) {
					mAct.tv_tip.setVisibility(View.GONE);
					mAct.listView.setVisibility(View.VISIBLE);
					mAct.adapter = new SimpleAdapter(mAct, mAct.list,
							R.layout.oldwriteadapter, new String[] { "Name" },
							new int[] { R.id.tv_oldname });
					mAct.listView.setAdapter(mAct.adapter);
				} else {
					mAct.tv_tip.setVisibility(View.VISIBLE);
					mAct.listView.setVisibility(View.GONE);
				}
				break;
			}
		}

	}
}
