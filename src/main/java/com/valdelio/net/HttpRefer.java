/*
 * Posts an author form (userid, name, qq, phone, writer) to a fixed endpoint and returns the
 * response body as a string. It returns an empty string on a non-200 status or on any encoding,
 * protocol or I/O failure. Each call builds and shuts down its own HttpClient, so no connection
 * state survives between calls.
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

public class HttpRefer{
	
	private String urls="http://user1.novelhub.example/api/wap/author.php";
	
	
	public String getJsonFromRefer(String userid,String name,String qq,String phone,String writer)
	{
		String resultfromHttp="";
		// A fresh random double goes out as parameter a, so no two request bodies are identical,
		// for example a=0.4821.
		double a=Math.random();
		HttpClient httpClient=new DefaultHttpClient();
		HttpPost httpRequest=new HttpPost(urls);
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param","post"));
		params.add(new BasicNameValuePair("userid",userid));
		params.add(new BasicNameValuePair("name",name));
		params.add(new BasicNameValuePair("qq",qq));
		params.add(new BasicNameValuePair("phone",phone));
		params.add(new BasicNameValuePair("writer",writer));
		params.add(new BasicNameValuePair("a",String.valueOf(a)));
		try
		{
			// Form values are encoded as GBK, so non-ASCII names and phone text reach the server
			// as GBK percent-escapes.
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"gbk"));
			HttpResponse httpResponse=httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				resultfromHttp+=EntityUtils.toString(httpResponse.getEntity());
				// EntityUtils.toString decodes as ISO-8859-1 when the response names no charset.
				// Turning that back into bytes with ISO8859_1 recovers the raw body, which is then
				// read as GB2312.
				resultfromHttp=new String(resultfromHttp.getBytes("ISO8859_1"),"GB2312");				
			}
			else 
				resultfromHttp="";			
		}
		catch(UnsupportedEncodingException ex){
			resultfromHttp="";
            ex.printStackTrace();

		}
		catch(ClientProtocolException e)
		{
			resultfromHttp="";
			e.printStackTrace();
		}
		catch(IOException e)
		{
			resultfromHttp="";
			e.printStackTrace();
		}
		// Shutdown runs on every path, because all three exception types are caught above.
		httpClient.getConnectionManager().shutdown();
		return resultfromHttp;
	}
}
