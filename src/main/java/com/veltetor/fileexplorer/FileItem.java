/*
 * Holds one listed image or image folder: display name, path, date and size strings, selection
 * flag, thumbnail path, id and sort order.
 */
package com.veltetor.fileexplorer;

public class FileItem {
	public String name;
	public String path;
	public String date;
	public String size;
	public boolean selected;// 选中状态
	public String thumbnailPath;// 缩略图路径
	
	private int sortOrder;

	public String getName() {
		return name;
	}

	int getSortOrder() {
		return sortOrder;
	}

	void setSortOrder(int order) {
		sortOrder = order;
	}

	public int id;

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

}
