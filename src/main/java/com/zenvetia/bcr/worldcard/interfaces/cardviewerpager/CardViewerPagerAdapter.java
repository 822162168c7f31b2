/*
 * Supplies the pager with one CardViewerFragment per card in the given list, built from the card's
 * mID, the list type and the page position. The list is kept by reference rather than copied, so
 * the page count follows whoever else holds that list.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerPagerAdapter extends FragmentStatePagerAdapter
{
    private int mType = 0;
    /**
     * Holds the fragment that getItem returned most recently, which is the newest page created and
     * not necessarily the one on screen.
     */
    public CardViewerFragment mCurrentCardViewerFragment;
    private LinkedList<CardModel> mSimpleCardList = new LinkedList<CardModel>();

    public CardViewerPagerAdapter(FragmentManager aFragmentManager, int aType, LinkedList<CardModel> aSimpleCardList)
    {
        super(aFragmentManager);
        
        mType = aType;
        mSimpleCardList = aSimpleCardList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int aPosition)
    {
        mCurrentCardViewerFragment = CardViewerFragment.newInstance(mSimpleCardList.get(aPosition).mID, mType, aPosition);

        return mCurrentCardViewerFragment;
    }

    @Override
    public int getCount()
    {
        return mSimpleCardList.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages
        // instead of keeping the existing fragments.
        return POSITION_NONE;
    }
}
