/*
 * Wraps server endpoints that answer in JSON and turns their replies into BookInfo, CommentInfo,
 * AuthorInfo, Version and ADInfo objects. Each reader builds a URL, calls getJsonFromHttp to POST
 * and fetch the body, then parses it with org.json. A parse failure returns null rather than a
 * partial result, and that includes the empty string getJsonFromHttp returns after a failed
 * request. getCommentJsonString is the one writer: it posts a comment and hands back the raw
 * reply. Every request opens and shuts down its own HttpClient, and the only shared state is the
 * lazily created instance.
 */
package com.valdelio.net;

import com.valdelio.data.ADInfo;
import com.valdelio.data.AuthorInfo;
import com.valdelio.data.BookInfo;
import com.valdelio.data.CommentInfo;
import com.valdelio.data.Version;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpandJson {
	/**
	 * Created on the first getInstance call and returned unchanged afterwards; the class has no
	 * other fields.
	 */
	private static HttpandJson httpandJson;  
	public static HttpandJson getInstance(){  
	    if(httpandJson==null){  
	    	httpandJson = new HttpandJson();  
	    }  
	    return httpandJson;  
	}  
	
//HttpClient取得访问链接返回的JSON
public String getJsonFromHttp(String urls,int pagenum) {
	String resultfromHttp="";
	double a=Math.random();
	
	HttpClient httpClient=new DefaultHttpClient();
	HttpPost httpRequest=new HttpPost(urls);
	List<NameValuePair> params=new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("a",String.valueOf(a)));
	if(pagenum!=0)
		params.add(new BasicNameValuePair("page",String.valueOf(pagenum)));
	try
	{
		// ISO-8859-1 suffices for the body because its only parameters are numbers.
		httpRequest.setEntity(new UrlEncodedFormEntity(params,"ISO-8859-1"));
		HttpResponse httpResponse=httpClient.execute(httpRequest);
		if(httpResponse.getStatusLine().getStatusCode()==200)
		{
			resultfromHttp+=EntityUtils.toString(httpResponse.getEntity());
			// toString falls back to ISO-8859-1 when the response gives no charset, so getBytes
			// with that same charset restores the original bytes before they are decoded as GBK.
			resultfromHttp=new String(resultfromHttp.getBytes("ISO-8859-1"),"GBK");				
		}
		else 
			resultfromHttp="";			
	}
	catch(UnsupportedEncodingException e1)
	{
		e1.printStackTrace();
	}
	catch(ClientProtocolException e)
	{
		e.printStackTrace();
	}
	catch(IOException e)
	{
		e.printStackTrace();
	}
	httpClient.getConnectionManager().shutdown();
	return resultfromHttp;
}

/**
 * Returns the books for a search. The result is null when the reply cannot be parsed, and an empty
 * list when books is an empty array.
 */
public List<BookInfo> getSearchBookList(String keyWord,int page_Num)
{
	List<BookInfo> booklist = new ArrayList<BookInfo>();
	String UriAPI="http://www1.novelhub.example/api/wap/search.php?keyword=%s&page=%s";
	try{
		// The keyword is percent-encoded as GBK before it enters the query, so a space becomes +.
		// If GBK were unsupported, the raw keyword would be used.
		keyWord=URLEncoder.encode(keyWord,"gbk");
	}
	catch(UnsupportedEncodingException e1)
	{
		e1.printStackTrace();
	}
	// page_Num appears in the query string and, when nonzero, again in the POST body.
	String urls=String.format(UriAPI, keyWord,page_Num);
	String jsonstring=getJsonFromHttp(urls,page_Num);
	try {
		JSONObject json = new JSONObject(jsonstring);
		// A missing books key throws JSONException and yields null. A books value that is not an
		// array fails the cast with ClassCastException, which this handler does not catch.
		JSONArray jsonarray=(JSONArray) json.get("books");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			BookInfo bookinfo = new BookInfo();
			// articleid, cover and articlename are required, and if any is missing, getString
			// throws and the whole list becomes null. intro, author and sort default to empty
			// strings.
			bookinfo.setbookid(objtemp.getString("articleid"));
			bookinfo.setbookcover(objtemp.getString("cover"));
			bookinfo.setbookname(objtemp.getString("articlename"));
			if(objtemp.has("intro"))
				bookinfo.setintroduce(objtemp.getString("intro"));
			else  			
				bookinfo.setintroduce("");
			if(objtemp.has("author"))
				bookinfo.setauthor(objtemp.getString("author"));
			else
				bookinfo.setauthor("");
			if(objtemp.has("sort"))
				bookinfo.setsort(objtemp.getString("sort"));
			else
				bookinfo.setsort("");
			// Every book parsed here is tagged online.
			bookinfo.setbooktype("online");
			booklist.add(bookinfo);
		}
	} catch (JSONException e) {
		booklist=null;
		e.printStackTrace();
	}
	return booklist;
}

/**
 * Parses exactly like getSearchBookList, for the books of userid, which is placed into the URL
 * without encoding.
 */
public List<BookInfo> getAuthorBookList(String userid,int pagenum)
{
	List<BookInfo> booklist = new ArrayList<BookInfo>();
	String UriAPI="http://www1.novelhub.example/api/wap/article.php?userid=%s&page=%s";
	String urls=String.format(UriAPI, userid,pagenum);
	String jsonstring=getJsonFromHttp(urls,pagenum);
	try {
		JSONObject json = new JSONObject(jsonstring);
		JSONArray jsonarray=(JSONArray) json.get("books");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			BookInfo bookinfo = new BookInfo();
			bookinfo.setbookid(objtemp.getString("articleid"));
			bookinfo.setbookcover(objtemp.getString("cover"));
			bookinfo.setbookname(objtemp.getString("articlename"));
			if(objtemp.has("intro"))
				bookinfo.setintroduce(objtemp.getString("intro"));
			else
				bookinfo.setintroduce("");
			if(objtemp.has("author"))
				bookinfo.setauthor(objtemp.getString("author"));
			else
				bookinfo.setauthor("");
			if(objtemp.has("sort"))
				bookinfo.setsort(objtemp.getString("sort"));
			else
				bookinfo.setsort("");
			bookinfo.setbooktype("online");
			booklist.add(bookinfo);
		}
	} catch (JSONException e) {
		e.printStackTrace();
		booklist=null;
	}
	return booklist;
}

/**
 * Lists one sort id page by page; the reply is parsed exactly as in getSearchBookList.
 */
public List<BookInfo> getBookListFromSort(String sortid,int pagenum)
{
	List<BookInfo> booklist = new ArrayList<BookInfo>();
	String UriAPI="http://www1.novelhub.example/api/wap/rank.php?type=sort&sortid="+"%s&page=%s";
	String urls=String.format(UriAPI, sortid,pagenum);
	String jsonstring=getJsonFromHttp(urls,pagenum);
	try {
		JSONObject json = new JSONObject(jsonstring);
		JSONArray jsonarray=(JSONArray) json.get("books");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			BookInfo bookinfo = new BookInfo();
			bookinfo.setbookid(objtemp.getString("articleid"));
			bookinfo.setbookcover(objtemp.getString("cover"));
			bookinfo.setbookname(objtemp.getString("articlename"));
			if(objtemp.has("intro"))
				bookinfo.setintroduce(objtemp.getString("intro"));
			else
				bookinfo.setintroduce("");
			if(objtemp.has("author"))
				bookinfo.setauthor(objtemp.getString("author"));
			else
				bookinfo.setauthor("");
			if(objtemp.has("sort"))
				bookinfo.setsort(objtemp.getString("sort"));
			else
				bookinfo.setsort("");
			bookinfo.setbooktype("online");
			booklist.add(bookinfo);
		}
	} catch (JSONException e) {
		e.printStackTrace();
		booklist=null;
	}
	return booklist;
}

/**
 * Fetches a ranking by type with no paging, since passing 0 keeps page out of both the URL and the
 * body.
 */
public List<BookInfo> getBookListFromType(String pagetype)
{

	List<BookInfo> booklist = new ArrayList<BookInfo>();
	String UriAPI="http://www1.novelhub.example/api/wap/rank.php?type=%s";
	String urls=String.format(UriAPI, pagetype);
	String jsonstring=getJsonFromHttp(urls,0);
	try {
		JSONObject json = new JSONObject(jsonstring);
		JSONArray jsonarray=(JSONArray) json.get("books");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			BookInfo bookinfo = new BookInfo();
			bookinfo.setbookid(objtemp.getString("articleid"));
			bookinfo.setbookcover(objtemp.getString("cover"));
			bookinfo.setbookname(objtemp.getString("articlename"));
			if(objtemp.has("intro"))
				bookinfo.setintroduce(objtemp.getString("intro"));
			else
				bookinfo.setintroduce("");
			if(objtemp.has("author"))
				bookinfo.setauthor(objtemp.getString("author"));
			else
				bookinfo.setauthor("");
			if(objtemp.has("sort"))
				bookinfo.setsort(objtemp.getString("sort"));
			else
				bookinfo.setsort("");
			bookinfo.setbooktype("online");
			booklist.add(bookinfo);
		}
	} catch (JSONException e) {
		e.printStackTrace();
		booklist=null;
	}
	return booklist;
}

/**
 * Takes a complete URL from the caller; pagenum is added only to the POST body, never to the URL.
 */
public List<BookInfo> getBookList(String url,int pagenum)
{
	List<BookInfo> booklist = new ArrayList<BookInfo>();
	String urls=url;
	String jsonstring=getJsonFromHttp(urls,pagenum);
	try {
		JSONObject json = new JSONObject(jsonstring);
		JSONArray jsonarray=(JSONArray) json.get("books");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			BookInfo bookinfo = new BookInfo();
			bookinfo.setbookid(objtemp.getString("articleid"));
			bookinfo.setbookcover(objtemp.getString("cover"));
			bookinfo.setbookname(objtemp.getString("articlename"));
			if(objtemp.has("intro"))
				bookinfo.setintroduce(objtemp.getString("intro"));
			else
				bookinfo.setintroduce("");
			if(objtemp.has("author"))
				bookinfo.setauthor(objtemp.getString("author"));
			else
				bookinfo.setauthor("");
			if(objtemp.has("sort"))
				bookinfo.setsort(objtemp.getString("sort"));
			else
				bookinfo.setsort("");
			bookinfo.setbooktype("online");
			booklist.add(bookinfo);
		}
	} catch (JSONException e) {
		e.printStackTrace();
		booklist=null;
	}
	return booklist;
}
	
/**
 * The update value is read as a string and parsed again as an object that must hold version, url
 * and message. If any of them is missing, or either parse fails, the result is null.
 */
public Version getVersionInfo(String url)
{
	Version v = new Version();
	String updateurl = url;
	String jsonstring=getJsonFromHttp(updateurl, 0);
	try {
		JSONObject json = new JSONObject(jsonstring);
		String templist = json.getString("update");
		JSONObject js = new JSONObject(templist);
		v.setversionID(js.getString("version"));
		v.setversionUrl(js.getString("url"));
		v.setversionMsg(js.getString("message"));
	} catch (JSONException e) {
		e.printStackTrace();
		v = null;
	}
	return v;
}

/**
 * Returns the advertisement image and link, or null on any exception, including a
 * ClassCastException when img or url is not a string.
 */
public ADInfo getADURL(String urls)
{
	ADInfo adInfo = new ADInfo();
	String jsonstring = null;
	jsonstring = getJsonFromHttp(urls, 0);
	try {
		JSONObject jsonObject = new JSONObject(jsonstring);
		adInfo.setadimg((String)jsonObject.get("img"));
		adInfo.setadurl((String)jsonObject.get("url"));
	}catch (Exception e) {
        adInfo = null;
    }
	return adInfo;
}


/**
 * Reads the review array for articleid, mapping title, poster and posttime to info, name and time.
 * If any of these is missing, the whole list becomes null.
 */
public List<CommentInfo> getComment(String articleid)
{
	List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
	String UriAPI="http://book1.novelhub.example/api/wap/review.php?articleid=%s";	
	String urls=String.format(UriAPI,articleid);
	
	String jsonstring = getJsonFromHttp(urls, 0);
	try {
		JSONObject json = new JSONObject(jsonstring);
		JSONArray jsonarray=(JSONArray) json.get("review");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			CommentInfo commentInfo = new CommentInfo();
			commentInfo.setInfo(objtemp.getString("title"));
			commentInfo.setName(objtemp.getString("poster"));
			commentInfo.setTime(objtemp.getString("posttime"));
			
			commentInfos.add(commentInfo);
		}
		
	} catch (JSONException e) {
		e.printStackTrace();
		commentInfos = null;
	}
	return commentInfos;
}

/**
 * Posts a comment and returns the reply decoded as GBK, or an empty string on a non-200 status;
 * the reply is not parsed here.
 */
public String getCommentJsonString(String articleid,String userid,String username,String content)
{
	String resultfromHttp="";
	String urls="";
	String UriAPI="http://book1.novelhub.example/api/wap/review.php";
	// UriAPI holds no format specifiers, so String.format returns it unchanged.
	urls=String.format(UriAPI);
	HttpClient httpClient=new DefaultHttpClient();
	HttpPost httpRequest=new HttpPost(urls);
	List<NameValuePair> params=new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("articleid",articleid));
	params.add(new BasicNameValuePair("userid",userid));
	params.add(new BasicNameValuePair("username",username));
	try {
		// content is percent-encoded as GBK here and then form-encoded again by the entity. A
		// space therefore becomes + here and %2B on the wire.
		content = URLEncoder.encode(content,"gbk");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	params.add(new BasicNameValuePair("content",content));
	
	try
	{
		httpRequest.setEntity(new UrlEncodedFormEntity(params,"gbk"));
		HttpResponse httpResponse=httpClient.execute(httpRequest);
		if(httpResponse.getStatusLine().getStatusCode()==200)
		{
			resultfromHttp+=EntityUtils.toString(httpResponse.getEntity());
			resultfromHttp=new String(resultfromHttp.getBytes("ISO-8859-1"),"GBK");
		}
		else
			resultfromHttp="";
	}
	catch(UnsupportedEncodingException e1)
	{
		e1.printStackTrace();
	}
	catch(ClientProtocolException e)
	{
		e.printStackTrace();
	}
	catch(IOException e)
	{
		e.printStackTrace();
	}
	httpClient.getConnectionManager().shutdown();
	return resultfromHttp;
}

/**
 * Lists authors for a country and a city, both GBK-encoded into the query. Each entry must carry
 * userid, username, head and intro, and any gap or parse error returns null.
 */
public List<AuthorInfo> getSameCityAuthor(String local,String city)
{
	List<AuthorInfo> authorlist=new ArrayList<AuthorInfo>();
	String UriAPI="http://www1.novelhub.example/api/wap/author.php?country=%s&city=%s";
	try{
		local=URLEncoder.encode(local,"gbk");
		city=URLEncoder.encode(city,"gbk");
	}
	catch(UnsupportedEncodingException e1)
	{
		e1.printStackTrace();
	}
	String urls=String.format(UriAPI, local,city);		
	String jsonstring=getJsonFromHttp(urls,0);
	try {
		JSONObject json=new JSONObject(jsonstring);
		JSONArray jsonarray=(JSONArray) json.get("authors");
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject objtemp=jsonarray.getJSONObject(i);
			AuthorInfo authorinfo=new AuthorInfo();
			authorinfo.setAuthorID(objtemp.getString("userid"));
			authorinfo.setName(objtemp.getString("username"));
			authorinfo.setHeadUrl(objtemp.getString("head"));
			authorinfo.setAuthorinfo(objtemp.getString("intro"));
			authorlist.add(authorinfo);
		}
	}catch (JSONException e) {
		e.printStackTrace();
		authorlist=null;
	}
	return authorlist;
}
	
}
