/*
 * Orders cards by their mLetter string, putting null cards, cards with a null mLetter and cards in
 * the "#" group after all others, and ordering the rest with String.compareTo.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CardModel>
{
    public int compare(CardModel aSourceCard, CardModel aTargetCard)
    {
        if (aSourceCard == aTargetCard)
        {
            return 0;
        }
        
        // The target is tested first; when both cards fall in the "#" group the result is 0,
        // not -1.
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
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "B" sorts
            // before "a".
            return aSourceCard.mLetter.compareTo(aTargetCard.mLetter);
        }
    }
}
