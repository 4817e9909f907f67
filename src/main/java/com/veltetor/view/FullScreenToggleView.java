/*
 * A floating ImageView button that the user can drag and that calls setFullScreen(false) on its
 * BaseUi when tapped. Touch events move it by rewriting its FrameLayout margins, clamped to the
 * parent's bounds. On release it snaps to the left or right edge, and its margins and orientation
 * are stored in shared preferences. createLayoutParams reads those values back and rescales them
 * when the stored orientation differs from the current one. Configuration changes refresh the
 * cached screen dimensions and recompute the margins; setBaseUi must be called before any click.
 */
package com.veltetor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.BaseUi;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.DisplayUtils;
import com.veltetor.util.Logger;
import com.browsermini.R;

public class FullScreenToggleView extends ImageView implements View.OnClickListener {
    private Context context;
    private BaseUi baseUi;
    /**
     * Device screen size cached by initDimensions, which also derives orientation from it;
     * onTouchEvent shadows screenWidth and screenHeight with parent bounds.
     */
    private int screenHeight, screenWidth;
    private int dragViewSize = 0;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Reset on ACTION_DOWN and set on ACTION_UP after a drag; while it is true, onTouchEvent
     * consumes the event so the click listener is not reached.
     */
    private boolean dragged = false;
    private float downRawX;
    private float downRawY;
    /**
     * Finger position minus the view's left and top at ACTION_DOWN; subtracting these offsets
     * keeps the view from jumping under the finger while it moves.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private SharedPreferences prefs;
    private boolean firstTouch=true;

    public FullScreenToggleView(Context context) {
        super(context);
        this.context = context;
        // initDimensions also registers this view as its own click listener.
        initDimensions();
    }

    public FullScreenToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDimensions();
    }

    public FullScreenToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initDimensions();
    }

    public void setBaseUi(BaseUi baseUi) {
        this.baseUi = baseUi;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustForConfiguration(newConfig);
    }

    private void adjustForConfiguration(Configuration newConfig) {
        // The dimensions are refreshed first, so the margin formulas below use the new screen size
        // and orientation.
        initDimensions();

        // Assumes a FrameLayout parent and an Activity context; the casts fail otherwise.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        ViewGroup vg = (ViewGroup) getParent();
        // Only repositions horizontally when the view is off the left edge, keeping left-docked
        // buttons at 0.
        if (params.leftMargin > 0) {
            final int parentWidth = vg.getWidth();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // For example, a display width of 1080, a 1080x1920 screen and a drag size of 100
                // give 1080 + 1080 - 1920 - 100 = 140.
                params.leftMargin = DisplayUtils.getDisplayWidth((Activity) context) + screenWidth - screenHeight - dragViewSize;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.leftMargin = DisplayUtils.getDisplayHeight((Activity) context) + screenWidth - screenHeight - dragViewSize;
            } else {
                params.leftMargin = parentWidth + screenWidth - screenHeight - dragViewSize;
            }
        }

        final int parentHeight = vg.getHeight();
        int maxHeight = parentHeight;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            maxHeight = DisplayUtils.getDisplayHeight((Activity) context);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxHeight = DisplayUtils.getDisplayWidth((Activity) context);
        }
        // The status bar and progress bar heights are removed from the usable height.
        maxHeight = maxHeight - getTopOffset((Activity) context);
        // A button at or beyond the bottom limit stays at the bottom; otherwise its relative
        // height is kept. For example, a margin of 300 with a limit of 600 gives ratio 0.5 of the
        // new range.
        if (params.topMargin >= maxHeight - dragViewSize) {
            params.topMargin = maxHeight + screenHeight - screenWidth - dragViewSize;
        } else {
            float ratio = (float) params.topMargin / (maxHeight - dragViewSize);
            int top = maxHeight + screenHeight - screenWidth - dragViewSize;
            // The ratio is applied to the new bottom position, and the result is floored to whole
            // pixels.
            params.topMargin = (int) Math.floor(top * ratio);
        }

        Logger.d("wb", "onConfigchanged l:" + params.leftMargin + "  t:" + params.topMargin);

    }

    /**
     * Restores the saved position, defaulting to the bottom-right corner of sitePane, and returns
     * null when there is no pane.
     */
    public FrameLayout.LayoutParams createLayoutParams(Activity act, ViewGroup sitePane) {
        if (sitePane == null) return null;

        Resources res = act.getResources();
        // The view is square, with both sides equal to this dimension.
        final int dragSize = res.getDimensionPixelSize(R.dimen.drag_view_size);
        int height = dragSize;

        FrameLayout.LayoutParams si = new FrameLayout.LayoutParams(dragSize, dragSize);

        // The default margins put the view in the pane's bottom-right corner; for example, right
        // 1080, bottom 1800 and size 120 give 960 and 1680.
        final int left = sitePane.getRight() - dragSize;
        final int top = sitePane.getBottom() - height;
        final int offsetX = left, offsetY = top;

        SharedPreferences sb = act.getSharedPreferences("fullscreen_preference", Context.MODE_PRIVATE);
        int l = sb.getInt("octopus_left_marg", offsetX);
        int t = sb.getInt("octopus_top_marg", offsetY);
        // UNDEFINED means no position was ever saved, which skips the rescaling below.
        int orientation = sb.getInt("octopus_screen_port", Configuration.ORIENTATION_UNDEFINED);
        boolean isPortrait = DisplayUtils.isPortrait(act);

        int currentOrient;
        if (isPortrait) {
            currentOrient = Configuration.ORIENTATION_PORTRAIT;
        } else {
            currentOrient = Configuration.ORIENTATION_LANDSCAPE;
        }
        // The position was saved in the other orientation, so it is scaled by the window aspect
        // ratio and the left edge is shifted by the size difference.
        if (currentOrient != orientation && orientation != Configuration.ORIENTATION_UNDEFINED) {
            // For example, a 1920x1080 landscape window gives 1080 / 1920 = 0.5625, so a saved top
            // of 600 becomes 337, and a nonzero left grows by 840. A left of 0 stays docked at the
            // left edge.
            float tX = DisplayUtils.getWindowHeight(act) / (float) DisplayUtils.getWindowWidth(act);
            t = (int) (t * tX);
            if (l != 0) {
                l -= (DisplayUtils.getWindowHeight(act) - DisplayUtils.getWindowWidth(act));
            }
        }
        Logger.d("wb", "l:" + l + "  t:" + t);

        // Gravity 0 lets the margins place the view from the parent's top-left corner.
        si.gravity = 0;
        si.setMargins((int) l, (int) t, 0, 0);
        return si;
    }

    private int getTopOffset(Activity act) {
        int topOffset = 0;
        Resources res = act.getResources();
        int progressHeight = res.getDimensionPixelSize(R.dimen.webview_progress_height);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(act);
        // Used by adjustForConfiguration to shrink the vertical range.
        topOffset = progressHeight + statusBarHeight;
        return topOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The drawable is swapped once, on the first touch.
        if(firstTouch){
            rebuildDrawable();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        // The offsets come from the last ACTION_DOWN; bounds are computed before the switch, so
        // DOWN uses stale offsets harmlessly.
        int x = Math.round(event.getRawX()) - touchOffsetX;
        int y = Math.round(event.getRawY()) - touchOffsetY - 0;

        //浮层左右滑动时，左右边界设置
        int screenWidth = ((ViewGroup) getParent()).getRight();
        int screenWidthStart = ((ViewGroup) getParent()).getLeft();
        int screenHeightStart = ((ViewGroup) getParent()).getTop();
        int screenHeight = ((ViewGroup) getParent()).getBottom();
        int FSTWidth = this.getWidth();
        int FSTHeight = this.getHeight();

        if (x < screenWidthStart) {
            x = 0;
        } else if (x + FSTWidth > screenWidth - screenWidthStart) {
            x = screenWidth - FSTWidth - screenWidthStart;
        }

        if (y < screenHeightStart) {
            // A position above the parent's top is pinned to 0, and one past the bottom is pinned
            // so the whole view stays visible.
            y = 0;
        } else if (y + FSTHeight > screenHeight - screenHeightStart) {
            y = screenHeight - FSTHeight - screenHeightStart;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The raw start point is used on ACTION_UP to tell a drag from a tap.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragged = false;
                touchOffsetX = Math.round(event.getRawX()) - getLeft();
                touchOffsetY = Math.round(event.getRawY()) - getTop();
                break;
            case MotionEvent.ACTION_UP:
                TrackingUtils.logEvent("fullscreenEventMove");
                // Movement of more than 5 px on either axis counts as a drag, which suppresses the
                // click.
                if (Math.abs(downRawX - event.getRawX()) > 5 || Math.abs(downRawY - event.getRawY()) > 5) {
                    dragged = true;
                }

                // On release the button snaps to the nearer side edge, judged by the screen
                // midpoint.
                int screenCenterX = this.screenWidth / 2;
                if (event.getRawX() > screenCenterX) {
                    x = screenWidth - FSTWidth - screenWidthStart;
                } else {
                    x = 0;
                }
                // y keeps the clamped value from the current event; only x is snapped.
                params.setMargins(x, y, 0, 0);
                setLayoutParams(params);
                // The saved orientation is the field set by initDimensions, which
                // createLayoutParams compares to decide on rescaling.
                savePosition(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                params.setMargins(x, y, 0, 0);
                setLayoutParams(params);
                break;
        }

        // 拖动后不再触发点击
        if (dragged) {
            setPressed(false);
            return true;
        } else {
            // Without a drag, the superclass handles the event, and that is where the click
            // listener fires.
            return super.onTouchEvent(event);
        }
    }

    private void rebuildDrawable(){
        // The flag is cleared so later touches keep the new image.
        this.firstTouch = false;
        this.setImageResource(R.drawable.dra_octopus_key_bg);
    }
    /**
     * The three keys are written in separate edits; createLayoutParams reads them back.
     */
    private void savePosition(final int left_margin, final int top_margin) {
        if (prefs == null)
            prefs = getContext().getSharedPreferences("fullscreen_preference", Context.MODE_PRIVATE);

        // 发现某些手机版本无apply
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // commit writes synchronously, while apply in the branch below writes in the
            // background.
            prefs.edit().putInt("octopus_left_marg", left_margin).commit();
            prefs.edit().putInt("octopus_top_marg", top_margin).commit();
            prefs.edit().putInt("octopus_screen_port", orientation).commit();
        } else {
            prefs.edit().putInt("octopus_left_marg", left_margin).apply();
            prefs.edit().putInt("octopus_top_marg", top_margin).apply();
            prefs.edit().putInt("octopus_screen_port", orientation).apply();
        }

    }

    /** 初始化相关尺寸像素 */
    void initDimensions() {
        dragViewSize = getResources().getDimensionPixelSize(R.dimen.drag_view_size);
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
        // A square screen counts as landscape.
        orientation = screenHeight > screenWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The click leaves full screen; baseUi must be set first.
        baseUi.setFullScreen(false);
    }
}
