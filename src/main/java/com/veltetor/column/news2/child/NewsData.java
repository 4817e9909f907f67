/*
 * Holds one news item: its id, title, link, image, description and timestamp as strings. fastjson
 * fills it through the no-argument constructor and setters when NewsEntity is parsed.
 * NewsChildFragment sends getId as the paging anchor and opens getU on a tap.
 */
package com.veltetor.column.news2.child;

import java.io.Serializable;

public class NewsData implements Serializable {
	private long id;
	private String title;
	private String url;
	private String image;
	private String description;
	private String timestamp;

	public NewsData() {
	}

	public NewsData(long id, String title, String url, String image,
			String description, String timestamp) {
		super();
		this.id = id;
		this.title = title;
		this.url = url;
		this.image = image;
		this.description = description;
		this.timestamp = timestamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getT() {
		return title;
	}

	public void setT(String title) {
		this.title = title;
	}

	public String getU() {
		return url;
	}

	public void setU(String url) {
		this.url = url;
	}

	public String getImg() {
		return image;
	}

	public void setImg(String image) {
		this.image = image;
	}

	public String getDec() {
		return description;
	}

	public void setDec(String description) {
		this.description = description;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
