/*
 * Sort orders for CloudEntry lists by modified time, file size and name, each ascending and
 * descending. The time orders parse mModifiedTime with CloudEntry.DATE_PATTERN through CloudUtils.
 * An entry whose time fails to parse sorts after any entry with a parseable time in both
 * directions, and two unparseable entries compare equal. Names that fail
 * CloudUtils.checkValidString likewise go last, and every long difference is reduced to -1, 0 or 1
 * by getOrderingFromLong.
 */
package com.zenvetia.cloudstorage;

import android.util.Log;

import java.text.ParseException;
import java.util.Comparator;

public class CloudComparators {
	/**
	 * Concatenating with "" lets a null message print as "null".
	 */
	private static void log(String msg) {
		Log.d(CloudComparators.class.getName(), "" + msg);
	}
	
	protected static Comparator<CloudEntry> MODIFIED_TIME_ASC = new Comparator<CloudEntry>() {
		public int compare(CloudEntry lhs, CloudEntry rhs) {
			long lUnixTime = 0L;
			long rUnixTime = 0L;
			
			try {
				lUnixTime = CloudUtils.convertStringToUnixTime(lhs.mModifiedTime, CloudEntry.DATE_PATTERN);
			} catch (ParseException e) {
				e.printStackTrace();
				log("ParseException: " + e.getMessage());
				
				// Only lhs is unparseable here: returning 1 places it after a parseable rhs, while
				// 0 ties it with another unparseable one.
				return hasValidTime(rhs) ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
				log("Exception: " + e.getMessage());
				
				return hasValidTime(rhs) ? 1 : 0;
			}
			
			try {
				rUnixTime = CloudUtils.convertStringToUnixTime(rhs.mModifiedTime, CloudEntry.DATE_PATTERN);				
			} catch (ParseException e) {
				e.printStackTrace();
				log("ParseException: " + e.getMessage());
				
				// Only rhs failed to parse, so lhs comes first.
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				log("Exception: " + e.getMessage());
				
				return -1;
			}
			
			// Example: times 1000 and 4000 give -3000, which maps to -1, so the older entry comes
			// first.
			return getOrderingFromLong(lUnixTime - rUnixTime);
		}
	};
	
	protected static Comparator<CloudEntry> MODIFIED_TIME_DESC = new Comparator<CloudEntry>() {
		public int compare(CloudEntry lhs, CloudEntry rhs) {
			long lUnixTime = 0L;
			long rUnixTime = 0L;
			
			try {
				lUnixTime = CloudUtils.convertStringToUnixTime(lhs.mModifiedTime, CloudEntry.DATE_PATTERN);
			} catch (ParseException e) {
				e.printStackTrace();
				log("ParseException: " + e.getMessage());
				
				return hasValidTime(rhs) ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
				log("Exception: " + e.getMessage());
				
				return hasValidTime(rhs) ? 1 : 0;
			}
			
			try {
				rUnixTime = CloudUtils.convertStringToUnixTime(rhs.mModifiedTime, CloudEntry.DATE_PATTERN);
			} catch (ParseException e) {
				e.printStackTrace();
				log("ParseException: " + e.getMessage());
				
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				log("Exception: " + e.getMessage());
				
				return -1;
			}
			
			// The operands are swapped against MODIFIED_TIME_ASC, so newer entries come first,
			// while the failure cases above still put unparseable times last.
			return getOrderingFromLong(rUnixTime - lUnixTime);
		}
	};
	
	protected static Comparator<CloudEntry> FILE_SIZE_ASC = new Comparator<CloudEntry>() {
		public int compare(CloudEntry lhs, CloudEntry rhs) {
			// Both sizes go through CloudUtils.filterNull before subtraction, and the sign of the
			// difference decides the order.
			return getOrderingFromLong(CloudUtils.filterNull(lhs.mFileSize) - CloudUtils.filterNull(rhs.mFileSize));
		}
	};
	
	protected static Comparator<CloudEntry> FILE_SIZE_DESC = new Comparator<CloudEntry>() {
		public int compare(CloudEntry lhs, CloudEntry rhs) {
			return getOrderingFromLong(CloudUtils.filterNull(rhs.mFileSize) - CloudUtils.filterNull(lhs.mFileSize));
		}
	};
	
	protected static Comparator<CloudEntry> NAME_ALPHABET_ASC = new Comparator<CloudEntry>() {
		public int compare(CloudEntry lhs, CloudEntry rhs) {
			// Example: "apple" against "Banana" compares case-insensitively as negative, so
			// "apple" comes first. An invalid name on the left returns 1, and on the right -1.
			return !CloudUtils.checkValidString(lhs.mName) ? (CloudUtils.checkValidString(rhs.mName) ? 1 : 0) : 
				!CloudUtils.checkValidString(rhs.mName) ? -1 : String.CASE_INSENSITIVE_ORDER.compare(lhs.mName, rhs.mName);
		}
	};
	
	protected static Comparator<CloudEntry> NAME_ALPHABET_DESC = new Comparator<CloudEntry>() {
		public int compare(CloudEntry lhs, CloudEntry rhs) {
			// Only the string comparison swaps its arguments; invalid names still sort last.
			return !CloudUtils.checkValidString(lhs.mName) ? (CloudUtils.checkValidString(rhs.mName) ? 1 : 0) : 
				!CloudUtils.checkValidString(rhs.mName) ? -1 : String.CASE_INSENSITIVE_ORDER.compare(rhs.mName, lhs.mName);
		}
	};
	
	/**
	 * Reports whether parsing succeeds, swallowing any exception.
	 */
	private static boolean hasValidTime(CloudEntry entry) {
		try {
			CloudUtils.convertStringToUnixTime(entry.mModifiedTime, CloudEntry.DATE_PATTERN);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Mapping the long to its sign avoids casting it to int, where a gap such as 5,000,000,000 ms
	 * would overflow.
	 */
	private static int getOrderingFromLong(long value) {
        return value > 0L ? 1 : value < 0L ? -1 : 0;
    }
}
