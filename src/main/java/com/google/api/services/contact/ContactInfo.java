/*
 * Holds one business-card contact in memory: capped lists of name, organization, address, phone,
 * email, URL, IM and date entries, uncapped custom, group and hidden-field lists, plus scalar ids,
 * flags, timestamps and card-image references. The parsers and getImageID convert between those
 * fields and compact "&KEY=value*" strings: parserImageInfo reads back the album and photo ids
 * that getImageID writes, and parserHideFieldInfo reads tag flags, the account id, recognition
 * languages and Drive ids. resetLogo writes a scaled JPEG copy of a logo file and setLogo loads a
 * file's raw bytes into mLogo. mCount is shared state: each scaled logo file takes the next index,
 * and both clear methods reset it to 0.
 */
package com.google.api.services.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gdata.data.DateTime;
import com.zenvetia.bcr.worldcard.managers.ImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ContactInfo {

	// Hide Field label :
	public static final String HIDE_LANG_LABEL = "ImageLanguage[lang]";
	/**
	 * Each *_LABEL constant ends with its matching *_KW keyword, e.g. "ImageLanguage[lang]" ends
	 * with "[lang]", so the keyword can be found inside the full label text.
	 */
	public static final String HIDE_LANG_KW = "[lang]";

	public static final String HIDE_PP_ACOUNT_LABEL = "PPaccount[paid]";
	public static final String HIDE_PP_ACOUNT_KW = "[paid]";

	public static final String HIDE_IMAGE_LABEL = "CardImageID[ciid]";
	public static final String HIDE_IMAGE_KW = "[ciid]";

	public static final String HIDE_GROUP_FAVORITE_LABEL = "MyFavorite[favor]";
	public static final String HIDE_GROUP_FAVORITE_KW = "[favor]";

	public static final String HIDE_GROUP_UNVERIFIED_LABEL = "Unverified[unver]";
	public static final String HIDE_GROUP_UNVERIFIED_KW = "[unver]";

	/**
	 * Sixteen bracketed keywords, [ud1] through [ud16], numbered in sequence; unlike the hide
	 * keywords above they have no paired label constants.
	 */
	public static final String CUSTOM_FIELD_1= "[ud1]";
	public static final String CUSTOM_FIELD_2= "[ud2]";
	public static final String CUSTOM_FIELD_3= "[ud3]";
	public static final String CUSTOM_FIELD_4= "[ud4]";
	public static final String CUSTOM_FIELD_5= "[ud5]";
	public static final String CUSTOM_FIELD_6= "[ud6]";
	public static final String CUSTOM_FIELD_7= "[ud7]";
	public static final String CUSTOM_FIELD_8= "[ud8]";
	public static final String CUSTOM_FIELD_9= "[ud9]";
	public static final String CUSTOM_FIELD_10= "[ud10]";
	public static final String CUSTOM_FIELD_11= "[ud11]";
	public static final String CUSTOM_FIELD_12= "[ud12]";
	public static final String CUSTOM_FIELD_13= "[ud13]";
	public static final String CUSTOM_FIELD_14= "[ud14]";
	public static final String CUSTOM_FIELD_15= "[ud15]";
	public static final String CUSTOM_FIELD_16= "[ud16]";

	/**
	 * Follows the same rule as the hide constants: the label "Company SN[csn]" ends with the
	 * keyword "[csn]".
	 */
	public static final String COMPANY_SN_KW= "[csn]";
	public static final String COMPANY_SN_LABEL= "Company SN[csn]";

	/**
	 * Nine bracketed keywords, [ppext1] through [ppext9], with no paired labels.
	 */
	public static final String HIDE_FIELD_1= "[ppext1]";
	public static final String HIDE_FIELD_2= "[ppext2]";
	public static final String HIDE_FIELD_3= "[ppext3]";
	public static final String HIDE_FIELD_4= "[ppext4]";
	public static final String HIDE_FIELD_5= "[ppext5]";
	public static final String HIDE_FIELD_6= "[ppext6]";
	public static final String HIDE_FIELD_7= "[ppext7]";
	public static final String HIDE_FIELD_8= "[ppext8]";
	public static final String HIDE_FIELD_9= "[ppext9]";

	/**
	 * These lists start empty and no code in this class reassigns them, so the null checks in the
	 * add methods always pass. The getters return the live lists, so a caller that adds through a
	 * getter bypasses the MAX_* caps.
	 */
	private ArrayList<ContactNameInfo>            mNameFields         = new ArrayList<ContactNameInfo>();
	private ArrayList<ContactOrganizationInfo>    mOrganizationFields = new ArrayList<ContactOrganizationInfo>();
	private ArrayList<ContactAddressInfo>         mAddressFields      = new ArrayList<ContactAddressInfo>();
	private ArrayList<ContactPhoneInfo>           mPhoneFields        = new ArrayList<ContactPhoneInfo>();
	private ArrayList<ContactEmailInfo>           mEmailFields        = new ArrayList<ContactEmailInfo>();
	private ArrayList<ContactUrlInfo>             mUrlFields          = new ArrayList<ContactUrlInfo>();
	private ArrayList<ContactImInfo>              mIMFields           = new ArrayList<ContactImInfo>();
	private ArrayList<ContactDateTimeInfo>        mDateTimeFields     = new ArrayList<ContactDateTimeInfo>();
	private ArrayList<String>                     mGroupMembership    = new ArrayList<String>();
	private ArrayList<ContactCustom>			  mCustomFields       = new ArrayList<ContactCustom>();
	private ArrayList<ContactHideField>			  mHideFields         = new ArrayList<ContactHideField>();
	/**
	 * Kept apart from mDateTimeFields and replaced as a whole by setBirthday, which stores
	 * whatever it is given, null included.
	 */
	private ContactDateTimeInfo 				  mBirthday           = new ContactDateTimeInfo();
	private String mPPAccountID   = "";
	private String mContactID     = "";
	private String mCardID        = "";
	private String mCompanySN     = "";
	private String mNickName      = "";
	private String mNote          = "";
	private String mFrontImageLink    = "";
	private String mRearImageLink     = "";

	private String mPhotoImageLink = "";

	private String mPhotoETag = "";
	private String mContactETag = "";

	/**
	 * Per-side album and photo ids, filled by parserImageInfo or the set*CardImageID methods and
	 * turned back into a string by getImageID.
	 */
	private String mFrontAlbumID    = "";
	private String mFrontPhotoID    = "";
	private String mRearAlbumID     = "";
	private String mRearPhotoID     = "";

	private boolean mIsUpdateFrontCard	= false;
	private boolean mIsUpdateRearCard	= false;

	private boolean mMyFavorite				= false;
	private boolean mIsUnverified			= false;

	/**
	 * Raw bytes of the last file read by setLogo; setLogo nulls it first, so it stays null when
	 * the path does not exist.
	 */
	private byte[] mLogo               = null;

	private DateTime mCreateTime= null;
	private DateTime mModifiedTime= null;

	/**
	 * Recognition language codes; parserRecogLang and the FLANG/RLANG entries in
	 * parserHideFieldInfo both write them, so whichever runs later wins.
	 */
	private int	 mFrontLang			= 0;
	private int	 mRearLang			= 0;

	/**
	 * Index passed to ImageManager.getLogoPhotoPath for each scaled logo; it goes up by one per
	 * written file and is reset to 0 by clearImageInfo and clearAllImageInfo.
	 */
	private int mCount                 = 0;

	/**
	 * Drive ids are written only while empty, so the first non-empty value parsed stays until
	 * something else clears the field.
	 */
	private String mFrontGDriveID = "";
	private String mRearGDriveID = "";

	/**
	 * Every value is followed by '*', the delimiter parserImageInfo splits on, so a string from
	 * getImageID parses back into the same four ids.
	 */
	private static final String DOUBLE_CARD_IMAGE_ID_FORMAT = "&FAID=%s*&FPID=%s*&BAID=%s*&BPID=%s*";
	private static final String SINGLE_CARD_IMAGE_ID_FORMAT = "&FAID=%s*&FPID=%s*";
	/**
	 * Caps enforced by the matching add methods; only the name cap is public.
	 */
	public static final int MAX_NAME_FIELDS = 4;
	private static final int MAX_EMAIL_FIELDS = 6;
	private static final int MAX_PHONE_FIELDS = 16;
	private static final int MAX_ADDRESS_FIELDS = 6;
	private static final int MAX_URL_FIELDS = 6;
	private static final int MAX_ORG_FIELDS = 6;
	private static final int MAX_IM_FIELDS = 10;
	private static final int MAX_DATE_FIELDS = 4;

	/**
	 * Splits a comma-separated string and assigns numeric elements by position: position 0 goes to
	 * the front language and position 1 to the rear. Elements that are not all digits are skipped
	 * but still use up a position. Example "3,,5" splits to ["3","","5"]: front becomes 3, the
	 * empty element at position 1 leaves the rear value as it was, and "5" at position 2 ends the
	 * parse. Null input, or input with no numeric elements, changes nothing.
	 */
	public void parserRecogLang(String str) {
		if(str != null) {
			int offset = 0;
			String regEx = "[,]";
			String[] elements = str.split(regEx);

			for(String s : elements) {
				if(s != null && isNumeric(s)) {
					if(offset == 0) {
						// Integer.valueOf throws NumberFormatException for a digit run too long
						// for an int; isNumeric only checks the characters.
						mFrontLang = Integer.valueOf(s);
					}
					else if(offset == 1) {
						mRearLang = Integer.valueOf(s);
					}
					else {
						// Any numeric element past position 1 stops the loop, so later elements
						// are never read.
						return;
					}
				}
				offset += 1;
			}
		}
	}

	public int getRecogLang(boolean isFront) {
		return isFront ? mFrontLang : mRearLang;
	}

	public ArrayList<ContactNameInfo> getNameFields() {
		return mNameFields;
	}

	/**
	 * Each add method below silently drops the entry once its list holds MAX_* items. For example,
	 * a fifth name is ignored when MAX_NAME_FIELDS is 4.
	 */
	public void addNameFields(ContactNameInfo nameInfo) {
		if(mNameFields != null && mNameFields.size() < MAX_NAME_FIELDS) {
			mNameFields.add(nameInfo);
		}
	}

	public ArrayList<ContactOrganizationInfo> getContactOrganizationInfo() {
		return mOrganizationFields;
	}

	public void addOrganizationFields(ContactOrganizationInfo organizationInfo) {
		if(mOrganizationFields != null && mOrganizationFields.size() < MAX_ORG_FIELDS) {
			mOrganizationFields.add(organizationInfo);
		}
	}

	public ArrayList<ContactAddressInfo> getAddressFields() {
		return mAddressFields;
	}

	public void addAddressFields(ContactAddressInfo addressInfo) {
		if(mAddressFields != null && mAddressFields.size() < MAX_ADDRESS_FIELDS) {
			mAddressFields.add(addressInfo);
		}
	}

	public ArrayList<ContactPhoneInfo> getPhoneFields() {
		return mPhoneFields;
	}

	public void addPhoneFields(ContactPhoneInfo phoneInfo) {
		if(mPhoneFields != null && mPhoneFields.size() < MAX_PHONE_FIELDS) {
			mPhoneFields.add(phoneInfo);
		}
	}

	public ArrayList<ContactEmailInfo> getEmailFields() {
		return mEmailFields;
	}

	public void addEmailFields(ContactEmailInfo emailInfo) {
		if(mEmailFields != null && mEmailFields.size() < MAX_EMAIL_FIELDS) {
			mEmailFields.add(emailInfo);
		}
	}

	public ArrayList<ContactUrlInfo> getUrlFields() {
		return mUrlFields;
	}

	public void addUrlFields(ContactUrlInfo urlInfo) {
		if(mUrlFields != null && mUrlFields.size() < MAX_URL_FIELDS) {
			mUrlFields.add(urlInfo);
		}
	}

	public ArrayList<ContactImInfo> getIMFields() {
		return mIMFields;
	}

	public void addIMFields(ContactImInfo imInfo) {
		if(mIMFields != null && mIMFields.size() < MAX_IM_FIELDS) {
			mIMFields.add(imInfo);
		}
	}

	public ContactDateTimeInfo getBirthday(){
		return mBirthday;
	}

	public void setBirthday(ContactDateTimeInfo birth){
		mBirthday = birth;
	}

	public ArrayList<ContactDateTimeInfo> getDateTimeFields() {
		return mDateTimeFields;
	}

	public void addDateTimeFields(ContactDateTimeInfo dateTimeInfo) {
		if(mDateTimeFields != null && mDateTimeFields.size() < MAX_DATE_FIELDS) {
			mDateTimeFields.add(dateTimeInfo);
		}
	}

	public ArrayList<ContactCustom> getCustomFields() {
		return mCustomFields;
	}

	/**
	 * Custom fields, group ids and hidden fields have no cap and accept duplicates.
	 */
	public void addCustomField(ContactCustom customField) {
		mCustomFields.add(customField);
	}

	public ArrayList<String> getGroupMembership() {
		return mGroupMembership;
	}

	public void addGroupMembership(String groupMembership) {
		mGroupMembership.add(groupMembership);
	}

	public String getCardID() {
		return mCardID;
	}

	public void setCardID(String cardID) {
		mCardID = cardID;
	}

	public ArrayList<ContactHideField> getHideField() {
		return mHideFields;
	}

	public void addHideField(ContactHideField fieldValue) {
		mHideFields.add(fieldValue);
	}

	public String getCompanySN() {
		return mCompanySN;
	}

	public void setCompanySN(String companySN) {
		mCompanySN = companySN;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		this.mNote = note;
	}

	public void setPhotoLink(String photoLink) {
		mPhotoImageLink = photoLink;
	}

	public String getPhotoLink() {
		return mPhotoImageLink;
	}

	public void setPhotoETag(String photoEtag) {
		mPhotoETag = photoEtag;
	}

	public String getPhotoETag() {
		return mPhotoETag;
	}

	public void setContactETag(String contactEtag) {
		mContactETag = contactEtag;
	}

	public String getContactETag() {
		return mContactETag;
	}

	public void setImageLink(String imageLink, boolean isFront) {

		if(isFront) {
			mFrontImageLink = imageLink;
		}
		else {
			mRearImageLink = imageLink;
		}
	}

	public String getImageLink(boolean isFront) {
		return isFront ? mFrontImageLink : mRearImageLink;
	}

	public void setPPAccountID(String PPAcountID){
		mPPAccountID=PPAcountID;
	}

	public String getPPAcountID(){
		return mPPAccountID;
	}

	/**
	 * Clears all four album and photo ids and then rebuilds them from a '*'-separated string.
	 * Pieces with an unknown prefix are ignored, and a later piece with the same prefix overwrites
	 * an earlier one. Null input leaves all four ids empty. Example: "&FAID=a*&FPID=b*" yields
	 * front album "a" and front photo "b", and the rear ids stay empty.
	 */
	public void parserImageInfo(String str) {

		mFrontAlbumID = "";
		mFrontPhotoID = "";
		mRearAlbumID = "";
		mRearPhotoID = "";

		if(str != null) {
			String regEx = "[*]";
			String[] elements = str.split(regEx);

			for(String s : elements) {

				if(s.startsWith("&FAID=")) {
					// Because startsWith already matched, indexOf returns 0; adding 6, the length
					// of "&FAID=", leaves only the value.
					int offset = s.indexOf("&FAID=");
					mFrontAlbumID = s.substring(offset + 6);
				}
				else if(s.startsWith("&FPID=")) {
					int offset = s.indexOf("&FPID=");
					mFrontPhotoID = s.substring(offset + 6);
				}
				else if(s.startsWith("&BAID=")) {
					int offset = s.indexOf("&BAID=");
					mRearAlbumID = s.substring(offset + 6);
				}
				else if(s.startsWith("&BPID=")) {
					int offset = s.indexOf("&BPID=");
					mRearPhotoID = s.substring(offset + 6);
				}
			}
		}
	}

	/**
	 * Resets the favorite and unverified flags and then reads '*'-separated entries. Unlike the
	 * flags, the account id, languages and Drive ids keep their old values unless an entry
	 * supplies a new one. Null input just leaves both flags false.
	 */
	public void parserHideFieldInfo(String str) {

		mIsUnverified = false;
		mMyFavorite = false;

		if(str != null) {
			String regEx = "[*]";
			String[] elements = str.split(regEx);

			for(String s : elements) {
				if(s.startsWith("&TAG=")) {
					int offset = s.indexOf("&TAG=");
					// The 5 skips "&TAG="; the 6 and 7 used below are the lengths of the other
					// prefixes.
					String tag = s.substring(offset + 5);

					// last digit: unverified, second to last digit: favorite
					if(tag.equalsIgnoreCase("00000001")) {
						mIsUnverified = true;
					}
					else if(tag.equalsIgnoreCase("00000010")) {
						mMyFavorite = true;
					}
					else if(tag.equalsIgnoreCase("00000011")) {
						mIsUnverified = true;
						mMyFavorite = true;
					}
				}
				else if(s.startsWith("&PPID=")) {
					int offset = s.indexOf("&PPID=");
					mPPAccountID = s.substring(offset + 6);
				}
				else if(s.startsWith("&FLANG=")) {
					int offset = s.indexOf("&FLANG=");
					String lang = s.substring(offset + 7);

					// A non-numeric FLANG or RLANG value makes Integer.valueOf throw. The
					// exception leaves the method, so entries after it are not read.
					if(lang != null && lang.length() > 0) {
						mFrontLang = Integer.valueOf(lang);
					}
				}
				else if(s.startsWith("&RLANG=")) {
					int offset = s.indexOf("&RLANG=");
					String lang = s.substring(offset + 7);

					if(lang != null && lang.length() > 0) {
						mRearLang = Integer.valueOf(lang);
					}
				}
				else if (s.startsWith("&FGDID=")) {
					int offset = s.indexOf("&FGDID=");
					String gdIDString = s.substring(offset + 7);
					// The Drive id is taken only when the value is non-empty and no id is stored
					// yet, so repeated parsing cannot replace an existing id.
					if (gdIDString != null && gdIDString.length() > 0
							&& (mFrontGDriveID == null || mFrontGDriveID.length() == 0)) {
						mFrontGDriveID = gdIDString;
					}
				}
				else if (s.startsWith("&BGDID=")) {
					int offset = s.indexOf("&BGDID=");
					String gdIDString = s.substring(offset + 7);
					if (gdIDString != null && gdIDString.length() > 0
							&& (mRearGDriveID == null || mRearGDriveID.length() == 0)) {
						mRearGDriveID = gdIDString;
					}
				}
			}
		}
	}

	public String getGDriveID(boolean isFront) {
		return isFront ? mFrontGDriveID : mRearGDriveID;
	}

	public String getAlbumID(boolean isFront) {
		return isFront ? mFrontAlbumID : mRearAlbumID;
	}

	public String getPhotoID(boolean isFront) {
		return isFront ? mFrontPhotoID : mRearPhotoID;
	}

	public void setFrontCardImageID(String imageAlbumID, String imagePhotoID) {
		mFrontAlbumID = imageAlbumID;
		mFrontPhotoID = imagePhotoID;
	}

	public void setRearCardImageID(String imageAlbumID, String imagePhotoID) {
		mRearAlbumID = imageAlbumID;
		mRearPhotoID = imagePhotoID;
	}

	/**
	 * Builds the string that parserImageInfo reads. state 0 means the front pair is incomplete and
	 * returns "". state 1 means only the front pair is complete and uses the single format. state
	 * 2 means both pairs are complete and uses the double format. Example: front "A"/"P" with an
	 * empty rear gives "&FAID=A*&FPID=P*".
	 */
	public String getImageID() {

		int state = 0;

		if(mFrontAlbumID != null && mFrontAlbumID.length() > 0) {
			if(mFrontPhotoID.length() > 0) {
				state = 1;
			}
		}

		// The rear pair is only checked when the front pair is complete, so rear ids alone never
		// produce any output.
		if(state == 1) {
			if(mRearAlbumID != null && mRearAlbumID.length() > 0) {
				if(mRearPhotoID.length() > 0) {
					state = 2;
				}
			}
		}
		String strdata = "";
		if(state == 1) {
			strdata = String.format(SINGLE_CARD_IMAGE_ID_FORMAT, mFrontAlbumID, mFrontPhotoID);
		}
		else if(state == 2) {
			strdata = String.format(DOUBLE_CARD_IMAGE_ID_FORMAT, mFrontAlbumID, mFrontPhotoID, mRearAlbumID, mRearPhotoID);
		}

		return strdata;
	}

	/**
	 * Clears one side's link and ids, and also resets the logo file counter, even though the
	 * counter is not tied to a side.
	 */
	public void clearImageInfo(boolean isFront) {

		if(isFront) {
			mFrontImageLink = "";
			mFrontAlbumID = "";
			mFrontPhotoID = "";
		}
		else {
			mRearImageLink = "";
			mRearAlbumID = "";
			mRearPhotoID = "";
		}

		mCount = 0;
	}

	/**
	 * Same as calling clearImageInfo for both sides; the Drive ids and languages are left
	 * untouched.
	 */
	public void clearAllImageInfo() {

		mCount = 0;

		mFrontImageLink = "";
		mFrontAlbumID = "";
		mFrontPhotoID = "";

		mRearImageLink = "";
		mRearAlbumID = "";
		mRearPhotoID = "";
	}

	public boolean isMyFavorite() {
		return mMyFavorite;
	}

	public void setMyFavorite(boolean isMyFavorite) {
		this.mMyFavorite = isMyFavorite;
	}

	public boolean isUnverified() {
		return mIsUnverified;
	}

	public boolean isUpdateCard(boolean isFront) {
		return isFront ? mIsUpdateFrontCard : mIsUpdateRearCard;
	}

	public void setUnverified(boolean isUnverified) {
		this.mIsUnverified = isUnverified;
	}

	public DateTime getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(DateTime createTime) {
		this.mCreateTime = createTime;
	}

	public DateTime getModifiedTime() {
		return mModifiedTime;
	}

	public void setModifiedTime(DateTime modifiedTime) {
		this.mModifiedTime = modifiedTime;
	}

	/**
	 * Makes a scaled copy of the image at logoPath and returns the new file's path, or null. The
	 * first decode reads only the dimensions, and the full RGB_565 decode runs only when a side is
	 * over 96 pixels. A file that fits within 96×96, or does not exist, is never decoded, so the
	 * method returns null.
	 */
	public String resetLogo(Context context, String logoPath) {
		String returnString = null;
		Bitmap source = null;
		final int nScaleSize = 96;
		try {

			File sourceFile = new File(logoPath);
			if(sourceFile!=null && sourceFile.exists()){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(logoPath, opts);
				if(opts.outWidth>nScaleSize ||
                   opts.outHeight>nScaleSize){
					opts.inJustDecodeBounds = false;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					source = BitmapFactory.decodeFile(logoPath, opts);
				}
			}


			if (source != null) {
				int dw = nScaleSize; // 輸出圖片寬度
				int dh = nScaleSize; // 輸出圖片高度
				int sw = source.getWidth();
				int sh = source.getHeight();

				// The longer side becomes 96 and the other is scaled by integer division. Example:
				// 400×200 gives dh = 96*200/400 = 48 and dw = 96. A square image takes the else
				// branch and stays 96×96.
				if (sw > sh) {
					dh = dh * sh / sw;
				} else {
					dw = dw * sw / sh;
				}

				Bitmap target = Bitmap.createScaledBitmap(source, dw, dh, true);

				if (target != null) {
					// The post-increment gives each written logo the next index from mCount,
					// starting at 0 after a clear.
					String newName = ImageManager.getLogoPhotoPath(mCount++);
					returnString = newName;
					File photo = new File(newName);
					photo.createNewFile();
					FileOutputStream fOut = new FileOutputStream(photo);
					// The scaled copy is written as JPEG at quality 50; recycle then frees both
					// bitmaps once they have been used.
					target.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
					fOut.close();
					target.recycle();
				}

				source.recycle();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return returnString;
	}

	/**
	 * Reads the whole file at logoPath into mLogo. A missing file leaves mLogo null, and a file
	 * that cannot be fully read ends in an IOException.
	 */
	public void setLogo(Context context, String logoPath) throws IOException {
		File sourceFile = new File(logoPath);

		if (sourceFile != null) {
			mLogo = null;
			if(sourceFile.exists()) {
				long fileSize = sourceFile.length();
				// The long length is cast to int, so the buffer size holds only for files under
				// Integer.MAX_VALUE bytes.
				mLogo = new byte[(int) fileSize];

				int offsets = 0;
				InputStream ins = new FileInputStream(sourceFile);
				int numRead = 0;
				// read may return fewer bytes than asked for, so the loop keeps reading into the
				// next offset until the buffer is full or read returns -1 at end of stream.
				while(offsets < mLogo.length) {
					numRead = ins.read(mLogo, offsets, (mLogo.length - offsets));
					if(numRead < 0) {
						break;
					}
					offsets += numRead;
				}
				ins.close();

				// Reaching the end of the stream before the buffer is full means the file shrank
				// after its length was taken; mLogo still holds the partly filled array when this
				// throws.
				if (offsets < mLogo.length) {
					throw new IOException("Could not completely read file " + sourceFile.getName());
				}
			}
		}
	}

	public byte[] getLogo() {
		return mLogo;
	}

	public String getContactID() {
		return mContactID;
	}

	public void setContactID(String contactID) {
		this.mContactID = contactID;
	}

	/**
	 * True only for one or more ASCII digits, so an empty string or a string with a sign or spaces
	 * returns false.
	 */
	private static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * Debug dump to standard output. Each list gets its header only when it is non-empty, and
	 * reads the entry classes' fields directly.
	 */
	public void printInfo() {

		if(mNameFields.size() > 0) {
			System.out.println("Name: ");
		}
		for(ContactNameInfo nameInfo : mNameFields) {
			System.out.println("	First: " + nameInfo.mFirst);
			System.out.println("	FirstPn: " + nameInfo.mFirstPhonetic);
			System.out.println("	Last: " + nameInfo.mLast);
			System.out.println("	LastPn: " + nameInfo.mLastPhonetic);
			System.out.println("	Middle: " + nameInfo.mMiddle);
			System.out.println("	Prefix: " + nameInfo.mPrefix);
			System.out.println("	Suffix: " + nameInfo.mSuffix);
			System.out.println("---------------------------------------------");
		}

		if(mOrganizationFields.size() > 0) {
			System.out.println("Organization: ");
		}
		for(ContactOrganizationInfo ContactOrganizationInfo : mOrganizationFields) {
			System.out.println("	Company: " + ContactOrganizationInfo.mCompany);
			System.out.println("	CompanyPn: " + ContactOrganizationInfo.mCompanyPhonetic);
			System.out.println("	Department: " + ContactOrganizationInfo.mDepartment);
			System.out.println("	JobTitle: " + ContactOrganizationInfo.mJobTitle);
			System.out.println("---------------------------------------------");
		}

		if(mAddressFields.size() > 0) {
			System.out.println("Address: ");
		}
		for(ContactAddressInfo addressInfo : mAddressFields) {
			System.out.println("	Street: " + addressInfo.mStreet);
			System.out.println("	City: " + addressInfo.mCity);
			System.out.println("	Region: " + addressInfo.mRegion);
			System.out.println("	Country: " + addressInfo.mCountryName);
			System.out.println("	CountryCode: " + addressInfo.mCountryCode);
			System.out.println("	PostCode: " + addressInfo.mPostCode);
			System.out.println("	Format: " + addressInfo.mFormat);
			System.out.println("---------------------------------------------");
		}

		if(mPhoneFields.size() > 0) {
			System.out.println("Phone: ");
		}
		for(ContactPhoneInfo phoneInfo : mPhoneFields) {
			System.out.println("	Value: " + phoneInfo.mValue);
			System.out.println("	Type: " + phoneInfo.mType);
		}

		if(mEmailFields.size() > 0) {
			System.out.println("Email: ");
		}
		for(ContactEmailInfo emailInfo : mEmailFields) {
			System.out.println("	Value: " + emailInfo.mValue);
			System.out.println("	Type: " + emailInfo.mType);
		}

		if(mUrlFields.size() > 0) {
			System.out.println("WebSite: ");
		}
		for(ContactUrlInfo urlInfo : mUrlFields) {
			System.out.println("	Value: " + urlInfo.mValue);
			System.out.println("	Type: " + urlInfo.mType);
		}

		if(mIMFields.size() > 0) {
			System.out.println("IM: ");
		}
		for(ContactImInfo imInfo : mIMFields) {
			System.out.println("	Value: " + imInfo.mValue);
			System.out.println("	Type: " + imInfo.mType);
		}

		if(mDateTimeFields.size() > 0) {
			System.out.println("Date: ");
		}
		for(ContactDateTimeInfo dateTimeInfo: mDateTimeFields) {
			System.out.println("	Value: " + dateTimeInfo.mValue);
			System.out.println("	Type: " + dateTimeInfo.mType);
		}

		if(mGroupMembership.size() > 0) {
			System.out.println("Group: ");
		}
		for(String groupMembershipInfo : mGroupMembership) {
			System.out.println("	Group ID: " + groupMembershipInfo);
		}

		// The scalar fields below are always printed, even when empty or null.
		System.out.println("Company SN: " + mCompanySN);
		System.out.println("NickName: " + mNickName);
		System.out.println("Note: " + mNote);

		System.out.println("ContactID: " + mContactID);
		System.out.println("CardID: " + mCardID);

		System.out.println("Front Link: " + mFrontImageLink);
		System.out.println("Rear Link: " + mRearImageLink);
		System.out.println("Photo Link: " + mPhotoImageLink);
		System.out.println("Photo Etag: " + mPhotoETag);
		System.out.println("Contact Etag: " + mContactETag);

		System.out.println("Front Album ID: " + mFrontAlbumID);
		System.out.println("Front Photo ID: " + mFrontPhotoID);
		System.out.println("Rear Album ID: " + mRearAlbumID);
		System.out.println("Rear Photo ID: " + mRearPhotoID);

		System.out.println("Front Language: " + mFrontLang);
		System.out.println("Rear Language: " + mRearLang);

		System.out.println("My Favorite: " + mMyFavorite);
		System.out.println("Unverified: " + mIsUnverified);

		System.out.println("Create Time: " + mCreateTime);
		System.out.println("Modified Time: " + mModifiedTime);
		System.out.println("\n====================================================================================\n");
	}

}
