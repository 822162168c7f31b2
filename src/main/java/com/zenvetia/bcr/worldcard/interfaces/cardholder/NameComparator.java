/*
 * Orders cards by display name, ignoring case, with null cards and cards whose name is null or
 * empty placed after named cards. An empty or missing name found here is replaced with "" in that
 * card's mDisplayName, so sorting writes to the cards it reads.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class NameComparator implements Comparator<CardModel>
{
    public int compare(CardModel aSourceCard, CardModel aTargetCard)
    {
        if (aSourceCard == aTargetCard)
        {
            return 0;
        }
        
        // Two nulls were caught by the identity test above, so only one side is null here; a null
        // card ties with an unnamed card and follows a named one.
        if (aSourceCard == null && aTargetCard != null)
        {
            if (aTargetCard.mDisplayName == null || aTargetCard.mDisplayName.length() == 0)
                return 0;
            else
                return 1;
        }
        else if (aTargetCard == null && aSourceCard != null)
        {
            if (aSourceCard.mDisplayName == null || aSourceCard.mDisplayName.length() == 0)
                return 0;
            else
                return -1;
        }
        else if (aSourceCard != null && (aSourceCard.mDisplayName == null || aSourceCard.mDisplayName.length() == 0))
        {
            aSourceCard.mDisplayName = "";
            if (aTargetCard != null && (aTargetCard.mDisplayName == null || aTargetCard.mDisplayName.length() == 0))
            {
                aTargetCard.mDisplayName = "";
                return 0;
            }
            else
                return 1;
        }
        else if (aTargetCard != null && (aTargetCard.mDisplayName == null || aTargetCard.mDisplayName.length() == 0))
        {
            aTargetCard.mDisplayName = "";
            return -1;
        }
        
        if (aSourceCard.mDisplayName.equals(aTargetCard.mDisplayName))
        {
            return 0;
        }
        else
        {
            // Exact matches returned 0 above; here case is ignored, so "alice" sorts before "Bob"
            // even though 'a' (97) exceeds 'B' (66), and "abc" ties with "ABC".
            return aSourceCard.mDisplayName.compareToIgnoreCase(aTargetCard.mDisplayName);
        }
    }
}
