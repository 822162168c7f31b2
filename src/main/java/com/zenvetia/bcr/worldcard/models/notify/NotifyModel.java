package com.zenvetia.bcr.worldcard.models.notify;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

/**
 * One row of the Notify table, with the card it refers to.
 */
public class NotifyModel {
	public String mNotifyID = "";
	
	public String mNotifyCardID = "";
	
	/* 0 = backup, 1 = birthday, 2 = anniversary, 3 = new card */
	public int mNotifyType = 0;
	
	public String mNotifyValue = "";
	
	public String mCreateDate = "";
	
	public CardModel mCardModel = null;
}
