/*
 * Serializable record of three card strings and an int choosing which one is shown; mWhichShow is
 * meant to hold VIRTUAL, POSITIVE or NEGATIVE.
 */
package com.zenvetia.cardviewer;

import java.io.Serializable;

public class CardCount implements Serializable{
	
	public String mVirtualCard;
	public String mPositiveCard;
	public String mNegativeCard;
	public int mWhichShow;
	
	public static final int VIRTUAL = 0;
	public static final int POSITIVE = 1;
	public static final int NEGATIVE = 2;
	
	public CardCount(String aVirtualCard, String aPositiveCard, 
			String aNegativeCard, int aWhichShow){
		mVirtualCard = aVirtualCard;
		mPositiveCard = aPositiveCard;
		mNegativeCard = aNegativeCard;
		mWhichShow = aWhichShow;
	}
}
