/*
 * Contract a drag-drop grid queries for its header, footer and item views, grid counts, and pixel
 * heights.
 */
package com.veltetor.dragdropgrid;

import android.view.View;

public interface GridDataSource {
    public View getHeaderView();
    public View getFooterView();
    
    public View getView(int index);
    public int getCount();
    public int getRowCount();
    public int getColumnCount();
    
    public int getHeaderHeight();
    public int getFooterHeight();
    public int getItemHeight();
    public int getContentHeight();
}
