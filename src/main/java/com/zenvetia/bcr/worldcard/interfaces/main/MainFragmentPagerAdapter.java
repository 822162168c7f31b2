/*
 * Supplies the main pager's two pages: a card holder fragment at position 0 and a favorites
 * fragment at position 1, each with a tab icon. Each fragment is created on first request and kept
 * in a public field for later calls.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesFragment;

/**
 * 主介面的FragmentPagerAdapter
 */
public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The order must match the positions used in getItem, and getTabIconID throws for a position
	 * outside this array.
	 */
	public static int[] mTabIconIDs = {
			R.drawable.selector_slidingtab_contacts,
			R.drawable.selector_slidingtab_favorites
	};

	public CardHolderFragment mCardHolderFragment;
	public FavoritesFragment mFavoritesFragment;

	public MainFragmentPagerAdapter(FragmentManager aFragmentManager) {
		super(aFragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment mCurrentFragment = null;

		switch (position) {
			case 0:
				// Reuses the fragment that is already stored, so the same instance is handed back
				// each time the pager asks again.
				if (mCardHolderFragment == null) {
					mCardHolderFragment = CardHolderFragment.newInstance();
				}
				mCurrentFragment = mCardHolderFragment;

				break;
			case 1:
				if (mFavoritesFragment == null) {
					mFavoritesFragment = FavoritesFragment.newInstance();
				}
				mCurrentFragment = mFavoritesFragment;

				break;
		}

		// Stays null for any position other than 0 or 1; getCount keeps requests inside that
		// range.
		return mCurrentFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged drops
		// and rebuilds all pages.
		return POSITION_NONE;
	}

	public int getTabIconID(int aPosition) {
		return mTabIconIDs[aPosition];
	}
}
