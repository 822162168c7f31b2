/*
 * Orders cards by the first character of mLetter, with Bopomofo letters first, uppercase Latin
 * letters after them, and null cards, null mLetter values and "#" last, using the same grouping as
 * the other letter orderings. A first character that is neither Bopomofo nor A–Z sends that card
 * after the other one; when both cards have such a character, the source check runs first and
 * returns 1.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class ZhuyinComparator implements Comparator<CardModel>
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
            // An empty mLetter becomes '#', and lowercase Latin letters lie outside both accepted
            // ranges, so both take the early returns below.
            char SourceLetter = '#';
            if (aSourceCard.mLetter != null && aSourceCard.mLetter.length() > 0)
                SourceLetter = aSourceCard.mLetter.charAt(0);
            
            char TargetLetter = '#';
            if (aTargetCard.mLetter != null && aTargetCard.mLetter.length() > 0)
                TargetLetter = aTargetCard.mLetter.charAt(0);
            
            if (SourceLetter >= 'A' && SourceLetter <= 'Z') // Latin letters are shifted past the Bopomofo range
            {
                // 'A' (65) becomes 12650 and 'Z' (90) becomes 12675, both above 0x3129 (12585),
                // the top of the Bopomofo range, so every Latin letter follows every Bopomofo
                // letter.
                SourceLetter = (char) (SourceLetter + 12585);
            }
            else if (SourceLetter >= 0x3105 && SourceLetter <= 0x3129 ) // Bopomofo
                 {
                     // 不处理
                 }
                 else
                     return 1;
            
            if (TargetLetter >= 'A' && TargetLetter <= 'Z') // Latin letters are shifted past the Bopomofo range
            {
                TargetLetter = (char) (TargetLetter + 12585);
            }
            else if (TargetLetter >= 0x3105 && TargetLetter <= 0x3129 ) // Bopomofo
                 {
                     // 不处理
                 }
                 else
                     return -1;
            
            // For example, Bopomofo 0x3105 (12549) against shifted 'A' (12650) gives -101, so the
            // Bopomofo card comes first.
            return SourceLetter - TargetLetter;
        }
    }
}
