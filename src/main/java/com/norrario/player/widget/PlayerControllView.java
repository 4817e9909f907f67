package com.norrario.player.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrario.player.PlayerResourceIds;

import io.vov.vitamio.utils.StringUtils;

/**
 * @Class name : PlayerControllView
 * @Description : the player's top bar (back, title, network, battery, clock) and bottom bar
 * (play/pause, times, seek bar, volume), with the lock beside them
 */
public class PlayerControllView extends RelativeLayout {

    private View topView;
    private View bottomView;
    private View playPause;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    private TextView clock;

    public PlayerControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, PlayerResourceIds.LayoutRes.video_ctroll_layout, this);
        topView = findViewById(PlayerResourceIds.IdRes.topview);
        bottomView = findViewById(PlayerResourceIds.IdRes.bottomview);
        playPause = findViewById(PlayerResourceIds.IdRes.mediacontroller_play_pause);
        seekBar = (SeekBar) findViewById(PlayerResourceIds.IdRes.mediacontroller_seekbar);
        currentTime = (TextView) findViewById(PlayerResourceIds.IdRes.mediacontroller_time_current);
        totalTime = (TextView) findViewById(PlayerResourceIds.IdRes.mediacontroller_time_total);
        clock = (TextView) findViewById(PlayerResourceIds.IdRes.data);
    }

    /** Shows the bars; while locked only the lock shows. */
    public void show(boolean locked) {
        int bars = locked ? View.GONE : View.VISIBLE;
        if (getVisibility() != View.VISIBLE || topView.getVisibility() != bars) {
            topView.startAnimation(AnimationUtils.loadAnimation(getContext(), PlayerResourceIds.AnimRes.anim_top_in));
            bottomView.startAnimation(AnimationUtils.loadAnimation(getContext(), PlayerResourceIds.AnimRes.anim_bottom_in));
        }
        topView.setVisibility(bars);
        bottomView.setVisibility(bars);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setPlaying(boolean playing) {
        playPause.setBackgroundResource(playing ? PlayerResourceIds.DrawableRes.player2345_pausebtn_bg
                : PlayerResourceIds.DrawableRes.player2345_playbtn_bg);
    }

    /** Times in seconds; the seek bar runs over seconds too. */
    public void setProgress(int current, int total) {
        seekBar.setMax(total);
        seekBar.setProgress(current);
        currentTime.setText(StringUtils.generateTime(current * 1000L));
        totalTime.setText(StringUtils.generateTime(total * 1000L));
        clock.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }

    public void onPlayCompleted() {
        setPlaying(false);
        setProgress(seekBar.getMax(), seekBar.getMax());
        show(false);
    }
}
