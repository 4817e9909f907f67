/*
 * Top-level video page data: focus banners and recommended video groups.
 */
package com.veltetor.homepages.videopage.model;

import java.util.List;

public class VideoBean {
	public List<VideoBanner> focus;
	public List<VideoGroup> recommend;
}
