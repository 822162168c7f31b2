package com.zenvetia.bcr.worldcard.model;

/**
 * The name of the card: mData1 given, mData2 family, mData3 the full name, mData4 prefix, mData5
 * middle, mData6 suffix, mData7 and mData9 the phonetic given and family names, and the box the
 * name was read from.
 */
public class NameInfo {
	
	public String mData1;
	public String mData2;
	public String mData3;
	public String mData4;
	public String mData5;
	public String mData6;
	public String mData7;
	public String mData9;
	
	public boolean mHaveData;
	
	public int mLeft, mTop, mRight, mBottom;
	
	/**
	 * Strings start empty, since the viewer appends recognized characters to them. The box
	 * starts at -1.
	 */
	public NameInfo(){
		mData1 = "";
		mData2 = "";
		mData3 = "";
		mData4 = "";
		mData5 = "";
		mData6 = "";
		mData7 = "";
		mData9 = "";
		
		mLeft = -1;
		mTop = -1;
		mRight = -1;
		mBottom = -1;
	}
	
	/**
	 * After this the strings are null, so the object can no longer go through addSort or export.
	 */
	public void clear(){
		mData1 = null;
		mData2 = null;
		mData3 = null;
		mData4 = null;
		mData5 = null;
		mData6 = null;
		mData7 = null;
		mData9 = null;
	}
}
