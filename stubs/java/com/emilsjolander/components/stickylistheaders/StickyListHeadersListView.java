package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the ListView of the old StickyListHeaders library (1.x, no registry serves it as a
 * jar). With a StickyListHeadersAdapter each row that starts a section shows its header above it,
 * and the header of the top row's section stays pinned at the top of the list.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter headersAdapter;
	private View pinnedHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headersAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		pinnedHeader = null;
		super.setAdapter(headersAdapter == null ? adapter : new SectionAdapter(headersAdapter));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (headersAdapter == null || getChildCount() == 0 || first >= headersAdapter.getCount()) {
			return;
		}
		pinnedHeader = headersAdapter.getHeaderView(first, pinnedHeader, this);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
		pinnedHeader.draw(canvas);
	}

	private class SectionAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter adapter;

		SectionAdapter(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View header = null;
			View item = null;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				header = row.getChildAt(0);
				item = row.getChildAt(1);
				row.removeAllViews();
			}
			header = adapter.getHeaderView(position, header, row);
			item = adapter.getView(position, item, row);
			boolean startsSection = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
			header.setVisibility(startsSection ? VISIBLE : GONE);
			row.addView(header);
			row.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			return row;
		}
	}
}
