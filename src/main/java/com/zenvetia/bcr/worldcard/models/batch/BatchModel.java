package com.zenvetia.bcr.worldcard.models.batch;

import java.util.ArrayList;

/**
 * One card queued in WCCard_Batch, with one ModelInfo per card side.
 */
public class BatchModel {
	public String mCardID = "";
	
	/* 0 queued, 1 done, 2 failed */
	public int mStatus = 0;
	
	public int mGroupID = 0;
	
	public int mTransLang = 0;
	
	public int mImageSource = 0;
	
	public ArrayList<ModelInfo> mInfos = new ArrayList<ModelInfo>();
}
