/*
 * Displays one quick-link site as an icon, a shortened title, a "new" badge and a delete button,
 * all inflated from a layout into this view. setDisplayState stores the colors and modes and then
 * redraws from the bean. Drag callbacks enlarge and fade the view only when they name this view. A
 * delete click first removes the site from storage and, only if that succeeds, shrinks the view
 * away and removes it from its parent grid and the adapter.
 */
package com.veltetor.dragdropgrid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.util.ImageLoader;
import com.browsermini.R;

public class FastLinkItemView extends RelativeLayout implements DragDropGridView.DragItem {

    private boolean editMode;
    private Context context;
    private CommendSiteBean bean;
    private int index;

    ImageView deleteIcon;
    TextView title;
    ImageView icon;
    public ImageView newIcon;

    private int normalTextColor;
    private int nightTextColor;
    private boolean nightMode = false;
    private boolean dimmed = false;

    public FastLinkItemView(Context context, CommendSiteBean bean) {
        super(context);
        this.context = context;
        this.bean = bean;

        // The layout is inflated with this view as its root, so the child lookups below search
        // this view's own children.
        LayoutInflater.from(context).inflate(R.layout.fast_link_item, this);//inflate放这层处理
        deleteIcon = (ImageView) findViewById(R.id.fast_link_item_delete_icon);
        title = (TextView) findViewById(R.id.title);
        icon = (ImageView) findViewById(R.id.fast_link_icon);
        newIcon = (ImageView) findViewById(R.id.fast_link_item_new_icon);
    }

    public CommendSiteBean getBean() {
        return bean;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setInEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDeleteIconVisible(boolean visible) {
        if (visible) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A bean whose URL is the add-page marker stands for the "+" tile rather than a real site; an
     * empty URL never counts as the add page.
     */
    public boolean isAddPage() {
        if (TextUtils.isEmpty(bean.getUrl()))
        {
            return false;
        }
        return bean.getUrl().equals("goto_add_page");
    }

    public void setDisplayState(int textColor, int nightTextColor, boolean editMode, boolean nightMode, boolean dimmed) {
        this.normalTextColor = textColor;
        this.nightTextColor = nightTextColor;
        this.editMode = editMode;
        this.nightMode = nightMode;
        this.dimmed = dimmed;
        updateView(bean);
    }

    @Override
    public void onDragStart(View stopDragView) {
        if (stopDragView == this) {
            ViewHelper.setAlpha(stopDragView, 0.8f);
            ViewHelper.setScaleX(stopDragView, 1.2f);
            ViewHelper.setScaleY(stopDragView, 1.2f);
        }
    }

    @Override
    public void onDragStop(View startDragView) {
        if (startDragView == this) {
            ViewHelper.setAlpha(startDragView ,1.0f);
            ViewHelper.setScaleX(startDragView ,1.0f);
            ViewHelper.setScaleY(startDragView ,1.0f);
        }
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * An empty title leaves the previous text in place. The add-page tile clears its text and uses
     * a fixed drawable, while other beans load their icon asynchronously with a placeholder.
     * Nothing changes the icon when the icon URL is empty.
     */
    private void updateView(CommendSiteBean bean) {
        if (nightMode)
        {
            title.setTextColor(nightTextColor);
        }
        else
        {
            title.setTextColor(normalTextColor);
        }
        String oldTitle = bean.getTitle();
        String url = bean.getUrl();
        if (!TextUtils.isEmpty(oldTitle)) {
            oldTitle = ellipsize(oldTitle);
            title.setText(oldTitle);
        }
        if (!TextUtils.isEmpty(bean.getIconUrl())) {
            if (url.equals("goto_add_page")) {
                title.setText("");//“+”号按钮去掉文字
                icon.setImageResource(R.drawable.fast_link_add_pressed_2);
            } else {
                ImageLoader.init(context);
                ImageLoader.displayImage(bean.getIconUrl(), icon, R.drawable.grid_view_image_bg);
            }
        }
        newIcon.setVisibility(bean.getNewItem() == 1 ? View.VISIBLE : View.GONE);
        // In edit mode the view is disabled so taps don't open the site while items are being
        // arranged.
        if (editMode) {
            setEnabled(false);
            if (bean.getDeletable() == 1) {
            }
        } else {
            setEnabled(true);
        }
        // A new listener is attached on every update; it reads the bean field at click time.
        deleteIcon.setOnClickListener(new DeleteClickListener());
    }
    // Wide (non-ASCII) characters count twice; titles reaching 8 units are cut and get ".." if text remains
    private String ellipsize(String input) {
        // Worked cases: "abcdefghi" reaches 8 units at the eighth character and returns
        // "abcdefgh..", while "abcdefgh" reaches 8 units on its last character and is returned
        // unchanged. Four wide characters reach 8 units at the fourth.
        int maxChars = 8;
        int normal = 0, wide = 0;
        int i = 0;

        for (i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            if (c < 128) {
                normal++;
            } else {
                wide++;
            }

            if (normal + wide * 2 >= maxChars) {
                if (i < input.length() - 1) {
                    return input.substring(0, i + 1) + "..";
                } else {
                    return input.substring(0, i + 1);
                }
            }
        }

        return input;
    }


    /**
     * Storage removal comes first, and the view is only animated and detached when removeSite
     * reports success.
     */
    private class DeleteClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            boolean delSucc = FastLinkManager.removeSite(context, bean);
            if (delSucc) {
                // Scales from full size to zero around the view's center over 200 ms; fill-after
                // is off, so the view returns to full size if it is still attached.
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(200);
                scaleAnim.setFillAfter(false);
                startAnimation(scaleAnim);
                scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        Handler handler = new Handler();
                        // Posting delays detaching until after the animation's end callback has
                        // returned, rather than changing the view tree inside it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Assumes the direct parent is a DragDropGridView. A failed
                                    // cast or any other exception is printed and swallowed, which
                                    // leaves the bean in the adapter's list.
                                    DragDropGridView grid = (DragDropGridView) getParent();
                                    grid.removeItem(FastLinkItemView.this);
                                    DragGridAdapter adapter = (DragGridAdapter)grid.getmAdapter();
                                    if (adapter!=null) {
                                        adapter.removeItem(FastLinkItemView.this);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                });
            }
        }
    }
}
