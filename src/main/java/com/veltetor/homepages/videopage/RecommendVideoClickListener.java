/*
 * Handles taps on recommended video items. It reads the RecommendVideo stored as the clicked
 * view's tag, then either opens the video in the in-app player or loads its page in the browser,
 * and finally logs the click.
 */
package com.veltetor.homepages.videopage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veltetor.BrowserActivity;
import com.veltetor.http.NetworkUtils;
import com.veltetor.homepages.videopage.model.RecommendVideo;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.norrario.player.media.MediaSource;
import com.norrario.player.media.StreamGroup;
import com.norrario.player.media.VideoInfo;

/**
 * 推荐视频点击事件处理
 */
public class RecommendVideoClickListener implements View.OnClickListener {
	private Activity activity;
	private String pageUrl;
	/**
	 * Either argument may be null. With a null activity a click does nothing except log the click.
	 */
	public RecommendVideoClickListener(Activity activity, String pageUrl) {
		this.activity = activity;
		this.pageUrl = pageUrl;
	}
	@Override
	public void onClick(View v) {
		// The item is stored under the view's own id as the tag key. A missing or wrongly typed
		// tag leaves item null, so the method returns before logging.
		RecommendVideo item = null;
		try{
			item = (RecommendVideo)v.getTag(v.getId());
		}catch(Exception e){
			e.printStackTrace();
		}
		if (item == null) {
			return;
		}
		
		
		// A playable URL with a non-null activity opens the in-app player; otherwise the page URL
		// is loaded in the browser when an activity is present.
		if (activity != null && !TextUtils.isEmpty(item.player_url)) {
			if (NetworkUtils.isAnyNetworkConnected(false)) {
				// The player receives one stream group labelled "normal" holding a single source
				// with player_url, along with the title and the page url.
				VideoInfo model = new VideoInfo();
				StreamGroup streamGroup = new StreamGroup();
				MediaSource source = new MediaSource();
				source.setUrl(item.player_url);
				streamGroup.setLabel("normal");
				streamGroup.getStreams().add(source);
				model.setTitle(item.title);
				model.setNormalStreams(new StreamGroup());
				model.setPageUrl(item.url);
				model.setNormalStreams(streamGroup);
				Intent intent = new Intent();
				intent.setClass(activity, VideoPlayerForBrowserActivity.class);
				intent.putExtra("VideoModel", model);
				activity.startActivity(intent);
			}else{
				CustomToast.showShortToast(activity, R.string.base_net_error);
			}
		}else{
			// The cast requires the activity to be a BrowserActivity.
			if (activity != null && !TextUtils.isEmpty(item.url)) {
				((BrowserActivity)activity).loadUrl(item.url);
			}
		}
		
		//点击的统计
		TrackingUtils.logViewClick(v);
	}

}
