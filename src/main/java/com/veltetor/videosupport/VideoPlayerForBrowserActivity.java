/*
 * Player screen for web videos, built on VideoPlayerActivity. It picks which quality group of the
 * VideoModel extra to play, restores a saved start point, and steps down one quality after a
 * playback error. A statistics listener reports each gesture or control event to MobclickAgent and
 * rebroadcasts it with sendStatisticsEvent; VideoSupportLogReceiver turns that package-restricted
 * broadcast into Statistics events. onResume and onPause bracket a timed videoActivityEvent, and
 * onPause broadcasts its length in seconds.
 */
package com.veltetor.videosupport;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import com.veltetor.util.Logger;
import com.browsermini.R;
import com.umeng.analytics.MobclickAgent;
import com.norrario.player.download.NetworkUtils;
import com.norrario.player.download.StatisticsInterface;
import com.norrario.player.media.VideoInfo;
import com.norrario.player.ui.VideoPlayerActivity;

import io.vov.vitamio.utils.StringUtils;

public class VideoPlayerForBrowserActivity extends VideoPlayerActivity {
    long lastResumeTime = 0;

	/**
	 * Every callback reports, logs and rebroadcasts its own fixed event name. onStatisticsEvent
	 * skips the log line and takes the name from its caller.
	 */
	StatisticsInterface statisticsListener = new StatisticsInterface() {

		@Override
		public void onGestureBrightEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoGestureEventBright");
            Logger.info(TAG, "onGestureBrightEvent");
            sendStatisticsEvent("videoGestureEventBright");
		}

		@Override
		public void onGestureVoiceEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoGestureEventVoice");
            Logger.info(TAG, "onGestureVoiceEvent");
            sendStatisticsEvent("videoGestureEventVoice");
		}

		@Override
		public void onVideoVoiceEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoKeyeventVoice");
            Logger.info(TAG, "onVideoVoiceEvent");
            sendStatisticsEvent("videoKeyeventVoice");
		}

		@Override
		public void onVideoSeekEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoEventSeek");
            Logger.info(TAG, "onVideoSeekEvent");
            sendStatisticsEvent("videoEventSeek");
		}

		@Override
		public void onVideoPlayEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoEventPlay");
            Logger.info(TAG, "onVideoPlayEvent");
            sendStatisticsEvent("videoEventPlay");
		}

		@Override
		public void onVideoPauseEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoEventPause");
            Logger.info(TAG, "onVideoPauseEvent");
            sendStatisticsEvent("videoEventPause");
		}

		@Override
		public void onVideoLockEvent() {
			MobclickAgent.onEvent(getApplicationContext(), "videoEventLock");
            Logger.info(TAG, "onVideoLockEvent");
            sendStatisticsEvent("videoEventLock");
		}

        @Override
        public void onStatisticsEvent(String event) {
            MobclickAgent.onEvent(getApplicationContext(), event);
            sendStatisticsEvent(event);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the listener is already in place while the base class's
		// creation code runs.
		setStatisticsInterface(statisticsListener);
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
	 * 网页视频，会带有intent, extra数据VideoModel
	 */
	@Override
    public void initPlayUrlForWeb(final Intent intent) {
        // super.initPlayUrl returns true when it has taken a URL the intent brought from outside.
        // Only when it returns false is the intent treated as a web video carrying VideoModel.
        if (super.initPlayUrl(intent)) {//判断并去处理外部调用url
        	Logger.debug(TAG, "initPlayUrlForWeb 外部视频");
			if(statisticsListener != null){
				statisticsListener.onStatisticsEvent("videoFromIntent");
			}
        } else {//处理网页videoModel
        	Logger.debug(TAG, "initPlayUrlForWeb 网页视频");
            if (intent.hasExtra("VideoModel")) {
                videoModel = (VideoInfo) intent.getSerializableExtra("VideoModel");

                if (videoModel != null) {
					if(statisticsListener != null){
						statisticsListener.onStatisticsEvent("videoFromWeb");
					}
        			String pageUrl = videoModel.getPageUrl();
        			String title = videoModel.getTitle();
        			
					// On Wi-Fi the order is high (2), normal (1), super (3); on other networks it
					// is normal, high, super. Example: on mobile data with no playable normal
					// group but playable high and super groups, high is played with type 2. If no
					// group is playable, nothing is set.
					if (NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
						if (videoModel.getHighStreams() != null
								&& VideoHelper.hasPlayableUrl(videoModel.getHighStreams())) {
							setPlayMediaForWeb(title, pageUrl, 2, videoModel.getHighStreams());
						} else if (videoModel.getNormalStreams() != null
								&& VideoHelper.hasPlayableUrl(videoModel.getNormalStreams())) {
							setPlayMediaForWeb(title, pageUrl, 1, videoModel.getNormalStreams());
						} else if (videoModel.getSuperStreams() != null
								&& VideoHelper.hasPlayableUrl(videoModel.getSuperStreams())) {
							setPlayMediaForWeb(title, pageUrl, 3, videoModel.getSuperStreams());
						}
					} else {
						if (videoModel.getNormalStreams() != null
								&& VideoHelper.hasPlayableUrl(videoModel.getNormalStreams())) {
							setPlayMediaForWeb(title, pageUrl, 1, videoModel.getNormalStreams());
						} else if (videoModel.getHighStreams() != null
                                && VideoHelper.hasPlayableUrl(videoModel.getHighStreams())) {
							setPlayMediaForWeb(title, pageUrl, 2, videoModel.getHighStreams());
						} else if (videoModel.getSuperStreams() != null
								&& VideoHelper.hasPlayableUrl(videoModel.getSuperStreams())) {
                            setPlayMediaForWeb(title, pageUrl, 3, videoModel.getSuperStreams());
						}
					}

					// Applied only when the index is below the item count. For example, a resume
					// position of 3 with 2 items is ignored and the defaults stay.
					if(videoModel.getResumePosition() < playList.getItemCount()) {
						playList.setStartIndex(videoModel.getResumePosition());
						playList.setStartPosition(videoModel.getSelectedType());
					}
                }
            }

            // Runs for any web intent, with or without VideoModel. When the start index or
            // position is non-zero, the toast shows the current offset multiplied by 1000 and
            // formatted by generateTime.
            if (playList.getStartPosition() > 0 || playList.getStartIndex() > 0) {
                String msg = getResources().getString(R.string.last_watch_time);
                Toast.makeText(this, String.format(msg, StringUtils.generateTime(playList.getCurrentOffset() * 1000)), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Drops one quality after an error: from super to high, or to normal if high has no streams;
     * from height to normal. Returns false when the label is empty or normal, or when no lower
     * group has streams. Only the stream count is checked, not the URL.
     */
    @Override
    protected boolean resetPlayMediaForWeb() {
        if (videoModel != null && playList.getCurrentItem() != null &&
                playList.getQualityLabel().length() > 0) {
            if (playList.getQualityLabel().equals("super")) {
                if (videoModel.getHighStreams() != null && videoModel.getHighStreams().getStreams().size() > 0) {
                    resetMediaForWebOnError(2, videoModel.getHighStreams());
                    return true;
                } else if (videoModel.getNormalStreams() != null && videoModel.getNormalStreams().getStreams().size() > 0) {
                    resetMediaForWebOnError(1, videoModel.getNormalStreams());
                    return true;
                }
            } else if (playList.getQualityLabel().equals("height")) {
                if (videoModel.getNormalStreams() != null && videoModel.getNormalStreams().getStreams().size() > 0) {
                    resetMediaForWebOnError(1, videoModel.getNormalStreams());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start time for the duration that onPause reports.
        lastResumeTime = System.currentTimeMillis();
        MobclickAgent.onResume(this);
        MobclickAgent.onEventBegin(this, "videoActivityEvent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onEventEnd(this, "videoActivityEvent");
        // Elapsed seconds come from integer division. Example: resumed at 10000 ms and paused at
        // 73500 ms gives 63. This single string is eventArgs[0] in the receiver.
        sendStatisticsEvent("videoActivityEvent", ((System.currentTimeMillis() - lastResumeTime) / 1000) +"");
        Logger.info(TAG, "onPause - play durtions : " + (System.currentTimeMillis() - lastResumeTime) / 1000);
    }

    @Override
    public void onPlayerCompletion() {
        super.onPlayerCompletion();
        controllView.onPlayCompleted();
        playList.clearPlayRecord();
    }

    /**
     * The extras are the event name and the varargs array, which is empty when no args are passed.
     * setPackage limits delivery to this app's own receivers.
     */
    public void sendStatisticsEvent(String eventName, String... eventArgs) {
        Intent intent = new Intent("com.norrario.player.STATISTICSEVENTACTION");
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventArgs", eventArgs);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
