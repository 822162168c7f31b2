package com.zenvetia.bcr.worldcard.models.group;

/**
 * One row of WCGroup, with the number of cards in the group.
 */
public class GroupModel {
	public int mID = 0;
	
	public String mName = "";
	
	public String mNameExt = "";
	
	public int mOrder = 0;
	
	public int mNumberOfCards = 0;
}
