/*
 * Makes a drag-sort item checkable by passing isChecked, setChecked and toggle to its first child
 * when that child implements Checkable. Otherwise reads report unchecked and writes do nothing.
 */
package com.zenvetia.bcr.worldcard.interfaces.normals.dragsort;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

/**
 * The checkable complement of {@link DragSortItemView}, analogous to
 * {@link android.widget.CheckedTextView}.
 */
public class DragSortItemViewCheckable extends DragSortItemView implements Checkable {
	public DragSortItemViewCheckable(Context context) {
		super(context);
	}

	@Override
	public boolean isChecked() {
		// Only index 0 is checked. With no children, getChildAt returns null, which fails
		// instanceof, so the result is false.
		View child = getChildAt(0);
		return (child instanceof Checkable) ? ((Checkable) child).isChecked() : false;
	}

	@Override
	public void setChecked(boolean checked) {
		View child = getChildAt(0);
		if(child instanceof Checkable)
			((Checkable) child).setChecked(checked);
	}

	@Override
	public void toggle() {
		View child = getChildAt(0);
		if(child instanceof Checkable)
			((Checkable) child).toggle();
	}
}
