/*
 * Supplies the two pages of the duplicate-contacts screen, merge at position 0 and delete at
 * position 1, with a title string ID for each tab. Returning POSITION_NONE makes the pager treat
 * every page as changed on notifyDataSetChanged, so it calls getItem again and gets fresh
 * fragments.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvetia.bcr.worldcard.R;

public class DuplicatedFragmentPagerAdapter extends FragmentStatePagerAdapter {
	public static int mTabTitleIDs[] = {
		R.string.Com_find_duplicate_merge,
        R.string.Com_find_duplicate_delete
	};
	public int mTextSelectorID = R.color.selector_slidingtab_selectedtext;
	
	/**
	 * Each getItem call creates a new fragment and stores it here as the current page.
	 */
	public MergeContactsFragment mMergeFragment = MergeContactsFragment.newInstance();
	public DeleteContactsFragment mDeleteFragment = DeleteContactsFragment.newInstance();
	
	public DuplicatedFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
 
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch(position){
		case 0:
			// Positions other than 0 and 1 return null, and getTabTitleID likewise accepts only 0
			// or 1.
			fragment = mMergeFragment = MergeContactsFragment.newInstance();
			break;
		case 1:
			fragment = mDeleteFragment = DeleteContactsFragment.newInstance();
			break;
		}
		return fragment;
	}
 
	@Override
	public int getCount() {
		return 2;
	}
 
	@Override
	public int getItemPosition(Object object){
		return POSITION_NONE;
	}
	
	public int getTabTitleID(int position){
		return mTabTitleIDs[position];
	}
	
	public int getTabSelectorID(){
		return mTextSelectorID;
	}
}
