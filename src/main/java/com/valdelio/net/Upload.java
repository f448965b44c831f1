/*
 * Uploads one chapter. It reads a text file saved under external storage, percent-encodes its
 * text, title and notice as GBK, signs them, and posts everything as a multipart form, returning
 * the reply. File and network errors propagate to the caller through the throws clause of post.
 */
package com.valdelio.net;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class Upload {
	/**
	 * Evaluated once, when the class loads, from the external storage directory.
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory().toString()+"/ValdeLio/write/txt/";
	private String pathToOurFile;
	private String urlServer = "http://read1.novelhub.example/api/wap/chapteredit.php";

	public Upload() {

	}

	/**
	 * The file is located at SDPATH/bookid/title.txt using the unencoded title, so the path must
	 * be built before title is encoded below. For example, bookid 12 and title Ch1 give SDPATH
	 * plus 12/Ch1.txt.
	 */
	public String post(String title, String bookid, String notice, String chapterorder) throws ClientProtocolException,IOException, JSONException {

		//上传文件
		pathToOurFile = SDPATH+bookid+"/"+title+".txt";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(urlServer);

        FileInputStream mmFile = new FileInputStream(pathToOurFile);
		byte[] bytes = new byte[mmFile.available()];
		mmFile.read(bytes); // 读文件到数组
		mmFile.close();
		// The file is read as UTF-8 and then sent as GBK percent-escapes.
		String contents = new String(bytes, "UTF-8");
		String content = URLEncoder.encode(contents, "gbk");

		title = URLEncoder.encode(title,"gbk");
		notice = URLEncoder.encode(notice,"gbk");
		MultipartEntity mpEntity = new MultipartEntity();//文件传输

		// 签名：书号+章节序号+章节名+内容+公告+密钥 的MD5
		String GUID = "YOUR_SIGN_KEY";
        String gBookIDAndChapterOrderString = bookid.concat(chapterorder);
        String gBookIDChapterOrderAndChapterName = gBookIDAndChapterOrderString.concat(title);
		String gBookIDChapterOrderChapterContent = gBookIDChapterOrderAndChapterName.concat(content).concat(notice);
		// Signing happens after encoding, so the hashed title, content and notice match the values
		// sent in the parts. For example, bookid 12 and chapterorder 3 make the signed string
		// begin with 123.
		String NeedMD5String =  gBookIDChapterOrderChapterContent.concat(GUID);
		String signature = Md5.getMd5Value(NeedMD5String);

		mpEntity.addPart("articleid",new StringBody(bookid));
		mpEntity.addPart("chapterorder",new StringBody(chapterorder));
		mpEntity.addPart("chaptername", new StringBody(title));
		mpEntity.addPart("content", new StringBody(content));
		mpEntity.addPart("notice ", new StringBody(notice));
		mpEntity.addPart("sign", new StringBody(signature));

		httppost.setEntity(mpEntity);

		// Both timeouts are set before execute, so they apply to this request; these HttpClient
		// parameters are in milliseconds.
		httpclient.getParams().setParameter("http.connection.timeout", 100000);
		httpclient.getParams().setParameter("http.socket.timeout", 50000);

		String sResponse = "";
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();

		if (resEntity != null)
			sResponse = EntityUtils.toString(resEntity, "gbk");

		if (resEntity != null)
			resEntity.consumeContent();

		httpclient.getConnectionManager().shutdown();
		return sResponse;
	}
}
