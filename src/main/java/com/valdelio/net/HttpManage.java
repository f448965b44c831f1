/*
 * Blocking form POST helper: it sends param=post, the given userid and a random number, and
 * returns the response text only when the status is 200.
 */
package com.valdelio.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpManage {
	/**
	 * Posts the user id and returns the body as read, not re-decoded: callers decode the GBK
	 * text themselves. Any failure gives "".
	 */
	public String getJsonFromHttp(String urls, String userid) {
		String resultfromHttp = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(urls);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", "post"));
		params.add(new BasicNameValuePair("userid", userid));
		// A fresh random value per call makes each request body differ from the previous one.
		params.add(new BasicNameValuePair("a", String.valueOf(Math.random())));
		try {
			// Form fields are percent-encoded in GBK, so a non-ASCII user id is sent in that
			// charset.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "gbk"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Without a charset argument, toString uses the entity's declared charset or falls
				// back to ISO-8859-1, which is why callers re-decode the text. Any status other
				// than 200 leaves the empty string.
				resultfromHttp = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultfromHttp = "";
		}
		return resultfromHttp;
	}
}
