package com.veltetor.draggridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltetor.commwebsite.CommendSiteBean;

import java.util.List;

/**
 * The cells of the grid below Android 3.0: the same quick link cells as the drag and drop grid.
 */
public class DragGridAdapter extends BaseAdapter {

    private final com.veltetor.dragdropgrid.DragGridAdapter cells;

    public DragGridAdapter(Context context, List<CommendSiteBean> beans, DragGridView gridView) {
        cells = new com.veltetor.dragdropgrid.DragGridAdapter(context, beans);
    }

    public void setDimmed(boolean dimmed) {
        cells.setDimmed(dimmed);
    }

    public void setEditMode(boolean editMode) {
        cells.setEditMode(editMode);
    }

    @Override
    public int getCount() {
        return cells.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return cells.getView(position);
    }
}
