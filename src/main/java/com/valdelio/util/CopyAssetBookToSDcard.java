package com.valdelio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Copies the bundled books.zip from assets into the ValdeLio folder on external storage, then
 * unpacks it into ValdeLio/Books.
 */
public class CopyAssetBookToSDcard {
    private Context context;
	private String sd_path=Environment.getExternalStorageDirectory().toString()+"/ValdeLio/";
	private String Book_path=Environment.getExternalStorageDirectory().toString()+"/ValdeLio/Books";
	public CopyAssetBookToSDcard(Context context) {
		this.context=context;
	}
	
	/**
	 * 讲压缩包books.zip文件写入sd卡并解压到目录
	 * **/
	public  void copyBooks2Sdcard() {
	    AssetManager assetManager = context.getAssets();
	    InputStream is =null;
	        try {
				is=assetManager.open("books.zip");
				// The asset is first written out as a plain file named bookdata, because the zip
				// reader below opens entries from a file path, not a stream.
				if (write2SDfromInput(sd_path, "bookdata", is) == null)
					return;
			} catch (IOException e) {
				e.printStackTrace();;
			}
	        try {
				// Reads the bookdata file written above. sd_path already ends in "/", so this path
				// holds "//", which resolves to the same file.
				readByApacheZipFile(this.sd_path+"/bookdata", Book_path);
			}
			 catch (IOException e) {
				e.printStackTrace();
			}
	   
	    
	}
	
	/**
	 * 将输入流写入sd卡指定目录下的文件
	 * 
	 * @param path
	 *            待添加资源路径
	 * @param fileName
	 *            待添加资源名字
	 * @param input
	 *            待添加资源流
	 * @return file 写入的文件
	 * **/
	public File write2SDfromInput(String path, String fileName, InputStream input) {
		// The stream passed in is closed in the finally block, so callers must not reuse it. If
		// the file cannot be created or written in full, null is returned.
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			file = creatSDFile(fileName, path);
			output = new FileOutputStream(file);
			// Only the byteread bytes actually filled by each read are written, so a short final
			// read copies no stale data.
			byte buffer[] = new byte[4 * 1024];
			int byteread;
			while ((byteread = input.read(buffer)) != -1) {
				output.write(buffer, 0, byteread);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	public  File creatSDFile(String fileName, String dir) throws IOException {  
	    File file = new File(dir + File.separator + fileName);  
	    // createNewFile does nothing if the file exists. The FileOutputStream opened afterwards
	    // truncates it, so an old bookdata is overwritten.
	    file.createNewFile();  
	    return file;  
	}
	public  File creatSDDir(String dirName) {  
	    File dir = new File(dirName);  
	    // mkdirs also creates missing parent folders. Its result is ignored, so an existing folder
	    // is fine.
	    dir.mkdirs();  
	    return dir;  
	} 
	/**
	 * 将zip文件解压并存入指定目录（创建目录）
	 * @param inputFile 解压的文件
	 * @param outputPath 解压文件放置的地址
	 * * */
	public static void readByApacheZipFile(String inputFile, String outputPath)
			throws IOException {
		BufferedInputStream bi;
		// 可以设置编码方式 GBK可以解决中文文件不能显示问题
		ZipFile zf = new ZipFile(inputFile, "GBK");
		Enumeration e = zf.getEntries();
		// Each entry's resolved path must equal the base or start with base plus a separator,
		// otherwise the entry is skipped. With base /sdcard/ValdeLio/Books, entry "../a.txt"
		// resolves to /sdcard/ValdeLio/a.txt and is dropped. The trailing separator also keeps a
		// sibling like Books2 from matching.
		File baseDir = new File(outputPath).getCanonicalFile();
		String basePath = baseDir.getPath() + File.separator;

		BufferedOutputStream bos;
		while (e.hasMoreElements()) {
			ZipEntry ze2 = (ZipEntry) e.nextElement();
			String entryName = ze2.getName();
			String path = outputPath + "/" + entryName;
			File target = new File(path).getCanonicalFile();
			if (!target.equals(baseDir)
					&& !target.getPath().startsWith(basePath)) {
				continue;
			}
			// 目录
			if (ze2.isDirectory()) {
				File decompressDirFile = new File(path);
				if (!decompressDirFile.exists()) {
					decompressDirFile.mkdirs();
				}
			} else {
				// path always contains "/" because outputPath + "/" was prepended, so lastIndexOf
				// never returns -1 here.
				String fileDir = path.substring(0, path.lastIndexOf("/"));
				File fileDirFile = new File(fileDir);
				if (!fileDirFile.exists()) {
					fileDirFile.mkdirs();
				}
				bos = new BufferedOutputStream(new FileOutputStream(target));

				bi = new BufferedInputStream(zf.getInputStream(ze2));
				byte[] readContent = new byte[1024];
				int readCount = bi.read(readContent);
				while (readCount != -1) {
					bos.write(readContent, 0, readCount);
					readCount = bi.read(readContent);
				}
				bos.close();
				bi.close();
			}
		}
		zf.close();
	}
}
