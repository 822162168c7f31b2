/*
 * Orders cards by display company, ignoring case. Empty or null companies come after named ones,
 * and a null card comes after a card that has a company, while a null card and a card with no
 * company compare equal. While comparing, it may write an empty string into a card's missing
 * mDisplayCompany.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

/**
 * 名片排序輔助類。
 *
 */
public class CompanyComparator implements Comparator<CardModel>
{
	/**
	 * 比較兩張名片的成員 mDisplayCompany。
	 */
	@Override
    public int compare(CardModel o1, CardModel o2) 
	{		  
		if(o1 == o2)
	    {
	      return 0;
	    }
	    else if(o1 == null && o2 != null)
	    {
            if (o2.mDisplayCompany == null || o2.mDisplayCompany.length() == 0)
            {
                return 0;
            }
	    	else
            {
                return 1;
            }
	    }
	    else if(o2 == null && o1 != null)
	    {
            if (o1.mDisplayCompany == null || o1.mDisplayCompany.length() == 0)
            {
                return 0;
            }
	    	else
            {
                return -1;
            }
	    }
        else if (o1 != null && (o1.mDisplayCompany == null || o1.mDisplayCompany.length() == 0))
        {
            o1.mDisplayCompany = "";

            if (o2 != null && (o2.mDisplayCompany == null || o2.mDisplayCompany.length() == 0))
            {
                o2.mDisplayCompany = "";
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else if (o2 != null && (o2.mDisplayCompany == null || o2.mDisplayCompany.length() == 0))
        {
            o2.mDisplayCompany = "";
            return -1;
        }
	    else
	    {
	    	// Reached only when both cards exist and both companies are non-empty.
	    	return o1.mDisplayCompany.compareToIgnoreCase(o2.mDisplayCompany);
	    }
    }
}
