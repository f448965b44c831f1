/*
 * Posts a login form with username and password to a checklogin endpoint, or to a URL given at
 * construction. It returns the raw body, or an empty string on a non-200 status or any failure.
 */
package com.valdelio.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class Httplogin{
	
	private String urls="http://user1.novelhub.example/api/wap/checklogin.php";
	public Httplogin()
	{		
	}
	/**
	 * Only urls is kept. The username and password arguments are not stored and must be passed
	 * again to getJsonFromHttp.
	 */
	public Httplogin(String urls,String username,String password)
	{
		this.urls=urls;

	}	
	/**
	 * Parameters are GBK form-encoded along with a random a. Unlike the HttpandJson readers, the
	 * reply is returned as EntityUtils decoded it, with no GBK re-decoding.
	 */
	public String getJsonFromHttp(String username,String password)
	{
		String resultfromHttp="";
		double a=Math.random();
		HttpClient httpClient=new DefaultHttpClient();
		HttpPost httpRequest=new HttpPost(urls);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param","post"));
		params.add(new BasicNameValuePair("username",username));
		params.add(new BasicNameValuePair("password",password));
		params.add(new BasicNameValuePair("a",String.valueOf(a)));
		try
		{
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"gbk"));
			HttpResponse httpResponse=httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				resultfromHttp+=EntityUtils.toString(httpResponse.getEntity());
			}
			else 
				resultfromHttp="";			
		}
		catch(UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			resultfromHttp="";
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
			resultfromHttp="";
		}
		catch(IOException e)
		{
			e.printStackTrace();
			resultfromHttp="";
		}
		// Reached on every path, because each exception is caught and turned into an empty result.
		httpClient.getConnectionManager().shutdown();
		return resultfromHttp;
	}
}
