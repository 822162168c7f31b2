/*
 * Orders cards by mLetter for the Japanese index: null cards and null or "#" letters go last, and
 * equal letters tie. Otherwise each first character is mapped through
 * CardModelManager.getHiragana. After mapping, A to Z letters are shifted past the hiragana range
 * so they follow it, and a character that is in neither range sorts after the other card.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * 名片排序輔助類。
 *
 */
public class HiraganaComparator implements Comparator<CardModel>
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
                // An empty mLetter falls back to '#', which lies outside the checked range and
                // takes the early return below.
                letter1 = CardModelManager.getHiragana(o1.mLetter.charAt(0));
            }
            else
            {
                letter1 = '#';
            }

            char letter2;

            if (o2.mLetter != null && o2.mLetter.length() > 0)
            {
                letter2 = CardModelManager.getHiragana(o2.mLetter.charAt(0));
            }
            else
            {
                letter2 = '#';
            }

            // 英文字母排在平假名之後
            if (letter1 >= 'A' && letter1 <= 'Z')
            {
                letter1 += 12435;
            }
            else if (letter1 < 'あ' || letter1 > 'ん')
            {
                return 1;
            }

            if (letter2 >= 'A' && letter2 <= 'Z')
            {
                letter2 += 12435;
            }
            else if (letter2 < 'あ' || letter2 > 'ん')
            {
                return -1;
            }

            // Subtracting the chars gives the order, which is negative when the first card's
            // mapped character is smaller.
            return letter1 - letter2;
        }
    }
}
