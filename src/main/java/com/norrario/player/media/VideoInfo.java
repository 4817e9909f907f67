/*
 * Serializable description of a video page: title, page URL, up to three StreamGroups for the
 * normal, high and super tiers, the selected type and a resume position. The string constants name
 * the three tiers and the int constants number them 1 to 3. selectedType starts at 0, which
 * matches none of them, until a caller sets it.
 */
package com.norrario.player.media;

import java.io.Serializable;

public class VideoInfo implements Serializable {

	public static final String VIDEO_QUALITY_NORMAL = "noraml";
	public static final String VIDEO_QUALITY_HEIGHT = "height";
	public static final String VIDEO_QUALITY_SUPER = "super";
	public static final int VIDEO_TYPE_NORMAL = 1;
	public static final int VIDEO_TYPE_HEIGHT = 2;
	public static final int VIDEO_TYPE_SUPER = 3;
	private String title;
	private String pageUrl;
	private StreamGroup normalStreams;
	private StreamGroup highStreams;
	/**
	 * Any of the three groups may stay null when the page offers no streams for that tier.
	 */
	private StreamGroup superStreams;
	private int selectedType = 0;
	private int resumePosition = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public StreamGroup getNormalStreams() {
		return normalStreams;
	}

	public void setNormalStreams(StreamGroup normalStreams) {
		this.normalStreams = normalStreams;
	}

	public StreamGroup getHighStreams() {
		return highStreams;
	}

	public void setHighStreams(StreamGroup highStreams) {
		this.highStreams = highStreams;
	}

	public StreamGroup getSuperStreams() {
		return superStreams;
	}

	public void setSuperStreams(StreamGroup superStreams) {
		this.superStreams = superStreams;
	}

	public int getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(int selectedType) {
		this.selectedType = selectedType;
	}

	public int getResumePosition() {
		return resumePosition;
	}

	public void setResumePosition(int resumePosition) {
		this.resumePosition = resumePosition;
	}
}
