/*
 * Keeps a current folder and a list of FileInfo that open() rebuilds; the inner adapter draws that
 * list, so each open ends with notifyDataSetChanged. A tap on a folder opens it. A tap on a file
 * writes a shelf row with the full path as bookid, an empty cover and type "local", then closes
 * the screen. The back button climbs one folder at a time until the storage root, where it leaves
 * the screen instead.
 */
package com.valdelio.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.DbHelper;
import com.valdelio.filesystem.FileComparator;
import com.valdelio.filesystem.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地管理：browses the SD card, folders first; a tap on a folder enters it, a tap on a .txt file
 * puts it on the shelf as a local book.
 */
public class FileList extends BaseActivity {
	/**
	 * Lowest folder the browser goes back to; pressing back here finishes the screen.
	 */
	private File root = Environment.getExternalStorageDirectory();
	private File current;
	private List<FileInfo> files = new ArrayList<FileInfo>();
	private TextView file_path;
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_main);
		file_path = (TextView) findViewById(R.id.file_path);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		// The adapter field must be set before this call, since open ends with
		// notifyDataSetChanged on it.
		open(root);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo info = files.get(position);
				// The tap position indexes files directly, which matches because the adapter draws
				// the same list; the path is rebuilt from current plus the shown name.
				File file = new File(current, info.Name);
				if (info.IsDirectory) {
					open(file);
				} else {
					DbHelper dbHelper = new DbHelper(FileList.this);
					dbHelper.insertbookshelf(file.getPath(), info.Name, "", "local");
					// A new helper is made for each tap and closed right away; the insert opens
					// the database by itself.
					dbHelper.close();
					Toast.makeText(getApplicationContext(), "已添加到书架：" + info.Name, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current.equals(root))
					finish();
				else
					open(current.getParentFile());
			}
		});
	}

	/** 列出文件夹中的子文件夹和txt文件，文件夹在前 */
	private void open(File dir) {
		current = dir;
		file_path.setText(dir.getPath());
		files.clear();
		// listFiles gives null for an unreadable folder, which leaves the list empty.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// The extension check ignores case, so NOTE.TXT is shown; any other file is
				// hidden.
				if (child.isDirectory() || child.getName().toLowerCase().endsWith(".txt")) {
					FileInfo info = new FileInfo();
					info.IsDirectory = child.isDirectory();
					info.Name = child.getName();
					files.add(info);
				}
			}
		}
		Collections.sort(files, new FileComparator());
		adapter.notifyDataSetChanged();
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused; icon and name are both set every time so no value from an
			// earlier item remains.
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.file_item, null);
			FileInfo info = files.get(position);
			((ImageView) view.findViewById(R.id.file_icon))
					.setImageResource(info.IsDirectory ? R.drawable.folder : R.drawable.doc);
			((TextView) view.findViewById(R.id.file_name)).setText(info.Name);
			return view;
		}
	}
}
