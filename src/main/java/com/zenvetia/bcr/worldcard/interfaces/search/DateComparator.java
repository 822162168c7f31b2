package com.zenvetia.bcr.worldcard.interfaces.search;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 *
 * @Description: For Card sorting by modified time, newest first
 *
 */
public class DateComparator implements Comparator<CardModel> {
    /**
     * Cards lacking a modified time sort after all others. The rest sort in descending text order
     * with case ignored, so later time strings come first.
     */
    @Override
    public int compare(CardModel left, CardModel right) {
        if (left != right) { // exit when both of them is null and the same reference
            if (right == null || (right.mModifiedTime == null || right.mModifiedTime.length() == 0)) {
                return (left == null || (left.mModifiedTime == null || left.mModifiedTime.length() == 0)) ? 0 : -1;
            } else if (left == null || (left.mModifiedTime == null || left.mModifiedTime.length() == 0)) {
                return 1;
            } else if (left.mModifiedTime != right.mModifiedTime) {
                return right.mModifiedTime.compareToIgnoreCase(left.mModifiedTime);
            }
        }

        return 0;
    }
}
