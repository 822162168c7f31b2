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
import com.zenvetia.bcr.worldcard.managers.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Defines a pop-up sheet class to display image buttons in a PopupWindow at the location of View.
 *
 */
public class PopupSheet {

	/** The pop-up window which contents the pop-up sheet window.*/
	public PopupWindow mPopupWindow;
	/** The mask window of the popup window.*/
	private PopupWindow mMask;

	/**
	 * Constructor. 
	 * 
	 * @param context				The context.
	 * @param layoutInflater		The inflater of layout xml files.
	 * @param itemImages			The images of all items.
	 * @param itemTitles			The words of all items, one for each image.
	 * @param listener				The listener of all items in the pop-up sheet.
	 */
	public PopupSheet(Context context, LayoutInflater layoutInflater, int[] itemImages, String[] itemTitles,
			AdapterView.OnItemClickListener listener) {

		// Only the inflater is checked. A null itemImages still builds the window, with no adapter
		// on the grid.
		if (layoutInflater != null) {

			View view = layoutInflater.inflate(R.layout.popupwindow_popupsheet, null);

			if (view != null) {

				GridView gridView = (GridView) view.findViewById(R.id.gridView_Items);

				if (gridView != null) {

					// An empty array gives an adapter with no items, and null gives no adapter at
					// all.
					gridView.setAdapter(getAdapter(context, itemImages, itemTitles));

					if (listener != null) {
						gridView.setOnItemClickListener(listener);
					}
				}

				mMask = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mMask.setFocusable(false);
				// ARGB colour with alpha 0xAA, so the mask is a semi-transparent grey.
				mMask.setBackgroundDrawable(new ColorDrawable(0xAAAAAAAA));

				// Fixed width of 280 dp converted to pixels, with any fractional part dropped by
				// the cast. Unlike the top and bottom sheets, no animation style is set.
				mPopupWindow = new PopupWindow(view, (int) (ImageManager.convertDpToPixel(280.0f, context)), 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Focusable plus outside-touchable, with a transparent background drawable, lets a
				// tap outside dismiss the sheet.
				mPopupWindow.setFocusable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mPopupWindow.setOutsideTouchable(true);
			}
		}
	}

	/**
	 * Returns the ListAdapter of the items in the popup window.
	 * 
	 * @param context				The context.
	 * @param itemImages			The images of all items.
	 * @param itemTitles			The words of all items.
	 * 
	 * @return The ListAdapter of the items in the popup window.
	 */
	private ListAdapter getAdapter(Context context, int[] itemImages, String[] itemTitles) {

		if (itemImages != null) {

			List<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < itemImages.length; i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				// The keys "image" and "name" must match the from-array of the adapter.
				map.put("image", itemImages[i]);
				map.put("name", itemTitles[i]);
				itemsList.add(map);
			}

			return new SimpleAdapter(context, itemsList, R.layout.item_popupsheet, 
					new String[] { "image", "name" }, new int[] { R.id.imageView, R.id.textView });

		} else {
			return null;
		}
	}

	/**
	 * Shows the pop-up sheet.
	 * 
	 * @param view		The anchor view.
	 */
	public void show(View view) {

		if ((view != null) && (mPopupWindow != null)) {

			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// START|TOP with the anchor's screen x and y places the sheet's top-left corner on the
			// anchor's top-left corner.
			mPopupWindow.showAtLocation(mMask.getContentView(), Gravity.START | Gravity.TOP, location[0], location[1]);
		}
	}

	/**
	 * Returns whether the pop-up sheet is showing.
	 * 
	 * @return Whether the pop-up sheet is showing.
	 */
	public boolean isShowing() {
		if (mPopupWindow != null) {
			return mPopupWindow.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Dismisses the pop-up sheet.
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}
