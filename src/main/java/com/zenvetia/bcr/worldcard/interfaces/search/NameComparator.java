/*
 * Sorts groups of cards by the display name of each group's first card, ignoring case. A group
 * that is null, or whose first card has a null or empty name, goes after every named group.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Comparator;

public class NameComparator implements Comparator<ArrayList<CardModel>> {
    @Override
    public int compare(ArrayList<CardModel> left, ArrayList<CardModel> right) {
        if (left == right) { // exit when both of them is null and the same reference
            return 0;
        } else if (right == null
                || (right.get(0).mDisplayName == null || right.get(0).mDisplayName.length() == 0)) {
            // Two unnamed groups count as equal, and a named left group sorts before an unnamed
            // right one. Each non-null list must hold at least one card, because get(0) is read.
            return (left == null || left.get(0).mDisplayName == null
                    || left.get(0).mDisplayName.length() == 0) ? 0 : -1;
        } else if (left == null
                || (left.get(0).mDisplayName == null || left.get(0).mDisplayName.length() == 0)) {
            return 1;
        } else if (left.get(0).mDisplayName == right.get(0).mDisplayName) {
            return 0;
        } else {
            return left.get(0).mDisplayName.compareToIgnoreCase(right.get(0).mDisplayName);
        }
    }
}
