/*
 * Blocking multipart POST of a volume heading to the volume edit endpoint, with fields articleid,
 * chaptername and sign; the reply is decoded as GBK. The name is GBK-percent-encoded once, and
 * that same encoded string is both signed and sent, so the signature covers the encoded form, not
 * the raw name. Exceptions go to the caller.
 */
package com.valdelio.net;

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
 * Sends a new volume heading of a book, signed like Upload.
 */
public class RollUp {
	private String urlServer = "http://read1.novelhub.example/api/wap/volumeedit.php";

	public String post(String bookid, String volumeName) throws ClientProtocolException, IOException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlServer);

		// Example: a space becomes "+", and each Chinese character becomes its two GBK bytes as
		// %XX pairs.
		String name = URLEncoder.encode(volumeName, "gbk");
		// 签名：书号+卷名+密钥 的MD5
		String signature = Md5.getMd5Value(bookid.concat(name).concat("YOUR_SIGN_KEY"));

		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("articleid", new StringBody(bookid));
		mpEntity.addPart("chaptername", new StringBody(name));
		mpEntity.addPart("sign", new StringBody(signature));
		httppost.setEntity(mpEntity);

		String sResponse = "";
		// There is no status check, so an error page is returned as text just like a normal reply.
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null)
			sResponse = EntityUtils.toString(resEntity, "gbk");
		httpclient.getConnectionManager().shutdown();
		return sResponse;
	}
}
