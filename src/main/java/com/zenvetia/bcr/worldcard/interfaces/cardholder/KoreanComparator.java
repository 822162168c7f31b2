/*
 * Orders cards by the first character of mLetter for the Korean index: null cards and null or "#"
 * letters go last, and equal letters tie. Otherwise first characters from A to Z are shifted by a
 * fixed offset so they sort after the ㄱ to ㅎ range, and a first character outside both ranges
 * sorts after the other card.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * 名片排序輔助類。
 *
 */
public class KoreanComparator implements Comparator<CardModel>
{
	/**
	 * 比較兩張名片的成員 mLetter。
	 */
	@Override
    public int compare(CardModel o1, CardModel o2) 
	{
		if(o1 == o2)
	    {
	      return 0;
	    }
	    else if(o2 == null || o2.mLetter == null || o2.mLetter.equals("#"))
	    {
	      return (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) ? 0 : -1;
	    }
	    else if(o1 == null || o1.mLetter == null || o1.mLetter.equals("#"))
	    {
	      return 1;
	    }
	    else if(o1.mLetter.equals(o2.mLetter))
	    {
	      return 0;
	    }
	    else
        {
            char letter1;

            if (o1.mLetter != null && o1.mLetter.length() > 0)
            {
                letter1 = o1.mLetter.charAt(0);
            }
            else
            {
                letter1 = '#';
            }

            char letter2;

            if (o2.mLetter != null && o2.mLetter.length() > 0)
            {
                letter2 = o2.mLetter.charAt(0);
            }
            else
            {
                letter2 = '#';
            }

            // 英文字母排在韓文子音之後
            if (letter1 >= 'A' && letter1 <= 'Z')
            {
                letter1 += 12622;
            }
            else if (letter1 < 'ㄱ' || letter1 > 'ㅎ')
            {
                // This early return ignores the second card, so any first character outside both
                // ranges sorts later.
                return 1;
            }

            if (letter2 >= 'A' && letter2 <= 'Z')
            {
                letter2 += 12622;
            }
            else if (letter2 < 'ㄱ' || letter2 > 'ㅎ')
            {
                return -1;
            }

            // Both characters are now either in range or shifted, and their difference gives the
            // order.
            return letter1 - letter2;
        }
    }
}
