/*
 * Data holder for one playable entry: title, URL, optional referer and thumbnail, a type code, a
 * duration, a progress value, its index and a selection flag. MediaPlaylist assigns the index when
 * the item is added. It also sums durations in seconds to map a position in the whole playlist
 * onto one item.
 */
package com.norrario.player.media;

public class MediaItem {
	private String title;
	private String url;
	/**
	 * Seconds, as MediaPlaylist uses it; the default 0 adds nothing to the playlist's position
	 * sums.
	 */
	private int duration = 0;
	private int type;
	/**
	 * Position inside the owning MediaPlaylist, set by addItem.
	 */
	private int index = 0;
	private String referer;
	private int progress = 0;
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	private boolean selected = false;
	private String thumbnail;
	public MediaItem() {

	}
	
	public MediaItem(String title, String url) {
		setTitle(title);
		setUrl(url);
	}

	/**
	 * thum becomes the thumbnail; index, progress and selected keep their defaults.
	 */
	public MediaItem(String title, String url, String referer, int type, int duration,String thum) {
		setTitle(title);
		setUrl(url);
		setReferer(referer);
		setType(type);
		setDuration(duration);
		setThumbnail(thum);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
