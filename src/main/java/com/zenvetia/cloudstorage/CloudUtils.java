package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CloudUtils {
	protected static final String DATE_PATTERN_LOG = "yyyy-MM-dd HH:mm:ss";	//For log
	
	/**
	 * Prevent a null string
	 * @param aString The string to be checked
	 * @return An empty string or the original non-null string
	 */
	protected static String filterNull(String aString){
		return aString == null ? "" : aString;
	}
	
	/**
	 * Prevent a null number
	 * @param aLong The number to be checked
	 * @return 0 or the original non-null number
	 */
	protected static long filterNull(Long aLong){
		return aLong == null ? 0L : aLong.longValue();
	}
	
	/**
	 * Check if a string is non-null and non-empty
	 */
	protected static boolean checkValidString(String string){
		// An empty string is rejected as well as null.
		return string != null && string.length() > 0 ? true : false;
	}
	
	/**
	 * Check if the CloudEntry object of a file is valid or not 
	 */
	protected static boolean checkValidFile(CloudEntry file){
		// A null type counts as a file. The entry must come from the provider currently selected,
		// and NONE is never accepted.
		return file != null 
			&& file.mServiceProvider != CloudStorageManager.ServiceProvider.NONE
			&& file.mServiceProvider == CloudStorageManager.getServiceProvider()
			&& (file.mType == null || !file.mType.equals("folder")) ? 
					true : false;
	}
	
	/**
	 * Check if the CloudEntry object of a folder is valid or not 
	 */
	protected static boolean checkValidFolder(CloudEntry folder){
		// The type must be exactly "folder", compared case-sensitively.
		return folder != null 
			&& folder.mServiceProvider != CloudStorageManager.ServiceProvider.NONE
			&& folder.mServiceProvider == CloudStorageManager.getServiceProvider()
			&& folder.mType != null 
			&& folder.mType.equals("folder") ? 
					true : false;
	}
	
	/**
	 * Trim a string so that it can be assured to look like a valid directory name
	 * @param input
	 * @return A string that consists of valid folders only
	 */
	protected static String trimPath(String input){
		String tmpDirectory = "";
		if(input == null)
			return ""; //At most cases, empty string is used for path, so let it be default in this sdk
		
		// Empty segments are dropped and each kept one gets a leading '/', so "//a//b/" becomes
		// "/a/b". An input of "/" yields "", the root form.
		String[] folders = input.split("/");
		for(String folder : folders){
			if(folder.length() > 0)
				tmpDirectory += "/" + folder;
		}
		if(tmpDirectory.length() <= 0)
			return "";
		return tmpDirectory;
	}
	
	/**
	 * Trim a file name or a folder name by removing every '/'
	 */
	protected static String trimName(String fileName){
		// For example, "a/b.txt" becomes "ab.txt", and null becomes "".
		return fileName == null ? "" : fileName.replace("/", "");
	}

	/**
	 * Trim a filename extension by removing every '.'
	 */
	protected static String trimFileExt(String filenameExtensions){
		// Every dot is removed, not only a leading one, so ".pdf" becomes "pdf".
		return filenameExtensions == null ? "" : filenameExtensions.replace(".", "");
	}
	
	/**
	 * Calculate the available storage size
	 * @param root A file on the storage to be checked
	 * @return Remaining bytes
	 * @throws IOException
	 */
	protected static long getAvailableStorageSize(File root) throws IOException {
		StatFs stat = new StatFs(root.getAbsolutePath());
		long blockSize, availableBlocks;
		// The long getters exist only from API 18, so older devices must use the int getters.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){	//API level 18
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		else{
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();			
		}
		// Both factors are long before multiplying, so large volumes do not wrap. For example,
		// 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is above Integer.MAX_VALUE.
		return (availableBlocks * blockSize);
	}
	
	/**
	 * Expand a shortened url
	 * @param shortenedUrl
	 * @return The redirect target, or null if there is none
	 * @throws IOException
	 */
	protected static String expandUrl(String shortenedUrl) throws IOException {
		URL url = new URL(shortenedUrl);
		// open connection
		HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
		// stop following browser redirect
		httpURLConnection.setInstanceFollowRedirects(false);
		// get redirected url from "location" header field
		String expandedURL = httpURLConnection.getHeaderField("Location");
		// disconnect
		httpURLConnection.disconnect();
		// return expanded url
		return expandedURL;
	}
	
	/**
	 * Create a new formatted string from a date-time string 
	 * @param oldDateStr The date-time string
	 * @param oldDatePattern The pattern of the date-time string
	 * @param oldTimeZone Its time zone
	 * @param newDatePattern The pattern that you want the date-time string to be formatted to
	 * @param newTimeZone The time zone that you want the date-time string to be formatted to
	 * @throws ParseException
	 */
	public static String changeDateFormat(String oldDateStr, String oldDatePattern, TimeZone oldTimeZone, String newDatePattern, TimeZone newTimeZone) throws ParseException {
		SimpleDateFormat oldDate = new SimpleDateFormat(oldDatePattern, Locale.US);
		oldDate.setTimeZone(oldTimeZone);
		// Non-lenient parsing throws ParseException for a 30th of February instead of rolling it
		// into March. Locale.US keeps month and day names independent of the device locale.
		oldDate.setLenient(false);
		
	    SimpleDateFormat newDate = new SimpleDateFormat(newDatePattern, Locale.US);
	    newDate.setTimeZone(newTimeZone);
	    newDate.setLenient(false);
	    
	    Date oldDateStrWithRestructureDate = oldDate.parse(oldDateStr);
	    return newDate.format(oldDateStrWithRestructureDate);
	}
	
	/**
	 * Create a new formatted string from a date-time object
	 * @param oldDate the date-time object
	 * @param newDatePattern The pattern that you want the date-time string to be formatted to
	 * @param newTimeZone The time zone that you want the date-time string to be formatted to
	 * @throws ParseException
	 */
	public static String changeDateFormat(Date oldDate, String newDatePattern, TimeZone newTimeZone) throws ParseException {
		SimpleDateFormat newDate = new SimpleDateFormat(newDatePattern, Locale.US);
	    newDate.setTimeZone(newTimeZone);
	    newDate.setLenient(false);	    
	    return newDate.format(oldDate);
	}
	
	/**
	 * Create a new formatted string from a date-time string, both in UTC
	 * @param oldDateStr The date-time string
	 * @param oldDatePattern The pattern of the date-time string
	 * @param newDatePattern The pattern that you want the date-time string to be formatted to	 
	 * @throws ParseException
	 */
	public static String changeDateFormat(String oldDateStr, String oldDatePattern, String newDatePattern) throws ParseException {
		TimeZone oldTimeZone = TimeZone.getTimeZone("UTC");
		TimeZone newTimeZone = TimeZone.getTimeZone("UTC");
		return changeDateFormat(oldDateStr, oldDatePattern, oldTimeZone, newDatePattern, newTimeZone);
	}
	
	/**
	 * Convert UNIX timestamp to a date-time string in a specific format and time zone
	 * @param unixTime UNIX timestamp
	 * @param newDatePattern The pattern that you want the date-time string to be formatted to
	 * @param newTimeZone The time zone that you want the date-time string to be formatted to
	 */
	public static String convertUnixTimeToString(long unixTime, String newDatePattern, TimeZone newTimeZone){
		SimpleDateFormat dateFormat = new SimpleDateFormat(newDatePattern, Locale.US);
		dateFormat.setTimeZone(newTimeZone);		
		dateFormat.setLenient(false);			
		// unixTime is in milliseconds, as Date(long) expects, so 1000 formats as one second past
		// the epoch.
		return dateFormat.format(new Date(unixTime));
	}
	
	/**
	 * Convert a UTC date-time string to a UNIX timestamp in a specific format
	 * @param oldDateStr The date-time string
	 * @param oldDatePattern The pattern of the date-time string
	 * @return UNIX timestamp
	 */
	public static long convertStringToUnixTime(String oldDateStr, String oldDatePattern) throws ParseException{
		SimpleDateFormat dateFormat = new SimpleDateFormat(oldDatePattern, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));		
		dateFormat.setLenient(false);
		Date date = dateFormat.parse(oldDateStr);
		// The result is milliseconds from Date.getTime(), not seconds. One second past the epoch
		// in UTC gives 1000.
		return date == null ? 0 : date.getTime();
	}  
	
	/**
	 * Get current date-time string in a specific format and time zone
	 * @param newDatePattern The pattern that you want the date-time string to be formatted to
	 * @param newTimeZone The time zone that you want the date-time string to be formatted to
	 */
	public static String getCurrentDate(String newDatePattern, TimeZone newTimeZone) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(newDatePattern, Locale.US);
		dateFormat.setTimeZone(newTimeZone);
		dateFormat.setLenient(false);
		// format(Object) accepts a Number and treats it as milliseconds.
		return dateFormat.format(Long.valueOf((new Date()).getTime()));
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * @param dp A value in dp (density independent pixels) unit. 
	 * @param aContext Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp, Context aContext){
	    Resources resources = aContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // densityDpi / 160f is the scale against the 160 dpi baseline, so at 320 dpi, 10 dp
	    // becomes 20 px. The f literal keeps the division in float.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @param aContext Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context aContext){
	    Resources resources = aContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // This is the inverse of convertDpToPixel(), so at 240 dpi, 30 px gives 20 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}  
	
	/**
	 * Append a timestamped message to a log file in external storage
	 * @param context Nothing is written if it is null
	 * @param errorMessage The error message
	 */
	protected static void writeLogFile(Context context, String errorMessage){
		if(context == null){
			return;
		}
		try{
			// Timestamps use the device's default time zone, unlike the UTC helpers above.
			String timestamp = CloudUtils.getCurrentDate(CloudUtils.DATE_PATTERN_LOG, TimeZone.getDefault());			
			errorMessage = timestamp + " " + errorMessage + "\n";
    		final String filename = Environment.getExternalStorageDirectory().toString() + "/CloudStorageLog.txt";
    		File file = new File(filename);
    		// The second argument, true, opens the file in append mode so earlier entries are
    		// kept. The context is only a null gate, and the file sits at the root of external
    		// storage.
    		FileOutputStream fileOutputStream = new FileOutputStream(file, true);
    		PrintStream mPs = new PrintStream(fileOutputStream);
    		mPs.append(errorMessage);
    		mPs.close();
    		fileOutputStream.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} 
	}
}
