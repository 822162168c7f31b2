package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This DateTimeUtil class includes all kinds of common date time functions.
 * Please note it uses the lower case "yyyy MM dd HH mm ss" to format all the patterns.
 */
public class DateTimeUtil {
    private static final String TAG = "DateTimeUtil";

    /**
     * Get the current unix time (number of milliseconds since January 1, 1970 UTC)
     *
     * @return INT - long - The current unix time (number of milliseconds since January 1, 1970 UTC)
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis();
    }

    /**
     * Allow user to define the pattern and time zone to get a specific format of current date.
     *
     * @param aPattern, the pattern of current date such as "yyyy MM dd HH mm ss"
     * @param aTimeZone, such as: "UTC" timezone = TimeZone.getTimeZone("UTC");
     *                            Phone default timezone = TimeZone.getDefault();
     * @return STR - current date
     */
    public static String getCurrentDate(final String aPattern, final TimeZone aTimeZone) {
        // Every method builds its own SimpleDateFormat rather than sharing one, since
        // SimpleDateFormat keeps mutable state between calls.
        final SimpleDateFormat sdf = new SimpleDateFormat(aPattern, Locale.US);
        sdf.setTimeZone(aTimeZone);
        // Format.format accepts a Number and treats it as epoch milliseconds.
        return sdf.format(Long.valueOf(new Date().getTime()));
    }

    /**
     * Allow user to define the pattern and get a current date with the time zone UTC by default
     *
     * @param aPattern, the pattern of current date such as "yyyy MM dd HH mm ss"
     * @return STR - current date
     */
    public static String getCurrentDate(final String aPattern) {
        return getCurrentDate(aPattern, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Allow user to convert a date with specific time zone and pattern to another specific time zone and pattern.
     * PS1. aOriPattern & aNewPattern must be a string pattern such as "yyyy MM dd HH mm ss"
     * PS2. aOriTimeZone & aNewTimeZone must be a recognized time zone such as "UTC", TimeZone.getTimeZone("UTC").
     * PS3. If the time zone id in the TimeZone.getTimeZone(id) method is not recognized, the parameter will default to
     * GMT. You also can retrieve the full list of recognized Time Zone IDs by calling TimeZone.getAvailableIDs().
     * For example:  String[] availableZoneIDs = TimeZone.getAvailableIDs();
     *
     * @param aOriDate, the date need to convert
     * @param aOriPattern, the current pattern of date
     * @param aOriTimeZone, the current timeZone of date
     * @param aNewPattern, the wanted pattern of date
     * @param aNewTimeZone, the wanted timeZone of date
     * @return STR  - converted date
     */
    public static String changeDateFormat(String aOriDate, String aOriPattern, TimeZone aOriTimeZone,
                                          String aNewPattern, TimeZone aNewTimeZone) throws ParseException {
        SimpleDateFormat oriDateFormat = new SimpleDateFormat(aOriPattern, Locale.US);
        oriDateFormat.setTimeZone(aOriTimeZone);
        SimpleDateFormat newDateFormat = new SimpleDateFormat(aNewPattern, Locale.US);
        newDateFormat.setTimeZone(aNewTimeZone);

        // parse throws ParseException when the text does not match from its start, and text after
        // the matched pattern is ignored. Locale.US keeps month and day names and digits fixed
        // whatever the device locale.
        Date date = oriDateFormat.parse(aOriDate);
        return newDateFormat.format(date);
    }

    /**
     * Allow user to convert the default(UTC) date to another specific pattern date
     * PS1. aOriPattern & aNewPattern must be a string pattern such as "yyyy MM dd HH mm ss"
     *
     * @param aDate, the original date need to convert
     * @param aOriPattern, the current pattern of date
     * @param aNewPattern, the wanted pattern of date
     * @return STR -  converted date
     */
    public static String changeDateFormat(String aDate, String aOriPattern, String aNewPattern)
            throws ParseException {
        return changeDateFormat(aDate, aOriPattern, TimeZone.getTimeZone("UTC"), aNewPattern,
                TimeZone.getTimeZone("UTC"));
    }

    /**
     * Allow user to convert a string with the specific format unix time.
     * The parameters aDate & aPattern must be a string pattern such as "yyyy MM dd HH mm ss"
     *
     * @param aDate, the date need to convert
     * @param aPattern, the current pattern of date
     * @return INT - long - converted date
     */
    public static long convertStringToUnixTime(String aDate, String aPattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(aPattern, Locale.US);
        // The text is taken as UTC, so "1970 01 01 00 00 00" with pattern "yyyy MM dd HH mm ss"
        // gives 0.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date curDate = sdf.parse(aDate);
        return (curDate == null) ? 0 : curDate.getTime();
    }

    /**
     * Allow user to convert a "Date" object into a "String" format date.
     *
     * @param aDate, the date want to be converted to string format
     * @param aPattern, the pattern of the converted date
     * @param aTimeZone, the time zone of the converted date
     * @return STR - converted date
     */
    public static String convertDateToString(final Date aDate, final String aPattern,
                                             final TimeZone aTimeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(aPattern, Locale.US);
        sdf.setTimeZone(aTimeZone);
        return sdf.format(aDate);
    }

    /**
     * Allow user to convert a "Date" object into a "String" format date with the default timezone(UTC).
     *
     * @param aDate, the date want to be converted to string format
     * @param aPattern, the pattern of the converted date
     * @return STR - converted date
     */
    public static String convertDateToString(final Date aDate, final String aPattern) {
        return convertDateToString(aDate, aPattern, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Allow user to convert a long format unix time into a String date
     *
     * @param aUnixTime, the long format unix time
     * @param aPattern, the pattern of the converted date
     * @param aTimeZone, the time zone of the converted date
     * @return STR - String date
     */
    public static String convertUnixTimeToString(final long aUnixTime, final String aPattern,
                                                 final TimeZone aTimeZone) {
        Date d = new Date(aUnixTime);
        return convertDateToString(d, aPattern, aTimeZone);
    }

    /**
     * Allow user to convert a long format unix time into a String date  with the default timezone(UTC).
     *
     * @param aUnixTime, the long format unix time
     * @param aPattern, the pattern of the converted date
     * @return STR - String date
     */
    public static String convertUnixTimeToString(final long aUnixTime, final String aPattern) {
        return convertUnixTimeToString(aUnixTime, aPattern, TimeZone.getTimeZone("UTC"));
    }

     /**
     * Parse date by specific pattern and return to a new formatted string.
     *
     * @param aDate, the string date need to parse.
     * @param aOriPattern, the original pattern of the string date
     * @param aNewPattern, the new pattern  need to convert
     * @return STR - formatted date string
     */
    public static String parseSpecificPattern(String aDate, String aOriPattern, String aNewPattern)
            throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(aOriPattern, Locale.US);
        // Both formatters use the device default zone, so the wall-clock fields carry over without
        // any shift.
        Date date = sdf.parse(aDate);
        SimpleDateFormat newSdf = new SimpleDateFormat(aNewPattern, Locale.US);
        return newSdf.format(date);
    }

    /**
     * Return the build version
     *
     * @param aContext the application context of the build APK 
     * @return STR if successful.<br>
     *  If there is any exception, this function will return "" <br>
     *  e.g. 16.03.610_20160310 and return the variable
     */
    public static  String getBuildVersion(Context aContext)
    {
        String strBuild = "";

        try {
            // If the package lookup fails, either catch block below returns an empty string.
            PackageInfo info = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
            String strTag = "";

            String strVersionName = info.versionName;

        	// The suffix comes from a fixed millisecond value, not from the current time, so it is
        	// the same on every call. android.text.format.DateFormat formats it in the device
        	// default zone.
        	strTag = "_" + DateFormat.format("yyyyMMdd", new Date(1489629420866L));
       	
            strBuild = strVersionName + strTag;

        } catch (PackageManager.NameNotFoundException e) {
            strBuild = "";

            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        }
        catch (Exception e) {
            strBuild = "";
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return strBuild;
    }

    /**
     * Allow user to convert a day string to a date string
     * <p/>
     * PS. aDateString must be a string pattern date such as "yyyyMMdd" to "yyyy-MM-dd HH:mm:ss"
     *
     * @param aDateString
     * @return STR - : date format "yyyy-MM-dd HH:mm:ss"
     */
    @Nullable
    public static String convertDayToDate(String aDateString) {
        String getNowDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // A "-" anywhere selects the dashed pattern. A null input throws NullPointerException
            // here, because only ParseException is caught.
            if (aDateString.contains("-")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            }
            Date getDate = sdf.parse(aDateString);
            // Only the date is parsed, so the time is always 00:00:00, e.g. "20160310" gives
            // "2016-03-10 00:00:00". A failed parse returns null.
            getNowDate = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", getDate).toString();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return getNowDate;
    }

    /**
     * Allow user to get now date,
     * with format "yyyy-MM-dd HH:mm:ss"
     */
    public static String getNowDateInfo() {
        // No locale or zone is set here, so the device default locale and zone apply, unlike the
        // methods that pass Locale.US.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(Long.valueOf(new Date().getTime()));
    }

    /**
     * Allow user to get Now date
     *
     * @return STR : date
     */
    public static String getNowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(Long.valueOf(new Date().getTime()));
    }

    /**
     * Use to get the current UTC time as a string
     *
     * @return STR : string format date
     */
    public static String getSyncNowDate() {
        // The 'Z' is a quoted literal. The text is in UTC only because the zone is set on the next
        // line.
        SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDF.setTimeZone(TimeZone.getTimeZone("UTC"));

        return simpleDF.format(new Date());
    }

    /**
     * Allow user to get UTC perform date
     *
     * @return long date
     */
    public static long getPhoneUTCTime() {
        // The pattern has no milliseconds, which is what truncates the result below.
        SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        long timeInMillis = 0;
        try {
            // Formatting and parsing back through a pattern without milliseconds cuts the result
            // to whole seconds, e.g. 1500000000123 becomes 1500000000000. If the parse fails, 0 is
            // returned.
            Date utcIDate = simpleDF.parse(simpleDF.format(new Date()));
            timeInMillis = utcIDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;

    }

    /**
     * Allow user to convert string to number date,
     * aDataString pattern must is string to number
     *
     * @param aDataString
     * @return long
     */
    public static long convertSSSDateToLong(String aDataString) {
        SimpleDateFormat simpleDF;
        long timeInLong = 0;
        //Have SSS time
        simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The pattern with milliseconds is tried first. Given "...:09Z" it fails at the '.',
            // so the loop falls through to the next pattern. Each parse may stop before the end of
            // the text, so the order of the patterns decides which one matches.
            Date date = simpleDF.parse(aDataString);
            timeInLong = date.getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
            //Not have SSS time
            simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            simpleDF.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {

                Date date = simpleDF.parse(aDataString);
                timeInLong = date.getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
                //Not have SSS time
                simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {

                    Date date = simpleDF.parse(aDataString);
                    timeInLong = date.getTime();
                } catch (ParseException e3) {
                    e3.printStackTrace();

                }
            }
        }

        // 0 is returned when no pattern matches, which cannot be told apart from an input at the
        // epoch.
        return timeInLong;
    }

    /**
     * Allow user to convert string to number date,
     * aDataString pattern must is string to number
     *
     * @param aDataString
     * @return long
     */
    public static long convertDateToLong(String aDataString) {
        SimpleDateFormat simpleDF;
        long timeInLong = 0;

        //UTC time with 'T' and 'Z'
        simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {

            // "...'Z'" fails on input that has milliseconds, because the '.' does not match the
            // 'Z' literal, and the space pattern fails at the 'T'. That lets the SSS pattern match
            // afterwards.
            Date date = simpleDF.parse(aDataString);
            timeInLong = date.getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
            //Date and time separated by a space
            simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {

                Date date = simpleDF.parse(aDataString);
                timeInLong = date.getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();

                //Have SSS time
                simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                simpleDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {

                    Date date = simpleDF.parse(aDataString);
                    timeInLong = date.getTime();
                } catch (ParseException e3) {
                    e3.printStackTrace();

                    //Date only
                    simpleDF = new SimpleDateFormat("yyyy-MM-dd");
                    try {

                        Date date = simpleDF.parse(aDataString);
                        timeInLong = date.getTime();
                    } catch (ParseException e4) {
                        e4.printStackTrace();

                    }
                }
            }
        }

        // 0 means that none of the four patterns matched.
        return timeInLong;
    }

    /**
     * Get now date for activation
     *
     * @return STR : format date
     */
    public static String getActivationDateInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(Long.valueOf(new Date().getTime()));
    }

    /**
     * Allow user to convert string to date,
     * aDataString pattern is string to date
     *
     * @param aDataString
     * @return date
     */
    @Nullable
    public static Date convertTZStringToDate(String aDataString) {
        SimpleDateFormat simpleDF;
        Date getDate = null;
        //Time with 'T' and 'Z'
        simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            // No zone is set, so the text is read in the device default zone. null is returned
            // when all three patterns fail.
            getDate = simpleDF.parse(aDataString);
        } catch (ParseException e) {
            e.printStackTrace();
            //Date and time separated by a space
            simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                getDate = simpleDF.parse(aDataString);
            } catch (ParseException e1) {
                e1.printStackTrace();
                //Have SSS time

                simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                try {
                    getDate = simpleDF.parse(aDataString);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }

        return getDate;
    }

    /**
     * Allow user to get contact date format
     * aDateString only have date, or have spare time, or have number
     *
     * @param aDateString is only have date, or have spare time, or have number
     * @return STR
     */
    @NonNull
    public static String convertDateFormat(final String aDateString) {
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int min = -1;
        int sec = -1;
        // "T" and spaces become ":", "Z" is dropped, then the text is split on "-". For example
        // "2016-03-10T08:05:09Z" becomes "2016", "03" and "10:08:05:09", and the last part fills
        // day, hour, minute and second in turn.
        String[] dashParts = aDateString.replace("T", ":").replace(" ", ":").replace("Z", "").split("-");
        try {
            // A part that fails to parse stops the whole loop, and every field still at -1 then
            // becomes 0. For example "2016-03-10T08:05:09.123Z" gives second "09.123", which
            // throws, so the result is "2016-03-10T08:05:00Z".
            for (String dashPart : dashParts) {
                if (dashPart.contains(":")) {
                    String[] colonParts = dashPart.split(":");
                    for (String colonPart : colonParts) {
                        // Colon parts beyond the fourth are ignored. Without a ":" part the date
                        // alone is read, so "2016-03" gives "2016-03-00T00:00:00Z".
                        if (day == -1) {
                            day = Integer.valueOf(colonPart);
                        } else if (hour == -1) {
                            hour = Integer.valueOf(colonPart);
                        } else if (min == -1) {
                            min = Integer.valueOf(colonPart);
                        } else if (sec == -1) {
                            sec = Integer.valueOf(colonPart);
                        }
                    }
                } else {
                    if (year == -1) {
                        year = Integer.valueOf(dashPart);
                    } else if (month == -1) {
                        month = Integer.valueOf(dashPart);
                    } else if (day == -1) {
                        day = Integer.valueOf(dashPart);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (year == -1) {
            year = 0;
        }
        if (month == -1) {
            month = 0;
        }
        if (day == -1) {
            day = 0;
        }
        if (hour == -1) {
            hour = 0;
        }
        if (min == -1) {
            min = 0;
        }
        if (sec == -1) {
            sec = 0;
        }
        // to make sure the order of Year and Month is correct
        return String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, month, day, hour, min, sec);
    }

    /**
     * get date by using SimpleDateFormat,
     * set format yyyy/MM/dd
     *
     * @return STR : format date
     */
    public static String getNoteDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(Long.valueOf(new Date().getTime()));
    }

    /**
     * Allow user to convert date to a new strings
     *
     * @param aDataString
     * @return STR
     */
    @NonNull
    public static String convertSSSDateToString(String aDataString) {
        String conver;
        try {
            // The input is read as UTC and written in the device default zone, so the output
            // wall-clock time differs from the input by the device offset. Even the
            // space-separated third pattern is read as UTC.
            conver = changeDateFormat(aDataString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone
                    .getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
        } catch (ParseException e1) {
            e1.printStackTrace();

            try {
                conver = changeDateFormat(aDataString, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone
                        ("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
            } catch (ParseException e2) {
                e2.printStackTrace();
                try {
                    conver = changeDateFormat(aDataString, "yyyy-MM-dd HH:mm:ss", TimeZone
                            .getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
                } catch (ParseException e3) {
                    e3.printStackTrace();
                    // All three patterns failed, so the result is an empty string, never null.
                    conver = "";
                }
            }
        }
        return conver;
    }

    /**
     * Allow user to convert viewer date to string strings
     *
     * @param aDataString
     * @return STR
     */
    @NonNull
    public static String convertViewerDateToString(String aDataString) {
        if (aDataString == null) {
            return "";
        }
        if ((aDataString != null) && (aDataString.length() <= 10)) {
            try {
                // Only month and day are output, so it does not matter how "yy" expands the year.
                // Both sides are UTC, so the day never shifts, e.g. "2016-03-10" gives "03-10".
                return changeDateFormat(aDataString, "yy-MM-dd", TimeZone.getTimeZone("UTC"),
                        "MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e4) {
                e4.printStackTrace();
                try {
                    return changeDateFormat(aDataString, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"),
                            "MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e5) {
                    e5.printStackTrace();
                }
            }
        } else {
            try {
                return changeDateFormat(aDataString, "yyyy-MM-dd'T'HH:mm:ss'Z'",
                        TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e1) {
                e1.printStackTrace();

                try {
                    return changeDateFormat(aDataString, "yyyy-MM-dd HH:mm:ss",
                            TimeZone.getTimeZone("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e2) {
                    e2.printStackTrace();
                    try {
                        return changeDateFormat(aDataString, "yy-MM-dd HH:mm:ss", TimeZone.getTimeZone
                                ("UTC"), "MM-dd", TimeZone.getTimeZone("UTC"));
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        // "" is returned when no pattern matches.
        return "";
    }

    /**
     * Allow user to convert System contact date to string strings
     *
     * @param aDataString
     * @return STR
     */
    @NonNull
    public static String convertSystemContactDateToString(String aDataString) {
        // Inputs of 10 characters or fewer are taken as date only. Longer ones go to the
        // timestamp patterns, and null gives "".
        if ((aDataString != null) && (aDataString.length() <= 10)) {
            try {
                // The two-digit "yy" form reads "16-03-10" as 2016, using Java's window of 80
                // years before to 20 years after now. A four-digit year in the text is taken as
                // written.
                return changeDateFormat(aDataString, "yy-MM-dd", TimeZone.getTimeZone("UTC"),
                        "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e4) {
                e4.printStackTrace();
                try {
                    return changeDateFormat(aDataString, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"),
                            "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e5) {
                    e5.printStackTrace();
                }
            }
        } else if (aDataString != null) {
            try {
                return changeDateFormat(aDataString, "yyyy-MM-dd'T'HH:mm:ss'Z'",
                        TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
            } catch (ParseException e1) {
                e1.printStackTrace();

                try {
                    return changeDateFormat(aDataString, "yyyy-MM-dd HH:mm:ss", TimeZone
                            .getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                } catch (ParseException e2) {
                    e2.printStackTrace();

                    try {
                        return changeDateFormat(aDataString, "yy-MM-dd HH:mm:ss", TimeZone
                                .getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        // "" is returned when every pattern fails.
        return "";
    }

    /**
     * Allow user to get future date
     *
     * @param aPattern
     * @param aTimeZone
     * @param aFutureTime
     * @return STR
     */
    public static String getFutureDate(final String aPattern,
                                       final TimeZone aTimeZone, final long aFutureTime) {
        final SimpleDateFormat sdf = new SimpleDateFormat(aPattern, Locale.US);
        sdf.setTimeZone(aTimeZone);
        // aFutureTime is in milliseconds and is added to now, e.g. 86400000 gives the same clock
        // time one day later. A negative value gives a past date.
        return sdf.format(Long.valueOf(new Date().getTime() + aFutureTime));
    }

    /**
     * Allow user to get phone timezone date
     *
     * @return long
     */
    public static long getPhoneTime() {
        SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDF.setTimeZone(TimeZone.getDefault());
        long timeInMillis = 0;
        try {
            // Same round trip as the UTC version, but in the device default zone, so the quoted
            // 'Z' here is only a literal character and does not mean UTC. The instant is kept, cut
            // to whole seconds.
            Date utcIDate = simpleDF.parse(simpleDF.format(new Date()));
            timeInMillis = utcIDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    /**
     * Allow user to convert phone date to long
     *
     * @param aDataString
     * @return long
     */
    public static long convertPhoneDateToLong(String aDataString) {
        SimpleDateFormat simpleDF;
        long timeInLong = 0;
        simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text is read as device local time, and 0 is returned when it does not match.
        simpleDF.setTimeZone(TimeZone.getDefault());
        try {

            Date date = simpleDF.parse(aDataString);
            timeInLong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInLong;
    }

    /**
     * get notify Id
     *
     * @param i
     * @return STR : ID
     */
    public static String getNotifyID(int i) {
        // The time and i are joined as text, not added: a time of 1500000000000 with i = 7 gives
        // "15000000000007", so the id grows by one digit for each digit of i.
        return String.valueOf(new Date().getTime()) + i;

    }
}
