/*
 * Lays out adapter-supplied item views in a grid of fixed cells between an optional header and
 * footer, and lets a long press start a platform drag that reorders the items. onMeasure derives
 * the cell size from the width, the column count and the item height, and layout places every
 * DragItem by its stored index rather than its child position. During a drag, onDrag shifts
 * neighbouring items by rewriting their indices through moveItemTo and keeps the real dragged view
 * under the finger. When the drag ends, commitReorder replays that shift on the adapter as
 * adjacent swaps and the view animates into its cell. draggingView, originalIndex, hoverIndex,
 * targetIndex and dropped carry state between drag events, and shadowOffset is written by the
 * shadow builder and read by moveDraggingView.
 */
package com.veltetor.dragdropgrid;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.veltetor.BrowserController;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.util.DisplayUtils;
import com.browsermini.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This layout automatically arrange it's child views in a grid based
 * on the data source provided by adapter.
 * <p/>
 * While an item is dragged, the items between its old and new position
 * shift by one cell to make room for it.
 */

@SuppressLint("NewApi")
public class DragDropGridView extends ViewGroup  implements View.OnClickListener, View.OnDragListener, View.OnLongClickListener {

    /**
     * The adapter provides View to GridLayout.
     */
    private GridDataSource adapter;

    /**
     * Dimensions
     */
    private int cellWidth, cellHeight;
    /**
     * Copied from the adapter in updateGridDimensions and raised to at least 1 there, so
     * updateCellSize can divide by it.
     */
    private int rowCount;
    private int columnCount;
    /**
     * Set in init to 20 dp converted to pixels.
     */
    private int gapSize;

    /**
     * Last touch point in this view's coordinates, updated on every touch event; the shadow
     * builder uses it to find where the finger sits inside the dragged item.
     */
    private int touchX, touchY;
    /**
     * Screen coordinates of the last ACTION_DOWN; findTouchedChildIndex hit-tests with these, so
     * press, click and long click all resolve the child under the original down point rather than
     * the current pointer.
     */
    private int downRawX, downRawY;
    /**
     * Set by startItemDrag or removeItem; non-null for the whole drag and cleared only when the
     * drop animation ends, so animateDropToSlot can still use it after ACTION_DRAG_ENDED.
     */
    private View draggingView;
    /**
     * The same Point object the framework passed as the shadow touch point, so it holds the
     * finger's offset inside the dragged item.
     */
    private Point shadowOffset;

    /**
     * Required for header hit-testing while dragging; handleDragMove does nothing while it is
     * null.
     */
    private DragDropHeaderView headerView;
    private View topView;
    private View bottomView;
    DragScrollListener scrollingStrategy;
    boolean dragEnabled = true;

    /**
     * ScrollView
     */
    ScrollView scrollView;

    /**
     * DragSource
     */
    private DragSource dragSource;

    /**
     * Index of the cell under the pointer when the drag started
     */
    private int targetIndex = -1;

    /**
     * originalIndex
     */
    int originalIndex;

    /**
     * dropped
     */
    private boolean dropped = false;

    /**
     * hover index
     */
    private int hoverIndex = -1;

    /**
     * inEditMode
     */
    private boolean inEditMode = false;

    /**
     * Set only by the two-argument constructor; onLongClick and onClick use it for the drag lock,
     * the edit-mode UI and opening items.
     */
    private BrowserController controller;

    /**
     * Receives onDragStarted just before the platform drag begins and onDragEnded once the drop
     * animation has finished.
     */
    public interface DragSource {
        void onDragStarted();

        void onDragEnded();
    }

    /**
     * Grid items carry their current cell index; layout positions them by getIndex, moveItemTo
     * rewrites indices while dragging, and every DragItem child is told when a drag starts and
     * stops.
     */
    public interface DragItem {
        public void onDragStart(View view);

        public void onDragStop(View view);

        public int getIndex();

        public void setIndex(int index);
    }

    /** Context */
    Context context;

    /** View which press on*/
    View pressedView;

    public GridDataSource getmAdapter() {
        return adapter;
    }

    public void setDragHeaderView(DragDropHeaderView headerView) {
        this.headerView = headerView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }


    /**
     * init does not touch controller, so assigning it after init is fine.
     */
    public DragDropGridView(Context context, BrowserController controller) {
        super(context);
        init(context);
        this.controller = controller;
    }

    /**
     * The XML constructors leave controller null.
     */
    public DragDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragDropGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Installs the placeholder adapter so measure and layout have a column count before
     * setAdapter, then registers this view as its own drag, long-click and click listener; that is
     * why onDrag, onLongClick and onClick receive this view's events.
     */
    private void init(Context context) {
        this.context = context;
        if (adapter == null) {
            createDefaultAdapter();
        }
        this.gapSize = DisplayUtils.dipToPx(context, 20f);
        setOnDragListener(this);
        setOnLongClickListener(this);
        setOnClickListener(this);
    }

    public void setScrollingStrategy(DragScrollListener dragNearEdgeListener) {
        this.scrollingStrategy = dragNearEdgeListener;
    }

    public void setDragSource(DragSource source) {
        this.dragSource = source;
    }

    /**
     * Placeholder grid of one 200 px cell with no header or footer; getCount returns -1, so
     * addAdapterViews adds nothing.
     */
    private void createDefaultAdapter() {
        this.adapter = new GridDataSource() {
            @Override
            public View getView(int index) {
                return null;
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public int getRowCount() {
                return 1;
            }

            @Override
            public int getItemHeight() {
                return 200;
            }

            @Override
            public int getContentHeight() {
                return 0;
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
            public View getHeaderView() {
                return null;
            }

            @Override
            public View getFooterView() {
                return null;
            }

            @Override
            public int getCount() {
                return -1;
            }
        };
    }


    public void setAdapter(GridDataSource adapter) {
        // Replaces all children; item views are added first, then header and footer, and
        // getDragAndDropElementCount subtracts the latter two from the child count.
        removeAllViews();
        this.adapter = adapter;
        addAdapterViews();

        topView = this.adapter.getHeaderView();
        if (topView != null) {
            addView(topView);
        }
        bottomView = this.adapter.getFooterView();
        if (bottomView != null) {
            addView(bottomView);
        }
    }

    /**
     * Treats the item as the dragged view and moves it to the last index without snapping it, so
     * every item after it shifts back one cell with animation before it is detached. Example:
     * count 5, item at index 1, so items 2, 3 and 4 become 1, 2 and 3. The item must be a
     * DragItem.
     */
    public void removeItem(View item) {
        this.draggingView = item;
        this.moveItemTo(adapter.getCount() - 1, false);
        this.removeView(draggingView);
        draggingView = null;
    }

    private void addAdapterViews() {
        View itemView;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            itemView = adapter.getView(i);
            if (itemView != null) {
                // Every item gets the same top padding from a dimension resource; views the
                // adapter returns as null are skipped.
                itemView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.drag_drop_grid_view_top_margin), 0, 0);
                addView(itemView);
            }
        }
    }

    /**
     * Lays out again right away so the add-page item and delete icons follow the new mode.
     */
    public void setInEditMode(boolean editing) {
        inEditMode = editing;
        layoutChildren();
    }

    /**
     * Positions come from each item's stored index, not child order; header and footer are placed
     * separately from the adapter's heights.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            layoutChild(i);
        }
        if (topView != null) {
            topView.layout(0, 0, getWidth(), adapter.getHeaderHeight());
        }
        if (bottomView != null) {
            // Footer sits below all rows. Example: 3 rows of 200 px under a 100 px header puts its
            // top at 700.
            int footerTop = adapter.getRowCount() * adapter.getItemHeight() + adapter.getHeaderHeight();
            bottomView.layout(0, footerTop, getWidth(), footerTop + adapter.getFooterHeight());
        }
    }

    /**
     * Same placement as onLayout, callable directly when edit mode changes without waiting for a
     * layout pass.
     */
    public void layoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            layoutChild(i);
        }
        if (topView != null) {
            topView.layout(0, 0, getWidth(), adapter.getHeaderHeight());
        }
        if (bottomView != null) {
            int footerTop = adapter.getRowCount() * adapter.getItemHeight() + adapter.getHeaderHeight();
            bottomView.layout(0, footerTop, getWidth(), footerTop + adapter.getFooterHeight());
        }
    }


    /**
     * Ignores children that are not DragItems; the others are cast to FastLinkItemView, so every
     * DragItem here must be one. Each keeps its measured size and is placed at its cell's
     * top-left.
     */
    private void layoutChild(int i) {
        View child = getChildAt(i);
        if (child instanceof DragItem) {
            // 隐藏新增快捷位按钮
            if(((FastLinkItemView)child).isAddPage()){
            	if(inEditMode){//编辑模式，隐藏新增快捷位按钮
                    child.setVisibility(View.GONE);
            	}else{
            		child.setVisibility(View.VISIBLE);
            	}
            }
            ((FastLinkItemView)child).setInEditMode(inEditMode);
            // The delete icon shows only in edit mode and only for beans whose deletable flag is
            // 1.
            if(((FastLinkItemView)child).getBean().getDeletable() == 1){//可删除
                ((FastLinkItemView)child).setDeleteIconVisible(inEditMode);
            }else{//不可删除
                ((FastLinkItemView)child).setDeleteIconVisible(false);
            }

            Point pos = getCellPosition(((DragItem) child).getIndex());
            int left = pos.x, top = pos.y;
            child.layout(left, top, left + child.getMeasuredWidth(), top
                    + child.getMeasuredHeight());
        }
    }

    /**
     * Maps an index to row-major cell coordinates below the header. Example: 4 columns, cells 270
     * by 200, header 100; index 6 is column 2, row 1, so (540, 300).
     */
    private Point getCellPosition(int index) {
        int top = adapter.getHeaderHeight();
        int columnPos = index % adapter.getColumnCount();
        int rowPos = index / adapter.getColumnCount();

        int colLeft = this.cellWidth * columnPos;
        int rowTop = top + this.cellHeight * rowPos;
        return new Point(colLeft, rowTop);
    }

    /**
     * Linear scan that rebuilds each existing cell's rectangle; returns -1 above the grid, past
     * the last item or outside the width. Rect.contains includes the left and top edges and
     * excludes the right and bottom ones.
     */
    private int indexAt(int x, int y) {
        int childCount = getDragAndDropElementCount();

        for (int i = 0; i < childCount; i++) {
            int top = adapter.getHeaderHeight();
            int columnPos = i % adapter.getColumnCount();
            int rowPos = i / adapter.getColumnCount();
            int colLeft = this.cellWidth * columnPos;
            int colRight = colLeft + this.cellWidth;
            int rowTop = top + this.cellHeight * rowPos;
            int rowBottom = rowTop + this.cellHeight;
            Rect rect = new Rect(colLeft, rowTop,
                    colRight, rowBottom);
            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Items only: the header and footer, when present, are subtracted.
     */
    public int getDragAndDropElementCount() {
        int childCount = getChildCount();
        if (bottomView != null) {
            childCount--;
        }
        if (topView != null) {
            childCount--;
        }
        return childCount;
    }

    /**
     * Searches by stored index instead of child position, because bringToFront reorders children
     * and moveItemTo changes indices during a drag; returns null when no item holds that index.
     */
    private View findItemViewByIndex(int index) {
        for (View child : this.getChildViews()) {
            if (child instanceof DragItem) {
                if (index == ((DragItem) child).getIndex()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Height comes from item height times row count, not from the children, and is raised to the
     * adapter's content height if that is larger. Grid dimensions must be updated before the cell
     * size, which divides by them. Example: width 1080 with 4 columns gives 270 px cells; 3 rows
     * of 200 px give a height of 600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        widthSize = resolveWidth(widthMode, widthSize, display);
        heightSize = adapter.getItemHeight() * adapter.getRowCount();

        measureItems(widthSize, heightSize);

        updateGridDimensions(widthSize, heightSize);

        updateCellSize(widthSize, heightSize);

        setMeasuredDimension(widthSize, heightSize < adapter.getContentHeight()?adapter.getContentHeight():heightSize);
    }

    /**
     * Integer division: with 1080 px and 7 columns each cell is 154 px and the 2 remaining pixels
     * stay unused at the right.
     */
    private void updateCellSize(int widthSize, int heightSize) {
        this.cellWidth = widthSize / columnCount;
        this.cellHeight = heightSize / rowCount;
    }

    private int getItemViewCount() {
        return getChildCount();
    }

    /**
     * Keeps the previous counts when the adapter reports -1 for either, and lifts zero to 1 so no
     * division by zero follows.
     */
    private void updateGridDimensions(int widthSize, int heightSize) {
        if (adapter.getColumnCount() != -1
                && adapter.getRowCount() != -1) {
            this.columnCount = adapter.getColumnCount();
            this.rowCount = adapter.getRowCount();
        }
        if (this.columnCount == 0) {
            this.columnCount = 1;
        }
        if (this.rowCount == 0) {
            this.rowCount = 1;
        }
    }

    /**
     * An UNSPECIFIED width, as inside a horizontal scroller, falls back to the display width.
     */
    private int resolveWidth(int widthMode, int widthSize, Display disp) {
        int width;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            //noinspection deprecation
            width = disp.getWidth();
        } else {
            width = widthSize;
        }
        return width;
    }

    /**
     * Each child may be as wide as the whole view; the height spec is the raw UNSPECIFIED
     * constant, a size-0 spec with UNSPECIFIED mode, so children choose their own height.
     */
    private void measureItems(int widthSize, int heightSize) {
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.UNSPECIFIED;
        measureChildren(cellWidthSpec, cellHeightSpec);
    }

    /**
     * Calls super first so View's own click and long-click detection, which invokes the listeners
     * registered in init, still runs; returning true keeps the whole gesture here. UP and CANCEL
     * clear only the pressed state and keep pressedView, so the click for the same gesture still
     * finds it; moving out of the pressed view nulls it, which makes onClick and onLongClick do
     * nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        touchX = (int) event.getX();
        touchY = (int) event.getY();

        int touchRawX = (int) event.getRawX();
        int touchRawY = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                releasePress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedView != null
                        && !isTouchInView(touchRawX, touchRawY, pressedView)) {
                    releasePress();
                    pressedView = null;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
        }
        return true;

    }

    /**
     * Handle the ACTION_DOWN event
     *
     * @param event the down event
     */
    private void onTouchDown(MotionEvent event) {
        // Stored before the hit test because findTouchedChildIndex reads these fields; the index
        // it returns is a child position, which getChildAt expects.
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();

        int index = findTouchedChildIndex(DragDropGridView.this);
        if (index != -1) {
            pressedView = getChildAt(index);
            pressedView.setPressed(true);
        }
    }

    /**
     * Release the press of pressedView
     */
    private void releasePress() {
        if (pressedView != null) {
            pressedView.setPressed(false);
        }
    }

    /**
     * Find the index of the child view under the last touch down point
     *
     * @param groupView not used
     * @return touched child view's index, -1 if none is found
     */
    private int findTouchedChildIndex(View groupView) {
        // Scans all children, header and footer included, and returns the first whose on-screen
        // bounds contain the down point; the argument is never read.
        for (int i = 0; i < getItemViewCount(); i++) {
            View child = getChildAtIndex(i);
            if (isTouchInView(downRawX, downRawY, child)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the child view at the given index.
     *
     * @param index child index
     * @return A child view
     */
    private View getChildAtIndex(int index) {
        return getChildAt(index);
    }

    /**
     * Returns true if the given screen coordinates lie inside the view.
     *
     * @param rawX screen x
     * @param rawY screen y
     * @param view the view to test
     * @return Returns true if the point is inside the view on screen
     */
    private boolean isTouchInView(float rawX, float rawY, View view) {
        // Converts the view's origin to screen coordinates so it can be compared with raw event
        // coordinates.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        return isPointInside(rawX, rawY, view, left, top);
    }

    /**
     * Returns true if the point is inside the view.
     *
     * @param x point x
     * @param y point y
     * @param view the view whose size is used
     * @param left left edge of the view
     * @param top top edge of the view
     * @return Returns true if the point is inside the view
     */
    private boolean isPointInside(float x, float y, View view, int left, int top) {
        // Strict comparisons exclude the edges: with left 100 and width 50, x of 100 or 150 is
        // outside and 101 to 149 inside.
        return x > left && x < left + view.getWidth() && y > top
                && y < top + view.getHeight();
    }

    @Deprecated
    private boolean inLoadingUrlMode;

    /**
     * The passed view is this grid, since the listener is registered on itself, so the child is
     * found from the down point. getChildAt returns null for -1 and that case returns false. The
     * add-page item opens its page instead of editing; any other item puts the adapter and
     * controller into edit mode, and the item holding the last index enters edit mode without
     * being dragged. Returning true consumes the press so no click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        if(controller.isDragLocked() || pressedView == null){
            return false;
        }

        int touchedIndex = findTouchedChildIndex(view);
        View child = getChildAt(touchedIndex);
        if (child != null && child instanceof DragItem) {
            // 如果是添加快捷链接按钮
            if (((FastLinkItemView) child).isAddPage()) {
                QuickLinkHelper.openAddQuickLinkPage(context);
                return false;
            }
            // 如果是非添加按钮
            inEditMode = true;
            ((DragGridAdapter)adapter).setEditMode(true);
            controller.getEditModeHandler().onEnterEditMode();
            if(!controller.isEditModeUiShown()){
            	controller.showEditModeUi();
            }
            if (((DragItem) child).getIndex() != adapter.getCount() - 1) {
                startItemDrag(child);
            }
            layoutChildren();
            return true;
        }
        return false;
    }

    /**
     * Ignored in edit mode or after the press was cancelled; otherwise hands the touched item's
     * bean and icon to the quick-link handler.
     */
    @Override
    public void onClick(View view) {
        int touchedIndex = findTouchedChildIndex(view);
        View child = getChildAt(touchedIndex);
        if (pressedView != null && child instanceof DragItem && !inEditMode) {
            FastLinkItemView fastLinkItemView = (FastLinkItemView) child;
            CommendSiteBean bean = fastLinkItemView.getBean();

			QuickLinkHelper.onItemClick(getContext(), bean, fastLinkItemView.newIcon, controller);

        }
    }

    /**
     * bringToFront draws the dragged view above its neighbours and changes its child position.
     * Every DragItem and the drag source are notified before startDrag, whose local state is the
     * view itself.
     */
    private void startItemDrag(View child) {
        draggingView = child;
        draggingView.bringToFront();
        for (View view : getChildViews()) {
            if (view instanceof DragItem) {
                ((DragItem) view).onDragStart(draggingView);
            }
        }
        if (dragSource != null) {
            dragSource.onDragStarted();
        }
        ClipData data = ClipData.newPlainText("text", "text : " + child.toString());
        draggingView.startDrag(data, new CellDragShadowBuilder(draggingView), draggingView, 0);
    }

    /**
     * Returns a snapshot, so callers can iterate while children are reordered.
     */
    public List<View> getChildViews() {
        List<View> result = new ArrayList<View>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            result.add(getChildAt(i));
        }
        return result;
    }

    /**
     * Runs for every drag event before onDrag's switch. While the scroll view is scrolled away
     * from the top, it only forwards the point, with y moved up by the header height, to the
     * scrolling strategy and skips header highlighting.
     */
    private void handleDragMove(int evtRawX, int evtRawY) {
        if (draggingView == null) {
            return;
        }
        if (headerView == null) {
            return;
        }
        if (scrollView != null && scrollView.getScrollY() != 0) {
            if (scrollingStrategy != null) {
                scrollingStrategy.onDragNearEdge(evtRawX, evtRawY - headerView.getHeight(), this);
            }
            return;
        }

        if (isInHeaderArea(evtRawX, evtRawY)) {
            headerView.highlight();
            scrollView.bringToFront();
            scrollView.getParent().requestLayout();
        } else {
            headerView.unhighlight();
            headerView.bringToFront();
        }

    }

    /**
     * Example: grid at screen y 300 and header at 200 give top -100; with an 80 px header the zone
     * spans y from -100 to 60 in grid coordinates.
     */
    private boolean isInHeaderArea(int evtRawX, int evtRawY) {
        // The hit zone is twice the header's height, measured from the header's top as it shows
        // on screen (the point is in this view's coordinates).
        if (headerView == null) {
            return false;
        }
        int[] grid = new int[2], header = new int[2];
        getLocationOnScreen(grid);
        headerView.getLocationOnScreen(header);
        int top = header[1] - grid[1];
        return new Rect(0, top, getWidth(), top + headerView.getHeight() * 2).contains(evtRawX, evtRawY);
    }

    /**
     * Replays on the adapter the shift moveItemTo made, as adjacent swaps that carry the original
     * item to the dragged view's final index. Example: original 1, final 4 swaps (2,1), (3,2),
     * (4,3); original 4, final 1 swaps (3,4), (2,3), (1,2).
     */
    private void commitReorder() {
        if (draggingView != null) {
            int targetIndex = ((DragItem) draggingView).getIndex();

            if (originalIndex != targetIndex) {
                if (targetIndex > originalIndex) {
                    for (int i = originalIndex + 1; i < targetIndex + 1; i++) {
                        ((DragGridAdapter) adapter).swapItems(i, i - 1);
                    }
                } else {
                    for (int i = originalIndex - 1; i > targetIndex - 1; i--) {
                        ((DragGridAdapter) adapter).swapItems(i, i + 1);
                    }
                }

            }
        }
    }

    /**
     * STARTED records the cell under the start point and the dragged view's index before any
     * shift. LOCATION previews an insert on entering a new cell, reapplies the last one when the
     * pointer leaves all cells, then moves the real view under the finger, overriding the snap
     * previewInsert made. DROP in the header area installs a shortcut and puts the item back at
     * the start cell. ENDED commits the order and animates the drop. Returning true keeps this
     * view receiving drag events.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        handleDragMove((int) event.getX(), (int) event.getY());
        int x, y;
        x = (int) event.getX();
        y = (int) event.getY();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                targetIndex = indexAt(x, y);
                if (draggingView != null) {
                    originalIndex = ((DragItem) draggingView).getIndex();
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (draggingView != null) {
                    if (scrollingStrategy != null) {
                        scrollingStrategy.onDragNearEdge(x, y, this);
                    }
                    int itemIndex = indexAt(x, y);
                    if (itemIndex != -1) {
                        if (hoverIndex == itemIndex) {
                            hoverItem(itemIndex);
                        } else {
                            if (hoverIndex != -1) {
                                releaseHover(hoverIndex);
                            }
                            previewInsert(itemIndex);
                        }
                    } else if(hoverIndex != -1) {
                        // If itemIndex == -1, then can use the hoverIndex
                        previewInsert(hoverIndex);
                    }
                    moveDraggingView(x, y);
                    // Becomes -1 off the grid, so only the first event outside the cells reapplies
                    // the previous preview.
                    hoverIndex = itemIndex;
                }
                break;
            case DragEvent.ACTION_DROP:
                dropped = true;
                if (isInHeaderArea((int) event.getX(), (int) event.getY())) {
                    headerView.installShortcut(draggingView);
                    if (targetIndex != -1) {
                        if (hoverIndex == targetIndex) {
                            hoverItem(targetIndex);
                        } else {
                            if (hoverIndex != -1) {
                                releaseHover(hoverIndex);
                            }
                            previewInsert(targetIndex);
                        }
                        targetIndex = -1;
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // The restore to the start cell runs only when no drop was delivered and the
                // event's x coordinate is 0.
                if (!dropped && (int) event.getX() == 0 && (int) event.getX() == 0) {
                    if (headerView != null && targetIndex != -1) {
                        if (hoverIndex == targetIndex) {
                            hoverItem(targetIndex);
                        } else {
                            if (hoverIndex != -1) {
                                releaseHover(hoverIndex);
                            }
                            previewInsert(targetIndex);
                        }
                        targetIndex = -1;
                    }
                }

                dropped = false;
                // Must run before the drop animation, which reads the dragged view's final index;
                // draggingView itself is cleared only in onAnimationEnd.
                commitReorder();
                for (View itemView : getChildViews()) {
                    if (itemView instanceof DragItem) {
                        ((DragItem) itemView).onDragStop(draggingView);
                    }
                }
                animateDropToSlot(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (dragSource != null) {
                            dragSource.onDragEnded();
                        }
                        draggingView = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Centers the view on the point, then, once shadowOffset is known, shifts it so the grabbed
     * spot stays under the finger: the halves cancel and left becomes x minus the offset. Example:
     * x 500 with offset 40 gives left 460. It lays out directly, bypassing a layout pass.
     */
    private void moveDraggingView(int x, int y) {
        final View view = this.draggingView;
        final int widthMeasureSpec = view.getWidth();
        final int heightMeasureSpec = view.getHeight();
        final int innerWidth = widthMeasureSpec * 1 / 2;
        final int innerHeight = heightMeasureSpec * 1 / 2;
        int left = x - innerWidth;
        int top = y - innerHeight;

        if (shadowOffset != null) {
            left = left - shadowOffset.x + widthMeasureSpec / 2;
            top = top - shadowOffset.y + heightMeasureSpec / 2;
        }

        view.layout(left, top, left + widthMeasureSpec, top + heightMeasureSpec);
    }


    /**
     * Cancels any animator already stored in the view's tag so two animations never move the same
     * view, then blends from and to by progress over 150 ms. Example: from 0 to 270 at progress
     * 0.5 gives 135. The tag then holds this animator.
     */
    private void animateViewTo(final View view, final float fromX, final float toX, final float fromY, final float toY) {
        cancelAnimation(view);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                int left = (int) (progress * toX + (1 - progress) * fromX);
                int top = (int) (progress * toY + (1 - progress) * fromY);
                view.layout(left, top, left + view.getWidth(), top + view.getHeight());
            }
        });
        animator.start();
        view.setTag(animator);
    }

    private void cancelAnimation(View view) {
        // Any non-null tag on a grid item must be a ValueAnimator, or this cast fails.
        ValueAnimator animator = (ValueAnimator) view.getTag();
        if (animator != null) {
            animator.cancel();
        }
        view.setTag(null);
    }

    /**
     * The last adapter index is never a target; with the placeholder adapter that index is -2.
     */
    private void previewInsert(int itemIndex) {
        if (itemIndex == adapter.getCount() - 1) {
            return;
        }
        moveItemTo(itemIndex, true);
    }

    private void releaseHover(int itemIndex) {

    }

    private void hoverItem(int hoverIndex) {

    }

    /**
     * Null whenever no drag is in progress or the drop animation has finished.
     */
    public View getDraggingView() {
        return draggingView;
    }

    /**
     * Animates over 195 ms from the current position to the cell of the view's index. When
     * draggingView is null nothing runs, so the listener, and with it onDragEnded, is never
     * called.
     */
    private void animateDropToSlot(final Animator.AnimatorListener animatorListener) {
        if (draggingView != null) {
            final View view = draggingView;
            int index = ((DragItem) view).getIndex();
            final float x = view.getX();
            final float y = view.getY();
            Point target = getCellPosition(index);
            final float targetX = target.x;
            final float targetY = target.y;

            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(195);
            animator.addListener(animatorListener);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    int left = (int) (progress * targetX + (1 - progress) * x);
                    int top = (int) (progress * targetY + (1 - progress) * y);
                    view.layout(left, top, left + view.getWidth(), top + view.getHeight());
                }
            });
            animator.start();
        }
    }

    /**
     * Reads the dragged view's current index, not the field of the same name. Items between that
     * index and the target shift one cell toward it, updating index and position. Example: dragged
     * at 2, target 5 turns items 3, 4, 5 into 2, 3, 4; target 0 turns 1 and 0 into 2 and 1. An
     * equal target moves nothing.
     */
    private void moveItemTo(int itemIndex, boolean addOffset) {
        int originalIndex = ((DragItem) draggingView).getIndex();
        if (itemIndex > originalIndex) {
            for (int i = originalIndex + 1; i < itemIndex + 1; i++) {
                View itemView = findItemViewByIndex(i);
                if (itemView != null) {
                    ((DragItem) itemView).setIndex(i - 1);
                    float x1 = itemView.getX(), y1 = itemView.getY();
                    Point target = getCellPosition(i - 1);
                    animateViewTo(itemView, x1, target.x, y1, target.y);
                }
            }
        } else {
            for (int i = originalIndex - 1; i > itemIndex - 1; i--) {
                View itemView = findItemViewByIndex(i);
                if (itemView != null) {
                    ((DragItem) itemView).setIndex(i + 1);
                    float x1 = itemView.getX(), y1 = itemView.getY();
                    Point target = getCellPosition(i + 1);
                    animateViewTo(itemView, x1, target.x, y1, target.y);
                }
            }
        }
        // removeItem passes false because its view is about to be removed; previews pass true so
        // the dragged view takes the target index and snaps into its cell.
        if (addOffset) {
            Point target = getCellPosition(itemIndex);
            View draggingView = this.draggingView;
            ((DragItem) draggingView).setIndex(itemIndex);
            draggingView.layout(target.x, target.y, target.x + draggingView.getWidth(), target.y + draggingView.getHeight());
        }
    }

    // Pressed state is not passed on to the children
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }

    /**
     * Only stores the flag.
     */
    @Deprecated
    public void setInLoadingUrlMode(boolean inLoadingUrlMode) {
        this.inLoadingUrlMode = inLoadingUrlMode;
    }


    /**
     * Gives the drag shadow the dragged view's size and records where the finger grabbed it.
     */
    private class CellDragShadowBuilder extends View.DragShadowBuilder {

        private int shadowWidth;
        private int shadowHeight;
        private View anchorView;

        /**
         * Constructs a shadow from the view
         *
         * @param view the dragged view
         */
        public CellDragShadowBuilder(View view) {
            super(view);
            anchorView = view;
        }

        /**
         * Both touch point offsets are clamped at zero. The same point object is kept as
         * shadowOffset for moveDraggingView.
         */
        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            shadowWidth = getView().getWidth();
            shadowHeight = getView().getHeight();
            shadowSize.set(shadowWidth, shadowHeight);

            Rect rect = new Rect();
            // An empty rect offset from the anchor into this grid's coordinates yields the
            // anchor's top-left. Example: item at (270, 300) touched at (310, 350) gives offset
            // (40, 50).
            offsetDescendantRectToMyCoords(anchorView, rect);
            int offsetX = touchX - rect.left;
            int minX = 0;
            if (offsetX < minX) {
                offsetX = minX;
            }
            int offsetY = touchY - rect.top;
            int minY = 0;
            if (offsetY < minY) {
                offsetY = minY;
            }

            shadowTouchPoint.set(offsetX, offsetY);
            shadowOffset = shadowTouchPoint;
        }

        /**
         * Draws nothing, so the visible dragged item is the real view that moveDraggingView
         * repositions.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
        }
    }

}
