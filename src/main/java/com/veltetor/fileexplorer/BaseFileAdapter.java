package com.veltetor.fileexplorer;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the file lists and grids: the night flags, the list shown (items, or fileItems for the
 * image grid), edit mode and the selection over that list. expanded is the rows' slid-open state
 * that FileSearchAdapter keeps as its edit mode, so both flags count as edit mode.
 */
public abstract class BaseFileAdapter extends BaseAdapter {

	protected boolean nightMode;
	protected boolean nightStyle;
	protected List<FileItem> items;
	protected List<FileItem> fileItems;
	protected boolean expanded;
	protected boolean inEditMode;

	public BaseFileAdapter(boolean nightMode) {
		this.nightMode = nightMode;
		this.nightStyle = nightMode;
	}

	private List<FileItem> shown() {
		return items != null ? items : fileItems;
	}

	public boolean isEditMode() {
		return inEditMode || expanded;
	}

	public void setEditMode(boolean editMode) {
		inEditMode = editMode;
		expanded = editMode;
	}

	public void setEditMode(Context context, boolean editMode) {
		setEditMode(editMode);
		notifyDataSetChanged();
	}

	public void animateEditMode(Context context, boolean editMode) {
		setEditMode(context, editMode);
	}

	public void setEditState(boolean editMode) {
		setEditMode(editMode);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isAllSelected() {
		for (FileItem item : shown()) {
			if (!item.selected) {
				return false;
			}
		}
		return true;
	}

	public void selectAll() {
		for (FileItem item : shown()) {
			item.selected = true;
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (FileItem item : shown()) {
			item.selected = false;
		}
		notifyDataSetChanged();
	}

	public void clearSelection() {
		deselectAll();
	}

	public int getSelectedCount() {
		int count = 0;
		for (FileItem item : shown()) {
			if (item.selected) {
				count++;
			}
		}
		return count;
	}
}
