/*
 * Serializable banner entry for the video page, with a converter into the home page Banner model.
 */
package com.veltetor.homepages.videopage.model;

import android.text.TextUtils;

import com.veltetor.homepages.model.Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoBanner implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String url;
	public String pic;
	public String media;
	public String introduce;

	/**
	 * Returns a new list, empty for null or empty input. Only entries with non-empty pic, url and
	 * introduce are kept, so three banners with one empty introduce yield two Banners.
	 */
	public static List<Banner> changBanner(List<VideoBanner> bannerList) {
		List<Banner> banners = new ArrayList<Banner>();

		if (bannerList != null && bannerList.size() > 0) {

			for (VideoBanner banner : bannerList) {
				if (banner != null && !TextUtils.isEmpty(banner.pic) && !TextUtils.isEmpty(banner.url) && !TextUtils.isEmpty(banner.introduce)) {
					Banner bannerModel = new Banner();
					bannerModel.t = banner.title;
					bannerModel.img = banner.pic;
					bannerModel.u = banner.url;
					bannerModel.introduce = banner.introduce;
					banners.add(bannerModel);
				}
			}
		}
		return banners;
	}
}
