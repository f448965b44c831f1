/*
 * Sorts FileInfo entries so every directory comes before every non-directory, and entries of the
 * same kind are ordered by Name.
 */
package com.valdelio.filesystem;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> 
{  
	  @Override
	  public int compare(FileInfo file1, FileInfo file2) 
	  {  

		  if(file1.IsDirectory && !file2.IsDirectory)
			  return -1000;
		  else if(!file1.IsDirectory&&file2.IsDirectory)
			  return 1000;
		  else
		  {
			  return file1.Name.compareTo(file2.Name);
		  }
	  }  
}
