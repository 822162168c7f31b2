/*
 * Adapter for the account list: each group row shows an account name above its type, and each
 * child row shows one category title. It reads the name, type and category lists passed in by
 * reference, so counts and labels follow whatever the caller put in them. Index i of each list
 * must describe the same account. Row heights are scaled by the display density given at
 * construction.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;

import java.util.ArrayList;
import java.util.List;

public class InfoDetailsAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;

	private ArrayList<String> mAccount_name;

	private ArrayList<String> mAccount_type;

	/**
	 * One list of category titles per group, with its outer index matching mAccount_name.
	 */
	private ArrayList<? extends List<String>> mAccount_category;
	
	/**
	 * Heights are in dp, converted with mDensity. At density 1.5, 70 becomes 105 px and 45 becomes 67
	 * px, since the cast truncates.
	 */
	private static int LIST_ITEM_HEIGHT = 70;
	
	private static int LIST_CHILD_ITEM_HEIGHT = 45;
	
	/**
	 * Text sizes go through TextView.setTextSize(float), which treats them as sp.
	 */
	private static int NAME_TEXT_SIZE = 20;

	private static int TYPE_TEXT_SIZE = 14;

	private static int CATEGORY_TEXT_SIZE = 16;

	/**
	 * Pixels per dp, supplied by the constructor; the default 1 is replaced before any row is
	 * built.
	 */
	private float mDensity = 1;

	public InfoDetailsAdapter(Activity aActivity, ArrayList<String> name,
			ArrayList<String> type, ArrayList<? extends List<String>> category, float aDensity) {
		this.mActivity = aActivity;
		this.mAccount_name = name;
		this.mAccount_type = type;
		this.mAccount_category = category;
		mDensity = aDensity;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mAccount_category.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when there are no category lists at all; otherwise a category list must exist
		// for groupPosition.
		return mAccount_category.size() == 0 ? mAccount_category.size()
				: mAccount_category.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each call inflates a new row through getGenericView, and convertView is not reused.
		String category = mAccount_category.get(groupPosition).get(childPosition);
		return getGenericView(category);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mAccount_name.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mAccount_name.size();
	}

	 @Override
	 public View getGroupView(int groupPosition, boolean isExpanded,
	 View convertView, ViewGroup parent) {
		 String name = mAccount_name.get(groupPosition);
		 String type = mAccount_type.get(groupPosition);
		 return getParentView(name,type);
	 }

	/**
	 * Header row: a bold 20 sp black name above a 14 sp type line, LIST_ITEM_HEIGHT dp tall. For
	 * the phone-local group the type is an empty string, so that line is blank.
	 */
	public LinearLayout getParentView(String aName, String aType) {
		LinearLayout layoutView = (LinearLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.phone_account_expand_item, null);
		if (layoutView != null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int)(LIST_ITEM_HEIGHT*mDensity));
			layoutView.setLayoutParams(lp);
			TextView nameView = (TextView) layoutView.findViewById(R.id.account_name);
			if (nameView != null) {
				nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				nameView.setTextSize(NAME_TEXT_SIZE);
				nameView.setText(aName);
				nameView.setTypeface(null, Typeface.BOLD);
				nameView.setTextColor(Color.BLACK);
			}

			TextView typeView = (TextView) layoutView.findViewById(R.id.account_type);
			if (typeView != null) {
				typeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				typeView.setTextSize(TYPE_TEXT_SIZE);
				typeView.setText(aType);
				typeView.setTextColor(Color.BLACK);
			}
		}
		return layoutView;
	}

	/**
	 * Builds a child row from the same item layout as the header, with the type line set to GONE
	 * so it takes no space and the category fills the row.
	 */
	public LinearLayout getGenericView(String aCategory) {
		LinearLayout layoutView = (LinearLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.phone_account_expand_item, null);
		if (layoutView != null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int)(LIST_CHILD_ITEM_HEIGHT*mDensity));
			layoutView.setLayoutParams(lp);

			TextView nameView = (TextView) layoutView.findViewById(R.id.account_name);
			if (nameView != null) {
				nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				nameView.setTextSize(CATEGORY_TEXT_SIZE);
				nameView.setText(aCategory);
				nameView.setTextColor(Color.BLACK);
			}
			TextView typeView = (TextView) layoutView.findViewById(R.id.account_type);
			if (typeView != null) {
				typeView.setVisibility(View.GONE);
			}
		}
		return layoutView;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true keeps child rows enabled, so taps reach the fragment's child-click
		// listener.
		return true;
	}
}
