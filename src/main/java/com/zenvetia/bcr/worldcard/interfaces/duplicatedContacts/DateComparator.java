/*
 * Orders cards newest-first by comparing their mModifiedTime strings case-insensitively in
 * reverse, placing cards that are null or have an empty or null time after all others.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class DateComparator implements Comparator<CardModel> {

	@Override
	public int compare(CardModel o1, CardModel o2) {
		int result = 0;
		
		if(o1 == o2){
			return 0;
		}
		
		if(o2 == null || o2.mModifiedTime == null || o2.mModifiedTime.length() == 0){
			return (o1 == null || o1.mModifiedTime == null || o1.mModifiedTime.length() == 0) ? 0 : -1;
		}
		
		if(o1 == null || o1.mModifiedTime == null || o1.mModifiedTime.length() == 0){
			return 1;
		}
		
		if(o1.mModifiedTime == o2.mModifiedTime){
			return 0;
		}
		
		// The arguments are swapped to reverse the order: with o1 "b" and o2 "a", the result is
		// negative, so o1 comes first.
		result = o2.mModifiedTime.compareToIgnoreCase(o1.mModifiedTime);
		
		return result;
	}

}
