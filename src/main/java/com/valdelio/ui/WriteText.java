/*
 * Runs a chapter-writing screen: it loads text from a file under external storage, shows the
 * character count, saves the text as a draft or as a chapter under a book folder, and publishes
 * it. The "flag" extra picks the mode and the "section" extra picks the file to open. Publishing
 * saves the text, builds a list of volumes from an XML index, and on a pick runs an upload on a
 * background thread. That thread stores the reply in result and posts a message to WriteHandler,
 * which handles the reply on the main thread. The shared field section must hold the current title
 * before any save, because every save path is built from it.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.Section;
import com.valdelio.data.parser.PullParseXml;
import com.valdelio.net.Upload;
import com.valdelio.net.VipUpload;
import com.valdelio.view.NewProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteText extends BaseActivity {
	private Button send;
	private EditText sechead;
	private EditText coninput;
	private TextView counts;
	private String content;
	private TextView booknameset;
	private String bookname;
	private String section;
	private String booksec;
	private String bookid;
	/**
	 * Shared with AutoSaveThread, so it is volatile; true stops the autosave loop.
	 */
	private volatile boolean isfinish = false;
	/**
	 * Holds the current autosave thread; an older thread sees it has been replaced and exits.
	 */
	private volatile AutoSaveThread autosave;
	private String addwrite = "";
	private String rolls;
	private String xmlpath;
	private int rol;
	private Button save;
	private Button back;
	private Button btn_drafts;
	private String result;
	/**
	 * Parsed sections from the book's XML index, kept from the last successful parse.
	 */
	private List<Section> lists;
	/**
	 * Numbers for the choices in list; getId reads the entry at the picked position and adds one.
	 */
	private List<Integer> list1 = new ArrayList<Integer>();
	private List<String> list = new ArrayList<String>();
	/**
	 * Path of the file last written by writeSave or writeSaveSend; WriteHandler deletes it after a
	 * successful publish.
	 */
	private String path1;
	private String message;
	private Handler handler;
	private NewProgressDialog progressDialog = null;
	private String code;
	//写文字文本存放路径
	private static String SDPATH = Environment.getExternalStorageDirectory()
			.toString();
	//加载文本用路径
	private String path;
	private String flag = "";
	private boolean wifi;
	private String sign;
	private boolean internet;
	private String obookid;
	private String roll;
	private List<HashMap<String, String>> listlocal = null;
	private String textname="";	

	/**
	 * Also stops the autosave loop in case onPause did not run first.
	 */
	protected void onDestroy() {
		super.onDestroy();
		isfinish = true;
	};

	@Override
	protected void onResume() {
		super.onResume();
		isfinish = false;
		(autosave = new AutoSaveThread()).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops autosave while the screen is hidden; onResume starts a new thread.
		isfinish = true;
	}
	/**
	 * Holds the activity through a weak reference, so a queued reply does not keep a finished
	 * screen in memory.
	 */
	private static class WriteHandler extends Handler {

		private WeakReference<WriteText> macts;

		public WriteHandler(WriteText mAct) {
			macts = new WeakReference<WriteText>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WriteText mAct = macts.get();
			JSONObject json;
			switch (msg.what) {
			// Reply from Upload. On "success" the chapter file is deleted and the screen closes
			// with result code 30; a toast shows the server message either way.
			case 0:
				if (mAct.progressDialog != null && mAct.progressDialog.isShowing()) {
					mAct.progressDialog.dismiss();
	            }
				// If result does not parse as JSON, code and message keep whatever values they
				// held before.
				try {
					json = new JSONObject(mAct.result);
					mAct.code =json.getString("result");
					mAct.message =json.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("success".equals(mAct.code)) {
					File f = new File(mAct.path1);
					if (f.exists()) {
						f.delete();
					}
					Intent intent = new Intent();
					mAct.setResult(30, intent);
					mAct.finish();
				}
				Toast.makeText(mAct, mAct.message, Toast.LENGTH_SHORT)
						.show();
				break;
			// Reply from VipUpload; the same handling as case 0, but it closes with result code
			// 50.
			case 1:
				if (mAct.progressDialog != null && mAct.progressDialog.isShowing()) {
					mAct.progressDialog.dismiss();
	            }
				try {
					json = new JSONObject(mAct.result);
					mAct.code = (String) json.get("result");
					mAct.message = (String) json.get("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("success".equals(mAct.code)) {
					File f = new File(mAct.path1);
					if (f.exists()) {
						f.delete();
					}
					Intent intent = new Intent();
					mAct.setResult(50, intent);
					mAct.finish();
				}
				Toast.makeText(mAct, mAct.message, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writetext);
		sechead = (EditText) findViewById(R.id.et_sechead);
		coninput = (EditText) findViewById(R.id.et_content);
		counts = (TextView) findViewById(R.id.tv_count);
		send = (Button) findViewById(R.id.but_send);
		save = (Button) findViewById(R.id.but_save);
		booknameset = (TextView) findViewById(R.id.tv_bookname);
		back=(Button)findViewById(R.id.btn_back);
		btn_drafts=(Button)findViewById(R.id.but_drafts);
		Intent intent = getIntent();
		// "drafts" edits a draft in the shared drafts folder. "write_new" and "write" edit a
		// chapter of the book bookid; only "write_new" offers drafts to import. With no flag
		// nothing is loaded, and the buttons keep their layout defaults.
		flag = getIntent().getStringExtra("flag");
		booksec = intent.getStringExtra("section");
		handler = new WriteHandler(this);
		if (flag != null) {
			if (flag.equals("drafts")) {
				send.setVisibility(View.GONE);
				btn_drafts.setVisibility(View.GONE);
				booknameset.setText("");
				if (booksec != null) {
					path = SDPATH + "/ValdeLio/write/txt/drafts/"
							+ booksec + ".txt";
					try {
						FileInputStream inputStream = new FileInputStream(path);
						// Reads the whole file into one array sized by available() and decodes it
						// as UTF-8.
						byte[] b = new byte[inputStream.available()];
						inputStream.read(b);
						inputStream.close();
						String str = new String(b, "UTF-8");
						coninput.setText(str);
						// The count is the String length, so "你好" shows 2.
						counts.setText("已写字数："+ str.length());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// With no section extra the title starts empty, so a save is refused until a
					// title is typed.
					booksec = "";
				}
				sechead.setText(booksec);
			} else {
				if (flag.equals("write_new")) {
					btn_drafts.setVisibility(View.VISIBLE);
					getLocalList();
				} else if (flag.equals("write")) {
					btn_drafts.setVisibility(View.GONE);
				}
				send.setVisibility(View.VISIBLE);
				// Any failure, such as a new chapter that has no file yet, is ignored; the book
				// name label is set before the read, so it still shows.
				try {
					bookname = intent.getStringExtra("bookname");
					bookid = intent.getStringExtra("bookid");
					sign = intent.getStringExtra("sign");
					obookid=intent.getStringExtra("obookid");
					path = SDPATH + "/ValdeLio/write/txt/" + bookid + "/"
							+ booksec + ".txt";
					booknameset.setText(bookname);
					FileInputStream inputStream = new FileInputStream(path);
					byte[] b = new byte[inputStream.available()];
					inputStream.read(b);
					inputStream.close();
					String str = new String(b, "UTF-8");
					coninput.setText(str);
					counts.setText("已写字数："+ str.length());
					sechead.setText(booksec);
				} catch (Exception e) {

				}

			}
		}
		
		coninput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounts the full text on every edit, so the counter always matches the field.
				content = coninput.getText().toString();
				counts.setText("已写字数："+content.length());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		//发表
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				section = sechead.getText().toString().trim();
				if (section.equals("")) {
					Toast.makeText(WriteText.this, "请完成章节名填写",
							Toast.LENGTH_SHORT).show();
				} else {
					// Order matters: the text is saved to the book folder first (this sets path1),
					// then getList fills list, which the dialog in roll() displays.
					writeSaveSend();
					getList();
					roll();
				}

			}

		});
		//加载历史列表
		btn_drafts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// listlocal is filled only in "write_new" mode, which is also the only mode that
				// shows this button.
				if (listlocal.size()<= 0) {
					Toast.makeText(WriteText.this.getApplicationContext(),
							"您的草稿箱是空的！", Toast.LENGTH_SHORT).show();
				} else {
					WriteText.this.loadDrafts();
				}
			}

		});
		//手动保存
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				section = sechead.getText().toString().trim();
				if (section.equals("")) {
					Toast.makeText(WriteText.this, "标题为空,未能保存",
							Toast.LENGTH_SHORT).show();
				} else {
					// Writes to the drafts folder or to the book folder, depending on flag.
					writeSave();
					Toast.makeText(WriteText.this, "已保存",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				section = sechead.getText().toString().trim();
				if (section.equals("")) {
					Toast.makeText(WriteText.this, "标题为空,未能保存",
							Toast.LENGTH_SHORT).show();
				} else {
					// The text is saved only when a title exists, but the screen always closes
					// with result code 20.
					writeSave();
				}
				Intent intent = new Intent();
				WriteText.this.setResult(20, intent);
				WriteText.this.finish();
			}
			
		});

	}

	// 第一次保存时创建文件夹和文件
	public void writeSave(){		
		FileOutputStream fos = null;
		try {
			String filepath = "";
			// Drafts go to the shared drafts folder and book chapters to a folder named after
			// bookid. The section title becomes the file name and overwrites any existing file.
			// A screen started with no flag saves as a draft.
			if (flag == null || flag.equals("drafts")) {
				path1 = SDPATH + "/ValdeLio/write/txt/drafts/" + section+ ".txt";
				filepath = SDPATH + "/ValdeLio/write/txt/drafts/";
			} else if (flag.equals("write") || flag.equals("write_new")) {
				path1 = SDPATH + "/ValdeLio/write/txt/" + bookid + "/"
						+ section + ".txt";
				filepath = SDPATH + "/ValdeLio/write/txt/" + bookid;
			}
			// An empty title writes nothing, though path1 has already been updated.
			if (!section.equals("")) {
				File dirFile = new File(filepath);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File file = new File(path1);
				if (!file.isFile()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Opening the stream truncates the file, so each save replaces the whole text.
				// getBytes uses the platform charset, which on Android is UTF-8 and matches the
				// decode on load.
				fos = new FileOutputStream(file);
				fos.write(coninput.getText().toString().getBytes());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//发表前保存到书籍目录
	public void writeSaveSend(){		
		try {
			path1 = SDPATH + "/ValdeLio/write/txt/" + bookid + "/" + section
					+ ".txt";// 保存文件的全路径
			File dirFile = new File(SDPATH + "/ValdeLio/write/txt/" + bookid ); // 文件夹所在的路径
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(path1);
			if (!file.isFile()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(coninput.getText().toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the back button: it saves if there is a title, then closes with
		// result code 20.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			section = sechead.getText().toString().trim();
			if (section.equals("")) {
				Toast.makeText(WriteText.this, "标题为空,未能保存",
						Toast.LENGTH_SHORT).show();
			} else {
				writeSave();
			}
			Intent intent = new Intent();
			WriteText.this.setResult(20, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The title field is set from textname, less any folder, which loadDrafts sets just before calling
	 * this method.
	 */
	private void loadText(String path) {
		// For example, textname "sub/ch1" sets the title to "ch1".
		sechead.setText(textname.substring(textname.lastIndexOf("/") + 1));
		try {
			FileInputStream inputStream = new FileInputStream(path);
			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			inputStream.close();
			String str = new String(b, "UTF-8");
			coninput.setText(str);
			counts.setText("已写字数："+ str.length());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Rebuilds list and list1 from the book's index file on each call, so repeated publishes do
	 * not pile up entries.
	 */
	public void getList() {
		list.clear();//清空发布选择列表集合
		list1.clear();//清空发布选择列表对应的id集合
		section = sechead.getText().toString().trim();
		// A null sign or "normal" reads <bookid>.xml; any other sign reads <bookid>v.xml.
		if (sign != null) {
			if (sign.equals("normal")) {
				xmlpath = SDPATH + "/ValdeLio/write/index/" + bookid
						+ ".xml";
			} else {
				xmlpath = SDPATH + "/ValdeLio/write/index/" + bookid
						+ "v.xml";
			}
		} else {
			xmlpath = SDPATH + "/ValdeLio/write/index/" + bookid
					+ ".xml";
		}

		try {
			File files = new File(xmlpath);
			InputStream in = new FileInputStream(files);
			PullParseXml xml = new PullParseXml();
			try {
				lists = xml.pullParseXml(in, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			in.close();
		} catch (Exception e) {

		}
		// With no readable index only "正文" is offered.
		if (lists == null) {
			lists = new ArrayList<Section>();
		}

		// Each section whose roll is "volume" adds a label with its id to list and its index in
		// lists to list1.
		for (int i = 0; i <= lists.size() - 1; i++) {
			if (lists.get(i).getRoll().equals("volume")) {
				rolls = "   卷：" + lists.get(i).getId();
				list.add(rolls);
				list1.add(i);
			}
		}
		// "正文" goes to the front of list, while its number, lists.size(), goes to the end of
		// list1. With no volumes and 5 sections, list is ["   正文"] and list1 is [5].
		list.add(0, "   正文");//添加正文选项
		list1.add(lists.size());//添加正文选项对应的id
	}
	//获取草稿箱列表
	private void getLocalList(){
		// Replaced on every call, so the draft list reflects the folder at the time onCreate ran.
		listlocal=new ArrayList<HashMap<String, String>>();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			File path = new File(SDPATH + "/ValdeLio/write/txt/drafts/");
			// Creates the drafts folder so that listFiles returns an empty array rather than
			// failing on a missing folder.
			if (!path.exists())
				path.mkdirs();
			//草稿箱中的文件
			File files[] = path.listFiles();
			getFileName(files);
	    }
	}
	//获取加载文件名称
	private void getFileName(File[] files) {
		// Subfolders are searched recursively. Only ".txt" files are listed, named by their path
		// under the drafts folder without their last extension.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					if (fileName.endsWith(".txt")) {
						HashMap<String, String> map = new HashMap<String, String>();
						// For example, SDPATH + "/ValdeLio/write/txt/drafts/a/b.txt" gives "a/b".
						// The cut uses the last "." in the full path.
						map.put("Name", file.getPath().substring((SDPATH + "/ValdeLio/write/txt/drafts/").length(), file.getPath().lastIndexOf(".")));
						listlocal.add(map);
					}

				}
			}
		}
	}
	//加载草稿箱方法
	private void loadDrafts(){
		// Shows each map's "Name" entry in tv_oldname, in the order getFileName found the files.
		ListAdapter aadapter = new SimpleAdapter(this,
				listlocal, R.layout.oldwriteadapter,
				new String[] { "Name" }, new int[] { R.id.tv_oldname });
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setIcon(R.drawable.reader_bookmarks);
		builder.setTitle("请选择要导入的草稿");
		builder.setSingleChoiceItems(aadapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The map prints as "{Name=a/b}", and the text between the last "=" and
						// the last "}" gives "a/b". A name that contains "=" keeps only the part
						// after its last "=".
						String str = listlocal.get(which).toString();
						textname=(String) str.subSequence(str.lastIndexOf("=")+1, str.lastIndexOf("}"));
						// Rebuilds the file path from the name, so subfolder drafts load from
						// their own folder.
						String path = SDPATH + "/ValdeLio/write/txt/drafts/" + textname + ".txt";
						loadText(path);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	

	public void roll() {
		ListAdapter aadapter = new ArrayAdapter<String>(
					this, R.layout.rolldialog, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setIcon(R.drawable.reader_bookmarks);
		builder.setTitle("请选择发表到");
		builder.setSingleChoiceItems(aadapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// rol is one more than the list1 entry at the picked position; for
						// example, list1 [2, 5] with pick 1 gives 6.
						rol = getId(which);
						if(rol==0){
							roll.equals(null);
						}else{
							// Sent as a decimal string, so 6 becomes "6".
							roll=rol+"";
						}
						// Refreshes the wifi and internet fields; its return value is not used
						// here, and either connection is enough to upload.
						intenet();
						if(wifi|internet){
							startProgressDialog("提交中...");
							// Normal books upload with bookid; other books use VipUpload, which
							// also gets obookid.
							if (sign == null || sign.equals("normal")) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										Upload up=new Upload();
											try {
												// If the post throws, result keeps its previous
												// value; the message is still sent, so the handler
												// always closes the progress dialog.
												result=up.post(section, bookid, addwrite, roll);
											} catch (ClientProtocolException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// The network call runs on this worker thread, and the
											// handler moves the reply back to the main thread.
											Message m = handler.obtainMessage();
											m.what=0;
						                    handler.sendMessage(m);
									}
								}).start();
								
							} else {
								new Thread(new Runnable() {

									@Override
									public void run() {
										VipUpload vup=new VipUpload();
											try {
												result=vup.post(section, obookid, addwrite, bookid,roll);
											} catch (ClientProtocolException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Message m = handler.obtainMessage();
											m.what=1;
						                    handler.sendMessage(m);
									}
								}).start();
								
							}
						}else{
							// Only closes a dialog left over from an earlier publish, because no
							// dialog was started in this branch.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(WriteText.this, "无网络，请检查网络情况",
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	//从弹出列表里获取id
		public int getId(final int index) {
			// list1 entries are never negative, so the result is at least 1.
			return list1.get(index) + 1;
		}
	public boolean intenet() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Each flag is true for a connected or connecting network of that type; a device that
		// lacks that type gets a null info object and false.
		wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

		// Returns true only when both wifi and mobile are up.
		return internet & wifi;
	}
	// 提示信息
		private void startProgressDialog(String message) {
			// The dialog is created once and its text is set only then; later calls reuse the
			// first message.
			if (progressDialog == null) {
				progressDialog = NewProgressDialog.createDialog(WriteText.this);
				progressDialog.setMessage(message);
			}
			progressDialog.show();
		}
		/**
		 * 自动保存线程
		 */
		private class AutoSaveThread extends Thread {
			public void run() {
				super.run();
				// The loop ends within about a second after onPause or onDestroy sets isfinish, or
				// once onResume has started a fresh thread.
				while (!isfinish && autosave == this) {
					Calendar calendar = Calendar.getInstance();
					int second = calendar.get(Calendar.SECOND);
					// Saves only when the clock second is 50, because 0 is excluded and 50 is the
					// only other multiple of 50 below 60. The loop sleeps about a second between
					// checks, so the save happens about once a minute.
					if (second % 50 == 0&&second!=0) {
						// Takes the title fresh before saving, so the file name follows edits to
						// the title; an empty title makes writeSave write nothing.
						section = sechead.getText().toString().trim();
						writeSave();
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						System.err.println(e);
					}
				}
			}
		}
	
}
