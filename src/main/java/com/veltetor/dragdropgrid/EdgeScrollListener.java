/*
 * Scrolls an enclosing ScrollView by a small step when a drag point enters the top or bottom tenth
 * of its visible height, and returns true when it scrolled.
 */
package com.veltetor.dragdropgrid;

import android.widget.ScrollView;

public class EdgeScrollListener implements DragScrollListener {

    ScrollView scrollView;
    public EdgeScrollListener(ScrollView view){
        this.scrollView = view;
    }
    
    @Override
    public boolean onDragNearEdge(int x, int y, DragDropGridView grid) {
        if(scrollView == null)
            return false;
        
        int myTop = grid.getTop();
        // scrollOffset is how far the viewport top sits below the grid top, so offsetY is the
        // point's position inside the viewport. For example, in a 1000 px viewport the zones lie
        // below 100 px and above 900 px, and each step is 25 px.
        int scrollOffset = scrollView.getScrollY() - myTop;
        int scrollTop = Math.max(scrollOffset, 0);
        int offsetY = y - scrollOffset;
        
        int height = grid.getHeight();
        int realHeight = scrollView.getHeight();
        int diff = realHeight / 10;
        int bottomEdge = realHeight * 9 / 10;
        
        if(offsetY < diff && scrollTop > 0){
            scrollView.smoothScrollBy(0, -diff/4);
            return true;
        }
        
        if(offsetY > bottomEdge && (scrollOffset + realHeight < height)){
            scrollView.smoothScrollBy(0, diff/4);
            return true;
        }
        
        return false;
    }

}
