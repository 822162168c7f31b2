package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.zenvetia.bcr.worldcard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Defines a top sheet class to display named buttons in a PopupWindow at the top of View.
 *
 */
public class TopSheet {

	/** Indicates the top sheet should cover the view.*/
	public static final int COVER_VIEW = 0;
	/** Indicates the top sheet should append to the view.*/
	public static final int APPEND_VIEW = 1;

	/** The inflater of layout xml files.*/
	private LayoutInflater mLayoutInflater = null;
	/** The listener of all items in the top sheet.*/
	private AdapterView.OnItemClickListener mListener = null;
	/** The popup window which contents the top sheet window.*/
	private PopupWindow mPopupWindow = null;
	/** The mask window of the popup window.*/
	private PopupWindow mMask = null;
	/** The images of all items.*/
	private int[] mItemImages = null;
	/** The title of all items.*/
	private int[] mItemTitles = null;

	/**
	 * Constructor. 
	 * 
	 * @param context				The context.
	 * @param layoutInflater		The inflater of layout xml files.
	 * @param itemImages			The images of all items.
	 * @param itemTitles			The title of all items.
	 * @param numColumns			The number of columns, i.e. the number of buttons in a line.
	 * @param listener				The listener of all items in the top sheet.
	 */
	public TopSheet(Context context, LayoutInflater layoutInflater, int[] itemImages, int[] itemTitles, 
			int numColumns, AdapterView.OnItemClickListener listener) {

		mLayoutInflater = layoutInflater;
		mListener = listener;

		mItemImages = itemImages;
		mItemTitles = itemTitles;

		// Nothing is built unless both arrays are present and the same length and an inflater is
		// given. Otherwise mPopupWindow stays null and show() and dismiss() do nothing.
		if ((mItemImages != null) && (mItemTitles != null) && (mItemImages.length == mItemTitles.length) 
				&& (mLayoutInflater != null)) {

			View view = mLayoutInflater.inflate(R.layout.popupwindow_topsheet, null);

			if (view != null) {

				GridView gridView = (GridView) view.findViewById(R.id.gridView_Items);
				gridView.setNumColumns(numColumns);

				if (gridView != null) {

					gridView.setAdapter(getAdapter(context));

					if (mListener != null) {
						gridView.setOnItemClickListener(mListener);
					}
				}

				mMask = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mMask.setFocusable(false);
				// ARGB colour with alpha 0xAA, so the mask is a semi-transparent grey.
				mMask.setBackgroundDrawable(new ColorDrawable(0xAAAAAAAA));

				mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Focusable plus outside-touchable, with a transparent background drawable, lets a
				// tap outside dismiss the sheet.
				mPopupWindow.setFocusable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopupWindow.setOutsideTouchable(true);
				// Uses the top-sheet animation, while the bottom sheet uses its own style.
				mPopupWindow.setAnimationStyle(R.style.animation_TopSheet);
			}
		}
	}

	/**
	 * Returns the ListAdapter of the items in the popup window.
	 * 
	 * @param context				The context.
	 * 
	 * @return The ListAdapter of the items in the popup window.
	 */
	private ListAdapter getAdapter(Context context) {

		if ((mItemImages != null) && (mItemTitles != null) && (mItemImages.length == mItemTitles.length)) {

			List<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < mItemImages.length; i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				// The keys "image" and "name" must match the from-array of the adapter. The item
				// layout is the same one the bottom sheet uses.
				map.put("image", mItemImages[i]);
				// getString throws Resources.NotFoundException if a title is not a string resource
				// ID.
				map.put("name", context.getResources().getString(mItemTitles[i]));
				itemsList.add(map);
			}

			return new SimpleAdapter(context, itemsList, R.layout.item_topsheet, new String[] { "image", "name" }, 
					new int[] { R.id.imageView, R.id.textView });

		} else {
			return null;
		}
	}

	/**
	 * Shows the top sheet.
	 * 
	 * @param view		The anchor view.
	 * @param mode		The mode of showing top sheet, i.e. {@link #COVER_VIEW} or {@link #APPEND_VIEW}.
	 */
	public void show(View view, int mode) {

		if ((view != null) && (mPopupWindow != null)) {

			int[] location = new int[2];
			// location[1] is the anchor's top edge in screen pixels. Gravity.TOP measures the y
			// offset from the top of the screen.
			view.getLocationOnScreen(location);

			if (mode == COVER_VIEW) {
				// For an anchor at y = 200 with height 100, COVER_VIEW puts the sheet's top at 200
				// and APPEND_VIEW puts it at 300.
				mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.TOP, 0, location[1]);

			} else if (mode == APPEND_VIEW) {
				mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.TOP, 0, (location[1] + view.getHeight()));

			} else {
				// Any other mode places the sheet at the very top of the screen.
				mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.TOP, 0, 0);
			}
		}
	}

	/**
	 * Returns whether the top sheet is showing.
	 * 
	 * @return Whether the top sheet is showing.
	 */
	public boolean isShowing() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Dismisses the top sheet.
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}
