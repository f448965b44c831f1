/*
 * Reads a chapter's text from the write folder on external storage and GBK-percent-encodes it
 * together with its title and notice. It signs the encoded values, posts them as multipart fields
 * and returns the reply decoded as GBK. A missing file or a network failure throws to the caller,
 * and no status check is made.
 */
package com.valdelio.net;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Upload's twin for VIP chapters: the same file, fields and signature, plus the obookid.
 */
public class VipUpload {
	/**
	 * Chapter files sit at SDPATH + bookid + "/" + title + ".txt"; the base path is fixed when the
	 * class loads.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory().toString()+"/ValdeLio/write/txt/";
	private String urlServer = "http://book1.novelhub.example/api/wap/vipchapteredit.php";

	public String post(String title, String obookid, String notice, String bookid, String chapterorder) throws ClientProtocolException, IOException, JSONException {
		// The raw title builds the path here, before it is replaced by its encoded form below;
		// encoding it earlier would open a different file name.
		FileInputStream mmFile = new FileInputStream(SDPATH + bookid + "/" + title + ".txt");
		byte[] bytes = new byte[mmFile.available()];
		mmFile.read(bytes);
		mmFile.close();
		// File bytes are decoded as UTF-8 before being GBK-encoded, so the saved chapter text has
		// to be UTF-8.
		String content = URLEncoder.encode(new String(bytes, "UTF-8"), "gbk");
		title = URLEncoder.encode(title, "gbk");
		notice = URLEncoder.encode(notice, "gbk");

		// 签名：书号+章节序号+章节名+内容+公告+密钥 的MD5
		String signature = Md5.getMd5Value(bookid.concat(chapterorder).concat(title).concat(content)
				.concat(notice).concat("YOUR_SIGN_KEY"));

		MultipartEntity mpEntity = new MultipartEntity();
		// obookid is sent in the body but is not part of the signature.
		mpEntity.addPart("obookid", new StringBody(obookid));
		mpEntity.addPart("articleid", new StringBody(bookid));
		mpEntity.addPart("chapterorder", new StringBody(chapterorder));
		mpEntity.addPart("chaptername", new StringBody(title));
		mpEntity.addPart("content", new StringBody(content));
		mpEntity.addPart("notice ", new StringBody(notice));
		mpEntity.addPart("sign", new StringBody(signature));

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlServer);
		httppost.setEntity(mpEntity);
		String sResponse = "";
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null)
			sResponse = EntityUtils.toString(resEntity, "gbk");
		httpclient.getConnectionManager().shutdown();
		return sResponse;
	}
}
