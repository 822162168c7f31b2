/*
 * Static data-access helpers that read and write business cards through the shared SQLite
 * connection mSQL inherited from DatabaseBase. The tables work together as follows. WCCard holds
 * one row per card per group, all carrying the same summary columns. WCCardField holds each card's
 * typed field rows. Favorites holds order and preferred action for group 2 cards. The batch tables
 * are cleared alongside. insertCompletedCard splits a CardModel into field rows, derives the
 * WCCard summary columns and records some fields through Batch; queryCompletedCard reverses that
 * split before CardModelManager.createNormalizedFields rebuilds the model. List queries page
 * through WCCard, give each card an index letter from its section titles and sort with a
 * comparator chosen by sort language, while the duplicate finder groups cards by name plus shared
 * contact data or by identical field signatures.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TimeZone;

public class Card extends DatabaseBase
{
	/**
	 * Page size for the "LIMIT offset, count" clauses used when walking WCCard in chunks. With
	 * 25000 rows, querySimpleCardList issues three page queries at offsets 0, 10000 and 20000, and
	 * the last page returns 5000 rows. upgradeSimpleCards and queryUnverifiedCardList page with
	 * the same step.
	 */
	private static final int QUERY_AMOUNT_LIMIT = 10000;
	/**
	 * Cap on the number of rows queryRecentContacts returns, applied through its LIMIT clause
	 * after the rows are ordered by LastActionTime, newest first.
	 */
	private static final int QUERY_AMOUNT_LIMIT_RECENT_CONTACTS = 20;
    
	/** Fill simple card information from the cursor **/
	private static void querySimpleCard( CardModel aCardModel, Context aContext, Cursor aCursor )
	{
		// Copies the row the cursor is currently on into the given model. The caller must have
		// positioned the cursor and stays responsible for closing it. Columns are looked up by
		// name through getStringByColumnName and getIntByColumnName, so the same helper serves
		// both "SELECT *" cursors and the narrower column lists of queryRecentContacts.
		aCardModel.mID = getStringByColumnName(aCursor, "CardID");
		aCardModel.mFirstName = getStringByColumnName(aCursor, "FirstName");
		aCardModel.mLastName = getStringByColumnName(aCursor, "LastName");
		// The display name is not read from the DisplayName column. It is rebuilt through
		// getCombinedFullName from first and last name with an empty middle part, so it can differ
		// from the stored DisplayName, which insertCompletedCard builds with the middle part
		// mData[2].
		aCardModel.mDisplayName = CardModelManager.getCombinedFullName(aContext, aCardModel.mFirstName, "", aCardModel.mLastName);
		aCardModel.mDisplayCompany = getStringByColumnName(aCursor, "DisplayCompany");
		aCardModel.mDisplayAddress = getStringByColumnName(aCursor, "DisplayAddress");
		aCardModel.mDisplayGPS = getStringByColumnName(aCursor, "DisplayGPS");
		aCardModel.mFirstNameSectionTitle = getStringByColumnName(aCursor, "FirstNameSectionTitle");
		aCardModel.mLastNameSectionTitle = getStringByColumnName(aCursor, "LastNameSectionTitle");
		aCardModel.mCompanySectionTitle = getStringByColumnName(aCursor, "CompanySectionTitle");
		
		// Times stay as the strings stored in the table, normally in the yyyy-MM-dd'T'HH:mm:ss'Z'
		// pattern the update methods write. Nothing is parsed here.
		aCardModel.mCreatedTime = getStringByColumnName(aCursor, "CreateTime");	            		
		aCardModel.mModifiedTime = getStringByColumnName(aCursor, "ModifiedTime");
		aCardModel.mRecognizedTime = getStringByColumnName(aCursor, "RecognizedTime");
		aCardModel.mFrontRecognizedLang = getStringByColumnName(aCursor, "FrontRecogLang");
		aCardModel.mRearRecognizedLang = getStringByColumnName(aCursor, "RearRecogLang");
		
		// LastAction is read as an int. updateLastAction stamps it together with LastActionTime,
		// and queryRecentContacts only returns rows whose LastAction is non-zero.
		aCardModel.mLastAction = getIntByColumnName(aCursor, "LastAction");
		aCardModel.mLastActionTime = getStringByColumnName(aCursor, "LastActionTime");
		aCardModel.mDisplayJobTitle = getStringByColumnName(aCursor, "DisplayJobTitle");
		aCardModel.mRawContactID = getStringByColumnName( aCursor, "RawContactID" );

		// Reserved1 receives the map position written by updateGPSOfCard for any provider other
		// than 1. Reserved2 receives mData[5] of the main address field, which
		// updateDisplayAddressByAddressField treats as the country code.
		aCardModel.mReserved1 = getStringByColumnName( aCursor, "Reserved1" );
		aCardModel.mReserved2 = getStringByColumnName( aCursor, "Reserved2" );
	}
	
	/** Create simple card information from the cursor **/
    private static CardModel querySimpleCard( Context aContext, Cursor aCursor )
    {
    	// A fresh model is allocated for every row, so list builders can add the result directly
    	// without rows sharing any state.
    	CardModel ptrCardModel = new CardModel();
    	
    	querySimpleCard( ptrCardModel, aContext, aCursor );
    	
        return ptrCardModel;
    }
	
    /** Search simple card information by specify card id **/
    public static CardModel querySimpleCard( Context aContext, String aCardID )
    {
    	// Returns an empty CardModel, never null, both when there is no connection and when no row
    	// matches. A caller cannot tell a miss from a null result and has to look at the model's
    	// contents instead.
    	CardModel ptrCardModel = new CardModel();
    	
        // Check SQLite connection
        if (mSQL != null)
        {
        	// A card can have several WCCard rows, one per group. Only the first row returned is
        	// read, which is enough because insertCompletedCard writes identical summary columns
        	// to every group row and the update methods match on CardID alone.
        	Cursor ptrCursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { aCardID });
        	
        	if (ptrCursorOfCard != null)
        	{
        		if (ptrCursorOfCard.moveToFirst())
        		{
        			ptrCardModel = querySimpleCard( aContext, ptrCursorOfCard );
        		}
        		
        		ptrCursorOfCard.close();
            }
        }
        
        return ptrCardModel;
    }
	
    /** Search simple card information by specify card id **/
    public static CardModel querySimpleCard( Context aContext, String aCardID, int aSortType )
    {
    	// Performs the same lookup as the two-argument overload. For sort types 0 (name) and 1
    	// (company) it also derives mLetter, the index bucket the card falls into in a sectioned
    	// list. Any other sort type leaves mLetter untouched. The derivation mirrors the per-row
    	// logic in querySimpleCardList, so both give a card the same bucket.
    	CardModel ptrCardModel = new CardModel();
    	
        // Check SQLite connection
        if (mSQL != null)
        {
        	// App version 0 is handled as the western build. In that build the western name order
        	// is applied to every card. Other builds choose the eastern or western order per card,
        	// depending on whether its display name contains CJK characters.
        	boolean ptrIsWestVersion = VersionManager.getAppVersion(aContext) == 0;   	        
  
    		int ptrWeskNameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
			int ptrEastNameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(aContext);

        	Cursor ptrCursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { aCardID });
        	
        	if (ptrCursorOfCard != null)
        	{
        		if (ptrCursorOfCard.moveToFirst())
        		{
        			ptrCardModel = querySimpleCard( aContext, ptrCursorOfCard );
        			
        			switch (aSortType)
        			{
        				case 0:
        				case 1:
        				{
        					// Get the sort index language
        					int ptrSortLanguage = CardModelManager.getSortLangFromIndexMode(aContext);
        					String ptrSection = "";
        					
        					switch ( aSortType )
        					{   
        						case 1:
        						
        							ptrSection = ptrCardModel.mCompanySectionTitle;
        							
        							break;
        						
        						case 0:
        							
        							// Holds the section title of the other name part. It is used
        							// as a fallback when the preferred part has no usable
        							// character at this sort-language position.
        							String ptrSecondSection = "";
        				        	
        				             // Get the sort title
        				            if (ptrIsWestVersion == true)
        				            {
		        				         
        				            	// Name order 0 indexes by the first-name section and order
        				            	// 1 by the last-name section. Any other value leaves both
        				            	// sections empty, so the card ends up in the '#' bucket.
        				            	switch (ptrWeskNameOrder)
        				            	{
        				        			case 0:
        				        			{
        				        				ptrSection = ptrCardModel.mFirstNameSectionTitle;
        				        				ptrSecondSection = ptrCardModel.mLastNameSectionTitle;
        				        				break;
        				        			}
        				        			case 1:
        				        			{
        				        				ptrSection = ptrCardModel.mLastNameSectionTitle;
        				        				ptrSecondSection = ptrCardModel.mFirstNameSectionTitle;
        				        				break;
        				        			}
        				        			default:
        				        			{
        				        				break;
        				        			}
        				        		}
        				         
        				            } 
        				            else
        				            {
        				            	// Check does the string contains any CJK char?
        				            	boolean isCJK = CardModelManager.isCJKString(ptrCardModel.mDisplayName);
        					            
        				            	if (isCJK == true)
        				            	{       				            	
	        				            	switch (ptrEastNameOrder)
		        				        	{
		        				        		case 0:
		        				        		{
		        				        			ptrSection = ptrCardModel.mFirstNameSectionTitle;
		        				        			ptrSecondSection = ptrCardModel.mLastNameSectionTitle;
		        				        			break;
		        				        		}
		        				        		case 1:
		        				        		{
		        				        			ptrSection = ptrCardModel.mLastNameSectionTitle;
		        				        			ptrSecondSection = ptrCardModel.mFirstNameSectionTitle;
		        				        			break;
		        				        		}
		        				        		default:
		        				        		{
		        				        			break;
		        				        		}
		        				        	}
        				            	}
        				            	else
        				            	{
        				            		switch (ptrWeskNameOrder)
                				        	{
                				        		case 0:
                				        		{
                				        			ptrSection = ptrCardModel.mFirstNameSectionTitle;
                				        			ptrSecondSection = ptrCardModel.mLastNameSectionTitle;
                				        			break;
                				        		}
                				        		case 1:
                				        		{
                				        			ptrSection = ptrCardModel.mLastNameSectionTitle;
                				        			ptrSecondSection = ptrCardModel.mFirstNameSectionTitle;
                				        			break;
                				        		}
                				        		default:
                				        		{
                				        			break;
                				        		}
                				        	}
        				            	}
        				            }
                					// Fallback rule: if the preferred section is long enough but
                					// holds the 0xFFFF sentinel at this position, or if it is too
                					// short to have that position at all, the other name part is
                					// used. For example, with last-name order and a card whose
                					// last name is empty, LastNameSectionTitle has length 0, so
                					// the first-name section decides the letter.
                					if ( ptrSection != null && ptrSection.length() > ptrSortLanguage )
                					{
                						if ( ptrSection.charAt(ptrSortLanguage) == (char) 0xffff )
                							ptrSection = ptrSecondSection;
                					} else if ( ptrSecondSection != null && ptrSecondSection.length() > ptrSortLanguage ) {
                						ptrSection = ptrSecondSection;
                					}
        							
        							break;
        						
        						default:
        						
        							break;
        					}
        					
        					// '#' is the default bucket. Any path below that assigns no letter, or
        					// assigns null, ends up as '#'.
        					String ptrIndexLetter = "#";
        		            
        					// first section 
        		            if (ptrSection != null && ptrSection.length() > 0)
        		            {
        		            	// Both the raw and the upper-cased character at the sort-language
        		            	// position are taken. Latin letters are tested in upper case, so
        		            	// 'a' and 'A' both land in bucket 'A'. The other character ranges
        		            	// are tested on the raw character.
        		            	char ptrCharInSection = ptrSection.charAt(ptrSortLanguage);
        		            	char ptrUpperCharInSection = ptrSection.toUpperCase().charAt(ptrSortLanguage);
        		            	
        		            	switch(ptrSortLanguage)
        		            	{
        		            		// The default branch covers index 0 and any index not listed.
        		            		// Only the Latin letters A to Z produce a bucket; everything
        		            		// else stays '#'.
        		            		default:
        		            		{
        		            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
        		            			{
        		            				ptrIndexLetter = ptrUpperCharInSection + "";
        		            			}   		            			
        		            			break;
        		            		}
        		            		// Index 1, the one the comparator switch below labels Korean.
        		            		// Latin letters are taken first. Characters 12593 to 12622
        		            		// become their own bucket. Characters 0xAC00 to 0xD7AF are
        		            		// mapped through JNISDK_PHONETIC.KSFindVoice, and a 0xFFFF
        		            		// reply is treated as no mapping, so the letter stays '#'.
        		            		case 1:
        		            		{
        		            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
        		            			{
        		            				ptrIndexLetter = ptrUpperCharInSection + "";
        		            			}
        		            			else if (ptrCharInSection >= 12593 && ptrCharInSection <= 12622)
        		            			{
        		            				ptrIndexLetter = ptrCharInSection + "";
        		            			}
        		            			else if (ptrCharInSection >= 0xAC00 && ptrCharInSection <= 0xD7AF)
        		            			{
        		            				char ptrVoice = JNISDK_PHONETIC.KSFindVoice(ptrCharInSection, 0);
        		            				if (ptrVoice != 0xFFFF)
        		            				{
        		            					ptrIndexLetter = ptrVoice + "";
        		            				}
        		            			}
        		            			
        		            			break;
        		            		}
        		            		// Index 2, labelled Hiragana in the comparator switch. Latin
        		            		// letters are upper-cased, and characters 12354 to 12435 are
        		            		// kept as their own bucket.
        		            		case 2:
        		            		{
        		            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
        		            			{
        		            				ptrIndexLetter = ptrUpperCharInSection + "";
        		            			}
        		            			else if (ptrCharInSection >= 12354 && ptrCharInSection <= 12435)
        		            			{
        		            				ptrIndexLetter = ptrCharInSection + "";
        		            			}
        		            			
        		            			break;
        		            		}
        		            		// Index 3, labelled Zhuyin in the comparator switch. Latin
        		            		// letters are upper-cased, and characters 12549 to 12585 are
        		            		// kept as their own bucket.
        		            		case 3:
        		            		{
        		            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
        		            			{
        		            				ptrIndexLetter = ptrUpperCharInSection + "";
        		            			}
        		            			else if (ptrCharInSection >= 12549 && ptrCharInSection <= 12585)
        		            			{
        		            				ptrIndexLetter = ptrCharInSection + "";
        		            			}
        		            			break;
        		            		}
        		            		// Index 4, labelled Pinyin in the comparator switch. The
        		            		// section character is used only when the first character of
        		            		// the company (sort type 1) or of the display name (sort type
        		            		// 0) lies in 0x4E00 to 0x9FA5. There is no Latin test here, so
        		            		// a card whose company or name starts with a Latin letter
        		            		// stays in '#' under this index.
        		            		case 4:
        		            		{       		
        		            			if (aSortType == 1)
        		            			{
	            		        			if (StringUtil.isValid(ptrCardModel.mDisplayCompany) == true)
	            		        			{
	            		        				char ptrFirstChar = ptrCardModel.mDisplayCompany.charAt(0);
	            		        				
	            		        				if (ptrFirstChar >= 0x4e00 && ptrFirstChar <= 0x9fa5)
	            		        				{
	            		        					ptrIndexLetter = ptrCharInSection + "";
	            		        				}
	            		        			}
	        		            		}
        		            			else if (StringUtil.isValid(ptrCardModel.mDisplayName) == true)
        		            			{
        		            				char ptrFirstChar = ptrCardModel.mDisplayName.charAt(0);

	        		            			if (ptrFirstChar >= 0x4e00 && ptrFirstChar <= 0x9fa5)
	        		            			{
	        		            				ptrIndexLetter = ptrCharInSection + "";
	        		            			}
        		            			}
        		            			
        		            			break;
        		            		}
        		            		// Index 5, labelled stroke in the comparator switch. A literal
        		            		// '#' stays '#' and Latin letters are upper-cased. Characters
        		            		// 1 to 0x30 become their own bucket, but only while the
        		            		// company or display name starts in 0x4E00 to 0x9FA5.
        		            		// Otherwise the letter is set to null and falls back to '#'
        		            		// below.
        		            		case 5:
        		            		{	
        		            			if (ptrCharInSection == '#')
        		            			{
        		            				ptrIndexLetter = "#";
        		            			}
        		            			else if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
        		            			{
        		            				ptrIndexLetter = ptrUpperCharInSection + "";
        		            			}
        		            			else if (ptrCharInSection > 0 && ptrCharInSection <= 0x30)		// Up to '0'
        		            			{
        		            				ptrIndexLetter = new String(new char[] {ptrCharInSection});
        		            					
        		            				if (aSortType == 1)
        		            				{
	            		            			if (StringUtil.isValid(ptrCardModel.mDisplayCompany) == true)
	            		            			{
	            		            				ptrCharInSection = ptrCardModel.mDisplayCompany.charAt(0);
	                		        				
	                		        				if (ptrCharInSection < 0x4e00 || ptrCharInSection > 0x9fa5)
	                		        				{
	                		        					ptrIndexLetter = null;
	                		        				}
	        		            				}
        		            				}
        		            				else if (StringUtil.isValid(ptrCardModel.mDisplayName) == true)
        		            				{
        		            					ptrCharInSection = ptrCardModel.mDisplayName.charAt(0);
		        		            			if (ptrCharInSection < 0x4e00 || ptrCharInSection > 0x9fa5)
		        		            			{
		        		            				ptrIndexLetter = null;
		        		            			}
        		            				}
        		            			}
        		            			
        		            			break;
        		            		}
        		            	}
        		            }
        		            
        		            // Not found in map table, set default
        		            if (StringUtil.isNotEmpty(ptrIndexLetter) == false)
        		            {
        		            	ptrIndexLetter = "#";
        		            }
        					
        		            // mLetter is assigned only on this sort-type branch. The letter rules
        		            // in querySimpleCardList repeat this block, and the two copies must
        		            // change together, or a card fetched alone and the same card inside a
        		            // list will land in different buckets.
        		            ptrCardModel.mLetter = ptrIndexLetter;
		            
        					break;
        				}
        					
        				default:
        				
        					break;
        			}
        		}
        		
        		ptrCursorOfCard.close();
            }
        }
        
        return ptrCardModel;
    }
	
    /** Query card existence **/
    public static boolean queryCardExist(String aCardID, int aCategoryID)
    {
        // Check SQLite connection
        if (mSQL != null)
        {
            // Category 1 stands for all groups, so the card only has to exist. Any other category
            // also requires a WCCard row with that GroupID, because group membership is expressed
            // as one WCCard row per group.
            if (aCategoryID != 1)
            {
                 Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCard" +
                        " WHERE CardID=?" +
                        " AND GroupID = " + aCategoryID, new String[] { aCardID });

                if (cursor != null)
                {
                    // Only the row count matters. The method returns true as soon as one row
                    // matches, and the cursor is closed on both the found and the not-found path.
                    if (cursor.getCount() > 0)
                    {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
            }
            else
            {
                Cursor ptrCursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard" + 
                							" WHERE CardID=?", new String[] { aCardID });
                							
                if (ptrCursorOfCard != null)
                {
                    if (ptrCursorOfCard.getCount() > 0)
                    {
                    	ptrCursorOfCard.close();
                    	return true;
                    }
                    
                    ptrCursorOfCard.close();
                }
            }
        }

        return false;
    }
    
    /** Query recent contacts **/
    public static LinkedList<CardModel> queryRecentContacts( Context aContext )
    {
    	LinkedList<CardModel> ptrRecentContactList = new LinkedList<CardModel>();
    	
        // Check SQLite connection
        if ( mSQL != null )
        {
        	// Recent contacts are the rows whose LastAction is set and non-zero, newest
        	// LastActionTime first, capped at QUERY_AMOUNT_LIMIT_RECENT_CONTACTS. GroupID is not
        	// among the selected columns, so DISTINCT folds the identical group rows of one card
        	// into a single result row and a card in three groups is listed once.
        	String ptrSQLCommandLine = "SELECT DISTINCT";
        	ptrSQLCommandLine += " " + "CardID," + 
        						   "FirstName," +
        						   "LastName," +
        						   "DisplayCompany," +
        						   "FirstNameSectionTitle," +
    							   "LastNameSectionTitle," +
    							   "CompanySectionTitle," +
    							   "CreateTime," +
    							   "ModifiedTime," +
    							   "LastAction," +
    							   "LastActionTime," +
    							   "DisplayJobTitle" +
    			" FROM" + 
    			" " + "WCCard";
        	ptrSQLCommandLine += " WHERE" + " " + "LastAction IS NOT NULL";
        	ptrSQLCommandLine += " AND LastAction!=0";
        	ptrSQLCommandLine += " " + "ORDER BY";
        	// LastActionTime is a fixed-width yyyy-MM-dd'T'HH:mm:ss'Z' string written by
        	// updateLastAction. Descending text order is therefore also newest-first time order.
        	ptrSQLCommandLine += " " + "LastActionTime" + " DESC";
        	ptrSQLCommandLine += " LIMIT " + QUERY_AMOUNT_LIMIT_RECENT_CONTACTS;
        	
        	Cursor ptrCursorOfCard = mSQL.rawQuery(ptrSQLCommandLine, null);
        	
        	if (ptrCursorOfCard != null)
        	{
        		while (ptrCursorOfCard.moveToNext())
        		{
        			CardModel ptrCardModel = querySimpleCard( aContext, ptrCursorOfCard );
        			
        			ptrRecentContactList.add(ptrCardModel);
        		}
        		
        		ptrCursorOfCard.close();
            }
        }
        
        return ptrRecentContactList;
    }
    
	/** 
	 * Make sure every card in the favorites group has a row in the Favorites table,
	 * so that favorites can be queried in FavoritesOrder.
	 */
    public static void upgradeFavorites( Context aContext )
    {
    	// Selecting favorites from whole card table
        LinkedList<CardModel> ptrCards = querySimpleCardList(aContext, 2, false);
        
        // The list comes from querySimpleCardList with aToSort false, so it is read straight from
        // WCCard. Going through queryFavoritesInOrder would miss exactly the cards that lack a
        // Favorites row, because its join drops them. Each card still missing a row gets one
        // appended at the current maximum FavoritesOrder plus one; cards that already have a row
        // keep their order.
        for (CardModel ptrCard : ptrCards)
        {
    		// Insert favorites pref if not exist
        	insertFavoritePrefIfNotExist( ptrCard.mID );
        }
        
    }
    
    /** Query favorites in order **/
    public static LinkedList<CardModel> queryFavoritesInOrder( Context aContext )
    {
    	LinkedList<CardModel> ptrCardList = new LinkedList<CardModel>();
    	
        // Check SQLite connection
        if (mSQL != null)
        {
        	// Inner join: only cards that are in group 2 and also have a Favorites row are
        	// returned, ordered by FavoritesOrder ascending. The GroupID=2 test sits in the ON
        	// clause, so only the group-2 row of each card is joined and its other group rows
        	// never appear here.
        	String ptrSQLCommandLine = "SELECT * FROM WCCard JOIN Favorites" +
        					" ON WCCard.GroupID=2" +
        					" AND WCCard.CardID=Favorites.CardID" +
        					" ORDER BY FavoritesOrder ASC";
        	
        	Cursor ptrCursorOfCard = mSQL.rawQuery(ptrSQLCommandLine, null);
        	
        	if (ptrCursorOfCard != null)
        	{
        		while (ptrCursorOfCard.moveToNext())
            	{
        			CardModel ptrCard = querySimpleCard( aContext, ptrCursorOfCard );
        			// A PrefAction of 0 is what insertFavoritePrefIfNotExist writes for a new
        			// favorite. It is reported as 1 here, so callers never receive 0 from this
        			// method.
        			int ptrPrefAction = getIntByColumnName(ptrCursorOfCard, "PrefAction");
        			if ( ptrPrefAction == 0 )
        				ptrPrefAction = 1;        			
        			
        			ptrCard.mPrefAction = ptrPrefAction;
        			
        			ptrCardList.add(ptrCard);
            	}
        		
        		ptrCursorOfCard.close();
            }
            
        }
    	
    	return ptrCardList;
    }
    
    /** Update favorites order **/
    public static boolean updateFavoritesOrder( LinkedList<CardModel> aCards )
    {
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {
    		// Each card's list position is written as its FavoritesOrder, so a list [A, B, C]
    		// stores 0, 1 and 2. A card with no Favorites row updates nothing and turns the result
    		// false, but the loop still writes the remaining cards. With no connection the method
    		// returns false.
    		ptrIsSuccess = true;
    	
    		// For each card
    		for (int i = 0; i < aCards.size(); i++)
    		{
    			CardModel ptrCard = aCards.get(i);
    			
    			ContentValues ptrValues = new ContentValues();
    			
    			ptrValues.put("FavoritesOrder", i);
    			
    			if (mSQL.update("Favorites", ptrValues, "CardID=?", new String[] { ptrCard.mID }) <= 0)
    			{
					ptrIsSuccess = false;
    			}
    		}
        }
        
        return ptrIsSuccess;
    }
    
    /** Get max favorites order **/
	public static int getMaxFavoritesOrder()
	{
		// Get max from DB
		int ptrReturnValue = 1;
		
		// Returns 1 when there is no connection or no result row. Otherwise it returns the value
		// of SQLite's MAX over FavoritesOrder. insertFavoritePrefIfNotExist adds 1 to this, so a
		// new favorite is placed after the current last one.
		if (mSQL != null)
        {
        	String ptrCommand = "SELECT MAX(FavoritesOrder)" +
        						" FROM Favorites";
        	
        	Cursor ptrCursorOfCard = mSQL.rawQuery(ptrCommand, null);
        	
        	if (ptrCursorOfCard != null)
        	{
	            if (ptrCursorOfCard.moveToFirst())
	            {
	            	ptrReturnValue = ptrCursorOfCard.getInt(0);
	            	
	            	ptrCursorOfCard.close();
	            }
	            else
	            {
	            	ptrCursorOfCard.close();
	            }
        	}
        }
		
		return ptrReturnValue;
	}
    
    /** Get the value of the preferred action field by priority **/
    public static String queryActionFieldValuesByPriority( Context aContext, String aCardID, int aPrefAction, int... aFieldSubTypePriorities)
    {
    	// Picks a single phone number suited to the preferred action, or "" when none qualifies.
    	// Only the SMS action has selection rules. For any other action the phone rows are loaded
    	// and the cursor closed, but the result stays "".
    	String ptrValues = "";
    	
    	// Check SQLite connection
        if (mSQL != null)
        {   
        	int ptrFieldType;
        	
        	// Both branches resolve to the phone field type, so the query loads every phone row of
        	// the card whatever the action is.
        	switch (aPrefAction)
        	{
        		case CardFieldDefs.PREF_ACTION.SMS:
        			
        			ptrFieldType = CardFieldDefs.TYPE.PHONE;
        			
        			break;
        			
        		default:
        		
        			ptrFieldType = CardFieldDefs.TYPE.PHONE;
        			
        			break;
        	}        	
        	            
        	Cursor ptrCursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='" + ptrFieldType + "'", new String[] { aCardID });
  	        	        			   
        	if (ptrCursor != null)
        	{
        		ArrayList<CardFieldModel> ptrFields = new ArrayList<CardFieldModel>();
        		
        		while (ptrCursor.moveToNext())
          		{
					ptrFields.add(queryField(ptrCursor));
          		}
        		
        		ptrCursor.close();
          		
        		switch (aPrefAction)
            	{
            		case CardFieldDefs.PREF_ACTION.SMS:
            			
            			// With priorities, subtypes are tried in the order given, and the first
            			// acceptable number of the first subtype that has one wins. For example,
            			// priorities (5, 3) return a subtype-5 number even when a subtype-3 row
            			// comes earlier in the table.
            			if (aFieldSubTypePriorities != null && aFieldSubTypePriorities.length > 0)
            			{            			
	            			// For each property
		            		for (int pptyOrder : aFieldSubTypePriorities)
		            		{
		            			// Check is the value already found
		            			if (StringUtil.isValid(ptrValues) == false)
		            			{
			      					// For each field
				            		for (CardFieldModel ptrField : ptrFields)
				              		{
			      						// The break below only leaves the inner loop over fields.
			      						// The isValid check on ptrValues above is what stops later
			      						// priorities from overwriting a number that was already
			      						// found.
			      						if (ptrField.mSubtype == pptyOrder)
			      						{
			      							if (StringUtil.isValid(ptrField.mValue) == true)
			      							{
			    								// Home fax, work fax and pager numbers are skipped
			    								// as SMS targets. So is any number that
			    								// ActionManager.hasPhoneExtension reports as
			    								// carrying an extension.
			    								if(ptrField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX
			    										&& ptrField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX
			    										&& ptrField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER
			    										&& ActionManager.hasPhoneExtension(ptrField.mValue) == false)
			    								{
			    									ptrValues = ptrField.mValue;
			    									
			    									break;
			    								}
			      							}
			      						}
				              		}
		            			}
		            			
			          		}
            			}
            			else
            			{
	      					// For each field
		            		for (CardFieldModel ptrField : ptrFields)
		              		{
		            			// Without priorities, the first acceptable number in table row
		            			// order is taken, with the same exclusions as above.
		            			if (StringUtil.isValid(ptrField.mValue) == true)
    							{
		            				if(ptrField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX
    										&& ptrField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX
    										&& ptrField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.PAGER
    										&& ActionManager.hasPhoneExtension(ptrField.mValue) == false)
    								{
    									ptrValues = ptrField.mValue;
    									
    									break;
    								}
    							}
		              		}
            			}
            			
            			break;
            			
            		default:
            			
            			break;
            	}
            }
        }
        
        return ptrValues;
    }
    
    /** Get field values by priority and return **/
    public static String queryFieldValuesByPriorityToString( Context aContext, String aCardID, boolean aIsAddTypeString, int aFieldType, int... aFieldSubTypePriorities)
    {
    	// Joins the card's fields of one type into a newline-separated string. Each case below
    	// decides how a row is rendered. Types not listed, and a missing connection, return "".
    	String ptrValues = "";
    	
    	// Check SQLite connection
        if (mSQL != null)
        {         	        
        	// The type is inlined into the query while the card id is bound as an argument. Case 2
        	// runs two more queries of this shape for types 4 and 5.
        	Cursor ptrCursorOfCard = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='" + aFieldType + "'", new String[] { aCardID });
        	
        	if (ptrCursorOfCard != null)
        	{
        		ArrayList<CardFieldModel> ptrFields = new ArrayList<CardFieldModel>();
        		
        		while (ptrCursorOfCard.moveToNext())
          		{
        			ptrFields.add(queryField(ptrCursorOfCard));
          		}
        		
        		ptrCursorOfCard.close();
        		
        		// Check the field type
        		switch (aFieldType)
        		{
        			// Type 1 rows are rendered through getCombinedFullName from mData[1], mData[2]
        			// and mData[3] (the Data2 to Data4 columns), one combined name per line.
        			case 1:
        				
        				// For each field
        				for (CardFieldModel ptrFieldModel : ptrFields)
  	                	{
  							// Is not empty?
  							if (StringUtil.isValid(ptrValues) == true)
  							{
  								ptrValues += "\n";
  							}
  							
  							// Update field value by name fields
                          	ptrValues += CardModelManager.getCombinedFullName(aContext, ptrFieldModel.mData[1], 
  																					ptrFieldModel.mData[2], 
  																					ptrFieldModel.mData[3]);
  	                		
  	                	}
        				
        				break;
        				
        			// Type 6 rows are joined either in table order, when no priorities are given,
        			// or grouped by the given subtypes in that order. A row is emitted once for
        			// each priority entry that matches it, so a subtype listed twice repeats its
        			// rows.
        			case 6:
        				
        				if (aFieldSubTypePriorities == null)
        				{
        					// For each field
          	        		for (CardFieldModel ptrFieldModel : ptrFields)
    	                	{
    							// Is not empty?
    							if (StringUtil.isValid(ptrValues) == true)
    							{
    								ptrValues += "\n";
    								
    								// The "F:" and "T:" prefixes are added only right after a
    								// newline, so the first number never carries one. For example,
    								// a WORK "111" followed by a WORK_FAX "222" yields
    								// "111\nF:222". Subtypes other than fax, WORK and HOME get no
    								// prefix.
    								if (aIsAddTypeString == true)
	        						{
										switch (ptrFieldModel.mSubtype)
				        				{
				        					case CardFieldDefs.SUBTYPE.PHONE.WORK_FAX :
				        					case CardFieldDefs.SUBTYPE.PHONE.HOME_FAX :
				        					{
				        						ptrValues += "F:";
				        						break;
				        					}
				        					case CardFieldDefs.SUBTYPE.PHONE.WORK :
				        					case CardFieldDefs.SUBTYPE.PHONE.HOME :
				        					{
				        						ptrValues += "T:";
				        						break;
				        					}
				        					default:
				        					{
				        						break;
				        					}
				        				}
	    							}
    							}
    							
    	                    	ptrValues += ptrFieldModel.mValue;
    	                	}
        				}
        				else
        				{
        					// The priorities drive the outer loop, so the output is grouped by
        					// subtype in the order given. Rows whose subtype is not listed are
        					// left out entirely.
        					for (int pptyOrder : aFieldSubTypePriorities)
      	                	{
          						// For each field
              	        		for (CardFieldModel ptrFieldModel : ptrFields)
        	                	{
        	                		if (ptrFieldModel.mSubtype == pptyOrder)
        	                		{
        	                			// Is not empty?
        	    						if (StringUtil.isValid(ptrValues) == true)
        	    						{
        	    							ptrValues += "\n";
        	    							
        	    							if (aIsAddTypeString == true)
        	        						{
        										switch (ptrFieldModel.mSubtype)
        				        				{
        				        					case CardFieldDefs.SUBTYPE.PHONE.WORK_FAX :
        				        					case CardFieldDefs.SUBTYPE.PHONE.HOME_FAX :
        				        					{
        				        						ptrValues += "F:";
        				        						break;
        				        					}
        				        					case CardFieldDefs.SUBTYPE.PHONE.WORK :
        				        					case CardFieldDefs.SUBTYPE.PHONE.HOME :
        				        					{
        				        						ptrValues += "T:";
        				        						break;
        				        					}
        				        					default:
        				        					{
        				        						break;
        				        					}
        				        				}
        	    							}        	    							        	    							
        	    						}
        	    							
                                    	ptrValues += ptrFieldModel.mValue;
               		            	}
        	                	}
      	                	}
        				}
        				
        				break;
        				
        			// Types 7, 8 and 9 offer the same two orderings as type 6, but never add a
        			// type prefix.
        			case 7:
        			case 8:
        			case 9:
        				
        				if (aFieldSubTypePriorities == null)
        				{
        					// For each field
          	        		for (CardFieldModel ptrFieldModel : ptrFields)
    	                	{
    							// Is not empty?
    							if (StringUtil.isValid(ptrValues) == true)
    							{
    								ptrValues += "\n";
    							}
    							
    	                    	ptrValues += ptrFieldModel.mValue;
    	                	}
        				}
        				else
        				{
        					for (int pptyOrder : aFieldSubTypePriorities)
      	                	{
          						// For each field
              	        		for (CardFieldModel ptrFieldModel : ptrFields)
        	                	{
        	                		if (ptrFieldModel.mSubtype == pptyOrder)
        	                		{
        	                			// Is not empty?
        	    						if (StringUtil.isValid(ptrValues) == true)
        	    						{
        	    							ptrValues += "\n";
        	    						}
        	    							
                                    	ptrValues += ptrFieldModel.mValue;
               		            	}
        	                	}
      	                	}
        				}
        				
        				break;
        				
        			// Type 2 rows are paired by position with the card's type 4 and type 5 rows,
        			// which are read with two extra queries. Only min(count2, count4, count5)
        			// triples are produced. For example, with two type-2 rows, two type-4 rows and
        			// one type-5 row, only the first triple appears. Each non-empty value of a
        			// triple goes on its own line.
        			case 2:
        				
      					ArrayList<CardFieldModel> ptrDepartmentFields = new ArrayList<CardFieldModel>();
    		        		
      					Cursor ptrCursorOfDepartment = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='" + 4 + "'", new String[] { aCardID });
        	  	        			   
      					if (ptrCursorOfDepartment != null)
      					{
      						while (ptrCursorOfDepartment.moveToNext())
              				{
              					ptrDepartmentFields.add(queryField(ptrCursorOfDepartment));
              				}
      						
      						ptrCursorOfDepartment.close();
      					}
      					
      					ArrayList<CardFieldModel> ptrJobTitleFields = new ArrayList<CardFieldModel>();
    		        		
      					Cursor ptrCursorOfJobTitle = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='" + 5 + "'", new String[] { aCardID });
        	  	        			   
      					if (ptrCursorOfJobTitle != null)
      					{
      						while (ptrCursorOfJobTitle.moveToNext())
              				{
              					ptrJobTitleFields.add(queryField(ptrCursorOfJobTitle));
              				}
      						
      						ptrCursorOfJobTitle.close();
      					}
      					   
      					// Check minimum array length
      					int ptrMinLength = Math.min(ptrFields.size(), (Math.min(ptrDepartmentFields.size(), ptrJobTitleFields.size())));
      					
      					// For each job title
      					for (int i = 0; i < ptrMinLength; i++)
        	            {
        	            	CardFieldModel ptrJobTitle = null;
        	            	CardFieldModel ptrDepartment = null;
        	            	CardFieldModel ptrCompany = null;
        	            	
        	            	// Get the company
        	            	ptrCompany = ptrFields.get(i);
        	            	
        	            	// Get the department
        	            	ptrDepartment = ptrDepartmentFields.get(i);
        	            	
        	            	// Get the job title
        	            	ptrJobTitle = ptrJobTitleFields.get(i);
        	            	
        	            	if (StringUtil.isValid(ptrCompany.mValue) == true)
                        	{
        	            		if (StringUtil.isValid(ptrValues) == true)
        						{
        							ptrValues += "\n";
        						}
        	            		
        	            		ptrValues += ptrCompany.mValue;
                        	}
        	            	
        	            	// Check is department not empty?
        	            	if (StringUtil.isValid(ptrDepartment.mValue) == true)
        	            	{
        	            		if (StringUtil.isValid(ptrValues) == true)
        						{
        							ptrValues += "\n";
        						}
        	            		
        	            		ptrValues += ptrDepartment.mValue;
        	            	}
        	            	
        	            	// Check is job title not empty?
        	            	if (StringUtil.isValid(ptrJobTitle.mValue) == true)
        	            	{
        	            		if (StringUtil.isValid(ptrValues) == true)
        						{
        							ptrValues += "\n";
        						}
        	            		
        	            		ptrValues += ptrJobTitle.mValue;
        	            	}
        	            	 	
        	            }
      					
        				break;
        				
        			// Type 3 rows are rendered with getCombinedFullAddress over the whole mData
        			// array, one address per line.
        			case 3:
        				
    					// For each field
        				for (CardFieldModel ptrFieldModel : ptrFields)
  	                	{
  							// Is not empty?
  							if (StringUtil.isValid(ptrValues) == true)
  							{
  								ptrValues += "\n";
  							}
  							
                        	ptrValues += CardModelManager.getCombinedFullAddress(ptrFieldModel.mData);
  	                	}
  	            								
  						break;
  						
  					default:
  						
  						break;
        		}
        	}
        }
        
        return ptrValues;
    }
    
    /** Insert field **/
    public static boolean insertField( CardFieldModel aField )
    {
    	// Writes one WCCardField row from every column of the model. mData must hold at least 13
    	// entries and mSyncData at least 4. The caller chooses the FieldID, normally
    	// getMaxFieldID() + 1 or a running counter. Returns false when there is no connection or
    	// the insert fails.
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {   
        	ptrIsSuccess = true;
              
            ContentValues ptrValues = new ContentValues();
            
            ptrValues.clear();
        	
        	ptrValues.put("CardID", aField.mCardID);
			ptrValues.put("FieldID", aField.mID);
			ptrValues.put("FieldSource", aField.mSource);
			ptrValues.put("FieldType", aField.mType);
			ptrValues.put("FieldSubtype", aField.mSubtype);
			ptrValues.put("FieldOrder", aField.mOrder);
			ptrValues.put("MainField", aField.mIsMain);
			ptrValues.put("FieldValue", aField.mValue);
			ptrValues.put("Data1", aField.mData[0]);
			ptrValues.put("Data2", aField.mData[1]);
			ptrValues.put("Data3", aField.mData[2]);
			ptrValues.put("Data4", aField.mData[3]);
			ptrValues.put("Data5", aField.mData[4]);
			ptrValues.put("Data6", aField.mData[5]);
			ptrValues.put("Data7", aField.mData[6]);
			ptrValues.put("Data8", aField.mData[7]);
			ptrValues.put("Data9", aField.mData[8]);
			ptrValues.put("Data10", aField.mData[9]);
			ptrValues.put("Data11", aField.mData[10]);
			ptrValues.put("Data12", aField.mData[11]);
			ptrValues.put("Data13", aField.mData[12]);
			ptrValues.put("ValueType", aField.mValueType);
			ptrValues.put("data_sync1", aField.mSyncData[0]);
			ptrValues.put("data_sync2", aField.mSyncData[1]);
			ptrValues.put("data_sync3", aField.mSyncData[2]);
			ptrValues.put("data_sync4", aField.mSyncData[3]);
			
			// SQLiteDatabase.insert returns the new row id, or -1 on error. Any value at or below
			// 0 is treated as failure here.
			if (mSQL.insert("WCCardField", null, ptrValues) <= 0)
			{
				ptrIsSuccess = false;
			}    		    	
        }
		
        return ptrIsSuccess;
    }
    
    /** Delete fields by card id and field type **/
    public static boolean deleteFields( String aCardID, int aCardType)
    {
    	// Deletes every row of the card whose FieldType equals aCardType. The method returns true
    	// only when at least one row was removed, so a card that had no such rows reports false.
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {        			
			if (mSQL.delete("WCCardField", "CardID=?" + " AND FieldType='" + aCardType + "'", new String[] { aCardID }) > 0)
			{
				ptrIsSuccess = true;
			}
        }
		
        return ptrIsSuccess;
    }
    
    /** Read a field from the current cursor row **/
	private static CardFieldModel queryField(Cursor aCursor)
	{
		// Maps the WCCardField row the cursor is on into a new CardFieldModel; the caller moves
		// and closes the cursor. mRect and the department and job-title sync arrays have no
		// columns in this table and are not read.
		CardFieldModel ptrField = new CardFieldModel();	
		
		ptrField.mCardID = aCursor.getString( aCursor.getColumnIndex("CardID"));
		ptrField.mID = aCursor.getInt( aCursor.getColumnIndex("FieldID"));
		ptrField.mSource = aCursor.getInt( aCursor.getColumnIndex("FieldSource"));
		ptrField.mType = aCursor.getInt( aCursor.getColumnIndex("FieldType"));
		ptrField.mSubtype = aCursor.getInt( aCursor.getColumnIndex("FieldSubtype"));
		ptrField.mOrder = aCursor.getInt( aCursor.getColumnIndex("FieldOrder"));
		ptrField.mIsMain = aCursor.getInt( aCursor.getColumnIndex("MainField")) > 0;
		ptrField.mValue = aCursor.getString( aCursor.getColumnIndex("FieldValue"));
		ptrField.mData[0] = aCursor.getString( aCursor.getColumnIndex("Data1"));
		ptrField.mData[1] = aCursor.getString( aCursor.getColumnIndex("Data2"));
		ptrField.mData[2] = aCursor.getString( aCursor.getColumnIndex("Data3"));
		ptrField.mData[3] = aCursor.getString( aCursor.getColumnIndex("Data4"));
		ptrField.mData[4] = aCursor.getString( aCursor.getColumnIndex("Data5"));
		ptrField.mData[5] = aCursor.getString( aCursor.getColumnIndex("Data6"));
		ptrField.mData[6] = aCursor.getString( aCursor.getColumnIndex("Data7"));
		ptrField.mData[7] = aCursor.getString( aCursor.getColumnIndex("Data8"));
		ptrField.mData[8] = aCursor.getString( aCursor.getColumnIndex("Data9"));
		ptrField.mData[9] = aCursor.getString( aCursor.getColumnIndex("Data10"));
		ptrField.mData[10] = aCursor.getString( aCursor.getColumnIndex("Data11"));
		ptrField.mData[11] = aCursor.getString( aCursor.getColumnIndex("Data12"));
		ptrField.mData[12] = aCursor.getString( aCursor.getColumnIndex("Data13"));
		ptrField.mValueType = aCursor.getInt( aCursor.getColumnIndex("ValueType"));
		ptrField.mSyncData[0] = aCursor.getString(aCursor.getColumnIndex("data_sync1"));
		ptrField.mSyncData[1] = aCursor.getString(aCursor.getColumnIndex("data_sync2"));
		ptrField.mSyncData[2] = aCursor.getString(aCursor.getColumnIndex("data_sync3"));
		ptrField.mSyncData[3] = aCursor.getString(aCursor.getColumnIndex("data_sync4"));
		
		// FieldValue and Data1 to Data13 pass through StringUtil.filterNull, the same filter
		// updateField applies when writing. The four data_sync columns are kept as read.
		ptrField.mValue = StringUtil.filterNull(ptrField.mValue);
		
		for (int i = 0; i < 13; i++)
		{
			ptrField.mData[i] = StringUtil.filterNull(ptrField.mData[i]);
		}
		
		return ptrField;
	}
	
    /** Update fields order and the display values of the card **/
    public static boolean updateFieldsOrder( Context aContext, String aCardID, ArrayList<CardFieldModel> aFields )
    {
    	// Rewrites FieldOrder and MainField from each field's list position, so index 0 becomes
    	// the main field. It then refreshes the WCCard summary columns, depending on the type of
    	// the first field. A null or empty list changes nothing and returns false.
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {	
        	if (aFields != null && aFields.size() > 0)
        	{
        		
        		ptrIsSuccess = true;
        	
        		// For each field
	            for (int i = 0; i < aFields.size(); i++)
	            {
	            	CardFieldModel ptrCompany = aFields.get(i);
	                
	            	// Type 100 has no row of its own. Its company, department and job-title rows
	            	// share the combination id stored in Data11 (see insertCompletedCard), so all
	            	// three are updated together by Data11. Single quotes in the id are doubled
	            	// because the id is placed inside the SQL text.
	            	if (ptrCompany.mType == 100)
            		{
	            		ContentValues ptrValues = new ContentValues();
	            		
	            		ptrValues.put("MainField", i == 0);
	            		ptrValues.put("FieldOrder", i);
	            		
	            		String ptrCombinationID = ptrCompany.mData[10].replace("'", "''");
	            		
	            		// Update all fields of the organization
	    				if (mSQL.update("WCCardField", ptrValues, "Data11='" + ptrCombinationID + "'", null) <= 0)
	    				{
	    					ptrIsSuccess = false;
	    				}
            		}
	            	else
	            	{
	            		ContentValues ptrValues = new ContentValues();
	            		
	            		ptrValues.put("MainField", i == 0);
	            		ptrValues.put("FieldOrder", i);
	            		
	    				// Any other field is matched by its FieldID together with its own card id.
	    				if (mSQL.update("WCCardField", ptrValues, "FieldID='" + ptrCompany.mID + "'" + 
						    										" AND CardID=?", new String[] { ptrCompany.mCardID }) <= 0)
	    				{
	    					ptrIsSuccess = false;
	    				}
	            	}
	            }
	            
	            // Update display values in WCCard
        		switch (aFields.get(0).mType)
        		{
        			// Case 1: names and section titles are recomputed from the new first field
        			// through updateDisplayNameByNameField on a temporary model, then written to
        			// every WCCard row of aCardID. The helper also rewrites aFields.get(0).mValue
        			// in memory, and that new value is not stored by this method.
        			case 1:
        				
        				// Create a card
	            		CardModel ptrCard = new CardModel();
	            		
	            		// Update field value by name fields
	            		updateDisplayNameByNameField( aContext, ptrCard, aFields.get(0), true );
  	                	
                    	ContentValues ptrValues = new ContentValues();
                    	
                    	ptrValues.put("DisplayName", ptrCard.mDisplayName);
                    	ptrValues.put("FirstName", ptrCard.mFirstName);
                    	ptrValues.put("LastName", ptrCard.mLastName);
                    	ptrValues.put("FirstNameSectionTitle", ptrCard.mFirstNameSectionTitle);
                    	ptrValues.put("LastNameSectionTitle", ptrCard.mLastNameSectionTitle);
                    	ptrValues.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                    	
                    	if (mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID }) <= 0)
                    	{
                    		ptrIsSuccess = false;
                    	}
          				
        				break;
        				
        			// Case 100: the new first organization supplies DisplayCompany,
        			// DisplayJobTitle and CompanySectionTitle through
        			// updateDisplayCompanyByOrganizationField, along with a fresh ModifiedTime.
        			case 100:
        				
	            		// Create a card
	            		CardModel ptrCardModel = new CardModel();
	            		
	            		// Update display company
	            		updateDisplayCompanyByOrganizationField( aContext, ptrCardModel, aFields.get(0));
  	                	
                    	ContentValues ptrCardValues = new ContentValues();
                    	
                    	ptrCardValues.put("DisplayCompany", ptrCardModel.mDisplayCompany);
                    	ptrCardValues.put("DisplayJobTitle", ptrCardModel.mDisplayJobTitle);
                    	ptrCardValues.put("CompanySectionTitle", ptrCardModel.mCompanySectionTitle);
                    	ptrCardValues.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                    	
                    	if (mSQL.update("WCCard", ptrCardValues, "CardID=?", new String[] { aCardID }) <= 0)
                    	{
                    		ptrIsSuccess = false;
                    	}
          				
        				break;
        				
        			// Case 3: the new first address becomes DisplayAddress. DisplayGPS and
        			// Reserved1 are reset to 0, which drops any position stored for the old
        			// address, and Reserved2 takes mData[5]. Other first-field types update only
        			// the field rows.
        			case 3:
        				
        				ContentValues ptrAddressValues = new ContentValues();
                    	
                    	ptrAddressValues.put("DisplayAddress", CardModelManager.getMapSearchableAddress(aFields.get(0).mData));
                    	ptrAddressValues.put("DisplayGPS", 0);
                    	ptrAddressValues.put("Reserved1", 0);
                    	ptrAddressValues.put("Reserved2", aFields.get(0).mData[5]);
                    	ptrAddressValues.put("ModifiedTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                    	
                    	if (mSQL.update("WCCard", ptrAddressValues, "CardID=?", new String[] { aCardID }) <= 0)
                    	{
                    		ptrIsSuccess = false;
                    	}
        				
        				break;
        				
        			default:
        				
        				break;
        		}
        	}
        }
		
        return ptrIsSuccess;
    }
    
    /** Get max field id **/
	public static int getMaxFieldID()
	{
		// Get max from DB
		int ptrReturnValue = 1;
		
		if (mSQL != null)
        {
        	// Field ids are drawn from one sequence shared by WCCardField and WCCardField_Batch,
        	// so the maximum is taken over both tables through UNION ALL. Callers add 1 to get a
        	// new id. When there is no connection or no result row the method returns 1, so the
        	// first id handed out in that case is 2.
        	String ptrCommand = "SELECT MAX(FieldID)" +
        						" FROM (SELECT FieldID FROM WCCardField" + 
        								" UNION ALL" +
        								" SELECT FieldID FROM WCCardField_Batch)";
        	
        	Cursor ptrCursorOfCard = mSQL.rawQuery(ptrCommand, null);
        	
        	if (ptrCursorOfCard != null)
        	{
	            if (ptrCursorOfCard.moveToFirst())
	            {
	            	ptrReturnValue = ptrCursorOfCard.getInt(0);
	            	
	            	ptrCursorOfCard.close();
	            }
	            else
	            {
	            	ptrCursorOfCard.close();
	            }
        	}
        }
		
		return ptrReturnValue;
	}
	
	 /** Update field **/
    public static void updateField( CardFieldModel aFields )
    {
    	// Check SQLite connection
        if (mSQL != null && aFields != null)
        {   
        	// Replaces every column of the row matched by FieldID and CardID, running every string
        	// through filterNull, and rewrites CardID and FieldID with their current values. If no
        	// row matches, nothing happens and nothing is reported.
        	ContentValues ptrValues = new ContentValues();

        	ptrValues.put("CardID", aFields.mCardID);
    		ptrValues.put("FieldID", aFields.mID);
    		ptrValues.put("FieldSource", aFields.mSource);
    		ptrValues.put("FieldType", aFields.mType);
    		ptrValues.put("FieldSubtype", aFields.mSubtype);
    		ptrValues.put("FieldOrder", aFields.mOrder);
    		ptrValues.put("MainField", aFields.mIsMain);
    		ptrValues.put("FieldValue", StringUtil.filterNull(aFields.mValue));
    		ptrValues.put("Data1", StringUtil.filterNull(aFields.mData[0]));
    		ptrValues.put("Data2", StringUtil.filterNull(aFields.mData[1]));
    		ptrValues.put("Data3", StringUtil.filterNull(aFields.mData[2]));
    		ptrValues.put("Data4", StringUtil.filterNull(aFields.mData[3]));
    		ptrValues.put("Data5", StringUtil.filterNull(aFields.mData[4]));
    		ptrValues.put("Data6", StringUtil.filterNull(aFields.mData[5]));
    		ptrValues.put("Data7", StringUtil.filterNull(aFields.mData[6]));
    		ptrValues.put("Data8", StringUtil.filterNull(aFields.mData[7]));
    		ptrValues.put("Data9", StringUtil.filterNull(aFields.mData[8]));
    		ptrValues.put("Data10", StringUtil.filterNull(aFields.mData[9]));
    		ptrValues.put("Data11", StringUtil.filterNull(aFields.mData[10]));
    		ptrValues.put("Data12", StringUtil.filterNull(aFields.mData[11]));
    		ptrValues.put("Data13", StringUtil.filterNull(aFields.mData[12]));
    		ptrValues.put("ValueType", aFields.mValueType);
    		ptrValues.put("data_sync1", StringUtil.filterNull(aFields.mSyncData[0]));
    		ptrValues.put("data_sync2", StringUtil.filterNull(aFields.mSyncData[1]));
    		ptrValues.put("data_sync3", StringUtil.filterNull(aFields.mSyncData[2]));
    		ptrValues.put("data_sync4", StringUtil.filterNull(aFields.mSyncData[3]));
    		
			mSQL.update("WCCardField", ptrValues, "FieldID='" + aFields.mID + "' AND CardID=?", new String[] { aFields.mCardID });
        }
    }
    
    /** Query the card note by specify card id **/
    public static String queryCardNote( String aCardID )
    {
    	// Return the card note string
    	String ptrContent = "";
    	
    	// Reads the FieldValue of the first type 11 row of the card, the type insertCardNote
    	// writes. Returns "" when the card has none.
    	Cursor ptrCursorOfNote = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='11'", new String[] { aCardID });
    	
    	if (ptrCursorOfNote != null)
    	{
    		// Move to the first
    		if (ptrCursorOfNote.moveToFirst())
            {
    			ptrContent = ptrCursorOfNote.getString(ptrCursorOfNote.getColumnIndex("FieldValue"));
                
    		}
    		
    		ptrCursorOfNote.close();
        }
    	
    	return ptrContent;
    }
    
    /** Delete the card note by specify card id **/
    public static boolean deleteCardNote( String aCardID )
    {
    	boolean ptrIsSuccess = false;

        if (mSQL != null)
        {
        	// deleteFields reports false when no row was removed, so this method also returns
        	// false for a card that had no note.
        	if (deleteFields(aCardID, 11) == true)
			{
				ptrIsSuccess = true;
			}
        }
		
        return ptrIsSuccess;
    }
    
    /** Insert the card note by specify card id **/
    public static boolean insertCardNote( String aCardID, String aContent )
    {
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {   	    		        
        	// Builds a main type 11 field at order 0 with id getMaxFieldID() + 1. An existing note
        	// row is not removed; deleteCardNote is the method that removes it.
        	CardFieldModel ptrNote = new CardFieldModel();

        	ptrNote.mCardID = aCardID;
        	ptrNote.mID = getMaxFieldID() + 1;
        	ptrNote.mSource = 0;
        	ptrNote.mType = 11;
        	ptrNote.mOrder = 0;
        	ptrNote.mIsMain = true;
        	ptrNote.mValue = aContent;
			
			// Insert field
			ptrIsSuccess = insertField(ptrNote);
			
        }
		
        return ptrIsSuccess;
    }

    /** Update card modified time by specify card id **/
    public static boolean updateCardModifiedTime( String aCardID )
    {
    	// Get current time		
		String ptrModifiedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
		
		// Stamps the current time in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern that every time column
		// of these tables uses.
		return updateCardModifiedTime( aCardID, ptrModifiedTime );
    }
    
    /** Update card modified time by specify card id **/
    public static boolean updateCardModifiedTime( String aCardID, String aTimeString )
    {
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {    	        			
        	ContentValues ptrValues = new ContentValues();
			
			ptrValues.put("ModifiedTime", aTimeString);
			
			// The update matches on CardID alone, so every group row of the card gets the new
			// time. The result is true if at least one row changed.
			if (mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID }) > 0)
            {
        		ptrIsSuccess = true;
            }
        }
		
        return ptrIsSuccess;
    }
    
    /** Update card recognized languages by specify card id **/
    public static boolean updateCardRecognizedLang( String aCardID, String aFrontRecognizedLang, String aRearRecognizedLang )
    {
    	boolean ptrIsSuccess = false;
        
        if ( mSQL != null )
        {    	        			
        	ContentValues ptrValues = new ContentValues();
			
			// Only valid arguments are written, so passing a single language leaves the other
			// column unchanged. If neither argument is valid, no update runs and the method
			// returns false.
			if ( StringUtil.isValid(aFrontRecognizedLang) == true )
			{
				ptrValues.put("FrontRecogLang", aFrontRecognizedLang);
			}
			
			if ( StringUtil.isValid(aRearRecognizedLang) == true )
			{
				ptrValues.put("RearRecogLang", aRearRecognizedLang);
			}
			
			if ( ptrValues.size() > 0 )
			{
				if ( mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID }) > 0 )
	            {
	        		ptrIsSuccess = true;
	            }
			}
        }
		
        return ptrIsSuccess;
    }
    
    /** Update card raw contact id specify card **/
    public static boolean updateCardRawContactID( String aCardID, String aRawContactID )
    {
    	boolean ptrIsSuccess = false;
        
        if ( mSQL != null )
        {    	        			
        	ContentValues ptrValues = new ContentValues();
			
			// The value is written as given; a null clears the column.
			ptrValues.put("RawContactID", aRawContactID);
			
			if (mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID }) > 0)
            {
        		ptrIsSuccess = true;
            }
        }
		
        return ptrIsSuccess;
    }
    
    /** Update card last action specify card **/
    public static boolean updateLastAction( String aCardID, int aLastAction )
    {
    	boolean ptrIsSuccess = false;
        
        if (mSQL != null)
        {    	        			
        	ContentValues ptrValues = new ContentValues();
			
			// Sets LastAction and a fresh LastActionTime together. queryRecentContacts keeps only
			// non-zero LastAction rows and orders them by this time, so calling with 0 takes the
			// card out of the recent list.
			ptrValues.put("LastAction", aLastAction);
			ptrValues.put("LastActionTime", DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
			
			if (mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID }) > 0)
            {
        		ptrIsSuccess = true;
            }
        }
		
        return ptrIsSuccess;
    }
    
    /** Insert completed card information with all fields **/
	public static boolean insertCompletedCard( Context aContext, CardModel aCard, boolean aIsImport, boolean aIsNewCard, boolean aIsSync )
	{
		// Writes a whole card. Each accepted normalized field becomes one or more WCCardField rows
		// with new ids. The summary columns are derived from the first name, organization and
		// address entries. One WCCard row is inserted per group, and some fields are also handed
		// to Batch. The model is changed in place: ids, orders, sync ids, encoded id and display
		// values. The result is false if any insert failed, and rows written before the failure
		// stay in the tables.
		boolean ptrReturnValue = false;
		
		// Check SQLite connection
        if (mSQL != null)
        {    
        	// Get the max field id
        	int ptrMaxFieldID = Card.getMaxFieldID();
        	
        	// The maximum field id is read once and then incremented locally for each new row, so
        	// the ids of one card are consecutive. For example, with a current maximum of 40, a
        	// name field gets 41, and an organization after it yields rows 42, 43 and 44 for its
        	// company, department and job title.
        	ptrReturnValue = true;
        	
        	// Inputs for the JNISDK_LITE calls below. Depending on the market check, the account
        	// comes from app preferences or from VersionManager.
        	int ptrLiteLanguage = VersionManager.getLiteLanguage(aContext);
        	
        	String ptrIapAccount = "";
        	
        	// Is amazon?
        	if (VersionManager.isAmazonMarket(aContext))
        	{
        		ptrIapAccount = AppPreferenceManager.getInstance().getIAPAccount(aContext);
        	}
        	else
        	{
        		ptrIapAccount = VersionManager.getBuyAccount(aContext);
        	}
        	
        	
        	if (aIsSync == false)
			{
				// Outside sync, mEncodedID starts as the plain card id. It is replaced by the
				// 22-character output of JNISDK_LITE.EncodeID when the license check passes or the
				// card is not new. A sync insert keeps whatever mEncodedID the model already
				// holds.
				aCard.mEncodedID = aCard.mID;
	    		
	    		// Check license
	    		if (ProtectionUtil.checkLicense(aContext) == true || aIsNewCard == false)
	    		{
	        		char[] ptrEncodeID = new char[22];
	        		
	        		JNISDK_LITE.EncodeID(aCard.mID.toCharArray(), aCard.mID.length(), ptrEncodeID);
	        		
	    			aCard.mEncodedID = String.valueOf(ptrEncodeID);
	    		}
			}    		
    		
    		// Check does the card nickname exist?
        	if (aCard.mNormalizedFields.get(9).size() > 0)
        	{
        		// Get the card nick name
        		String ptrNickName = aCard.mNormalizedFields.get(9).get(0).mValue;
        		
        		// For each the name
            	for (CardFieldModel ptrNameField : aCard.mNormalizedFields.get(0))
            	{
            		// Only the first nickname in list 9 is kept, copied into mData[8] (the Data9
            		// column) of every name field. queryCompletedCard rebuilds a type 105 field
            		// from that column, and case 105 below writes no row of its own.
            		ptrNameField.mData[8] = ptrNickName;
            	}
        	}
        	
        	// Set when a type 102 field is found among the card's fields. If none is found, one is
        	// created after the loop.
        	boolean ptrHasHideField = false;
        	
        	// Running counter for sync ids. Each stored field gets aCard.mID plus the next counter
        	// value, so card "X7" yields "X70", "X71", "X72" and so on, in the order the fields
        	// are processed.
        	int ptrDataSyncCount = 0;
    		
        	// Position in mNormalizedFields. CardModelManager maps this position to the field type
        	// that the storage switch below acts on.
        	int ptrIndexOfFields = 0;
        	
    		// Fields to be recorded in the batch table
        	ArrayList<CardFieldModel> ptrUpdateFields = new ArrayList<CardFieldModel>();
        	
        	// For each kind of field
        	for (ArrayList<CardFieldModel> ptrFields : aCard.mNormalizedFields)
        	{
        		// ptrFieldType comes from the list the field sits in, while ptrField.mType is the
        		// model's own type. The content check just below uses mType, and the storage
        		// switch further down uses ptrFieldType.
        		int ptrFieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal( ptrIndexOfFields );
        		
				// For each field
				for (int i = 0; i < ptrFields.size(); i++)
				{
					// Get the field
					CardFieldModel ptrField = ptrFields.get(i);
					
					char[] ptrFieldValue = null;
					
					String ptrValue = "";
					
					boolean ptrIsDictionaryType;
					
					// Set card id
					ptrField.mCardID = aCard.mID;
					
					// Set order
					ptrField.mOrder = i;
					
					// Set is main field
					ptrField.mIsMain = (ptrField.mOrder == 0);
					
					// Check field type
					switch (ptrField.mType)
					{	
						// Types 100, 1 and 3 keep their content in mData rather than mValue. The
						// first valid entry of mData[0..12] is what gets passed to the protection
						// call, and for these types the call's output never replaces stored data.
						case 100:
						case 1:
						case 3:
							
							ptrIsDictionaryType = true;
							
							for (int k = 0; k < 13; k++)
							{
								if (StringUtil.isValid(ptrValue) == false)
								{
									ptrValue = StringUtil.filterNull(ptrField.mData[k]);
								}
							}
							
							ptrFieldValue = ptrValue.toCharArray();
							
							break;
							
						default:
							
							ptrIsDictionaryType = false;
							
							ptrValue = StringUtil.filterNull(ptrField.mValue);
							
							ptrFieldValue = ptrValue.toCharArray();
							
							break;
						
					}
					
					// Both results stay 0 when the license check passes or during sync. In those
					// cases every field is stored unchanged.
					short ptrCheckResult = 0;
					
					int ptrResult = 0;
					
					// Check license
					if (ProtectionUtil.checkLicense(aContext) == false)
					{
						if (aIsSync == false)
	            		{
							// The output buffer is one char longer than the value. Index 0
							// receives a check code and indices 1 to length receive returned text,
							// which replaces mValue for non-dictionary types.
							char[] ptrOutFieldValue = new char[ptrValue.length() + 1];
							
	            			String ptrUserDataPath = FileManager.PRIVATE_ROOT_PATH;
        		
							// Activation mode 1 calls ExportFieldEx2 with the upper-cased
							// activation account. Any other mode calls Protection with the
							// purchase account, the sort language from VersionManager and the
							// encoded card id.
							if (AppPreferenceManager.getInstance().getActivationMode(aContext) == 1)
							{
								String ptrHwID = AppPreferenceManager.getInstance().getActivationAccount(aContext).toUpperCase();
								
								ptrResult = JNISDK_LITE.ExportFieldEx2(ptrUserDataPath.getBytes(), ptrHwID.toCharArray(), ptrFieldValue, ptrOutFieldValue, VersionManager.getLiteLanguage(aContext));
								
								// Update export value by protection result
								if (ptrIsDictionaryType == false)
								{
            						ptrField.mValue = String.valueOf(ptrOutFieldValue, 1, ptrValue.length());
								}
								
						        ptrCheckResult = (short) ptrOutFieldValue[0];
						        
						        // For ExportFieldEx2, check codes 1 and 3 are accepted as 0, so
						        // the field is still stored.
						        if (ptrCheckResult == 1 || ptrCheckResult == 3)
						        {
						        	ptrCheckResult = 0;				        	
						        }
							}
							else
							{
								// Get the actual check mode
		            			short ptrCheckLimitMode = 1;
								
								// Is import
								if (aIsImport == true)
								{
									// An import passes check limit mode 2 to Protection; every
									// other insert passes mode 1.
									ptrCheckLimitMode = 2;
								}
								
								ptrResult = JNISDK_LITE.Protection( ptrUserDataPath.getBytes(), ptrIapAccount.getBytes(), ptrLiteLanguage, ptrFieldValue, ptrValue.length(), aCard.mEncodedID.toCharArray(), aCard.mEncodedID.length(), ptrOutFieldValue, ptrCheckLimitMode );
								
								// Update export value by protection result
								if (ptrIsDictionaryType == false)
								{
            						ptrField.mValue = String.valueOf(ptrOutFieldValue, 1, ptrValue.length());
								}
								
						        ptrCheckResult = (short) ptrOutFieldValue[0];
							}
	            		}
					}
					
					// Only passed fields are stored
					if (ptrResult >= 0 && ptrCheckResult == 0)
					{
						// Check field type where the field model belong to 
						switch (ptrFieldType)
						{
							// A field that fails the check is skipped entirely: it gets no row, no
							// id and no sync id. Case 3: a main address also fills DisplayAddress
							// and Reserved2 from mData[5], and resets DisplayGPS and Reserved1 to
							// 0, before the row is stored and queued for Batch.
							case 3:
								
								// Is main field?
								if (ptrField.mIsMain)
								{
									// Update display card address
									aCard.mDisplayAddress = CardModelManager.getMapSearchableAddress( ptrField.mData );
									aCard.mDisplayGPS = String.valueOf(0);
									aCard.mReserved1 = String.valueOf(0);
									aCard.mReserved2 = ptrField.mData[5];
								}
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrField.mID = ptrMaxFieldID;
								
								ptrField.mSyncData[0] = aCard.mID + ptrDataSyncCount++;
								
								ptrUpdateFields.add(ptrField);
								
								// Insert the address field
								if (Card.insertField(ptrField) == false)
								{
									ptrReturnValue = false;
								}
								
								break;
								
							// Case 1: updateDisplayNameByNameField copies the names onto the card
							// and, for the main field, sets display name and section titles. It
							// also sets the field's mValue to both combined-name orders joined by
							// '|', which is the FieldValue stored for the row.
							case 1:
								
								// Update field value by name fields
								updateDisplayNameByNameField( aContext, aCard, ptrField, ptrField.mIsMain );
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrField.mID = ptrMaxFieldID;
								
								ptrField.mSyncData[0] = aCard.mID + ptrDataSyncCount++;
								
								ptrUpdateFields.add(ptrField);
								
								// Insert the name field
								if (Card.insertField(ptrField) == false)
								{
									ptrReturnValue = false;
								}
								
								break;
								
							// Case 100: an organization is not stored as one row. It is split into
							// a company row (type 2), a department row (type 4) and a job-title
							// row (type 5), all carrying the combination id card id plus order.
							// For example, card "X7" with order 1 gives "X71". The organization
							// field itself is only queued for Batch.
							case 100:
								
								// Is main field?
								if (ptrField.mIsMain)
								{
									// Update display company
									updateDisplayCompanyByOrganizationField( aContext, aCard, ptrField );
								}
								
								String ptrCombinationID = aCard.mID + String.valueOf(ptrField.mOrder);
								
								// Create one company field
								CardFieldModel ptrCompanyField = new CardFieldModel();
								
								// Set card id of the company field
								ptrCompanyField.mCardID = aCard.mID;
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrCompanyField.mID = ptrMaxFieldID;
								
								ptrCompanyField.mSource = ptrField.mSource;
								
								ptrCompanyField.mType = 2;
								
								ptrCompanyField.mOrder = ptrField.mOrder;
								
								ptrCompanyField.mIsMain = ptrField.mIsMain;
								
								ptrCompanyField.mRect = ptrField.mRect;
								
								// The company row's value is mData[1], and the organization's
								// mData[2] moves to the row's mData[0]. queryCompletedCard moves
								// both back into the same slots.
								ptrCompanyField.mValue = ptrField.mData[1];
								
								ptrCompanyField.mData[0] = ptrField.mData[2];
								
								ptrCompanyField.mData[10] = ptrCombinationID;
								
								ptrCompanyField.mValueType = 4;
								
								// The organization's own mSyncData[0], [1] and [2] receive the
								// sync ids of its company, department and job-title rows. Each of
								// the three rows keeps its id in its own mSyncData[0].
								ptrField.mSyncData[0] = aCard.mID + ptrDataSyncCount++;
								
								ptrCompanyField.mSyncData[0] = ptrField.mSyncData[0];
								
								// Insert the company field
								if (Card.insertField(ptrCompanyField) == false)
								{
									ptrReturnValue = false;
								}
								
								// Keep the id of the company field
								ptrField.mData[0] = String.valueOf(ptrCompanyField.mID);
								
								// Create one department field
								CardFieldModel ptrDepartmentField = new CardFieldModel();
								
								// Set card id of the department field
								ptrDepartmentField.mCardID = aCard.mID;
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrDepartmentField.mID = ptrMaxFieldID;
								
								ptrDepartmentField.mSource = ptrField.mSource;
								
								ptrDepartmentField.mType = 4;
								
								ptrDepartmentField.mOrder = ptrField.mOrder;
								
								ptrDepartmentField.mIsMain = ptrField.mIsMain;
								
								ptrDepartmentField.mRect = ptrField.mDepartmentRect;
								
								// The department value comes from mData[4] and, further down, the
								// job title from mData[6]. These are the slots queryCompletedCard
								// fills when it rebuilds the organization and that DisplayJobTitle
								// is read from.
								ptrDepartmentField.mValue = ptrField.mData[4];
								
								ptrDepartmentField.mData[10] = ptrCombinationID;
								
								ptrDepartmentField.mValueType = 1;
								
								ptrField.mSyncData[1] = aCard.mID + ptrDataSyncCount++;
								
								ptrDepartmentField.mSyncData[0] = ptrField.mSyncData[1];
								
								// Insert the department field
								if (Card.insertField(ptrDepartmentField) == false)
								{
									ptrReturnValue = false;
								}
								
								// Keep the id of the department field
								ptrField.mData[3] = String.valueOf(ptrDepartmentField.mID);
								
								// Create one job title field
								CardFieldModel ptrJobTitleField = new CardFieldModel();
								
								// Set card id of the job title field
								ptrJobTitleField.mCardID = aCard.mID;
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrJobTitleField.mID = ptrMaxFieldID;
								
								ptrJobTitleField.mSource = ptrField.mSource;
								
								ptrJobTitleField.mType = 5;
								
								ptrJobTitleField.mOrder = ptrField.mOrder;
								
								ptrJobTitleField.mIsMain = ptrField.mIsMain;
								
								ptrJobTitleField.mRect = ptrField.mJobTitleRect;
								
								ptrJobTitleField.mValue = ptrField.mData[6];
								
								ptrJobTitleField.mData[10] = ptrCombinationID;
								
								ptrJobTitleField.mValueType = 1;
								
								ptrField.mSyncData[2] = aCard.mID + ptrDataSyncCount++;
								
								ptrJobTitleField.mSyncData[0] = ptrField.mSyncData[2];
								
								// Insert the job title field
								if (Card.insertField(ptrJobTitleField) == false)
								{
									ptrReturnValue = false;
								}
								
								// After this point the organization's mData[0], [3] and [5] hold
								// the ids of its company, department and job-title rows. The same
								// model object was added to the Batch list, so Batch sees these
								// ids.
								ptrUpdateFields.add(ptrField);
								
								// Keep the id of the job title field
								ptrField.mData[5] = String.valueOf(ptrJobTitleField.mID);
								
								break;
								
							// Case 102: membership in groups 2 and 3 is passed to
							// SyncUtil.getHideField, together with the account parsed from the
							// field's current value, and the result replaces mValue. An id of -1
							// marks a field that needs a new id; any other id is kept as it is.
							case 102:
								
								// Hide field already exists
								ptrHasHideField = true;
								
								// Search all the group of card
								boolean ptrFavoritesGroup = false;
								
								boolean ptrVerifiedCardGroup = false;
								
								// For each group
								for (GroupModel ptrGroup : aCard.mGroups)
								{
									if (2 == ptrGroup.mID)
									{
			        		            // Favorites group is found
		        						ptrFavoritesGroup = true;
									}
									else if (3 == ptrGroup.mID)
									{
			        		            // Unverified group is found
		        						ptrVerifiedCardGroup = true;
									}
								}
								
								if (ptrField.mID == -1)
								{
									// Increase max field
									ptrMaxFieldID += 1;
									
									ptrField.mID = ptrMaxFieldID;
								}
								
								// Parser the hide field info
								String ptrPPAccount = SyncUtil.parserHideFieldInfo(ptrField.mValue);
								
								ptrField.mValue = SyncUtil.getHideField(aCard, ptrFavoritesGroup, ptrVerifiedCardGroup, ptrPPAccount);
								

								// Insert the hide field to this card
								if (Card.insertField(ptrField) == false)
								{
									ptrReturnValue = false;
								}
								
								break;
								
							// Case 104: a birthday is stored as a type 10 field with the BIRTHDAY
							// subtype. queryCompletedCard turns the first such row back into type
							// 104.
							case 104:
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrField.mID = ptrMaxFieldID;
								
								// Birthday is stored as an event field
								ptrField.mType = 10;
								
								ptrField.mSubtype = CardFieldDefs.SUBTYPE.DATE.BIRTHDAY;
								
								ptrField.mSyncData[0] = aCard.mID + ptrDataSyncCount++;
								
								// Insert the birthday field to this card
								if (Card.insertField(ptrField) == false)
								{
									ptrReturnValue = false;
								}
								
								break;
								
							case 105:
								
								// Nickname is stored inside the name fields
								
								break;
								
							// Default: every other type gets an id and a sync id and is stored as
							// it is. Types 6, 7, 8, 9 and 14 are also queued for Batch.
							default:
								
								// Increase max field
								ptrMaxFieldID += 1;
								
								ptrField.mID = ptrMaxFieldID;
								
								ptrField.mSyncData[0] = aCard.mID + ptrDataSyncCount++;
								
								if (ptrFieldType == 7 ||
									ptrFieldType == 14 ||
									ptrFieldType == 9 ||
									ptrFieldType == 6 ||
									ptrFieldType == 8)
								{
									ptrUpdateFields.add(ptrField);
								}
								
								// Insert the field to this card
								if (Card.insertField(ptrField) == false)
								{
									ptrReturnValue = false;
								}
								
								break;
						}
					}
				}
				
				// The ordinal advances even after an empty list, so every list keeps its own field
				// type.
				ptrIndexOfFields++;
        	}
			
			// When hide field is not exist
			if (ptrHasHideField == false)
			{
				// Create one hide field
				CardFieldModel ptrHideField = new CardFieldModel();
				
				// Set card id of the hide field
				ptrHideField.mCardID = aCard.mID;
				
				// Increase max field
				ptrMaxFieldID += 1;
				
				// A card without a type 102 field still gets one, built from its group membership
				// with an empty account and marked "[ppext1]" in mData[0]. queryFieldByExt2
				// searches that same column for "[ppext2]".
				ptrHideField.mID = ptrMaxFieldID;
				
				ptrHideField.mSource = 0;
				
				ptrHideField.mType = 102;
				
				ptrHideField.mOrder = 0;
				
				ptrHideField.mIsMain = true;
				
				ptrHideField.mValueType = 1;
				
				// Search all the group of card
				boolean ptrFavoritesGroup = false;
				
				boolean ptrVerifiedCardGroup = false;
				
				// For each group
				for (GroupModel ptrGroup : aCard.mGroups)
				{
					if (2 == ptrGroup.mID)
					{
	        		    // Favorites group is found
						ptrFavoritesGroup = true;
					}
					else if (3 == ptrGroup.mID)
					{
	        		    // Unverified group is found
						ptrVerifiedCardGroup = true;
					}
				}
				
				ptrHideField.mValue = SyncUtil.getHideField(aCard, ptrFavoritesGroup, ptrVerifiedCardGroup, "");
				
				ptrHideField.mData[0] = "[ppext1]";				
				
				// Insert the hide field to this card
				if (Card.insertField(ptrHideField) == false)
				{
					ptrReturnValue = false;
				}
			}
			
			// Update the display name field
	        if (aCard.mNormalizedFields.get(0).size() > 0)
	        {
	        	// The display values are recomputed from the first entry of each list after the
	        	// loop, which overrides what the per-field cases set. The first entry is used even
	        	// if its field failed the check. The name here includes the middle part mData[2].
	        	// Section titles keep the values the helpers set while the lists were processed.
	        	aCard.mFirstName = aCard.mNormalizedFields.get(0).get(0).mData[1];
	        	aCard.mLastName = aCard.mNormalizedFields.get(0).get(0).mData[3];
	        	aCard.mDisplayName = CardModelManager.getCombinedFullName(aContext, aCard.mFirstName, aCard.mNormalizedFields.get(0).get(0).mData[2], aCard.mLastName);
	        }
	        else
	        {
        		aCard.mDisplayName = "";
	        	aCard.mFirstName = "";
	        	aCard.mLastName = "";
		        aCard.mFirstNameSectionTitle = "";
		        aCard.mLastNameSectionTitle = "";
	        }
	        
			// Company and job title come from mData[1] and mData[6] of the first organization.
			// CompanySectionTitle keeps the value that updateDisplayCompanyByOrganizationField
			// gave it.
			if (aCard.mNormalizedFields.get(3).size() > 0)
	        {
	        	aCard.mDisplayCompany = aCard.mNormalizedFields.get(3).get(0).mData[1];
	        	aCard.mDisplayJobTitle = aCard.mNormalizedFields.get(3).get(0).mData[6];
	        }
	        else
	        {
        		aCard.mDisplayCompany = "";	        	
        		aCard.mDisplayJobTitle = "";
			    aCard.mCompanySectionTitle = "";
	        }
	        
	        // Address values come from the first address entry. DisplayGPS and Reserved1 are
	        // always reset to 0 just below, so a position has to be written again through
	        // updateGPSOfCard.
	        if (aCard.mNormalizedFields.get(4).size() > 0)
	        {
	        	CardFieldModel ptrField = aCard.mNormalizedFields.get(4).get(0);
				
				aCard.mDisplayAddress = CardModelManager.getMapSearchableAddress( ptrField.mData );
				aCard.mReserved2 = ptrField.mData[5];
	        }
	        else
	        {
        		aCard.mDisplayAddress = "";
        		aCard.mReserved2 = "";
	        }
	        
			aCard.mDisplayGPS = String.valueOf(0);
			aCard.mReserved1 = String.valueOf(0);
			
			// Update current time
			aCard.mModifiedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
			
			// Check does the card created time is valid?
			if (aCard.mCreatedTime == null || aCard.mCreatedTime.length() == 0)
			{
				// Set card created time as modified time
				aCard.mCreatedTime = aCard.mModifiedTime;
			}
			
			// When the license check fails outside sync, one more JNISDK_LITE call runs with the
			// fixed text "Sampleware" and the same parameters as the field calls. Its return value
			// and output buffer are not used.
			if (aIsSync == false && ProtectionUtil.checkLicense(aContext) == false)
    		{
				char[] ptrTmpOutFieldValue = new char["Sampleware".length() + 1];
				
        		String ptrUserDataPath = FileManager.PRIVATE_ROOT_PATH;
    		
				if (AppPreferenceManager.getInstance().getActivationMode(aContext) == 1)
				{
					String ptrHwID = AppPreferenceManager.getInstance().getActivationAccount(aContext).toUpperCase();
					
					JNISDK_LITE.ExportFieldEx2(ptrUserDataPath.getBytes(), ptrHwID.toCharArray(), "Sampleware".toCharArray(), ptrTmpOutFieldValue, VersionManager.getLiteLanguage(aContext));
				}
				else
				{
					// Get the actual check mode
	    			short ptrCheckLimitMode = 1;
					
					// Is import
					if (aIsImport == true)
					{
						ptrCheckLimitMode = 2;
					}
					
					JNISDK_LITE.Protection( ptrUserDataPath.getBytes(), ptrIapAccount.getBytes(), ptrLiteLanguage, "Sampleware".toCharArray(), "Sampleware".length(), aCard.mEncodedID.toCharArray(), aCard.mEncodedID.length(), ptrTmpOutFieldValue, ptrCheckLimitMode );
				}
    		}
			
	        // Create new content values
			ContentValues ptrValues = new ContentValues();
			
			ptrValues.put("CardID", aCard.mID);
			ptrValues.put("DisplayName", aCard.mDisplayName);
			ptrValues.put("FirstName", aCard.mFirstName);
			ptrValues.put("LastName", aCard.mLastName);
			ptrValues.put("DisplayCompany", aCard.mDisplayCompany);
			ptrValues.put("DisplayAddress", aCard.mDisplayAddress);
			ptrValues.put("DisplayGPS", aCard.mDisplayGPS);
			ptrValues.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
			ptrValues.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
			ptrValues.put("CompanySectionTitle", aCard.mCompanySectionTitle);
			ptrValues.put("CreateTime", aCard.mCreatedTime);
			ptrValues.put("ModifiedTime", aCard.mModifiedTime);
			ptrValues.put("RecognizedTime", aCard.mRecognizedTime);
			ptrValues.put("FrontRecogLang", aCard.mFrontRecognizedLang);
			ptrValues.put("RearRecogLang", aCard.mRearRecognizedLang);
			ptrValues.put("LastAction", aCard.mLastAction);
			ptrValues.put("LastActionTime", aCard.mLastActionTime);
			ptrValues.put("DisplayJobTitle", aCard.mDisplayJobTitle);
			ptrValues.put("RawContactID", aCard.mRawContactID);
			ptrValues.put("Reserved1", aCard.mReserved1);
			ptrValues.put("Reserved2", aCard.mReserved2);
			
			// One WCCard row is inserted per group, sharing the same ContentValues with only
			// GroupID changed. Joining group 2 also creates the card's Favorites row if it is
			// missing. A card with no groups goes into group 100.
			if (aCard.mGroups != null && aCard.mGroups.size() > 0)
        	{
        		// For each group
	        	for (GroupModel ptrGroup : aCard.mGroups)
	        	{
	        		ptrValues.put("GroupID", ptrGroup.mID);
	        		
					if (mSQL.insert("WCCard", null, ptrValues) <= 0)
					{
						ptrReturnValue = false;
					}
					
					// Check does the favorite group exist?
		        	if (ptrGroup.mID == 2)
		        	{
		        		// Insert favorites pref if not exist
		        		Card.insertFavoritePrefIfNotExist( aCard.mID );
		        	}
	        	}
        	}
        	else
        	{
	        	// No group, use the default group
	    		ptrValues.put("GroupID", 100);
        		
				if (mSQL.insert("WCCard", null, ptrValues) <= 0)
				{
					ptrReturnValue = false;
				}
        	}
        	
        	// The fields queued above (addresses, names, organizations and types 6, 7, 8, 9, 14)
        	// are handed to Batch.insertBatchCardField once all rows have been written. Its
        	// outcome does not change this method's result.
        	if (ptrUpdateFields != null)
        	{
                Batch.insertBatchCardField(ptrUpdateFields);
        	}
        }
        
		return ptrReturnValue;
	}
	
	/** Delete the card with all fields **/
	public static boolean deleteCompletedCard( String aCardID )
	{
		// Removes the card's field rows, all its group rows, its Favorites row and its batch rows.
		// The result is true if any of the first three deletes removed something; the two batch
		// deletes do not affect it.
		boolean ptrReturnValue = false;
		
		// Check SQLite connection
        if (mSQL != null)
        {
        	if (mSQL.delete("WCCardField", "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrReturnValue = true;
        	}
        	
        	if (mSQL.delete("WCCard", "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrReturnValue = true;
        	}
        	
        	if (mSQL.delete("Favorites", "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrReturnValue = true;
        	}
        	
        	mSQL.delete("WCCardField_Batch", "CardID=?", new String[] { aCardID });
        	mSQL.delete("WCCard_Batch", "CardID=?", new String[] { aCardID });
        }
        
        return ptrReturnValue;
	}
	
	/** Update the GPS value of the card for the specified map service provider **/
	public static boolean updateGPSOfCard( String aCardID, int aMapServiceProvider, String aValue )
	{
		boolean ptrIsSuccess = false;
		
		if (mSQL != null)
		{
			ptrIsSuccess = true;
			
			ContentValues ptrValues = new ContentValues();
			
			// Provider 1 stores its value in DisplayGPS, and any other provider stores it in
			// Reserved1. The other column is left unchanged, and every group row of the card is
			// updated.
			if (aMapServiceProvider == 1)
			{
				ptrValues.put("DisplayGPS", aValue);
			}
			else
			{
				ptrValues.put("Reserved1", aValue);
			}
			
			if (mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID }) <= 0)
			{
				ptrIsSuccess = false;
			}
		}
		
		return ptrIsSuccess;
	}
	
    /** Update completed card information with all fields **/
    public static boolean updateCompletedCard( Context aContext, CardModel aCard )
    {
    	// Replaces a card by deleting its field rows, group rows and batch rows, then reinserting
    	// through insertCompletedCard as a non-import, non-new, non-sync card. Because aIsNewCard
    	// is false, the id always goes through EncodeID. Favorites rows are not deleted, so the
    	// card's favorite order survives. Group membership comes from aCard.mGroups. The result is
    	// true if a delete removed rows or the reinsert succeeded.
    	boolean ptrReturnValue = false;
		
		// Check SQLite connection
        if (mSQL != null)
        {
        	// Delete the fields of the card
    		if (mSQL.delete("WCCardField", "CardID=?", new String[] { aCard.mID }) > 0)
    		{
    			ptrReturnValue = true;
    		}
    		
    		// Delete the card
    		if (mSQL.delete("WCCard", "CardID=?", new String[] { aCard.mID }) > 0)
    		{
    			ptrReturnValue = true;
    		}
    		
    		mSQL.delete("WCCardField_Batch", "CardID=?", new String[] { aCard.mID });
			mSQL.delete("WCCard_Batch", "CardID=?", new String[] { aCard.mID });
			
			// Insert data
    		if (insertCompletedCard(aContext, aCard, false, false, false) == true)
        	{
        		ptrReturnValue = true;
        	}
        }
        
        return ptrReturnValue;
    }
    
    /** Insert the card with the specified group id if the group exists **/
    private static boolean insertCard(CardModel aCard, int aGroupID)
    {
    	// Check SQLite connection
        if (mSQL != null)
        {
        	// Adds one WCCard row for the card in the given group, but only when
        	// Group.queryGroupExist confirms the group exists. An unknown group returns false
        	// without inserting. Success here means insert did not return -1.
        	if (Group.queryGroupExist(aGroupID))
        	{
        		ContentValues ptrValues = new ContentValues();
        		
        		ptrValues.put("CardID", aCard.mID);
        		ptrValues.put("GroupID", aGroupID);
        		ptrValues.put("DisplayName", aCard.mDisplayName);
        		ptrValues.put("FirstName", aCard.mFirstName);
        		ptrValues.put("LastName", aCard.mLastName);
        		ptrValues.put("DisplayCompany", aCard.mDisplayCompany);
        		ptrValues.put("DisplayAddress", aCard.mDisplayAddress);
        		ptrValues.put("DisplayGPS", aCard.mDisplayGPS);
        		ptrValues.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
        		ptrValues.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
        		ptrValues.put("CompanySectionTitle", aCard.mCompanySectionTitle);
        		ptrValues.put("CreateTime", aCard.mCreatedTime);
        		ptrValues.put("ModifiedTime", aCard.mModifiedTime);
        		ptrValues.put("RecognizedTime", aCard.mRecognizedTime);
        		ptrValues.put("FrontRecogLang", aCard.mFrontRecognizedLang);
        		ptrValues.put("RearRecogLang", aCard.mRearRecognizedLang);
        		ptrValues.put("LastAction", aCard.mLastAction);
        		ptrValues.put("LastActionTime", aCard.mLastActionTime);
        		ptrValues.put("DisplayJobTitle", aCard.mDisplayJobTitle);
        		ptrValues.put("RawContactID", aCard.mRawContactID);
        		ptrValues.put("Reserved1", aCard.mReserved1);
        		ptrValues.put("Reserved2", aCard.mReserved2);
        		
        		if (mSQL.insert("WCCard", null, ptrValues) >= 0)
        		{
        			return true;
        		}
        		
        		return false;
        	}
        }
        
        return false;
    }
	
	/** 
	 * Insert favorite pref if not exist.
	 * When a card belongs to the favorites group, it needs a row (CardID, FavoritesOrder, PrefAction)
	 * in the Favorites table. This function checks whether the card exists in the Favorites table,
	 * inserts it if not, and does nothing if it exists.
	 */
  	public static boolean insertFavoritePrefIfNotExist( String aCardID )
  	{
  		// Returns true only when a row is inserted. A card that already has a row returns false,
  		// so false does not by itself mean an error.
  		boolean ptrIsSuccess = false;
          
        if (mSQL != null)
        {   	        		
        	Cursor ptrCursor = mSQL.rawQuery("SELECT * FROM Favorites WHERE CardID=?", new String[] { aCardID });
        	
        	if (ptrCursor != null)
        	{
        		if (ptrCursor.moveToFirst() == false)
        		{
        			ContentValues ptrValues = new ContentValues();
                	
                	ptrValues.put("CardID", aCardID);
                	// A new favorite goes to the end of the list: its order is the current maximum
                	// plus 1, so existing orders 0, 1 and 2 give it 3.
                	ptrValues.put("FavoritesOrder", getMaxFavoritesOrder() + 1);
                	ptrValues.put("PrefAction", 0);		// No action yet 
                	
                	if (mSQL.insert("Favorites", null, ptrValues) < 0)
                	{
                		ptrIsSuccess = false;
                	}
                	else
                	{
                		ptrIsSuccess = true;
                	}
        		}
        		
        		ptrCursor.close();
            }
        }
    	
    	return ptrIsSuccess;
  	}
  	
    /** 
	 * Update favorite pref without check.
	 * The card should already be in the Favorites table before using this function.
	 */
  	public static boolean updateFavoritePref( String aCardID, int aPrefAction )
  	{
  		boolean ptrIsSuccess = false;
          
        if (mSQL != null)
        {   	        		
        	ContentValues ptrValues = new ContentValues();
        	
        	ptrValues.put("PrefAction", aPrefAction);
        	
        	// The update returns false for a card with no Favorites row, since no row is created
        	// here.
        	if (mSQL.update("Favorites", ptrValues, "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrIsSuccess = true;
        	}
        }
		
		return ptrIsSuccess;
  	}
  	
  	/** 
	 * Delete favorite pref without check.
	 * This function just deletes the row of the card in the Favorites table.
	 */
  	public static boolean deleteFavoritePref( String aCardID )
  	{
  		boolean ptrIsSuccess = false;
          
        if (mSQL != null)
        {	   
        	if (mSQL.delete("Favorites", "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrIsSuccess = true;
        	}
        }
		
		return ptrIsSuccess;
  	}
	
	/** Insert the card with group id **/
	public static boolean insertCard(CardModel aCard, ArrayList<GroupModel> aGroups)
	{
		// Adds a WCCard row for each group in aGroups that the card is not already in. Existing
		// groups are found by comparing ids against queryGroupsOfCard, which is read once before
		// the loop. Unlike insertCompletedCard, joining group 2 here does not create a Favorites
		// row.
		boolean ptrIsSuccess = false;
		
    	// Check SQLite connection
        if (mSQL != null)
        {    	    	
			// Query all the group of card
			ArrayList<GroupModel> ptrGroups = Card.queryGroupsOfCard(aCard.mID);
			
        	ptrIsSuccess = true;
			
			// Create new content values
			ContentValues ptrValues = new ContentValues();
			
			ptrValues.put("CardID", aCard.mID);
			ptrValues.put("DisplayName", aCard.mDisplayName);
			ptrValues.put("FirstName", aCard.mFirstName);
			ptrValues.put("LastName", aCard.mLastName);
			ptrValues.put("DisplayCompany", aCard.mDisplayCompany);
			ptrValues.put("DisplayAddress", aCard.mDisplayAddress);
			ptrValues.put("DisplayGPS", aCard.mDisplayGPS);
			ptrValues.put("FirstNameSectionTitle", aCard.mFirstNameSectionTitle);
			ptrValues.put("LastNameSectionTitle", aCard.mLastNameSectionTitle);
			ptrValues.put("CompanySectionTitle", aCard.mCompanySectionTitle);
			ptrValues.put("CreateTime", aCard.mCreatedTime);
			ptrValues.put("ModifiedTime", aCard.mModifiedTime);
			ptrValues.put("RecognizedTime", aCard.mRecognizedTime);
			ptrValues.put("FrontRecogLang", aCard.mFrontRecognizedLang);
			ptrValues.put("RearRecogLang", aCard.mRearRecognizedLang);
			ptrValues.put("LastAction", aCard.mLastAction);
			ptrValues.put("LastActionTime", aCard.mLastActionTime);
			ptrValues.put("DisplayJobTitle", aCard.mDisplayJobTitle);
			ptrValues.put("RawContactID", aCard.mRawContactID);
			ptrValues.put("Reserved1", aCard.mReserved1);
			ptrValues.put("Reserved2", aCard.mReserved2);
			
			// For each new group
			for (GroupModel ptrGroup : aGroups)
			{
				boolean ptrIsExist = false;
				
				// For each group of card
				for (GroupModel ptrTmpGroup : ptrGroups)
				{
					// Check does the group exist
					if (ptrTmpGroup.mID == ptrGroup.mID)
					{
						ptrIsExist = true;			
						break;
					}
				}
				
				// Check does this group exist
				if (ptrIsExist == false)
				{
					ptrValues.put("GroupID", ptrGroup.mID);
					
					if (mSQL.insert("WCCard", null, ptrValues) < 0)
					{
						ptrIsSuccess = false;
					}
				}
			}
        }
		
		return ptrIsSuccess;
	}
	
	/** Delete the card **/
  	public static boolean deleteCard(String aCardID)
  	{
  		// Removes the card's group rows, its Favorites row and its batch rows. Its WCCardField
  		// rows are left in place; deleteCompletedCard is the method that also removes fields.
  		boolean ptrIsSuccess = false;
          
        if (mSQL != null)
        {   	        		
        	if (mSQL.delete("WCCard", "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrIsSuccess = true;
        	}
        	
        	if (mSQL.delete("Favorites", "CardID=?", new String[] { aCardID }) > 0)
        	{
        		ptrIsSuccess = true;
        	}
        	
        	mSQL.delete("WCCardField_Batch", "CardID=?", new String[] { aCardID });
    		mSQL.delete("WCCard_Batch", "CardID=?", new String[] { aCardID });
        }
		
		return ptrIsSuccess;
  	}
	
	/** Query the related groups by card id **/
	public static ArrayList<GroupModel> queryGroupsOfCard(String aCardID)
	{
		// Return result
        ArrayList<GroupModel> ptrGroups = new ArrayList<GroupModel>();
        
        // Builds one GroupModel per WCCard row of the card and names it from WCGroup with a second
        // query. A GroupID with no WCGroup row keeps only its id.
        Cursor ptrCursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { aCardID });
    	
        if (ptrCursorOfCard != null)
    	{
    		// For each card row
    		while (ptrCursorOfCard.moveToNext())
    		{
    			// Create group
    			GroupModel ptrGroupModel = new GroupModel();
    			
    			ptrGroupModel.mID = ptrCursorOfCard.getInt( ptrCursorOfCard.getColumnIndex("GroupID"));
    			
    			Cursor ptrCursorOfGroup = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID='" + ptrGroupModel.mID + "'", null);
            	
                if (ptrCursorOfGroup != null)
            	{
	                if (ptrCursorOfGroup.moveToFirst())
	                {
	                	ptrGroupModel.mName = ptrCursorOfGroup.getString(ptrCursorOfGroup.getColumnIndex("GroupName"));
	                	ptrGroupModel.mNameExt = ptrCursorOfGroup.getString(ptrCursorOfGroup.getColumnIndex("GroupNameExt"));
	                }
	                
	                ptrCursorOfGroup.close();
            	}
                
                ptrGroups.add(ptrGroupModel);
    		}
    		
    		ptrCursorOfCard.close();
    	}
        
        return ptrGroups;
	}
	
	/*
	 * Remove the specified group from all the cards related to it
	 */
	public static void deleteGroupOfCardByGroupID(int aCategoryID)
	{
		// Detaches every card from group aCategoryID. Card ids are collected and the first cursor
		// closed before any row is changed, so updates never run while that cursor is being
		// walked.
		if (mSQL != null)
        {
	           // Temporary id list
		       ArrayList<String> ptrDeleteIDList = new ArrayList<String>();
	           
	           // 1. Get the corresponding cards of group id
	           Cursor ptrCursor = mSQL.rawQuery("SELECT * FROM WCCard WHERE GroupID=" + aCategoryID, null);
	           
	       		if (ptrCursor != null)
	           {
		    		// For each card
		    		while (ptrCursor.moveToNext())
		    		{
		    			String ptrCardID = ptrCursor.getString(ptrCursor.getColumnIndex("CardID"));
		    			ptrDeleteIDList.add(ptrCardID);
		    		}
		    		
		    		ptrCursor.close();
	           }
	           
	           // 2. Process the card set
	           for (String ptrCardID : ptrDeleteIDList)
	           {
	        	   ptrCursor = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { ptrCardID });
	        	   
	        	   if (ptrCursor != null)
	        	   {
	        		   // The count of normal groups of the card
	        		   int nCount = 0;
	        		   
	        		   // Get the deletion status
	        		   boolean ptrIsDeleted = false;
	        		   
	        		   // 3. Does the card belong to more than one normal group?
	        		   // 3.1 No, just modify its group id to the default group
	        		   // 3.2 Yes, delete the row of the specified group
	        		   while (ptrCursor.moveToNext())
	        		   {
	        			   // Counts the card's rows whose group is neither 2 nor 3 and stops once
	        			   // two are seen. For example, a card in groups 2, 5 and 7 with
	        			   // aCategoryID 5 reaches a count of 2, so only its group-5 row is
	        			   // deleted. A card in groups 2 and 5 counts 1, so its group-5 row is
	        			   // moved to group 100 instead.
	        			   int groupID = getIntByColumnName( ptrCursor, "GroupID" );
	        			   
	        			   // Favorites and unverified are not counted
	        			   if ( groupID != 2 && groupID != 3 )
	        			   {
	        			      nCount++;
	        			   }
	        			   
	        			   // The card belongs to other groups as well
	        			   if (nCount > 1)
	        			   {
	        				       ptrIsDeleted = true;
	        				       break;
	        			   }
	        		   }
	        		   
	        		   // Only one record, so we just change the group id of it
	        		   if (nCount == 1)
	        		   {
	        			   // Moving the only counted row to group 100 leaves the card with a row
	        			   // outside groups 2 and 3 rather than removing that row.
	        			   ContentValues ptrValues = new ContentValues();
	        			   ptrValues.put("GroupID", 100);
	        			   mSQL.update("WCCard", ptrValues, "CardID=?" +
	        					   " AND GroupID=" + aCategoryID
	                          , new String[] { ptrCardID });
	        		   }
	        		   // More than one record, then we can delete it
	        		   else
	        		   {
	        			   // A count of 0 occurs only when every row of the card is in group 2 or
	        			   // 3. Those rows are then neither moved nor deleted.
	        			   if ( ptrIsDeleted == true )
	        				   mSQL.delete("WCCard", "CardID=? AND GroupID=" +
	        					   "'"+aCategoryID+"'", new String[] { ptrCardID });
	        		   }
	        		   ptrCursor.close();
	        	    }
	        	    
	           }
        }
	}
	
	/** Delete the card by group id from the specify the card id **/
  	public static boolean deleteGroupOfCard(String aCardID, int aGroupID)
  	{
  		// Removes one group row of the card. Leaving group 2 also drops the card's Favorites row.
  		// The result is true if either delete removed something.
  		boolean ptrIsSuccess = false;
          
        if (mSQL != null)
        {   	        		
        	if (mSQL.delete("WCCard", "CardID=?" +
																			" AND GroupID='" + aGroupID + "'", new String[] { aCardID }) > 0)
        	{
        		ptrIsSuccess = true;
        	}
        	
        	if (aGroupID == 2)
        	{
        		if (mSQL.delete("Favorites", "CardID=?", new String[] { aCardID }) > 0)
            	{
            		ptrIsSuccess = true;
            	}
        	}
        }
		
		return ptrIsSuccess;
  	}
	
	/** Update the groups of card by specify group id from the specify the card id **/
  	public static boolean updateGroupsOfCard(CardModel aCard, ArrayList<GroupModel> aGroups)
  	{
  		// Replaces all group rows of the card. Every WCCard row is deleted, then one row per
  		// requested group is written from the model's summary columns through insertCard, which
  		// skips groups missing from WCGroup. An empty aGroups leaves the card with no WCCard row.
  		// The Favorites table is not touched.
  		boolean ptrIsSuccess = false;
          
        if (mSQL != null)
        {   	        		
        	if (mSQL.delete("WCCard", "CardID=?", new String[] { aCard.mID }) > 0)
        	{
        		ptrIsSuccess = true;
        	}
        	
        	for (GroupModel ptrGroupModel : aGroups)
        	{
        		if (insertCard(aCard, ptrGroupModel.mID) == false)
            	{
            		ptrIsSuccess = false;
            	}
        	}
        }
		
		return ptrIsSuccess;
  	}
    
	/** Update the display address of the card by its address fields **/
    public static CardModel updateDisplayAddressByAddressField(String aCardID)
    {
        // Recomputes the address summary from the card's type 3 rows: the main row if one is
        // found, otherwise the first row, otherwise empty values. The returned model holds only
        // the four values written to WCCard.
        CardModel ptrCard = new CardModel();
        
        if (mSQL != null)
        {   	        		        	
        	Cursor ptrCursor = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType='3'", new String[] { aCardID });
        	
            if (ptrCursor != null)
        	{
            	CardFieldModel ptrFirstField = null;
            	CardFieldModel ptrMainField = null;
        		
                if (ptrCursor.moveToFirst())
                {
                	ptrFirstField = queryField(ptrCursor);
                	
            		// When the first row is not marked main, the scan moves on to the first row
            		// with MainField set. ptrFirstField stays as the fallback if none is found.
            		if (ptrFirstField == null || ptrFirstField.mIsMain == false)
            		{
            			while (ptrCursor.moveToNext())
                        {
            				if (ptrCursor.getInt(ptrCursor.getColumnIndex("MainField")) > 0)
                            {
            					ptrMainField = queryField(ptrCursor);
            					
	                			break;
                            }
                		}            			
            		}
                }
                
				ptrCursor.close();
				
                // Create new content values
    			ContentValues ptrValues = new ContentValues();
    			
    			// Is the main field found?
    			if (ptrMainField != null)
        		{
    				// Update display card address
    				ptrCard.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress( ptrMainField.mData ));
    				ptrCard.mDisplayGPS = String.valueOf(0);
    				ptrCard.mReserved1 = String.valueOf(0);
    				ptrCard.mReserved2 = String.valueOf(0);
    				
    				// Reserved2 takes mData[5], the country code, only when both the rebuilt
    				// address and the code are valid; otherwise it stays "0". The same rule
    				// applies in the first-row branch below.
    				String ptrCountryCode = ptrMainField.mData[5];
    				
    				if (StringUtil.isValid(ptrCard.mDisplayAddress) == true && StringUtil.isValid(ptrCountryCode) == true)
                    {
    					ptrCard.mReserved2 = ptrCountryCode;
                    }
    			}
    			// Use the first address field
    			else if (ptrFirstField != null)
				{
        			// Update display card address
    				ptrCard.mDisplayAddress = StringUtil.filterNull(CardModelManager.getMapSearchableAddress( ptrFirstField.mData ));
    				ptrCard.mDisplayGPS = String.valueOf(0);
    				ptrCard.mReserved1 = String.valueOf(0);
    				ptrCard.mReserved2 = String.valueOf(0);
    				
    				String ptrCountryCode = ptrFirstField.mData[5];
    				
    				if (StringUtil.isValid(ptrCard.mDisplayAddress) == true && StringUtil.isValid(ptrCountryCode) == true)
                    {
    					ptrCard.mReserved2 = ptrCountryCode;
                    }
				}
    			else
    			{
    				ptrCard.mDisplayAddress = "";
        			ptrCard.mDisplayGPS = String.valueOf(0);
        			ptrCard.mReserved1 = String.valueOf(0);
        			ptrCard.mReserved2 = String.valueOf(0);
    			}
        		
    			// Update card display address
    			ptrValues.put("DisplayAddress", ptrCard.mDisplayAddress);
    			ptrValues.put("DisplayGPS", ptrCard.mDisplayGPS);
    			ptrValues.put("Reserved1", ptrCard.mReserved1);
    			ptrValues.put("Reserved2", ptrCard.mReserved2);
    			
    			mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { aCardID });
        	}
        }
        
        return ptrCard;
    }
    
    /** 
     * Update the name values of the card by the name field.
     * Display name and section titles are only updated for the main field.
     * The field value is set to the combined names of both name orders.
     */
    private static void updateDisplayNameByNameField( Context aContext, CardModel aCard, CardFieldModel aNameField, boolean aIsMain )
    {
    	// Check card and name field is not null
		if (aCard != null && aNameField != null && aNameField.mType == 1)
		{			
			// Update name if exist
			aCard.mFirstName = aNameField.mData[1];
			// Name parts live in mData: [1] the first name, [2] the middle argument to
			// getCombinedFullName, [3] the last name, and [5] and [7] the phonetic fields whose
			// first characters feed the section titles. Fields of any type other than 1 are
			// ignored.
			aCard.mLastName = aNameField.mData[3];

			if (aIsMain)
			{
				// Update display name
				aCard.mDisplayName = CardModelManager.getCombinedFullName(aContext, aCard.mFirstName, aNameField.mData[2], aCard.mLastName);
				
				// Is not empty?
				if (StringUtil.isValid(aCard.mFirstName) == true)
				{
					String ptrNamePhoneticField = aNameField.mData[5];
					
					// The section title comes from getPhoneticSection, given the first character
					// of the name and the first character of its phonetic field, or the 0xFFFF
					// sentinel when that field is empty. querySimpleCard later reads one character
					// of this title per sort-language position.
					aCard.mFirstNameSectionTitle = CardModelManager.getPhoneticSection( aContext, aCard.mFirstName.charAt(0), 
							StringUtil.isValid(ptrNamePhoneticField) ? ptrNamePhoneticField.charAt(0) : (char) 0xffff );
				}
				else
				{
					aCard.mFirstNameSectionTitle = "";
				}
				
				// Is not empty?
				if (StringUtil.isValid(aCard.mLastName) == true)
				{
					String ptrNamePhoneticField = aNameField.mData[7];
					
					aCard.mLastNameSectionTitle = CardModelManager.getPhoneticSection( aContext, aCard.mLastName.charAt(0),
							StringUtil.isValid(ptrNamePhoneticField) ? ptrNamePhoneticField.charAt(0) : (char) 0xffff );
				}
				else
				{
					aCard.mLastNameSectionTitle = "";
				}        					
        	}
			
			// mValue becomes the combined name for order 0 and for order 1, joined by '|'.
			// queryDuplicatedCardList compares whole FieldValue strings of type 1 rows, so this
			// composite is what duplicate detection matches on. The field value is updated for
			// non-main fields as well.
			String ptrDefaultCombinedName = CardModelManager.getCombinedFullName( aContext, aCard.mFirstName,
					aNameField.mData[2],aCard.mLastName, 0 );
			String ptrPlatformCombinedName = CardModelManager.getCombinedFullName( aContext, aCard.mFirstName,
					aNameField.mData[2],
					aCard.mLastName, 1 );
			
			aNameField.mValue = ptrDefaultCombinedName + "|" + ptrPlatformCombinedName;
		}
    }

    /** Update display company values by the organization field **/
    private static void updateDisplayCompanyByOrganizationField( Context aContext, CardModel aCard, CardFieldModel aOrganizationField )
    {
    	// Check card and organization field is not null
		if (aCard != null && aOrganizationField != null && aOrganizationField.mType == 100)
		{			
			// Update display company 						
			aCard.mDisplayCompany = aOrganizationField.mData[1];
			// Of an organization field, mData[1] is the company and mData[6] the job title, the
			// same slots insertCompletedCard splits into rows. mData[2] supplies the phonetic
			// character for the company section title.
			aCard.mDisplayJobTitle = aOrganizationField.mData[6];
				
			// Is not empty?
    		if (StringUtil.isValid(aCard.mDisplayCompany) == true)
    		{
    			String ptrCompanyPhoneticField = aOrganizationField.mData[2];
            	
            	aCard.mCompanySectionTitle = CardModelManager.getPhoneticSection( aContext, aCard.mDisplayCompany.charAt(0), 
            			StringUtil.isValid(ptrCompanyPhoneticField) ? ptrCompanyPhoneticField.charAt(0) : (char) 0xffff );
    		}
    		else
    		{
    			aCard.mCompanySectionTitle = "";
    		}        					
		}
    }
    
	/** Query simple card list **/
    public static LinkedList<CardModel> querySimpleCardList( Context aContext, int aGroupID, boolean aToSort )
    {
    	// Returns the cards of group aGroupID as light models, where group 1 means all groups.
    	// Group 2 with aToSort true is handed to queryFavoritesInOrder, so favorites keep their
    	// manual order. Otherwise rows are read page by page in the order set by
    	// getSimpleCardOrderSQLCommandLine, each card gets an index letter when sorting by name or
    	// company, and with aToSort the list is re-sorted in memory.
    	LinkedList<CardModel> ptrCardList = null;
        
            if ( aGroupID == 2 && aToSort == true )
            {
            	ptrCardList = queryFavoritesInOrder( aContext );
            }
            else
            {
            	// Create new card list
            	ptrCardList = new LinkedList<CardModel>();
            	
            	if (mSQL != null)
                {
               		// The name-order preferences and the sort field are read once per call, not
               		// once per card.
               		int ptrWestNameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
	        		int ptrEastNameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(aContext);
	        		
	        		// Sort field 0 means name and 1 means company, matching
	        		// getSimpleCardOrderSQLCommandLine. Only these two values compute an index
	        		// letter.
	        		int ptrCardSortField = AppPreferenceManager.getSortField(aContext);
               	
            		// Query SQL command line
                	String ptrSQLCommandLine = "SELECT" + " DISTINCT" + " " + "COUNT(CardID)" + " FROM" + " " + "WCCard";
                	
                	// The count is taken over WCCard rows. With group 1 a card has one row per
                	// group, so the count can exceed the number of cards that DISTINCT returns;
                	// the extra pages simply come back short or empty.
                	if (aGroupID != 1)
                	{
                		ptrSQLCommandLine += " WHERE GroupID=" + aGroupID;
                	}
                	
                	ptrSQLCommandLine += getSimpleCardOrderSQLCommandLine( aContext );
                	
                	// Get the valid card amount
            		long ptrAmount = DatabaseUtils.longForQuery(mSQL, ptrSQLCommandLine, null);
            		
            		// Selects the section-title position and the letter rules for every card in
            		// the list.
            		int ptrSortLanguage = CardModelManager.getSortLangFromIndexMode(aContext);
					
					// Query the cards in parts
					for (int index = 0; ptrAmount > 0 && index < ptrAmount; index = index + QUERY_AMOUNT_LIMIT)
					{
						// Reset the command
						ptrSQLCommandLine = "SELECT" + " " + "DISTINCT" + " " + 
											"CardID" + ", " +
											"FirstName" + ", " +
											"LastName" + ", " +
											"DisplayCompany" + ", " +
											"DisplayAddress" + ", " +
											"DisplayGPS" + ", " +
											"DisplayJobTitle" + ", " +
											"Reserved1" + ", " +
											"Reserved2";
						
						// In favorites group?
						if (aGroupID == 2)
						{
							// Group 2 lists also carry LastAction and LastActionTime. For other
							// groups those model fields stay unset.
							ptrSQLCommandLine += ", " + "LastAction";
							ptrSQLCommandLine += ", " + "LastActionTime";
						}
										
						ptrSQLCommandLine += ", " + "FirstNameSectionTitle";
						ptrSQLCommandLine += ", " + "LastNameSectionTitle";
						ptrSQLCommandLine += ", " + "CompanySectionTitle";
						ptrSQLCommandLine += ", " + "CreateTime";
						ptrSQLCommandLine += ", " + "ModifiedTime";
						
						// Update command (from)
						ptrSQLCommandLine += " " + "FROM" + " " + "WCCard";
						
						if (aGroupID != 1)
			        	{
							ptrSQLCommandLine += " WHERE GroupID=" + aGroupID;
			        	}
						
						// Add order command
	                	ptrSQLCommandLine += getSimpleCardOrderSQLCommandLine( aContext );
	                	
	                	// Update command (limit)
						ptrSQLCommandLine += " " + "LIMIT" + " " + index + ", " + QUERY_AMOUNT_LIMIT + "";
	
		            	// Pages are taken with "LIMIT offset, count" over the ordered rows. For
		            	// example, 25000 rows give LIMIT 0, 10000, then LIMIT 10000, 10000, then
		            	// LIMIT 20000, 10000.
		            	Cursor ptrCursorOfCard = mSQL.rawQuery(ptrSQLCommandLine, null);
		            	
		            	if (ptrCursorOfCard != null)
		            	{
		                    while (ptrCursorOfCard.moveToNext())
		                	{
		                        CardModel ptrCardModel = new CardModel();
		                        
		                        ptrCardModel.mID = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("CardID"));
		                        ptrCardModel.mFirstName = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("FirstName"));
		                        ptrCardModel.mLastName = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("LastName"));
		                        // As in querySimpleCard, the display name is rebuilt from first
		                        // and last name rather than read from DisplayName.
		                        ptrCardModel.mDisplayName = CardModelManager.getCombinedFullName(aContext, ptrCardModel.mFirstName, "", ptrCardModel.mLastName);
		                        ptrCardModel.mDisplayCompany = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("DisplayCompany"));
		                        ptrCardModel.mDisplayAddress = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("DisplayAddress"));
		                        ptrCardModel.mDisplayGPS = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("DisplayGPS"));
		                        ptrCardModel.mDisplayJobTitle = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("DisplayJobTitle"));
		                        ptrCardModel.mReserved1 = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("Reserved1"));
		                        ptrCardModel.mReserved2 = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("Reserved2"));
		                        
		                        // In favorites group?
		        				if (aGroupID == 2)
		        				{
		        					ptrCardModel.mLastAction = ptrCursorOfCard.getInt(ptrCursorOfCard.getColumnIndex("LastAction"));
		        					ptrCardModel.mLastActionTime = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("LastActionTime"));
		        				}
		        				
		                        ptrCardModel.mFirstNameSectionTitle = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("FirstNameSectionTitle"));
		                        ptrCardModel.mLastNameSectionTitle = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("LastNameSectionTitle"));
		                        ptrCardModel.mCompanySectionTitle = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("CompanySectionTitle"));
		                        ptrCardModel.mCreatedTime = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("CreateTime"));
		                        ptrCardModel.mModifiedTime = ptrCursorOfCard.getString(ptrCursorOfCard.getColumnIndex("ModifiedTime"));

		                        // The letter logic repeats querySimpleCard's with two differences.
		                        // The sort field from preferences replaces the sort-type argument,
		                        // and the name order is always chosen by whether the display name
		                        // contains CJK characters; there is no separate western-build
		                        // branch.
		                        if (ptrCardSortField == 0 || 
		                        	ptrCardSortField == 1)
		        		        {
		            				String ptrSection = "";
		            				
		            				switch ( ptrCardSortField )
		        					{   
		            					case 1:
		            						
		            						ptrSection = ptrCardModel.mCompanySectionTitle;
		            						
		            						break;
		            					
		        						case 0:
		        							
		        							String ptrSecondSection = "";
		        				        	
	        				            	// Check does the string contains any CJK char?
	        					            boolean isCJK = CardModelManager.isCJKString(ptrCardModel.mDisplayName);
	        					            
	        				            	if (isCJK == true)
	        				            	{       				            	
		        				            	switch (ptrEastNameOrder)
			        				        	{
			        				        		case 0:
			        				        		{
			        				        			ptrSection = ptrCardModel.mFirstNameSectionTitle;
			        				        			ptrSecondSection = ptrCardModel.mLastNameSectionTitle;
			        				        			break;
			        				        		}
			        				        		case 1:
			        				        		{
			        				        			ptrSection = ptrCardModel.mLastNameSectionTitle;
			        				        			ptrSecondSection = ptrCardModel.mFirstNameSectionTitle;
			        				        			break;
			        				        		}
			        				        		default:
			        				        		{
			        				        			break;
			        				        		}
			        				        	}
	        				            	}
	        				            	else
	        				            	{
	        				            		switch (ptrWestNameOrder)
	                    				        	{
	                    				        		case 0:
	                    				        		{
	                    				        			ptrSection = ptrCardModel.mFirstNameSectionTitle;
	                    				        			ptrSecondSection = ptrCardModel.mLastNameSectionTitle;
	                    				        			break;
	                    				        		}
	                    				        		case 1:
	                    				        		{
	                    				        			ptrSection = ptrCardModel.mLastNameSectionTitle;
	                    				        			ptrSecondSection = ptrCardModel.mFirstNameSectionTitle;
	                    				        			break;
	                    				        		}
	                    				        		default:
	                    				        		{
	                    				        			break;
	                    				        		}
	                    				        	}
	        				            	}
	                    					// Same fallback as in querySimpleCard: the other name
	                    					// part is used when the preferred section holds the
	                    					// 0xFFFF sentinel at this position or is too short to
	                    					// have it.
	                    					if ( ptrSection != null && ptrSection.length() > ptrSortLanguage )
	                    					{
	                    						char ptrCompareChar = ptrSection.charAt(ptrSortLanguage);
	                    						
	                    						if ( ptrCompareChar == (char) 0xffff )
	                    							ptrSection = ptrSecondSection;
	                    					} else if ( ptrSecondSection != null && ptrSecondSection.length() > ptrSortLanguage ) {
	                    						ptrSection = ptrSecondSection;
	                    					}
	            							            							
		        							break;
		            						
		            					default:
		            					
		            						break;
		            				}
		            				
		            				String ptrIndexLetter = "#";
		                            
		            				// -------------- first section --------------
		                            if (ptrSection != null && ptrSection.length() > 0)
		                            {
		                            	char ptrCharInSection = ptrSection.charAt(ptrSortLanguage);
		                            	char ptrUpperCharInSection = ptrSection.toUpperCase().charAt(ptrSortLanguage);
		                            	
		                            	// These per-language rules must stay identical to
		                            	// querySimpleCard's, so that a card keeps the same bucket
		                            	// whether it is fetched alone or as part of a list.
		                            	switch(ptrSortLanguage)
		                            	{
		                            		default:
		                            		{
		                            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
		                            			{
		                            				ptrIndexLetter = ptrUpperCharInSection + "";
		                            			}
		                            			break;
		                            		}
		                            		case 1:
		                            		{
		                            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
		                            			{
		                            				ptrIndexLetter = ptrUpperCharInSection + "";
		                            			}
		                            			else if (ptrCharInSection >= 12593 && ptrCharInSection <= 12622)
		                            			{
		                            				ptrIndexLetter = ptrCharInSection + "";
		                            			}
		                            			else if (ptrCharInSection >= 0xAC00 && ptrCharInSection <= 0xD7AF)
		                            			{
		                            				char ptrVoice = JNISDK_PHONETIC.KSFindVoice(ptrCharInSection, 0);
		                            				if (ptrVoice != 0xFFFF)
		                            				{
		                            					ptrIndexLetter = ptrVoice + "";
		                            				}
		                            			}
		                            			
		                            			break;
		                            		}
		                            		case 2:
		                            		{
		                            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
		                            			{
		                            				ptrIndexLetter = ptrUpperCharInSection + "";
		                            			}
		                            			else if (ptrCharInSection >= 12354 && ptrCharInSection <= 12435)
		                            			{
		                            				ptrIndexLetter = ptrCharInSection + "";
		                            			}
		                            			
		                            			break;
		                            		}
		                            		case 3:
		                            		{
		                            			if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
		                            			{
		                            				ptrIndexLetter = ptrUpperCharInSection + "";
		                            			}
		                            			else if (ptrCharInSection >= 12549 && ptrCharInSection <= 12585)
		                            			{
		                            				ptrIndexLetter = ptrCharInSection + "";
		                            			}
		
		                            			break;
		                            		}
		                            		case 4:
		                            		{		    
		                            			if (ptrCardSortField == 1)
		                            			{
			            		        			if (StringUtil.isValid(ptrCardModel.mDisplayCompany) == true)
			            		        			{
			            		        				char ptrFirstChar = ptrCardModel.mDisplayCompany.charAt(0);
			            		        				
			            		        				if (ptrFirstChar >= 0x4e00 && ptrFirstChar <= 0x9fa5)
			            		        				{
			            		        					ptrIndexLetter = ptrCharInSection + "";
			            		        				}
			            		        			}
			        		            		}
		                            			else if (StringUtil.isValid(ptrCardModel.mDisplayName) == true)
		                            			{
		                            				char ptrFirstChar = ptrCardModel.mDisplayName.charAt(0);
	
			        		            			if (ptrFirstChar >= 0x4e00 && ptrFirstChar <= 0x9fa5)
			        		            			{
			        		            				ptrIndexLetter = ptrCharInSection + "";
			        		            			}
		                            			}
		                            			
		                            			break;
		                            		}
		                            		case 5:
		                            		{	
		                            			if (ptrCharInSection == '#')
		                            			{
		                            				ptrIndexLetter = "#";
		                            			}
		                            			else if (ptrUpperCharInSection >= 'A' && ptrUpperCharInSection <= 'Z')
		                            			{
		                            				ptrIndexLetter = ptrUpperCharInSection + "";
		                            			}
		                            			else if (ptrCharInSection > 0 && ptrCharInSection <= 0x30)		// Up to '0'
		                            			{
		                            				ptrIndexLetter = new String(new char[] {ptrCharInSection});
		                            					
		                            				if (ptrCardSortField == 1)
		                            				{
			            		            			if (StringUtil.isValid(ptrCardModel.mDisplayCompany) == true)
			            		            			{
			            		            				ptrCharInSection = ptrCardModel.mDisplayCompany.charAt(0);
			                		        				
			                		        				if (ptrCharInSection < 0x4e00 || ptrCharInSection > 0x9fa5)
			                		        				{
			                		        					ptrIndexLetter = null;
			                		        				}
			        		            				}
		                            				}
		                            				else if (StringUtil.isValid(ptrCardModel.mDisplayName) == true)
		                            				{
		                            					ptrCharInSection = ptrCardModel.mDisplayName.charAt(0);
				        		            			if (ptrCharInSection < 0x4e00 || ptrCharInSection > 0x9fa5)
				        		            			{
				        		            				ptrIndexLetter = null;
				        		            			}
		                            				}
		                            			}
		                            			
		                            			break;
		                            		}
		                            	}
		                            }
		                            
		                            // Not found in map table, set default
		                            if (StringUtil.isNotEmpty(ptrIndexLetter) == false)
		                            {
		                            	ptrIndexLetter = "#";
		                            }
		        					
		                            // Cards outside sort fields 0 and 1 keep whatever mLetter a
		                            // new CardModel starts with.
		                            ptrCardModel.mLetter = ptrIndexLetter;
		        		        }
		                        
		                        ptrCardList.add(ptrCardModel);
		                	}
		                    
		                    ptrCursorOfCard.close();
		            	}
					}
            	}  
            	
            	if ( aToSort == true )
                {
                	// The in-memory sort runs in two stages. First the language-specific
                	// comparator sorts the whole list; then each run of cards with the same
                	// letter, compared ignoring case, is re-sorted with NameComparator or
                	// CompanyComparator.
                	int ptrSortField = AppPreferenceManager.getSortField( aContext );
	        		
	        		// Is sort one of the name or company field?
	        		if (ptrSortField == 0 || 
	                    ptrSortField == 1)
	                {               	   	
	                    int ptrSortLang = CardModelManager.getSortLangFromIndexMode( aContext );
	                    Comparator<CardModel> ptrComparator;
	
	                    switch (ptrSortLang)
	                    {
	                        // Korean
	                        case 1:
	                            ptrComparator = new KoreanComparator();
	
	                            Collections.sort(ptrCardList, ptrComparator);
	
	                            break;
	
	                        // Hiragana
	                        case 2:
	                            ptrComparator = new HiraganaComparator();
	
	                            Collections.sort(ptrCardList, ptrComparator);
	
	                            break;
	
	                        // Zhuyin
	                        case 3:
	                            ptrComparator = new ZhuyinComparator();
	
	                            Collections.sort(ptrCardList, ptrComparator);
	
	                            break;
	
	                        // Pinyin
	                        case 4:
	                            ptrComparator = new PinyinComparator();
	
	                            Collections.sort(ptrCardList, ptrComparator);
	
	                            break;
	
	                        // CJK (stroke)
	                        case 5:
	                            ptrComparator = new StrokeComparator();
	
	                            Collections.sort(ptrCardList, ptrComparator);
	
	                            break;
	
	                        // English (Default)
	                        default:
	                            ptrComparator = new EnglishComparator();
	                            
	                            Collections.sort(ptrCardList, ptrComparator);
	
	                            break;
	                    }
	               
	                    // ptrLastCardPos marks where the current run began. When the letter
	                    // changes at i, the run [start, i) is sorted and a new run starts at i. At
	                    // the last card, the end becomes size if the letter is unchanged, so that
	                    // card is included, or size - 1 if it starts a new letter, leaving it
	                    // alone. For example, letters A, A, B: at i = 2 the run [0, 2) is sorted.
	                    String ptrLastLetter = null;
	                    
	                    int ptrLastCardPos = 0;
	                    
	                    // Sort the cards within each index letter
	                    for (int i = 0; i < ptrCardList.size(); i++)
	                    {
	                    	CardModel ptrCard = ptrCardList.get(i);
	
	                    	// Check does the last letter nil?
	                        if (ptrLastLetter == null)
	                        {
	                            ptrLastLetter = ptrCard.mLetter;
	                            ptrLastCardPos = i;
	                        }
	                        else if ((ptrLastLetter.equalsIgnoreCase(ptrCard.mLetter) == false) || (i == ptrCardList.size() - 1))
	                        {
	                            int ptrCurrentCardPos = i;
	
	                            if (ptrLastLetter.equalsIgnoreCase(ptrCard.mLetter) == false && i == ptrCardList.size() - 1)
	                            {
	                                if (i == ptrCardList.size() - 1)
	                                {
	                                    ptrCurrentCardPos = ptrCardList.size() - 1;
	                                }
	                            }
	                            else if (i == ptrCardList.size() - 1)
	                            {
	                                ptrCurrentCardPos = ptrCardList.size();
	                            }
	
	                            // Sorting a subList view reorders the backing LinkedList in place,
	                            // so nothing needs copying back.
	                            if(ptrSortField == 0)
	                                Collections.sort(ptrCardList.subList(ptrLastCardPos, ptrCurrentCardPos), new NameComparator());
	                            else if(ptrSortField == 1)
	                                Collections.sort(ptrCardList.subList(ptrLastCardPos, ptrCurrentCardPos), new CompanyComparator());
	                           
	                            ptrLastLetter = ptrCard.mLetter;
	                            ptrLastCardPos = i;
	                        }
	                    }
	                }
                }
            }
        
        return ptrCardList;
    }
	
    /** Get sql command line of simple card order by index table **/
    private static String getSimpleCardOrderSQLCommandLine( Context aContext )
    {
    	// Builds the ORDER BY clause for the current sort field. Name sorts use FirstName or
    	// LastName in the western build and the section-title columns otherwise. Company sorts use
    	// DisplayCompany or CompanySectionTitle. Fields 2 to 4 order by CreateTime and field 5 by
    	// ModifiedTime, newest first. The clause is shared by the count queries and the page
    	// queries.
    	String ptrSQLCommandLine = " ORDER BY ";
    	
    	boolean ptrIsWestVersion = VersionManager.getAppVersion(aContext) == 0;   	        
        
		int ptrWeskNameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
		AppPreferenceManager.getInstance().getEasternNameOrder(aContext);
    	
    	int ptrCardSortField = AppPreferenceManager.getSortField(aContext);
        
        switch (ptrCardSortField){
	        case 0:
	        	
	        	// Is west version?
	        	if (ptrIsWestVersion == true)
		        {
					// Only the western name order chooses the column here, in every build: order 0
					// sorts by the first-name column and any other value by the last-name column.
					if (ptrWeskNameOrder == 0)
					{
						ptrSQLCommandLine += "FirstName ASC";
					}
					else
					{
						ptrSQLCommandLine += "LastName ASC";
					}
		        }
	        	else
	        	{
	        		if (ptrWeskNameOrder == 0)
	        		{
	        			ptrSQLCommandLine += "FirstNameSectionTitle ASC";
	        		}
	        		else
	        		{
	        			ptrSQLCommandLine += "LastNameSectionTitle ASC";
	        		}
	        	}
				
	        	break;
	        	
	        // Company sorting in non-western builds orders by CompanySectionTitle, the same column
	        // the index letters are taken from.
	        case 1:
		        if (ptrIsWestVersion == true)
		        {
		        	ptrSQLCommandLine += "DisplayCompany ASC";
		        }
		        else
		        {
			        	ptrSQLCommandLine += "CompanySectionTitle ASC";
		        }
	        	break;
        	
        	case 2:
        	case 3:
        	case 4:		// Created time
				ptrSQLCommandLine += "CreateTime DESC";				
				break;
			case 5: // Sort by modified time
				ptrSQLCommandLine += "ModifiedTime DESC";
				break;
			default:
				break;
        }
        
        return ptrSQLCommandLine;
    }
	
	/** Query unverified card list **/
	public static LinkedList<CardModel> queryUnverifiedCardList(Context aContext)
	{
		// Collects only the ids of group 3 cards, paged like querySimpleCardList. Only the count
		// query carries the ORDER BY clause; the page queries have none, so pages follow SQLite's
		// own row order. Each model has only mID set.
		LinkedList<CardModel> ptrCardList = new LinkedList<CardModel>();
		
        if (mSQL != null)
        {
        	String ptrSQLCommandLine = "SELECT" + " DISTINCT" + " " + "COUNT(CardID)" + " FROM" + " " + "WCCard";
        	ptrSQLCommandLine += " WHERE GroupID=3";
        	ptrSQLCommandLine += getSimpleCardOrderSQLCommandLine( aContext );
        	
        	// Get the valid card amount
    		long ptrAmount = DatabaseUtils.longForQuery(mSQL, ptrSQLCommandLine, null);
			
			// Query the cards in parts
			for (int index = 0; ptrAmount > 0 && index < ptrAmount; index = index + QUERY_AMOUNT_LIMIT)
			{
				
				ptrSQLCommandLine = "SELECT DISTINCT" + " " + "CardID";
				
				ptrSQLCommandLine += " FROM" + " " + "WCCard";
				
				ptrSQLCommandLine += " WHERE GroupID=3";
										
				// Limit quantify of query
	    		ptrSQLCommandLine += " " + "LIMIT" + " " + index + ", " + QUERY_AMOUNT_LIMIT;

				Cursor ptrTmpCursor = mSQL.rawQuery(ptrSQLCommandLine, null);
				
				// Merge all bundle result
				if (ptrTmpCursor != null)
				{
			        while (ptrTmpCursor.moveToNext())
			    	{
			            CardModel ptrCardModel = new CardModel();
			            
			            ptrCardModel.mID = ptrTmpCursor.getString(ptrTmpCursor.getColumnIndex("CardID"));
			            ptrCardList.add(ptrCardModel);
			    	}
					
					ptrTmpCursor.close();
				}
			}	
        }
        
        return ptrCardList;
	}
    
    /** Query completed cards **/
    public static CardModel queryCompletedCard( Context aContext, String aCardID )
    {
    	// Loads a full card. The summary comes from the first WCCard row and one GroupModel is
    	// built per row. Then every WCCardField row is regrouped into the shape
    	// insertCompletedCard started from: organizations rebuilt from type 2, 4 and 5 rows,
    	// birthdays and the nickname restored, and phones ordered by CardModelManager. A missing
    	// card returns a new, unfilled model.
    	CardModel ptrCard = new CardModel();
    	
        if (mSQL != null)
        {    		
        	boolean ptrIsFoundCard = false;
        	
            Cursor ptrCursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { aCardID });
        	
            if (ptrCursorOfCard != null)
        	{
        		// One row for each group of the card
        		while (ptrCursorOfCard.moveToNext())
        		{
        			// Update card
        			if (ptrIsFoundCard == false)
        			{
        				// The summary columns are identical on every group row, so only the first
        				// row fills the card, while every row still adds its group.
        				Card.querySimpleCard(ptrCard, aContext, ptrCursorOfCard);
        			    ptrIsFoundCard = true;
        			}
        			
        			GroupModel ptrGroupModel = new GroupModel();
            		
        			ptrGroupModel.mID = ptrCursorOfCard.getInt(ptrCursorOfCard.getColumnIndex("GroupID"));
        			
        			Cursor ptrCursorOfGroup = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID='" + ptrGroupModel.mID + "'", null);
                	
                    if (ptrCursorOfGroup != null)
                	{
    	                if (ptrCursorOfGroup.moveToFirst())
    	                {
    	                	ptrGroupModel.mName = ptrCursorOfGroup.getString(ptrCursorOfGroup.getColumnIndex("GroupName"));
    	                	ptrGroupModel.mNameExt = ptrCursorOfGroup.getString(ptrCursorOfGroup.getColumnIndex("GroupNameExt"));
    	                }
    	                
    	                ptrCursorOfGroup.close();
                	}
                    
                    ptrCard.mGroups.add(ptrGroupModel);
        		}
        		
        		ptrCursorOfCard.close();
        	}
            
            if (ptrIsFoundCard == true)
            {
            	// Create field
            	ArrayList<CardFieldModel> ptrFields = new ArrayList<CardFieldModel>();
            	
            	// Organization fields combined from company, department and job title
            	ArrayList<CardFieldModel> ptrCompanyFields = new ArrayList<CardFieldModel>();
            	
            	ArrayList<CardFieldModel> ptrCompanies = new ArrayList<CardFieldModel>();
    	    		
        		ArrayList<CardFieldModel> ptrDepartmentFields = new ArrayList<CardFieldModel>();
        		
        		ArrayList<CardFieldModel> ptrJobTitleFields = new ArrayList<CardFieldModel>();
            	
            	ArrayList<CardFieldModel> ptrPhoneFields = new ArrayList<CardFieldModel>();
            	
            	ArrayList<CardFieldModel> ptrBirthdayFields = new ArrayList<CardFieldModel>();
            	
            	// Collects the first non-empty Data9 found among the name rows, the column
            	// insertCompletedCard fills from the nickname.
            	CardFieldModel ptrNicknameField = new CardFieldModel();
        		
            	// All field rows of the card are read in one query and sorted by type. Types 1 and
            	// 3, and any type not listed, go straight to the result list. Types 2, 4 and 5
            	// wait for the organization rebuild, type 6 for phone ordering, and birthday rows
            	// for conversion back to type 104.
            	Cursor ptrCursorOfCardField = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { ptrCard.mID });
            	
            	if (ptrCursorOfCardField != null)
            	{
            		// For each card field
            		while (ptrCursorOfCardField.moveToNext())
					{
						// Query the field
            			CardFieldModel ptrField = queryField( ptrCursorOfCardField );
            			
            			switch (ptrField.mType)
            			{
	            			case 1:
	            				
	            				String ptrNick = ptrField.mData[8];
	            				
	            				if (StringUtil.isValid(ptrNicknameField.mValue) == false && StringUtil.isValid(ptrNick) == true)
	            				{
	            					ptrNicknameField.mValue = ptrNick;
	            					ptrNicknameField.mSource = ptrField.mSource;
	            				}
								
			            		// Add the field to this contact
			            		ptrFields.add(ptrField);
	            				
	            				break;
	            				
	            			case 2:
	            				
	            				ptrCompanies.add(ptrField);
	            				
	            				break;            				
	            			
	            			// Address rows get a country name in mData[4] from the code in
	            			// mData[5] when only the code is present. Their mValue is rebuilt from
	            			// mData by getCombinedFullAddress, replacing the stored FieldValue.
	            			case 3:
	            				
	            				// Check country name exist, if not exist and code exist, use to get the name
	            				if (StringUtil.isValid(ptrField.mData[4]) == false && StringUtil.isValid(ptrField.mData[5]) == true)
	            				{
	            					ptrField.mData[4] = CardModelManager.getCountryNameByCode( aContext, ptrField.mData[5], -1 );
	            				}
	            				
	            				// Get the combination address
	            				ptrField.mValue = CardModelManager.getCombinedFullAddress(ptrField.mData);
	            				
			            		// Add the field to this contact
			            		ptrFields.add(ptrField);
	            				
	            				break;
	            				
	            			case 4:
	            				
            					ptrDepartmentFields.add(ptrField);
	            				
	            				break;
	            				
	            			case 5:
	            				
            					ptrJobTitleFields.add(ptrField);
	            				
	            				break;
	
	            			case 6:
	            				
	            				ptrPhoneFields.add(ptrField);
	            				
	            				break;
	            				
	            			// Type 10 rows with the BIRTHDAY subtype are held back so the first
	            			// one can become type 104 again. All other type 10 rows go straight to
	            			// the result list.
	            			case 10:
	            				
	            				if (ptrField.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY)
	            				{
		            				ptrBirthdayFields.add(ptrField);
	            				}
	            				else
	            				{
	            					ptrFields.add(ptrField);
	            				}
	            				
	            				break;
	            				
	            			default:
	            				
			            		// Add the field to this contact
			            		ptrFields.add(ptrField);
	            		
	            				break;
            			}
					}
            		
            		ptrCursorOfCardField.close();
            		
            		// First pass: type 2, 4 and 5 rows are joined into type 100 fields by their
            		// shared Data11 combination id. Any row without a valid id ends this pass with
            		// isContinue false, and the positional pass below then rebuilds every
            		// organization from scratch.
            		boolean isContinue = true;
            		
                	// Combine the fields by the combination id
                	for (CardFieldModel ptrCompany : ptrCompanies)
            		{
            			// Get the combination id
                		String ptrCombinationID = ptrCompany.mData[10];
        				
            			if (StringUtil.isValid(ptrCombinationID) == false)
        				{
            				isContinue = false;
            				
            				break;
        				}
            			
        				boolean ptrIsCombinationFound = false;
	        			
	        			for (CardFieldModel ptrCompanyField : ptrCompanyFields)
		        		{
	        				// Check does this combination id exist?
		        			if (ptrCombinationID.equals(ptrCompanyField.mData[10]) == true)
		        			{
		        				ptrCompanyField.mSource = ptrCompany.mSource;
		        				ptrCompanyField.mIsMain = ptrCompany.mIsMain;
		        				
		        				// The company row's data return to their organization slots: its
		        				// id to mData[0], its value to mData[1] and its mData[0] to
		        				// mData[2]. Departments fill [3] and [4] and job titles fill [5]
		        				// and [6], mirroring insertCompletedCard.
		        				ptrCompanyField.mData[0] = String.valueOf(ptrCompany.mID);
		        				ptrCompanyField.mData[1] = ptrCompany.mValue;
		        				ptrCompanyField.mData[2] = ptrCompany.mData[0];
		        				ptrCompanyField.mSyncData[0] = ptrCompany.mSyncData[0];
    		        			
		        				ptrIsCombinationFound = true;
        			    			
        			    		break;
		        			}
			        	}
	        			
	        			// No organization exists yet for this id, so a new one is started.
	        			// Departments and job titles do the same below, so a part whose id matches
	        			// no company still becomes an organization with only its own slots filled.
	        			if (ptrIsCombinationFound == false)
	        			{
	        				// Add the one organization field
	            			CardFieldModel ptrNewCardField = new CardFieldModel();

	            			ptrNewCardField.mCardID = aCardID;
	            			ptrNewCardField.mSource = ptrCompany.mSource;
	            			ptrNewCardField.mType = 100;
		            		ptrNewCardField.mIsMain = ptrCompany.mIsMain;
		            			
		            		ptrNewCardField.mData[0] = String.valueOf(ptrCompany.mID);
		            		ptrNewCardField.mData[1] = ptrCompany.mValue;
		            		ptrNewCardField.mData[2] = ptrCompany.mData[0];
		            		ptrNewCardField.mData[10] = ptrCompany.mData[10];
		            		
		            		ptrNewCardField.mValueType = 4;
		            		ptrNewCardField.mSyncData[0] = ptrCompany.mSyncData[0];
		            		
		            		ptrCompanyFields.add(ptrNewCardField);
	        			}
            		}
                	
                	if (isContinue == true)
                	{
	                	// For each department
	            		for (CardFieldModel ptrDepartment : ptrDepartmentFields)
	            		{
	            			// Get the combination id
	                		String ptrCombinationID = ptrDepartment.mData[10];
	        				
	            			if (StringUtil.isValid(ptrCombinationID) == true)
	        				{
		        				boolean ptrIsCombinationFound = false;
			        			
			        			for (CardFieldModel ptrCompanyField : ptrCompanyFields)
	    		        		{
			        				// Check does this combination id exist?
	    		        			if (ptrCombinationID.equals(ptrCompanyField.mData[10]) == true)
	    		        			{	   		        				
	        		        			ptrCompanyField.mData[3] = String.valueOf(ptrDepartment.mID);
	        		        			ptrCompanyField.mData[4] = ptrDepartment.mValue;
		    		        			ptrCompanyField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
		    		        			
		    		        			ptrIsCombinationFound = true;
			        			    			
			        			    	break;
	    		        			}
	    			        	}
			        			
			        			if (ptrIsCombinationFound == false)
			        			{
			        				// Add the one organization field
			            			CardFieldModel ptrNewCardField = new CardFieldModel();

			            			ptrNewCardField.mCardID = aCardID;
			            			ptrNewCardField.mSource = ptrDepartment.mSource;
			            			ptrNewCardField.mType = 100;
			            			
				            		ptrNewCardField.mData[3] = String.valueOf(ptrDepartment.mID);
				            		ptrNewCardField.mData[4] = ptrDepartment.mValue;
				            		ptrNewCardField.mData[10] = ptrDepartment.mData[10];
				            		ptrNewCardField.mValueType = 4;
				            		ptrNewCardField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
				            		
				            		ptrCompanyFields.add(ptrNewCardField);
			        			}
	        				}
	        				else
	        				{
	        					isContinue = false;
	        					
	        					break;
	        				}
	            		}
                	}
            		
            		if (isContinue == true)
            		{
	            		// For each job title
	            		for (CardFieldModel ptrJobTitle : ptrJobTitleFields)
	            		{
	            			// Get the combination id
	                		String ptrCombinationID = ptrJobTitle.mData[10];
	        				
	            			if (StringUtil.isValid(ptrCombinationID) == true)
	        				{
		        				boolean ptrIsCombinationFound = false;
			        			
			        			for (CardFieldModel ptrCompanyField : ptrCompanyFields)
	    		        		{
			        				// Check does this combination id exist?
	    		        			if (ptrCombinationID.equals(ptrCompanyField.mData[10]) == true)
	    		        			{	   		        				
	    		        				ptrCompanyField.mData[5] = String.valueOf(ptrJobTitle.mID);
	    		        				ptrCompanyField.mData[6] = ptrJobTitle.mValue;		    		        			
	    		        				ptrCompanyField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
	    		        				
	    		        				ptrIsCombinationFound = true;
			        			    			
			        			    	break;
	    		        			}
	    			        	}
			        			
			        			if (ptrIsCombinationFound == false)
			        			{
			        				// Add the one organization field
			            			CardFieldModel ptrNewCardField = new CardFieldModel();

			            			ptrNewCardField.mCardID = aCardID;
			            			ptrNewCardField.mSource = ptrJobTitle.mSource;
			            			ptrNewCardField.mType = 100;
			            			
				            		ptrNewCardField.mData[5] = String.valueOf(ptrJobTitle.mID);
				            		ptrNewCardField.mData[6] = ptrJobTitle.mValue;
				            		ptrNewCardField.mData[10] = ptrJobTitle.mData[10];
				            		ptrNewCardField.mValueType = 4;
				            		ptrNewCardField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
				            		
				            		ptrCompanyFields.add(ptrNewCardField);
			        			}
	        				}
	        				else
	        				{
	        					isContinue = false;
	        					
	        					break;
	        				}
	            		}
            		}
                	
            		// Without valid combination ids, combine the fields by their order
            		if (isContinue == false)
            		{
            			// Clean organization fields
            			ptrCompanyFields.clear();
                		
        	    		// Positional pass: the i-th company, department and job title are merged
        	    		// into the i-th organization, whose combination id becomes the card id
        	    		// plus i. For example, two companies and one job title give two
        	    		// organizations, with the job title joining the first.
        	    		int ptrFieldSource = 0;
        	    		
    					// For each company in the same card
                    	for (int i = 0; i < ptrCompanies.size(); i++)
                    	{
                    		CardFieldModel ptrCompany = ptrCompanies.get(i);
    						
                    		if (i < ptrCompanyFields.size())
                    		{    								
                				CardFieldModel ptrCompanyField = ptrCompanyFields.get(i);
                				
                    			ptrCompanyField.mSource = ptrCompany.mSource;
                    			ptrCompanyField.mIsMain = ptrCompany.mIsMain;
                    			
                    			ptrCompanyField.mData[0] = String.valueOf(ptrCompany.mID);
                    			ptrCompanyField.mData[1] = ptrCompany.mValue;
                    			ptrCompanyField.mData[2] = ptrCompany.mData[0];
                    			ptrCompanyField.mSyncData[0] = ptrCompany.mSyncData[0];
                    		}
                    		else
                    		{
                    			// Add the one organization field
    	            			CardFieldModel ptrNewCardField = new CardFieldModel();
    	            			
                    			ptrNewCardField.mCardID = aCardID;
                    			ptrNewCardField.mSource = ptrFieldSource;
                    			ptrNewCardField.mType = 100;
    	            			ptrNewCardField.mIsMain = ptrCompany.mIsMain;
    	            			
    	            			ptrNewCardField.mData[0] = String.valueOf(ptrCompany.mID);
    	            			ptrNewCardField.mData[1] = ptrCompany.mValue;
    	            			ptrNewCardField.mData[2] = ptrCompany.mData[0];
    	            			ptrNewCardField.mData[10] = aCardID + String.valueOf(i);
    	            			
    	            			ptrNewCardField.mValueType = 4;
    	            			ptrNewCardField.mSyncData[0] = ptrCompany.mSyncData[0];
    	            		
                    			ptrCompanyFields.add(ptrNewCardField);
                    		}
                    	}
                    		
                    	// For each department in the same card
                    	for (int i = 0; i < ptrDepartmentFields.size(); i++)
                    	{
    						CardFieldModel ptrDepartment = ptrDepartmentFields.get(i);
    						
                    		if (i < ptrCompanyFields.size())
                    		{
                				CardFieldModel ptrCompanyField = ptrCompanyFields.get(i);
                				
    	            			ptrCompanyField.mData[3] = String.valueOf(ptrDepartment.mID);
    	            			ptrCompanyField.mData[4] = ptrDepartment.mValue;
                				ptrCompanyField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
                    		}
                    		else
                    		{
                    			// Add the one organization field
    	            			CardFieldModel ptrNewCardField = new CardFieldModel();
    	            			
                    			ptrNewCardField.mCardID = aCardID;
                    			ptrNewCardField.mSource = ptrDepartment.mSource;
                    			ptrNewCardField.mType = 100;
    	            			
    	            			ptrNewCardField.mData[3] = String.valueOf(ptrDepartment.mID);
    	            			ptrNewCardField.mData[4] = ptrDepartment.mValue;
    	            			ptrNewCardField.mData[10] = aCardID + String.valueOf(i);
    	            			
    	            			ptrNewCardField.mValueType = 4;
    	            			ptrNewCardField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
    	            		
                    			ptrCompanyFields.add(ptrNewCardField);
                    		}
                    	}
                    		
                    	// For each job title in the same card
                    	for (int i = 0; i < ptrJobTitleFields.size(); i++)
                    	{
    						CardFieldModel ptrJobTitle = ptrJobTitleFields.get(i);
    						
                    		if (i < ptrCompanyFields.size())
                    		{
                				CardFieldModel ptrCompanyField = ptrCompanyFields.get(i);
                				
    	            			ptrCompanyField.mData[5] = String.valueOf(ptrJobTitle.mID);
    	            			ptrCompanyField.mData[6] = ptrJobTitle.mValue;
                				ptrCompanyField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
                    		}
                    		else
                    		{
                    			// Add the one organization field
    	            			CardFieldModel ptrNewCardField = new CardFieldModel();
    	            			
                    			ptrNewCardField.mCardID = aCardID;
                    			ptrNewCardField.mSource = ptrJobTitle.mSource;
                    			ptrNewCardField.mType = 100;
    	            			
    	            			ptrNewCardField.mData[5] = String.valueOf(ptrJobTitle.mID);
    	            			ptrNewCardField.mData[6] = ptrJobTitle.mValue;
    	            			ptrNewCardField.mData[10] = aCardID + String.valueOf(i);
    	            			
    	            			ptrNewCardField.mValueType = 4;
    	            			ptrNewCardField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
    	            		
                    			ptrCompanyFields.add(ptrNewCardField);
                    		}
                    	}
            		}
            		
            		// Add the organization fields
            		ptrFields.addAll(ptrCompanyFields);
            		
            		// Inset phone field by priority
            		CardModelManager.addPhoneFieldsInOrder(ptrPhoneFields, ptrFields);
            		
					// The first birthday row becomes a main type 104 field with subtype 0 at order
					// 0, reversing case 104 of insertCompletedCard. Any later birthday rows stay
					// type 10 but are relabelled with the OTHER subtype.
					for (int j = 0; j < ptrBirthdayFields.size(); j++)
            		{
            			CardFieldModel ptrField = ptrBirthdayFields.get(j);
						
						if (j == 0)
						{
							ptrField.mType = 104;
	            			ptrField.mSubtype = 0;
							ptrField.mOrder = 0;
							ptrField.mIsMain = true;
						}
						else
						{
							ptrField.mSubtype = CardFieldDefs.SUBTYPE.DATE.OTHER;
						}
            		}
            		
					ptrFields.addAll(ptrBirthdayFields);
            		
            		if (StringUtil.isValid(ptrNicknameField.mValue) == true)
            		{
            			// The nickname becomes a main type 105 field with the source of the name
            			// row it was found in.
            			ptrNicknameField.mCardID = aCardID;
            			ptrNicknameField.mType = 105;
            			ptrNicknameField.mSubtype = 0;
            			ptrNicknameField.mOrder = 0;
            			ptrNicknameField.mIsMain = true;
            			
            			ptrFields.add(ptrNicknameField);
            		}
            	}
            	
            	// Create normalized fields
	    		ptrCard.mNormalizedFields = CardModelManager.createNormalizedFields(ptrFields);
            	
	    		// Display values are recomputed from the normalized lists in the same way as
	    		// insertCompletedCard: index 0 holds names, 3 organizations and 4 addresses. With
	    		// no name fields, the values read from WCCard stay; with no organization, company
	    		// and job title become "".
	    		if (ptrCard.mNormalizedFields.get(0).size() > 0)
            	{
	    			ptrCard.mFirstName = ptrCard.mNormalizedFields.get(0).get(0).mData[1];
	    			ptrCard.mLastName = ptrCard.mNormalizedFields.get(0).get(0).mData[3];
	    			ptrCard.mDisplayName = CardModelManager.getCombinedFullName(aContext, 
	    																		ptrCard.mFirstName, 
																				ptrCard.mNormalizedFields.get(0).get(0).mData[2], 
																				ptrCard.mLastName);
            	}
	    		
	    		if (ptrCard.mNormalizedFields.get(3).size() > 0)
            	{	
        			ptrCard.mDisplayCompany = ptrCard.mNormalizedFields.get(3).get(0).mData[1];
        			ptrCard.mDisplayJobTitle = ptrCard.mNormalizedFields.get(3).get(0).mData[6];
            	}
	    		else
	    		{
	    			ptrCard.mDisplayCompany = "";
	    			ptrCard.mDisplayJobTitle = "";
	    		}
	    		
	    		if (ptrCard.mNormalizedFields.get(4).size() <= 0)
            	{
	    			ptrCard.mDisplayAddress = "";
					ptrCard.mDisplayGPS = String.valueOf(0);
					ptrCard.mReserved1 = String.valueOf(0);
					ptrCard.mReserved2 = "";
            	}
        	}
        }
        
        return ptrCard;
    }
    
    /** Query the groups of duplicated cards **/
    public static ArrayList<ArrayList<CardModel>> queryDuplicatedCardList( Context aContext )
    {
    	// Finds groups of likely duplicate cards in three pools. The first holds named cards whose
    	// name values collide. The second holds cards without a name that still have a phone, an
    	// email or a company. The third holds the remaining cards, compared by their full field
    	// signatures. Each group found is added as one inner list.
    	ArrayList<ArrayList<CardModel>> ptrDuplicateCards = new ArrayList<ArrayList<CardModel>>();
    	
        if (mSQL != null)
        {
        	ArrayList<CardModel> ptrNoNameCards = new ArrayList<CardModel>();
        	
        	// Cards whose name fields have the same value
        	String ptrSQLCommandLine = "SELECT CardID, FieldValue FROM WCCardField WHERE FieldValue COLLATE NOCASE in (SELECT FieldValue FROM WCCardField WHERE FieldType=1 GROUP BY FieldValue COLLATE NOCASE HAVING COUNT(FieldValue) > 1) AND FieldType=1 ORDER BY LOWER(FieldValue) ASC";
        	
        	// Selects every type 1 row whose FieldValue, compared ignoring case, occurs more than
        	// once among type 1 rows, ordered by lower-cased value so equal names sit next to each
        	// other; duplicateCards relies on that adjacency. FieldValue holds the '|'-joined name
        	// pair written by updateDisplayNameByNameField.
        	Cursor ptrCursorOfField = mSQL.rawQuery(ptrSQLCommandLine, null);
        	
        	if (ptrCursorOfField != null && ptrCursorOfField.getCount() > 0)
        	{
        		ArrayList<CardModel> ptrNamedCards = new ArrayList<CardModel>();
        		
        		while (ptrCursorOfField.moveToNext())
        		{
        			String ptrCardID = getStringByColumnName(ptrCursorOfField, "CardID");
        			
        			// A card appears here once per matching name row. Its WCCard rows differ by
        			// GroupID, so DISTINCT still returns one per group, and only the first row is
        			// read.
        			ptrSQLCommandLine = "SELECT DISTINCT * FROM WCCard WHERE CardID=?";
        			
        			Cursor ptrCursorOfCard = mSQL.rawQuery(ptrSQLCommandLine, new String[] { ptrCardID });
        			
        			if (ptrCursorOfCard != null && ptrCursorOfCard.moveToNext())
        			{
        				CardModel ptrCard = querySimpleCardField(aContext, ptrCursorOfCard);
        				
        				// A card found by name but whose first and last names in WCCard are empty
        				// goes to the no-name pool, which is later checked with aHasName false.
        				if ((ptrCard.mLastName != null && ptrCard.mLastName.length() != 0) ||
        					(ptrCard.mFirstName != null && ptrCard.mFirstName.length() != 0))
        				{
        					ptrNamedCards.add(ptrCard);
        				}
        				else
        				{
        					ptrNoNameCards.add(ptrCard);
        				}
        				
        				ptrCursorOfCard.close();
        			}
        			else if (ptrCursorOfCard != null)
        			{
        				ptrCursorOfCard.close();
        			}
        		}
        		
        		ptrCursorOfField.close();
        		
        		if (ptrNamedCards.size() > 1)
        		{
        			duplicateCards(ptrNamedCards, ptrDuplicateCards, true);
        		}
        	}
        	else if (ptrCursorOfField != null)
        	{
        		ptrCursorOfField.close();
        	}
        	
        	// Cards without name
        	ptrSQLCommandLine = "SELECT DISTINCT * FROM WCCard WHERE (FirstName IS NULL AND LastName IS NULL) OR (length(FirstName)==0 AND length(LastName)==0) ORDER BY CreateTime";
        	
        	// Second query: cards whose first and last names are both null or both empty, oldest
        	// first. Cards with a phone or email (lists 1 and 2) or a non-empty company join the
        	// no-name pool; the rest are compared by field signature in duplicateOtherCards.
        	ptrCursorOfField = mSQL.rawQuery(ptrSQLCommandLine, null);
        	
        	if (ptrCursorOfField != null && ptrCursorOfField.getCount() > 0)
        	{
        		ArrayList<CardModel> ptrOtherCards = new ArrayList<CardModel>();
        		
        		while (ptrCursorOfField.moveToNext())
        		{
        			CardModel ptrCard = querySimpleCardField(aContext, ptrCursorOfField);
        			
        			if (ptrCard.mNormalizedFields.get(2).size() <= 0 && ptrCard.mNormalizedFields.get(1).size() <= 0)
        			{
        				if (ptrCard.mNormalizedFields.get(3).size() > 0)
        				{
        					boolean ptrHasCompany = false;
        					
        					for (CardFieldModel ptrBase : ptrCard.mNormalizedFields.get(3))
        					{
        						String ptrCompany = ptrBase.mData[1];
        						
        						if (ptrCompany != null && ptrCompany.length() > 0)
        						{
        							ptrHasCompany = true;
        							break;
        						}
        					}
        					
        					if (ptrHasCompany)
        					{
        						ptrNoNameCards.add(ptrCard);
        					}
        					else
        					{
        						ptrOtherCards.add(ptrCard);
        					}
        				}
        				else
        				{
        					ptrOtherCards.add(ptrCard);
        				}
        			}
        			else
        			{
        				ptrNoNameCards.add(ptrCard);
        			}
        		}
        		
        		ptrCursorOfField.close();
        		
        		if (ptrNoNameCards.size() > 1)
        		{
        			duplicateCards(ptrNoNameCards, ptrDuplicateCards, false);
        		}
        		
        		if (ptrOtherCards.size() > 1)
        		{
        			duplicateOtherCards(aContext, ptrOtherCards, ptrDuplicateCards);
        		}
        	}
        	else if (ptrCursorOfField != null)
        	{
        		ptrCursorOfField.close();
        	}
        }
        
        return ptrDuplicateCards;
    }
    
    /** Group cards with the same name and the same email, phone or company **/
    public static void duplicateCards( ArrayList<CardModel> aCardModels, ArrayList<ArrayList<CardModel>> aDuplicateCardModels, boolean aHasName )
    {
    	// Takes the first card as the base and compares it with the cards after it, which must be
    	// in name order. A target matches when the names agree and the two share an email, a phone
    	// or a company, or when neither card has any of those three. The matches plus the base
    	// form one group and are removed along with other entries of the same ids; with no match
    	// only the base is dropped. The list must start with at least one card.
    	boolean ptrIsRun = true;
    	
    	while (ptrIsRun)
    	{
    		boolean ptrHasDuplicated = false;
    		
    		CardModel ptrBaseCard = aCardModels.get(0);
    		
    		ArrayList<CardModel> ptrFindCards = new ArrayList<CardModel>();
    		
    		for (int j = 1; j < aCardModels.size(); j++)
    		{
    			boolean ptrHasSameName = false;
    			boolean ptrHasSameEmail = false;
    			boolean ptrHasSameCompany = false;
    			boolean ptrHasSamePhone = false;
    			boolean ptrHasSameEmpty = false;
    			
    			CardModel ptrTargetCard = aCardModels.get(j);
    			
    			// Compare the names
    			if (ptrBaseCard.mNormalizedFields.get(0).size() > 0)
    			{
    				// Names match when any name value of the base equals any name value of the
    				// target ignoring case, or both values are null. If the base has no names, the
    				// target matches only when it has none either.
    				for (CardFieldModel ptrBase : ptrBaseCard.mNormalizedFields.get(0))
    				{
    					if (ptrHasSameName)
    					{
    						break;
    					}
    					
    					for (CardFieldModel ptrTarget : ptrTargetCard.mNormalizedFields.get(0))
    					{
    						String ptrBaseName = ptrBase.mValue;
    						String ptrTargetName = ptrTarget.mValue;
    						
    						if ((ptrBaseName == null && ptrTargetName == null) ||
    							(ptrBaseName != null && ptrTargetName != null && ptrBaseName.equalsIgnoreCase(ptrTargetName)))
    						{
    							ptrHasSameName = true;
    							break;
    						}
    					}
    				}
    			}
    			else if (ptrTargetCard.mNormalizedFields.get(0).size() == 0)
    			{
    				ptrHasSameName = true;
    			}
    			
    			// Once a decision is reached, ptrIsContinue turns false and skips the later
    			// checks. In particular, when the base has emails and the target has emails but
    			// shares none of them, the pair is rejected without looking at phones or
    			// companies.
    			boolean ptrIsContinue = true;
    			
    			// Both cards have no phone, email and company
    			if (ptrBaseCard.mNormalizedFields.get(2).size() == 0
    					&& ptrBaseCard.mNormalizedFields.get(1).size() == 0
    					&& ptrBaseCard.mNormalizedFields.get(3).size() == 0
    					&& ptrTargetCard.mNormalizedFields.get(2).size() == 0
    					&& ptrTargetCard.mNormalizedFields.get(1).size() == 0
    					&& ptrTargetCard.mNormalizedFields.get(3).size() == 0)
    			{
    				ptrIsContinue = false;
    				ptrHasSameEmpty = true;
    			}
    			
    			// Compare the emails
    			if (ptrIsContinue && ptrBaseCard.mNormalizedFields.get(2).size() > 0 && ptrHasSameName)
    			{
    				// Emails are compared by joining the base's non-empty values, upper-cased,
    				// into a string like "A@X|B@Y|", then testing whether the target's upper-cased
    				// value plus '|' occurs in it. For example, base "a@x" and target "A@X" match
    				// through "A@X|".
    				String ptrEmailString = "";
    				
    				for (CardFieldModel ptrBase : ptrBaseCard.mNormalizedFields.get(2))
    				{
    					if (ptrBase.mValue != null && ptrBase.mValue.length() > 0)
    					{
    						ptrEmailString += ptrBase.mValue.toUpperCase() + "|";
    					}
    				}
    				
    				if (ptrEmailString != null && ptrEmailString.length() > 0)
    				{
    					for (CardFieldModel ptrTarget : ptrTargetCard.mNormalizedFields.get(2))
    					{
    						// An empty target value becomes just "|", which the length check
    						// rejects.
    						String ptrTargetEmail = ptrTarget.mValue.toUpperCase() + "|";
    						
    						if (ptrTargetEmail != null && ptrTargetEmail.length() > 1 && ptrEmailString.contains(ptrTargetEmail))
    						{
    							ptrHasSameEmail = true;
    							ptrIsContinue = false;
    							break;
    						}
    					}
    				}
    				
    				if (ptrTargetCard.mNormalizedFields.get(2).size() > 0 && !ptrHasSameEmail)
    				{
    					ptrIsContinue = false;
    				}
    			}
    			
    			if (ptrIsContinue)
    			{
    				// Compare the phones
    				if (ptrBaseCard.mNormalizedFields.get(1).size() > 0 && ptrHasSameName && !ptrHasSameEmail)
    				{
    					// Phones use the same joined-string test. It runs only when no email
    					// matched, and a phone match skips the company test.
    					String ptrPhoneString = "";
    					
    					for (CardFieldModel ptrBase : ptrBaseCard.mNormalizedFields.get(1))
    					{
    						if (ptrBase.mValue != null && ptrBase.mValue.length() > 0)
    						{
    							ptrPhoneString += ptrBase.mValue.toUpperCase() + "|";
    						}
    					}
    					
    					if (ptrPhoneString != null && ptrPhoneString.length() > 0)
    					{
    						for (CardFieldModel ptrTarget : ptrTargetCard.mNormalizedFields.get(1))
    						{
    							String ptrTargetPhone = ptrTarget.mValue.toUpperCase() + "|";
    							
    							if (ptrTargetPhone != null && ptrTargetPhone.length() > 1 && ptrPhoneString.contains(ptrTargetPhone))
    							{
    								ptrHasSamePhone = true;
    								break;
    							}
    						}
    					}
    				}
    				
    				// Compare the companies
    				if (ptrBaseCard.mNormalizedFields.get(3).size() > 0 && ptrHasSameName && !ptrHasSamePhone && !ptrHasSameEmail)
    				{
    					// Companies compare mData[1] of each organization the same way,
    					// upper-casing the target value before the lookup.
    					String ptrCompanyString = "";
    					
    					for (CardFieldModel ptrBase : ptrBaseCard.mNormalizedFields.get(3))
    					{
    						String ptrBaseCompany = ptrBase.mData[1];
    						
    						if (ptrBaseCompany != null && ptrBaseCompany.length() > 0)
    						{
    							ptrCompanyString += ptrBaseCompany.toUpperCase() + "|";
    						}
    					}
    					
    					if (ptrCompanyString != null && ptrCompanyString.length() > 1)
    					{
    						for (CardFieldModel ptrTarget : ptrTargetCard.mNormalizedFields.get(3))
    						{
    							String ptrTargetCompany = ptrTarget.mData[1] + "|";
    							
    							if (ptrTargetCompany != null && ptrTargetCompany.length() > 1 && ptrCompanyString.contains(ptrTargetCompany.toUpperCase()))
    							{
    								ptrHasSameCompany = true;
    								break;
    							}
    						}
    					}
    				}
    			}
    			
    			// A card is never grouped with another row of itself, because pairs with equal ids
    			// are excluded.
    			if (ptrHasSameName && (ptrHasSameEmail || ptrHasSameCompany || ptrHasSamePhone || ptrHasSameEmpty)
    					&& !ptrTargetCard.mID.equalsIgnoreCase(ptrBaseCard.mID))
    			{
    				ptrHasDuplicated = true;
    				ptrFindCards.add(ptrTargetCard);
    			}
    			
    			// The cards are sorted by name, stop at the first different name
    			if (!ptrHasSameName)
    			{
    				break;
    			}
    		}
    		
    		if (ptrHasDuplicated)
    		{
    			// The first removal uses the models' own equality. The second sweep drops every
    			// other entry whose id matches ignoring case, since a card can appear once per
    			// matching name row.
    			ptrFindCards.add(ptrBaseCard);
    			aDuplicateCardModels.add(ptrFindCards);
    			
    			for (CardModel ptrCard : ptrFindCards)
    			{
    				aCardModels.remove(ptrCard);
    			}
    			
    			// Remove the other rows of the found cards
    			for (CardModel ptrCard : ptrFindCards)
    			{
    				ArrayList<CardModel> ptrRemoveCards = new ArrayList<CardModel>();
    				
    				for (CardModel ptrTarget : aCardModels)
    				{
    					if (ptrCard.mID.compareToIgnoreCase(ptrTarget.mID) == 0)
    					{
    						ptrRemoveCards.add(ptrTarget);
    					}
    				}
    				
    				aCardModels.removeAll(ptrRemoveCards);
    			}
    		}
    		else
    		{
    			// No match: the base is discarded and the next card becomes the base. The loop
    			// ends when at most one card remains.
    			aCardModels.remove(0);
    		}
    		
    		if (aCardModels.size() <= 1)
    		{
    			ptrIsRun = false;
    		}
    	}
    }
    
    /** Group cards with the same other field values **/
    public static void duplicateOtherCards( Context aContext, ArrayList<CardModel> aCardModels, ArrayList<ArrayList<CardModel>> aDuplicateCardModels )
    {
    	// Loads each card fully and builds its signature with sortFieldString, ignoring cards
    	// whose signature is empty. The remaining cards are sorted by signature ignoring case and
    	// grouped when signatures are equal ignoring case. Each group collects every remaining
    	// card equal to the current first card.
    	if (aCardModels.size() > 1)
    	{
    		ArrayList<CardModel> ptrTmpCards = new ArrayList<CardModel>();
    		
    		for (CardModel ptrCard : aCardModels)
    		{
    			// This costs one queryCompletedCard per candidate, each with its own WCCard and
    			// WCCardField queries.
    			CardModel ptrCompletedCard = queryCompletedCard(aContext, ptrCard.mID);
    			
    			ptrCard.mFieldString = sortFieldString(ptrCompletedCard);
    			
    			if (ptrCard.mFieldString != null && ptrCard.mFieldString.length() > 0)
    			{
    				ptrTmpCards.add(ptrCard);
    			}
    		}
    		
    		Collections.sort(ptrTmpCards, new Comparator<CardModel>()
    		{
    			@Override
    			public int compare(CardModel o1, CardModel o2)
    			{
    				// Null cards and empty signatures sort after non-empty ones, and empty
    				// signatures are normalized to "" in place during the comparison. Non-empty
    				// signatures are compared ignoring case.
    				int ptrResult = 0;
    				
    				if (o1 != o2)
    				{
    					if (o1 == null && o2 != null)
    					{
    						if (o2.mFieldString != null && o2.mFieldString.length() != 0)
    						{
    							ptrResult = 1;
    						}
    					}
    					else if (o2 == null && o1 != null)
    					{
    						if (o1.mFieldString != null && o1.mFieldString.length() != 0)
    						{
    							ptrResult = -1;
    						}
    					}
    					else if (o1 != null && (o1.mFieldString == null || o1.mFieldString.length() == 0))
    					{
    						o1.mFieldString = "";
    						
    						if (o2 != null && (o2.mFieldString == null || o2.mFieldString.length() == 0))
    						{
    							o2.mFieldString = "";
    						}
    						else
    						{
    							ptrResult = 1;
    						}
    					}
    					else if (o2 != null && (o2.mFieldString == null || o2.mFieldString.length() == 0))
    					{
    						o2.mFieldString = "";
    						ptrResult = -1;
    					}
    					else
    					{
    						ptrResult = o1.mFieldString.compareToIgnoreCase(o2.mFieldString);
    					}
    				}
    				
    				return ptrResult;
    			}
    		});
    		
    		// Each round removes either a whole group or only the base, so the list always shrinks
    		// and the loop ends.
    		while (ptrTmpCards.size() > 0)
    		{
    			boolean ptrHasDuplicated = false;
    			
    			ArrayList<CardModel> ptrFindCards = new ArrayList<CardModel>();
    			
    			CardModel ptrBase = ptrTmpCards.get(0);
    			
    			if (ptrBase != null && ptrBase.mFieldString != null)
    			{
    				for (int i = 1; i < ptrTmpCards.size(); i++)
    				{
    					CardModel ptrTarget = ptrTmpCards.get(i);
    					
    					if (ptrTarget != null && ptrTarget.mFieldString != null
    							&& ptrBase.mFieldString.equalsIgnoreCase(ptrTarget.mFieldString))
    					{
    						ptrHasDuplicated = true;
    						ptrFindCards.add(ptrTarget);
    					}
    				}
    			}
    			
    			if (ptrHasDuplicated)
    			{
    				ptrFindCards.add(ptrBase);
    				aDuplicateCardModels.add(ptrFindCards);
    				
    				for (CardModel ptrCard : ptrFindCards)
    				{
    					ptrTmpCards.remove(ptrCard);
    				}
    				
    				continue;
    			}
    			
    			ptrTmpCards.remove(ptrBase);
    		}
    	}
    }
    
    /** Build a sorted string of the field values of the card for comparison **/
    public static String sortFieldString( CardModel aCardModel )
    {
    	// Builds an order-independent signature of a card: each non-empty value gets a numeric
    	// prefix, and the pieces are sorted and concatenated. From organizations only mData[2],
    	// [4] and [6] count, each prefixed with the type. For example, the pieces "1004" and
    	// "100a" sort and concatenate to "1004100a". A null card gives "".
    	String ptrFieldString = "";
    	
    	if (aCardModel != null)
    	{
    		ArrayList<String> ptrFieldValues = new ArrayList<String>();
    		
    		for (CardFieldModel ptrTarget : aCardModel.mNormalizedFields.get(3))
    		{
    			String ptrValue = ptrTarget.mType + ptrTarget.mData[2];
    			
    			if (ptrTarget.mData[2] != null && ptrTarget.mData[2].length() > 0)
    			{
    				ptrFieldValues.add(ptrValue);
    			}
    			
    			ptrValue = ptrTarget.mType + ptrTarget.mData[4];
    			
    			if (ptrTarget.mData[4] != null && ptrTarget.mData[4].length() > 0)
    			{
    				ptrFieldValues.add(ptrValue);
    			}
    			
    			ptrValue = ptrTarget.mType + ptrTarget.mData[6];
    			
    			if (ptrTarget.mData[6] != null && ptrTarget.mData[6].length() > 0)
    			{
    				ptrFieldValues.add(ptrValue);
    			}
    		}
    		
    		// Lists 4 to 8 use the prefix mType + mSubtype, which Java evaluates as an int sum
    		// before appending the value. For example, type 6, subtype 3 and value "555" give
    		// "9555".
    		for (int i = 4; i <= 8; i++)
    		{
    			for (CardFieldModel ptrTarget : aCardModel.mNormalizedFields.get(i))
    			{
    				String ptrValue = ptrTarget.mType + ptrTarget.mSubtype + ptrTarget.mValue;
    				
    				if (ptrTarget.mValue != null && ptrTarget.mValue.length() > 0)
    				{
    					ptrFieldValues.add(ptrValue);
    				}
    			}
    		}
    		
    		// Lists 9 to 11 are prefixed with the type alone.
    		for (int i = 9; i <= 11; i++)
    		{
    			for (CardFieldModel ptrTarget : aCardModel.mNormalizedFields.get(i))
    			{
    				String ptrValue = ptrTarget.mType + ptrTarget.mValue;
    				
    				if (ptrTarget.mValue != null && ptrTarget.mValue.length() > 0)
    				{
    					ptrFieldValues.add(ptrValue);
    				}
    			}
    		}
    		
    		if (ptrFieldValues.size() > 0)
    		{
    			Collections.sort(ptrFieldValues, new Comparator<String>()
    			{
    				@Override
    				public int compare(String o1, String o2)
    				{
    					// Plain compareTo, so pieces are ordered case-sensitively by UTF-16 code
    					// unit.
    					return o1.compareTo(o2);
    				}
    			});
    			
    			for (String ptrValue : ptrFieldValues)
    			{
    				ptrFieldString = ptrFieldString + ptrValue;
    			}
    		}
    	}
    	
    	return ptrFieldString;
    }
    
    /** Query the card of the cursor with name, phone, email and organization fields **/
    public static CardModel querySimpleCardField( Context aContext, Cursor aCursorOfCard )
    {
    	// Reads the row the given WCCard cursor is on; the caller positions and closes the cursor.
    	// It then loads only the card's type 1, 6 and 7 rows plus its organizations, rebuilt from
    	// type 2, 4 and 5 rows with the same two passes as queryCompletedCard. duplicateCards
    	// reads lists 0 to 3 of the result.
    	CardModel ptrCard = new CardModel();
    	
    	if (mSQL != null)
    	{
    		boolean ptrIsFoundCard = false;
    		
    		if (aCursorOfCard != null)
    		{
    			ptrCard.mID = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("CardID"));
    			ptrCard.mDisplayName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("DisplayName"));
    			ptrCard.mFirstName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("FirstName"));
    			ptrCard.mLastName = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("LastName"));
    			ptrCard.mDisplayCompany = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("DisplayCompany"));
    			ptrCard.mCreatedTime = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("CreateTime"));
    			ptrCard.mModifiedTime = aCursorOfCard.getString(aCursorOfCard.getColumnIndex("ModifiedTime"));
    			
    			ptrIsFoundCard = true;
    			
    			// Unlike querySimpleCard, the stored DisplayName is used when present and is
    			// rebuilt from first and last name only when empty.
    			if (ptrCard.mDisplayName == null || ptrCard.mDisplayName.length() == 0)
    			{
    				ptrCard.mDisplayName = CardModelManager.getCombinedFullName(aContext, ptrCard.mFirstName, "", ptrCard.mLastName);
    			}
    		}
    		
    		if (ptrIsFoundCard == true)
    		{
    			ArrayList<CardFieldModel> ptrFields = new ArrayList<CardFieldModel>();
    			
    			ArrayList<CardFieldModel> ptrCompanyFields = new ArrayList<CardFieldModel>();
    			
    			ArrayList<CardFieldModel> ptrCompanies = new ArrayList<CardFieldModel>();
    			
    			ArrayList<CardFieldModel> ptrDepartmentFields = new ArrayList<CardFieldModel>();
    			
    			ArrayList<CardFieldModel> ptrJobTitleFields = new ArrayList<CardFieldModel>();
    			
    			Cursor ptrCursorOfCardField = mSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { ptrCard.mID });
    			
    			if (ptrCursorOfCardField != null)
    			{
    				while (ptrCursorOfCardField.moveToNext())
    				{
    					CardFieldModel ptrField = queryField( ptrCursorOfCardField );
    					
    					switch (ptrField.mType)
    					{
    						case 1:
    						case 6:
    						case 7:
    							
    							ptrFields.add(ptrField);
    							
    							break;
    							
    						case 2:
    							
    							ptrCompanies.add(ptrField);
    							
    							break;
    							
    						case 4:
    							
    							ptrDepartmentFields.add(ptrField);
    							
    							break;
    							
    						case 5:
    							
    							ptrJobTitleFields.add(ptrField);
    							
    							break;
    							
    						default:
    							
    							break;
    					}
    				}
    				
    				ptrCursorOfCardField.close();
    				
    				// Same combination-id pass and positional fallback as queryCompletedCard. Keep
    				// the two copies in step, or organizations will differ between the duplicate
    				// view and the full card.
    				boolean isContinue = true;
    				
    				// Combine the fields by the combination id
    				for (CardFieldModel ptrCompany : ptrCompanies)
    				{
    					String ptrCombinationID = ptrCompany.mData[10];
    					
    					if (StringUtil.isValid(ptrCombinationID) == false)
    					{
    						isContinue = false;
    						
    						break;
    					}
    					
    					boolean ptrIsCombinationFound = false;
    					
    					for (CardFieldModel ptrCompanyField : ptrCompanyFields)
    					{
    						if (ptrCombinationID.equals(ptrCompanyField.mData[10]) == true)
    						{
    							ptrCompanyField.mSource = ptrCompany.mSource;
    							ptrCompanyField.mIsMain = ptrCompany.mIsMain;
    							
    							ptrCompanyField.mData[0] = String.valueOf(ptrCompany.mID);
    							ptrCompanyField.mData[1] = ptrCompany.mValue;
    							ptrCompanyField.mData[2] = ptrCompany.mData[0];
    							ptrCompanyField.mSyncData[0] = ptrCompany.mSyncData[0];
    							
    							ptrIsCombinationFound = true;
    							
    							break;
    						}
    					}
    					
    					if (ptrIsCombinationFound == false)
    					{
    						CardFieldModel ptrNewCardField = new CardFieldModel();
    						
    						ptrNewCardField.mCardID = ptrCard.mID;
    						ptrNewCardField.mSource = ptrCompany.mSource;
    						ptrNewCardField.mType = 100;
    						ptrNewCardField.mIsMain = ptrCompany.mIsMain;
    						
    						ptrNewCardField.mData[0] = String.valueOf(ptrCompany.mID);
    						ptrNewCardField.mData[1] = ptrCompany.mValue;
    						ptrNewCardField.mData[2] = ptrCompany.mData[0];
    						ptrNewCardField.mData[10] = ptrCompany.mData[10];
    						
    						ptrNewCardField.mValueType = 4;
    						ptrNewCardField.mSyncData[0] = ptrCompany.mSyncData[0];
    						
    						ptrCompanyFields.add(ptrNewCardField);
    					}
    				}
    				
    				if (isContinue == true)
    				{
    					for (CardFieldModel ptrDepartment : ptrDepartmentFields)
    					{
    						String ptrCombinationID = ptrDepartment.mData[10];
    						
    						if (StringUtil.isValid(ptrCombinationID) == true)
    						{
    							boolean ptrIsCombinationFound = false;
    							
    							for (CardFieldModel ptrCompanyField : ptrCompanyFields)
    							{
    								if (ptrCombinationID.equals(ptrCompanyField.mData[10]) == true)
    								{
    									ptrCompanyField.mData[3] = String.valueOf(ptrDepartment.mID);
    									ptrCompanyField.mData[4] = ptrDepartment.mValue;
    									ptrCompanyField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
    									
    									ptrIsCombinationFound = true;
    									
    									break;
    								}
    							}
    							
    							if (ptrIsCombinationFound == false)
    							{
    								CardFieldModel ptrNewCardField = new CardFieldModel();
    								
    								ptrNewCardField.mCardID = ptrCard.mID;
    								ptrNewCardField.mSource = ptrDepartment.mSource;
    								ptrNewCardField.mType = 100;
    								
    								ptrNewCardField.mData[3] = String.valueOf(ptrDepartment.mID);
    								ptrNewCardField.mData[4] = ptrDepartment.mValue;
    								ptrNewCardField.mData[10] = ptrDepartment.mData[10];
    								ptrNewCardField.mValueType = 4;
    								ptrNewCardField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
    								
    								ptrCompanyFields.add(ptrNewCardField);
    							}
    						}
    						else
    						{
    							isContinue = false;
    							
    							break;
    						}
    					}
    				}
    				
    				if (isContinue == true)
    				{
    					for (CardFieldModel ptrJobTitle : ptrJobTitleFields)
    					{
    						String ptrCombinationID = ptrJobTitle.mData[10];
    						
    						if (StringUtil.isValid(ptrCombinationID) == true)
    						{
    							boolean ptrIsCombinationFound = false;
    							
    							for (CardFieldModel ptrCompanyField : ptrCompanyFields)
    							{
    								if (ptrCombinationID.equals(ptrCompanyField.mData[10]) == true)
    								{
    									ptrCompanyField.mData[5] = String.valueOf(ptrJobTitle.mID);
    									ptrCompanyField.mData[6] = ptrJobTitle.mValue;
    									ptrCompanyField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
    									
    									ptrIsCombinationFound = true;
    									
    									break;
    								}
    							}
    							
    							if (ptrIsCombinationFound == false)
    							{
    								CardFieldModel ptrNewCardField = new CardFieldModel();
    								
    								ptrNewCardField.mCardID = ptrCard.mID;
    								ptrNewCardField.mSource = ptrJobTitle.mSource;
    								ptrNewCardField.mType = 100;
    								
    								ptrNewCardField.mData[5] = String.valueOf(ptrJobTitle.mID);
    								ptrNewCardField.mData[6] = ptrJobTitle.mValue;
    								ptrNewCardField.mData[10] = ptrJobTitle.mData[10];
    								ptrNewCardField.mValueType = 4;
    								ptrNewCardField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
    								
    								ptrCompanyFields.add(ptrNewCardField);
    							}
    						}
    						else
    						{
    							isContinue = false;
    							
    							break;
    						}
    					}
    				}
    				
    				// Without valid combination ids, combine the fields by their order
    				if (isContinue == false)
    				{
    					ptrCompanyFields.clear();
    					
    					int ptrFieldSource = 0;
    					
    					for (int i = 0; i < ptrCompanies.size(); i++)
    					{
    						CardFieldModel ptrCompany = ptrCompanies.get(i);
    						
    						if (i < ptrCompanyFields.size())
    						{
    							CardFieldModel ptrCompanyField = ptrCompanyFields.get(i);
    							
    							ptrCompanyField.mSource = ptrCompany.mSource;
    							ptrCompanyField.mIsMain = ptrCompany.mIsMain;
    							
    							ptrCompanyField.mData[0] = String.valueOf(ptrCompany.mID);
    							ptrCompanyField.mData[1] = ptrCompany.mValue;
    							ptrCompanyField.mData[2] = ptrCompany.mData[0];
    							ptrCompanyField.mSyncData[0] = ptrCompany.mSyncData[0];
    						}
    						else
    						{
    							CardFieldModel ptrNewCardField = new CardFieldModel();
    							
    							ptrNewCardField.mCardID = ptrCard.mID;
    							ptrNewCardField.mSource = ptrFieldSource;
    							ptrNewCardField.mType = 100;
    							ptrNewCardField.mIsMain = ptrCompany.mIsMain;
    							
    							ptrNewCardField.mData[0] = String.valueOf(ptrCompany.mID);
    							ptrNewCardField.mData[1] = ptrCompany.mValue;
    							ptrNewCardField.mData[2] = ptrCompany.mData[0];
    							ptrNewCardField.mData[10] = ptrCard.mID + String.valueOf(i);
    							
    							ptrNewCardField.mValueType = 4;
    							ptrNewCardField.mSyncData[0] = ptrCompany.mSyncData[0];
    							
    							ptrCompanyFields.add(ptrNewCardField);
    						}
    					}
    					
    					for (int i = 0; i < ptrDepartmentFields.size(); i++)
    					{
    						CardFieldModel ptrDepartment = ptrDepartmentFields.get(i);
    						
    						if (i < ptrCompanyFields.size())
    						{
    							CardFieldModel ptrCompanyField = ptrCompanyFields.get(i);
    							
    							ptrCompanyField.mData[3] = String.valueOf(ptrDepartment.mID);
    							ptrCompanyField.mData[4] = ptrDepartment.mValue;
    							ptrCompanyField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
    						}
    						else
    						{
    							CardFieldModel ptrNewCardField = new CardFieldModel();
    							
    							ptrNewCardField.mCardID = ptrCard.mID;
    							ptrNewCardField.mSource = ptrDepartment.mSource;
    							ptrNewCardField.mType = 100;
    							
    							ptrNewCardField.mData[3] = String.valueOf(ptrDepartment.mID);
    							ptrNewCardField.mData[4] = ptrDepartment.mValue;
    							ptrNewCardField.mData[10] = ptrCard.mID + String.valueOf(i);
    							
    							ptrNewCardField.mValueType = 4;
    							ptrNewCardField.mDepartmentSyncData[0] = ptrDepartment.mSyncData[0];
    							
    							ptrCompanyFields.add(ptrNewCardField);
    						}
    					}
    					
    					for (int i = 0; i < ptrJobTitleFields.size(); i++)
    					{
    						CardFieldModel ptrJobTitle = ptrJobTitleFields.get(i);
    						
    						if (i < ptrCompanyFields.size())
    						{
    							CardFieldModel ptrCompanyField = ptrCompanyFields.get(i);
    							
    							ptrCompanyField.mData[5] = String.valueOf(ptrJobTitle.mID);
    							ptrCompanyField.mData[6] = ptrJobTitle.mValue;
    							ptrCompanyField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
    						}
    						else
    						{
    							CardFieldModel ptrNewCardField = new CardFieldModel();
    							
    							ptrNewCardField.mCardID = ptrCard.mID;
    							ptrNewCardField.mSource = ptrJobTitle.mSource;
    							ptrNewCardField.mType = 100;
    							
    							ptrNewCardField.mData[5] = String.valueOf(ptrJobTitle.mID);
    							ptrNewCardField.mData[6] = ptrJobTitle.mValue;
    							ptrNewCardField.mData[10] = ptrCard.mID + String.valueOf(i);
    							
    							ptrNewCardField.mValueType = 4;
    							ptrNewCardField.mJobTitleSyncData[0] = ptrJobTitle.mSyncData[0];
    							
    							ptrCompanyFields.add(ptrNewCardField);
    						}
    					}
    				}
    				
    				ptrFields.addAll(ptrCompanyFields);
    			}
    			
    			ptrCard.mNormalizedFields = CardModelManager.createNormalizedFields(ptrFields);
    		}
    	}
    	
    	return ptrCard;
    }
    
   /** Query the cards matching either keyword **/
   public static ArrayList<CardModel> querySearchedCardList( String aFirstKeyword, String aSecondKeyword, LinkedList<CardModel> aCards)
   {
       // Returns the cards of aCards that have any field row whose FieldValue, Data2, Data4, Data9
       // or Data10 contains either keyword through LIKE with '%' on both sides. Single quotes are
       // doubled because the keywords are placed inside the SQL text. The result keeps the order
       // of aCards, and an empty first keyword gives an empty list.
       ArrayList<CardModel> ptrCards = new ArrayList<CardModel>();
       
       ArrayList<String> ptrFindCardIDs = new ArrayList<String>();
       
       String ptrFirstKeyword = aFirstKeyword.replace( "'", "''" );
       
       String ptrSecondKeyword = aSecondKeyword.replace( "'", "''" );
       
       // Check SQLite connection
       if (mSQL != null && ptrFirstKeyword != null && ptrFirstKeyword.length() > 0)
       {
           String ptrSelectSQL = "SELECT DISTINCT CardID FROM WCCardField";
           ptrSelectSQL += " WHERE FieldValue LIKE '%" + ptrFirstKeyword + "%'";
           ptrSelectSQL += " OR FieldValue LIKE '%" + ptrSecondKeyword + "%'";
           ptrSelectSQL += " OR Data2 LIKE '%" + ptrFirstKeyword + "%'";
           ptrSelectSQL += " OR Data2 LIKE '%" + ptrSecondKeyword + "%'";
           ptrSelectSQL += " OR Data4 LIKE '%" + ptrFirstKeyword + "%'";
           ptrSelectSQL += " OR Data4 LIKE '%" + ptrSecondKeyword + "%'";
           ptrSelectSQL += " OR Data9 LIKE '%" + ptrFirstKeyword + "%'";
           ptrSelectSQL += " OR Data9 LIKE '%" + ptrSecondKeyword + "%'";
           ptrSelectSQL += " OR Data10 LIKE '%" + ptrFirstKeyword + "%'";
           ptrSelectSQL += " OR Data10 LIKE '%" + ptrSecondKeyword + "%'";
          
           Cursor ptrCursorOfCardField = mSQL.rawQuery(ptrSelectSQL, null);
		   
           if (ptrCursorOfCardField != null)
           {
               while (ptrCursorOfCardField.moveToNext())
               {
            	    String ptrCardID = ptrCursorOfCardField.getString(ptrCursorOfCardField.getColumnIndex("CardID"));
               	    ptrFindCardIDs.add(ptrCardID);
               }
               
               ptrCursorOfCardField.close();
           }
           
   		   for (CardModel ptrCard : aCards)
   		   {
   			   // ptrFindCardIDs.contains is a linear scan, so the cost grows with the number of
   			   // matching ids times the number of cards.
   			   if (ptrFindCardIDs.contains(ptrCard.mID) == true)
   			   {
   				   ptrCards.add(ptrCard);
   			   }
   		   }
   		   
       } 
   	
   	   return ptrCards;
   }
   
   /** Query the cards matching the keyword **/
   public static ArrayList<CardModel> querySearchedCardList( String aKeyword, LinkedList<CardModel> aCards)
   {
       ArrayList<CardModel> ptrCards = new ArrayList<CardModel>();
       
       ArrayList<String> ptrFindCardIDs = new ArrayList<String>();
       
       // Single-keyword version of the search above, with the same columns, quoting and result
       // order.
       String ptrKeyword = aKeyword.replace( "'", "''" );
       
       // Check SQLite connection
       if (mSQL != null && aKeyword != null && aKeyword.length() > 0)
       {
           String ptrSelectSQL = "SELECT DISTINCT CardID FROM WCCardField";
           ptrSelectSQL += " WHERE FieldValue LIKE '%" + ptrKeyword + "%'";
           ptrSelectSQL += " OR Data2 LIKE '%" + ptrKeyword + "%'";
           ptrSelectSQL += " OR Data4 LIKE '%" + ptrKeyword + "%'";
           ptrSelectSQL += " OR Data9 LIKE '%" + ptrKeyword + "%'";
           ptrSelectSQL += " OR Data10 LIKE '%" + ptrKeyword + "%'";
          
           Cursor ptrCursorOfCardField = mSQL.rawQuery(ptrSelectSQL, null);
		   
           if (ptrCursorOfCardField != null)
           {
               while (ptrCursorOfCardField.moveToNext())
               {
            	    String ptrCardID = ptrCursorOfCardField.getString(ptrCursorOfCardField.getColumnIndex("CardID"));
               	    ptrFindCardIDs.add(ptrCardID);
               }
               
               ptrCursorOfCardField.close();
           }
           
   		   for (CardModel ptrCard : aCards)
   		   {
   			   if (ptrFindCardIDs.contains(ptrCard.mID) == true)
   			   {
   				   ptrCards.add(ptrCard);
   			   }
   		   }
   		   
       } 
   	
   	   return ptrCards;
   }
   
   /*
    *  Upgrade simple cards information: convert the times to UTC,
    *  rebuild short section titles and fill the display job title.
    */
   public static void upgradeSimpleCards( Context aContext )
   {
	    // Check SQLite connection
        if (mSQL != null)
		{
    	    // Migration pass over WCCard. For each card it converts CreateTime, ModifiedTime and
    	    // RecognizedTime from the default time zone to UTC in the same pattern, rebuilds
    	    // section titles shorter than 6 characters, and refreshes DisplayJobTitle from the
    	    // first organization. Every call converts again, so a second call shifts the times by
    	    // the zone offset once more.
    	    String ptrSQLCommandLine = "SELECT COUNT(*) FROM" + " " + "WCCard";
        	
        	long ptrAmount = DatabaseUtils.longForQuery(mSQL, ptrSQLCommandLine, null);
    		
    		// Handles each card only once, even when it appears on more than one page; contains
    		// scans every id seen so far.
    		ArrayList<String> alreadyGotCard = new ArrayList<String>();
			
			for (int j = 0; ptrAmount > 0 && j < ptrAmount; j = j + QUERY_AMOUNT_LIMIT)	
			{		
	    		// Make SQL command line
		    	ptrSQLCommandLine = "SELECT DISTINCT" + " " + 
	    						   "CardID" + "," +
	    						   "FirstName" + "," +
	    						   "LastName" + "," +
								   "DisplayCompany" + "," +
	    						   "FirstNameSectionTitle" + "," +
	    						   "LastNameSectionTitle" + "," +
	    						   "CompanySectionTitle" + "," +
	    						   "CreateTime" + "," +
	    						   "ModifiedTime" + "," +
	    						   "DisplayJobTitle";
		    	
		    	ptrSQLCommandLine += " FROM" + " " + "WCCard";
		        
		    	ptrSQLCommandLine += " " + "LIMIT" + " " + j + ", " + QUERY_AMOUNT_LIMIT;
		    	
		    	// Query cursor
		    	Cursor ptrCursorOfCard = mSQL.rawQuery(ptrSQLCommandLine, null);
		    	
		    	if (ptrCursorOfCard != null)
		    	{
		            while (ptrCursorOfCard.moveToNext())
		        	{
		            	String ptrCardID = getStringByColumnName(ptrCursorOfCard, "CardID");
		            	
		            	if (alreadyGotCard.contains(ptrCardID) == false)
		            	{
		            		alreadyGotCard.add(ptrCardID);
		            		
		            		// Query the completed card
		                	CardModel ptrCard = queryCompletedCard( aContext, ptrCardID );
		                	
			            	ContentValues ptrValues = new ContentValues();
			            	
			            	// A missing CreateTime is first filled from ModifiedTime, so it is
			            	// converted and written along with the other times.
			            	if (ptrCard.mCreatedTime == null || ptrCard.mCreatedTime.length() == 0)
							{
								ptrCard.mCreatedTime = ptrCard.mModifiedTime;
							}
		            		
							if( ptrCard.mCreatedTime != null && ptrCard.mCreatedTime.length() > 0)
							{
								try {
									ptrCard.mCreatedTime = DateTimeUtil.changeDateFormat( ptrCard.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								} catch (ParseException e) {
									// A parse failure is only printed, and the unconverted string
									// is then written back unchanged.
									e.printStackTrace();
								}
								
								ptrValues.put("CreateTime", ptrCard.mCreatedTime);
							}
							
							if( ptrCard.mModifiedTime != null && ptrCard.mModifiedTime.length() > 0)
							{
								try {
									ptrCard.mModifiedTime = DateTimeUtil.changeDateFormat(ptrCard.mModifiedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								ptrValues.put("ModifiedTime", ptrCard.mModifiedTime);
							}
			            	
							// Check does the time is valid?
							if ( ptrCard.mRecognizedTime != null && ptrCard.mRecognizedTime.length() > 0 )
							{
								try {
									ptrCard.mRecognizedTime = DateTimeUtil.changeDateFormat(ptrCard.mRecognizedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
			            		ptrValues.put("RecognizedTime", ptrCard.mRecognizedTime);
							}
			            		
			            	// Rebuild the section titles when any of them is incomplete
			            	if ((StringUtil.isValid(ptrCard.mFirstName) == true && ptrCard.mFirstNameSectionTitle != null && ptrCard.mFirstNameSectionTitle.length() < 6) || 
			            		(StringUtil.isValid(ptrCard.mLastName) == true && ptrCard.mLastNameSectionTitle != null && ptrCard.mLastNameSectionTitle.length() < 6) || 
			            		(StringUtil.isValid(ptrCard.mDisplayCompany) == true && ptrCard.mCompanySectionTitle != null && ptrCard.mCompanySectionTitle.length() < 6))
							{
			            		// First name
								if ( StringUtil.isValid(ptrCard.mFirstName) == true )
								{
									// When any title is shorter than the 6 positions the letter
									// code can read, every valid title is rebuilt, with the 0xFFFF
									// sentinel as the phonetic character because no phonetic field
									// is consulted here.
									ptrValues.put("FirstNameSectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection( aContext, ptrCard.mFirstName.charAt(0), (char) 0xffff)));
								}
								
			            		// Last name
								if ( StringUtil.isValid(ptrCard.mLastName) == true )
								{
									ptrValues.put("LastNameSectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection( aContext, ptrCard.mLastName.charAt(0), (char) 0xffff)));
								}
			            		
			            		// Company
								if ( StringUtil.isValid(ptrCard.mDisplayCompany) == true )
								{
									ptrValues.put("CompanySectionTitle", StringUtil.filterNull(CardModelManager.getPhoneticSection( aContext, ptrCard.mDisplayCompany.charAt(0), (char) 0xffff)));
								}
							}
							
							if (ptrCard.mNormalizedFields.get(3).size() > 0)
					        {
								// DisplayJobTitle comes from mData[6] of the first organization,
								// as in insertCompletedCard.
								ptrValues.put("DisplayJobTitle", StringUtil.filterNull(ptrCard.mNormalizedFields.get(3).get(0).mData[6]));
					        }
			            	
							// Update the card model to database
							if ( ptrValues.size() > 0 )
								mSQL.update("WCCard", ptrValues, "CardID=?", new String[] { ptrCardID });
						}
		        	}
		            
		            ptrCursorOfCard.close();
		    	}
			}
        }
    	
   }
   
   /** Query simple card by create time **/
   public static ArrayList<CardModel> querySimpleCardByCreateTime( Context aContext, String aFilterDate )
   {
	   // Opens the database first if no connection exists. CreateTime is matched by substring, so
	   // any fragment of the stored yyyy-MM-dd'T'HH:mm:ss'Z' text, such as a year and month,
	   // selects the cards created in that span. Each id is then loaded with querySimpleCard, one
	   // query per card.
	   ArrayList<CardModel> ptrCards = new ArrayList<CardModel>();
		 
	   // Check SQLite connection
	   if (mSQL == null)
	   {
		   // Open SQL handle
		   openDatabase( aContext );
	   }
		 
	   // Check SQLite connection
	   if (mSQL != null)
	   {
	  	  String ptrCommand = "SELECT DISTINCT CardID FROM WCCard WHERE CreateTime LIKE ?";
	  	  
	      Cursor ptrCursorOfCard = mSQL.rawQuery(ptrCommand, new String[] { "%" + aFilterDate + "%" });
	   		    	
	      if (ptrCursorOfCard != null)
	      {
	    	  // For each card
	    	  while (ptrCursorOfCard.moveToNext())
	    	  {
	    		  String ptrCardID = getStringByColumnName( ptrCursorOfCard, "CardID");
	    			  
	    		  CardModel ptrCard = querySimpleCard( aContext, ptrCardID );
	    			  
	    		  ptrCards.add(ptrCard);
	    	  }
	    			  
	    	  ptrCursorOfCard.close();
	      }
	    }
	   	
	    return ptrCards;
   }
   
   /** Query the fields of the specified type whose value contains the date **/
   public static ArrayList<CardFieldModel> queryFieldByDate( Context aContext, int aFiledType, String aDate )
   {
	   // Returns the fields of the given type whose FieldValue contains aDate as a substring,
	   // leaving out subtype 1003. The connection is opened first if needed.
	   ArrayList<CardFieldModel> ptrFields = new ArrayList<CardFieldModel>();
		 
	   // Check SQLite connection
	   if (mSQL == null)
	   {
		   // Open SQL handle
		   openDatabase( aContext );
	   }
		 
	   // Check SQLite connection
	   if (mSQL != null)
	   {
	  	  String ptrCommand = "SELECT * FROM WCCardField WHERE FieldType=" + aFiledType;
	  	  ptrCommand += " AND" + " " + "FieldSubtype" + "<>1003";
	  	  ptrCommand += " AND" + " " + "FieldValue" + " LIKE ?";
	  	  
	      Cursor ptrCursor = mSQL.rawQuery(ptrCommand, new String[] { "%" + aDate + "%" });
	   		    	
	      if (ptrCursor != null)
	      {
	    	  // For each field
	    	  while (ptrCursor.moveToNext())
	    	  {
	    		  ptrFields.add(queryField(ptrCursor));
	    	  }
	    			  
	    	  ptrCursor.close();
	      }
	    }
	   	
	    return ptrFields;
   }
   
   /** Query the card ids having a ppext2 hide field **/
   public static ArrayList<String> queryFieldByExt2( Context aContext )
   {
	   // Returns the card id of every type 102 row whose mData[0] (the Data1 column) equals
	   // "[ppext2]" ignoring case. queryField builds the model twice for each matching row.
	   ArrayList<String> ptrFields = new ArrayList<String>();
		 
	   // Check SQLite connection
	   if (mSQL == null)
	   {
		   // Open SQL handle
		   openDatabase( aContext );
	   }
		 
	   // Check SQLite connection
	   if (mSQL != null)
	   {
	  	  String ptrCommand = "SELECT * FROM WCCardField WHERE FieldType=102";
	  	  
	      Cursor ptrCursor = mSQL.rawQuery(ptrCommand, null);
	   		    	
	      if (ptrCursor != null)
	      {
	    	  // For each hide field
	    	  while (ptrCursor.moveToNext())
	    	  {
	    		  
	    		  if(queryField(ptrCursor).mData[0].compareToIgnoreCase("[ppext2]") == 0)
	    			  ptrFields.add(queryField(ptrCursor).mCardID);
	    	  }
	    			  
	    	  ptrCursor.close();
	      }
	    }
	   	
	    return ptrFields;
   }
   
   /** Query the count of card rows **/
   public static int queryCardCount( Context aContext )
   {
 
	   // Check SQLite connection
	   if (mSQL == null)
	   {
		   // Open SQL handle
		   openDatabase( aContext );
	   }
		 
	   // Check SQLite connection
	   if (mSQL != null)
	   {
	  	  // Counts WCCard rows, which means one per card per group, so a card in two groups counts
	  	  // twice. Returns 0 when no connection can be opened.
	  	  String ptrCommand = "SELECT * FROM WCCard";
	  	  
	      Cursor ptrCursor = mSQL.rawQuery(ptrCommand, null);
	   		    	
	      if (ptrCursor != null)
	      {
	    	int ptrCount = ptrCursor.getCount();
	    	
	    	ptrCursor.close();
	    	
	    	return ptrCount;
	      }
	    }
	   	
	    return 0;
   }
   
}
