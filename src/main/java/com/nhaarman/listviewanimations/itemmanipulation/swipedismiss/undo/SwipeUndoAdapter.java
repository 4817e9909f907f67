package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

/**
 * Base adapter that attaches a {@link SwipeUndoTouchListener} touch listener to its list,
 * so that swiped items show an undo layer before they are dismissed.
 */
public abstract class SwipeUndoAdapter extends BaseAdapterDecorator {
	private SwipeUndoTouchListener mSwipeUndoTouchListener;
	private UndoCallback mUndoCallback;

	@Override
	public void setListViewWrapper(final ListViewWrapper absListView) {
		super.setListViewWrapper(absListView);
		mSwipeUndoTouchListener = new SwipeUndoTouchListener(absListView, mUndoCallback);
		// DynamicListView dispatches touch events to the listener itself
		if (!(absListView.getListView() instanceof DynamicListView)) {
			absListView.getListView().setOnTouchListener(mSwipeUndoTouchListener);
		}
	}

	/**
	 * Constructor.
	 */
	protected SwipeUndoAdapter(final BaseAdapter adapter, final UndoCallback undoCallback) {
		super(adapter);
		mUndoCallback = undoCallback;
	}

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		if (getListViewWrapper() == null) {
			throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
		}

		return super.getView(position, convertView, parent);
	}
}
