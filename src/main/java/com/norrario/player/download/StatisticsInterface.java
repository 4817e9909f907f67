package com.norrario.player.download;

/**
 * Told by the player of each user action, for the host app's statistics.
 */
public interface StatisticsInterface {

	void onGestureBrightEvent();

	void onGestureVoiceEvent();

	void onVideoVoiceEvent();

	void onVideoSeekEvent();

	void onVideoPlayEvent();

	void onVideoPauseEvent();

	void onVideoLockEvent();

	void onStatisticsEvent(String event);
}
