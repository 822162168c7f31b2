package com.zenvetia.bcr.worldcard.interfaces.normals.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.R;

/**
 * A ListView whose rows can be dragged by their drag handle (the row's R.id.drag_handle view) to a
 * new place. The dragged row follows the finger; on release the DropListener is told the row's
 * old and new positions and is expected to reorder the adapter's data.
 */
public class DragSortListView extends ListView {

	private DropListener mDropListener = null;
	private View mDragView = null;
	private int mDragFrom = INVALID_POSITION;
	private float mDownY;

	public interface DropListener {
		void drop(int from, int to);
	}

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mDragView.setTranslationY(ev.getY() - mDownY);
				break;
			case MotionEvent.ACTION_UP:
				stopDrag(positionAt((int) ev.getY()));
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(mDragFrom);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Starts a drag when the touch is on the drag handle of a row.
	 */
	private boolean startDrag(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION || mDropListener == null) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = (row != null) ? row.findViewById(R.id.drag_handle) : null;
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] handleLocation = new int[2];
		int[] listLocation = new int[2];
		handle.getLocationOnScreen(handleLocation);
		getLocationOnScreen(listLocation);
		float x = ev.getX() + listLocation[0] - handleLocation[0];
		float y = ev.getY() + listLocation[1] - handleLocation[1];
		if (x < 0 || y < 0 || x >= handle.getWidth() || y >= handle.getHeight()) {
			return false;
		}
		mDragView = row;
		mDragFrom = position;
		mDownY = ev.getY();
		mDragView.setTranslationZ(8 * getResources().getDisplayMetrics().density);
		return true;
	}

	/**
	 * The row position under y, ignoring the dragged row; above or below the rows gives the first
	 * or last visible position.
	 */
	private int positionAt(int y) {
		mDragView.setTranslationY(0);
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			position = (y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop())
					? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return Math.max(0, Math.min(position, getCount() - 1));
	}

	private void stopDrag(int to) {
		mDragView.setTranslationY(0);
		mDragView.setTranslationZ(0);
		mDragView = null;
		int from = mDragFrom;
		mDragFrom = INVALID_POSITION;
		if (to != INVALID_POSITION && to != from) {
			mDropListener.drop(from, to);
		}
	}
}
