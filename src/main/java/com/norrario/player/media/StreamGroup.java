/*
 * Serializable set of MediaSource streams under one label. The list starts empty in the
 * constructor and is returned directly, so callers fill it through getStreams.
 */
package com.norrario.player.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StreamGroup implements Serializable {
	private String label;
	private List<MediaSource> streams;


	public StreamGroup() {
		streams = new ArrayList<MediaSource>();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String quality) {
		this.label = quality;
	}

	public List<MediaSource> getStreams() {
		return streams;
	}
}
