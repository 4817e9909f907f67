package com.nhaarman.listviewanimations.itemmanipulation.b.a;

import android.view.View;
import android.view.ViewGroup;

import com.b.a.j;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A touch listener that makes the currently swiped item's background
 * reveal an undo layer.
 */
public class b extends com.nhaarman.listviewanimations.itemmanipulation.b.d {
	private final Collection<Integer> b = new LinkedList<Integer>();
	private final Map<Integer, View> c = new HashMap<Integer, View>();

	private final List<Integer> d_5 = new LinkedList<Integer>();
	private final Collection<View> e = new LinkedList<View>();

	private final com.nhaarman.listviewanimations.itemmanipulation.b.a.c a;

	/**
	 * Constructor.
	 * @param absListView the list whose items can be dismissed.
	 * @param viewProvider provides the primary and the undo view of an item.
	 */
	public b(final com.nhaarman.listviewanimations.a.d absListView, final com.nhaarman.listviewanimations.itemmanipulation.b.a.c viewProvider) {
		super(absListView, viewProvider);
		this.a = viewProvider;
	}

	@Override
	protected boolean b(final View view, final int position) {
		return b.contains(position);
	}

	@Override
	protected void c(final View view, final int position) {
		if (b.contains(position)) {
			//finish the dismiss
			b.remove(position);
			c.remove(position);
			d(view, position);
			d(view);
		} else {
			//start to undo
			b.add(position);
			c.put(position, view);
			a.a(view, position);
			c(view);
			a(view);
		}
	}

	@Override
	protected void a(final View dismissView, final int dismissPosition) {
		a();
	}

    @Override
    protected void d(final View view, final int position) {
        super.d(view, position);
        e.add(view);
        d_5.add(position);
        a.b(view, position);
    }

	public boolean h() {
		return !b.isEmpty();
	}

	public void i() {
		for (int position : b) {
			final View view = c.get(position);
			d(view, position);
		}
	}

	private void c(final View dismissView) {
		a.a(dismissView).setVisibility(View.GONE);
		View undoLayer = a.b(dismissView);
		undoLayer.setVisibility(View.VISIBLE);

		j.a(undoLayer, "alpha", new float[]{0f, 1f}).a();
	}

	private void d(final View dismissView) {
		a.a(dismissView).setVisibility(View.VISIBLE);
		a.b(dismissView).setVisibility(View.GONE);
	}

	@Override
	protected void a() {
		if (b() == 0 && g() == 0) {
			a(e);
			a(d_5);

			final Collection<Integer> newPendingPositions = d.a(b, d_5);
			b.clear();
			b.addAll(newPendingPositions);

			e.clear();
			d_5.clear();
		}
	}

    @Override
    protected void a(final View dismissView) {
        super.a(dismissView);
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        lp.height = 0;
        dismissView.setLayoutParams(lp);
    }

    @Override
    protected void b(final int position) {
        d_5.add(position);
        a();
    }
}
