/*
 * Posts userid and ochapterid, plus a random parameter, to the url field. Returns the GBK-decoded
 * body, or an empty string when the status is not 200 or any exception is thrown.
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

public class HttpBuyOrNot
{
      //定义一个访问网络的url
	private String url = "";
	//这个方法是返回返回的json数据
	public String getbuyresult(String userid,String ochapterid)
	{
		String userurl=userid;
		String ochapterurl=ochapterid;
		String result_url = "";
		//连接网络
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(url);

		// 一个随机数
		double a = Math.random();  //这个输出的是0至1之间的数字
		//ArrayList装上你要发送的参数
		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		parm.add(new BasicNameValuePair("parm", "post"));
		parm.add(new BasicNameValuePair("userid", userurl));
		parm.add(new BasicNameValuePair("ochapterid",ochapterurl));
		// Unlike the purchase request, this one carries no sign parameter, only the ids and the
		// random value.
		parm.add(new BasicNameValuePair("a", String.valueOf(a)));

		String result = "";
		try
		{
              //将参数给服务器发过去的
			httpRequest.setEntity(new UrlEncodedFormEntity(parm, "gbk"));

			//发送请求并获取响应
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			//判断服务器是否返回正确的的状态码，200为正确状态码
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				result_url = result_url + EntityUtils.toString(httpResponse.getEntity());
				// EntityUtils falls back to ISO-8859-1 when no charset is declared, so taking
				// those bytes back and decoding them as GBK recovers the text.
				result=new String(result_url.getBytes("ISO-8859-1"),"GBK");

			} 
			else
			{
				result="";
			}
		} 
		catch (Exception e)
		{
			result="";

		}
		return result;
	}

}
