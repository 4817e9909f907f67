/*
 * Plain data for one recommended video; a non-empty player_url selects in-app playback over
 * opening url.
 */
package com.veltetor.homepages.videopage.model;

/**
 * 推荐视频
 */
public class RecommendVideo {
	public String id;
	public String title;
	public String description;
	public String tag_name;
	public String pic;
	public String url;
	public String media;
	public String latest;
	public String score;
	public String player_url;
}
