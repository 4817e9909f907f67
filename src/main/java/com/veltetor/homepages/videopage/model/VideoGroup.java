/*
 * A named group of recommended videos, convertible into a map from py to its video list.
 */
package com.veltetor.homepages.videopage.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoGroup {
	public String name;
	public String py;
	public ArrayList<RecommendVideo> list;

	/**
	 * Returns null, not an empty map, for null or empty input. When py repeats, the last group's
	 * list wins.
	 */
	public static Map<String, ArrayList<RecommendVideo>> changMap(List<VideoGroup> videoGoupList) {
		Map<String, ArrayList<RecommendVideo>> videoMap = null;
		if (videoGoupList != null && videoGoupList.size() > 0) {
			videoMap = new HashMap<String, ArrayList<RecommendVideo>>();

			for (VideoGroup videoGroup: videoGoupList) {

				videoMap.put(videoGroup.py, videoGroup.list);
			}
		}
		return videoMap;
	}
}
