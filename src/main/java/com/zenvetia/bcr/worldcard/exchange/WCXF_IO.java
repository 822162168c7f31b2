/*
 * Moves business cards between the app's database and WCXF files through the native JNISDK_WCXF
 * reader and writer. Import opens a file, reads its header for the card count, then parses one
 * record at a time into a single reused WCXFModel. Each non-empty record has its duplicates
 * resolved against a card list loaded once up front, when asked, and its groups resolved or
 * created. It is then saved, its images shrunk and it is queued for sync. Export writes a header,
 * fills the same reused model for each existing card ID from the database's normalized fields and
 * image files, and writes one record per card. Both send percent progress to an optional Handler,
 * and the native file is opened, used and closed in that order, with mode 0 on import and 1 on
 * export.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Holds only static helpers and constants; nothing here is instance state.
 */
public class WCXF_IO
{
    /**
     * The what code of progress messages sent to the Handler; arg1 carries the percent done,
     * computed differently on import and export.
     */
    public final static int    MESSAGE_WCXF_STEP_COUNT = 1000;
    /**
     * Sent once when an unlicensed import finds the native lite count at zero; arg1 holds the
     * zero-based index of the card just processed.
     */
    public final static int    MESSAGE_WCXF_OVER_TIMES = MESSAGE_WCXF_STEP_COUNT + 1;

    /**
     * Written into the header's mFormatVersion on export.
     */
    public final static int    WCXF_VERSION = 105;
	
	/**
	 * Returns true only when the parsed record has no address, phone, company, department,
	 * position, email, name, business number, date, URL, Skype, nickname, note or IM entry. The
	 * running total is never reset, so each check returns false as soon as any earlier or current
	 * group added something. Birthday, tags, groups, user-defined fields, accounts and images are
	 * not looked at here; importWCXF checks the front image itself.
	 */
	private static boolean emptyCard(WCXFModel aWcxf)
	{
		int nFieldSize = 0;
		
		nFieldSize += aWcxf.mWCCardRecord.mAddress.mHomeArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mAddress.mWorkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mAddress.mOtherArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mWorkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mWorkFaxArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mGoogleVoiceArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mHomeFaxArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mHomeArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mIPhoneArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mMainArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mMobileArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mOtherArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mOtherFaxArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mPagerArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPhone.mPrimaryArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mCompanyArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mDepartmentArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mPositionArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mEmail.mHomeArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mEmail.mWorkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mEmail.mOtherArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mNameArray.size();
		if (nFieldSize > 0)
			return false;

		nFieldSize += aWcxf.mWCCardRecord.mUnifiedBusinessNumberArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mDate.mAnniversaryArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mDate.mOtherArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mURL.mBlogArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mFacebookArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mHomeArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mHomePageArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mLinkedInArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mOtherArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mPlurkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mProfileArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mTwitterArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mURL.mWorkArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mSkypeArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mNickNameArray.size();
		if (nFieldSize > 0)
			return false;
		
		// The note is one string rather than a list, so it is tested for null or empty instead of
		// being counted.
		if (aWcxf.mWCCardRecord.mNote != null && aWcxf.mWCCardRecord.mNote.length() > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mAIMArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mGoogleTalkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mICQArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mJabberArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mMSNArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mQQArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mHome.mYahooMessengerArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mAIMArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mGoogleTalkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mICQArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mJabberArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mMSNArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mQQArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mWork.mYahooMessengerArray.size();
		if (nFieldSize > 0)
			return false;
		
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mAIMArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mGoogleTalkArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mICQArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mJabberArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mMSNArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mQQArray.size();
		nFieldSize += aWcxf.mWCCardRecord.mIM.mOther.mYahooMessengerArray.size();
		if (nFieldSize > 0)
			return false;
			
		return true;
	}
	
	/**
	 * Returns the number of records counted as similar, or the negative native code when closing
	 * fails. When the open fails nothing runs and 0 comes back, because nSimilarCount is still 0.
	 * A parse failure stops the loop early, but the file is still closed. An aTargetGroupID other
	 * than -1 puts every imported card in that one group; -1 lets each record's own group names
	 * decide (see unionCardGroup).
	 */
	public static int importWCXF(Context aContext, Handler aHandler, String aImportFilePath, int aTargetGroupID, boolean aIsAutoFilter, boolean aIsSync)
	{
		int rtn_code = 0;
		int nSimilarCount = 0;
		int nPercent = 0;
		boolean isEmpty = true;
		
		//SQL
		Card mCard = DBManager.mCard;
		// Loaded once before the loop and handed to every duplicate lookup, rather than queried
		// again for each record.
		LinkedList<CardModel> dbCardModels = mCard.querySimpleCardList(aContext, 1, false);
		
		//WCXF
		WCXFModel wcxfmodel = new WCXFModel("Front", "Back", "Photo");
		wcxfmodel.setImagePath(FileManager.IMAGES_PATH);
		// A negative open code skips the whole body, including the close.
		rtn_code = JNISDK_WCXF.OpenWCXFFile(aImportFilePath.getBytes(), 0);
		if (rtn_code >= 0)
		{
			// Fills mWCXFHeaderInfo, whose mCardCount bounds the loop and is the divisor for
			// progress.
			rtn_code = JNISDK_WCXF.GetRootInfo(wcxfmodel);
			if (rtn_code >= 0)
			{
				for (int i = 0; i < wcxfmodel.mWCXFHeaderInfo.mCardCount; i++)
				{
					if (wcxfmodel != null)
					{
						// Clearing first keeps fields from the previous record out of this one,
						// since the model is shared across iterations.
						wcxfmodel.mWCCardRecord.clear();
					}
					// A new ID is assigned before parsing; after parsing, the record's mUniqueID
					// is what names its image files, its saved card and its sync entry.
					wcxfmodel.mWCCardRecord.mUniqueID = CardModelManager.createUniqueID(10);
					
					//WCXF Parse
					rtn_code = JNISDK_WCXF.ParseOneCardData(wcxfmodel);
					if (rtn_code < 0)
					{
						break;//WCXF Parse Failure
					}
					
					// Runs before the empty check and the save, so records that carry only a full
					// name are stored with first and last filled in.
					splitOnlyFullName(wcxfmodel);
					
					// A record with no text fields still counts as non-empty when its front image
					// file exists, so image-only cards are imported. Records that stay empty are
					// neither saved nor counted as similar, but still report progress.
					isEmpty = emptyCard(wcxfmodel);
					if (isEmpty == true)
					{
						String path = ImageManager.getCardImagePath(wcxfmodel.mWCCardRecord.mUniqueID, true);
						if (FileUtil.isFileExists(path))
						{
							isEmpty = false;
						}
					}
					
					int getTargetGroupID = aTargetGroupID;
					// With auto filter on, filterDuplicateCard handles a matched card itself and
					// returns non-zero. Only a 0 result falls through to the plain insert below;
					// any other result is counted in nSimilarCount.
					if (aIsAutoFilter == true && !isEmpty)
					{	
						rtn_code = filterDuplicateCard(aContext, wcxfmodel, getTargetGroupID, dbCardModels);
						if (rtn_code == 0)
						{
							// No database groups are passed, so the list holds only the target
							// group or the record's own group names, plus its tag groups.
							ArrayList<GroupModel> unionGroups = unionCardGroup(wcxfmodel, getTargetGroupID, null);
							Group mGroup = DBManager.mGroup;
							ArrayList<GroupModel> dbGroups = mGroup.queryGroups(true);
							for (GroupModel ptr : unionGroups)
							{
								// ID -1 marks a group known only by name. Here it is matched to an
								// existing group by exact, case-sensitive mNameExt, while the
								// branch without the filter ignores case. When nothing matches, a
								// new group is inserted and queued for group sync.
								if (ptr.mID == -1)
								{
									for (GroupModel dbPtr : dbGroups)
									{
										if (dbPtr.mNameExt.equals(ptr.mNameExt))
										{
											ptr.mID = dbPtr.mID;
											break;
										}
									}
					
									if (ptr.mID == -1)
									{
										// The new ID is one above the highest group ID read just
										// before the insert, e.g. when the highest ID is 12 the
										// new group gets 13.
										ptr.mID = DBManager.mGroup.getMaxGroupID() + 1;
										DBManager.mGroup.insertGroup(ptr);
										DBManager.mSync.insertGroupSync(String.valueOf(ptr.mID), 1, 2);
									}
								}
								else
								{
									// Groups that already have an ID go through checkGoogleGroup,
									// which can switch the login-sync preference on for IDs 4 to
									// 7.
									checkGoogleGroup(aContext, ptr.mID);
								}
							}
							
							WCXF mWcxf = DBManager.mWcxf;
							// Images are resized and the card is queued for sync only when the
							// save reports success. Both the front (true) and rear (false) image
							// paths are tried; resizeImage does nothing for a missing file.
							if (mWcxf.saveWCXFModel(aContext, wcxfmodel, unionGroups) == true)
							{
								{
									String path = ImageManager.getCardImagePath(wcxfmodel.mWCCardRecord.mUniqueID, true);
									resizeImage(path);
								}
								
								{
									String path = ImageManager.getCardImagePath(wcxfmodel.mWCCardRecord.mUniqueID, false);
									resizeImage(path);
								}
								
								Sync mSync = DBManager.mSync;
								mSync.insertSyncContact(wcxfmodel.mWCCardRecord.mUniqueID);
							}
						}
						else
						{
							nSimilarCount++;
						}
					}
					else if (!isEmpty)
					{
						// Same group resolution as the filter branch above, except that names are
						// matched ignoring case.
						ArrayList<GroupModel> unionGroups = unionCardGroup(wcxfmodel, getTargetGroupID, null);
						Group mGroup = DBManager.mGroup;
						ArrayList<GroupModel> dbGroups = mGroup.queryGroups(true);
						for (GroupModel ptr : unionGroups)
						{
							if (ptr.mID == -1)
							{
								for (GroupModel dbPtr : dbGroups)
								{
									if (dbPtr.mNameExt.equalsIgnoreCase(ptr.mNameExt))
									{
										ptr.mID = dbPtr.mID;
										break;
									}
								}
	
								if (ptr.mID == -1)
								{
									ptr.mID = DBManager.mGroup.getMaxGroupID() + 1;
									DBManager.mGroup.insertGroup(ptr);
									DBManager.mSync.insertGroupSync(String.valueOf(ptr.mID), 1, 2);
								}
							}
							else
							{
								checkGoogleGroup(aContext, ptr.mID);
							}
						}
						
						WCXF mWcxf = DBManager.mWcxf;
						if (mWcxf.saveWCXFModel(aContext, wcxfmodel, unionGroups) == true)
						{
							{
								String path = ImageManager.getCardImagePath(wcxfmodel.mWCCardRecord.mUniqueID, true);
								resizeImage(path);
							}
							
							{
								String path = ImageManager.getCardImagePath(wcxfmodel.mWCCardRecord.mUniqueID, false);
								resizeImage(path);
							}
							
							Sync mSync = DBManager.mSync;
							mSync.insertSyncContact(wcxfmodel.mWCCardRecord.mUniqueID);
						}
					}
					
					// Percent uses the zero-based index, so with 4 cards the messages are 0, 25,
					// 50 and 75 and never 100. mCardCount is at least 1 whenever the loop body
					// runs, so the division is safe from zero.
					if (aHandler != null)
					{
						nPercent = ((i * 100) / wcxfmodel.mWCXFHeaderInfo.mCardCount);
						aHandler.obtainMessage(MESSAGE_WCXF_STEP_COUNT, nPercent, 0).sendToTarget();
					}

					// Without a license, the native lite count is read after each card. At 0 the
					// Handler gets MESSAGE_WCXF_OVER_TIMES with the index and the loop stops; the
					// current card has already been saved by then.
					if (ProtectionUtil.checkLicense(aContext) == false)
					{
						byte[] lite_serial = FileManager.PRIVATE_ROOT_PATH.getBytes();
						
						int count = JNISDK_LITE.GetCount(lite_serial, 2);
						if (count == 0)
						{
							if (aHandler != null)
							{
								aHandler.obtainMessage(MESSAGE_WCXF_OVER_TIMES, i, 0).sendToTarget();
							}
							break;
						}
					}	
				}
			}
			
			// Closed with mode 0 to match the open. A negative close code replaces the
			// similar-card count as the return value.
			rtn_code = JNISDK_WCXF.CloseWCXFFile(0);
			if (rtn_code < 0)
				return rtn_code;
		}
		
		return nSimilarCount;
	}
	
	/**
	 * Shrinks a JPEG in place. The native resize writes to a fixed temp file, and only when that
	 * file exists is the original deleted and replaced by a copy, so a resize that produces
	 * nothing leaves the original untouched. A missing input file does nothing.
	 */
	private static void resizeImage(final String aPath)
	{
		if (FileUtil.isFileExists(aPath))
		{
			final String path = aPath;
			final String tmpPath = FileManager.TEMP_PATH + "WCXFTempResizeImage.jpg";
			
			BitmapFactory.Options options = BitmapUtils.getSizeOptions(path);
			
			// The resize runs when sampling is needed for the 1600 by 1200 bound, or when width
			// times height exceeds 2,000,000, e.g. 1500 by 1400 gives 2,100,000 pixels.
			int sampleSize = BitmapUtil.computeSampleSize(options.outWidth, options.outHeight, 1600, 1200);
			
			if (sampleSize > 1 || (options.outWidth * options.outHeight) > 2000000)
			{
				// Leftover output from an earlier run is removed first, so the existence check
				// below sees only what this resize wrote.
				FileUtil.deleteFile(tmpPath);
				
				JNISDK.JpegFileResize(path.getBytes(), sampleSize, 1600, tmpPath.getBytes());
				
				if (FileUtil.isFileExists(tmpPath))
				{
					FileUtil.deleteFile(path);
					FileUtil.copyFile(tmpPath, path);
				}
				// The temp file is removed whether or not the copy happened.
				FileUtil.deleteFile(tmpPath);
			}
		}
	}	
	
	public static int exportWCXF(Context aContext, ArrayList<String> aCardIDs, boolean aIsMyCard, Handler aHandler, String aWcxfFilePath)
	{
		int rtn_code = 0;
		int nCount = 0;
		
		// Only an exact 0 counts as a successful open here, while import accepts any non-negative
		// code. On any other code nothing is written and that code is returned.
		rtn_code = JNISDK_WCXF.OpenWCXFFile(aWcxfFilePath.getBytes(), 1);
		if (rtn_code == 0)
		{
			WCXFModel wcxfmodel = new WCXFModel("Front", "Back", "Photo");
			wcxfmodel.setImagePath(FileManager.IMAGES_PATH);
			wcxfmodel.mWCXFHeaderInfo.mGenerator = "WorldCard Mobile for Android " + DateTimeUtil.getBuildVersion(aContext);
			// The header count is the full ID list size, including IDs that are skipped later
			// because no card exists for them.
			wcxfmodel.mWCXFHeaderInfo.mCardCount = aCardIDs.size();
			wcxfmodel.mWCXFHeaderInfo.mFormatVersion = WCXF_VERSION;
			wcxfmodel.mWCXFHeaderInfo.mFileID = CardModelManager.createUniqueID(10); 
			wcxfmodel.mWCXFHeaderInfo.mFileCreateTime = getWCXFDate(new Date());
			
			// The header write result gates the records: when it is not positive, no record is
			// written, but cards are still counted and progress is still sent.
			rtn_code = JNISDK_WCXF.WriteRootInfo(wcxfmodel);
			
			int index = 1;
			for (String ptrCardID : aCardIDs)
			{
				Card mCard = DBManager.mCard;
				// A missing card skips the rest of the iteration, including the progress message
				// and index++, so progress advances only for cards that exist.
				if (mCard.queryCardExist(ptrCardID, 1) == false)
					continue;
				nCount++;
				
				// rtn_code is replaced by each WriteOneRecord result, so once a write returns 0 or
				// less, the remaining cards are counted but no longer written.
				if (rtn_code > 0)
				{
					if (wcxfmodel != null)
					{
						wcxfmodel.mWCCardRecord.clear();
					}
					
					// The record keeps the database card ID, which is what the duplicate lookup by
					// card ID compares on a later import.
					wcxfmodel.mWCCardRecord.mUniqueID = ptrCardID;
					
					//SQL
					CardModel cardmodel = DBManager.mCard.queryCompletedCard(aContext, ptrCardID);
					if (cardmodel != null)
					{
						if (cardmodel.mFrontRecognizedLang != null && cardmodel.mFrontRecognizedLang.length() > 0)
						{
							// Recognized languages are stored as strings and converted with
							// Integer.valueOf; when null or empty, the record keeps the value
							// clear() left.
							wcxfmodel.mWCCardRecord.mFrontRecogLang = Integer.valueOf(cardmodel.mFrontRecognizedLang);
						}
						
						if (cardmodel.mRearRecognizedLang != null && cardmodel.mRearRecognizedLang.length() > 0)
						{
							wcxfmodel.mWCCardRecord.mBackRecogLang = Integer.valueOf(cardmodel.mRearRecognizedLang);
						}
						
						{
							// Empty times and those starting with 0000-00-00 stay null instead of
							// being parsed, and so do strings the parser rejects.
							WCXFModel.WCXFDate getCreateDate = null;
							if (cardmodel.mCreatedTime != null && cardmodel.mCreatedTime.length() > 0)
							{
								if (!cardmodel.mCreatedTime.startsWith("0000-00-00"))
								{
									getCreateDate = getWCXFDateByString(cardmodel.mCreatedTime);
								}
							}
							wcxfmodel.mWCCardRecord.mCreateTime = getCreateDate;
						}
						
						{
							WCXFModel.WCXFDate getModifiedDate = null;
							if (cardmodel.mModifiedTime != null && cardmodel.mModifiedTime.length() > 0)
							{
								if (!cardmodel.mModifiedTime.startsWith("0000-00-00"))
								{
									getModifiedDate = getWCXFDateByString(cardmodel.mModifiedTime);
								}
							}
							wcxfmodel.mWCCardRecord.mModifiedTime = getModifiedDate;
						}
						
						{
							WCXFModel.WCXFDate getRecognizeDate = null;
							if (cardmodel.mRecognizedTime != null && cardmodel.mRecognizedTime.length() > 0)
							{
								if (!cardmodel.mRecognizedTime.startsWith("0000-00-00"))
								{
									getRecognizeDate = getWCXFDateByString(cardmodel.mRecognizedTime);
								}
							}
							wcxfmodel.mWCCardRecord.mRecognizedTime = getRecognizeDate;
						}

						//NAME
						if (cardmodel.mNormalizedFields.get(0).size() > 0)
						{
							for (CardFieldModel ptrName : cardmodel.mNormalizedFields.get(0))
							{
								WCXFModel.WCCardName name = new WCXFModel.WCCardName();
								// Name slots are 0 prefix, 1 first, 2 middle, 3 last, 4 suffix, 5
								// phonetic first and 7 phonetic last. The full name is rebuilt
								// from first, middle and last rather than read from storage.
								name.mPrefix = ptrName.mData[0];
								name.mFirst = ptrName.mData[1];
								name.mMiddle = ptrName.mData[2];
								name.mLast = ptrName.mData[3];
								name.mSuffix = ptrName.mData[4];
								name.mPhoneticFirst = ptrName.mData[5];
								name.mPhoneticLast = ptrName.mData[7];
								
								name.mFull = CardModelManager.getCombinedFullName(aContext, name.mFirst, name.mMiddle, name.mLast);
								wcxfmodel.mWCCardRecord.mNameArray.add(name);
							}
						}
						
						//NICKNAME
						if (cardmodel.mNormalizedFields.get(9).size() > 0)
						{
							for (CardFieldModel ptrName : cardmodel.mNormalizedFields.get(9))
							{
								if (ptrName.mValue != null && ptrName.mValue.length() > 0)
								{
									wcxfmodel.mWCCardRecord.mNickNameArray.add(ptrName.mValue);
								}
							}
						}
						
						//ADDRESS
						if (cardmodel.mNormalizedFields.get(4).size() > 0)
						{
							for (CardFieldModel ptrAddress : cardmodel.mNormalizedFields.get(4))
							{
								// Address slots are 0 street through 6 GPS; slot 7 holds the
								// format as a number string and is parsed only when non-empty.
								WCXFModel.WCCardAddressDetail address = new WCXFModel.WCCardAddressDetail();
								address.mStreet = ptrAddress.mData[0];
								address.mCity = ptrAddress.mData[1];
								address.mState = ptrAddress.mData[2];
								address.mZIP = ptrAddress.mData[3];
								address.mCountry = ptrAddress.mData[4];
								address.mCountryCode = ptrAddress.mData[5];
								address.mGPS = ptrAddress.mData[6];
								String getFormat = ptrAddress.mData[7];
								if (getFormat != null && getFormat.length() > 0)
									address.mFormat = Integer.valueOf(getFormat);
								
								// Subtypes 301, 302 and 303 go to the work, home and other lists;
								// an address with any other subtype is not exported.
								if (ptrAddress.mSubtype == 301)
								{
									wcxfmodel.mWCCardRecord.mAddress.mWorkArray.add(address);
								}
								else if (ptrAddress.mSubtype == 302)
								{	
									wcxfmodel.mWCCardRecord.mAddress.mHomeArray.add(address);
								}
								else if (ptrAddress.mSubtype == 303)
								{
									wcxfmodel.mWCCardRecord.mAddress.mOtherArray.add(address);
								}
							}
						}
						
						//ORGANIZATION
						if (cardmodel.mNormalizedFields.get(3).size() > 0)
						{
							for (CardFieldModel ptrOrg : cardmodel.mNormalizedFields.get(3))
							{
								// Company, department and job title come from slots 1, 4 and 6. An
								// empty value still adds a blank entry, so the three lists grow
								// together and entry k of each belongs to the same organization.
								String getCompany = ptrOrg.mData[1];
								if (getCompany != null && getCompany.length() > 0)
								{
									WCXFModel.WCCardCompany company = new WCXFModel.WCCardCompany();
									company.mName = ptrOrg.mData[1];
									company.mPhonetic = ptrOrg.mData[2];
									wcxfmodel.mWCCardRecord.mCompanyArray.add(company);
								}
								else
								{
									wcxfmodel.mWCCardRecord.mCompanyArray.add(new WCXFModel.WCCardCompany());
								}
								
								String getDepartment = ptrOrg.mData[4];
								if (getDepartment != null && getDepartment.length() > 0)
								{
									wcxfmodel.mWCCardRecord.mDepartmentArray.add(getDepartment);
								}
								else
								{
									wcxfmodel.mWCCardRecord.mDepartmentArray.add("");
								}
								
								String getJobTitle = ptrOrg.mData[6];
								if (getJobTitle != null && getJobTitle.length() > 0)
								{
									wcxfmodel.mWCCardRecord.mPositionArray.add(getJobTitle);
								}
								else
								{
									wcxfmodel.mWCCardRecord.mPositionArray.add("");
								}
							}
						}
						
						//EMAIL
						if (cardmodel.mNormalizedFields.get(2).size() > 0)
						{
							for (CardFieldModel ptrEmail : cardmodel.mNormalizedFields.get(2))
							{
								if (ptrEmail.mValue != null && ptrEmail.mValue.length() > 0)
								{
									// Subtypes 701, 702 and 703 go to work, home and other; any
									// other subtype is not exported.
									if (ptrEmail.mSubtype == 701)
									{
										wcxfmodel.mWCCardRecord.mEmail.mWorkArray.add(ptrEmail.mValue);
									}
									else if (ptrEmail.mSubtype == 702)
									{	
										wcxfmodel.mWCCardRecord.mEmail.mHomeArray.add(ptrEmail.mValue);
									}
									else if (ptrEmail.mSubtype == 703)
									{
										wcxfmodel.mWCCardRecord.mEmail.mOtherArray.add(ptrEmail.mValue);
									}
								}
							}
						}
						
						//IM
						if (cardmodel.mNormalizedFields.get(6).size() > 0)
						{
							for (CardFieldModel ptrIM : cardmodel.mNormalizedFields.get(6))
							{
								if (ptrIM.mValue != null && ptrIM.mValue.length() > 0)
								{	
									// Subtype 902 goes to the other-MSN list, 901 to Skype, and
									// 903 to 908 to the work IM lists. The home IM lists are never
									// filled on export.
									if (ptrIM.mSubtype == 902)
									{	
										wcxfmodel.mWCCardRecord.mIM.mOther.mMSNArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 908)
									{	
										wcxfmodel.mWCCardRecord.mIM.mWork.mAIMArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 907)
									{	
										wcxfmodel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 904)
									{
										wcxfmodel.mWCCardRecord.mIM.mWork.mICQArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 906)
									{
										wcxfmodel.mWCCardRecord.mIM.mWork.mJabberArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 905)
									{
										wcxfmodel.mWCCardRecord.mIM.mWork.mQQArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 903)
									{
										wcxfmodel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.add(ptrIM.mValue);
									}
									else if (ptrIM.mSubtype == 901)
									{	
										wcxfmodel.mWCCardRecord.mSkypeArray.add(ptrIM.mValue);
									}
								}
							}
						}
						
						//PHONE
						if (cardmodel.mNormalizedFields.get(1).size() > 0)
						{
							for (CardFieldModel ptrPhone : cardmodel.mNormalizedFields.get(1))
							{
								if (ptrPhone.mValue != null && ptrPhone.mValue.length() > 0)
								{
									// Subtypes 601 to 609 and 611 each map to one list; any other
									// subtype, 610 included, is not exported, and the primary and
									// other-fax lists are never filled here.
									if (ptrPhone.mSubtype == 603)
									{
										wcxfmodel.mWCCardRecord.mPhone.mMobileArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 601)
									{
										wcxfmodel.mWCCardRecord.mPhone.mWorkArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 602)
									{
										wcxfmodel.mWCCardRecord.mPhone.mHomeArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 607)
									{
										wcxfmodel.mWCCardRecord.mPhone.mWorkFaxArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 608)
									{
										wcxfmodel.mWCCardRecord.mPhone.mHomeFaxArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 604)
									{
										wcxfmodel.mWCCardRecord.mPhone.mMainArray.add(ptrPhone.mValue);
									}									
									else if (ptrPhone.mSubtype == 611)
									{
										wcxfmodel.mWCCardRecord.mPhone.mGoogleVoiceArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 605)
									{
										wcxfmodel.mWCCardRecord.mPhone.mIPhoneArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 606)
									{
										wcxfmodel.mWCCardRecord.mPhone.mPagerArray.add(ptrPhone.mValue);
									}
									else if (ptrPhone.mSubtype == 609)
									{
										wcxfmodel.mWCCardRecord.mPhone.mOtherArray.add(ptrPhone.mValue);
									}
								}
							}
						}
						
						//URL
						if (cardmodel.mNormalizedFields.get(5).size() > 0)
						{
							for (CardFieldModel ptrWeb : cardmodel.mNormalizedFields.get(5))
							{
								if (ptrWeb.mValue != null && ptrWeb.mValue.length() > 0)
								{
									// Each subtype from 801 to 810 has its own list; any other
									// subtype is not exported.
									if (ptrWeb.mSubtype == 801)
									{
										wcxfmodel.mWCCardRecord.mURL.mHomePageArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 803)
									{
										wcxfmodel.mWCCardRecord.mURL.mHomeArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 802)
									{
										wcxfmodel.mWCCardRecord.mURL.mWorkArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 809)
									{
										wcxfmodel.mWCCardRecord.mURL.mBlogArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 805)
									{
										wcxfmodel.mWCCardRecord.mURL.mFacebookArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 808)
									{
										wcxfmodel.mWCCardRecord.mURL.mLinkedInArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 807)
									{
										wcxfmodel.mWCCardRecord.mURL.mPlurkArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 810)
									{
										wcxfmodel.mWCCardRecord.mURL.mProfileArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 806)
									{
										wcxfmodel.mWCCardRecord.mURL.mTwitterArray.add(ptrWeb.mValue);
									}
									else if (ptrWeb.mSubtype == 804)
									{
										wcxfmodel.mWCCardRecord.mURL.mOtherArray.add(ptrWeb.mValue);
									}
								}
							}
						}
						
						//Birthday
						if (cardmodel.mNormalizedFields.get(7).size() > 0)
						{
							// Birthday is a single value, so when several entries parse, the last
							// one wins. Entries the parser rejects return null and are skipped.
							for (CardFieldModel ptrDate : cardmodel.mNormalizedFields.get(7))
							{
								if (ptrDate.mValue != null && ptrDate.mValue.length() > 0)
								{
									WCXFModel.WCXFDate getDate = getWCXFDateByString(ptrDate.mValue);
									if (getDate != null)
									{
										wcxfmodel.mWCCardRecord.mBirthday = getDate;
									}
								}
							}
						}
						
						//Date
						if (cardmodel.mNormalizedFields.get(8).size() > 0)
						{
							for (CardFieldModel ptrDate : cardmodel.mNormalizedFields.get(8))
							{
								if (ptrDate.mValue != null && ptrDate.mValue.length() > 0)
								{
									// 1002 adds to the anniversaries and 1003 to the other dates.
									// 1001 also sets mBirthday, and because this section runs
									// after the birthday section, it overrides that value.
									if (ptrDate.mSubtype == 1002)
									{
										WCXFModel.WCXFDate getDate = getWCXFDateByString(ptrDate.mValue);
										if (getDate != null)
										{
											wcxfmodel.mWCCardRecord.mDate.mAnniversaryArray.add(getDate);
										}
									}
									else if (ptrDate.mSubtype == 1001)
									{
										WCXFModel.WCXFDate getDate = getWCXFDateByString(ptrDate.mValue);
										if (getDate != null)
										{
											wcxfmodel.mWCCardRecord.mBirthday = getDate;
										}
									}
									else if (ptrDate.mSubtype == 1003)
									{
										WCXFModel.WCXFDate getDate = getWCXFDateByString(ptrDate.mValue);
										if (getDate != null)
										{
											wcxfmodel.mWCCardRecord.mDate.mOtherArray.add(getDate);
										}
									}
								}
							}
						}
						
						//Custom Field
						if (cardmodel.mNormalizedFields.get(12).size() > 0)
						{
							for (CardFieldModel ptrCustomField : cardmodel.mNormalizedFields.get(12))
							{
								if (ptrCustomField.mValue != null && ptrCustomField.mValue.length() > 0)
								{
									// The label comes from slot 0 and the content from mValue;
									// entries with empty content are not exported.
									WCXFModel.WCCardUserDefine getUserDefine = new WCXFModel.WCCardUserDefine();
									getUserDefine.mLabel = ptrCustomField.mData[0];
									getUserDefine.mContent = ptrCustomField.mValue;
									wcxfmodel.mWCCardRecord.mUserDefineArray.add(getUserDefine);
								}
							}
						}
						
						//ACCOUNT
						if (aIsMyCard == true)
						{
							if (cardmodel.mNormalizedFields.get(13).size() > 0)
							{
								for (CardFieldModel ptrAccount : cardmodel.mNormalizedFields.get(13))
								{
									if (ptrAccount.mValue != null && ptrAccount.mValue.length() > 0)
									{
										wcxfmodel.mWCCardRecord.mPPAccountArray.add(ptrAccount.mValue);
									}
								}
							}
						}
						
						//Gender
						if (cardmodel.mNormalizedFields.get(14).size() > 0)
						{
							for (CardFieldModel ptrSex : cardmodel.mNormalizedFields.get(14))
							{
								if (ptrSex.mValue != null && ptrSex.mValue.length() > 0)
								{
									// Stored values 0 and 1 become the WCXF male and female
									// strings, and the last matching entry wins. Any other value
									// leaves mSex as clear() set it.
									if(ptrSex.mValue.equalsIgnoreCase("0"))
										wcxfmodel.mWCCardRecord.mSex = "vWCXF_SEX_Male";
										
									else if(ptrSex.mValue.equalsIgnoreCase("1"))
										wcxfmodel.mWCCardRecord.mSex = "vWCXF_SEX_Female";
								}
							}
						}
						
						//Note
						if (cardmodel.mNormalizedFields.get(11).size() > 0)
						{
							for (CardFieldModel ptrValue : cardmodel.mNormalizedFields.get(11))
							{
								// Only one note is kept: the last non-empty entry.
								if (ptrValue.mValue != null && ptrValue.mValue.length() > 0)
									wcxfmodel.mWCCardRecord.mNote = ptrValue.mValue;
							}
						}	
						
						//Unified Business Number
						if (cardmodel.mNormalizedFields.get(10).size() > 0)
						{
							for (CardFieldModel ptrValue : cardmodel.mNormalizedFields.get(10))
							{
								if (ptrValue.mValue != null && ptrValue.mValue.length() > 0)
									wcxfmodel.mWCCardRecord.mUnifiedBusinessNumberArray.add(ptrValue.mValue);
							}
						}
						// Group IDs 2 and 3 become FAVOR and unVRF tags rather than groups. IDs 4
						// to 7 are written by fixed names into both the flat list and the V2
						// defaults; every other group goes by mNameExt into the flat list and the
						// V2 defines. unionCardGroup maps those default names back to IDs 4 to 7
						// on import. The V2 entry is added only when at least one non-tag group
						// was seen.
						boolean hasV2Group = false;
						WCXFModel.WCCardV2Group getV2Group = new WCXFModel.WCCardV2Group();
						for(GroupModel ptrGroup : cardmodel.mGroups)
						{
							if(ptrGroup.mID == 2){
								WCXFModel.WCCardTag getTag = new WCXFModel.WCCardTag();
								getTag.mName = "FAVOR";
								wcxfmodel.mWCCardRecord.mTagArray.add(getTag);
							}else if(ptrGroup.mID == 3){
								WCXFModel.WCCardTag getTag = new WCXFModel.WCCardTag();
								getTag.mName = "unVRF";
								wcxfmodel.mWCCardRecord.mTagArray.add(getTag);
							}else if(ptrGroup.mID == 4){
								hasV2Group = true;
								wcxfmodel.mWCCardRecord.mGroupArray.add("My Contacts(Gmail)");
								getV2Group.mDefaults.add("My Contacts(Gmail)");
							}else if(ptrGroup.mID == 5){
								hasV2Group = true;
								wcxfmodel.mWCCardRecord.mGroupArray.add("Friends(Gmail)");
								getV2Group.mDefaults.add("Friends(Gmail)");
							}else if(ptrGroup.mID == 6){
								hasV2Group = true;
								wcxfmodel.mWCCardRecord.mGroupArray.add("Family(Gmail)");
								getV2Group.mDefaults.add("Family(Gmail)");
							}else if(ptrGroup.mID == 7){
								hasV2Group = true;
								wcxfmodel.mWCCardRecord.mGroupArray.add("Coworkers(Gmail)");
								getV2Group.mDefaults.add("Coworkers(Gmail)");
							}else{
								hasV2Group = true;
								wcxfmodel.mWCCardRecord.mGroupArray.add(ptrGroup.mNameExt);
								getV2Group.mDefines.add(ptrGroup.mNameExt);
							}	
						}
						if(hasV2Group == true)
							wcxfmodel.mWCCardRecord.mV2GroupArray.add(getV2Group);
						
						//Image-0: Front Size
						wcxfmodel.mWCCardRecord.mFrontImageSize = 0;
						
						String getFrontImageFilePath = ImageManager.getCardImagePath(ptrCardID, true);
						if (getFrontImageFilePath != null && getFrontImageFilePath.length() > 0)
						{
							File getFile = new File(getFrontImageFilePath);
							if (getFile != null && getFile.exists())
							{
								// Sizes are file lengths cast to int; a missing file leaves the
								// size at the 0 set just above.
								wcxfmodel.mWCCardRecord.mFrontImageSize = (int) getFile.length();
								wcxfmodel.mWCCardRecord.mImageFlag = 1;
							}
						}
						
						//Image-1: Rear Size
						wcxfmodel.mWCCardRecord.mBackImageSize = 0;
						
						String getRearImageFilePath = ImageManager.getCardImagePath(ptrCardID, false);
						if (getRearImageFilePath != null && getRearImageFilePath.length() > 0)
						{
							File getFile = new File(getRearImageFilePath);
							if (getFile != null && getFile.exists())
							{
								wcxfmodel.mWCCardRecord.mBackImageSize = (int) getFile.length();
								wcxfmodel.mWCCardRecord.mImageFlag = 3;
							}
						}
						
						//Profile Size
						wcxfmodel.mWCCardRecord.mIDPhotoImageSize = 0;

						String getIDImageFilePath = ImageManager.getProfileImagePath(ptrCardID);
						if (getIDImageFilePath != null && getIDImageFilePath.length() > 0)
						{
							File getFile = new File(getIDImageFilePath);
							if (getFile != null && getFile.exists())
							{
								wcxfmodel.mWCCardRecord.mIDPhotoImageSize = (int) getFile.length();
								wcxfmodel.mWCCardRecord.mImageFlag = wcxfmodel.mWCCardRecord.mImageFlag | 4;
							}
						}
						
						//WCXF
						rtn_code = JNISDK_WCXF.WriteOneRecord(wcxfmodel);
					}
				}
				
				// Percent uses the one-based index, so with 4 existing cards the messages are 25,
				// 50, 75 and 100.
				if (aHandler != null)
				{
					int nPercent = ((index * 100) / aCardIDs.size());
					aHandler.obtainMessage(MESSAGE_WCXF_STEP_COUNT, nPercent, 0).sendToTarget();
				}
				
				index++;
			}
			
			// Closed with mode 1 to match the open; the close code becomes the return value.
			rtn_code = JNISDK_WCXF.CloseWCXFFile(1);
		}
		
		// Also runs when the open failed, so whatever file sits at that path is removed.
		if (nCount == 0)
		{
			File deleteFile = new File(aWcxfFilePath);
			if (deleteFile != null && deleteFile.exists())
			{
				deleteFile.delete();
			}
		}
		
		return rtn_code;
	}	
	
	/**
	 * Accepts yyyy-MM-dd HH:mm:ss, its form with T and Z, where YYYY-MM-DDThh:mm:ssZ becomes
	 * YYYY-MM-DD hh:mm:ss, or a date with no time. The Z is dropped, not applied, so the time is
	 * read in the default zone. Null input or a parse failure is caught and printed, and null is
	 * returned, which callers treat as no date.
	 */
	private static WCXFModel.WCXFDate getWCXFDateByString(final String aDateString) 
	{
		WCXFModel.WCXFDate wcxfDate = null;
		
		try
		{			
		    SimpleDateFormat dateFormat = null;
		    Date getDateTime = null;
		    
		    String date = aDateString.replace("T", " ").replace("Z", "");
		    
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
			// After the replacements, a string with no space is parsed with the date-only pattern.
			if (date.contains(" ") == false)
			{
				dateFormat = new SimpleDateFormat("yyy-MM-dd");
			}
			getDateTime = dateFormat.parse(date);
			wcxfDate = getWCXFDate(getDateTime);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		return wcxfDate;
	}
	
	/**
	 * Uses the old Date getters, which use the default time zone: getYear counts from 1900 and
	 * getMonth from 0, hence the +1900 and +1, e.g. getYear 100 and getMonth 0 become year 2000
	 * and month 1.
	 */
	private static WCXFModel.WCXFDate getWCXFDate(final Date aDate)
	{
		WCXFModel.WCXFDate getWcxfDate = new WCXFModel.WCXFDate();
		
		getWcxfDate.mYear = aDate.getYear() + 1900;
		getWcxfDate.mMonth = aDate.getMonth() + 1;
		getWcxfDate.mDay = aDate.getDate();
		getWcxfDate.mHour = aDate.getHours();
		getWcxfDate.mMinute = aDate.getMinutes();
		getWcxfDate.mSecond = aDate.getSeconds();
		
		return getWcxfDate;
	}
	
	/**
	 * Looks for the record first by card ID and modified time, then by card content when that
	 * lookup returns 4. Code 2 merges the stored card's groups with the record's, replaces the
	 * stored card with the record and marks its sync entry updated. Codes 1 and 3 re-insert the
	 * card read back by ID with the record's groups and queue it for sync. The code of the last
	 * lookup is returned, and 0 tells importWCXF to insert the record itself.
	 */
	public static int filterDuplicateCard(Context aContext, WCXFModel aModel, int aDefaultGroupID, LinkedList<CardModel> aDBCardModels)
	{
		int rtn_code = 0;
		ArrayList<GroupModel> dbGroups = new ArrayList<GroupModel>();
		
		WCXF mWcxf = DBManager.mWcxf;
		// A record without mModifiedTime takes the all-zero date that clear() gives, so both
		// lookups compare it as "". dbGroups is handed to the lookup and merged into the card's
		// groups in the code-2 branches.
		if (aModel.mWCCardRecord.mModifiedTime == null)
			aModel.mWCCardRecord.mModifiedTime = new WCXFModel.WCXFDate();
		rtn_code = mWcxf.findDuplicateCardByCardID(aModel.mWCCardRecord.mUniqueID, aModel.mWCCardRecord.mModifiedTime.getDateString(), aDBCardModels, dbGroups);
		if(rtn_code == 2)
		{
			ArrayList<GroupModel> unionGroups = unionCardGroup(aModel, aDefaultGroupID, dbGroups);
			
			Group mGroup = DBManager.mGroup;
			ArrayList<GroupModel> currentGroups = mGroup.queryGroups(true);
			for (GroupModel ptr : unionGroups)
			{
				if (ptr.mID == -1)
				{					
					for (GroupModel dbPtr : currentGroups)
					{
						if (dbPtr.mNameExt.equalsIgnoreCase(ptr.mNameExt))
						{
							ptr.mID = dbPtr.mID;
							break;
						}
					}
	
					if (ptr.mID == -1)
					{
						ptr.mID = DBManager.mGroup.getMaxGroupID() + 1;
						DBManager.mGroup.insertGroup(ptr);
						DBManager.mSync.insertGroupSync(String.valueOf(ptr.mID), 1, 2);
					}
				}
				else
				{
					checkGoogleGroup(aContext, ptr.mID);
				}
				
			}
			
			Card mCard = DBManager.mCard;
			// Delete, then save: the record replaces the stored card under the same ID, so the
			// sync entry is updated rather than inserted.
			mCard.deleteCompletedCard(aModel.mWCCardRecord.mUniqueID);
						
			DBManager.mWcxf.saveWCXFModel(aContext, aModel, unionGroups);
			
			Sync mSync = DBManager.mSync;
			mSync.updateSyncContact(aModel.mWCCardRecord.mUniqueID, false);
		}
		else if(rtn_code == 3)
		{
			ArrayList<GroupModel> unionGroups = unionCardGroup(aModel, aDefaultGroupID, null);
			
			Group mGroup = DBManager.mGroup;
			ArrayList<GroupModel> currentGroups = mGroup.queryGroups(true);
			for (GroupModel ptr : unionGroups)
			{
				if (ptr.mID == -1)
				{					
					for (GroupModel dbPtr : currentGroups)
					{
						if (dbPtr.mNameExt.equalsIgnoreCase(ptr.mNameExt))
						{
							ptr.mID = dbPtr.mID;
							break;
						}
					}
	
					if (ptr.mID == -1)
					{
						ptr.mID = DBManager.mGroup.getMaxGroupID() + 1;
						DBManager.mGroup.insertGroup(ptr);
						DBManager.mSync.insertGroupSync(String.valueOf(ptr.mID), 1, 2);
					}
				}
				else
				{
					checkGoogleGroup(aContext, ptr.mID);
				}
				
			}
			
			Card mCard = DBManager.mCard;
			// Codes 3 and 1 write nothing from the record's fields; only the card already stored
			// under this ID is inserted again, with the merged groups.
			CardModel cardModel = mCard.querySimpleCard(aContext, aModel.mWCCardRecord.mUniqueID);
			DBManager.mCard.insertCard(cardModel, unionGroups);

			Sync mSync = DBManager.mSync;
			mSync.insertSyncContact(aModel.mWCCardRecord.mUniqueID);
		}
		else if(rtn_code == 1)
		{
			ArrayList<GroupModel> unionGroups = unionCardGroup(aModel, aDefaultGroupID, null);
			
			Group mGroup = DBManager.mGroup;
			ArrayList<GroupModel> currentGroups = mGroup.queryGroups(true);
			for (GroupModel ptr : unionGroups)
			{
				if (ptr.mID == -1)
				{					
					for (GroupModel dbPtr : currentGroups)
					{
						if (dbPtr.mNameExt.equalsIgnoreCase(ptr.mNameExt))
						{
							ptr.mID = dbPtr.mID;
							break;
						}
					}
	
					if (ptr.mID == -1)
					{
						ptr.mID = DBManager.mGroup.getMaxGroupID() + 1;
						DBManager.mGroup.insertGroup(ptr);
						DBManager.mSync.insertGroupSync(String.valueOf(ptr.mID), 1, 2);
					}
				}
				else
				{
					checkGoogleGroup(aContext, ptr.mID);
				}
			}
			
			Card mCard = DBManager.mCard;
			CardModel cardModel = mCard.querySimpleCard(aContext, aModel.mWCCardRecord.mUniqueID);
			DBManager.mCard.insertCard(cardModel, unionGroups);
			
			Sync mSync = DBManager.mSync;
			mSync.insertSyncContact(aModel.mWCCardRecord.mUniqueID);
		}
		else if(rtn_code == 4)
		{
			// The content lookup's code replaces rtn_code and is what the caller sees. Only 2 is
			// acted on here, merging the dbGroups from the ID lookup; any other non-zero result is
			// just counted as similar by importWCXF.
			rtn_code = DBManager.mWcxf.findDuplicateCardByInfo(aContext, aModel, aDBCardModels);
			if(rtn_code == 2)
			{
				ArrayList<GroupModel> unionGroups = unionCardGroup(aModel, aDefaultGroupID, dbGroups);
				Group mGroup = DBManager.mGroup;
				ArrayList<GroupModel> currentGroups = mGroup.queryGroups(true);
				for (GroupModel ptr : unionGroups)
				{
					if (ptr.mID == -1)
					{					
						for (GroupModel dbPtr : currentGroups)
						{
							if (dbPtr.mNameExt.equalsIgnoreCase(ptr.mNameExt))
							{
								ptr.mID = dbPtr.mID;
								break;
							}
						}
		
						if (ptr.mID == -1)
						{
							ptr.mID = DBManager.mGroup.getMaxGroupID() + 1;
							DBManager.mGroup.insertGroup(ptr);
							DBManager.mSync.insertGroupSync(String.valueOf(ptr.mID), 1, 2);
						}
					}
					else
					{
						checkGoogleGroup(aContext, ptr.mID);
					}
				}
				
				Card mCard = DBManager.mCard;
				mCard.deleteCompletedCard(aModel.mWCCardRecord.mUniqueID);
							
				DBManager.mWcxf.saveWCXFModel(aContext, aModel, unionGroups);
				
				Sync mSync = DBManager.mSync;
				mSync.updateSyncContact(aModel.mWCCardRecord.mUniqueID, false);
			}
		}
		
		return rtn_code;
	}
	
	/**
	 * Turns the login-sync preference on when a card lands in group 4, 5, 6 or 7 while the
	 * preference is off; it never turns the preference off.
	 */
	private static void checkGoogleGroup(Context aContext, int aGroupID)
	{
		if(AppPreferenceManager.getInstance().getLoginSyncValue(aContext) == false){
			if(aGroupID == 4 || aGroupID == 5 || aGroupID == 6 || aGroupID == 7){
				AppPreferenceManager.getInstance().setLoginSyncValue(aContext, true);
			}
		}
	}
	
	/**
	 * Builds one record's group list in order: aDBGroups copied, then the default group or the
	 * record's group names, then group 2 for FAVOR and 3 for unVRF, then group 100 when only tag
	 * groups were added. Entries with ID -1 carry only a name, and the callers resolve or create
	 * them. E.g. default -1, names Unfiled and Clients and one FAVOR tag give [Clients(-1), 2].
	 */
	private static ArrayList<GroupModel> unionCardGroup(WCXFModel aModel, int aDefaultGroupID, ArrayList<GroupModel> aDBGroups)
	{
		ArrayList<GroupModel> unionGroups = new ArrayList<GroupModel>();
		
		if (aDBGroups != null && aDBGroups.size() > 0)
			unionGroups.addAll(aDBGroups);
		
		// Any default other than -1 makes the record's own group names be ignored; only its tags
		// still add groups.
		if (aDefaultGroupID != -1)
		{
			boolean isFound = false;
			for (GroupModel ptr : unionGroups)
			{
				if (ptr.mID == aDefaultGroupID)
				{
					isFound = true;
					break;
				}
			}
			
			if (!isFound)
			{
				GroupModel group = new GroupModel();
				group.mID = aDefaultGroupID;
				unionGroups.add(group);
			}
		}
		else if(aModel.mWCCardRecord.mV2GroupArray.size() == 0)
		{
			for (String ptrName : aModel.mWCCardRecord.mGroupArray)
			{
				// The names Unverified and Unfiled, in any case, never become groups.
				if (ptrName.equalsIgnoreCase("Unverified") || ptrName.equalsIgnoreCase("Unfiled"))
					continue;
				
				boolean isFound = false;
				for (GroupModel ptr : unionGroups)
				{
					// Names match case-sensitively against groups already in the list, so a name
					// repeated in the record adds only one entry.
					if (ptr.mNameExt.equals(ptrName))
					{
						isFound = true;
						break;
					}
				}
	
				if (!isFound)
				{
					GroupModel group = new GroupModel();
					group.mNameExt = ptrName;
					// mName is the name with the current Unix time appended; matching in this file
					// uses mNameExt only.
					group.mName = ptrName + DateTimeUtil.getCurrentUnixTime();
					group.mID = -1;
					unionGroups.add(group);
				}
			}
		}else{
			for(WCXFModel.WCCardV2Group ptrGroup : aModel.mWCCardRecord.mV2GroupArray){
				for (String ptrName : ptrGroup.mDefaults)	
				{
					boolean isFound = false;
					for (GroupModel ptr : unionGroups)
					{
						if (ptr.mNameExt.equalsIgnoreCase(ptrName))
						{
							isFound = true;
							break;
						}
					}
		
					if (!isFound)
					{
						GroupModel group = new GroupModel();
						group.mNameExt = ptrName;
						group.mName = ptrName + DateTimeUtil.getCurrentUnixTime();
						// The four fixed names map back to IDs 4 to 7, the IDs export writes them
						// from. Callers pass these to checkGoogleGroup instead of looking them up
						// by name.
						if(ptrName.equalsIgnoreCase("My Contacts(Gmail)"))
							group.mID = 4;
						else if(ptrName.equalsIgnoreCase("Friends(Gmail)"))
							group.mID = 5;
						else if(ptrName.equalsIgnoreCase("Family(Gmail)"))
							group.mID = 6;
						else if(ptrName.equalsIgnoreCase("Coworkers(Gmail)"))
							group.mID = 7;
						else	
							group.mID = -1;
						
						unionGroups.add(group);
					}
				}
				for (String ptrName : ptrGroup.mDefines)	
				{
					boolean isFound = false;
					for (GroupModel ptr : unionGroups)
					{
						if (ptr.mNameExt.equals(ptrName))
						{
							isFound = true;
							break;
						}
					}
					if (!isFound)
					{
						GroupModel group = new GroupModel();
						group.mNameExt = ptrName;
						group.mName = ptrName + DateTimeUtil.getCurrentUnixTime();
						group.mID = -1;
						unionGroups.add(group);
					}
				}
			}
		}
		int nTagCount = 0;
		boolean hasFavorites = false;
		boolean hasUnverified = false;
		
		// A null tag name is skipped. FAVOR and unVRF each add their group at most once, and not
		// at all when that ID is already in the list, e.g. from aDBGroups.
		for (WCXFModel.WCCardTag ptrTag : aModel.mWCCardRecord.mTagArray)
		{
			if (ptrTag.mName == null)
			{
				continue;
			}
			
			if (!hasFavorites && (ptrTag.mName.equals("FAVOR")))
			{
				for (GroupModel ptr : unionGroups)
				{
					if (ptr.mID == 2)
					{
						hasFavorites = true;
						break;
					}
				}
				if(!hasFavorites)
				{
					hasFavorites = true;
					GroupModel group = new GroupModel();
					group.mID = 2;
					unionGroups.add(group);
					nTagCount++;
				}
			}
			else if (!hasUnverified && ptrTag.mName.equals("unVRF"))
			{
				for (GroupModel ptr : unionGroups)
				{
					if (ptr.mID == 3)
					{
						hasUnverified = true;		
						break;
					}
				}
				if(!hasUnverified)
				{
					hasUnverified = true;
					GroupModel group = new GroupModel();
					group.mID = 3;
					unionGroups.add(group);
					nTagCount++;
				}
			}
		}

		// nTagCount counts only groups added in the tag loop, so this holds only when the list was
		// empty before it. That includes no groups and no tags at all, where 0 equals 0 and the
		// result is [100]; a lone FAVOR tag gives [2, 100].
		if (nTagCount == unionGroups.size())
		{
			// Only tag groups were added, so also put the card in group 100
			GroupModel group = new GroupModel();
			group.mID = 100;
			unionGroups.add(group);
		}
		
		return unionGroups;
	}
	
	/**
	 * Opens the file only to read the header and returns its card count, or the negative native
	 * code from the open, the header read or the close. When the header read fails, the file is
	 * still closed and the header's error code is returned.
	 */
	public static int getWCXFRecordNumber(String aImportFilePath)
	{
		int rtn_code = 0;
		int nRecordNumber = 0;

		rtn_code = JNISDK_WCXF.OpenWCXFFile(aImportFilePath.getBytes(), 0);
		if (rtn_code >= 0)
		{
			WCXFModel wcxfmodel = new WCXFModel("Front", "Back", "Photo");
			rtn_code = JNISDK_WCXF.GetRootInfo(wcxfmodel);
			if (rtn_code >= 0)
			{
				rtn_code = JNISDK_WCXF.CloseWCXFFile(0);
				if (rtn_code >= 0)
				{
					nRecordNumber = wcxfmodel.mWCXFHeaderInfo.mCardCount;
				}
			}
			else
			{
				JNISDK_WCXF.CloseWCXFFile(0);
			}
		}
		
		if (rtn_code >= 0)
			rtn_code = nRecordNumber;
		return rtn_code;
	}
	
	/**
	 * Changes only names whose first and last are both empty and whose full name is non-empty.
	 * Names that hasHanzi accepts are split by character: one character is all first name; two
	 * give last = char 0 and first = char 1; three give last = char 0 and first = chars 1 and 2.
	 * Longer ones take chars 0 and 1 as last and the rest as first, e.g. a 5-character name gets a
	 * last name of 2 and a first name of 3.
	 */
	private static void splitOnlyFullName(WCXFModel aWCXFModel)
	{
		String ptrFirstName, ptrLastName, ptrFullName;
		
		for (WCXFModel.WCCardName ptr : aWCXFModel.mWCCardRecord.mNameArray)
		{
			ptrFirstName = ptr.mFirst;
			ptrLastName = ptr.mLast;
			ptrFullName = ptr.mFull;
			
			if ((ptrFirstName == null || ptrFirstName.length() == 0) && (ptrLastName == null || ptrLastName.length() == 0))
			{
				if (ptrFullName != null && ptrFullName.length() > 0)
				{
					if(hasHanzi(ptrFullName)){	
					
						if(ptrFullName.length()==1){
							ptr.mFirst = ptrFullName;
						}
						else if(ptrFullName.length()==2){
							ptr.mFirst = String.valueOf(ptrFullName.toCharArray()[1]);
							ptr.mLast = String.valueOf(ptrFullName.toCharArray()[0]);
						}else if(ptrFullName.length()==3){
							ptr.mFirst = String.valueOf(ptrFullName.toCharArray()[1]);
							ptr.mFirst += ptrFullName.toCharArray()[2];
							ptr.mLast = String.valueOf(ptrFullName.toCharArray()[0]);
						}else if(ptrFullName.length()>3){
							ptr.mFirst = "";
							for(int j=2;j<ptrFullName.length();j++){
								ptr.mFirst += ptrFullName.toCharArray()[j];
							}
							ptr.mLast = String.valueOf(ptrFullName.toCharArray()[0]);
							ptr.mLast += ptrFullName.toCharArray()[1];
						}
					
					}else{
						// Splits on single spaces: one word is the first name and two are first
						// and last. Words after the second are appended to last with no space, so
						// A B C gives first A and last BC. Consecutive spaces produce empty words.
						String [] getSplitName = ptrFullName.split(" ");
						
						if(getSplitName.length == 1){
							ptr.mFirst = getSplitName[0];
						}
						else if(getSplitName.length == 2){
							ptr.mFirst = getSplitName[0];
							ptr.mLast = getSplitName[1];
						}else{
							ptr.mFirst = getSplitName[0];
							ptr.mLast = getSplitName[1];
							for(int j=2;j<getSplitName.length;j++){
								ptr.mLast += getSplitName[j];
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * True when any character lies from 0x4E00 to 0x9FA5; the loop keeps scanning after a match,
	 * so the whole string is always read.
	 */
	private static boolean hasHanzi(String aName)
	{
		boolean hasHanzi=false;
		for(char ptrChar :aName.toCharArray()){
			if(ptrChar>=0x4E00&&ptrChar<=0x9FA5)
				hasHanzi=true;
		}
		return hasHanzi;
	}
}
