/*
 * Parsed body of a news response. It is used only when stat is 1 and data is non-empty, and next
 * equal to 1 means more items can be loaded.
 */
package com.veltetor.column.news2.child;

import java.util.ArrayList;

public class NewsEntity {
	private int stat;
	private  int next;
	private ArrayList<NewsData>data;
	public int getStat() {
		return stat;
	}
	public void setStat(int stat) {
		this.stat = stat;
	}
	public int getNext() {
		return next;
	}
	public void setNext(int next) {
		this.next = next;
	}
	public ArrayList<NewsData> getData() {
		return data;
	}
	public void setData(ArrayList<NewsData> data) {
		this.data = data;
	}
	
}
