package com.nhaarman.listviewanimations.itemmanipulation.b.a;

import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Base adapter that attaches a {@link b} touch listener to its list,
 * so that swiped items show an undo layer before they are dismissed.
 */
public abstract class a_2 extends com.nhaarman.listviewanimations.b {
	private b a;
	private c b;

	@Override
	public void a(final com.nhaarman.listviewanimations.a.d absListView) {
		super.a(absListView);
		a = new b(absListView, b);
		// DynamicListView dispatches touch events to the listener itself
		if (!(absListView.h() instanceof DynamicListView)) {
			absListView.h().setOnTouchListener(a);
		}
	}

	/**
	 * Constructor.
	 */
	protected a_2() {
		super(null);
	}

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {
		if (c() == null) {
			throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
		}

		return super.getView(position, convertView, parent);
	}
}
