/*
 * Plain data holder for one card. Every string field starts as an empty string and every int as 0.
 * Each instance gets its own group list, normalized field structure and image holder, so a newly
 * created card has no null members apart from the image byte arrays.
 */
package com.zenvetia.bcr.worldcard.models.card;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;

public class CardModel {
	public String mID = "";
	
	public ArrayList<GroupModel> mGroups = new ArrayList<GroupModel>();	
	
	public String mDisplayName = "";
	
	public String mFirstName = "";
	
	public String mLastName = "";
	
	public String mDisplayCompany = "";

	public String mDisplayAddress = "";
	
	public String mDisplayGPS = "";
	
	public String mFirstNameSectionTitle = "";
	
	public String mLastNameSectionTitle= "";
	
	public String mCompanySectionTitle= "";
	
	public String mCreatedTime = "";
	
	public String mModifiedTime = "";
	
	public String mRecognizedTime = "";
	
	public String mFrontRecognizedLang = "";
	
	public String mRearRecognizedLang = "";
	
	public int mLastAction = 0;
	
	public String mLastActionTime = "";
	
	public String mDisplayJobTitle = "";

	public String mRawContactID = "";
	
	public String mReserved1 = "";
	
	public String mReserved2 = "";
	
	public String mLetter = "";
	
	public String mEncodedID = "";
	
	public String mUDID1 = "";
	
	public String mUDID2 = "";
	
	public String mUDID3 = "";
	
	public String mFieldString = "";	
	
	/**
	 * Starts as whatever CardModelManager.createNormalizedFields builds from an empty field list;
	 * a fresh structure is built for each new card.
	 */
	public ArrayList<ArrayList<CardFieldModel>> mNormalizedFields = CardModelManager.createNormalizedFields(new ArrayList<CardFieldModel>());
	
	public int mPrefAction = 0;
	
	/**
	 * A non-static inner class whose constructor is private, so ImageInfo instances are created
	 * only inside CardModel, as mImage below.
	 */
	public class ImageInfo{
		
		/**
		 * A null array means no image bytes are held for that side.
		 */
		public byte[] mFrontImageBytes = null;
		public byte[] mRearImageBytes = null;
		public byte mFrontImageDirection = 0;
		public byte mRearImageDirection = 0;

		private ImageInfo() {}
	}	
	
	public ImageInfo mImage = new ImageInfo();
}
