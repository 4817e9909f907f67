/*
 * Stand-in for io.vov.vitamio.widget.VideoView of the player's Vitamio engine fork (a native
 * decoder drawing on a SurfaceView). It decodes and draws no frames. It opens the media as a
 * player would (the URL with the given headers, or the file), reports buffering while it reads
 * the first bytes, then prepared with the media's own duration: the duration the item states, or
 * else the one its header states (an MP4 "mvhd" box), or else its length in bytes at
 * NOMINAL_BYTES_PER_SECOND. Position runs on the main looper's clock
 * while playing; completion comes when it reaches the duration; a missing file, a refused
 * connection or an HTTP error status is reported as an error.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.norrario.player.media.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;

public class VideoView extends SurfaceView {
	public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
			STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_COMPLETED = 5;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701, MEDIA_INFO_BUFFERING_END = 702;
	/** Bytes per second of media assumed when the item states no duration (1 Mbit/s). */
	public static final long NOMINAL_BYTES_PER_SECOND = 125000;
	private static final int BUFFER_BYTES = 64 * 1024;

	public interface OnPreparedListener { void onPrepared(VideoView view); }
	public interface OnCompletionListener { void onCompletion(VideoView view); }
	public interface OnErrorListener { boolean onError(VideoView view, int what, int extra); }
	public interface OnInfoListener { boolean onInfo(VideoView view, int what, int extra); }
	public interface OnBufferingUpdateListener { void onBufferingUpdate(VideoView view, int percent); }

	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnInfoListener onInfo;
	private OnBufferingUpdateListener onBuffering;

	private final Handler main = new Handler(Looper.getMainLooper());
	private int state = STATE_IDLE;
	private int openCount = 0;
	private long duration = 0, position = 0, startedAt = 0, pendingSeek = 0;
	private boolean startWhenPrepared;
	private final Runnable completion = () -> {
		position = duration;
		state = STATE_COMPLETED;
		if (onCompletion != null) onCompletion.onCompletion(this);
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
	public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
	public void setOnErrorListener(OnErrorListener l) { onError = l; }
	public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBuffering = l; }

	public boolean playMedia(MediaItem item, Map<String, String> headers) {
		return playMedia(item, 0, headers);
	}

	public boolean playMedia(MediaItem item, long seekMs, Map<String, String> headers) {
		open(item, seekMs, headers, true);
		return item != null && item.getUrl() != null;
	}

	/** Opens the media without starting it. */
	public void setVideo(MediaItem item, Map<String, String> headers) {
		open(item, 0, headers, false);
	}

	private void open(final MediaItem item, long seekMs, final Map<String, String> headers, boolean start) {
		release(true);
		final int open = ++openCount;
		state = STATE_PREPARING;
		pendingSeek = seekMs;
		startWhenPrepared = start;
		if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
		new Thread(() -> {
			long length = -1;
			int extra = -1;
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			try {
				String url = item.getUrl();
				Uri uri = Uri.parse(url);
				InputStream in;
				if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
					File file = new File(uri.getScheme() == null ? url : uri.getPath());
					length = file.length();
					in = new FileInputStream(file);
				} else {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(10000);
					if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) con.setRequestProperty(h.getKey(), h.getValue());
					extra = con.getResponseCode();
					length = con.getContentLengthLong();
					in = con.getInputStream();
				}
				byte[] buf = new byte[8192];
				long want = length > 0 ? Math.min(length, BUFFER_BYTES) : BUFFER_BYTES, read = 0;
				for (int n; read < want && (n = in.read(buf)) > 0; ) {
					head.write(buf, 0, n);
					read += n;
					final int percent = (int) (read * 100 / want);
					main.post(() -> { if (open == openCount && onBuffering != null) onBuffering.onBufferingUpdate(this, percent); });
				}
				in.close();
				if (read == 0) length = -1;
			} catch (Exception e) {
				length = -1;
			}
			final long bytes = length;
			final long stated = statedDuration(head.toByteArray());
			final int code = extra;
			main.post(() -> {
				if (open != openCount) return;
				if (bytes < 0) {
					state = STATE_ERROR;
					if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, code);
					return;
				}
				duration = item.getDuration() > 0 ? item.getDuration() * 1000L
						: stated > 0 ? stated : bytes * 1000 / NOMINAL_BYTES_PER_SECOND;
				position = Math.min(pendingSeek, duration);
				state = STATE_PREPARED;
				if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
				if (onPrepared != null) onPrepared.onPrepared(this);
				if (startWhenPrepared) start();
			});
		}).start();
	}

	/** Milliseconds that an MP4 movie header ("mvhd", version 0 or 1) states, or -1. */
	private static long statedDuration(byte[] b) {
		for (int i = 4; i + 36 < b.length; i++) {
			if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
				ByteBuffer box = ByteBuffer.wrap(b, i + 4, b.length - i - 4);
				boolean v1 = box.get() == 1;
				box.position(box.position() + 3 + (v1 ? 16 : 8));
				long timescale = box.getInt() & 0xffffffffL;
				long units = v1 ? box.getLong() : box.getInt() & 0xffffffffL;
				return timescale > 0 ? units * 1000 / timescale : -1;
			}
		}
		return -1;
	}

	public void start() {
		if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
			if (state == STATE_COMPLETED) position = 0;
			state = STATE_PLAYING;
			startedAt = SystemClock.uptimeMillis();
			main.postDelayed(completion, duration - position);
		} else if (state == STATE_PREPARING) {
			startWhenPrepared = true;
		}
	}

	public void pause() {
		if (state == STATE_PLAYING) {
			position = getCurrentPosition();
			state = STATE_PAUSED;
			main.removeCallbacks(completion);
		} else if (state == STATE_PREPARING) {
			startWhenPrepared = false;
		}
	}

	public void seekTo(long ms) {
		if (state == STATE_PREPARING) {
			pendingSeek = ms;
			return;
		}
		boolean playing = state == STATE_PLAYING;
		pause();
		position = Math.max(0, Math.min(ms, duration));
		if (playing) start();
	}

	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	public long getDuration() {
		return state >= STATE_PREPARED ? duration : -1;
	}

	public long getCurrentPosition() {
		return state == STATE_PLAYING ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
	}

	public int getPlayState() {
		return state;
	}

	public void stopPlayback() {
		release(true);
	}

	/** Stops and drops the media; a media still opening is forgotten. */
	public void release(boolean clearTargetState) {
		main.removeCallbacks(completion);
		openCount++;
		state = STATE_IDLE;
		position = duration = 0;
		if (clearTargetState) startWhenPrepared = false;
	}
}
