/*
 * Shows a small looping gesture hint: a hand image slides across a background image along one axis
 * while a status image can be swapped by the caller. Layout orientation, images and duration come
 * from XML attributes in the constructor, and the hand is centred once after the first layout
 * pass. startAnimation builds a fresh GestureAnimation each time, copying the current orientation,
 * duration and both listeners into it. While it runs, that animation reports status values to the
 * StatusListener at fixed points of its timeline.
 */
package com.norrario.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrario.player.PlayerResourceIds;

/**
 * @Class name : GestureView
 * @Description : a animation view showing a hand moving over a background
 *
 */
public class GestureView extends RelativeLayout{
    
    /**
     * Found in initViews by id from whichever layout was inflated.
     */
    ImageView bgView;
    ImageView handView;
    ImageView statusView;
    
    /**
     * Fixed for the view's life because the layout is chosen from it once, in the constructor.
     */
    boolean horizontal = true;
    /**
     * Milliseconds, 4000 unless the XML attribute or setAniDur sets it.
     */
    long aniDuration;
    /**
     * Copied into each new animation, so changing it affects only the next startAnimation.
     */
    StatusListener statusListener;
    Animation.AnimationListener aniListener;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The typed array is recycled only after every attribute has been read.
        TypedArray ta=context.obtainStyledAttributes(attrs, PlayerResourceIds.StyleableRes.GestureView);
        // Must be read before initViews, which uses it to choose the layout.
        horizontal=ta.getBoolean(PlayerResourceIds.StyleableRes.GestureView_aniHor, true);
        initViews(context);
        // The drawables can only be set after initViews, since the image views exist only once the
        // layout is inflated.
        bgView.setImageDrawable(ta.getDrawable(PlayerResourceIds.StyleableRes.GestureView_bg));
        handView.setImageDrawable(ta.getDrawable(PlayerResourceIds.StyleableRes.GestureView_hand));
        statusView.setImageDrawable(ta.getDrawable(PlayerResourceIds.StyleableRes.GestureView_status));
        aniDuration=ta.getInt(PlayerResourceIds.StyleableRes.GestureView_aniDur, 4000);
        ta.recycle();
    }
    
    /**
     * Inflating with this as root attaches the layout's children straight into this
     * RelativeLayout.
     */
    private void initViews(Context context){
        if(horizontal){
            LayoutInflater.from(context).inflate(PlayerResourceIds.LayoutRes.gesture_view_h, this);
        }else{
            LayoutInflater.from(context).inflate(PlayerResourceIds.LayoutRes.gesture_view, this);
        }
        bgView=(ImageView) findViewById(PlayerResourceIds.IdRes.bg);
        handView=(ImageView) findViewById(PlayerResourceIds.IdRes.hand);
        statusView=(ImageView) findViewById(PlayerResourceIds.IdRes.status);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                // LayoutParams here resolves to RelativeLayout.LayoutParams through the
                // superclass.
                LayoutParams params=(LayoutParams) handView.getLayoutParams();
                if(horizontal){
                    // Runs once after the first layout, then removes itself; this moves the hand
                    // to about the middle of the view.
                    params.setMargins(getWidth()/2-10, 0, 0, 0);
                }else{
                    // For example, a height of 400 gives a top margin of 160.
                    params.setMargins(0, getHeight()/2-40, 0, 0);
                }
                // Setting the params causes another layout pass; removing the listener in this
                // callback keeps it from running again.
                handView.setLayoutParams(params);;
                // The removal method was renamed in API 16; the older name is used below that
                // level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } 
            }
        });
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    /**
     * A new animation per call means the sent-status flags and offsets always start fresh.
     */
    public void startAnimation(){
        GestureAnimation ga=new GestureAnimation();
        ga.setHorizontal(horizontal);
        ga.setDuration(aniDuration);
        if(statusListener!=null){
            ga.setStatusListener(statusListener);
        }
        if(aniListener!=null){
            ga.setAnimationListener(aniListener);
        }
        // Run on the hand view, so initialize receives the hand's size, and the offsets come from
        // that, not from this container.
        handView.startAnimation(ga);
    }
    
    /**
     * Takes effect at the next startAnimation, not on one already running.
     */
    public void setAniDur(long aniDur){
        aniDuration=aniDur;
    }
    
    public void setStatusLis(StatusListener statuslis){
        statusListener=statuslis;
    }
    
    public void setAniLis(Animation.AnimationListener anilis){
        aniListener=anilis;
    }
    
    /**
     * Exposed so a caller can change the status image, for instance from a StatusListener
     * callback.
     */
    public ImageView getStatusView(){
        return statusView;
    }
    
    class GestureAnimation extends Animation{
        
        /**
         * One camera per animation; each frame saves and restores it, so translations do not add
         * up across frames.
         */
        Camera camera=new Camera();
        private int offsetX;
        private int offsetY;
        /**
         * Separate from the outer field and set through setHorizontal before the animation starts.
         */
        private boolean horizontal=true;
        
        /**
         * Each flag lets its status fire once per run.
         */
        private boolean status1Sent=false;
        private boolean status0Sent=false;
        private boolean status2Sent=false;
        StatusListener statusListener;
        
        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            status1Sent=false;
            status0Sent=false;
            status2Sent=false;
            // Starting the animation again resets the flags, so the statuses fire again.
            setFillAfter(true);
            // For example, width 520 gives offsetX 100, so the hand swings 100 px to each side.
            offsetX=(width-120)/4;
            // Math.floor(60) is 60.0, so the sum is done in double and then cast; a height of 260
            // gives offsetY 50.
            offsetY=(int) (height-Math.floor(60))/4;
            // The eased time, not the raw elapsed fraction, is what applyTransformation receives.
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            Matrix matrix=t.getMatrix();
            camera.save();
            if(horizontal){
                // With offsetX 100 the shift is 100 at time 0.25, 0 at 0.5, -100 at 0.75 and 0 at
                // 1: out to one side, across to the other, and back to centre.
                if(interpolatedTime<0.25){
                    camera.translate(offsetX*4*interpolatedTime, 0, 0);
                }else if(interpolatedTime<0.75){
                    camera.translate((float) (offsetX-offsetX*4*(interpolatedTime-0.25)), 0, 0);
                }else{
                    camera.translate((float) (-offsetX+offsetX*4*(interpolatedTime-0.75)), 0, 0);
                }
                // getMatrix writes the translation into the frame's matrix; restore then undoes it
                // on the camera.
                camera.getMatrix(matrix);
                camera.restore();
            }else{
                if(interpolatedTime<0.25){
                    camera.translate(0, offsetY*4*interpolatedTime, 0);
                }else if(interpolatedTime<0.75){
                    camera.translate(0,(float) (offsetY-offsetY*4*(interpolatedTime-0.25)),0);
                }else{
                    camera.translate(0,(float) (-offsetY+offsetY*4*(interpolatedTime-0.75)), 0);
                }
                camera.getMatrix(matrix);
                camera.restore();
            }
            if(statusListener!=null){
                // The else-if chain sends at most one status per frame, in the order 1, 0, 2, then
                // a final 0 at time 1.
                if(interpolatedTime>0.25 && !status1Sent){
                    status1Sent=true;
                    // Status 1 fires just after the hand passes its positive extreme, status 0
                    // just after it recrosses centre, and status 2 at its negative extreme.
                    statusListener.onStatusChanged(1);
                }else if(interpolatedTime>0.5 && !status0Sent){
                    status0Sent=true;
                    statusListener.onStatusChanged(0);
                }else if(interpolatedTime>=0.75 && !status2Sent){
                    status2Sent=true;
                    statusListener.onStatusChanged(2);
                }else if(interpolatedTime==1){
                    statusListener.onStatusChanged(0);
                }
            }
        }
        
        public void setHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
        }
        
        public void setStatusListener(StatusListener statusListener) {
            this.statusListener = statusListener;
        }
        
    }
    
    /**
     * Receives the values 1, 0 and 2 in that order during a run, plus 0 at the end.
     */
    public interface StatusListener{
        public void onStatusChanged(int status);
    }
}
