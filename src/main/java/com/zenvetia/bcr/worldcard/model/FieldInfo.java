/*
 * Holds one recognised contact field: up to seven text values, kind and group codes, three export
 * flags and three bounding boxes, with strings starting empty and coordinates at -1.
 */
package com.zenvetia.bcr.worldcard.model;

public class FieldInfo {
	
	public String mData1;
	public String mData2;
	public String mData3;
	public String mData4;
	public String mData5;
	public String mData6;
	public String mData7;
	
	public int mID;
	public int mKindType;
	public String mKindString;
	public int mGroupType;
	public boolean mIsExpand;
	public boolean mHaveData;
	public boolean mIsExport1;
	public boolean mIsExport2;
	public boolean mIsExport3;
	
	public int mLeft, mTop, mRight, mBottom;
	public int mLeft2, mTop2, mRight2, mBottom2;
	public int mLeft3, mTop3, mRight3, mBottom3;
	
	public FieldInfo(){
		mKindString = "";
		mData1 = "";
		mData2 = "";
		mData3 = "";
		mData4 = "";
		mData5 = "";
		mData6 = "";
		mData7 = "";
		
		// A coordinate of -1 marks a box that has not been set.
		mLeft = -1;
		mTop = -1;
		mRight = -1;
		mBottom = -1;
		mLeft2 = -1;
		mTop2 = -1;
		mRight2 = -1;
		mBottom2 = -1;
		mLeft3 = -1;
		mTop3 = -1;
		mRight3 = -1;
		mBottom3 = -1;
	}
	
	protected void finalize()
    {
    }
	
	/**
	 * After this the strings are null, so the object can no longer be passed to
	 * FieldInfoList.addSort, whose copy calls new String on each one.
	 */
	public void clear(){
		mData1 = null;
		mData2 = null;
		mData3 = null;
		mData4 = null;
		mData5 = null;
		mData6 = null;
		mData7 = null;
		mKindString = null;		
	}
}
