package com.zenvetia.bcr.worldcard.models.card;

import android.graphics.Rect;

/**
 * One row of WCCardField (and, for the rectangles and the department/job title sync data,
 * of WCCardField_Batch).
 */
public class CardFieldModel {
	public String mCardID = "";
	
	public int mID = 0;
	
	public int mSource = 0;
	
	public int mType = 0;
	
	public int mSubtype = 0;
	
	public int mOrder = 0;
	
	public boolean mIsMain = false;
	
	public String mValue = "";
	
	/* Data1..Data13 */
	public String[] mData = new String[13];
	
	public int mValueType = 0;
	
	/* data_sync1..data_sync4 */
	public String[] mSyncData = new String[4];
	
	public Rect mRect = null;
	
	public Rect mDepartmentRect = null;
	
	public Rect mJobTitleRect = null;
	
	public String[] mDepartmentSyncData = new String[4];
	
	public String[] mJobTitleSyncData = new String[4];
}
