/*
 * Feeds an expandable list of browsing history. Groups are title strings, and each group's
 * children are HistoryEntry rows drawn as HistoryItemForBH views. Each child row shows a favicon,
 * title and url, plus a right-hand star that adds or removes the page from bookmarks through
 * BookmarkStore while keeping the hosting activity's in-memory bookmark list in step. The showStar
 * flag switches rows into a management mode: the row content slides right by starOffset to reveal
 * a check star, and the check state is read from checkedUrls. The context passed in must be a
 * HistoryAndFavoriteActivity, because child binding and the star click cast it to that type.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkStore;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.util.DisplayUtils;
import com.browsermini.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HistoryAdapter extends BaseExpandableListAdapter {
    
    /**
     * Caches the group header's title view in the header's tag, so recycled headers skip
     * findViewById.
     */
    class GroupViewHolder {
        TextView titleView;
    }

    private boolean showStar;
    private Context context;
    /**
     * Urls of rows checked in management mode. getChildView reads this set, but nothing in this
     * class writes to it, so callers change it through getCheckedUrls, which returns the live set.
     */
    private HashSet<String> checkedUrls = new HashSet<String>();
    /**
     * Filled in the constructor from a dimension resource, in pixels truncated to int; it is the
     * translationX the row content animates to when the star shows.
     */
    private int starOffset; // 数据向右偏移的距离
    private ListView listView;
    /**
     * Read once when the adapter is built, so a later change to the animation setting does not
     * affect this instance.
     */
    private boolean animate = DisplayUtils.isAnimationEnabled(); // 是否显示动画
    private long animDuration = 200; // 星标动画时间

    /**
     * Keeps the given lists by reference, so outside edits to them show through until updateData
     * swaps in copies.
     */
    public HistoryAdapter(ListView listView, Context context,
            ArrayList<String> groups, ArrayList<List<HistoryEntry>> children) {
        this.listView = listView;
        this.context = context;
        this.groups = groups;
        this.children = children;
        
        // 获取星标位移距离
        starOffset = (int) context.getResources().getDimension(
                R.dimen.download_list_offset);
    }
    
    // 设置星标动画时间
    public void setAnimDuration(long animDuration) {
        // Used by applyStarAnimation the next time each row is bound.
        this.animDuration = animDuration;
    }

    /**
     * Only stores the flag. Rows pick it up when getChildView next binds them, and a running
     * slide's end listener reads it when the slide finishes.
     */
    public void setShowStar(boolean showStar) {
        this.showStar = showStar;
    }

    public boolean isShowStar() {
        return showStar;
    }

    public HashSet<String> getCheckedUrls() {
        return checkedUrls;
    }

    /**
     * The constructor always overwrites these initial empty lists.
     */
    private ArrayList<String> groups = new ArrayList<String>();
    private ArrayList<List<HistoryEntry>> children = new ArrayList<List<HistoryEntry>>();

    /**
     * Copies the outer lists, so later changes to the caller's outer lists do not reach the
     * adapter, but the inner child lists are still shared. Example: if the caller appends a group
     * afterwards, getGroupCount stays the same. This method does not call notifyDataSetChanged.
     */
    public void updateData(ArrayList<String> groups,
            ArrayList<List<HistoryEntry>> children) {
        ArrayList<List<HistoryEntry>> newChildren = new ArrayList<List<HistoryEntry>>();
        ArrayList<String> newGroups = new ArrayList<String>();
        newGroups.addAll(groups);
        newChildren.addAll(children);
        this.groups = newGroups;
        this.children = newChildren;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        // Returns 0 for a null child list, a group index past the end, or an empty group, so such
        // a group shows no rows when expanded.
        if (children != null && children.size() > groupPosition
                && children.get(groupPosition) != null && children.get(groupPosition).size() != 0) {
            List<HistoryEntry> pages = children.get(groupPosition);
            size = pages.size();
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions give null, which getGroupView then shows as an empty title.
        return (groups != null && groups.size()>groupPosition) ? groups.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Has no bounds check, unlike getGroup, so positions must stay within getGroupCount and
        // getChildrenCount.
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so a child id is unique only within its own group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private boolean nightMode = false;
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String title = (String) getGroup(groupPosition);
        GroupViewHolder holder;
        // Night colors are applied only when a header is first inflated; a recycled header keeps
        // the colors it was built with.
        if (convertView == null) {

            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.history_header_forbh, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.history_group_title);
            if (nightMode) {
                convertView.setBackgroundResource(R.drawable.pager_slidingtab_bg_night);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.list_url_color_night));
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleView.setText(title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        HistoryItemForBH item = null;
        // Recycles only views of the row type. Anything else, including null, gets a fresh row
        // whose left padding is set to 0 while its other paddings are kept.
        if (convertView != null && convertView instanceof HistoryItemForBH) {
            item = (HistoryItemForBH) convertView;
        } else {
            item = new HistoryItemForBH(context);
            item.setPadding(0, item.getPaddingTop(), item.getPaddingRight(),
                    item.getPaddingBottom());
        }

        final HistoryEntry historyItem = (HistoryEntry) getChild(groupPosition, childPosition);

        item.setShowStar(showStar);

        final String title = historyItem.getTitle();
        item.setTitle(title, nightMode);

        final String url = historyItem.getUrl();
        item.setUrl(url, nightMode);

        final ImageView starRight = (ImageView) item.findViewById(R.id.star_right);
        final LinearLayout starRightLayout = (LinearLayout) item.findViewById(R.id.star_right_layout);

        boolean isBookmarkedUrl = false;
        // The cast requires the context to be a HistoryAndFavoriteActivity. Its in-memory bookmark
        // list, not BookmarkStore, decides how the star is drawn.
        if (((HistoryAndFavoriteActivity) context).getBookMarksArray().contains(url)) {
            isBookmarkedUrl = true;
        }
        // The bookmark flag is kept on the star view's tag under bookmarkandhistoryiv and read
        // back at once to pick the drawable.
        starRight.setTag(R.id.bookmarkandhistoryiv, isBookmarkedUrl);
        if ((Boolean) starRight.getTag(R.id.bookmarkandhistoryiv)) {
            starRight.setBackgroundResource(R.drawable.listcollect_btn_press);
        } else {
            starRight.setBackgroundResource(nightMode ? R.drawable.listcollect_btn_normal_night : R.drawable.listcollect_btn_normal);
        }

        // 添加/取消收藏单项
        final boolean isBookmarkedUrlTemp = isBookmarkedUrl;
        // The click asks BookmarkStore for the current state instead of using the flag captured at
        // bind time. It then updates both the store and the activity's list, so the next bind
        // agrees with the store.
        starRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "his_star_click");
                if (!TextUtils.isEmpty(url)) {
                    if (BookmarkStore.isUrlBookmarked(context, url, "10000")) {
                        BookmarkStore.clearBookmarks(context, url);
                        if (context instanceof HistoryAndFavoriteActivity) {
                            ((HistoryAndFavoriteActivity) context).getBookMarksArray().remove(url);
                        }
                        ((HistoryAndFavoriteActivity) context).showToast("取消添加收藏");
                        TrackingUtils.logEvent(new Object[]{"history_delete_from_bookmark"});
                    } else {
                        String time = System.currentTimeMillis() + "";
                        BookmarkStore.saveBookmark(context, url, title, time);
                        if (context instanceof HistoryAndFavoriteActivity) {
                            ((HistoryAndFavoriteActivity) context).getBookMarksArray().add(url);
                        }
                        ((HistoryAndFavoriteActivity) context).showToast("已添加到收藏夹");
                        TrackingUtils.logEvent(new Object[]{"history_add_to_bookmark"});
                    }
                }
                // The icon flip uses the state captured at bind time. notifyDataSetChanged then
                // rebinds the visible rows, which recomputes each icon from the activity's
                // bookmark list.
                if (isBookmarkedUrlTemp) {
                    if (nightMode) {
                        starRight.setBackgroundResource(R.drawable.listcollect_btn_normal_night);
                    } else {
                        starRight.setBackgroundResource(R.drawable.listcollect_btn_normal);
                    }
                    starRight.setTag(R.id.bookmarkandhistoryiv, false);
                    notifyDataSetChanged();
                } else {
                    starRight.setBackgroundResource(R.drawable.listcollect_btn_press);
                    starRight.setTag(R.id.bookmarkandhistoryiv, true);
                    notifyDataSetChanged();
                }
            }
        });

        // Favicon bytes are decoded on every bind; when there are none, the globe icon is shown.
        byte[] fav = historyItem.getFavicon();
        if (fav != null) {
            final Bitmap touch = BitmapFactory.decodeByteArray(fav, 0, fav.length);
            item.setFavicon(touch);
        } else {
            item.setFavicon(R.drawable.addressbar_globe_ico);
        }

        // 显示star
        final View v = item.findViewById(R.id.history_forbh_item_layout);
        // With animation on, the row content slides to starOffset or back to 0, and the end
        // listener sets the final visibility; with animation off, visibility changes at once.
        // Example: with showStar and animate both true, the check star becomes visible now and the
        // right star is hidden only when the slide ends.
        if (showStar) {
            item.getStar().setVisibility(View.VISIBLE);
            if (animate) {
                applyStarAnimation(v, starOffset, animDuration);
            } else {
                starRight.setVisibility(View.INVISIBLE);
                starRightLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            starRight.setVisibility(View.VISIBLE);
            starRightLayout.setVisibility(View.VISIBLE);
            if (animate) {
                applyStarAnimation(v, 0, animDuration);
            } else {
                item.getStar().setVisibility(View.GONE);
            }

        }

        // Check state is looked up by url, so two rows with the same url share one check.
        item.setIsManagerChecked(checkedUrls.contains(url));

        // Night backgrounds are set here on every bind while nightMode is true.
        if (nightMode) {
            item.getStar().setBackgroundResource(R.drawable.history_check_button_37_night);
            v.setBackgroundResource(R.drawable.bookmard_select_item_bg_night);
        }
        return item;
    }

    /**
     * 执行星标动画
     * @param v
     * @param offset
     * @param duration 时间
     */
    private void applyStarAnimation(final View v,float offset,long duration) {
        // A null view is ignored.
        if (v != null) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(v)
            .translationX(offset)
            .setDuration(duration)
            .setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                    // The star views are looked up inside v, so star, star_right and
                    // star_right_layout must all sit inside the animated row layout.
                    if (!showStar) {
                        v.findViewById(R.id.star).setVisibility(View.INVISIBLE);
                        v.findViewById(R.id.star_right).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.star_right_layout).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.star).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.star_right).setVisibility(View.INVISIBLE);
                        v.findViewById(R.id.star_right_layout).setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {

                }
            });
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Marks only the rows currently attached to the list view and leaves checkedUrls
        // unchanged. Rows bound later by getChildView take their check state from checkedUrls
        // instead.
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                if (listView.getChildAt(i) instanceof HistoryItemForBH) {
                    ((HistoryItemForBH) listView.getChildAt(i)).setIsManagerChecked(true);
                }
            }
        }
    }

    /**
     * 全不选
     */
    public void deselectAll() {
        // Has the same scope as selectAll: visible rows only, with checkedUrls left untouched.
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                if (listView.getChildAt(i) instanceof HistoryItemForBH) {
                    ((HistoryItemForBH) listView.getChildAt(i)).setIsManagerChecked(false);
                }
            }
        }
    }

    /**
     * Affects views bound afterwards; group headers that are already inflated keep their colors.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
}
