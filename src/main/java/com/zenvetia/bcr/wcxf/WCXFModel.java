/*
 * Plain data holders with public fields and no logic beyond date formatting and resetting. The
 * record groups a card's fields by kind, with work, home and other arrays for addresses, e-mails
 * and IM accounts and one array for each phone or URL type. The image names and folder are
 * package-private, so only code in this package can read them. A reader fills the record for a
 * card, the caller copies what it needs, and clear() readies the same record for the next card.
 */
package com.zenvetia.bcr.wcxf;

import java.util.ArrayList;

/**
 * One .wcxf file as JNISDK_WCXF reads and writes it: the file header and the card record in hand.
 * The record is reused card after card (clear() empties it). A card's images live in the image
 * folder as card id + image name + ".jpg", the three names being given to the constructor.
 */
public class WCXFModel
{
	/**
	 * Created once with the model and never replaced.
	 */
	public WCXFHeaderInfo mWCXFHeaderInfo = new WCXFHeaderInfo();
	/**
	 * This single instance is reused for every card; clear() resets its fields but keeps the
	 * object.
	 */
	public WCCardRecord mWCCardRecord = new WCCardRecord();

	String[] mImageNames;
	String mImagePath = "";

	public WCXFModel(String aFrontName, String aBackName, String aPhotoName)
	{
		// Stored in constructor order: index 0 is the front name, 1 the back name and 2 the photo
		// name. Null values are not checked.
		mImageNames = new String[] {aFrontName, aBackName, aPhotoName};
	}

	public void setImagePath(String aPath)
	{
		mImagePath = aPath;
	}

	public static class WCXFHeaderInfo
	{
		public int mCardCount;
		public int mFormatVersion;
		public String mGenerator;
		public String mFileID;
		/**
		 * There is no initializer, so this stays null until it is assigned.
		 */
		public WCXFDate mFileCreateTime;
	}

	public static class WCXFDate
	{
		public int mYear;
		public int mMonth;
		public int mDay;
		public int mHour;
		public int mMinute;
		public int mSecond;

		/** "yyyy-MM-dd HH:mm:ss", the text the database compares and stores; "" when unset. */
		public String getDateString()
		{
			// A date counts as unset only when year, month and day are all zero; time fields alone
			// do not count, so 0-0-0 12:30:00 still gives "".
			if (mYear == 0 && mMonth == 0 && mDay == 0)
				return "";
			// Each part is zero-padded, so month 7 gives "07" and a year below 1000 gets four
			// digits.
			return String.format("%04d-%02d-%02d %02d:%02d:%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
		}
	}

	public static class WCCardName
	{
		/**
		 * None of these fields has an initializer, so each is null until it is assigned.
		 */
		public String mPrefix, mFirst, mMiddle, mLast, mSuffix, mFull;
		public String mPhoneticFirst, mPhoneticMiddle, mPhoneticLast, mPhoneticFull;
	}

	public static class WCCardCompany
	{
		public String mName, mPhonetic;
	}

	public static class WCCardAddressDetail
	{
		public String mStreet, mCity, mState, mZIP, mCountry, mCountryCode, mGPS;
		/**
		 * Unlike the text fields, this is an int, so it defaults to 0.
		 */
		public int mFormat;
	}

	public static class WCCardUserDefine
	{
		public String mLabel, mContent;
	}

	/** Tag names: "FAVOR" (favourite), "unVRF" (unverified). */
	public static class WCCardTag
	{
		public String mName;
	}

	public static class WCCardV2Group
	{
		public ArrayList<String> mDefaults = new ArrayList<String>();
		public ArrayList<String> mDefines = new ArrayList<String>();
	}

	public static class WCCardAddress
	{
		/**
		 * Addresses are split by kind into three arrays, and each array may hold several entries.
		 */
		public ArrayList<WCCardAddressDetail> mWorkArray = new ArrayList<WCCardAddressDetail>();
		public ArrayList<WCCardAddressDetail> mHomeArray = new ArrayList<WCCardAddressDetail>();
		public ArrayList<WCCardAddressDetail> mOtherArray = new ArrayList<WCCardAddressDetail>();
	}

	public static class WCCardEmail
	{
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
	}

	public static class WCCardPhone
	{
		public ArrayList<String> mMobileArray = new ArrayList<String>();
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mWorkFaxArray = new ArrayList<String>();
		public ArrayList<String> mHomeFaxArray = new ArrayList<String>();
		public ArrayList<String> mOtherFaxArray = new ArrayList<String>();
		public ArrayList<String> mMainArray = new ArrayList<String>();
		public ArrayList<String> mPrimaryArray = new ArrayList<String>();
		public ArrayList<String> mGoogleVoiceArray = new ArrayList<String>();
		public ArrayList<String> mIPhoneArray = new ArrayList<String>();
		public ArrayList<String> mPagerArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
	}

	public static class WCCardURL
	{
		public ArrayList<String> mHomePageArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mBlogArray = new ArrayList<String>();
		public ArrayList<String> mFacebookArray = new ArrayList<String>();
		public ArrayList<String> mLinkedInArray = new ArrayList<String>();
		public ArrayList<String> mPlurkArray = new ArrayList<String>();
		public ArrayList<String> mProfileArray = new ArrayList<String>();
		public ArrayList<String> mTwitterArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
	}

	public static class WCCardIMAccounts
	{
		public ArrayList<String> mAIMArray = new ArrayList<String>();
		public ArrayList<String> mGoogleTalkArray = new ArrayList<String>();
		public ArrayList<String> mICQArray = new ArrayList<String>();
		public ArrayList<String> mJabberArray = new ArrayList<String>();
		public ArrayList<String> mMSNArray = new ArrayList<String>();
		public ArrayList<String> mQQArray = new ArrayList<String>();
		public ArrayList<String> mYahooMessengerArray = new ArrayList<String>();
	}

	public static class WCCardIM
	{
		/**
		 * Each kind has its own full set of per-service account arrays.
		 */
		public WCCardIMAccounts mWork = new WCCardIMAccounts();
		public WCCardIMAccounts mHome = new WCCardIMAccounts();
		public WCCardIMAccounts mOther = new WCCardIMAccounts();
	}

	public static class WCCardDate
	{
		public ArrayList<WCXFDate> mAnniversaryArray = new ArrayList<WCXFDate>();
		public ArrayList<WCXFDate> mOtherArray = new ArrayList<WCXFDate>();
	}

	public static class WCCardRecord
	{
		public String mUniqueID;
		/** "vWCXF_SEX_Male", "vWCXF_SEX_Female" or "". */
		public String mSex;
		public String mNote;
		public int mFrontRecogLang;
		public int mBackRecogLang;
		/** Bit 1 front image, 2 back image, 4 ID photo. */
		public int mImageFlag;
		public int mFrontImageSize;
		public int mBackImageSize;
		public int mIDPhotoImageSize;
		public WCXFDate mCreateTime;
		public WCXFDate mModifiedTime;
		public WCXFDate mRecognizedTime;
		/**
		 * After clear() this is null, unlike the other three dates, which are zeroed objects;
		 * callers must check for null before they call getDateString.
		 */
		public WCXFDate mBirthday;

		public ArrayList<WCCardName> mNameArray = new ArrayList<WCCardName>();
		public ArrayList<String> mNickNameArray = new ArrayList<String>();
		public ArrayList<WCCardCompany> mCompanyArray = new ArrayList<WCCardCompany>();
		public ArrayList<String> mDepartmentArray = new ArrayList<String>();
		public ArrayList<String> mPositionArray = new ArrayList<String>();
		public ArrayList<String> mSkypeArray = new ArrayList<String>();
		public ArrayList<String> mUnifiedBusinessNumberArray = new ArrayList<String>();
		public ArrayList<String> mPPAccountArray = new ArrayList<String>();
		public ArrayList<String> mGroupArray = new ArrayList<String>();
		public ArrayList<WCCardUserDefine> mUserDefineArray = new ArrayList<WCCardUserDefine>();
		public ArrayList<WCCardV2Group> mV2GroupArray = new ArrayList<WCCardV2Group>();
		public ArrayList<WCCardTag> mTagArray = new ArrayList<WCCardTag>();

		public WCCardAddress mAddress;
		public WCCardEmail mEmail;
		public WCCardPhone mPhone;
		public WCCardURL mURL;
		public WCCardIM mIM;
		public WCCardDate mDate;

		public WCCardRecord()
		{
			// Field initializers run before this body, so the lists that clear() empties already
			// exist.
			clear();
		}

		/** Empties the record: "" texts, zero numbers and dates, no birthday, empty lists. */
		public void clear()
		{
			mUniqueID = "";
			mSex = "";
			mNote = "";
			mFrontRecogLang = 0;
			mBackRecogLang = 0;
			mImageFlag = 0;
			mFrontImageSize = 0;
			mBackImageSize = 0;
			mIDPhotoImageSize = 0;
			// New objects are made rather than resetting the old ones, so a date reference kept
			// from before clear() keeps its old values.
			mCreateTime = new WCXFDate();
			mModifiedTime = new WCXFDate();
			mRecognizedTime = new WCXFDate();
			mBirthday = null;

			// The lists are emptied in place, so any reference to them held elsewhere sees them
			// empty too.
			mNameArray.clear();
			mNickNameArray.clear();
			mCompanyArray.clear();
			mDepartmentArray.clear();
			mPositionArray.clear();
			mSkypeArray.clear();
			mUnifiedBusinessNumberArray.clear();
			mPPAccountArray.clear();
			mGroupArray.clear();
			mUserDefineArray.clear();
			mV2GroupArray.clear();
			mTagArray.clear();

			// The grouped containers are replaced rather than emptied, so references taken before
			// clear() still hold the previous card's data.
			mAddress = new WCCardAddress();
			mEmail = new WCCardEmail();
			mPhone = new WCCardPhone();
			mURL = new WCCardURL();
			mIM = new WCCardIM();
			mDate = new WCCardDate();
		}
	}
}
