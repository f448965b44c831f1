/*
 * Splash and first-run screen. On the first launch it copies bundled books to external storage and
 * shows a three-page swipe guide; the button on the last page clears the first-run flag and opens
 * TabAct. On later launches it fades in a background image while a worker thread fetches version
 * info. The worker and download threads never touch views: they post numeric codes to
 * LoadingHandler on the main thread, which shows the update dialog (0), drives the progress dialog
 * (1 sets the max, 2 the progress, 3 dismisses it), moves on to TabAct (4) or shows a toast (10).
 * The fields version, updatemsg, filesize and downloadsize carry data from the background threads
 * to the handler and the dialog.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.Version;
import com.valdelio.net.HttpandJson;
import com.valdelio.util.CopyAssetBookToSDcard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LoadingAct extends BaseActivity {
    /**
     * Id that the handler's case 0 passes to showDialog; onCreateDialog maps it to the update
     * dialog.
     */
    private static final int DIALOG1 = 1;
   
    private ImageView img;
    TextView tv_version;
    TextView tv_forced_update;
    
    private SharedPreferences sp;
    private ImageView load_img;
    HttpandJson httpandJson;
    Version ver;
    private String updateurl = "";									//更新地址
    private String version = "";									//更新版本
    private String updatemsg = "";										//更新内容   
    private boolean first = false;										//判断是否第一次进入
    Handler handler;
    private ViewPager viewpage;
    private ImageView[] imgs;
    private ViewGroup group;
    private ArrayList<View> viewlist;
    
    /**
     * Folder the update package is downloaded into, built once from the external storage root when
     * the class loads.
     */
    private static String path = Environment
            .getExternalStorageDirectory().toString()+"/ValdeLio/update";//设置下载路径
    /**
     * filesize holds the Content-Length of the download and downloadsize the running count of
     * written bytes; both are written on the download thread and read by the handler to update pd.
     */
    int filesize;														//文件大小
    int downloadsize;													//下载进度  
    ProgressDialog pd;
    
    
    @Override
    protected Dialog onCreateDialog(int id , Bundle args){
    	Dialog dialog = null ;
    	switch (id) {
		case DIALOG1:
			dialog = FreeUpdateDialog(this);
			break;
		}
    	return dialog ;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        
        // Without mounted external storage the activity closes at once, since both the book copy
        // and the update download write there.
        if (!existSDcard()) {														//判断手机的SD卡是否存在
    		Toast.makeText(getApplicationContext(),"没有找到SD卡!请先安装SD卡再重试！",Toast.LENGTH_SHORT).show();
    		finish();
    	}else{
    		// Defaults to true, so a missing preference counts as a first launch; only the guide's
    		// final button writes false.
    		first = sp.getBoolean("first", true);								//判断是否第一次登入
            if (first) {
            	new CopyAssetBookToSDcard(this).copyBooks2Sdcard();				//首次启动，解压内置书籍
            	viewpage = (ViewPager) this.findViewById(R.id.viewpager);
            	group = (ViewGroup) this.findViewById(R.id.viewGroup);
            	viewlist = new ArrayList<View>();
            	LayoutInflater mli = LayoutInflater.from(this);
            	View vi1 = mli.inflate(R.layout.view1, null);
            	View vi2 = mli.inflate(R.layout.view2, null);
            	View vi3 = mli.inflate(R.layout.view3, null);
            	viewlist.add(vi1);									    		//把滑动资源添加进viewlist
            	viewlist.add(vi2);
            	viewlist.add(vi3);
            	// One indicator dot per page; dot 0 starts highlighted to match the pager's
            	// initial page.
            	imgs = new ImageView[viewlist.size()];									//维护与viewlist一个大小的imageview数组
            	for (int i = 0; i < viewlist.size(); i++) {
            		img = new ImageView(this);
    				img.setLayoutParams(new ViewGroup.LayoutParams(10, 10));					//设置图片的显示大小
    				img.setPadding(10, 0, 10, 0);
    				imgs[i] = img;
    				if (i == 0) {
    					imgs[i].setBackgroundResource(R.drawable.set_unread_icon);
    				} else {
    					imgs[i].setBackgroundResource(R.drawable.set_unread_icon_disable);
    				}
    				group.addView(img);												//在ViewGroup中增加一个View 对象
    			}
            	// Pages are the three pre-inflated views. isViewFromObject works because
            	// instantiateItem returns the view itself as the page key.
            	PagerAdapter pageada = new PagerAdapter() {								//设置滑动资源适配器
    				@Override
    				public boolean isViewFromObject(View view, Object object) {
    					return view == object;										
    				}

    				@Override
    				public int getCount() {
    					return viewlist.size();
    				}

    				@Override
    				public void destroyItem(View container, int position,
    						Object object) {
    					((ViewPager) container).removeView(viewlist.get(position));
    				}

    				@Override
    				public CharSequence getPageTitle(int position) {
    					return null;
    				}

    				@Override
    				public Object instantiateItem(View container, int position) {
    					((ViewPager) container).addView(viewlist.get(position));
    					// The button is looked up only when the last page is built, after view3
    					// has been added to the pager inside the content view, so the activity's
    					// findViewById can reach it.
    					if (position == viewlist.size() - 1) {
    						Button send = (Button) findViewById(R.id.btn_go);
    						
    						send.setOnClickListener(new View.OnClickListener() {			//为底部的按钮增加点击事件
    							@Override
    							public void onClick(View v) {
    								Intent intent = new Intent(LoadingAct.this,TabAct.class);
    								startActivity(intent);
    								// The first-run flag is cleared only here, so leaving the
    								// guide before this button is pressed shows it again on the
    								// next launch.
    								SharedPreferences.Editor edit = sp.edit();
    								edit.putBoolean("first", false);
    								edit.commit();
    								finish();
    							}
    						});
    					}
    					return viewlist.get(position);
    				}
    			};
    			viewpage.setAdapter(pageada);													//向ViewPager中设置滑动资源适配器
    			viewpage.setOnPageChangeListener(new mListener());								//为ViewPager添加页面切换监听
            }else{
                load_img = (ImageView) findViewById(R.id.load_iv);
        		
        		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.loading_bg);
                BitmapDrawable bd = new BitmapDrawable(getResources(),bitmap);
                load_img.setBackgroundDrawable(bd);
        		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);		//透明度变化
        		alphaAnimation.setDuration(2000);
        		load_img.startAnimation(alphaAnimation);
                httpandJson = HttpandJson.getInstance();							//获得HttpandJson的实例对象
        		
        		// The handler is created on the main thread, so its messages run there.
        		handler = new LoadingHandler(this);														
        		
                new Thread(){
                	public void run() {
                		super.run();
                		// A network call, so it runs on the worker thread; a null result is
                		// treated the same as no update.
                		ver = httpandJson.getVersionInfo("http://www1.novel-site.example/api/wap/update.php");
            			try {
    						// Adds two seconds after the request returns, so the splash stays
    						// visible at least that long.
    						Thread.sleep(2000);
    						// Any version ID that differs from the hard-coded one, whether higher
    						// or lower, offers the update; otherwise code 4 goes straight to
    						// TabAct.
    						if (ver != null && !ver.getversionID().equals("2.1.1")) {
    							version = ver.getversionID();
                				updatemsg = ver.getversionMsg();
                				
                				Message msg = new Message();
                				msg.what = 0;
                				handler.sendMessage(msg);
            				}else{
            					Message msg = new Message();
            					msg.what = 4;
            					handler.sendMessage(msg);
            				}
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
                	};
                }.start();
		}
    	}
    }
    
    	/**
    	 * Holds the activity through a WeakReference so queued messages don't keep a finished
    	 * activity alive; messages arriving after it is collected are dropped.
    	 */
    	static class LoadingHandler extends Handler{
    		
    		private WeakReference<LoadingAct> mact ;
    		
    		public LoadingHandler(LoadingAct mAct){
    			mact = new WeakReference<LoadingAct>(mAct);
    		}
    		@Override
    		public void handleMessage(Message msg){
    			LoadingAct mAct = mact.get();
    			if (mAct == null) return;
    			switch (msg.what) {
    			case 0:
    				mAct.showDialog(DIALOG1);
    				break;
				case 1:
		          	mAct.pd.setMax(mAct.filesize);
					break;
				case 2:														
					mAct.pd.setProgress(mAct.downloadsize);						
		          	// Long arithmetic avoids int overflow on large files: 1,500,000 of 3,000,000
		          	// bytes gives 50. A zero or -1 Content-Length shows 0%.
		          	int result=mAct.filesize>0?(int)(mAct.downloadsize*100L/mAct.filesize):0;
		          	mAct.pd.setMessage(result+"%") ;
					break;
				case 3:
					mAct.pd.dismiss();
					break;
				case 4:
					Intent intent = new Intent(mAct,TabAct.class);	//跳转至TabAct界面
					mAct.startActivity(intent);
					mAct.finish();
					break;
				case 10:
					// Expects the text in msg.obj, as downloadThread supplies it through
					// obtainMessage(10, text).
					Toast.makeText(mAct, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
    		}
    	}
    
	/**
	 * Builds the non-cancelable update dialog, filled with version and updatemsg, which the worker
	 * thread set before posting code 0. Upgrading opens a spinner progress dialog and starts
	 * downloadThread; postponing posts code 4 to continue to TabAct.
	 */
	private Dialog FreeUpdateDialog(Context context) {
    	LayoutInflater factory = LayoutInflater.from(this);
    	final View textEntryView = factory.inflate(R.layout.update, null);			//获得更新界面
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	tv_version = (TextView)textEntryView.findViewById(R.id.version);			//控件：版本号
    	tv_forced_update = (TextView)textEntryView.findViewById(R.id.tv_forced_update);	//控件：版本更新文字
    	
    	tv_version.setText(version);
    	tv_forced_update.setText(updatemsg);
    	
    	builder.setTitle("版本信息：");
		builder.setView(textEntryView);
		builder.setCancelable(false);
		builder.setPositiveButton("立即升级",				//点击立即升级后，联网下载APK文件并安装
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
		          	// pd must be assigned before the thread starts, because the handler's cases 1
		          	// to 3 and openFile all use it.
		          	pd = new ProgressDialog(LoadingAct.this);
		            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		            pd.setTitle("下载中...");
		            pd.show();
		          	downloadThread dt = new downloadThread();
		          	dt.start();
				}
		});
		builder.setNegativeButton("以后升级",
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
		});
		
		return builder.create();
    }
    
    /**
     * Downloads the package that ver points to. On failure it dismisses the progress dialog, shows
     * a toast and continues to TabAct, in that order; otherwise it hands the file to the
     * installer.
     */
    class downloadThread extends Thread{
    	
    	@Override
    	public void run(){
    		updateurl = ver.getversionUrl();
    		File file = downLoadFile(updateurl);			//获得下载文件路径
    		if (file == null) {								//下载失败：提示后进入主界面
    			sendMsg(3);
    			handler.sendMessage(handler.obtainMessage(10, "下载失败!"));
    			sendMsg(4);
    			return;
    		}
          	openFile(file);									//执行安装程序
    	}
    }
    
    /**
     * Returns the file in path named after the version ID, or null on a malformed URL or any I/O
     * error. If a file of that name already has exactly Content-Length bytes, it is returned
     * without reading the body. Otherwise the body is copied in 256-byte chunks, with code 2
     * posted after every chunk.
     */
    protected File downLoadFile(String httpUrl) {  
		String fileName = "Valdelio v"+ver.getversionID()+".apk" ;
        //创建下载文件缓存的文件夹
        File tmpFile = new File( path);
        if(!tmpFile.exists() ){
        	tmpFile.mkdirs();
        }
        //新建文件
        final File file = new File( path+"/"+fileName );
        try {
			URL url = new URL(httpUrl); 
			try {
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				InputStream is = conn.getInputStream();
				this.filesize = conn.getContentLength();
				// Reuse check: a 4,200,000-byte file on disk with a Content-Length of 4,200,000
				// skips the download. A Content-Length of -1 never matches, since a file length is
				// never negative.
				if(file.exists()&&file.length()==this.filesize){
					is.close();
					conn.disconnect();
					return file;
				}
				
				FileOutputStream fos = new FileOutputStream(file);	//写入文件输出流
				 byte[] buf = new byte[256];  				//字节缓冲区
				 
				this.downloadsize = 0;
				// Code 1 sets the progress maximum from filesize before the first chunk is posted.
				sendMsg(1);									//设置进度条最大值为文件大小
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(getApplicationContext(),"下载失败!",Toast.LENGTH_SHORT).show();
				} else {
					while (count <= 100) {							//根据读取的数据大小并更新下载进度，写出字节流到刚才设置的路径中
						if (is != null) {
							int numRead = is.read(buf);
							// A read of -1 (end of stream) or 0 ends the copy.
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
								downloadsize += numRead;
								sendMsg(2);
							}
						} else {
							break;
						}
					}
				}
				conn.disconnect();								//断开连接
				fos.close();									
				is.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    			return null;
    		}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
        // Code 3 dismisses the progress dialog on the normal path; the null-returning paths leave
        // that to downloadThread.
        sendMsg(3);
        return file; 
    }
    
    /**
	 * 主activity进行显示
	 * @param flag
	 */
	private void sendMsg(int flag){
		// Posting rather than calling UI methods directly is what lets the background threads
		// trigger these changes safely on the main thread.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * Hands the package to the system installer through ACTION_VIEW with the package-archive MIME
	 * type; FLAG_ACTIVITY_NEW_TASK is added because this runs from downloadThread rather than from
	 * a UI callback.
	 */
	private void openFile(File file) {
		pd.dismiss();								//结束掉进度条对话框
		Intent intent  = new Intent();    
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);       
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");   //设置属性
	    startActivity(intent);    
         close();
	}
	
	/**
	 * True only in the MEDIA_MOUNTED state; read-only or absent storage both return false.
	 */
	public static boolean existSDcard() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			return true;
		} else
			return false;
	}
	
	 class mListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {				//切换页面后，更新小圆点的显示
				// Highlights the selected page's dot and greys all others: selecting page 2 of 3
				// lights imgs[2] and dims imgs[0] and imgs[1].
				for (int i = 0; i < imgs.length; i++) {
					imgs[arg0].setBackgroundResource(R.drawable.set_unread_icon);
					if (arg0 != i) {
						imgs[i].setBackgroundResource(R.drawable.set_unread_icon_disable);
					}
				}

			}
		}
	 
	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			BitmapDrawable bd = (BitmapDrawable)load_img.getBackground();
			// The background is detached before recycling so the view never draws a recycled
			// bitmap.
			load_img.setBackgroundResource(0);
			bd.setCallback(null);
			bd.getBitmap().recycle();
			System.gc();
			}
		catch(Exception e){}
	}
}
