/*
 * Serializable description of one stream, with a name, URL, bitrate and duration; StreamGroup
 * keeps lists of these.
 */
package com.norrario.player.media;

import java.io.Serializable;

public class MediaSource implements Serializable {
	private String name;
	private String url;
	private int bitrate;
	private long duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
