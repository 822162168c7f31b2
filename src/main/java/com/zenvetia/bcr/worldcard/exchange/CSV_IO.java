/*
 * Writes a chosen set of stored cards to a CSV file in one of five column layouts picked by a
 * FORMAT code. exportCSV opens the file in a charset chosen from the format and loads each card
 * through DBManager.mCard. It hands each card, with a running count, to one per-layout writer,
 * which emits the header row only when that count is 1 and then one data row. The writers turn
 * each card's mNormalizedFields lists into cells through the append helpers, which quote values,
 * reformat dates and place separators. Progress goes to an optional Handler after each ID, and a
 * file that received no card is deleted.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @brief The class handles export of cards into CSV files
 */
public class CSV_IO {
	/**
	 * Message code (the Message what value) for progress messages sent to the Handler passed to
	 * exportCSV. arg1 carries the percentage of IDs processed so far, or -1 when isSuccess is
	 * false at that point.
	 */
	public static final int MESSAGE_CSV_STEP_COUNT = 4000;

	/**
	 * Value kinds the append helpers understand. STRING values are wrapped in quotes with inner
	 * quotes doubled. DATE values are parsed as a yyyy-MM-dd'T'HH:mm:ss'Z' timestamp and written
	 * back as a date only, in a layout-specific form.
	 */
	private static final class TYPE
	{
		public static final int STRING			= 0;
		public static final int DATE    	   	= 1;
	}
	
	/**
	 * Layout codes accepted as aCSVFormat. Each code picks both the file charset and the per-card
	 * writer. UTF8 shares the IWORKS writer and EXCEL2003 reaches the same writer through
	 * exportCSVForExcel, so those three produce identical rows and differ only in charset.
	 */
	public static final class FORMAT
	{
		public static final int GMAIL			= 0;
		public static final int IWORKS			= 1;
		public static final int EXCEL2003		= 2;
		public static final int UTF8            = 3;
		public static final int OUTLOOK			= 4;
	}
	
	/**
	 * @brief 
	 * Export the WorldCard SQLite database into a CSV file
       Inputs:
           aContext: application context
           aCardIDs: a list of CARD_ID corresponding to the contents of the WorldCard SQLite database to export
           aCSVFormat: indicates the output file format to export - Gmail, Excel, etc.
           aHandler: the progress handler to indicate the export progress
           aCSVFilePath: the filepath to the CSV file to export
      Return value:
           Success or failure in the export process
	 */
	public static boolean exportCSV(
			Context aContext, 
			ArrayList<String> aCardIDs, 
			int aCSVFormat,
			Handler aHandler,
			String aCSVFilePath
		){
		// Holds the result of the most recent writer call, so the returned value reflects the last
		// card written rather than all of them. It starts false, so an export that writes no card
		// reports failure.
		boolean isSuccess = false;

		// With a null or empty path nothing is opened, written or deleted, and false is returned
		// at once.
		if(aCSVFilePath == null || aCSVFilePath.length() <= 0){
			return isSuccess;
		}

		// Counts the cards actually found and handed to a writer. It is declared outside the try
		// block so the cleanup after the catch can still tell whether any row was produced.
		int nCount = 0;
		try{
			// Fallback charset, kept for any format code the switch below does not list.
			String getEncoding = "UTF-8";
			
			switch(aCSVFormat){
			case FORMAT.EXCEL2003:
				getEncoding = "US-ASCII";
				break;
				
			case FORMAT.GMAIL:
				getEncoding = "UTF-16";
				break;
				
			case FORMAT.IWORKS:
			case FORMAT.UTF8:
				getEncoding = "UTF-8";
				break;
			case FORMAT.OUTLOOK:
				// OUTLOOK files use a charset chosen from the default locale's country, the same
				// mapping the OUTLOOK append helpers use to test each value. For example, country
				// KR gives EUC-KR, and any country other than TW, HK, CN, JP or KR gives US-ASCII.
				getEncoding = getCharSet();
				break;				
			}

			File getFilePath = new File(aCSVFilePath);
			if(getFilePath != null){
				// FileOutputStream replaces any existing file at the path. OutputStreamWriter
				// throws UnsupportedEncodingException, a kind of IOException, when the charset
				// name is not supported. That sends control to the catch below before any row is
				// written, so nCount stays 0 and the file is removed.
				Writer fW = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFilePath), getEncoding));
				if(fW != null){
					try{
					// One-based position in aCardIDs. It advances for every ID, including skipped
					// ones, so the progress percentage follows the list rather than the number of
					// cards written.
					int nExportCount = 1; 
					
					for(String ptrCardID : aCardIDs){
						// An ID is exported only when queryCardExist(ptrCardID, 1) is true and
						// queryCompletedCard then returns a model. Otherwise no row is written for
						// it and isSuccess keeps the value left by the previous card.
						if(DBManager.mCard.queryCardExist(ptrCardID, 1)){
							CardModel cardmodel = DBManager.mCard.queryCompletedCard(aContext, ptrCardID);
							if(cardmodel != null){
								
								// The count is raised before the writer call, so the first card
								// actually written gets count 1, which is the signal every writer
								// uses to emit the header first. Skipped IDs do not advance it, so
								// the header still appears when the first IDs in the list are
								// missing from the database.
								nCount ++;
								
								// UTF8 reuses the IWORKS writer and only the charset chosen
								// earlier differs. A format code with no case here still counts
								// the card, which keeps the file from being deleted, but no bytes
								// are written for that card.
								switch(aCSVFormat){
								case FORMAT.GMAIL:
									isSuccess = exportCSVForGmail(aContext, fW, cardmodel, nCount);
									break;
								case FORMAT.IWORKS:
									isSuccess = exportCSVForIWorks(aContext, fW, cardmodel, nCount);
									break;
								case FORMAT.EXCEL2003:
									isSuccess = exportCSVForExcel(aContext, fW, cardmodel, nCount);
									break;
								case FORMAT.UTF8:
									isSuccess = exportCSVForIWorks(aContext, fW, cardmodel, nCount);
									break;
								case FORMAT.OUTLOOK:
									isSuccess = exportCSVForOutlook(aContext, fW, cardmodel, nCount);
									break;
								}
							}
						}

						// Progress is reported after every ID, exported or not, and only when a
						// Handler was supplied. The message is posted to the handler's own thread
						// through obtainMessage and sendToTarget.
						if(aHandler != null) {
							if(isSuccess){
								// Integer percentage of IDs processed so far. For example, with 3
								// IDs the messages carry 33, 66 and 100, since 1*100/3 is 33,
								// 2*100/3 is 66 and 3*100/3 is 100.
								int step = nExportCount * 100 / aCardIDs.size();
								aHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, step, 0).sendToTarget();
							}
							else{
								// -1 is sent whenever isSuccess is false here. That includes a
								// writer that reported failure and an ID skipped before any card
								// succeeded.
								aHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, -1, 0).sendToTarget();							
							}
						}
						nExportCount++;
					}
						
					// The flush is inside the inner try so buffered rows reach the file before
					// close. The finally block still closes the stream when a write or the flush
					// throws, and the exception then reaches the outer catch.
					fW.flush();  
					} finally {
					fW.close();
					}
				}
			}
		} catch (IOException e){
			// An IOException ends the export, and the export is reported as failed.
			isSuccess = false;
			e.printStackTrace();
		}


		// When no card reached a writer the file is removed, so no empty or header-only file is
		// left behind. This covers an empty ID list, IDs that all failed the lookup, and a writer
		// that could not be opened. If an IOException happens after some rows were written, the
		// partial file is kept.
		if(nCount == 0){
			//
			// Delete a file if there are no data inserted.
			//
			File deleteFile = new File(aCSVFilePath);
			if(deleteFile != null && deleteFile.exists()){
				deleteFile.delete();
			}	
		}

		// True only when the last writer call succeeded and no IOException escaped the loop.
		return isSuccess;
	}
	
	/**
	 * @brief 
	 * Export to a CSV file in GMAIL format
       Inputs:
           aContext: application context
           aFileWriter: CSV file write handler
           aCardModel: card information to update in the CSV file
           aCount: count to indicate the export number
      Return value:
           Success or failure in the export process
	 */
	private static boolean exportCSVForGmail(Context aContext, Writer aFileWriter, CardModel aCardModel, int aCount){
		// This becomes true only after the whole row, including its closing newline, has been
		// written. The append helpers catch their own IOExceptions, so only the direct header and
		// newline appends can end this method early with false.
		boolean isSuccess = false;

		try{
			// The header's 76 names must match, in order and in number, the appendValue calls
			// below. They are: 7 name cells, birthday, 2 event pairs, 3 e-mail pairs, 1 IM pair, 4
			// organization cells, 10 phone pairs, 6 website pairs, 3 address groups of 6, then
			// nickname and notes. Adding a column means changing both places.
			if(aCount == 1){
				aFileWriter.append(
						"Given Name,Additional Name,Family Name,Given Name Yomi,Family Name Yomi,Name Prefix,Name Suffix," +						
						"Birthday," +
						"Event 1 - Type,Event 1 - Value," +
						"Event 2 - Type,Event 2 - Value," +
						"E-mail 1 - Type,E-mail 1 - Value," +
						"E-mail 2 - Type,E-mail 2 - Value," +
						"E-mail 3 - Type,E-mail 3 - Value," +
						"IM 1 - Service,IM 1 - Value," +
						"Organization 1 - Name,Organization 1 - Yomi Name,Organization 1 - Title,Organization 1 - Department," +
						"Phone 1 - Type,Phone 1 - Value," +
						"Phone 2 - Type,Phone 2 - Value," +
						"Phone 3 - Type,Phone 3 - Value," +
						"Phone 4 - Type,Phone 4 - Value," +
						"Phone 5 - Type,Phone 5 - Value," +
						"Phone 6 - Type,Phone 6 - Value," +
						"Phone 7 - Type,Phone 7 - Value," +
						"Phone 8 - Type,Phone 8 - Value," +
						"Phone 9 - Type,Phone 9 - Value," +
						"Phone 10 - Type,Phone 10 - Value," +
						"Website 1 - Type,Website 1 - Value," +
						"Website 2 - Type,Website 2 - Value," +					
						"Website 3 - Type,Website 3 - Value," +
						"Website 4 - Type,Website 4 - Value," +
						"Website 5 - Type,Website 5 - Value," +
						"Website 6 - Type,Website 6 - Value," +

						"Address 1 - Type,Address 1 - Street,Address 1 - City,Address 1 - Region,Address 1 - Postal Code,Address 1 - Country," +
						"Address 2 - Type,Address 2 - Street,Address 2 - City,Address 2 - Region,Address 2 - Postal Code,Address 2 - Country," +
						"Address 3 - Type,Address 3 - Street,Address 3 - City,Address 3 - Region,Address 3 - Postal Code,Address 3 - Country," +
						"Nickname,Notes"
				);
				aFileWriter.append("\n");
			}
			
			//
			// Complete name information
			//	
			String first_name = "";				// FirstName
			String first_name_phonetic = "";	// FirstNamePhonetic	
			String last_name = "";				// LastName
			String last_name_phonetic = "";		// LastNamePhonetic
			String additional_name = "";		// MiddleName
			String prefix_name = "";			// Title
			String suffix_name = "";			// SuffixName
			
			// Only the first entry of list 0 is read; later name entries are not exported in this
			// layout. mData positions 1, 5, 3, 7, 0 and 4 fill the given, given-phonetic, family,
			// family-phonetic, prefix and suffix cells, while the additional-name cell is always
			// written empty.
			if(aCardModel.mNormalizedFields.get(0).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(0).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();

		        	// Writes a combined display name back into the card model passed in, so
		        	// exporting changes the caller's CardModel. The name is built by
		        	// CardModelManager.getCombinedFullName from mFirstName, the first entry's
		        	// mData[2] and mLastName.
		        	String full_name = CardModelManager.getCombinedFullName(aContext, aCardModel.mFirstName, ptrField.mData[2], aCardModel.mLastName);
        			aCardModel.mDisplayName = full_name;
	        		
					first_name = ptrField.mData[1];				// FirstName
					first_name_phonetic = ptrField.mData[5];	// FirstNamePhonetic	
					last_name = ptrField.mData[3];				// LastName
					last_name_phonetic = ptrField.mData[7];		// LastNamePhonetic
					prefix_name = ptrField.mData[0];			// Title
					suffix_name = ptrField.mData[4];			// SuffixName
		        }
			}	
			// The seven cells follow the header order Given, Additional, Family, Given Yomi,
			// Family Yomi, Prefix, Suffix, which is not the order the values were read in above.
			appendValue(aFileWriter, TYPE.STRING, first_name);					// first name
			appendValue(aFileWriter, TYPE.STRING, additional_name);				// additional name
			appendValue(aFileWriter, TYPE.STRING, last_name);					// last name
			appendValue(aFileWriter, TYPE.STRING, first_name_phonetic);			// first name phonetic
			appendValue(aFileWriter, TYPE.STRING, last_name_phonetic);			// last name phonetic
			appendValue(aFileWriter, TYPE.STRING, prefix_name);					// prefix
			appendValue(aFileWriter, TYPE.STRING, suffix_name);					// suffix
			

			//
			// Replace a date-punctuation with a dash between month, day, year
			//
			//
			// Complete birthday information
			//
			String birthday = "";
			
			// Each non-empty birthday entry overwrites the one before it, so the last entry in
			// list 7 is the one exported.
			if(aCardModel.mNormalizedFields.get(7).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(7).iterator();
		        while (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	if(ptrField.mValue != null && ptrField.mValue.length() > 0){
        				birthday = ptrField.mValue;
        				// Turning 'T' into a space and keeping the first space-separated token
        				// drops any time part. A value shaped yyyy/MM/ddTHH:mm:ssZ becomes
        				// yyyy/MM/dd, and the slash replacement below turns it into yyyy-MM-dd.
        				birthday = birthday.replace('T', ' ');
        				String[] splitValue = birthday.split(" ");
        				if(splitValue != null && splitValue.length > 0){
        					birthday = splitValue[0].trim();
        				}        				
	        			birthday = birthday.replace('/', '-');
		        	}
		        }
			}
			// Passed as DATE, so appendValue may try to parse it with the pattern
			// yyyy-MM-dd'T'HH:mm:ss'Z'. If that parse throws ParseException, the trimmed text is
			// written exactly as it is, without quotes.
			appendValue(aFileWriter, TYPE.DATE, birthday);						// birthday
			
			//
			// Complete event information
			//		
			String anniversary = "";
			String other = "";
			
			// Each event date is cut to its date part the same way as the birthday. Every
			// non-empty date of one kind is then joined with ' ::: ', so several anniversaries
			// share one cell, shaped like d1 ::: d2.
			if(aCardModel.mNormalizedFields.get(8).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(8)){
		        	
		        	String getDate = "";
		        	if(ptrField.mValue != null && ptrField.mValue.length() > 0){
        				getDate = ptrField.mValue;
        				getDate = getDate.replace('T', ' ');
        				String[] splitValue = getDate.split(" ");
        				if(splitValue != null && splitValue.length > 0){
        					getDate = splitValue[0].trim();
        				}		        		
		        	}
		        	
		        	// Only subtypes 1002 and 1003 are kept; entries with any other subtype are
		        	// dropped from this layout.
		        	switch(ptrField.mSubtype){
		        	case 1002:	// Anniversary
						if(getDate != null && getDate.length() > 0){
							if(anniversary.length() > 0){
								anniversary += " ::: ";
							}
		        			getDate = getDate.replace('/', '-');
		        			anniversary += getDate;
						}
		        		break;
		        	case 1003:	// Other
						if(getDate != null && getDate.length() > 0){
							if(other.length() > 0){
								other += " ::: ";
							}
		        			getDate = getDate.replace('/', '-');
		        			other += getDate;
						}
		        		break;
		        	}
		        }
			}
			// The type cells are fixed labels written even when the matching date is empty, so
			// every row keeps the same number of columns as the header.
			appendValue(aFileWriter, TYPE.STRING, "Anniversary");				// event type
			appendValue(aFileWriter, TYPE.DATE, anniversary);					// anniversary
			
			appendValue(aFileWriter, TYPE.STRING, "Other");						// event type
			appendValue(aFileWriter, TYPE.DATE, other);							// other
			
			//
			// Complete email information
			//
			String email_work = "";				// work
			String email_home = "";				// home
			String email_other = "";			// other
			
			// All non-empty e-mail values of one subtype (701, 702 or 703) are joined with ' ::: '
			// into a single cell. Entries with other subtypes are dropped.
			if(aCardModel.mNormalizedFields.get(2).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(2)){
		        	switch(ptrField.mSubtype){
		        	case 701:	// Work
						if(ptrField.mValue != null && ptrField.mValue.length() > 0){
							if(email_work.length() > 0){
								email_work += " ::: ";
							}
							email_work += ptrField.mValue;
						}
						break;
		        	case 702:	// Home
						if(ptrField.mValue != null && ptrField.mValue.length() > 0){
							if(email_home.length() > 0){
								email_home += " ::: ";
							}
							email_home += ptrField.mValue;
						}
						break;
		        	case 703:	// Other
						if(ptrField.mValue != null && ptrField.mValue.length() > 0){
							if(email_other.length() > 0){
								email_other += " ::: ";
							}
							email_other += ptrField.mValue;
						}
						break;
		        	}
		        }
			}
			// Written in 702, 701, 703 order (home, work, other) to match the header's E-mail 1, 2
			// and 3 pairs, not the order of the case labels above.
			appendValue(aFileWriter, TYPE.STRING, "Home");						// home
			appendValue(aFileWriter, TYPE.STRING, email_home);					// email_home

			appendValue(aFileWriter, TYPE.STRING, "Work");						// work
			appendValue(aFileWriter, TYPE.STRING, email_work);					// email_work
			
			appendValue(aFileWriter, TYPE.STRING, "Other");						// other
			appendValue(aFileWriter, TYPE.STRING, email_other);					// email_other			
			
			//
			// Complete IM information
			//
			String service = "";				// IMType
			String service_value = "";			// IMValue
			
			// Builds two parallel ' ::: '-joined lists, one of service labels taken from subtypes
			// 901 to 908 and one of values. They are written as the single IM 1 service cell and
			// the single IM 1 value cell.
			if(aCardModel.mNormalizedFields.get(6).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(6)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
						// A separator goes into both lists at the same time and only once the
						// label list already holds something.
						if(service.length() > 0){
							service += " ::: ";
							service_value += " ::: ";
						}
						
						switch(ptrField.mSubtype){
						case 901:
							service += "Skype";
							break;
						case 902:
							service += "MSN";
							break;
						case 903:
							service += "Yahoo!";
							break;
						case 904:
							service += "ICQ";
							break;
						case 905:
							service += "QQ";
							break;
						case 906:
							service += "Jabber";
							break;
						case 907:
							service += "Google Talk";
							break;
						case 908:
							service += "Aim";
							break;
						}
						service_value += ptrField.mValue;
					}
				}
			}
			
			appendValue(aFileWriter, TYPE.STRING, service);			// service
			appendValue(aFileWriter, TYPE.STRING, service_value);	// service_value
			
			//
			// Complete company information
			//		
			String company = "";				// CompanyName
			String company_phonetic = "";		// CompanyYomiName
			String department = "";				// Department
			String job_title = ""; 				// job_title
			
			// Only the first company entry is exported. mData[1], [2], [6] and [4] fill the name,
			// yomi name, title and department cells, in the header's order.
			if(aCardModel.mNormalizedFields.get(3).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(3).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
					company = ptrField.mData[1];				// CompanyName
					company_phonetic = ptrField.mData[2];		// CompanyYomiName
					job_title = ptrField.mData[6]; 				// job_title
					department = ptrField.mData[4];				// Department
		        }
			}	
			appendValue(aFileWriter, TYPE.STRING, company);				// company
			appendValue(aFileWriter, TYPE.STRING, company_phonetic);	// company_phonetic
			appendValue(aFileWriter, TYPE.STRING, job_title);			// job_title
			appendValue(aFileWriter, TYPE.STRING, department);			// department
			
			//
			// Complete phone information
			//
			String phone_work = "";				// work
			String phone_home = "";				// home
			String phone_work_fax = "";			// work_fax
			String phone_home_fax = "";			// home_fax
			String phone_mobile = "";			// mobile
			String phone_iphone = "";			// iphone
			String phone_main = "";				// main
			String phone_pager = "";			// pager
			String phone_google_voice = "";		// google_voice
			String phone_other = "";			// other
			
			// Every non-empty phone value is grouped by its subtype and joined with ' ::: ' inside
			// its group. Subtypes without a case here are dropped.
			if(aCardModel.mNormalizedFields.get(1).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(1)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
			        	switch(ptrField.mSubtype){
			        	case 601:	// Work
							if(phone_work.length() > 0){
								phone_work += " ::: ";
							}
			        		phone_work += ptrField.mValue;
			        		break;
			        	case 602:	// Home
			        		if(phone_home.length() > 0){
								phone_home += " ::: ";
							}
			        		phone_home += ptrField.mValue;
			        		break;
			        	case 603:	// Mobile
			        		if(phone_mobile.length() > 0){
								phone_mobile += " ::: ";
							}
			        		phone_mobile += ptrField.mValue;
			        		break;		        	
			        	case 604:	// Main
			        		if(phone_main.length() > 0){
								phone_main += " ::: ";
							}
			        		phone_main += ptrField.mValue;
			        		break;
			        	case 605:	// iPhone
			        		if(phone_iphone.length() > 0){
								phone_iphone += " ::: ";
							}
			        		phone_iphone += ptrField.mValue;
			        		break;
			        	case 606:	// Pager
			        		if(phone_pager.length() > 0){
								phone_pager += " ::: ";
							}
			        		phone_pager += ptrField.mValue;
			        		break;
			        	case 607:	// Work Fax
			        		if(phone_work_fax.length() > 0){
								phone_work_fax += " ::: ";
							}
			        		phone_work_fax += ptrField.mValue;
			        		break;
			        	case 608:	// Home Fax
			        		if(phone_home_fax.length() > 0){
								phone_home_fax += " ::: ";
							}
			        		phone_home_fax += ptrField.mValue;
			        		break;
			        	case 609:	// Other
			        		if(phone_other.length() > 0){
								phone_other += " ::: ";
							}
			        		phone_other += ptrField.mValue;
			        		break;
			        	case 611:	// Google Voice
			        		if(phone_google_voice.length() > 0){
								phone_google_voice += " ::: ";
							}
			        		phone_google_voice += ptrField.mValue;
			        		break;
			        	}
					}
				}
			}
			
			// Ten type/value pairs are always written, matching Phone 1 to Phone 10 in the header.
			// The subtype order 601, 602, 607, 608, 603, 605, 604, 606, 611, 609 is fixed by these
			// calls, and a pair with no numbers still writes its label.
			appendValue(aFileWriter, TYPE.STRING, "Work");					// work
			appendValue(aFileWriter, TYPE.STRING, phone_work);				// phone_work
			appendValue(aFileWriter, TYPE.STRING, "Home");					// home
			appendValue(aFileWriter, TYPE.STRING, phone_home);				// phone_home
			appendValue(aFileWriter, TYPE.STRING, "Work Fax");				// work fax
			appendValue(aFileWriter, TYPE.STRING, phone_work_fax);			// phone_work_fax
			appendValue(aFileWriter, TYPE.STRING, "Home Fax");				// home fax
			appendValue(aFileWriter, TYPE.STRING, phone_home_fax);			// phone_home_fax
			appendValue(aFileWriter, TYPE.STRING, "Mobile");				// mobile
			appendValue(aFileWriter, TYPE.STRING, phone_mobile);			// phone_mobile
			appendValue(aFileWriter, TYPE.STRING, "iPhone");				// iphone
			appendValue(aFileWriter, TYPE.STRING, phone_iphone);			// phone_iPhone
			appendValue(aFileWriter, TYPE.STRING, "Main");					// main
			appendValue(aFileWriter, TYPE.STRING, phone_main);				// phone_main
			appendValue(aFileWriter, TYPE.STRING, "Pager");					// pager
			appendValue(aFileWriter, TYPE.STRING, phone_pager);				// phone_pager
			appendValue(aFileWriter, TYPE.STRING, "Google Voice");			// google voice
			appendValue(aFileWriter, TYPE.STRING, phone_google_voice);		// google voice
			appendValue(aFileWriter, TYPE.STRING, "Other");					// other
			appendValue(aFileWriter, TYPE.STRING, phone_other);				// phone_other

			
			//
			// Complete URL information
			//
			String web_work = "";			// work
			String web_home = "";			// home
			String web_homepage = "";		// homepage
			String web_blog = "";			// blog
			String web_profile = "";		// profile
			String web_other = "";			// other
			
			// Website values are grouped by subtypes 801 to 804, 809 and 810 and joined with ' :::
			// ' inside each group. Other subtypes are not exported in this layout.
			if(aCardModel.mNormalizedFields.get(5).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(5)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
			        	switch(ptrField.mSubtype){
			        	case 801:	// Homepage
			        		if(web_homepage.length() > 0){
			        			web_homepage += " ::: ";
			        		}
			        		web_homepage += ptrField.mValue;
			        		break;
			        	case 809:	// Blog
			        		if(web_blog.length() > 0){
			        			web_blog += " ::: ";
			        		}
			        		web_blog += ptrField.mValue;
			        		break;
			        	case 810:	// Profile
			        		if(web_profile.length() > 0){
			        			web_profile += " ::: ";
			        		}
			        		web_profile += ptrField.mValue;
			        		break;
			        	case 802:	// Work
			        		if(web_work.length() > 0){
			        			web_work += " ::: ";
			        		}
			        		web_work += ptrField.mValue;
			        		break;
			        	case 803:	// Home
			        		if(web_home.length() > 0){
			        			web_home += " ::: ";
			        		}
			        		web_home += ptrField.mValue;
			        		break;
			        	case 804:	// Other
			        		if(web_other.length() > 0){
			        			web_other += " ::: ";
			        		}
			        		web_other += ptrField.mValue;
			        		break;
			        	}
					}
				}
			}
			// Six pairs fill Website 1 to 6. Each label cell is written even when its value is
			// empty.
			appendValue(aFileWriter, TYPE.STRING, "Work");					// work
			appendValue(aFileWriter, TYPE.STRING, web_work);				// web_work
			appendValue(aFileWriter, TYPE.STRING, "Home");					// home
			appendValue(aFileWriter, TYPE.STRING, web_home);				// web_home
			appendValue(aFileWriter, TYPE.STRING, "Homepage");				// homepage
			appendValue(aFileWriter, TYPE.STRING, web_homepage);			// web_homepage
			appendValue(aFileWriter, TYPE.STRING, "Blog");					// blog
			appendValue(aFileWriter, TYPE.STRING, web_blog);				// web_blog
			appendValue(aFileWriter, TYPE.STRING, "Profile");				// profile
			appendValue(aFileWriter, TYPE.STRING, web_profile);				// web_profile
			appendValue(aFileWriter, TYPE.STRING, "Other");					// other			
			appendValue(aFileWriter, TYPE.STRING, web_other);				// other

			//
			// Address information
			//
			String address_work_type = "Work"; 							// work
			String address_work_street = "";							// street
			String address_work_city = "";								// city
			String address_work_region = "";							// region
			String address_work_postal_code = "";						// postal code
			String address_work_country = "";							// country
			
			String address_home_type = "Home"; 							// home
			String address_home_street = "";							// street
			String address_home_city = "";								// city
			String address_home_region = "";							// region
			String address_home_postal_code = "";						// postal code
			String address_home_country = "";							// country
			
			String address_other_type = "Other"; 						// other
			String address_other_street = "";							// street
			String address_other_city = "";								// city
			String address_other_region = "";							// region
			String address_other_postal_code = "";						// postal code
			String address_other_country = "";							// country
			
			// Each address goes into a bucket by subtype: 301 to work, 302 to home, and every
			// other subtype to other. A later address in the same bucket overwrites the earlier
			// one, so the last one wins. The three type labels are written even when a bucket
			// stays empty.
			if(aCardModel.mNormalizedFields.get(4).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(4)){
					String street = ptrField.mData[0];
					String city = ptrField.mData[1];
					String state = ptrField.mData[2];
					String zip_code = ptrField.mData[3];
					String country = ptrField.mData[4];
					String country_code = ptrField.mData[5];
					String format = ptrField.mData[7];
					int format_code = -1;
					if(format.length() > 0){
						format_code = Integer.valueOf(format);
					}
				    	
					switch(ptrField.mSubtype){
					case 301:	// Work
						address_work_street = street;
						address_work_city = city;
						address_work_region = state;
						address_work_postal_code = zip_code;
						address_work_country = country;
						break;
					case 302:	// Home
						address_home_street = street;
						address_home_city = city;
						address_home_region = state;
						address_home_postal_code = zip_code;
						address_home_country = country;
						break;
					default:
						address_other_street = street;
						address_other_city = city;
						address_other_region = state;
						address_other_postal_code = zip_code;
						address_other_country = country;
						break;						
					}
				}
			}
			// The work, home and other groups each take six cells: type label, street, city,
			// region, postal code and country.
			appendValue(aFileWriter, TYPE.STRING, address_work_type);			// type
			appendValue(aFileWriter, TYPE.STRING, address_work_street);			// street
			appendValue(aFileWriter, TYPE.STRING, address_work_city);			// city
			appendValue(aFileWriter, TYPE.STRING, address_work_region);			// region
			appendValue(aFileWriter, TYPE.STRING, address_work_postal_code);	// postal code
			appendValue(aFileWriter, TYPE.STRING, address_work_country);		// country
			
			appendValue(aFileWriter, TYPE.STRING, address_home_type);			// type
			appendValue(aFileWriter, TYPE.STRING, address_home_street);			// street
			appendValue(aFileWriter, TYPE.STRING, address_home_city);			// city
			appendValue(aFileWriter, TYPE.STRING, address_home_region);			// region
			appendValue(aFileWriter, TYPE.STRING, address_home_postal_code);	// postal code
			appendValue(aFileWriter, TYPE.STRING, address_home_country);		// country
			
			appendValue(aFileWriter, TYPE.STRING, address_other_type);			// type
			appendValue(aFileWriter, TYPE.STRING, address_other_street);		// street
			appendValue(aFileWriter, TYPE.STRING, address_other_city);			// city
			appendValue(aFileWriter, TYPE.STRING, address_other_region);		// region
			appendValue(aFileWriter, TYPE.STRING, address_other_postal_code);	// postal code
			appendValue(aFileWriter, TYPE.STRING, address_other_country);		// country

			//
			// Complete nickname information
			//		
			String nickname = "";				// Nickname
			
			// Only the first entry of list 9 becomes the nickname.
			if(aCardModel.mNormalizedFields.get(9).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(9).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
					nickname = ptrField.mValue;				// Nickname
		        }
			}	
			appendValue(aFileWriter, TYPE.STRING, nickname);			// nickname
						
			//
			// Complete note information
			//		
			String note = "";					// Note
			// Only the first entry of list 11 is used as the note.
			if(aCardModel.mNormalizedFields.get(11).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(11).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
					note = ptrField.mValue;				// Note
		        }
			}
			// The end flag stops appendValue from writing a comma after the last cell, so the row
			// holds exactly one cell per header column.
			appendValue(aFileWriter, TYPE.STRING, note, true);			// note
				
			// Rows in this layout end with a bare newline, while the OUTLOOK layout ends its rows
			// with CRLF.
			aFileWriter.append("\n");
			
			isSuccess = true;
			
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * @brief 
	 * Export to a CSV file in OUTLOOK format
       Inputs:
           aContext: application context
           aFileWriter: CSV file write handler
           aCardModel: card information to update in the CSV file
           aCount: count to indicate the export number
      Return value:
           Success or failure in the export process
	 */
	private static boolean exportCSVForOutlook(Context aContext, Writer aFileWriter, CardModel aCardModel, int aCount){
		// This writer has no try block and always returns true. Every write goes through helpers
		// that catch and print their own IOExceptions, so exportCSV always sees success from this
		// layout.
		String fieldTitle;
		
		// Header cells come from localized string resources rather than literals, so their text
		// follows the app's resources. The 40 titles must stay in the same order as the data cells
		// written below. Each title is quoted by appendValueByTitle and followed by a comma,
		// except the last, which is followed by CRLF.
		if(aCount == 1){
			fieldTitle = aContext.getString(R.string.Data_outlook_field_name_prefix);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_name_first);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_name_middle);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_name_last);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_name_suffix);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_org_company);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_org_department);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_org_job_title);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_work_street);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_work_city);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_work_state);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_work_postal_code);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
							
			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_work_country);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_home_street);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_home_city);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_home_state);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_home_postal_code);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_home_country);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_other_street);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_other_city);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_other_state);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_other_postal_code);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_address_other_country);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			//
			// phone type
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_work_fax);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_work);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_work2);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_home_fax);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_home);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_home2);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			

			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_pager);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_main);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_phone_mobile);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			//
			// email address
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_field_email_address);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			fieldTitle = aContext.getString(R.string.Data_outlook_field_email_address2);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			fieldTitle = aContext.getString(R.string.Data_outlook_field_email_address3);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			//
			// web address
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_field_web);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");
			
			//
			// birthday
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_field_date_birthday);
			appendValueByTitle(aFileWriter, fieldTitle);
			appendValueBySeparator(aFileWriter, ",");

			//
			// anniversary
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_field_date_anniversary);
			appendValueByTitle(aFileWriter, fieldTitle);				
			appendValueBySeparator(aFileWriter, ",");

			//
			// group
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_categories);
			appendValueByTitle(aFileWriter, fieldTitle);				
			appendValueBySeparator(aFileWriter, ",");
			
			//
			// note
			//
			fieldTitle = aContext.getString(R.string.Data_outlook_field_note);
			appendValueByTitle(aFileWriter, fieldTitle);
			// CRLF ends the header row; each data row ends the same way at the bottom of this
			// method.
			appendValueBySeparator(aFileWriter, "\r\n");
		}
		
		// field name
		String first_name = "";
		String last_name = "";
		String prefix_name = "";
		String suffix_name = "";
		String middle_name = "";			
		
		// note information
		String note = "";
		// The first name entry fills the five name columns. Every later entry is not dropped: each
		// of its non-empty parts is added to the note as a 'Label : value' line ending in CRLF.
		if(aCardModel.mNormalizedFields.get(0).size() > 0){
			boolean isFirst = true;
	        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(0)){
	        	if(isFirst == true){
	        		isFirst = false;

	        		first_name = ptrField.mData[1];				// first name
					last_name = ptrField.mData[3];				// last name
					middle_name = ptrField.mData[2];			// middle name
					prefix_name = ptrField.mData[0];			// prefix
					suffix_name = ptrField.mData[4];			// suffix
	        		continue;		        		
	        	}
	        	
	        	// For example, a second entry whose mData[1] is X and mData[3] is Y adds the lines
	        	// 'First : X' and 'Last : Y' to the note.
	        	String value = "";
	        	value = ptrField.mData[1];					// first name
	        	if(value != null && value.length() > 0){
	        		note += "First : " + value + "\r\n";
	        	}
	        	
	        	value = ptrField.mData[3];					// last name
	        	if(value != null && value.length() > 0){
	        		note += "Last : " + value + "\r\n";
	        	}
	        	
				value = ptrField.mData[5];					// first name Phonetic
				if(value != null && value.length() > 0){
					note += "First Phonetic : " + value + "\r\n";
				}
				
				value = ptrField.mData[7];					// last name phonetic
				if(value != null && value.length() > 0){
					note += "Last Phonetic : " + value + "\r\n";
				}

				value = ptrField.mData[2];					// middle name
				if(value != null && value.length() > 0){
					note += "Middle : " + value + "\r\n";
				}
				
				value = ptrField.mData[0];					// prefix
				if(value != null && value.length() > 0){
					note += "Prefix : " + value + "\r\n";
				}
				
				value = ptrField.mData[4];					// suffix
				if(value != null && value.length() > 0){
					note += "Suffix : " + value + "\r\n";
				}
	        }
		}
		
		// prefix
		appendValueByLocal(aFileWriter, TYPE.STRING, prefix_name);

		// first name
		appendValueByLocal(aFileWriter, TYPE.STRING, first_name);
		
		// middle name
		appendValueByLocal(aFileWriter, TYPE.STRING, middle_name);

		// last name
		appendValueByLocal(aFileWriter, TYPE.STRING, last_name);
		
		// suffix name
		appendValueByLocal(aFileWriter, TYPE.STRING, suffix_name);			
		
		//
		// Complete company information
		//
		// field name			
		String company = "";				// CompanyName
		String department = "";				// Department
		String job_title = ""; 				// job_title

		// Same rule as for names: the first company entry fills the company, department and job
		// title columns. Each extra entry's non-empty parts go to the note, and these lines end in
		// a bare newline rather than CRLF.
		if(aCardModel.mNormalizedFields.get(3).size() > 0){
			boolean isFirst = true;
	        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(3)){
	        	if(isFirst == true){
	        		isFirst = false;

					company = ptrField.mData[1];				// CompanyName
					job_title = ptrField.mData[6]; 				// job_title
					department = ptrField.mData[4];				// Department
	        		continue;		        		
	        	}
	        	
	        	String value = "";		        	
				value = ptrField.mData[1];					// CompanyName
				if(value != null && value.length() > 0){
					note += "Company : " + value + "\n";
				}
				value = ptrField.mData[2];					// CompanyYomiName
				if(value != null && value.length() > 0){
					note += "Company Phonetic : " + value + "\n";
				}
				value = ptrField.mData[6]; 					// job_title
				if(value != null && value.length() > 0){
					note += "Job Title : " + value + "\n";
				}
				value = ptrField.mData[4];					// Department
				if(value != null && value.length() > 0){
					note += "Department : " + value + "\n";
				}
	        }
		}
		
		// company
		appendValueByLocal(aFileWriter, TYPE.STRING, company);
		
		// department
		appendValueByLocal(aFileWriter, TYPE.STRING, department);
		
		// job title
		appendValueByLocal(aFileWriter, TYPE.STRING, job_title);
		
		//
		// Address information
		//
		// field name	
		String address_work_street = "";							// street
		String address_work_city = "";								// city
		String address_work_state = "";								// state
		String address_work_zip_code = "";							// zip code
		String address_work_country = "";							// country

		String address_home_street = "";							// street
		String address_home_city = "";								// city
		String address_home_state = "";								// state
		String address_home_zip_code = "";							// zip code
		String address_home_country = "";							// country

		String address_other_street = "";							// street
		String address_other_city = "";								// city
		String address_other_state = "";							// state
		String address_other_zip_code = "";							// zip code
		String address_other_country = "";							// country
		
		// One flag per address kind records whether its column group has been filled. The first
		// address of each kind fills the columns, and later ones of the same kind go to the note.
		boolean hasAddressWork = false;
		boolean hasAddressHome = false;
		boolean hasAddressOther = false;
		
		if(aCardModel.mNormalizedFields.get(4).size() > 0){
	        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(4)){
				String street = ptrField.mData[0];
				String city = ptrField.mData[1];
				String state = ptrField.mData[2];
				String zip_code = ptrField.mData[3];
				String country = ptrField.mData[4];
				String country_code = ptrField.mData[5];
				String format = ptrField.mData[7];
		    	
				// Only subtypes 301, 302 and 303 are handled here; an address with any other
				// subtype is not exported in this layout.
				if(ptrField.mSubtype == 301){			// Work
					if(hasAddressWork == false){
						hasAddressWork = true;
						
						address_work_street = street;
						address_work_city = city;
						address_work_state = state;
						address_work_zip_code = zip_code;
						address_work_country = country;
						continue;
					}
					
					// An extra address is rendered as one line by AddressUtil.getFullAddress and
					// appended to the note under its kind. An empty mData[7] gives format code -1,
					// otherwise mData[7] is read as a decimal integer, and the system language is
					// passed as well.
					int format_code = -1;
					if(format.length() > 0){
						format_code = Integer.valueOf(format);
					}

					String getFullAddress = AddressUtil.getFullAddress(
							street, 
							city, 
							state, 
							zip_code, 
							country, 
							country_code, 
							format_code, 
							-1,	// simple format code
							AddressUtil.getSystemLanguage(),  
							true); 
					
					// A null or empty rendering adds nothing to the note.
					if(getFullAddress != null && getFullAddress.length() > 0){
						note += "Address (Work) : " + getFullAddress + "\n";
					}
				}
				else if(ptrField.mSubtype == 302){		// Home
					if(hasAddressHome == false){
						hasAddressHome = true;
						
						address_home_street = street;
						address_home_city = city;
						address_home_state = state;
						address_home_zip_code = zip_code;
						address_home_country = country;
						continue;
					}
					
					int format_code = -1;
					if(format.length() > 0){
						format_code = Integer.valueOf(format);
					}

					String getFullAddress = AddressUtil.getFullAddress(
							street, 
							city, 
							state, 
							zip_code, 
							country, 
							country_code, 
							format_code, 
							-1,	// simple format code
							AddressUtil.getSystemLanguage(),  
							true); 
					
					if(getFullAddress != null && getFullAddress.length() > 0){
						note += "Address (Home) : " + getFullAddress + "\n";
					}						
				}
				else if(ptrField.mSubtype == 303){		// Other
					if(hasAddressOther == false){
						hasAddressOther = true;
						
						address_other_street = street;
						address_other_city = city;
						address_other_state = state;
						address_other_zip_code = zip_code;
						address_other_country = country;
						continue;
					}
					
					int format_code = -1;
					if(format.length() > 0){
						format_code = Integer.valueOf(format);
					}

					String getFullAddress = AddressUtil.getFullAddress(
							street, 
							city, 
							state, 
							zip_code, 
							country, 
							country_code, 
							format_code, 
							-1,	// simple format code
							AddressUtil.getSystemLanguage(),  
							true); 
					
					if(getFullAddress != null && getFullAddress.length() > 0){
						note += "Address (Other) : " + getFullAddress + "\n";
					}						
				}
			}
		}
		// work street
		appendValueByLocal(aFileWriter, TYPE.STRING, address_work_street);				
		// work city
		appendValueByLocal(aFileWriter, TYPE.STRING, address_work_city);					
		// work state
		appendValueByLocal(aFileWriter, TYPE.STRING, address_work_state);				
		// work zip code
		appendValueByLocal(aFileWriter, TYPE.STRING, address_work_zip_code);				
		// work country
		appendValueByLocal(aFileWriter, TYPE.STRING, address_work_country);
		
		// home street
		appendValueByLocal(aFileWriter, TYPE.STRING, address_home_street);				
		// home city
		appendValueByLocal(aFileWriter, TYPE.STRING, address_home_city);					
		// home state
		appendValueByLocal(aFileWriter, TYPE.STRING, address_home_state);				
		// home zip code
		appendValueByLocal(aFileWriter, TYPE.STRING, address_home_zip_code);				
		// home country
		appendValueByLocal(aFileWriter, TYPE.STRING, address_home_country);

		// other street
		appendValueByLocal(aFileWriter, TYPE.STRING, address_other_street);				
		// other city
		appendValueByLocal(aFileWriter, TYPE.STRING, address_other_city);					
		// other state
		appendValueByLocal(aFileWriter, TYPE.STRING, address_other_state);				
		// other zip code
		appendValueByLocal(aFileWriter, TYPE.STRING, address_other_zip_code);				
		// other country
		appendValueByLocal(aFileWriter, TYPE.STRING, address_other_country);			
		
		//
		// Complete phone information
		//
		// field name			
		String phone_work0 = "";
		String phone_work1 = "";
		String phone_home0 = "";
		String phone_home1 = "";
		
		String phone_work_fax0 = "";
		String phone_home_fax0 = "";
		String phone_mobile = "";
		String phone_main = "";
		String phone_pager = "";
		
		// Work (601) and home (602) numbers get two columns each, while work fax, home fax,
		// mobile, main and pager get one. Once a kind's columns are full, further numbers go to
		// the note. Subtypes 605, 609 and 611 have no column here and always go to the note.
		if(aCardModel.mNormalizedFields.get(1).size() > 0){
	        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(1)){
				if(ptrField.mValue != null && ptrField.mValue.length() > 0){
					switch(ptrField.mSubtype){
					case 601:	// Work
						// Example of filling the slots: work numbers A, B and C give phone_work0 =
						// A, phone_work1 = B and the note line 'Phone (Work) : C'.
						if(phone_work0.length() == 0){
							phone_work0 = ptrField.mValue;
						}
						else if(phone_work1.length() == 0){
							phone_work1 = ptrField.mValue;
						}
						else{
							note += "Phone (Work) : " + ptrField.mValue + "\n";
						}
						break;
					case 602:	// Home
						if(phone_home0.length() == 0){
							phone_home0 = ptrField.mValue;
						}
						else if(phone_home1.length() == 0){
							phone_home1 = ptrField.mValue;
						}
						else{
							note += "Phone (Home) : " + ptrField.mValue + "\n";
						}
						break;
					case 608:	// Home Fax
						if(phone_home_fax0.length() == 0){
							phone_home_fax0 = ptrField.mValue;
						}
						else{
							note += "Phone (Home Fax) : " + ptrField.mValue + "\n";
						}		        		
						break;
		        	case 607:	// Work Fax
						if(phone_work_fax0.length() == 0){
							phone_work_fax0 = ptrField.mValue;
						}
						else{
							note += "Phone (Work Fax) : " + ptrField.mValue + "\n";
						}		        		
		        		break;
		        	case 603:	// Mobile
						if(phone_mobile.length() == 0){
							phone_mobile = ptrField.mValue;
						}
						else{
							note += "Phone (Mobile) : " + ptrField.mValue + "\n";
						}		   		
		        		break;		        	
		        	case 604:	// Main
						if(phone_main.length() == 0){
							phone_main = ptrField.mValue;
						}
						else{
							note += "Phone (Main) : " + ptrField.mValue + "\n";
						}		        		
		        		break;
		        	case 605:	// iPhone
		        		note += "Phone (iPhone) : " + ptrField.mValue + "\n";
		        		break;
		        	case 606:	// Pager
						if(phone_pager.length() == 0){
							phone_pager = ptrField.mValue;
						}
						else{
							note += "Phone (Pager) : " + ptrField.mValue + "\n";
						}		        		
		        		break;
		        	case 609:	// Other
		        		note += "Phone (Other) : " + ptrField.mValue + "\n";
		        		break;
		        	case 611:	// Google Voice
		        		note += "Phone (Google Voice) : " + ptrField.mValue + "\n";
		        		break;
		        	}
				}
			}
		}
		
		// work
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_work_fax0);
		// The order must match the header: work fax, work, work 2, home fax, home, home 2, pager,
		// main, mobile.
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_work0);
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_work1);
		
		// home
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_home_fax0);
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_home0);
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_home1);
		
		// pager
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_pager);
		
		// main
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_main);
		
		// mobile
		appendValueByLocal(aFileWriter, TYPE.STRING, phone_mobile);
		
		//
		// Complete email information
		//
		String email_address1 = "";
		String email_address2 = "";			
		String email_address3 = "";			
		
		// The three e-mail columns ignore subtype. The first three non-empty addresses of subtypes
		// 701, 702 or 703, in list order, fill columns 1 to 3, and any after that go to the note
		// labelled with their kind. For example, home, work, work, other fills the columns with
		// the first three and adds 'Email (Other)' to the note.
		if(aCardModel.mNormalizedFields.get(2).size() > 0){
			for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(2)){
	        	switch(ptrField.mSubtype){
	        	case 701:	// Work
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
						if(email_address1.length() == 0){
							email_address1 = ptrField.mValue;
						}
						else if(email_address2.length() == 0){
							email_address2 = ptrField.mValue;
						}
						else if(email_address3.length() == 0){
							email_address3 = ptrField.mValue;
						}
						else{
							note += "Email (Work) : " + ptrField.mValue + "\n";							
						}
					}
					break;
	        	case 702:	// Home
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
						if(email_address1.length() == 0){
							email_address1 = ptrField.mValue;
						}
						else if(email_address2.length() == 0){
							email_address2 = ptrField.mValue;
						}
						else if(email_address3.length() == 0){
							email_address3 = ptrField.mValue;
						}
						else{
							note += "Email (Home) : " + ptrField.mValue + "\n";							
						}
					}
					break;
	        	case 703:	// Other
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
						if(email_address1.length() == 0){
							email_address1 = ptrField.mValue;
						}
						else if(email_address2.length() == 0){
							email_address2 = ptrField.mValue;
						}
						else if(email_address3.length() == 0){
							email_address3 = ptrField.mValue;
						}
						else{
							note += "Email (Other) : " + ptrField.mValue + "\n";							
						}
					}
					break;
	        	}
	        }
		}
		
		// Email address (1)
		appendValueByLocal(aFileWriter, TYPE.STRING, email_address1);
		
		// Email address (2)
		appendValueByLocal(aFileWriter, TYPE.STRING, email_address2);
		
		// Email address (3)
		appendValueByLocal(aFileWriter, TYPE.STRING, email_address3);
		
		//
		// Complete URL information
		//
		String web_homepage = "";		// homepage
		
		// Only the first homepage (801) has a column. Later homepages and every 809, 810, 802, 803
		// and 804 URL are listed in the note.
		if(aCardModel.mNormalizedFields.get(5).size() > 0){
			for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(5)){
				if(ptrField.mValue != null && ptrField.mValue.length() > 0){
		        	switch(ptrField.mSubtype){
		        	case 801:	// Homepage
		        		if(web_homepage.length() == 0){
		        			web_homepage = ptrField.mValue;
		        		}
		        		else{
		        			note += "URL (Homepage) : " + ptrField.mValue + "\n";
		        		}
		        		break;
		        	case 809:	// Blog
		        		note += "URL (Blog) : " + ptrField.mValue + "\n";
		        		break;
		        	case 810:	// Profile
		        		note += "URL (Profile) : " + ptrField.mValue + "\n";
		        		break;
		        	case 802:	// Work
		        		note += "URL (Work) : " + ptrField.mValue + "\n";
		        		break;
		        	case 803:	// Home
		        		note += "URL (Home) : " + ptrField.mValue + "\n";
		        		break;
		        	case 804:	// Other
		        		note += "URL (Other) : " + ptrField.mValue + "\n";
		        		break;
		        	}
				}
			}
		}
		// Homepage web address
		appendValueByLocal(aFileWriter, TYPE.STRING, web_homepage);

		//
		// Complete birthday information
		//
		String birthday = "";
		
		// The birthday keeps only the text before the first space. Unlike the GMAIL layout it does
		// not replace 'T', so a full yyyy-MM-dd'T'HH:mm:ss'Z' value stays whole for the DATE
		// conversion. The last non-empty entry wins.
		if(aCardModel.mNormalizedFields.get(7).size() > 0){
			for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(7)){
	        	if(ptrField.mValue != null && ptrField.mValue.length() > 0){
    				String getDate = ptrField.mValue;
    				String[] splitValue = ptrField.mValue.split(" ");
    				if(splitValue != null && splitValue.length > 0){
    					getDate = splitValue[0].trim();
    				}
    				
					birthday = getDate;
	        	}
	        }
		}
		
		//
		// Complete event information
		//		
		String anniversary = "";
		
		// Only the first anniversary gets the column. Extra anniversaries and every 1003 date are
		// put in the note with the raw mValue rather than the trimmed date.
		if(aCardModel.mNormalizedFields.get(8).size() > 0){
			for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(8)){
	        	
	        	String getDate = "";
	        	if(ptrField.mValue != null && ptrField.mValue.length() > 0){
    				getDate = ptrField.mValue;
    				String[] splitValue = ptrField.mValue.split(" ");
    				if(splitValue != null && splitValue.length > 0){
    					getDate = splitValue[0].trim();
    				}		        		
	        	}
	        	
	        	switch(ptrField.mSubtype){
	        	case 1002:	// Anniversary
					if(getDate != null && getDate.length() > 0){
						if(anniversary.length() == 0){
							anniversary = getDate;
						}
						else{
							note += "Date (Anniversary) : " + ptrField.mValue + "\n";
						}
					}
	        		break;
	        	case 1003:	// Other
					if(getDate != null && getDate.length() > 0){
						note += "Date (Other) : " + ptrField.mValue + "\n";
					}
	        		break;
	        	}
	        }
		}
		
		// birthday
		appendValueByLocal(aFileWriter, TYPE.DATE, birthday);
		
		// anniversary
		appendValueByLocal(aFileWriter, TYPE.DATE, anniversary);

		//
		// Complete nickname information
		//		
		if(aCardModel.mNormalizedFields.get(9).size() > 0){
			// This layout has no nickname column, so the first nickname is added to the note
			// instead.
			Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(9).iterator();
	        if (iterator.hasNext()) {
	        	CardFieldModel ptrField = iterator.next();
	        	
				note += "Nickname : " + ptrField.mValue + "\n";
	        }
		}

		//
		// Complete group information
		//
		String groupName = "";			
		
		// Groups with mID 1, 2, 3 or 100 are left out. The rest are joined by mNameExt with
		// semicolons into the single categories cell, for example Clients;Team.
		if(aCardModel.mGroups.size() > 0){
			for (GroupModel ptr : aCardModel.mGroups) {
				// skip the predefined groups
				if(ptr.mID == 1 ||
					ptr.mID == 100 ||
					ptr.mID == 2 ||
					ptr.mID == 3){
					continue;
				}
				
				if(groupName.length() > 0){
					groupName += ";";
				}
				groupName += ptr.mNameExt;
			}
		}
		
		// group
		appendValueByLocal(aFileWriter, TYPE.STRING, groupName);
		
		//
		// Complete note information
		//		
		if(aCardModel.mNormalizedFields.get(11).size() > 0){
			// The card's own first note entry is appended after all the overflow lines gathered
			// above, so it comes last in the note cell.
			Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(11).iterator();
	        if (iterator.hasNext()) {
	        	CardFieldModel ptrField = iterator.next();
	        	
	        	note += ptrField.mValue;
	        }
		}			
		
		// note
		appendValueByLocal(aFileWriter, TYPE.STRING, note, true);
		
		// Written after the final cell, which was appended with the end flag and so has no
		// trailing comma.
		appendValueBySeparator(aFileWriter, "\r\n");

		return true;
	}
	
	/**
	 * @brief 
	 * Export to a CSV file in IWORKS format
       Inputs:
           aContext: application context
           aFileWriter: CSV file write handler
           aCardModel: card information to update in the CSV file
           aCount: count to indicate the export number
      Return value:
           Success or failure in the export process
	 */	
	private static boolean exportCSVForIWorks(Context aContext, Writer aFileWriter, CardModel aCardModel, int aCount){
		boolean isSuccess = false;

		try{
			// Each header name is quoted. The 65 names must match the 65 appendValue calls below
			// in order, including the UnifiedBusinessNo cell, which is always empty.
			if(aCount == 1){
				aFileWriter.append(
						"\"Group\",\"First\",\"Last\",\"First Phonetic\",\"Last Phonetic\"," +
						"\"Middle\",\"Prefix\",\"Suffix\"," +
						"\"Company\",\"Company Phonetic\",\"Job Title\",\"Department\"," +
						"\"Phone (Mobile)\",\"Phone (iPhone)\",\"Phone (Home) 0\",\"Phone (Home) 1\",\"Phone (Work) 0\",\"Phone (Work) 1\",\"Phone (Main)\",\"Phone (Home Fax)\",\"Phone (Work Fax)\",\"Phone (Pager)\",\"Phone (Other)\",\"Phone (Google Voice)\"," +
						"\"Email (Home)\",\"Email (Work)\",\"Email (Other)\"," +
						"\"URL (Homepage)\",\"URL (Home)\",\"URL (Work)\",\"URL (Other)\",\"URL (Blog)\",\"URL (Profile)\"," +	
						"\"InstantMessage (MSN)\",\"InstantMessage (Skype)\",\"InstantMessage (QQ)\",\"InstantMessage (Yahoo)\",\"InstantMessage (ICQ)\",\"InstantMessage (Google Talk)\",\"InstantMessage (Jabber)\",\"InstantMessage (AIM)\"," +
						"\"Date (Anniversary)\",\"Date (Birthday)\",\"Date (Other)\"," +
						"\"Address (Home)\",\"Address - Street (Home)\",\"Address - City (Home)\",\"Address - State (Home)\",\"Address - ZIP (Home)\",\"Address - Country (Home)\"," +
						"\"Address (Work)\",\"Address - Street (Work)\",\"Address - City (Work)\",\"Address - State (Work)\",\"Address - ZIP (Work)\",\"Address - Country (Work)\"," +
						"\"Address (Other)\",\"Address - Street (Other)\",\"Address - City (Other)\",\"Address - State (Other)\",\"Address - ZIP (Other)\",\"Address - Country (Other)\"," +
						"\"UnifiedBusinessNo\",\"NickName\"," +
						"\"Note\""
				);
				aFileWriter.append("\n");
			}
			
			//
			// Complete name information			
			//			
			// Group
			String group = "";
			// Every group with a non-empty mName is listed, joined with commas. appendValue wraps
			// the whole list in quotes, so the commas stay inside one cell. Unlike the OUTLOOK
			// layout, no group ID is skipped.
			for (GroupModel ptr : aCardModel.mGroups) {
				if(ptr.mName == null || ptr.mName.length() <= 0)
					continue;
				
				if(group.length() > 0){
					group += ",";
				}
				group += ptr.mName;
			}
			appendValue(aFileWriter, TYPE.STRING, group);				// group
			
			// field name
			String first_name = "";					// FirstName
			String last_name = "";					// LastName
			String first_name_phonetic = "";		// FirstNamePhonetic
			String last_name_phonetic = "";			// LastNamePhonetic
			String middle_name = "";				// MiddleName
			String prefix_name = "";				// Title
			String suffix_name = "";				// SuffixName
			
			// Only the first name entry is used. It is written in the header order First, Last,
			// First Phonetic, Last Phonetic, Middle, Prefix, Suffix.
			if(aCardModel.mNormalizedFields.get(0).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(0).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
					first_name = ptrField.mData[1];				// FirstName
					last_name = ptrField.mData[3];				// LastName
					first_name_phonetic = ptrField.mData[5];	// FirstNamePhonetic
					last_name_phonetic = ptrField.mData[7];		// LastNamePhonetic
					middle_name = ptrField.mData[2];			// MiddleName
					prefix_name = ptrField.mData[0];			// Title
					suffix_name = ptrField.mData[4];			// SuffixName
		        }
			}
			appendValue(aFileWriter, TYPE.STRING, first_name);					// first name
			appendValue(aFileWriter, TYPE.STRING, last_name);					// last name
			appendValue(aFileWriter, TYPE.STRING, first_name_phonetic);			// first name phonetic
			appendValue(aFileWriter, TYPE.STRING, last_name_phonetic);			// last name phonetic
			appendValue(aFileWriter, TYPE.STRING, middle_name);					// middle name
			appendValue(aFileWriter, TYPE.STRING, prefix_name);					// prefix
			appendValue(aFileWriter, TYPE.STRING, suffix_name);					// suffix

			//
			// Complete company information
			//			
			// field name
			String company = "";				// CompanyName
			String company_phonetic = "";		// CompanyYomiName
			String department = "";				// Department
			String job_title = ""; 				// job_title

			
			// Only the first company entry is exported; later company entries are neither written
			// nor added to the note in this layout.
			if(aCardModel.mNormalizedFields.get(3).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(3).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
					company = ptrField.mData[1];				// CompanyName
					company_phonetic = ptrField.mData[2];		// CompanyYomiName
					job_title = ptrField.mData[6]; 				// job_title
					department = ptrField.mData[4];				// Department
		        }
			}
			appendValue(aFileWriter, TYPE.STRING, company);				// company
			appendValue(aFileWriter, TYPE.STRING, company_phonetic);	// company phonetic
			appendValue(aFileWriter, TYPE.STRING, job_title);			// job title
			appendValue(aFileWriter, TYPE.STRING, department);			// department
			
			//
			// Complete phone information
			//
			// field name			
			String note = "";
			// Collects values that have no free column as 'Kind(Sub) : value' lines. It is written
			// as the last cell after the card's own note text has been added.
			String phone_work0 = "";
			String phone_work1 = "";
			String phone_home0 = "";
			String phone_home1 = "";
			
			String phone_work_fax = "";
			String phone_home_fax = "";
			String phone_mobile = "";
			String phone_main = "";
			String phone_pager = "";
			String phone_google_voice = "";
			String phone_other = "";
			String phone_iphone = "";
			
			// Each phone kind has one column, except work and home, which have two. Any number
			// beyond a kind's columns is added to the note. For example, two 605 numbers X and Y
			// give X in its column and the line 'Phone(iPhone) : Y' in the note.
			if(aCardModel.mNormalizedFields.get(1).size() > 0){
		        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(1)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
						switch(ptrField.mSubtype){
						case 601:	// Work
							if(phone_work0.length() == 0){
								phone_work0 = ptrField.mValue;
							}
							else if(phone_work1.length() == 0){
								phone_work1 = ptrField.mValue;
							}
							else{
								note += "Phone(Work) : " + ptrField.mValue + "\n";
							}
							break;
						case 602:	// Home
							if(phone_home0.length() == 0){
								phone_home0 = ptrField.mValue;
							}
							else if(phone_home1.length() == 0){
								phone_home1 = ptrField.mValue;
							}
							else{
								note += "Phone(Home) : " + ptrField.mValue + "\n";
							}
							break;
						case 608:	// Home Fax
							if(phone_home_fax.length() == 0){
								phone_home_fax = ptrField.mValue;
							}
							else{
								note += "Phone(HomeFax) : " + ptrField.mValue + "\n";
							}		        		
							break;
			        	case 607:	// Work Fax
							if(phone_work_fax.length() == 0){
								phone_work_fax = ptrField.mValue;
							}
							else{
								note += "Phone(WorkFax) : " + ptrField.mValue + "\n";
							}		        		
			        		break;
			        	case 603:	// Mobile
							if(phone_mobile.length() == 0){
								phone_mobile = ptrField.mValue;
							}
							else{
								note += "Phone(Mobile) : " + ptrField.mValue + "\n";
							}		   		
			        		break;		        	
			        	case 604:	// Main
							if(phone_main.length() == 0){
								phone_main = ptrField.mValue;
							}
							else{
								note += "Phone(Main) : " + ptrField.mValue + "\n";
							}		        		
			        		break;
			        	case 606:	// Pager
							if(phone_pager.length() == 0){
								phone_pager = ptrField.mValue;
							}
							else{
								note += "Phone(Pager) : " + ptrField.mValue + "\n";
							}		        		
			        		break;
			        	case 611:	// Google Voice
			        		if(phone_google_voice.length() == 0){
			        			phone_google_voice = ptrField.mValue;
			        		}
			        		else{
			        			note += "Phone(Google Voice) : " + ptrField.mValue + "\n";
			        		}		   		
			        		break;	        				
			        	case 609:	// Other
			        		if(phone_other.length() == 0){
			        			phone_other = ptrField.mValue;
			        		}
			        		else{
			        			note += "Phone(Other) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 605:	// iPhone
			        		if(phone_iphone.length() == 0){
			        			phone_iphone = ptrField.mValue;
			        		}
			        		else{
			        			note += "Phone(iPhone) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	}
					}
				}
			}
			
			// Phone
			appendValue(aFileWriter, TYPE.STRING, phone_mobile);
			// This column order, not the order of the cases above, must match the header: 603,
			// 605, 602, 602, 601, 601, 604, 608, 607, 606, 609, 611.
			appendValue(aFileWriter, TYPE.STRING, phone_iphone);
			appendValue(aFileWriter, TYPE.STRING, phone_home0);
			appendValue(aFileWriter, TYPE.STRING, phone_home1);
			appendValue(aFileWriter, TYPE.STRING, phone_work0);
			appendValue(aFileWriter, TYPE.STRING, phone_work1);			
			appendValue(aFileWriter, TYPE.STRING, phone_main);
			appendValue(aFileWriter, TYPE.STRING, phone_home_fax);
			appendValue(aFileWriter, TYPE.STRING, phone_work_fax);
			appendValue(aFileWriter, TYPE.STRING, phone_pager);	
			appendValue(aFileWriter, TYPE.STRING, phone_other);	
			appendValue(aFileWriter, TYPE.STRING, phone_google_voice);
			
			//
			// Complete email information
			//
			// field name			
			String email_work = "";
			String email_home = "";
			String email_other = "";
			
			// One column per e-mail kind, filled by the first value of that kind, with extras sent
			// to the note. The cells are written home, work, other to follow the header.
			if(aCardModel.mNormalizedFields.get(2).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(2)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
			        	switch(ptrField.mSubtype){
			        	case 701:	// Work
							if(email_work.length() == 0){
								email_work = ptrField.mValue;
							}
							else{
								note += "Email(Work) : " + ptrField.mValue + "\n";
							}
			        		break;
			        	case 702:	// Home
			        		if(email_home.length() == 0){
			        			email_home = ptrField.mValue;
			        		}
			        		else{
			        			note += "Email(Home) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 703:	// Other
			        		if(email_other.length() == 0){
			        			email_other = ptrField.mValue;
			        		}
			        		else{
			        			note += "Email(Other) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	}
					}
				}
			}
			
			
			appendValue(aFileWriter, TYPE.STRING, email_home);			// home
			appendValue(aFileWriter, TYPE.STRING, email_work);			// work
			appendValue(aFileWriter, TYPE.STRING, email_other);			// other
			
			//
			// Complete URL information
			//
			// field name			
			String web_work = "";			// work
			String web_home = "";			// home
			String web_homepage = "";		// homepage
			String web_blog = "";			// blog
			String web_profile = "";		// profile
			String web_other = ""; 			// other
			
			// The first value of each listed URL kind gets its column. Because the target is still
			// empty at that point, the '+=' acts as a plain assignment. Later values of the same
			// kind go to the note.
			if(aCardModel.mNormalizedFields.get(5).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(5)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
			        	switch(ptrField.mSubtype){
			        	case 801:	// Homepage
			        		if(web_homepage.length() == 0){
			        			web_homepage += ptrField.mValue;
			        		}
			        		else{
			        			note += "URL(Homepage) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 802:	// Work
			        		if(web_work.length() == 0){
			        			web_work += ptrField.mValue;
			        		}
			        		else{
			        			note += "URL(Work) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 803:	// Home
			        		if(web_home.length() == 0){
			        			web_home += ptrField.mValue;
			        		}
			        		else{ 
			        			note += "URL(Home) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 804:	// Other
			        		if(web_other.length() == 0){
			        			web_other += ptrField.mValue;
			        		}
			        		else{
			        			note += "URL(Other) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 809:	// Blog
			        		if(web_blog.length() == 0){
			        			web_blog += ptrField.mValue;
			        		}
			        		else{
			        			note += "URL(Blog) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 810:	// Profile
			        		if(web_profile.length() == 0){
			        			web_profile += ptrField.mValue;
			        		}
			        		else{
			        			note += "URL(Profile) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	// Subtypes 805 to 808 have no column and are always listed in the note.
			        	case 805:	// Facebook
			        		note += "URL(Facebook) : " + ptrField.mValue + "\n";
			        		break;
			        	case 806:	// Twitter
			        		note += "URL(Twitter) : " + ptrField.mValue + "\n";
			        		break;				        		
			        	case 807:	// Plurk
			        		note += "URL(Plurk) : " + ptrField.mValue + "\n";
			        		break;
			        	case 808:	// LinkedIn
			        		note += "URL(Linkedin) : " + ptrField.mValue + "\n";
			        		break;		        					        		
			        	}
					}
				}
			}
			
			appendValue(aFileWriter, TYPE.STRING, web_homepage);		// Homepage
			appendValue(aFileWriter, TYPE.STRING, web_home);			// Home
			appendValue(aFileWriter, TYPE.STRING, web_work);			// Work
			appendValue(aFileWriter, TYPE.STRING, web_other);			// Other			
			appendValue(aFileWriter, TYPE.STRING, web_blog);			// Blog
			appendValue(aFileWriter, TYPE.STRING, web_profile);			// Profile			
			
			//
			// Complete IM information
			//
			// field name			
			String im_msn = "";				// MSN
			String im_skype = "";			// SKYPE
			String im_qq = "";				// QQ
			String im_yahoo = ""; 			// YAHOO
			String im_icq = "";				// ICQ
			String im_google_talk = "";		// Google Talk
			String im_jabber = "";			// Jabber
			String im_aim = "";				// AIM
			
			// Each IM subtype from 901 to 908 has one column holding its first value, and extra
			// values go to the note. The cells are written in 902, 901, 905, 903, 904, 907, 906,
			// 908 order to match the header.
			if(aCardModel.mNormalizedFields.get(6).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(6)){
					if(ptrField.mValue != null && ptrField.mValue.length() > 0){
			        	switch(ptrField.mSubtype){
			        	case 902:	// MSN
			        		if(im_msn.length() == 0){
			        			im_msn = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(MSN) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 901:	// Skype
			        		if(im_skype.length() == 0){
			        			im_skype = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(Skype) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 905:	// QQ
			        		if(im_qq.length() == 0){
			        			im_qq = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(QQ) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 903:	// Yahoo
			        		if(im_yahoo.length() == 0){
			        			im_yahoo = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(Yahoo) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 904:	// ICQ
			        		if(im_icq.length() == 0){
			        			im_icq = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(ICQ) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 907:	// Google Talk
			        		if(im_google_talk.length() == 0){
			        			im_google_talk = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(Google Talk) : " + ptrField.mValue + "\n";
			        		}
			        		break;
			        	case 906:	// Jabber
			        		if(im_jabber.length() == 0){
			        			im_jabber = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(Jabber) : " + ptrField.mValue + "\n";
			        		}
			        		break;		        		
			        	case 908:	// AIM
			        		if(im_aim.length() == 0){
			        			im_aim = ptrField.mValue;
			        		}
			        		else{
			        			note += "InstantMessage(Aim) : " + ptrField.mValue + "\n";
			        		}
			        		break;		        		
			        	}
					}
				}
			}
			
			appendValue(aFileWriter, TYPE.STRING, im_msn);			// MSN
			appendValue(aFileWriter, TYPE.STRING, im_skype);		// Skype
			appendValue(aFileWriter, TYPE.STRING, im_qq);			// QQ
			appendValue(aFileWriter, TYPE.STRING, im_yahoo);		// Yahoo
			appendValue(aFileWriter, TYPE.STRING, im_icq);			// ICQ
			appendValue(aFileWriter, TYPE.STRING, im_google_talk);	// Google Talk
			appendValue(aFileWriter, TYPE.STRING, im_jabber);		// Jabber
			appendValue(aFileWriter, TYPE.STRING, im_aim);			// AIM
			
			//
			// Complete event information
			//		
			// field name
			String anniversary = "";
			String birthday = "";
			String other = "";
			
			//
			// Complete birthday information
			//
			if(aCardModel.mNormalizedFields.get(7).size() > 0){
				// The birthday keeps only the text before the first space. The first non-empty
				// birthday fills the column, and later ones are added to the note as trimmed
				// dates.
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(7)){
		        	if(ptrField.mValue != null && ptrField.mValue.length() > 0){
        				String getDate = ptrField.mValue;
        				String[] splitValue = ptrField.mValue.split(" ");
        				if(splitValue != null && splitValue.length > 0){
        					getDate = splitValue[0].trim();
        				}
        				
		        		if(birthday.length() == 0){
		        			birthday = getDate;
		        		}
		        		else{
		        			note += "Date(Birthday) : " + getDate + "\n";
		        		}
		        	}
		        }
			}
			
			//
			// Complete anniversary and other date information
			//
			if(aCardModel.mNormalizedFields.get(8).size() > 0){
				// Anniversary (1002) and other (1003) dates each fill one column with their first
				// date. Extras go to the note as trimmed dates, whereas the OUTLOOK layout notes
				// the raw value.
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(8)){		        	
		        	String getDate = "";
		        	if(ptrField.mValue != null && ptrField.mValue.length() > 0){
        				getDate = ptrField.mValue;
        				String[] splitValue = ptrField.mValue.split(" ");
        				if(splitValue != null && splitValue.length > 0){
        					getDate = splitValue[0].trim();
        				}		        		
		        	}
		        	
		        	switch(ptrField.mSubtype){
		        	case 1002:	// Anniversary
						if(getDate != null && getDate.length() > 0){
							if(anniversary.length() == 0){
								anniversary = getDate;
							}
							else{
								note += "Date(Anniversary) : " + getDate + "\n";
							}
						}
		        		break;
		        	case 1003:	// Other
						if(getDate != null && getDate.length() > 0){
							if(other.length() == 0){
								other = getDate;
							}
							else{
								note += "Date(Other) : " + getDate + "\n";
							}
						}
		        		break;
		        	}
		        }
			}
			appendValue(aFileWriter, TYPE.DATE, anniversary);					// anniversary
			appendValue(aFileWriter, TYPE.DATE, birthday);						// birthday			
			appendValue(aFileWriter, TYPE.DATE, other);							// other			


			//
			// Address information
			//
			// field name
			String address_work = "";
			String address_work_street = "";
			String address_work_city = "";
			String address_work_state = "";
			String address_work_zip = "";
			String address_work_country = "";
			
			String address_home = "";			
			String address_home_street = "";
			String address_home_city = "";
			String address_home_state = "";
			String address_home_zip = "";
			String address_home_country = "";
 
			String address_other = "";
			String address_other_street = "";
			String address_other_city = "";
			String address_other_state = "";
			String address_other_zip = "";
			String address_other_country = "";			
			
			// Each address is first rendered as one line by AddressUtil.getFullAddress. The first
			// address of a kind fills both the full-address cell and its five part cells. Later
			// addresses of the same kind go to the note as the full line.
			if(aCardModel.mNormalizedFields.get(4).size() > 0){
				for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(4)){
					String street = ptrField.mData[0];
					String city = ptrField.mData[1];
					String state = ptrField.mData[2];
					String zip_code = ptrField.mData[3];
					String country = ptrField.mData[4];
					String country_code = ptrField.mData[5];
					String format = ptrField.mData[7];
					
					// An empty mData[7] gives format code -1; otherwise mData[7] is read as a
					// decimal integer and passed to the renderer.
					int format_code = -1;
					if(format.length() > 0){
						format_code = Integer.valueOf(format);
					}
					
					String getFullAddress = AddressUtil.getFullAddress(
							street, 
							city, 
							state, 
							zip_code, 
							country, 
							country_code, 
							format_code, 
							-1,	// simple format code
							AddressUtil.getSystemLanguage(),  
							true); 
					
					// An address whose rendering comes back null or empty is skipped completely,
					// including its parts. Addresses with subtypes other than 301 to 303 are not
					// exported.
					if(getFullAddress != null && getFullAddress.length() > 0){
						switch(ptrField.mSubtype){
						case 301:	// Work
							if(address_work.length() == 0){
								address_work = getFullAddress;
								address_work_street = street;
								address_work_city = city;
								address_work_state = state;
								address_work_zip = zip_code;
								address_work_country = country;
							}
							else{
								note += "Address(Work) : " + getFullAddress + "\n";
							}
			        		break;
						case 302:	// Home
							if(address_home.length() == 0){
								address_home = getFullAddress;
								address_home_street = street;
								address_home_city = city;
								address_home_state = state;
								address_home_zip = zip_code;
								address_home_country = country;
							}
							else{
								note += "Address(Home) : " + getFullAddress + "\n";
							}
							break;
						case 303:	// Other
							if(address_other.length() == 0){
								address_other = getFullAddress;
								
								address_other_street = street;
								address_other_city = city;
								address_other_state = state;
								address_other_zip = zip_code;
								address_other_country = country;								
							}
							else{
								note += "Address(Other) : " + getFullAddress + "\n";
							}
			        		break;
						}
					}
				}
			}
			
			// home address
			appendValue(aFileWriter, TYPE.STRING, address_home);
			// Written in home, work, other order to follow the header, although the switch above
			// lists work first.
			appendValue(aFileWriter, TYPE.STRING, address_home_street);
			appendValue(aFileWriter, TYPE.STRING, address_home_city);
			appendValue(aFileWriter, TYPE.STRING, address_home_state);
			appendValue(aFileWriter, TYPE.STRING, address_home_zip);
			appendValue(aFileWriter, TYPE.STRING, address_home_country);
			
			appendValue(aFileWriter, TYPE.STRING, address_work);
			appendValue(aFileWriter, TYPE.STRING, address_work_street);
			appendValue(aFileWriter, TYPE.STRING, address_work_city);
			appendValue(aFileWriter, TYPE.STRING, address_work_state);
			appendValue(aFileWriter, TYPE.STRING, address_work_zip);
			appendValue(aFileWriter, TYPE.STRING, address_work_country);
			
			appendValue(aFileWriter, TYPE.STRING, address_other);
			appendValue(aFileWriter, TYPE.STRING, address_other_street);
			appendValue(aFileWriter, TYPE.STRING, address_other_city);
			appendValue(aFileWriter, TYPE.STRING, address_other_state);
			appendValue(aFileWriter, TYPE.STRING, address_other_zip);
			appendValue(aFileWriter, TYPE.STRING, address_other_country);
		
			//
			// Complete nickname information
			//		
			String nickname = "";				// Nickname
			
			if(aCardModel.mNormalizedFields.get(9).size() > 0){
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(9).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
					nickname = ptrField.mValue;
		        }
			}	
			// Fills the UnifiedBusinessNo header column. This layout has no card field for it, so
			// the cell is always empty.
			appendValue(aFileWriter, TYPE.STRING, "");					// unified business number
			appendValue(aFileWriter, TYPE.STRING, nickname);			// nickname
			
			//
			// Complete note information
			//		
			if(aCardModel.mNormalizedFields.get(11).size() > 0){
				// The card's first note entry goes after the overflow lines, so the note cell
				// holds the collected extras first and the card's own note last.
				Iterator<CardFieldModel> iterator = aCardModel.mNormalizedFields.get(11).iterator();
		        if (iterator.hasNext()) {
		        	CardFieldModel ptrField = iterator.next();
		        	
		        	note += ptrField.mValue;
		        }
			}			
			
			// note
			appendValue(aFileWriter, TYPE.STRING, note);
			
			// Rows in this layout end with a bare newline.
			aFileWriter.append("\n");
			isSuccess = true;
			
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * @brief 
	 * Export to a CSV file in MS Excel format
       Inputs:
           aContext: application context
           aFileWriter: CSV file write handler
           aCardModel: card information to update in the CSV file
           aCount: count to indicate the export number
      Return value:
           Success or failure in the export process
	 */
	private static boolean exportCSVForExcel(Context aContext, Writer aFileWriter, CardModel aCardModel, int aCount){

		// Produces exactly the same rows as the IWORKS layout. exportCSV opens EXCEL2003 files as
		// US-ASCII, so the OutputStreamWriter replaces any character outside that charset.
		return exportCSVForIWorks(aContext, aFileWriter, aCardModel, aCount);
	}

	/**
	 * @brief 
	 * Utility function 
	 */	
	private static String appendValue(Writer aFileWriter, int aValeType, String aValue) {
		// Shortcut for a cell that is followed by a comma.
		return appendValue(aFileWriter, aValeType, aValue, false);
	}

	/**
	 * @brief 
	 * Utility function 
	 */	
	private static String appendValue(Writer aFileWriter, int aValeType, String aValue, boolean aIsEnd) {
		
		// value starts as the raw input, so a DATE that is skipped or fails to convert is written
		// as given, without quotes.
		String value = aValue;
		
		if(aValeType == TYPE.STRING){
			if(aValue != null && aValue.length() > 0){
				// Doubling inner quotes and wrapping the value in quotes is the standard CSV
				// escape: the text He said "hi" becomes "He said ""hi""". A null or empty value
				// becomes an empty cell.
				aValue = aValue.replace("\"", "\"\"");
				value = "\"" + aValue + "\"";
			}
			else{
				value = "";
			}
			if(value.contains(",") && !value.startsWith("\"")){
				// Equal to 'if (aValue.contains(",")) {',
				//				aValue has been handled in the above code
				value = "\"" + value + "\"";
			}
		}
		else if(aValeType == TYPE.DATE){
			// Dates are converted only when StringUtil.isValid accepts the text. The text is read
			// with the pattern yyyy-MM-dd'T'HH:mm:ss'Z' into Unix time by DateTimeUtil, then
			// formatted back in UTC as yyyy-MM-dd and quoted.
			if(StringUtil.isValid(aValue)){			
				try {
					long getDateLong = DateTimeUtil.convertStringToUnixTime(aValue, "yyyy-MM-dd'T'HH:mm:ss'Z'");
					String getDate = DateTimeUtil.convertUnixTimeToString(getDateLong, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
					if(getDate != null && getDate.length() > 0){
						value = "\"" + getDate + "\"";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// An empty value writes nothing, so an empty cell appears as two commas side by side.
			// The comma is left off only for the last cell of a row.
			if(value.length() > 0){
				aFileWriter.append(value);
			}			
			if(aIsEnd == false){
				aFileWriter.append(",");
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}


		// Returns the input with quotes doubled for STRING, or unchanged for DATE; the calls in
		// this class ignore the result.
		return aValue;
	}	

	/**
	 * @brief 
	 * Utility function 
	 */		
	private static void appendValueBySeparator(Writer aFileWriter, String aValue) {

		// Writes a separator such as a comma or CRLF. The separator is dropped when
		// UTF8ToASCIIString returns null, which happens only when its conversion throws.
		try {
			if(aValue.length() > 0){
				String getConvertString = UTF8ToASCIIString(aValue);
				if(getConvertString != null){
					aFileWriter.append(aValue);
				}
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @brief 
	 * Utility function 
	 */		
	private static String appendValueByTitle(Writer aFileWriter, String aValue) {
		
		// Quotes a header title the same way as a STRING cell but adds no separator, since the
		// caller writes one. The title is written only when the charset round trip succeeds, and
		// the original text, not the converted text, is what gets written.
		String value = "";
		
		if(aValue != null && aValue.length() > 0){
			aValue = aValue.replace("\"", "\"\"");
			value = "\"" + aValue + "\"";
		}
		
		try {
			if(value.length() > 0){
				String getConvertString = UTF8ToASCIIString(value);
				if(getConvertString != null){
					aFileWriter.append(value);
				}
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}


		return aValue;
	}	

	/**
	 * @brief Utility function 
	 */	
	private static String appendValueByLocal(Writer aFileWriter, int aValeType, String aValue) {
		// Shortcut for an OUTLOOK cell that is followed by a comma.
		return appendValueByLocal(aFileWriter, aValeType, aValue, false);
	}

	/**
	 * @brief 
	 * Utility function 
	 */	
	private static String appendValueByLocal(Writer aFileWriter, int aValeType, String aValue, boolean aIsEnd) {
		
		// Quotes values the same way as appendValue but has no extra comma check, writes dates as
		// MM/dd/yyyy, and gates each cell on the UTF8ToASCIIString round trip. When that round
		// trip returns null the cell is left empty, yet its comma is still written, so the column
		// count stays the same.
		String value = aValue;
		
		if(aValeType == TYPE.STRING){
			if(aValue != null && aValue.length() > 0){
				aValue = aValue.replace("\"", "\"\"");
				value = "\"" + aValue + "\"";
			}
			else{
				value = "";
			}
		}
		else if(aValeType == TYPE.DATE){
			if(StringUtil.isValid(aValue)){			
				try {
					long getDateLong = DateTimeUtil.convertStringToUnixTime(aValue, "yyyy-MM-dd'T'HH:mm:ss'Z'");
					// Month-first form for this layout: a date that converts to year Y, month M
					// and day D is written as MM/DD/YYYY inside quotes, using UTC.
					String getDate = DateTimeUtil.convertUnixTimeToString(getDateLong, "MM/dd/yyyy", TimeZone.getTimeZone("UTC"));
					if(getDate != null && getDate.length() > 0){
						value = "\"" + getDate + "\"";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			if(value.length() > 0){
				// The converted string is only tested for null; the original value is written, and
				// the Writer's own charset does the real encoding.
				String getConvertString = UTF8ToASCIIString(value);
				if(getConvertString != null){
					aFileWriter.append(value);
				}
			}			
			if(aIsEnd == false){
				aFileWriter.append(",");
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}


		return aValue;
	}	
	
	/**
	 * @brief 
	 * Utility function 
	 */
	private static String UTF8ToASCIIString(String aUnicode){
        // Encodes the text in a locale-chosen charset, decodes it again and returns the result, or
        // null if either step throws. String.getBytes replaces characters the charset cannot map,
        // so the result can differ from the input, but callers only test it for null.
        String asciiString = null;
        
        try {
        	String getCharSet = "US-ASCII";
        		
        	// The default locale's country picks the charset: TW or HK gives BIG5, CN gives GBK,
        	// JP gives SHIFT-JIS, KR gives EUC-KR, and any other country, including an empty one,
        	// gives US-ASCII. getCharSet and UTF8ToASCII repeat this mapping, so a change has to
        	// be made in all three.
        	String getCountryCode = Locale.getDefault().getCountry();
        	if(getCountryCode.compareToIgnoreCase("TW") == 0 || 
        	   getCountryCode.compareToIgnoreCase("HK") == 0
        	){
        		getCharSet = "BIG5";
        	}
        	else if (getCountryCode.compareToIgnoreCase("CN") == 0){
        		getCharSet = "GBK";
        	}
        	else if (getCountryCode.compareToIgnoreCase("JP") == 0){
        		getCharSet	= "SHIFT-JIS";
        	}
        	else if (getCountryCode.compareToIgnoreCase("KR") == 0){
        		getCharSet = "EUC-KR";
        	}        		

    		asciiString = new String(aUnicode.getBytes(getCharSet), getCharSet);
		} catch (UnsupportedEncodingException e) {	
			e.printStackTrace();
		}
		catch (Exception e) {	
			e.printStackTrace();
		}
        
        return asciiString;
	}

	/**
	 * @brief 
	 * Utility function 
	 */	
	private static String getCharSet(){

    	// Returns only the charset name. exportCSV uses it to open OUTLOOK files, so the file
    	// charset matches the one the OUTLOOK helpers test each value against.
    	String getCharSet = "US-ASCII";

    	String getCountryCode = Locale.getDefault().getCountry();
    	if(getCountryCode.compareToIgnoreCase("TW") == 0 || 
    	   getCountryCode.compareToIgnoreCase("HK") == 0
    	){
    		getCharSet = "BIG5";
    	}
    	else if (getCountryCode.compareToIgnoreCase("CN") == 0){
    		getCharSet = "GBK";
    	}
    	else if (getCountryCode.compareToIgnoreCase("JP") == 0){
    		getCharSet	= "SHIFT-JIS";
    	}
    	else if (getCountryCode.compareToIgnoreCase("KR") == 0){
    		getCharSet = "EUC-KR";
    	}
		
		return getCharSet;
	}
	
	/**
	 * @brief 
	 * Utility function 
	 */		
	private static byte[] UTF8ToASCII(String aUnicode){
        // Encodes the text into bytes of the locale-chosen charset and returns null if encoding
        // throws. Characters the charset cannot map are replaced by String.getBytes rather than
        // causing an error.
        byte[] asciibackString = null;
        
        try {
        	String getCharSet = "US-ASCII";
            String getCountryCode = Locale.getDefault().getCountry();
        	if(getCountryCode.compareToIgnoreCase("TW") == 0 || 
        	   getCountryCode.compareToIgnoreCase("HK") == 0
        	){
        		getCharSet = "BIG5";
        	}
        	else if (getCountryCode.compareToIgnoreCase("CN") == 0){
        		getCharSet = "GBK";	
        	}
        	else if (getCountryCode.compareToIgnoreCase("JP") == 0){
        		getCharSet	= "SHIFT-JIS";
        	}
        	else if (getCountryCode.compareToIgnoreCase("KR") == 0){
        		getCharSet = "EUC-KR";
        	}        		

    		asciibackString = aUnicode.getBytes(getCharSet);

		} catch (UnsupportedEncodingException e) {	
			e.printStackTrace();
		}
		catch (Exception e) {	
			e.printStackTrace();
		}
        
        return asciibackString;
	}
}
