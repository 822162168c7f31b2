package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * 名片排序輔助類。
 *
 */
public class EnglishComparator implements Comparator<CardModel>
{
	/**
	 * 比較兩張名片的成員 mLetter。
	 */
	@Override
    public int compare(CardModel o1, CardModel o2) 
	{		  
		// Null cards and those with a null or "#" mLetter go last. When
		// both are such, 0 is returned.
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
	    	// Case-sensitive String order.
	    	return o1.mLetter.compareTo(o2.mLetter);
	    }
    }
}
