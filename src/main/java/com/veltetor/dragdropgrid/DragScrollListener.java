/*
 * Callback given a drag point and the grid being dragged.
 */
package com.veltetor.dragdropgrid;

public interface DragScrollListener {

    
    public boolean onDragNearEdge(int x, int y, DragDropGridView grid);
}
