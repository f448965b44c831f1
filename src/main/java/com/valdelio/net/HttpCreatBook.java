/*
 * Sends a book edit request carrying the user, article, book name, site and sort ids, plus a
 * random value, as a GBK form post. Returns the GBK-decoded response body, or an empty string on a
 * non-200 status or an I/O or encoding failure.
 */
package com.valdelio.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpCreatBook
{

      //定义访问网络的url
	private String urls = "http://read1.reader.example/api/wap/articleedit.php";
    
	/**
	 * Kept as a field between calls. If encoding fails, it keeps the previous call's value, or
	 * null on the first call.
	 */
	private String booknames;
	
	//这个方法是获取网络json数据的
	public String getJsonFromHttp(String userid,String articleid,String bookname,String siteid,String sortid)
	{
		String userurl=userid;
		String articleidurl=articleid;
		String result_url = "";
		double a=Math.random();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(urls);

		try
		{  // 书名含中文，转成gbk编码
			// The name is percent-encoded here and form-encoded again by UrlEncodedFormEntity, so
			// it travels encoded twice. For example, a space becomes + here and then %2B in the
			// body.
			booknames=URLEncoder.encode(bookname,"gbk");
		} 
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		// 使用NameValuePair来保存要传递的Post参数
        List<NameValuePair> params = new ArrayList<NameValuePair>(); 
        
        params.add(new BasicNameValuePair("param", "post"));    
        params.add(new BasicNameValuePair("userid", userurl));
        params.add(new BasicNameValuePair("articleid", articleidurl));
        params.add(new BasicNameValuePair("articlename",booknames));
        params.add(new BasicNameValuePair("siteid", siteid));
        params.add(new BasicNameValuePair("sortid",sortid));
        params.add(new BasicNameValuePair("a", String.valueOf(a)));

		String result = "";
		try
		{
			// 设置httpRequest要发送的数据 
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"gbk"));

			// 发送数据到服务端并返回数据
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				result_url = result_url + EntityUtils.toString(httpResponse.getEntity());
				// With no declared charset, EntityUtils decodes as ISO-8859-1, so getting those
				// bytes back and decoding them as GBK restores the server's text.
				result = new String(result_url.getBytes("ISO-8859-1"), "GBK");
			} else
			{
				result = "";
			}

		} 
		catch (UnsupportedEncodingException e)
		{
			// Every failure path logs the error and returns an empty string, the same value as a
			// non-200 status.
			e.printStackTrace();
			result = "";
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			result = "";
			
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			result = "";
			
		}

		return result;
	}

}
