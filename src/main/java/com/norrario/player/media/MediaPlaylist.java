/*
 * Holds an ordered list of MediaItems and drives a VideoView through them as consecutive parts of
 * one timeline measured in seconds. currentIndex picks the item that the play methods hand to the
 * view, always with a shared header map carrying a fixed user-agent. startIndex and startPosition
 * form a resume point used by playFirst, playStartIndex and getCurrentOffset, and reset,
 * prepareVideo and clearPlayRecord clear it. The position helpers sum item durations to convert
 * between a second of the whole playlist and an item plus an offset.
 */
package com.norrario.player.media;

import android.net.Uri;
import android.text.TextUtils;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPlaylist {
	/**
	 * Static, shared by every playlist and passed with each playMedia and setVideo call.
	 */
	private static Map<String, String> headers = new HashMap<String, String>();
	static {
		headers.put("user-agent","Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
	}
	private List<MediaItem> items = new ArrayList<MediaItem>();
	private int currentIndex = 0;
	private VideoView videoView;
	private int startPosition = 0;
	private int startIndex = 0;
	private String title = "";
	private String qualityLabel = "";
	private boolean multiPart = false;
	public MediaPlaylist(VideoView videoView) {
		setVideoView(videoView);
		currentIndex = 0;
		items.clear();
	}

	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
	}

	public void addItem(MediaItem item) {
		// The index equals the list position at insertion, e.g. the third item added gets 2; reset
		// clears the list, so indexes restart at 0.
		item.setIndex(items.size());
		items.add(item);
	}
	public int getItemCount(){
		return items.size();
	}
	public boolean hasNext() {
		return (items.size() > 0 && currentIndex < (items.size() - 1));
	}

	public boolean hasPrevious() {
		return (items.size() > 0 && currentIndex > 0);
	}

	/**
	 * Returns false at the end of the list and also when playMedia fails, though currentIndex has
	 * already advanced in that case.
	 */
	public boolean playNext() {
		boolean hasNext = hasNext();
		if (hasNext) {
			currentIndex++;
			Log.d("MediaList %s","playNext :"+currentIndex);
			hasNext = videoView.playMedia(items.get(currentIndex),headers);
		}
		return hasNext;
	}

	public boolean playPrevious() {
		boolean hasPrev = hasPrevious();
		if (hasPrev) {
			currentIndex--;
			hasPrev = videoView.playMedia(items.get(currentIndex),headers);
		}
		return hasPrev;
	}

	public void playFirst() {
		currentIndex = 0;
		if(items!=null && items.size() > 0){
			videoView.playMedia(items.get(currentIndex),headers);
			if(startPosition!=0){
				// startPosition is in seconds and seekTo takes milliseconds, e.g. 90 becomes
				// 90000.
				videoView.seekTo(startPosition*1000);
			}
		}
	}

	public void playStartIndex() {
		// Does nothing when startIndex is past the end of the list, leaving currentIndex
		// unchanged.
		if(items!=null && items.size() > 0 && items.size() > startIndex){
			currentIndex = startIndex;
			videoView.playMedia(items.get(currentIndex),headers);
			if(startPosition!=0){
				videoView.seekTo(startPosition*1000);
			}
		}
	}
	
	public void playAt(int index, long seek) {
		if (currentIndex < items.size()) {
			// Stops the current playback first, then starts the item at index, passing seek
			// straight to playMedia.
			if(videoView.isPlaying()){
				videoView.stopPlayback();
			}
			currentIndex = index;
			videoView.playMedia(items.get(currentIndex), seek,headers);
		}
	}
	public void reset(){
		currentIndex = 0;
		startPosition = 0;
		startIndex = 0;
		completed = false;
		multiPart = false;
		items.clear();
		// The view is released only when getPlayState() is at least 2.
		if(videoView != null && videoView.getPlayState() >= 2){
			videoView.release(true);
		}
	}
	public MediaItem getCurrentItem() {
		MediaItem item = null;
		if (items.size() > 0 && currentIndex < items.size()) {
			item = items.get(currentIndex);
		}
		return item;
	}
	
	public boolean isLocal() {
		boolean islocal = true;
		if (items.size() > 0 && items.get(currentIndex) != null && !TextUtils.isEmpty(items.get(currentIndex).getUrl())) {
			Uri uri = Uri.parse(items.get(currentIndex).getUrl());
			if (uri != null && uri.getScheme() != null) {
				islocal = uri.getScheme().startsWith("file");
			} 
		} 
		return islocal;
	}

	public int getStartPosition() {
		return startPosition;
	}

	/**
	 * Seconds of the resume point on the whole timeline: startPosition plus the durations of all
	 * items before startIndex. E.g. durations 300, 200, 400 with startIndex 2 and startPosition 50
	 * give 50+200+300 = 550; a startIndex past the list gives 0.
	 */
	public int getCurrentOffset() {
		int offset = 0;
		if (startIndex == 0) {
			offset = startPosition;
		} else {
			if (startIndex < items.size()) {
				for (int i = startIndex; i >= 0; i--) {
					if (i == startIndex) {
						offset += startPosition;
					} else {
						offset += items.get(i).getDuration();
					}
				}
			}
		}
		return offset;
	}
	public void prepareVideo(){
		currentIndex = 0;
		setStartIndex(0);
		setStartPosition(0);
		// Needs at least one item, since items.get(0) throws on an empty list.
		videoView.setVideo(items.get(currentIndex), headers);
	}
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	/**
	 * Set by clearPlayRecord and cleared by reset.
	 */
	private boolean completed = false;

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	/**
	 * Each item covers [start, start+duration] with both ends included, so a boundary position
	 * goes to the earlier item. E.g. durations 300, 200 and position 300 give index 0; a position
	 * past the total also gives 0.
	 */
	public int getIndexByPosition(int position){
		int i = 0 ;
		int start = 0 ;
		while(i < items.size()){
			if(position >= start  && position <= (start + items.get(i).getDuration())){
				Log.e("MediaList getMediaIndexByPos %s", "index : " + i +" by pos: "+position);
				return i ;
			}
			start += items.get(i).getDuration() ;
			i++;
		}
		return 0 ;
	}
	/**
	 * Uses the same inclusive ranges as getIndexByPosition and returns false for a position past
	 * the total duration.
	 */
	public boolean isPositionInCurrent(int position){
		int i = 0 ;
		int start = 0 ;
		while(i < items.size()){
			if(position < start  || position > (start + items.get(i).getDuration())){
				start += items.get(i).getDuration() ;
			}else{
				return i == currentIndex ;
			}
			i++;
		}
		return false ;
	}
	/**
	 * Milliseconds into the matching item, e.g. durations 300, 200 and position 350 give
	 * (350-300)*1000 = 50000; a position past the total gives 0.
	 */
	public long getSeekMillis(int position){
		int i = 0 ;
		int start = 0 ;
		while(i < items.size()){
			if(position < start  || position > (start + items.get(i).getDuration())){
				start += items.get(i).getDuration() ;
			}else{
				return (position - start)*1000 ;
			}
			i++;
		}
		return 0 ;
	}
	public int getTotalDuration(){
		int total = 0 ;
		for(int i = 0 ; i< items.size() ; i++){
			total += items.get(i).getDuration() ;
		}
		return total ;
	}
	/**
	 * Adds the durations of all items before the current one, e.g. currentIndex 2 with durations
	 * 300, 200 turns 10 seconds into 510.
	 */
	public int toGlobalPosition(int seconds) {
		int offset = 0;
		if (currentIndex > 0) {
			for (int i = 0; i < currentIndex; i++) {
				offset += items.get(i).getDuration();
			}
		} 
		offset += seconds;
		return offset;
	}

	public String getQualityLabel() {
		return qualityLabel;
	}

	public void setQualityLabel(String qualityLabel) {
		this.qualityLabel = qualityLabel;
	}

	public boolean isMultiPart() {
		return multiPart;
	}

	public void setMultiPart(boolean multiPart) {
		this.multiPart = multiPart;
	}

	/** Played to the end: the record kept for the next open is back at the start. */
	public void clearPlayRecord() {
		startIndex = 0;
		startPosition = 0;
		completed = true;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
