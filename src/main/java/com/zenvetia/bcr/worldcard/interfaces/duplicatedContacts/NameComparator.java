/*
 * Orders duplicate groups by their first card's display name, ignoring case; null groups and
 * unnamed ones sort after named groups and compare equal to each other.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Comparator;

public class NameComparator implements Comparator<ArrayList<CardModel>>
{
    @Override
    public int compare(ArrayList<CardModel> lhs, ArrayList<CardModel> rhs)
    {
        if (lhs == rhs)
            return 0;

        // A non-null group must be non-empty, since get(0) is read before any size check.
        if (rhs == null || rhs.get(0).mDisplayName == null || rhs.get(0).mDisplayName.length() == 0)
            return (lhs == null || lhs.get(0).mDisplayName == null || lhs.get(0).mDisplayName.length() == 0) ? 0 : -1;

        if (lhs == null || lhs.get(0).mDisplayName == null || lhs.get(0).mDisplayName.length() == 0)
            return 1;

        if (lhs.get(0).mDisplayName == rhs.get(0).mDisplayName)
            return 0;
        else
            return lhs.get(0).mDisplayName.compareToIgnoreCase(rhs.get(0).mDisplayName);
    }
}
