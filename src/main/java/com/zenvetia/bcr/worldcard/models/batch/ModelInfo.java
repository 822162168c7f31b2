package com.zenvetia.bcr.worldcard.models.batch;

/**
 * One side of a card queued in WCCard_Batch.
 */
public class ModelInfo {
	/* 0 = front, else rear */
	public int mCardSide = 0;
	
	public int mAngle = 0;
	
	public int mZoomSize = 0;
	
	public int mImageProcessType = 0;
	
	public int mRecogLang = 0;
}
