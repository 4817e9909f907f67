/*
 * Holds a File together with a separately stored item count; setChildCount writes the value
 * getCount returns.
 */
package com.veltetor.download.ui;

import java.io.File;

public class DirItem {

	/**
	 * 文件夹名称
	 */
	private File file;
	/**
	 * 文件项的个数
	 */
	private int count;
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public int getCount() {
		return count;
	}
	public void setChildCount(int count) {
		this.count = count;
	}
	
	
}
