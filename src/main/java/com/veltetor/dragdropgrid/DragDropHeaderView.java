/*
 * Drop zone shown above the grid while an item is dragged, which sends a dropped item to the home
 * screen as a launcher shortcut. The grid calls highlight and unhighlight as the pointer enters
 * and leaves the zone, then calls installShortcut on a drop there. installShortcut updates the
 * hint text and plays a shrink animation on the UI thread. It then builds and broadcasts the
 * INSTALL_SHORTCUT intent on a worker thread. titleView is shared by both paths and must be set by
 * init before either runs.
 */
package com.veltetor.dragdropgrid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.util.ImageLoader;
import com.veltetor.util.ThreadUtil;
import com.browsermini.R;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class DragDropHeaderView extends LinearLayout {


    public DragDropHeaderView(Context context) {
        super(context);
        init();
    }

    public DragDropHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    TextView titleView;

    private void init() {
        // The layout is inflated into this view as its root, so its hint text view becomes a child
        // and can be found right after.
        inflate(getContext(), R.layout.drag_drop_header_view, this);
        titleView = (TextView) findViewById(R.id.drag_drop_hint);
        setBackgroundResource(R.color.drag_drop_header_view_background);
    }

    public void highlight() {
        // Only the background colour changes; unhighlight restores the same colour init set, so
        // the two calls can repeat in any order.
        setBackgroundResource(R.color.drag_drop_header_view_background_highlight);
    }

    public void unhighlight() {
        setBackgroundResource(R.color.drag_drop_header_view_background);
    }

    /**
     * Does nothing when the dragged item has no bean. The item must be a FastLinkItemView.
     */
    public void installShortcut(final View draggingView) {
        final CommendSiteBean bean = ((FastLinkItemView)draggingView).getBean();
        if (bean != null) {
            // The analytics event is logged once per install attempt, before the icon has loaded
            // or the broadcast is sent.
            MobclickAgent.onEvent(getContext(), "gridItemSendToDesktop");
            titleView.setText(R.string.drag_drop_header_installing_shortcut);
            // Clearing all four compound drawables leaves only the installing message in the hint
            // view.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            animateShortcutIcon(draggingView);
            // Loading the icon runs off the UI thread. If loading fails, the shortcut is still
            // sent with a null icon.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    // Asks the launcher not to make a second shortcut with the same name.
                    shortcut.putExtra("duplicate", false);
                    shortcut.putExtra("android.intent.extra.shortcut.NAME", bean.getTitle());
                    Bitmap headerIconBitmap = null;
                    try {
                        // The loader is initialised with this view's context before every load, so
                        // the first shortcut works without setup elsewhere.
                        ImageLoader.init(getContext());
                        headerIconBitmap = ImageLoader.loadBitmap(bean.getIconUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shortcut.putExtra("android.intent.extra.shortcut.ICON", headerIconBitmap);
                    // Parsing the bean's URL here means a null URL would fail on the worker thread
                    // rather than the UI thread.
                    Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                    actionIntent.setClass(getContext(), BrowserActivity.class);
                    // CLEAR_TOP together with the extra flag lets the browser tell a shortcut
                    // launch apart from other launches.
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent.putExtra("Shortcut2345",true);
                    shortcut.putExtra("android.intent.extra.shortcut.INTENT", actionIntent);
                    // The broadcast is sent from the worker thread once the icon attempt has
                    // finished, whether or not it succeeded.
                    getContext().sendBroadcast(shortcut);
                }
            });
        }

    }

    /**
     * Copies the drawing cache before destroying it, so the returned bitmap stays valid.
     */
    private Bitmap createViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * A snapshot of the item shrinks to its centre over 300ms, then the hint text comes back 500ms
     * after the installed message.
     */
    private void animateShortcutIcon(View view) {
        final ImageView cacheView = new ImageView(getContext());
        cacheView.setImageBitmap(createViewBitmap(view));
        // The snapshot is added as an extra child of this layout, so it shows next to the hint
        // until the animation ends.
        addView(cacheView);
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        cacheView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the snapshot when the scale finishes keeps the layout from gaining one
                // child per install.
                removeView(cacheView);
                titleView.setText(R.string.drag_drop_heaader_shortcut_installed);
                // The 500ms delay is posted on titleView, so the hint text comes back on the UI
                // thread.
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(R.string.drag_drop_header_hint);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes the event straight to the superclass, so touch dispatch is unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
