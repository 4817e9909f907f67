/*
 * Presents a wrapped cursor's rows in a new order without copying their data: the constructor
 * reads each row's status and title once and sorts those summaries, and the move methods map
 * sorted positions back to the wrapped cursor's original rows. Rows with status 4, 1 or 2 come
 * first, and titles run in descending order within each group.
 */
package com.veltetor.download.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedDownloadCursor extends CursorWrapper implements Comparator {
	private final List<DownloadRow> rows = new ArrayList<>();

	public int compare(Object a, Object b) {
		return compareRows((DownloadRow) a, (DownloadRow) b);
	}

	/**
	 * One pass from first to last leaves the wrapped cursor past its last row; position stays -1
	 * until a move call.
	 */
	public SortedDownloadCursor(Cursor cursor, String statusColumnName, String titleColumnName) {
		super(cursor);
		if (getWrappedCursor() != null && getWrappedCursor().getCount() > 0) {
			getWrappedCursor().moveToFirst();
			int originalIndex = 0;
			while (!getWrappedCursor().isAfterLast()) {
				DownloadRow row = new DownloadRow();
				row.status = cursor.getInt(cursor.getColumnIndexOrThrow(statusColumnName));
				row.title = cursor.getString(cursor.getColumnIndexOrThrow(titleColumnName));
				row.originalIndex = originalIndex;
				rows.add(row);
				getWrappedCursor().moveToNext();
				originalIndex++;
			}
			Collections.sort(rows, this);
		}
	}

	/**
	 * Example: a status-1 row "a" sorts before a status-0 row "z"; two status-1 rows "a" and "b"
	 * order as "b", "a".
	 */
	public int compareRows(DownloadRow a, DownloadRow b) {
		if (isDone(a) && !isDone(b))
			return -1;
		else if (!isDone(a) && isDone(b))
			return 1;
		else
			return b.title.compareTo(a.title);
	}

	private boolean isDone(DownloadRow row) {
		return 4 == row.status
				|| 1 == row.status
				|| 2 == row.status;
	}

	int position = -1;

	/**
	 * In-range positions move the wrapped cursor to the stored originalIndex; out-of-range ones
	 * clamp this.position to -1 or the row count and pass the raw value on, so the wrapped cursor
	 * reports failure too.
	 */
	@Override
	public boolean moveToPosition(int position) {
		if (position >= 0 && position < rows.size()) {
			this.position = position;
			int cursorPosition = rows.get(position).originalIndex;
			return getWrappedCursor().moveToPosition(cursorPosition);
		} else {
			if (position < 0)
				this.position = -1;
			if (position >= rows.size())
				this.position = rows.size();
			return getWrappedCursor().moveToPosition(position);
		}
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(position + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position - 1);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(position + offset);
	}

	@Override
	public int getPosition() {
		return position;
	}

	public static class DownloadRow {
		public int status;
		public String title = "";
		public int originalIndex;
	}
}
