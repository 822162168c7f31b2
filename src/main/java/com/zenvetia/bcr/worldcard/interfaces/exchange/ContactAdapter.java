/*
 * Binds a list of ContactItem objects to rows that each show a name and a checkbox, and keeps each
 * item's selected flag matched to its checkbox. A row click or a checkbox change writes the flag
 * back into the item. It then posts a WHAT_SELECT_NUMBER message to the host, which must be a
 * ContactListActivity, with arg1 as the checked count and arg2 as the list size. toggle,
 * fetchCheckedNumber and fetchSelectedItems scan the same list the adapter displays, so their
 * results follow every selection change.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ContactListActivity;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactItem> {
	/**
	 * Must be a ContactListActivity, because both listeners cast it to reach its mHandler.
	 */
	private final Activity mActivity;
	/**
	 * This is the same list passed to the superclass, so positions and getCount agree with the
	 * indexes used here.
	 */
	private final ArrayList<ContactItem> mContactList;
	
	public ContactAdapter(Activity aActivity, ArrayList<ContactItem> aList) {
		super(aActivity, R.layout.contact_item, aList);
		mActivity = aActivity;
		mContactList = aList;
	}
	
	/**
	 * Selects every item unless all are already selected, in which case it clears them all. With 3
	 * of 5 selected, all 5 become selected; with 5 of 5 selected, all are cleared. An empty list
	 * gives a count equal to its size of 0, so nothing changes.
	 */
	public void toggle() {
		boolean	isCheck = false;
		int	count = fetchCheckedNumber();

		if (count != mContactList.size()) {
 			isCheck = true;
		}
		for (ContactItem ptr : mContactList) {
			ptr.setSelected(isCheck);
		}
		// Redraws the visible rows so their checkboxes show the new flags.
		notifyDataSetChanged();
	}
	
	public int fetchCheckedNumber() {
		int	count = 0;
		for (ContactItem ptr : mContactList) {
			if (ptr.isSelected()) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * Returns a new list of the selected items in display order; the item objects are the ones the
	 * adapter holds.
	 */
	public ArrayList<ContactItem> fetchSelectedItems() {
		ArrayList<ContactItem>	selectedItems = new ArrayList<ContactItem>();
		for (ContactItem ptr : mContactList) {
			if (ptr.isSelected()) {
				selectedItems.add(ptr);
			}
		}
		return selectedItems;
	}
	
	/**
	 * Caches a row's child views; the checkbox tag holds the ContactItem the row currently shows.
	 */
	static class ViewHolder {
		protected TextView	mName;
		protected CheckBox mCheckbox; 
	}
	
	@Override
	public View getView(final int aPosition, View aConvertView, ViewGroup aParent) {
		View view = null;
		
		// A new row gets its listeners once. They find their item through the checkbox tag rather
		// than aPosition, so they stay correct after the row is recycled for another position.
		if (aConvertView == null) {
			LayoutInflater inflator = mActivity.getLayoutInflater();
			view = inflator.inflate(R.layout.contact_item, null);
			final ViewHolder viewHolder = new ContactAdapter.ViewHolder();
			
			viewHolder.mName = (TextView) view.findViewById(R.id.contact_display_name);
			viewHolder.mCheckbox = (CheckBox) view.findViewById(R.id.contact_check);
			viewHolder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
					// Copies the new checked state into whichever item the tag names, then reports
					// the counts.
					ContactItem	element = (ContactItem)viewHolder.mCheckbox.getTag();
					element.setSelected(aButtonView.isChecked());
                    Message msg = new Message();
                    msg.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    msg.arg1 = fetchCheckedNumber();
                    msg.arg2 = mContactList.size();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(msg);
				}
			});
			
			view.setTag(viewHolder);
			viewHolder.mCheckbox.setTag(mContactList.get(aPosition));
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactItem	element = (ContactItem)viewHolder.mCheckbox.getTag();
					// setChecked also fires the checkbox listener above, which posts its own count
					// message.
					element.setSelected(!(element.isSelected()));
					viewHolder.mCheckbox.setChecked(element.isSelected());
                    Message msg = new Message();
                    msg.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    msg.arg1 = fetchCheckedNumber();
                    msg.arg2 = mContactList.size();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(msg);
				}});
		} else {
			view = aConvertView;
			((ViewHolder) view.getTag()).mCheckbox.setTag(mContactList.get(aPosition));
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.mName.setText(mContactList.get(aPosition).getDisplayName());
		holder.mCheckbox.setChecked(mContactList.get(aPosition).isSelected());
		
		return view;
	}
}
