/*
 * Supplies a drag-and-drop grid with one FastLinkItemView per site bean, sizes the cells from
 * screen width and orientation, and reports the total content height. A swap requested during a
 * drag is posted to a handler and applied 200 ms later. At that point the two beans trade list
 * slots and stored positions, and both are written back through FastLinkManager. Each getView call
 * builds a fresh view, so display flags set here only reach views created afterwards.
 */
package com.veltetor.dragdropgrid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.FastLinkManager;
import com.veltetor.util.DisplayUtils;
import com.veltetor.stats.TrackingUtils;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

public class DragGridAdapter implements GridDataSource {

    /**
     * Holds the caller's list by reference, so changes made here are visible to the caller. A null
     * list is replaced by an empty one so that size checks never see null.
     */
    private List<CommendSiteBean> beans;
    private boolean editMode;
    private Context context;
    private int textColor;
    private int nightTextColor;
    /**
     * Minimum content height outside edit mode: screen height minus the status bar minus 173 dp.
     */
    private int minHeight;
    private boolean nightMode = false;
    private boolean dimmed = false;
    private float cellGap;
    /**
     * Minimum height used in edit mode, computed on the first edit-mode call; 0 means it has not
     * been computed yet.
     */
    private int cachedMinHeight;

    private Handler swapHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    //改变数据源，更新数据库
                    final int oldPosition = msg.arg1;
                    final int newPosition = msg.arg2;
                    // The list can shrink during the 200 ms delay, for example through a delete,
                    // so a pair with a position past the end is ignored.
                    if ((oldPosition >= beans.size()) || (newPosition >= beans.size())) {
                        break;
                    }
                    CommendSiteBean oldBean = beans.get(oldPosition);
                    CommendSiteBean newBean = beans.get(newPosition);

                    beans.set(oldPosition, newBean);
                    beans.set(newPosition, oldBean);

                    // Stored positions are swapped along with the list slots so the persisted
                    // order matches the new list order. For example, beans in slots 1 and 3
                    // holding positions 5 and 9 end up holding 9 and 5.
                    int positionToUpdate = oldBean.getPosition();
                    oldBean.setPosition(newBean.getPosition());
                    newBean.setPosition(positionToUpdate);

                    FastLinkManager.updateSiteIndex(context, oldBean);
                    FastLinkManager.updateSiteIndex(context, newBean);
                    break;
            }
        };
    };

    public DragGridAdapter(Context context, List<CommendSiteBean> beans) {
        this.context = context;
        this.beans = beans;
        if (this.beans == null) {
            this.beans = new ArrayList<CommendSiteBean>();
        }

        Resources res = this.context.getResources();
        nightTextColor = res.getColor(R.color.fastlink_text_color_night);
        textColor = res.getColor(R.color.fastlink_text_color);
        // Context must be an Activity here and in the width and height helpers; otherwise the cast
        // throws ClassCastException.
        minHeight = DisplayUtils.getScreenHeight((Activity)context) - DisplayUtils.getStatusBarHeight(context)
                - DisplayUtils.dipToPx(context, 173f);
        cellGap = (int)(res.getDimension(R.dimen.drag_drop_grid_cell_view_diff));
    }

    public void removeItem(FastLinkItemView item) {
        beans.remove(item.getBean());
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    /**
     * Returns null for an index past the end. Otherwise it inflates a new item view, applies the
     * adapter's current colors and modes, records its index, and sizes it to one cell.
     */
    public View getView(int index) {
        if (index >= beans.size()) {
            return null;
        }
        CommendSiteBean bean = beans.get(index);
        FastLinkItemView view = new FastLinkItemView(context, bean);
        view.setDisplayState(textColor, nightTextColor, editMode, nightMode, dimmed);
        view.setIndex(index);
        view.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        return view;
    }

    /**
     * Only queues the swap, so the list keeps its old order for the next 200 ms.
     */
    public void swapItems(int position1, int position2) {
        TrackingUtils.logEvent(new Object[]{"gridItemSort"});
        // Swap is applied after a 200 ms delay
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = position1;
        msg.arg2 = position2;
        this.swapHandler.sendMessageDelayed(msg, 200);
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public int getRowCount() {
        // Ceiling division. Nine beans in 4 columns give 2 full rows plus a partial one, so 3
        // rows; zero beans give 0 rows.
        int result = beans.size() / getColumnCount();
        if (beans.size() % getColumnCount() != 0) {
            result++;
        }
        return result;
    }

    @Override
    public int getColumnCount() {
        Configuration con = context.getResources().getConfiguration();
        boolean isPortrait = con.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait uses 4 columns and any other orientation uses 6, so the sizes and row count
        // change when the device rotates.
        return isPortrait ? 4 : 6;
    }

    @Override
    public int getHeaderHeight() {
        return 0;
    }

    @Override
    public int getFooterHeight() {
        return 0;
    }

    @Override
    public int getItemHeight() {
        // Height is the cell width plus a fixed gap. For example, a 1080 px portrait screen gives
        // 270 px cells, and a 30 px gap makes each item 300 px tall.
        return (int)(getCellWidth() + cellGap);
    }

    public int getItemWidth() {
        return DisplayUtils.getScreenWidth((Activity)context) / getColumnCount();
    }

    public int getCellWidth() {
        return DisplayUtils.getScreenWidth((Activity)context) / getColumnCount();
    }

    @Override
    public int getContentHeight() {
        // The grid is kept at least as tall as the mode's minimum so it fills the screen even with
        // few rows. For example, 3 rows of 300 px give 900 px, which is raised to the minimum if
        // the minimum is larger.
        int max = getItemHeight() * getRowCount() + getHeaderHeight() + getFooterHeight();
        if (editMode) {
            if (cachedMinHeight == 0) {
                // The edit-mode minimum subtracts the bottom-margin dimension instead of the 173
                // dp used outside edit mode.
                cachedMinHeight = (int) (DisplayUtils.getScreenHeight((Activity)context) - DisplayUtils.getStatusBarHeight(context)
                        - context.getResources().getDimension(R.dimen.mainview_marginbottom));
            }
            return max > cachedMinHeight ? max : cachedMinHeight;
        } else {
            return max > minHeight ? max : minHeight;
        }
    }

}
