/*
 * Groups cards exactly as the pinyin ordering does, with null cards, null mLetter values and "#"
 * last, but ranks the remaining cards by the first character of mLetter alone.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class StrokeComparator implements Comparator<CardModel>
{
    public int compare(CardModel aSourceCard, CardModel aTargetCard)
    {
        if (aSourceCard == aTargetCard)
        {
            return 0;
        }
        
        if (aTargetCard == null || aTargetCard.mLetter == null || aTargetCard.mLetter.equals("#")) // 在前面的
        {
            return (aSourceCard == null || aSourceCard.mLetter == null || aSourceCard.mLetter.equals("#")) ? 0 : -1;
        }
        else if (aSourceCard == null || aSourceCard.mLetter == null || aSourceCard.mLetter.equals("#")) // 在后面的
        {
            return 1;
        }
        else if (aSourceCard.mLetter.equals(aTargetCard.mLetter)) // 相等
        {
            return 0;
        }
        else
        {
            // Only the first char counts, so mLetter "AB" and "AC" tie at 0 though the strings
            // differ; an empty mLetter is read as '#' (35).
            char SourceLetter = '#';
            if (aSourceCard.mLetter.length() > 0)
                SourceLetter = aSourceCard.mLetter.charAt(0);
            
            char TargetLetter = '#';
            if (aTargetCard.mLetter != null && aTargetCard.mLetter.length() > 0)
                TargetLetter = aTargetCard.mLetter.charAt(0);
            
            // Char values lie between 0 and 65535, so the difference cannot overflow an int.
            return SourceLetter - TargetLetter;
        }
    }
}
