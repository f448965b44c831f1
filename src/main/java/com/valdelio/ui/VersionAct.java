/*
 * Checks a server for a newer app build and, if the user agrees, downloads the APK and hands it to
 * the system installer. A button click starts VersionThread, which stores the fetched Version in a
 * field and posts what 0. The handler on the main thread then compares the id and, if it differs,
 * copies the id and text into fields that FreeUpdateDialog reads when dialog 1 is built. The
 * positive button shows pd and starts downloadThread, whose downLoadFile posts 1, 2 and 3 to set,
 * advance and dismiss the progress before openFile runs. version, filesize, downloadsize and pd
 * are written on worker threads and read by the handler.
 */
package com.valdelio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;
import com.valdelio.data.Version;
import com.valdelio.net.HttpandJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionAct extends BaseActivity {

	private static final int DIALOG1 = 1;
	private static final String URL_STRING = "http://update.example/api/wap/update.php";
	/**
	 * Downloaded APKs are kept in this directory on external storage; downLoadFile creates it on
	 * first use.
	 */
	private static final String path = Environment.getExternalStorageDirectory()
			.toString() + "/ValdeLio/update";
	
	private Version version;
	private HttpandJson httpandJson;
	
	private Handler handler;
	private Button version_btn;
	private Button back_btn;
	
	/**
	 * Total and received byte counts of the current download, written by downLoadFile on its
	 * thread and read by the handler for messages 1 and 2.
	 */
	int filesize;
	int downloadsize;
	ProgressDialog pd;
	
	TextView tv_version;
	TextView tv_forced_update;
	
	private String updatemsg="";
	private String versionstr="";
	private String updateurl="";
	
	/**
	 * Activity calls this only the first time showDialog(DIALOG1) runs; later calls show the same
	 * dialog, whose text was taken from versionstr and updatemsg at that first build.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG1:
			dialog = FreeUpdateDialog(this);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_layout);

		version_btn = (Button) findViewById(R.id.btn_version);
		back_btn = (Button) findViewById(R.id.btn_back);
		
		httpandJson = HttpandJson.getInstance();
		handler = new VersionHandler(this);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		version_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VersionThread vt = new VersionThread();
				vt.start();
			}
		});
		
	}
	
	
/**
 * Static class holding only a weak reference, so queued messages do not keep a finished activity
 * alive; a message that arrives after the activity is gone is dropped.
 */
private static class VersionHandler extends Handler {
	private WeakReference<VersionAct> mact;

	public VersionHandler(VersionAct mAct) {
		mact = new WeakReference<VersionAct>(mAct);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		VersionAct mAct = mact.get();
		if (mAct == null) return;
		switch (msg.what) {
		case 0:
			if (mAct.version != null) {
				// Only an exact match with this id counts as up to date; every other id from the
				// server opens the update dialog.
				if(mAct.version.getversionID().equals("2.1.1")){
					Toast.makeText(mAct, "已经是最新版本！", Toast.LENGTH_SHORT).show();
				}else
				{
					mAct.versionstr = mAct.version.getversionID();
					mAct.updatemsg = mAct.version.getversionMsg();
					mAct.showDialog(DIALOG1);
				}
			}
			break;
		case 1: 
			mAct.pd.setMax(mAct.filesize);//设置ProgressDialog最大值
			break;
		case 2: 
			mAct.pd.setProgress(mAct.downloadsize);//设置ProgressDialog当前值
			// The product uses long so large files cannot overflow int: 30,000,000 received of
			// 60,000,000 gives 3,000,000,000 / 60,000,000 = 50. A filesize of zero or less, as
			// when the server sends no length, shows 0%.
			int result = mAct.filesize > 0 ? (int) (mAct.downloadsize*100L/mAct.filesize) : 0;//计算出当前进度的百分比
            mAct.pd.setMessage(result+"%");//设置ProgressDialog显示内容为百分比
			break;
		case 3: 
			mAct.pd.dismiss();
			break;
		case 10:
			// msg.obj carries the text to show; downloadThread sends its failure notice this way.
			Toast.makeText(mAct, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}
}

private class VersionThread extends Thread {
	@Override
	public void run() {
		// 开始判断版本
		super.run();
		// Runs off the main thread because it does network I/O; the result is handed over through
		// the field, and what 0 tells the handler to read it.
		version = httpandJson.getVersionInfo(URL_STRING);
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
	
// 发起更新提示对话框
private Dialog FreeUpdateDialog(Context context) {
	// 获取布局
	LayoutInflater inflater = LayoutInflater.from(this);
	// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
	View textEntryView = inflater.inflate(R.layout.update, null);

	// 构建一个对话框
	AlertDialog.Builder builder = new AlertDialog.Builder(context);

	tv_version = (TextView) textEntryView.findViewById(R.id.version);
	tv_forced_update = (TextView) textEntryView.findViewById(R.id.tv_forced_update);
	
	tv_version.setText(versionstr);
	tv_forced_update.setText(updatemsg);
	
	builder.setTitle("版本信息：");
	builder.setView(textEntryView);
	builder.setCancelable(false);

	// 设置按钮
	builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			pd = new ProgressDialog(VersionAct.this);
			// 设置对话框的风格
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("下载中...");				
			pd.show();//显示ProgressDialog
			downloadThread dt = new downloadThread();
			dt.start();//开始下载新版本文件
		}
	});
	builder.setNegativeButton("以后升级", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Message msg = new Message();      
			msg.what = 4;       
			handler.sendMessage(msg);                                                                  
		}
	});

	return builder.create();// 生成对话框
}

class downloadThread extends Thread {
	@Override
	public void run() {
			// Reads the url from the Version stored by the check, which is set before the dialog
			// offering this download can appear.
			updateurl = version.getversionUrl();
			File file = downLoadFile(updateurl);// 下载版本文件
			if (file == null) {// 下载失败就提示，不交给安装程序
				sendMsg(3);
				handler.sendMessage(handler.obtainMessage(10, "下载失败!"));
				return;
			}
			openFile(file);// 打开新版本文件
		}
}

// 下载新版本文件
protected File downLoadFile(String httpUrl) {
	String fileName = "Valdelio v"+version.getversionID()+".apk";//生成新版本的文件名字
	File tmpFile = new File(path);// 新建文件路径对象
	if (!tmpFile.exists()) {// 如果路径不存在就创建对应的路径
		tmpFile.mkdirs();
	}
	final File file = new File(path + "/" + fileName);// 生成新的文件路径名
	URL url;
	try {
		url = new URL(httpUrl);
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			// filesize is -1 when the server sends no length, so no existing file can match and
			// the download runs. An existing file whose length equals the reported size is taken
			// as complete and returned without downloading.
			filesize = conn.getContentLength();
			//如果文件已存在
			if(file.exists()) 
			{
				//如果文件的大小跟连接上的文件大小一致就直接返回文件
				if(file.length() == filesize) {
					is.close();
					conn.disconnect();
					return file;
				}
			}
			FileOutputStream fos = new FileOutputStream(file);
			// The body is copied in 256-byte chunks; each chunk is added to downloadsize and what
			// 2 is posted so the handler redraws the percentage. A read returning 0 or less ends
			// the loop.
			byte[] buf = new byte[256];
			downloadsize=  0;
			sendMsg(1);//第一次就执行
			conn.connect();
			double count = 0;
			if (conn.getResponseCode() < 400) {
				while (count <= 100) {
					if (is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0)
						//文件读取完成，发消息关闭进度条，
							break;
						else {
							fos.write(buf, 0, numRead);
						}
						downloadsize += numRead;
						sendMsg(2);//文件读取过程中就执行
					} else
						break;
				}
			} else {
				Toast.makeText(getApplicationContext(), "下载失败!", Toast.LENGTH_SHORT)
						.show();
			}		
			conn.disconnect();
			fos.close();
			is.close();
		} catch (IOException e) {
			// Any I/O failure returns null, which downloadThread answers by dismissing pd and
			// showing a failure toast.
			e.printStackTrace();
			return null;
		}
		
	} catch (MalformedURLException e2) {
		e2.printStackTrace();
		return null;
	}
	sendMsg(3);//发消息完成进度条消失
	return file;
}
	/**
	 * Posts a bare what code; it has an effect only if VersionHandler.handleMessage has a case for
	 * it.
	 */
	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
		}

// 打开新版本apk文件安装从而替换新版本
private void openFile(File file) {
	pd.dismiss();// 结束掉进度条对话框
	Intent intent = new Intent();
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.setAction(Intent.ACTION_VIEW);
	// 调用系统安装程序安装APK文件，MIME 的类型为"application/vnd.android.package-archive"
	intent.setDataAndType(Uri.fromFile(file),
			"application/vnd.android.package-archive");
	startActivity(intent);
	close();
}

}
