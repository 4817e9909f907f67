/*
 * Extends swipe-to-dismiss so that the first fling on an item hides its primary view and shows its
 * undo view. A second fling on a position that is already pending dismisses it for real. Pending
 * positions live in mUndoPositions, with their views in mUndoViews. Dismissed views and positions
 * are collected until finalizeDismiss finds no dismiss or swipe still active. It then reports them
 * all at once and recomputes the pending positions through Util.processDeletions.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener;
import com.nhaarman.listviewanimations.util.ListViewWrapper;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A touch listener that makes the currently swiped item's background
 * reveal an undo layer.
 */
public class SwipeUndoTouchListener extends SwipeDismissTouchListener {
	/**
	 * Declared as a Collection, so remove(position) boxes the int and removes that value, not the
	 * element at that index.
	 */
	private final Collection<Integer> mUndoPositions = new LinkedList<Integer>();
	private final Map<Integer, View> mUndoViews = new HashMap<Integer, View>();

	/**
	 * Collected per dismiss and emptied only when finalizeDismiss runs its batch.
	 */
	private final List<Integer> mDismissedPositions = new LinkedList<Integer>();
	private final Collection<View> mDismissedViews = new LinkedList<View>();

	private final UndoCallback mCallback;

	/**
	 * Constructor.
	 * @param absListView the list whose items can be dismissed.
	 * @param viewProvider provides the primary and the undo view of an item.
	 */
	public SwipeUndoTouchListener(final ListViewWrapper absListView, final UndoCallback viewProvider) {
		super(absListView, viewProvider);
		this.mCallback = viewProvider;
	}

	@Override
	protected boolean willLeaveDataSetOnFling(final View view, final int position) {
		// Only an item that is already showing its undo layer leaves the data set on a fling; the
		// first fling keeps it in place.
		return mUndoPositions.contains(position);
	}

	@Override
	protected void afterViewFling(final View view, final int position) {
		if (mUndoPositions.contains(position)) {
			//finish the dismiss
			mUndoPositions.remove(position);
			// The position is dropped from both undo structures before dismissing, so
			// dimissPending cannot dismiss it a second time.
			mUndoViews.remove(position);
			performDismiss(view, position);
			hideUndoView(view);
		} else {
			//start to undo
			mUndoPositions.add(position);
			// The view is remembered so that dimissPending can later dismiss the item without a
			// new touch.
			mUndoViews.put(position, view);
			mCallback.onUndoShown(view, position);
			showUndoView(view);
			restoreViewPresentation(view);
		}
	}

	@Override
	protected void afterCancelSwipe(final View dismissView, final int dismissPosition) {
		// A cancelled swipe may have been the last active animation, so pending dismissals are
		// flushed here as well.
		finalizeDismiss();
	}

    @Override
    protected void performDismiss(final View view, final int position) {
        super.performDismiss(view, position);
        // The callback hears of each item at once, while the view and position are held for the
        // batched notification in finalizeDismiss.
        mDismissedViews.add(view);
        mDismissedPositions.add(position);
        mCallback.onDismiss(view, position);
    }

	public boolean hasPendingItems() {
		return !mUndoPositions.isEmpty();
	}

	public void dimissPending() {
		// Each pending position is dismissed with the view stored when its undo layer appeared;
		// the positions stay in mUndoPositions until finalizeDismiss replaces that set.
		for (int position : mUndoPositions) {
			final View view = mUndoViews.get(position);
			performDismiss(view, position);
		}
	}

	private void showUndoView(final View dismissView) {
		mCallback.getPrimaryView(dismissView).setVisibility(View.GONE);
		View undoLayer = mCallback.getUndoView(dismissView);
		undoLayer.setVisibility(View.VISIBLE);

		// Fades the undo layer in from transparent to opaque using the nineoldandroids
		// ObjectAnimator on the alpha property.
		ObjectAnimator.ofFloat(undoLayer, "alpha", new float[]{0f, 1f}).start();
	}

	private void hideUndoView(final View dismissView) {
		mCallback.getPrimaryView(dismissView).setVisibility(View.VISIBLE);
		mCallback.getUndoView(dismissView).setVisibility(View.GONE);
	}

	@Override
	protected void finalizeDismiss() {
		// Waits until no dismiss or swipe is still animating, so all collected positions are
		// reported in one batch.
		if (getActiveDismissCount() == 0 && getActiveSwipeCount() == 0) {
			restoreViewPresentations(mDismissedViews);
			notifyCallback(mDismissedPositions);

			// Removing items shifts the indexes of later rows, so the pending set is rebuilt from
			// what processDeletions returns for the pending and dismissed positions.
			final Collection<Integer> newPendingPositions = Util.processDeletions(mUndoPositions, mDismissedPositions);
			mUndoPositions.clear();
			mUndoPositions.addAll(newPendingPositions);

			mDismissedViews.clear();
			mDismissedPositions.clear();
		}
	}

    @Override
    protected void restoreViewPresentation(final View dismissView) {
        super.restoreViewPresentation(dismissView);
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // A height of zero collapses the row after the base class restores its presentation.
        lp.height = 0;
        dismissView.setLayoutParams(lp);
    }

    @Override
    protected void directDismiss(final int position) {
        // No view is involved here, so only the position is recorded; finalizeDismiss reports it
        // at once if nothing is animating.
        mDismissedPositions.add(position);
        finalizeDismiss();
    }
}
