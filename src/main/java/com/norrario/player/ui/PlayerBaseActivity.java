package com.norrario.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrario.player.PlayerResourceIds;
import com.norrario.player.download.NetworkUtils;
import com.norrario.player.download.PlayerDownloader;
import com.norrario.player.download.StatisticsInterface;
import com.norrario.player.media.MediaItem;
import com.norrario.player.media.MediaPlaylist;
import com.norrario.player.media.VideoInfo;
import com.norrario.player.widget.CircleView;
import com.norrario.player.widget.CustomDialog;
import com.norrario.player.widget.GestureView;
import com.norrario.player.widget.LockView;
import com.norrario.player.widget.PlayerControllView;
import com.norrario.player.widget.PlayerProgressDialog;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

/**
 * @Class name : PlayerBaseActivity
 * @Description : full-screen player over the Vitamio VideoView. Loads the engine core first when
 * it is missing, plays the playlist with its controls and gestures, and tells the host app of each
 * play, stop and error by broadcast.
 */
public class PlayerBaseActivity extends Activity {

    public static final String TAG = "VideoPlayer";
    public static final String PLAYBACK_ACTION = "com.norrario.player.PLAYBACKACTION";
    /** Seconds that a swipe across the whole screen seeks. */
    private static final int SWIPE_SEEK_SECONDS = 120;

    protected final int netUnableType = 1;
    protected final int playerVideoPromptType = 2;
    protected final int playerCorePromptType = 3;

    protected PlayerBaseActivity instance;
    protected boolean isPlayerLibsOk;
    protected MediaPlaylist playList;
    protected VideoInfo videoModel;
    protected VideoView mVideoView;
    protected View mBufferingView;
    protected PlayerControllView controllView;
    protected boolean mPauseOfNetError;

    private StatisticsInterface statisticsInterface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioManager audioManager;
    private GestureDetector gestureDetector;
    private View netErrorView;
    private View operationView;
    private ImageView operationBg;
    private ProgressBar operationProgress;
    private TextView operationHint;
    private TextView bufferingText;
    private CircleView bufferingCircle;
    private TextView titleView;
    private boolean locked;
    private boolean playLogged;
    private boolean seeking;
    private long resumeMillis;
    /** 0 none, 1 seek, 2 volume, 3 brightness. */
    private int gestureMode;
    private int gestureStartSeconds;
    private int seekTarget;
    private int gestureStartVolume;
    private float gestureStartBrightness;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!seeking && mVideoView.getDuration() > 0) {
                resumeMillis = mVideoView.getCurrentPosition();
                controllView.setProgress(currentSeconds(), totalSeconds());
            }
            handler.postDelayed(this, 1000);
        }
    };
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            controllView.hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isPlayerLibsOk = Vitamio.isInitialized(this);
        if (!isPlayerLibsOk) {
            setContentView(PlayerResourceIds.LayoutRes.player2345_activity_player_init);
            if (!NetworkUtils.isNetworkAvailable(this)) {
                createPromptDialog(netUnableType).show();
            } else if (NetworkUtils.getNetworkType(this) != 1) {
                createPromptDialog(playerCorePromptType).show();
            } else {
                loadPlayerCore();
            }
            return;
        }
        setContentView(PlayerResourceIds.LayoutRes.videoplayer_layout);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVideoView = (VideoView) findViewById(PlayerResourceIds.IdRes.surface_view);
        mBufferingView = findViewById(PlayerResourceIds.IdRes.bufferingview);
        bufferingText = (TextView) findViewById(PlayerResourceIds.IdRes.player_download_rate);
        bufferingCircle = (CircleView) findViewById(PlayerResourceIds.IdRes.player_progress);
        controllView = (PlayerControllView) findViewById(PlayerResourceIds.IdRes.playerControllView);
        netErrorView = findViewById(PlayerResourceIds.IdRes.net_error_bg);
        operationView = findViewById(PlayerResourceIds.IdRes.operation_volume_brightness);
        operationBg = (ImageView) findViewById(PlayerResourceIds.IdRes.operation_bg);
        operationProgress = (ProgressBar) findViewById(PlayerResourceIds.IdRes.operation_progress);
        operationHint = (TextView) findViewById(PlayerResourceIds.IdRes.operation_hint);
        titleView = (TextView) findViewById(PlayerResourceIds.IdRes.play_name);
        playList = new MediaPlaylist(mVideoView);
        mVideoView.setOnPreparedListener(new VideoView.OnPreparedListener() {
            @Override
            public void onPrepared(VideoView view) {
                onPlayerPrepared();
            }
        });
        mVideoView.setOnCompletionListener(new VideoView.OnCompletionListener() {
            @Override
            public void onCompletion(VideoView view) {
                if (!playList.playNext()) {
                    onPlayerCompletion();
                }
            }
        });
        mVideoView.setOnErrorListener(new VideoView.OnErrorListener() {
            @Override
            public boolean onError(VideoView view, int what, int extra) {
                return onPlayError(what, extra);
            }
        });
        mVideoView.setOnInfoListener(new VideoView.OnInfoListener() {
            @Override
            public boolean onInfo(VideoView view, int what, int extra) {
                mBufferingView.setVisibility(what == VideoView.MEDIA_INFO_BUFFERING_START ? View.VISIBLE : View.GONE);
                return true;
            }
        });
        mVideoView.setOnBufferingUpdateListener(new VideoView.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(VideoView view, int percent) {
                bufferingText.setText(getString(PlayerResourceIds.StringRes.download_rate, percent));
                bufferingCircle.setPercent(percent * 360 / 100);
            }
        });
        initControls();
        gestureDetector = new GestureDetector(this, new PlayerGestureListener());
        showGestureGuide();
    }

    private void initControls() {
        findViewById(PlayerResourceIds.IdRes.play_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(PlayerResourceIds.IdRes.mediacontroller_play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        ((SeekBar) findViewById(PlayerResourceIds.IdRes.mediacontroller_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                seekToSeconds(seekBar.getProgress());
            }
        });
        final View volumeBar = findViewById(PlayerResourceIds.IdRes.volume_seekbar_view);
        findViewById(PlayerResourceIds.IdRes.mediacontroller_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeBar.setVisibility(volumeBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        SeekBar volumeSeek = (SeekBar) findViewById(PlayerResourceIds.IdRes.mediacontroller_volume_seekbar);
        volumeSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (statisticsInterface != null) {
                    statisticsInterface.onVideoVoiceEvent();
                }
            }
        });
        ((LockView) findViewById(PlayerResourceIds.IdRes.mediacontroller_lock)).setLockedLis(new LockView.LockListener() {
            @Override
            public void onLockChanged(boolean isLocked) {
                locked = isLocked;
                showControls();
                if (statisticsInterface != null) {
                    statisticsInterface.onVideoLockEvent();
                }
            }
        });
        findViewById(PlayerResourceIds.IdRes.net_error_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(instance) && playList.getCurrentItem() != null) {
                    removeNetError();
                    playList.playAt(playList.getCurrentItem().getIndex(), resumeMillis);
                }
            }
        });
    }

    /** The three gesture guides (seek, volume, brightness), once, until tapped. */
    private void showGestureGuide() {
        if (getSharedPreferences("player", MODE_PRIVATE).getBoolean("gestureGuideShown", false)) {
            return;
        }
        getSharedPreferences("player", MODE_PRIVATE).edit().putBoolean("gestureGuideShown", true).apply();
        final View guide = getLayoutInflater().inflate(PlayerResourceIds.LayoutRes.gesture_ani, null);
        addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) guide.getParent()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((android.view.ViewGroup) guide.getParent()).removeView(guide);
                    }
                });
            }
        });
        final GestureView volumeGuide = (GestureView) guide.findViewById(PlayerResourceIds.IdRes.volume);
        volumeGuide.setStatusLis(new GestureView.StatusListener() {
            @Override
            public void onStatusChanged(int status) {
                volumeGuide.getStatusView().setImageResource(status == 1 ? PlayerResourceIds.DrawableRes.guidle_volume
                        : status == 2 ? PlayerResourceIds.DrawableRes.guidle_volume_no : PlayerResourceIds.DrawableRes.guidle_volume_middle);
            }
        });
        volumeGuide.startAnimation();
        ((GestureView) guide.findViewById(PlayerResourceIds.IdRes.brightness)).startAnimation();
        ((GestureView) guide.findViewById(PlayerResourceIds.IdRes.time)).startAnimation();
    }

    public void setStatisticsInterface(StatisticsInterface statisticsInterface) {
        this.statisticsInterface = statisticsInterface;
    }

    /**
     * Takes the media of an outside call: the intent's data or its "path" extra, titled by its
     * "title" extra. Returns whether there was one; the playlist is rebuilt either way.
     */
    protected boolean initPlayUrl(Intent intent) {
        playList.reset();
        String path = intent.getData() != null ? intent.getData().toString() : intent.getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = intent.getData() != null ? intent.getData().getLastPathSegment() : path;
        }
        playList.setTitle(title);
        playList.addItem(new MediaItem(title, path));
        return true;
    }

    protected void startPlayMediaList() {
        if (playList.getStartIndex() != 0) {
            playList.playStartIndex();
        } else {
            playList.playFirst();
        }
    }

    protected CustomDialog createPromptDialog(final int type) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.create();
        View.OnClickListener exit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!isPlayerLibsOk) {
                    sendCancelLoadCore();
                }
                finish();
            }
        };
        dialog.setCancelListener(exit);
        if (type == netUnableType) {
            dialog.setMessage(PlayerResourceIds.StringRes.player_prompt_netunable_playvideo);
            dialog.setConfirmListener(exit);
        } else {
            dialog.setMessage(type == playerCorePromptType ? PlayerResourceIds.StringRes.player_prompt_notwifi_downloadcore
                    : PlayerResourceIds.StringRes.player_prompt_notwifi_playvideo);
            dialog.setConfirmText(getString(PlayerResourceIds.StringRes.player_prompt_continue));
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (type == playerCorePromptType) {
                        loadPlayerCore();
                    } else {
                        startPlayMediaList();
                        mBufferingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return dialog;
    }

    /** Downloads the engine core with its progress, then opens this player again with the core. */
    private void loadPlayerCore() {
        final PlayerProgressDialog dialog = new PlayerProgressDialog(this);
        dialog.setMessage(getString(PlayerResourceIds.StringRes.player_core_down_msg));
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                PlayerDownloader.cancelled = true;
                sendCancelLoadCore();
                finish();
            }
        });
        dialog.show();
        PlayerDownloader.setProgressHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                dialog.setProgress((String) msg.obj);
            }
        });
        Vitamio.initVitamioCoreTask(getApplicationContext(), new Vitamio.InitPlayerCallback() {
            @Override
            public void onResult(boolean initSuccess) {
                PlayerDownloader.setProgressHandler(null);
                PlayerDownloader.cancelled = false;
                if (isFinishing()) {
                    return;
                }
                dialog.dismiss();
                sendBroadcast(new Intent(initSuccess ? "com.norrario.player.SUCCESSLOADCOREACTION"
                        : "com.norrario.player.FAILLOADCOREACTION").setPackage(getPackageName()));
                if (initSuccess) {
                    startActivity(new Intent(getIntent()).putExtra("fromVitamioInitActivity", true));
                } else {
                    Toast.makeText(getApplicationContext(), PlayerResourceIds.StringRes.player_prompt_downloadcore_fail, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }

    private void sendCancelLoadCore() {
        VideoInfo model = (VideoInfo) getIntent().getSerializableExtra("VideoModel");
        sendBroadcast(new Intent("com.norrario.player.CANCLELOADCOREACTION")
                .putExtra("weburl", model == null ? null : model.getPageUrl()).setPackage(getPackageName()));
    }

    protected void onPlayerPrepared() {
        MediaItem item = playList.getCurrentItem();
        titleView.setText(item == null ? "" : item.getTitle());
        controllView.setPlaying(true);
        if (!playLogged) {
            playLogged = true;
            sendPlaybackBroadcast(0, 1, null);
        }
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        showControls();
    }

    /** The last part has ended (the parts before it move on to the next one). */
    public void onPlayerCompletion() {
        controllView.setPlaying(false);
    }

    /** Offline: holds playback behind the network error view. Otherwise reports the error and closes. */
    protected boolean onPlayError(int what, int extra) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            mPauseOfNetError = true;
            netErrorView.setVisibility(View.VISIBLE);
            return true;
        }
        sendPlaybackBroadcast(2, 1, "what " + what + " extra " + extra);
        sendPlaybackBroadcast(2, 0, null);
        Toast.makeText(getApplicationContext(), PlayerResourceIds.StringRes.VideoView_error_text_unknown, Toast.LENGTH_LONG).show();
        finish();
        return true;
    }

    protected void removeNetError() {
        mPauseOfNetError = false;
        netErrorView.setVisibility(View.GONE);
    }

    /**
     * Tells the host app of the page video being played: logType 1 is the play log (type 0 played,
     * 2 failed), logType 0 the watch record (type 0 stopped, 1 played to the end, 2 failed).
     */
    protected void sendPlaybackBroadcast(int playbackType, int logType, String errorDesc) {
        MediaItem item = playList.getCurrentItem();
        if (item == null || TextUtils.isEmpty(item.getReferer())) {
            return;
        }
        boolean record = !playList.isCompleted();
        Intent intent = new Intent(PLAYBACK_ACTION);
        intent.putExtra("weburl", item.getReferer());
        intent.putExtra("videoindex", record ? item.getIndex() : 0);
        intent.putExtra("playpos", record ? (int) (mVideoView.getCurrentPosition() / 1000) : 0);
        intent.putExtra("playbacktype", playbackType);
        intent.putExtra("errorDesc", errorDesc);
        intent.putExtra("title", item.getTitle());
        intent.putExtra("duration", totalSeconds());
        intent.putExtra("videotype", item.getType());
        intent.putExtra("logType", logType);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void togglePlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            if (statisticsInterface != null) {
                statisticsInterface.onVideoPauseEvent();
            }
        } else {
            playList.setCompleted(false);
            mVideoView.start();
            if (statisticsInterface != null) {
                statisticsInterface.onVideoPlayEvent();
            }
        }
        controllView.setPlaying(mVideoView.isPlaying());
        showControls();
    }

    private void showControls() {
        controllView.show(locked);
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, 5000);
    }

    /** Whole list for a multi-part video, else the current media. */
    private int totalSeconds() {
        if (playList.isMultiPart() && playList.getTotalDuration() > 0) {
            return playList.getTotalDuration();
        }
        return (int) Math.max(0, mVideoView.getDuration() / 1000);
    }

    private int currentSeconds() {
        int seconds = (int) (mVideoView.getCurrentPosition() / 1000);
        return playList.isMultiPart() ? playList.toGlobalPosition(seconds) : seconds;
    }

    private void seekToSeconds(int seconds) {
        if (!playList.isMultiPart()) {
            mVideoView.seekTo(seconds * 1000L);
        } else if (playList.isPositionInCurrent(seconds)) {
            mVideoView.seekTo(playList.getSeekMillis(seconds));
        } else {
            playList.playAt(playList.getIndexByPosition(seconds), playList.getSeekMillis(seconds));
        }
        if (statisticsInterface != null) {
            statisticsInterface.onVideoSeekEvent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPlayerLibsOk && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (isPlayerLibsOk && event.getAction() == MotionEvent.ACTION_UP && gestureMode != 0) {
            endGesture();
        }
        return super.onTouchEvent(event);
    }

    private void endGesture() {
        if (statisticsInterface != null) {
            if (gestureMode == 2) {
                statisticsInterface.onGestureVoiceEvent();
            } else if (gestureMode == 3) {
                statisticsInterface.onGestureBrightEvent();
            }
        }
        if (gestureMode == 1) {
            seekToSeconds(seekTarget);
        }
        gestureMode = 0;
        operationView.setVisibility(View.GONE);
    }

    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controllView.getVisibility() == View.VISIBLE) {
                controllView.hide();
            } else {
                showControls();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (locked || e1 == null || mVideoView.getDuration() <= 0) {
                return false;
            }
            View root = getWindow().getDecorView();
            float dx = e2.getX() - e1.getX();
            float dy = e1.getY() - e2.getY();
            if (gestureMode == 0) {
                gestureMode = Math.abs(dx) > Math.abs(dy) ? 1 : e1.getX() > root.getWidth() / 2 ? 2 : 3;
                gestureStartSeconds = currentSeconds();
                gestureStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float brightness = getWindow().getAttributes().screenBrightness;
                gestureStartBrightness = brightness < 0 ? 0.5f : brightness;
                operationView.setVisibility(View.VISIBLE);
            }
            if (gestureMode == 1) {
                int total = totalSeconds();
                seekTarget = Math.max(0, Math.min(total, gestureStartSeconds + (int) (dx / root.getWidth() * SWIPE_SEEK_SECONDS)));
                operationBg.setImageResource(dx >= 0 ? PlayerResourceIds.DrawableRes.go : PlayerResourceIds.DrawableRes.back);
                operationProgress.setProgress(total == 0 ? 0 : seekTarget * 100 / total);
                operationHint.setText(StringUtils.generateTime(seekTarget * 1000L) + "/" + StringUtils.generateTime(total * 1000L));
            } else if (gestureMode == 2) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = Math.max(0, Math.min(max, gestureStartVolume + (int) (dy / root.getHeight() * max)));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                operationBg.setImageResource(volume == 0 ? PlayerResourceIds.DrawableRes.mute_icon : PlayerResourceIds.DrawableRes.video_volumn_bg);
                operationProgress.setProgress(volume * 100 / max);
                operationHint.setText(volume * 100 / max + "%");
            } else {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = Math.max(0.01f, Math.min(1f, gestureStartBrightness + dy / root.getHeight()));
                getWindow().setAttributes(params);
                operationBg.setImageResource(PlayerResourceIds.DrawableRes.video_brightness_bg);
                operationProgress.setProgress((int) (params.screenBrightness * 100));
                operationHint.setText((int) (params.screenBrightness * 100) + "%");
            }
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && statisticsInterface != null) {
            statisticsInterface.onVideoVoiceEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPlayerLibsOk && mVideoView.getDuration() > 0) {
            sendPlaybackBroadcast(playList.isCompleted() ? 1 : 0, 0, null);
            mVideoView.pause();
            controllView.setPlaying(false);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.release(true);
        }
        super.onDestroy();
    }
}
