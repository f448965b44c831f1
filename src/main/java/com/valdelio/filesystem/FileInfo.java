/*
 * Two public fields that the file lister sets directly; there is no constructor logic.
 */
package com.valdelio.filesystem;

/**
 * A file or folder shown by the file browser.
 */
public class FileInfo {
	public boolean IsDirectory;
	public String Name;
}
