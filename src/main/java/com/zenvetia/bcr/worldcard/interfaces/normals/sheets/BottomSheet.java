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
 * Defines a bottom sheet class to display named buttons in a PopupWindow at the bottom of View.
 *
 */
public class BottomSheet {

	/** Indicates the bottom sheet should cover the view.*/
	public static final int COVER_VIEW = 0;
	/** Indicates the bottom sheet should append to the view.*/
	public static final int APPEND_VIEW = 1;

	/** The inflater of layout xml files.*/
	private LayoutInflater mLayoutInflater = null;
	/** The listener of all items in the bottom sheet.*/
	private AdapterView.OnItemClickListener mListener = null;
	/** The popup window which contents the bottom sheet window.*/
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
	 * @param listener				The listener of all items in the bottom sheet.
	 */
	public BottomSheet(Context context, LayoutInflater layoutInflater, int[] itemImages, 
			int[] itemTitles, AdapterView.OnItemClickListener listener) {

		mLayoutInflater = layoutInflater;
		mListener = listener;

		mItemImages = itemImages;
		mItemTitles = itemTitles;

		// Nothing is built unless both arrays are present and the same length and an inflater is
		// given. Otherwise mPopupWindow stays null, show() does nothing and isShowing() returns
		// false.
		if ((mItemImages != null) && (mItemTitles != null) && (mItemImages.length == mItemTitles.length)
				&& mLayoutInflater != null) {

			View view = mLayoutInflater.inflate(R.layout.popupwindow_bottomsheet, null);

			if (view != null) {

				GridView gridView = (GridView) view.findViewById(R.id.gridView_Items);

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
				// Focusable plus outside-touchable lets a tap outside the sheet dismiss it. A
				// background drawable must be set for that, so a transparent one keeps the
				// layout's own look.
				mPopupWindow.setFocusable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setAnimationStyle(R.style.animation_BottomSheet);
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

		// The constructor already checks these conditions, so the null branch is reached only if
		// the fields change later.
		if ((mItemImages != null) && (mItemTitles != null) && (mItemImages.length == mItemTitles.length)) {

			List<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < mItemImages.length; i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				// The keys "image" and "name" must match the from-array passed to SimpleAdapter,
				// or the views stay empty.
				map.put("image", mItemImages[i]);
				// getString throws Resources.NotFoundException if a title is not a string resource
				// ID.
				map.put("name", context.getResources().getString(mItemTitles[i]));
				itemsList.add(map);
			}

			return new SimpleAdapter(context, itemsList, R.layout.item_topsheet, new String[] { "image", "name" }, new int[] {
					R.id.imageView, R.id.textView });

		} else {
			return null;
		}
	}

	/**
	 * Shows the bottom sheet.
	 * 
	 * @param view		The anchor view.
	 * @param mode		The mode of showing bottom sheet, i.e. {@link #COVER_VIEW} or {@link #APPEND_VIEW}.
	 */
	public void show(View view, int mode) {

		// The anchor is used only for its screen position. The popup always spans the full width
		// from x = 0.
		if ((view != null) && (mPopupWindow != null)) {

			int[] location = new int[2];
			// location[1] is the anchor's top edge in screen pixels. Gravity.TOP measures the y
			// offset from the top of the screen.
			view.getLocationOnScreen(location);

			if (mode == COVER_VIEW) {
				// For an anchor at y = 200 with height 100, the sheet's top edge is placed at y =
				// 300.
				mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.TOP, 0, (location[1] + view.getHeight()));

			} else if (mode == APPEND_VIEW) {
				mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.TOP, 0, location[1]);

			} else {
				// Any mode other than the two constants places the sheet at the very top of the
				// screen.
				mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.TOP, 0, 0);
			}
		}
	}

	/**
	 * Returns whether the bottom sheet is showing.
	 * 
	 * @return Whether the bottom sheet is showing.
	 */
	public boolean isShowing() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Dismisses the bottom sheet.
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

}
