/*
 * Pager adapter that builds one PageFragment per CardCount entry, picking which side's path to
 * show from the entry's mWhichShow. It uses FragmentStatePagerAdapter, so fragments are recreated
 * through getItem as pages come back into range.
 */
package com.zenvetia.cardviewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

public class PagesViewItemAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list itself is stored, so changes to it, and the mWhichShow writes in getItem,
     * are shared with the caller.
     */
    private ArrayList<CardCount> mCardPath;

    public PagesViewItemAdapter(FragmentManager aFm, ArrayList<CardCount> aPages) {
        super(aFm);
        mCardPath = aPages;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment getPageFragment = null;

        // When the positive card file is missing, the entry is switched to VIRTUAL in the shared
        // list, so this and later calls show the virtual card.
        if (!FileUtil.isFileExists(mCardPath.get(position).mPositiveCard)) {
            mCardPath.get(position).mWhichShow = CardCount.VIRTUAL;
        }

        // 0: virtual card, 1: positive card, 2: negative card
        switch (mCardPath.get(position).mWhichShow) {
            case CardCount.VIRTUAL:
                getPageFragment = PageFragment.newInstance(mCardPath.get(position).mVirtualCard);
                break;
            case CardCount.POSITIVE:
                getPageFragment = PageFragment.newInstance(mCardPath.get(position).mPositiveCard);
                break;
            case CardCount.NEGATIVE:
                getPageFragment = PageFragment.newInstance(mCardPath.get(position).mNegativeCard);
                break;
            // Any other mWhichShow value falls back to the positive card.
            default:
                getPageFragment = PageFragment.newInstance(mCardPath.get(position).mPositiveCard);
                break;
        }

        return getPageFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mCardPath.size();
    }
}
