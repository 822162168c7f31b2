package com.zenvetia.bcr.worldcard.interfaces.normals.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds one item view of a {@link DragSortListView} row.
 */
public class DragSortItemView extends FrameLayout {

	public DragSortItemView(Context context) {
		super(context);
	}

	public DragSortItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
