/*
 * Category picker for CreateBookAct. The "siteid" extra picks the title and one of two fixed
 * lists. Tapping a row returns result code 20 with the row text, a 1-based index string and the
 * same siteid. Back finishes without a result, which the caller ignores.
 */
package com.valdelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelio.R;

public class ListAct extends BaseActivity {
	private TextView title;
	private Button back;
	private ListView list;
	private String siteid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_choose);
		list = (ListView) findViewById(R.id.listView1);

		String[] data = { "穿越时空", "架空历史", "现代都市", "职场励志", "青春校园", "青春文学",
				"玄幻小说", "综合其他", "诗歌散文", "武侠修真", "网游小说", "历史军事", "短篇小说" };
		String[] data1 = { "玄幻", "奇侠", "武侠", "仙侠", "都市", "历史", "军事", "游戏", "竞技", "科幻",
				"灵异", "同人" };

		title = (TextView) findViewById(R.id.tv_title);

		siteid = getIntent().getStringExtra("siteid");
		back = (Button) findViewById(R.id.btn_back);

		// Only "0" picks the first list; any other value shows the second.
		if (siteid.equals("0")) {
			title.setText("女生");
			list.setAdapter(new ArrayAdapter<String>(this, R.layout.listtype,
					data));
		} else {
			title.setText("男生");
			list.setAdapter(new ArrayAdapter<String>(this, R.layout.listtype,
					data1));
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent();
				// 1-based: the first row gives "1".
				String index = position + 1 + "";
				// ArrayAdapter built with only a layout resource needs that layout to be a
				// TextView, so the row view can be cast.
				intent.putExtra("data", ((TextView) view).getText());
				intent.putExtra("index", index);
				intent.putExtra("siteid", siteid);
				// CreateBookAct reads the extras only when the result code is 20.
				setResult(20, intent);
				finish();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
