/*
 * Shows one book's chapters in two tabs. One tab lists chapters already published, parsed from a
 * cached index XML or downloaded from a server. The other lists local draft chapters, read from
 * .txt files on external storage. The book arrives as an intent extra, and the "sign" extra picks
 * the normal or VIP path: index URL, cache file name, upload class and handler message codes.
 * Downloads and uploads run on worker threads and report back through the handler, which rebuilds
 * the adapters. Fields such as xmlpath, paths, txtpath and result pass state from click handlers
 * to threads to handler, so each action must set them before starting the work that reads them.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.adapter.PullAdapter;
import com.valdelio.data.BookList;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageTab extends MyBaseTabActivity {

	/**
	 * Root folders for draft text files and cached index files; onCreate creates both if they are
	 * absent.
	 */
	private String path1 = Environment.getExternalStorageDirectory().toString()+"/ValdeLio/write/txt";
	private String path2 = Environment.getExternalStorageDirectory().toString()+"/ValdeLio/write/index";
	private ListView lv_local,lv_online;
	/**
	 * Shared between listeners, worker threads and the handler; addwrite starts empty, is filled
	 * by result code 40 and is cleared again after a successful upload.
	 */
	private String bookflag,bookid,bookname,book,xmlpath,xmlurl,code,message,paths,pathname,roll,rolls,result,txtpath,addwrite = "",obookid,sign;
	private TabHost myTabhost;
	private int rol;
	/**
	 * Rows for the local-drafts list, each map holding a single "Name" key; local() replaces the
	 * whole list on every reload.
	 */
	ArrayList<HashMap<String, String>> name;
	private SimpleAdapter adapter;
	private ProgressBar pb;
	/**
	 * list holds the labels of the publish/delete dialog and list1 holds section positions used by
	 * getId; getList rebuilds both together.
	 */
	List<String> list = new ArrayList<String>();
	List<Integer> list1 = new ArrayList<Integer>();
	private List<Section> lists;
	private List<String> listsStrings;
	File file;
	/**
	 * Copy buffer size for downloads, 4096 bytes per read.
	 */
	private int FILESIZE = 4 * 1024;
	private static String SDPATH = Environment.getExternalStorageDirectory().toString();
	private NewProgressDialog progressDialog = null;  
	/**
	 * Set by intenet() before every download or upload decision.
	 */
	private boolean internet,wifi;
	private BookList booklist;
	private Button bt_create,bt_refresh;
	private PullAdapter badapter;
	private Vibrator vibrator;
	private TextView tv_bookname;
	SharedPreferences preferences;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		myTabhost = getTabHost();
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding for the tab icon bounds; at density 2.0 this gives
		// left 0, top 2, right 108, bottom 60.
		Rect rect = new Rect(0,(int) (1 * scale + 0.5f),(int) (54 * scale + 0.5f),(int) (30 * scale + 0.5f));
		File file3 = new File(path1);
		if (!file3.exists()) {
			file3.mkdirs();
		}
		File file4 = new File(path2);
		if (!file4.exists()) {
			file4.mkdirs();
		}
		// The inflated layout must be attached to the tab content before the tab specs below refer
		// to its widget_layout ids.
		LayoutInflater.from(this).inflate(R.layout.list_manage,
				myTabhost.getTabContentView(), true);
		// Any failure while reading the extras is swallowed, so the book fields keep whatever
		// values were assigned before the failure.
		try {
			booklist = (BookList) getIntent().getSerializableExtra("id");
			sign = (String) getIntent().getSerializableExtra("sign");
			name = new ArrayList<HashMap<String, String>>();
			bookid = booklist.getId();
			book = booklist.getName();
			obookid = booklist.getObookid();
			// Takes the name's bytes as ISO-8859-1 and decodes them as GBK, which restores a
			// Chinese name whose GBK bytes were read as Latin-1 characters.
			bookname = new String(book.getBytes("ISO8859_1"), "GBK");
			bookflag = booklist.getFlag();
		} catch (Exception e) {
		}

		View sendedview = View.inflate(this, R.layout.tab, null);
		((TextView) sendedview.findViewById(R.id.tab_tv)).setText("已发章节");
		Drawable drawable = getResources().getDrawable(
				R.drawable.online2);
		drawable.setBounds(rect);
		((TextView) sendedview.findViewById(R.id.tab_tv))
				.setCompoundDrawables(null, drawable, null, null);
		TabHost.TabSpec spec_sended = myTabhost
				.newTabSpec("One")
				.setIndicator(sendedview)
				.setContent(
						R.id.widget_layout_online);
		myTabhost.addTab(spec_sended);

		View localdview = View.inflate(this, R.layout.tab, null);
		((TextView) localdview.findViewById(R.id.tab_tv)).setText("本地章节");
		Drawable drawable2 = getResources().getDrawable(
				R.drawable.local2);
		drawable2.setBounds(rect);
		((TextView) localdview.findViewById(R.id.tab_tv))
				.setCompoundDrawables(null, drawable2, null, null);
		TabHost.TabSpec spec_local = myTabhost
				.newTabSpec("two")
				.setIndicator(localdview)
				.setContent(
						R.id.widget_layout_local);
		myTabhost.addTab(spec_local);

		// Drafts are listed first; then sign chooses the cache name, bookid.xml for "normal" and
		// bookid + "v.xml" otherwise, which online()/viponline() and getList read.
		local();
		if (sign.equals("normal")){
			xmlpath = SDPATH +"/ValdeLio/write/index/"+ bookid+".xml";
			online();
		}else{
			xmlpath = SDPATH +"/ValdeLio/write/index/"+ bookid+"v.xml";
			viponline();

		}

		bt_create = (Button) findViewById(R.id.btn_create);
		bt_refresh = (Button) findViewById(R.id.but_refresh);
		tv_bookname = (TextView) findViewById(R.id.tv_bookname);
		tv_bookname.setText(bookname);
		// Normal books get a menu to create a volume (WriteRoll) or a chapter; other books go
		// straight to a new chapter and also pass obookid. Request code 200 is used for new
		// chapters.
		bt_create.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(sign.equals("normal")){
					String [] items = {"新建分卷","新建章节"};
					AlertDialog.Builder builder = new AlertDialog.Builder(ManageTab.this);
					builder.setIcon(R.drawable.reader_bookmarks)  ; 
					builder.setTitle("新建");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {  
							switch (which) {
							case 0:
								Intent inte = new Intent(ManageTab.this,WriteRoll.class);
								inte.putExtra("bookid", bookid );
								inte.putExtra("bookname", bookname);
								startActivity(inte);
								break;
							case 1:
								Intent inten = new Intent(ManageTab.this,WriteText.class);
								inten.putExtra("flag", "write_new");
								inten.putExtra("bookid", bookid );
								inten.putExtra("bookname", bookname);
								inten.putExtra("sign", sign);
								startActivityForResult(inten,200);
								break;
							}
						}
					});
					builder.create().show();
				}else{
					Intent inten = new Intent(ManageTab.this,WriteText.class);
					inten.putExtra("flag", "write_new");
					inten.putExtra("bookid", bookid );
					inten.putExtra("bookname", bookname);
					inten.putExtra("obookid", obookid);
					inten.putExtra("sign", sign);
					startActivityForResult(inten,200);

				}
			}
		});

		// Deleting the cached index forces online()/viponline() to download it again instead of
		// reusing the stale file.
		bt_refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				File f1 = new File(xmlpath);
				if (f1.exists()) {
					f1.delete();
				}
				local();
				if (sign.equals("normal")){
					online();
				}
				else{
					viponline();
				}
			}
		});
	}

	/**
	 * Walks the tree depth-first and adds each .txt file name without its extension to name, so
	 * "ch1.txt" becomes "ch1"; a null array, as for a missing folder, adds nothing.
	 */
	private void getFileName(File[] files) {
		if (files != null) { // 先判断目录是否为空，否则会报空指针
			for (File file : files) {
				if (file.isDirectory()) {
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					if (fileName.endsWith(".txt")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Name", fileName.substring(0, fileName.lastIndexOf(".")));
						name.add(map);
					}

				}
			}
		}
	}

	public void local(){
		name = new ArrayList<HashMap<String, String>>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Each book's drafts live in a folder named after bookid.
			File path = new File(SDPATH+"/ValdeLio/write/txt/"+bookid+"/");
			File[] files = path.listFiles();// 读取
			getFileName(files);
		}
		lv_local = (ListView) findViewById(R.id.lv_local);
		adapter = new SimpleAdapter(ManageTab.this, name,
				R.layout.oldwriteadapter, new String[] { "Name" },
				new int[] { R.id.tv_oldname });
		lv_local.setAdapter(adapter);
		lv_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position,long id) {
				// A one-key map prints as "{Name=ch1}", so the text between the last "=" and the
				// last "}" is the chapter name "ch1". It opens WriteText in edit mode with request
				// code 100.
				pathname = name.get(position).toString();
				paths = pathname.substring(pathname.lastIndexOf("=") + 1,pathname.lastIndexOf("}"));
				Intent intent = new Intent(ManageTab.this,WriteText.class);
				intent.putExtra("flag","write");
				intent.putExtra("bookid", bookid );
				intent.putExtra("section",paths);
				intent.putExtra("bookname",bookname);
				intent.putExtra("obookid",obookid);
				intent.putExtra("sign", sign);
				startActivityForResult(intent,100);
			}
		});
		lv_local.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int position, long id) {
				// Buzzes with a pattern of 100 ms off then 20 ms on, played once because the
				// repeat index is -1. It then records the draft's file path, builds the dialog
				// choices from the cached index and shows the dialog.
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = {100,20};
				vibrator.vibrate(pattern,-1);
				pathname = name.get(position).toString();
				paths = pathname.substring(pathname.lastIndexOf("=") + 1,pathname.lastIndexOf("}"));
				txtpath = SDPATH + "/ValdeLio/write/txt/"+ bookid+"/"+ paths+".txt";
				getList();
				roll(position);
				return true;
			}
		});
	}

	/**
	 * Loads the published-chapter list for normal books; a flag of "1" shows a toast and closes
	 * the screen instead.
	 */
	public void online(){
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.VISIBLE);
		if (!bookflag.equals("1")) {
			lv_online = (ListView) this.findViewById(R.id.lv_online);
			getStrings();
			// The URL is built from the id's length, then one path segment per id character, then
			// the id; for bookid "123" it ends in /3/1/2/3/123/index.opf.
			int l = bookid.length();
			xmlurl = "http://read1.novelsite.example/files/article/txt/"+ l;
			for (int i = 0; i < listsStrings.size(); i++) {
				String str = listsStrings.get(i);
				xmlurl += "/" + str;
			}
			xmlurl += "/" + bookid + "/";
			xmlurl += "index.opf";
			xmlpath = SDPATH +"/ValdeLio/write/index/"+ bookid+".xml";
			try{
				File fx = new File(xmlpath);
				// A cached file is parsed at once on the UI thread; only a missing file triggers a
				// download.
				if (!fx.exists()) {
					intenet();
					// Either Wi-Fi or mobile data is enough; both flags were just set by
					// intenet().
					if (wifi | internet) {
						// The worker copies the response into the cache file and then always posts
						// message 1, even after an exception, so the handler parses whatever file
						// now exists.
						new Thread(new Runnable() {
							public void run() {

								try {
									URL url = new URL(xmlurl);
									HttpURLConnection htc = (HttpURLConnection) url.openConnection();
									htc.setReadTimeout(5000);
									InputStream is = htc.getInputStream();
									File file1 = new File(SDPATH +"/ValdeLio/write/index/");
									if (!file1.exists()) {
										file1.mkdirs();
									}
									if(is != null){
										file = new File(SDPATH +"/ValdeLio/write/index/"+ bookid+".xml");
										FileOutputStream os = new FileOutputStream(file);
										byte[] buf = new byte[FILESIZE];
										int num = 0;
										while ((num = is.read(buf)) > 0) {
											os.write(buf, 0, num);
										}
										os.close();	
									}
									PullParseXml xml = new PullParseXml();
									lists = xml.pullParseXml(is, false);
									is.close(); 
									htc.disconnect();
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Message m = handler.obtainMessage();
								m.what = 1;
								handler.sendMessage(m);
							}
						}).start();						
					}else{
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(this, "无网络，请检查网络情况", Toast.LENGTH_SHORT).show();
					}
				}else{
					InputStream in = null;
					try {
						in = new FileInputStream(xmlpath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						lists = new PullParseXml().pullParseXml(in, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					badapter = new PullAdapter(this,lists);
					lv_online.setAdapter(badapter);
					pb.setVisibility(View.GONE);
					in.close();
				}
			}catch(Exception e){}
			// Tapping a published chapter does nothing.
			lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
				}
			});
		}else{
			Toast.makeText(this, "此书已完结,不能操作", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Same flow as online() for the VIP sign: a query URL with bookid, a cache name ending in
	 * "v.xml", and message 2 when the download ends.
	 */
	public void viponline(){
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setVisibility(View.VISIBLE);
		if (bookflag.equals("1")) {
			Toast.makeText(this, "此书已完结,不能操作", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			lv_online = (ListView) this.findViewById(R.id.lv_online);
			xmlurl = "http://book1.novelsite.example/api/wap/ochapterlist.php?articleid="+bookid;
			xmlpath = SDPATH +"/ValdeLio/write/index/"+ bookid+"v.xml";
			try{
				File fx = new File(xmlpath);
				if (!fx.exists()) {
					intenet();
					if (wifi | internet) {
						new Thread(new Runnable() {
							public void run() {

								try {
									URL url = new URL(xmlurl);
									HttpURLConnection htc = (HttpURLConnection) url.openConnection();
									htc.setReadTimeout(5000);
									InputStream is = htc.getInputStream();
									File file1 = new File(SDPATH +"/ValdeLio/write/index/");
									if (!file1.exists()) {
										file1.mkdirs();
									}
									if(is != null){
										file = new File(SDPATH +"/ValdeLio/write/index/"+ bookid+"v.xml");
										FileOutputStream os = new FileOutputStream(file);
										byte[] buf = new byte[FILESIZE];
										int num = 0;
										while ((num = is.read(buf)) > 0) {
											os.write(buf, 0, num);
										}
										os.close();	
									}
									PullParseXml xml = new PullParseXml();
									lists = xml.pullParseXml(is, false);
									is.close(); 
									htc.disconnect();
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Message m = handler.obtainMessage();
								m.what = 2;
								handler.sendMessage(m);
							}
						}).start();						
					}else{
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(this, "无网络，请检查网络情况", Toast.LENGTH_SHORT).show();
					}
				}else{
					InputStream in = null;
					try {
						in = new FileInputStream(xmlpath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						lists = new PullParseXml().pullParseXml(in, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					badapter = new PullAdapter(this,lists);
					lv_online.setAdapter(badapter);
					pb.setVisibility(View.GONE);
					in.close();
				}
			}catch(Exception e){}
			lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
				}
			});
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread. Codes 1 and 2
	 * follow an index download; codes 0 and 3 carry an upload reply from roll(), with the draft's
	 * row position in arg1.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case 0:
				progressDialog.dismiss();
				try {
					// The reply is a JSON object with string fields "result" and "message"; if
					// parsing fails, code keeps the null set in roll(), and the default message is
					// shown.
					JSONObject p = new JSONObject(result);
					code = (String) p.get("result");
					message = (String) p.get("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if("success".equals(code)){
					addwrite = "";
					// On success the draft row and its text file are removed, and the cached index
					// is deleted so online() downloads a list that includes the new chapter.
					name.remove(name.get(msg.arg1));
					adapter.notifyDataSetChanged();
					File f = new File(txtpath);
					if (f.exists()) {
						f.delete();
					}
					File f1 = new File(xmlpath);
					if (f1.exists() ) {
						f1.delete();
					}
					online();

				}
				Toast.makeText(ManageTab.this, message, Toast.LENGTH_SHORT).show();
				break;

			// Parses the file the worker wrote; any failure leaves the old list and the progress
			// bar visible.
			case 1:
				try {
					File files = new File(xmlpath);
					InputStream in = new FileInputStream(files);
					PullParseXml xml = new PullParseXml();									
					try {
						lists = xml.pullParseXml(in, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					badapter = new PullAdapter(ManageTab.this,lists);
					lv_online.setAdapter(badapter);
					pb.setVisibility(View.GONE);
					in.close();
				} catch (Exception e) {

				}
				break;

			case 2:
				try {
					File files = new File(xmlpath);
					InputStream in = new FileInputStream(files);
					PullParseXml xml = new PullParseXml();									
					try {
						lists = xml.pullParseXml(in, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					badapter = new PullAdapter(ManageTab.this,lists);
					lv_online.setAdapter(badapter);
					pb.setVisibility(View.GONE);
					in.close();
				} catch (Exception e) {

				}
				break;
			// Handles VIP replies the same way as case 0 but reloads through viponline().
			case 3:
				progressDialog.dismiss();
				try {
					JSONObject p = new JSONObject(result);
					code = (String) p.get("result");
					message = (String) p.get("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if("success".equals(code)){
					addwrite = "";
					name.remove(name.get(msg.arg1));
					adapter.notifyDataSetChanged();
					File f = new File(txtpath);
					if (f.exists()) {
						f.delete();
					}
					File f1 = new File(xmlpath);
					if (f1.exists() ) {
						f1.delete();
					}
					viponline();

				}
				Toast.makeText(ManageTab.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	/**
	 * Result codes: 20 reloads drafts; 30 and 50 drop the cached index and reload drafts plus the
	 * normal or VIP list; 40 keeps the "add" extra in addwrite for the next upload.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (20 == resultCode) {
			local();
		}
		if (30 == resultCode || 50 == resultCode)
			new File(xmlpath).delete();
		if (30 == resultCode) {
			local();
			online();
		}
		if (40 == resultCode) {
			addwrite = data.getExtras().getString("add");
		}
		if (50 == resultCode) {
			local();
			viponline();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Choice 0 deletes the draft locally, choice 1 opens WriteAdd with request code 300, and any
	 * higher choice uploads the draft with a volume number taken from getId.
	 */
	public void roll(final int position) {
		ListAdapter aadapter = new ArrayAdapter<String>(ManageTab.this,R.layout.rolldialog,list);
		AlertDialog.Builder builder = new AlertDialog.Builder(ManageTab.this);
		builder.setIcon(R.drawable.reader_bookmarks)  ; 
		builder.setTitle("请选择发表到或删除");
		builder.setSingleChoiceItems(aadapter, -1, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				switch (which) {
				case 0:
					name.remove(name.get(position));
					File f = new File(txtpath);
					if (f.exists()) {
						f.delete();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getBaseContext(), "已删除", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Intent intent = new Intent(ManageTab.this,WriteAdd.class);
					startActivityForResult(intent,300);
					break;

				default:
					// A failed upload must not read the reply of an earlier one.
					result = code = null;
					message = "无法连接服务器！";
					// See getId for how the choice index maps to the number sent as roll.
					rol = getId(which);
					if (rol == 0) {
						roll.equals(null);
					}else{
						roll = String.valueOf(rol); 
					}
					// Refreshes the network flags right before deciding whether to upload.
					intenet();
					if (wifi | internet) {
						startProgressDialog("提交中...");
						// Normal books post with Upload and reply with message 0; others post with
						// VipUpload, which also takes obookid, and reply with message 3. Both pass
						// position so the handler can remove the right row.
						if (sign.equals("normal")){
							new Thread(new Runnable() {
								public void run() { 
									Upload up = new Upload();
									try {
										result = up.post(paths,bookid,addwrite,roll);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message m = handler.obtainMessage();
									m.what = 0;
									m.arg1 = position;
									handler.sendMessage(m);
								}
							}).start();
						}else{
							// The VIP upload always sends an empty roll, whatever the choice was.
							roll = "";
							new Thread(new Runnable() {
								public void run() { 
									VipUpload vup = new VipUpload();
									try {
										result = vup.post(paths,obookid,addwrite,bookid,roll);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message m = handler.obtainMessage();
									m.what = 3;
									m.arg1 = position;
									handler.sendMessage(m);
								}
							}).start();
						}
					}else{
						Toast.makeText(ManageTab.this, "无网络，请检查网络情况", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// The single-choice dialog is closed after every choice.
				dialog.dismiss(); 
			} 
		}); 
		builder.create().show();
	}

	/**
	 * Rebuilds the dialog choices from the cached index: each section whose roll is "volume"
	 * becomes a label with its id, and its position goes into list1. A missing or unreadable file
	 * leaves lists as it was.
	 */
	private void getList() {
		list.clear();
		list1.clear();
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
		// With no readable index, e.g. never downloaded, only the fixed entries are offered.
		if (lists == null) {
			lists = new ArrayList<Section>();
		}
		for (int i = 0; i <= lists.size() - 1; i++) {
			if (lists.get(i).getRoll().equals("volume")) {
				rolls = "   卷：" + lists.get(i).getId();
				list.add(rolls);
				list1.add(i);
			}
		}
		// The three fixed entries go in front, which moves the volume labels to index 3 onward,
		// while list1 keeps its own order.
		list.add(0,"   删除");
		list.add(1,"   我有话要说");
		list.add(2,"   正文");
		// A last entry one past the final section position.
		list1.add(lists.size());
	}

	/**
	 * Maps a dialog choice to list1 and adds one; with volumes at positions 0 and 4 in a 9-section
	 * index, list1 is [0, 4, 9], so choice 2 gives 1, choice 3 gives 5 and choice 4 gives 10.
	 */
	public int getId(int j) {
		return list1.get(j - 2) + 1;
	}

	/**
	 * Sets wifi and internet as side effects; the return value is true only when both networks are
	 * connected, and the callers read the fields instead.
	 */
	public boolean intenet(){
		ConnectivityManager con=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// 无移动网络的设备上 getNetworkInfo 可能返回 null
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		return wifi&internet;
	}

	/**
	 * The dialog is built once, so its message stays the text from the first call, and later calls
	 * only show it again.
	 */
	private void startProgressDialog(String str){
		if (progressDialog == null){
			progressDialog = NewProgressDialog.createDialog(this);
			progressDialog.setMessage(str);
		}
		progressDialog.show();
	}

	/**
	 * Splits bookid into one-character strings, so "407" gives "4", "0", "7", which online() joins
	 * as URL path segments.
	 */
	private void getStrings() {
		listsStrings = new ArrayList<String>();
		for (int i = 0; i < bookid.length(); i++) {
			String string = bookid.substring(i, i + 1);
			listsStrings.add(string);
		}
	}

}
