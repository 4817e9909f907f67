/*
 * Draws a browser loading bar from an inflated layout. setProgress stretches a track view to the
 * share of the bar's width that progress is of maxProgress, which initView sets to 1000. Once
 * progress reaches 95 percent of the maximum, startSweep queues a Handler loop that slides a light
 * image across the track in 10-pixel steps. Visibility changes, detaching and the first layout
 * reset the light to just left of the track, and attaching restarts the sweep when progress is
 * already high.
 */
package com.veltetor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.browsermini.R;

public class BrowserProgressBar extends RelativeLayout {
    private ImageView lightView;
    private View trackView;

    public BrowserProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public BrowserProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrowserProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.progress_layout, this);
        lightView = (ImageView) findViewById(R.id.progress_light);
        trackView = findViewById(R.id.progress_w);
        // This runs after the field initialisers, so maxProgress is 1000 once construction ends,
        // not the 0 declared below.
        maxProgress = 1000;
    }

    @Override
    protected void onFinishInflate() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so this reset runs once, after the first layout,
                // when widths are known. It is registered only for views inflated from XML,
                // because only then is onFinishInflate called.
                BrowserProgressBar.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setProgress(0);

                sweepOffset = -lightView.getWidth();
                ViewHelper.setTranslationX(lightView, sweepOffset);
            }
        });

        super.onFinishInflate();
    }

    private int maxProgress = 0;
    private int progress = 0;

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // With maxProgress 0, only the value is stored and nothing is drawn.
        if (this.maxProgress > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) trackView.getLayoutParams();
            if (lp != null) {
                // Multiplying before dividing keeps integer precision: a 720-pixel bar at 500 of
                // 1000 gets a 360-pixel track.
                lp.width = getWidth() * progress / maxProgress;
                trackView.setLayoutParams(lp);
            }

            // The cast applies to maxProgress alone, so for 1000 the threshold is 950.0; below it
            // the light is hidden.
            if (progress >= (int) maxProgress * 0.95) {
                startSweep();
            } else {
                if (lightView.getVisibility() == View.VISIBLE) {
                    lightView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public void setMaxProgress(int max) {
        this.maxProgress = max;
    }


    int sweepOffset = 0;
    boolean sweepDone = false;
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set on the first tick; startSweep then does nothing until a reset clears it.
            sweepDone = true;
            // The light becomes visible only while it stands at its start position, left of the
            // track.
            if (sweepOffset == -lightView.getWidth() && lightView.getVisibility() != View.VISIBLE) {
                lightView.setVisibility(View.VISIBLE);
            }

            // Each tick moves the light 10 pixels right, every 30 ms; past the track's right edge
            // it jumps back and waits 800 ms. With a 40-pixel light on a 720-pixel track, one pass
            // takes 76 ticks, about 2.3 s.
            sweepOffset = 10 + (int) ViewHelper.getTranslationX(lightView);
            if (sweepOffset >= trackView.getWidth()) {
                sweepOffset = -lightView.getWidth();
                animHandler.sendEmptyMessageDelayed(0, 800L);
            } else {
                animHandler.sendEmptyMessageDelayed(0, 30L);
            }
            ViewHelper.setTranslationX(lightView, sweepOffset);
            super.handleMessage(msg);
        }
    };

    public void startSweep() {
        // sweepDone stays true after the first tick, so later calls do nothing until setVisibility
        // or a detach resets it.
        if (!sweepDone) {
            // A pending message means a loop is already queued; the first tick comes 2000 ms
            // later.
            if (!animHandler.hasMessages(0)) {
                sweepOffset = -lightView.getWidth();
                animHandler.sendEmptyMessageDelayed(0, 2000L);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (maxProgress > 0 && progress >= (int) maxProgress * 0.95) {
            startSweep();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are dropped so the loop stops while detached, and clearing sweepDone lets
        // onAttachedToWindow start it again.
        animHandler.removeMessages(0);
        sweepDone = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding resets progress, stops the loop and parks the light, hidden, at its start
        // position.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            animHandler.removeMessages(0);
            setProgress(0);
            sweepDone = false;
            animHandler.removeMessages(0);
            sweepOffset = -lightView.getWidth();
            ViewHelper.setTranslationX(lightView, sweepOffset);
            lightView.setVisibility(View.INVISIBLE);
        } else if (visibility == View.VISIBLE) {
            animHandler.removeMessages(0);
            setProgress(0);
            sweepDone = false;
            sweepOffset = -lightView.getWidth();
            ViewHelper.setTranslationX(lightView, sweepOffset);
        }

        super.setVisibility(visibility);
    }

}
