/*
 * Mirrors a book's chapter index, its VIP chapter list, its chapter texts and a cached copy of the
 * index from the reader server into folders on external storage, then parses them. The constructor
 * derives every remote and local path from bookid and creates the book and cache folders.
 * parseContentsFile downloads both lists, keeps the VIP file for getVipFile, and returns free
 * chapters followed by VIP ones, while parseCacheFile turns the cached index into BookInfo
 * entries. Each download opens the connection first, then keeps a local file whose length equals
 * the reported Content-Length, and otherwise overwrites it.
 */
package com.valdelio.net;

import android.os.Environment;

import com.valdelio.data.BookInfo;
import com.valdelio.data.Section;
import com.valdelio.data.parser.IntroducePull;
import com.valdelio.data.parser.PullParseXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpDownloadBook
{
	//缓冲区的大小
	private int FILESIZE = 4096;
	//这是最大的路径，sdcard路径
	private static String path = Environment.getExternalStorageDirectory() + "/ValdeLio/online/";
	/**
	 * Cache copies are stored flat here as <bookid>.xml, not under a per-book folder.
	 */
	private static String cachepath = Environment.getExternalStorageDirectory()+ "/ValdeLio/cache/";  //这是缓存的路径 
	String contents_path;   //保存content的具体路径
	String contents_vippath;
	String cache_path;
	String cache_vippath;
	String book_path;
	String filepath;
	/**
	 * Base for free chapter texts, ending in a slash; downloadBook appends href to it.
	 */
	private String url;  //访问书籍文本的网址的主题部分
	private String vipmxl;//访问vip书籍文本的网址的主题部分
	private String xmlurl;  //得到普通书籍的网址
	private String vipxmlurl;  //得到VIP书籍的网址
	/**
	 * A shared field that each chapter download overwrites before connecting.
	 */
	private String bookurl;  //获得最终的分章connect连接字符串 
	private String bookid; //传入的bookid
	private List<Section> list;  //相加过的list
	private List<Section> viplist;  //装vip章节的list
	private List<Section> norlist;  //装普通章节的list 
	private File vipFile; //用来装xml文件的
	private List<String> listsStrings;
	public HttpDownloadBook(String bookid)
	{
        this.bookid=bookid;
		getStrings();
		// The remote folder is the id length followed by each character as its own folder; bookid
		// "123" gives the suffix /3/1/2/3/123/.
		int l=bookid.length();
		url = "http://read1.reader.example/files/article/txt/"+l;
		for(int i=0;i<listsStrings.size();i++){
			url=url+"/"+listsStrings.get(i);
		}
		url=url+"/"+bookid+"/";
		xmlurl=url+"index.opf";
		vipxmlurl="http://book1.reader.example/api/wap/ochapterlist.php?articleid="+bookid; //用来下载VIP的章节列表
	    filepath = path +bookid;
		// The local layout is <path><bookid>/<bookid>.xml for the index, <bookid>v.xml beside it
		// for the VIP list, and book/ for chapter texts.
		contents_path = filepath + "/"+bookid+".xml";
		contents_vippath=filepath+"/"+bookid+"v.xml";
		cache_path = cachepath +bookid+".xml";
		cache_vippath=cachepath +bookid+"v.xml";
		book_path = filepath+"/book/";
		
		// Creates the parent folders here so that the index and cache downloads can open their
		// FileOutputStreams directly.
		creatfile();
	}

	//下载普通的index.opf
	public File downloadContentsFile()
	{
		FileOutputStream fos;

		File vip = null;
		File file = new File(contents_path);
		try
		{
			URL url = new URL(xmlurl);
			HttpURLConnection urlCoon = (HttpURLConnection) url.openConnection();
			InputStream is = urlCoon.getInputStream();

			// getContentLength returns -1 when the server sends no length, so an existing file
			// then never matches and is downloaded again.
			int filesize = urlCoon.getContentLength();
			
			if(file.exists())
			{
				// Equal length counts as up to date; the contents are not compared.
				if (file.length()==filesize)
				{
					vip=file;
					is.close();
					urlCoon.disconnect();
				}
				else
				{
					 //进行下载连接
					if (is != null)
					{
						file = new File(contents_path);
						fos = new FileOutputStream(file);
						int numread = 0;
						byte[] buf = new byte[FILESIZE];
						while ((numread = is.read(buf)) > 0)
						{
							System.out.println("buf-->" + buf[0] + "   "+ buf[1]);
							fos.write(buf, 0, numread);
						}
						
						fos.close();
					}
					is.close();
					urlCoon.disconnect();
					vip=file;
				}
						
			}else
			{ //进行下载连接
				if (is != null)   //如果不为空，这创建新的文件进行写入 
				{
					file = new File(contents_path);
					fos = new FileOutputStream(file);
					int numread = 0;
					byte[] buf = new byte[FILESIZE];
					while ((numread = is.read(buf)) > 0)
					{
						System.out.println("buf-->" + buf[0] + "   " + buf[1]);
						fos.write(buf, 0, numread);
					}
					fos.close();
				}
				is.close();
				urlCoon.disconnect();
				vip=file;
			   }
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Null when the URL is malformed or any I/O step fails; otherwise it is the local index
		// file.
		return vip;  //如果成功了，就返回下载后的xml文件
	}
	
	
	//下载VIP的章节列表
	public File downloadvipContentsFile()
	{
		FileOutputStream fos;

		File vip = null;
		File vipfile = new File(contents_vippath);
		try
		{
			URL url = new URL(vipxmlurl);
			HttpURLConnection urlCoon = (HttpURLConnection) url.openConnection();
			InputStream is = urlCoon.getInputStream();
			// Uses the same length check as the free index, so a VIP list whose length is
			// unchanged is kept even if its content differs.
			int filesize = urlCoon.getContentLength();
			if(vipfile.exists())
			{
				if (vipfile.length()==filesize)
				{
					vip=vipfile;
					is.close();
					urlCoon.disconnect();
				}
				else
				{
					 //进行下载连接
					if (is != null)
					{
						vipfile = new File(contents_vippath);
						fos = new FileOutputStream(vipfile);
						int numread = 0;
						byte[] buf = new byte[FILESIZE];
						while ((numread = is.read(buf)) > 0)
						{
							fos.write(buf, 0, numread);
						}
						
						fos.close();
					}
					is.close();
					urlCoon.disconnect();
					vip=vipfile;
				}
						
			}else
			{ 		
				//进行下载连接
				if (is != null)   //如果不为空，这创建新的文件进行写入 
				{
					vipfile = new File(contents_vippath);
					fos = new FileOutputStream(vipfile);
					int numread = 0;
					byte[] buf = new byte[FILESIZE];
					while ((numread = is.read(buf)) > 0)
					{
						fos.write(buf, 0, numread);
					}
					fos.close();
				}
				is.close();
				urlCoon.disconnect();
				vip=vipfile;
			   }
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Null on any failure; parseContentsFile then leaves out the VIP chapters.
		return vip;
	}
	
	//下载单个txt文件
	public String downloadBook(String href)
	{
		FileOutputStream fos;
		bookurl=url+href;
		File filepath = new File(book_path);
		if (!filepath.exists())
		{
			filepath.mkdirs();
		}
		// 如果是txt部分的话就要新建文件夹和一个文件
		File book = new File(book_path + href);
		String s;
		try
		{
			// Rejects an href that resolves outside book_path, such as one that climbs with ..,
			// before any connection is opened, and returns an empty string.
			if (!isInsideFolder(filepath, book))
				return "";
			URL url = new URL(bookurl);
			HttpURLConnection urlCoon = (HttpURLConnection) url.openConnection();
			InputStream is = urlCoon.getInputStream();
			int filesize = urlCoon.getContentLength();
			
			if(book.exists())
			{
				if (filesize==book.length())
				{
					s=book_path+href;
					is.close();
					urlCoon.disconnect();
				}
				else
				{
					 //进行下载连接
					if (is != null)
					{
						fos = new FileOutputStream(book);
						int numread = 0;
						byte[] buf = new byte[FILESIZE];
						while ((numread = is.read(buf)) > 0)
						{
							fos.write(buf, 0, numread);
						}
						
						fos.close();
					}
					is.close();
					urlCoon.disconnect();
					s=book_path+href;
				}
						
			}else
			{ 	   
				//进行下载连接
				if (is != null)   //如果不为空，这创建新的文件进行写入 
				{
					fos = new FileOutputStream(book);
					int numread = 0;
					byte[] buf = new byte[FILESIZE];
					while ((numread = is.read(buf)) > 0)
					{
						fos.write(buf, 0, numread);
					}
					fos.close();
				}
				is.close();
				urlCoon.disconnect();
				s=book_path+href;
			   }
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			s="";
		} catch (IOException e)
		{
			e.printStackTrace();
			s="";
		}
		// The local path on success, or an empty string on failure; callers test for the empty
		// string rather than null.
		return s;
	}
	//下载收费章节，传入的是obookid
	public String downloadVipBook(String obookid,String href)
	{
		FileOutputStream fos;
		String obookpath="";
		// Each character of obookid becomes a folder, and the id length is put in front: obookid
		// "45" gives 2/4/5/.
		for(int i=0;i<=obookid.length()-1;i++){
			String obook=obookid.substring(i,i+1);
			obookpath=obookpath+obook+"/";
		}
		obookpath=obookid.length()+"/"+obookpath;
		vipmxl="http://book1.reader.example/files/obook/viptxt/"+obookpath ;
		// VIP chapters share book_path with free chapters, so the two are told apart only by href.
		bookurl=vipmxl+href;
		File filepath = new File(book_path);
		if (!filepath.exists())
		{
			filepath.mkdirs();
		}
		// 如果是txt部分的话就要新建文件夹和一个文件
		File book = new File(book_path + href);
		String s;
		try
		{
			// Uses the same containment check as downloadBook, which keeps VIP hrefs inside
			// book_path too.
			if (!isInsideFolder(filepath, book))
				return "";
			URL url = new URL(bookurl);
			HttpURLConnection urlCoon = (HttpURLConnection) url.openConnection();
			InputStream is = urlCoon.getInputStream();
			int filesize = urlCoon.getContentLength();
			if(book.exists())
			{
				if (filesize==book.length())
				{
					s=book_path+href;
					is.close();
					urlCoon.disconnect();
				}
				else
				{
					 //进行下载连接
					if (is != null)
					{
						fos = new FileOutputStream(book);
						int numread = 0;
						byte[] buf = new byte[FILESIZE];
						while ((numread = is.read(buf)) > 0)
						{
							fos.write(buf, 0, numread);
						}
						
						fos.close();
					}
					is.close();
					urlCoon.disconnect();
					s=book_path+href;
				}
						
			}else
			{ 		
				//进行下载连接
				if (is != null)   //如果不为空，这创建新的文件进行写入 
				{
					fos = new FileOutputStream(book);
					int numread = 0;
					byte[] buf = new byte[FILESIZE];
					while ((numread = is.read(buf)) > 0)
					{
						fos.write(buf, 0, numread);
					}
					fos.close();
				}
				is.close();
				urlCoon.disconnect();
				s=book_path+href;
			   }
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			s="";
		} catch (IOException e)
		{
			e.printStackTrace();
			s="";
		}
		return s;
	}
	//下载缓存的xml文件
    public File downloadCacheFile()
	{
		FileOutputStream fos;
         
		File cache = null;
		// Fetches the same index.opf as downloadContentsFile, but stores it in the flat cache
		// folder for parseCacheFile.
		File file = new File(cache_path);
		
		try
		{
			URL url = new URL(xmlurl);
			HttpURLConnection urlCoon = (HttpURLConnection) url.openConnection();
			InputStream is = urlCoon.getInputStream();
			
			int filesize = urlCoon.getContentLength();
			if(file.exists())
			{
				if (file.length()==filesize)
				{
					cache=file;
					is.close();
					urlCoon.disconnect();
				}
				else
				{
					 //进行下载连接
					if (is != null)
					{
						file = new File(cache_path);
						fos = new FileOutputStream(file);
						int numread = 0;
						byte[] buf = new byte[FILESIZE];
						while ((numread = is.read(buf)) > 0)
						{
							fos.write(buf, 0, numread);
						}
						
						fos.close();
					}
					is.close();
					urlCoon.disconnect();
					cache=file;
				}
						
			}else
			{ 		
				//进行下载连接
				if (is != null)   //如果不为空，这创建新的文件进行写入 
				{
					file = new File(cache_path);
					fos = new FileOutputStream(file);
					int numread = 0;
					byte[] buf = new byte[FILESIZE];
					while ((numread = is.read(buf)) > 0)
					{
						fos.write(buf, 0, numread);
					}
					fos.close();
				}
				is.close();
				urlCoon.disconnect();
				cache=file;
			   }
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return cache;
			}
	
	/*获取内容的部分*/
	//将index.opf和VIP章节列表解析成 Section，免费章节在前，收费章节在后
	public List<Section> parseContentsFile()
	{
		// Both downloads run in order even if the first fails. vipFile is stored for getVipFile
		// even when it is null.
		File file = downloadContentsFile();  //先下载普通篇章的index
		File vipFile = downloadvipContentsFile();//下载vip篇章的xml
		this.vipFile=vipFile;
		list=new ArrayList<Section>();
		list.clear();
		viplist=new ArrayList<Section>();
		norlist=new ArrayList<Section>();
		if (file != null)
		{
			try
			{
				InputStream in = new FileInputStream(file);
				PullParseXml xml = new PullParseXml();
				
				try
				{
					// false picks the free-index format in PullParseXml. If opening or parsing
					// fails, norlist is set to null and skipped below.
					this.norlist = xml.pullParseXml(in,false); //这个false参数表明解析的是普通的xml文档
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					this.norlist = null;
				}

			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				this.norlist = null;
			}
		}
		if(vipFile!=null)
		{
			try
			{   
				InputStream vipin = new FileInputStream(vipFile);
				PullParseXml xml = new PullParseXml();
				
				try
				{	
					this.viplist = xml.pullParseXml(vipin,true); //解析vip的xml文件  true表明是vip 的文档
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					this.viplist = null;
				}

			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				this.viplist = null;
			}
		}
		
		// Free chapters come first, then VIP ones. If both parts fail, the result is an empty
		// list, not null.
		if(norlist!=null)
				list.addAll(norlist);
		if(viplist!=null)
			 	list.addAll(viplist);
		
		return list;
	}

	//解析出来书籍的详细信息
	public List<BookInfo> parseCacheFile()
	{
		// Returns null when the download, the file open or the parse fails.
		File file = downloadCacheFile();  //下载普通部分的index  XML
		List<BookInfo> list = null;   //一个用于装缓存书籍信息的列表
		if (file != null)
		{
			try
			{
				InputStream in = new FileInputStream(file);
				IntroducePull itdp = new IntroducePull();
				
				try
				{
					list  = itdp.introducexml(in);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
	//创建相应的文件夹
	private void creatfile()
	{
		File filepath = new File(this.filepath);
		File cachefile= new File(cachepath);
		if (!filepath.exists())
			filepath.mkdirs();
		if(!cachefile.exists())
			cachefile.mkdirs();
	}
	//判断文件是否位于指定文件夹之内
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		// Canonical paths resolve .. and symbolic links. The added separator stops a sibling from
		// passing: base /x/book/ does not prefix /x/book2/a.
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
   //得到book的路径
	public String getBookPath()
	{
		// Ends with a separator, so a caller can append an href directly.
		return book_path;
	}
	//把id分解成一个一个的数字
	private void getStrings(){
		// Must run before the constructor builds url. Each character of bookid becomes one entry,
		// so "123" gives [1, 2, 3].
		this.listsStrings=new ArrayList<String>();
		for(int i=0;i<bookid.length();i++){
			String string=this.bookid.substring(i,i+1);
			listsStrings.add(string);
		}
	}
   //获得VIP的xml文件
    public File getVipFile()
   {
	   // Null until parseContentsFile runs, and still null afterwards if the VIP download failed.
	   return vipFile;
   }
}
