/*
 * Maps device locales, country codes and localized country names for address fields, and builds
 * formatted address strings through JNISDK_ADDR. The localized name tables and
 * ADDRESS_COUNTRY_CODE_TABLE are resource string arrays read again on every call and matched by
 * position, so a code's index in the code table selects its name in the name table. A
 * comma-separated list of chosen country codes, kept in PreferenceInfo, drives the frequent name
 * and code arrays; both are built the same way so they line up entry for entry, each with one
 * extra trailing slot. updateUserDefineCountryCode rewrites that list with the latest choice
 * first. The class keeps no fields; every method is static.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Static helpers only; each call re-reads resources or preferences, so results follow changes to
 * the locale or to the stored code list without any cache to clear.
 */
public class AddressUtil {

  // languageID is the address kernel's language id; unknown ids fall back to the US table
  private static ArrayList<String> getAllCountryNameTable(Context context, int languageID) {
    // The list returned here is used by index against getAllCountryCodeTable, so each name array
    // must keep the same order as ADDRESS_COUNTRY_CODE_TABLE for lookups to pick the right name.
    ArrayList<String> nameTable = new ArrayList<String>();

    // Ids 0 and 1 share the traditional Chinese table; ids such as 3, 14 or 25 that
    // getLocalDefaultLanguage can return have no branch here and take the final table.
    if (languageID == 0 || languageID == 1) {
      for (String countryName : context.getResources().getStringArray(
          R.array.TRADITIONAL_CHINESE_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 2) {
      for (String countryName : context.getResources().getStringArray(
          R.array.SIMPLIFIED_CHINESE_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 15) {
      for (String countryName : context.getResources().getStringArray(
          R.array.JAPANESE_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 16) {
      for (String countryName : context.getResources().getStringArray(
          R.array.KOREAN_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 4) {
      for (String countryName : context.getResources().getStringArray(
          R.array.GERMAN_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 5) {
      for (String countryName : context.getResources().getStringArray(
          R.array.FRANCE_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 6) {
      for (String countryName : context.getResources().getStringArray(
          R.array.ITALY_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 7) {
      for (String countryName : context.getResources().getStringArray(
          R.array.SPANISH_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 12) {
      for (String countryName : context.getResources().getStringArray(
          R.array.DUTCH_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else if (languageID == 19) {
      for (String countryName : context.getResources().getStringArray(
          R.array.PORTUGUESE_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    } else {
      for (String countryName : context.getResources().getStringArray(
          R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE)) {
        nameTable.add(countryName);
      }
    }

    return nameTable;
  }

  /**
   * Copies the code array into a list so callers can use indexOf and contains; positions match the
   * name tables built above.
   */
  private static ArrayList<String> getAllCountryCodeTable(Context context) {
    ArrayList<String> codeTable = new ArrayList<String>();
    String[] codeTableArray = context.getResources().getStringArray(
        R.array.ADDRESS_COUNTRY_CODE_TABLE);

    for (String countryCode : codeTableArray) {
      codeTable.add(countryCode);
    }

    return codeTable;
  }

  /**
   * Reads the language and country from the context's resource configuration and turns them into
   * the numeric language id used by getAllCountryNameTable and the callers here.
   */
  public static int getLocalDefaultLanguage(Context context) {
    // Any language not matched below keeps this starting value, the same id the English branch
    // sets.
    int languageID = 3;
    String countryCode = context.getResources().getConfiguration().locale.getCountry();
    String languageCode = context.getResources().getConfiguration().locale.getLanguage();

    // Chinese is split by region: only the PRC country code gives 2, and every other Chinese
    // region, or none, gives 0, so for example zh-TW and zh-HK both give 0.
    if (languageCode.compareToIgnoreCase(Locale.CHINESE.getLanguage()) == 0) {
      if (countryCode.compareToIgnoreCase(Locale.PRC.getCountry()) == 0)
        languageID = 2; // simplified
                        // Chinese
      else
        languageID = 0; // traditional
                        // Chinese
    } else if (languageCode.compareToIgnoreCase(Locale.ENGLISH.getLanguage()) == 0) {
      languageID = 3;
    } else if (languageCode.compareToIgnoreCase(Locale.FRENCH.getLanguage()) == 0) {
      languageID = 5;
    } else if (languageCode.compareToIgnoreCase(Locale.GERMAN.getLanguage()) == 0) {
      languageID = 4;
    } else if (languageCode.compareToIgnoreCase(Locale.JAPANESE.getLanguage()) == 0) {
      languageID = 15;
    } else if (languageCode.compareToIgnoreCase(Locale.KOREAN.getLanguage()) == 0) {
      languageID = 16;
    } else if (languageCode.compareToIgnoreCase(Locale.ITALIAN.getLanguage()) == 0) {
      languageID = 6;
    } else if (languageCode.compareToIgnoreCase("pt") == 0) {
      languageID = 19;
    } else if (languageCode.compareToIgnoreCase("ru") == 0) {
      languageID = 14;
    } else if (languageCode.compareToIgnoreCase("es") == 0) {
      languageID = 7;
    } else if (languageCode.compareToIgnoreCase("sv") == 0) {
      languageID = 11;
    } else if (languageCode.compareToIgnoreCase("nl") == 0) {
      languageID = 12;
    } else if (languageCode.compareToIgnoreCase("da") == 0) {
      languageID = 17;
    } else if (languageCode.compareToIgnoreCase("fi") == 0) {
      languageID = 18;
    } else if (languageCode.compareToIgnoreCase("no") == 0) {
      languageID = 8;
    } else if (languageCode.compareToIgnoreCase("pl") == 0) {
      languageID = 10;
    } else if (languageCode.compareToIgnoreCase("tr") == 0) {
      languageID = 13;
    } else if (languageCode.compareToIgnoreCase("uk") == 0) {
      // The language code "uk" gets the same id as English, so it reads the same name table as the
      // default case.
      languageID = 3;
    } else if (languageCode.compareToIgnoreCase("ar") == 0) {
      languageID = 25;
    }

    return languageID;
  }

  /**
   * Builds the names shown for the stored frequent country codes, followed by a final "More"
   * entry; the result lines up with getFrequentlyDisplayCountryCodeTable, which reads the same
   * preference and splits it the same way.
   */
  public static String[] getFrequentlyCountryNameTable(Context context, String userDefineCode,
      int languageID) {
    int listIndex = 0;
    String countryCodeString = PreferenceInfo.getInstance().getCustomCountryCodeValue(context);
    String[] frequentlyCountryNameTable;

    // With no stored list the array has one slot, which receives "More" below, since listIndex
    // stays 0.
    if (countryCodeString == null || countryCodeString.length() <= 0) {
      frequentlyCountryNameTable = new String[1];
    } else {
      // A stored value such as "tw,us," splits into two entries, because String.split drops
      // trailing empty strings, so the array gets three slots.
      String[] countryCodeArray = countryCodeString.split(",");
      int arraySize = countryCodeArray.length;
      ArrayList<String> countryTable = getAllCountryNameTable(context, languageID);
      ArrayList<String> codeTable = getAllCountryCodeTable(context);

      frequentlyCountryNameTable = new String[arraySize + 1];

      listIndex = 0;

      for (int i = 0; i < arraySize; i++) {
        // Codes are lowercased with Locale.US before lookup, so the code table entries must be
        // lowercase for a stored "TW" to match.
        int tableIndex = codeTable.indexOf(countryCodeArray[i].toLowerCase(Locale.US));

        // An unknown code, or one past the end of a shorter name table, shows the first name in
        // the table rather than throwing.
        if (tableIndex == -1 || tableIndex >= countryTable.size())
          tableIndex = 0;

        frequentlyCountryNameTable[listIndex] = countryTable.get(tableIndex);
        listIndex++;
      }
    }

    // listIndex now equals the number of stored codes, so "More" always lands in the last slot.
    frequentlyCountryNameTable[listIndex] = "More";

    return frequentlyCountryNameTable;
  }

  /**
   * Returns the stored codes as written, without lowercasing, followed by "1"; this "1" sits at
   * the same index as "More" in getFrequentlyCountryNameTable.
   */
  public static String[] getFrequentlyDisplayCountryCodeTable(Context context,
      String userDefineCode, int languageID) {
    int listIndex = 0;
    String countryCodeString = PreferenceInfo.getInstance().getCustomCountryCodeValue(context);
    String[] frequentlyCountryCodeTable;

    // Empty or missing list: a one-slot array holding only "1".
    if (countryCodeString == null || countryCodeString.length() <= 0) {
      frequentlyCountryCodeTable = new String[1];
    } else {
      String[] countryCodeArray = countryCodeString.split(",");
      int arraySize = countryCodeArray.length;

      frequentlyCountryCodeTable = new String[arraySize + 1];

      for (int i = 0; i < arraySize; i++) {
        frequentlyCountryCodeTable[i] = countryCodeArray[i];
      }

      // Points past the copied codes so the trailing entry goes into the extra slot; for "tw,us"
      // the result is tw, us, 1.
      listIndex = arraySize;
    }

    frequentlyCountryCodeTable[listIndex] = "1";

    return frequentlyCountryCodeTable;
  }

  /**
   * Copies the full localized name table into an array; it lines up index for index with
   * getSecondDisplayCountryCodeTable.
   */
  public static String[] getSecondDisplayCountryNameTable(Context context, int languageID) {
    ArrayList<String> countryTable = getAllCountryNameTable(context, languageID);
    int arraySize = countryTable.size();
    String[] secondCountryNameTable = new String[arraySize];

    for (int i = 0; i < arraySize; i++) {
      secondCountryNameTable[i] = countryTable.get(i);
    }

    return secondCountryNameTable;
  }

  /**
   * Full code table as an array, in the same order as the name arrays from
   * getSecondDisplayCountryNameTable.
   */
  public static String[] getSecondDisplayCountryCodeTable(Context context) {
    ArrayList<String> codeTable = getAllCountryCodeTable(context);
    int arraySize = codeTable.size();
    String[] secondCountryCodeTable = new String[arraySize];

    for (int i = 0; i < arraySize; i++) {
      secondCountryCodeTable[i] = codeTable.get(i);
    }

    return secondCountryCodeTable;
  }

  /**
   * Uses the country of the context's resource locale, lowercased, if it is present in the code
   * table; otherwise it returns the country of Locale.ENGLISH, lowercased.
   */
  public static String getDefaultCountryCode(Context context) {
    ArrayList<String> codeTable = getAllCountryCodeTable(context);
    String defaultCountryCode = context.getResources().getConfiguration().locale.getCountry()
        .toLowerCase();

    // The contains check is exact, so it relies on the code table holding lowercase codes like the
    // value built above.
    if (defaultCountryCode == null || defaultCountryCode.length() <= 0
        || codeTable.contains(defaultCountryCode) == false) {
      defaultCountryCode = Locale.ENGLISH.getCountry().toLowerCase();
    }

    return defaultCountryCode;
  }

  /**
   * Looks up the localized name for a code; a languageID of -1 means the context locale, via
   * getLocalDefaultLanguage.
   */
  public static String queryCountryNameByCode(Context context, String countryCode, int languageID) {
    if (languageID == -1)
      languageID = getLocalDefaultLanguage(context);
    ArrayList<String> countryTable = getAllCountryNameTable(context, languageID);
    ArrayList<String> codeTable = getAllCountryCodeTable(context);
    String name = null;

    // Empty resource tables give null; every other path returns a name from the table.
    if (countryTable == null || countryTable.size() == 0 || codeTable == null
        || codeTable.size() == 0)
      return name;

    int tableIndex = 0;

    // A null or empty code leaves tableIndex at 0, so it returns the first name, the same result
    // as an unknown code.
    if (codeTable != null && countryCode != null && countryCode.length() > 0) {
      tableIndex = codeTable.indexOf(countryCode.toLowerCase(Locale.US));
      if (tableIndex == -1 || tableIndex >= countryTable.size())
        tableIndex = 0;
    }

    // Example: code "US" is lowercased to "us"; if it sits at index 5 of the code table and the
    // name table has more than 5 entries, the name at index 5 is returned.
    name = countryTable.get(tableIndex);

    return name;
  }

  // Maps the default locale to a Windows LCID
  public static short getSystemLanguage() {
    // Reads Locale.getDefault(), not the context configuration used by getLocalDefaultLanguage, so
    // the two can differ if the app overrides its resource locale. A language not listed keeps
    // this starting value.
    short systemLanguage = 1033;
    String languageCode = Locale.getDefault().getLanguage();
    String countryCode = Locale.getDefault().getCountry();

    if (languageCode.compareToIgnoreCase("AF") == 0)
      systemLanguage = 1078;
    else if (languageCode.compareToIgnoreCase("SQ") == 0)
      systemLanguage = 1052;
    else if (languageCode.compareToIgnoreCase("AR") == 0)
      systemLanguage = 1025;
    else if (languageCode.compareToIgnoreCase("HY") == 0)
      systemLanguage = 1067;
    else if (languageCode.compareToIgnoreCase("AZ") == 0)
      systemLanguage = 1068;
    else if (languageCode.compareToIgnoreCase("EU") == 0)
      systemLanguage = 1069;
    else if (languageCode.compareToIgnoreCase("BE") == 0)
      systemLanguage = 1059;
    else if (languageCode.compareToIgnoreCase("BG") == 0)
      systemLanguage = 1026;
    else if (languageCode.compareToIgnoreCase("CA") == 0)
      systemLanguage = 1027;
    else if (languageCode.compareToIgnoreCase("ZH") == 0) {
      // Chinese depends on the country: CN gives 2052, TW or HK give 1028, and any other region,
      // including none, gives 4.
      if (countryCode.compareToIgnoreCase("CN") == 0)
        systemLanguage = 2052;
      else if (countryCode.compareToIgnoreCase("TW") == 0
          || countryCode.compareToIgnoreCase("HK") == 0)
        systemLanguage = 1028;
      else
        systemLanguage = 4;
    } else if (languageCode.compareToIgnoreCase("HR") == 0)
      systemLanguage = 1050;
    else if (languageCode.compareToIgnoreCase("CS") == 0)
      systemLanguage = 1029;
    else if (languageCode.compareToIgnoreCase("DA") == 0)
      systemLanguage = 1030;
    else if (languageCode.compareToIgnoreCase("NL") == 0)
      systemLanguage = 1043;
    else if (languageCode.compareToIgnoreCase("EN") == 0)
      systemLanguage = 1033;
    else if (languageCode.compareToIgnoreCase("ET") == 0)
      systemLanguage = 1061;
    else if (languageCode.compareToIgnoreCase("FO") == 0)
      systemLanguage = 1080;
    else if (languageCode.compareToIgnoreCase("FA") == 0)
      systemLanguage = 1065;
    else if (languageCode.compareToIgnoreCase("FI") == 0)
      systemLanguage = 1035;
    else if (languageCode.compareToIgnoreCase("FR") == 0)
      systemLanguage = 1036;
    else if (languageCode.compareToIgnoreCase("KA") == 0)
      systemLanguage = 1079;
    else if (languageCode.compareToIgnoreCase("DE") == 0)
      systemLanguage = 1031;
    else if (languageCode.compareToIgnoreCase("EL") == 0)
      systemLanguage = 1032;
    else if (languageCode.compareToIgnoreCase("IW") == 0)
      systemLanguage = 1037;
    else if (languageCode.compareToIgnoreCase("HI") == 0)
      systemLanguage = 1081;
    else if (languageCode.compareToIgnoreCase("HU") == 0)
      systemLanguage = 1038;
    else if (languageCode.compareToIgnoreCase("IS") == 0)
      systemLanguage = 1039;
    else if (languageCode.compareToIgnoreCase("IN") == 0)
      systemLanguage = 1057;
    else if (languageCode.compareToIgnoreCase("IT") == 0)
      systemLanguage = 1040;
    else if (languageCode.compareToIgnoreCase("JA") == 0)
      systemLanguage = 1041;
    else if (languageCode.compareToIgnoreCase("KK") == 0)
      systemLanguage = 1087;
    else if (languageCode.compareToIgnoreCase("KY") == 0)
      systemLanguage = 1111;
    else if (languageCode.compareToIgnoreCase("KO") == 0)
      systemLanguage = 1042;
    else if (languageCode.compareToIgnoreCase("LV") == 0)
      systemLanguage = 1062;
    else if (languageCode.compareToIgnoreCase("LT") == 0)
      systemLanguage = 1063;
    else if (languageCode.compareToIgnoreCase("MK") == 0)
      systemLanguage = 1071;
    else if (languageCode.compareToIgnoreCase("ML") == 0)
      systemLanguage = 1086;
    else if (languageCode.compareToIgnoreCase("MR") == 0)
      systemLanguage = 1102;
    else if (languageCode.compareToIgnoreCase("NO") == 0)
      systemLanguage = 1044;
    else if (languageCode.compareToIgnoreCase("PL") == 0)
      systemLanguage = 1045;
    else if (languageCode.compareToIgnoreCase("PT") == 0) {
      // Only the country "BR" selects 1046. Every other Portuguese region, including none, gives
      // 2070.
      if (countryCode.compareToIgnoreCase("BR") == 0)
        systemLanguage = 1046;
      else
        systemLanguage = 2070;
    } else if (languageCode.compareToIgnoreCase("RO") == 0)
      systemLanguage = 1048;
    else if (languageCode.compareToIgnoreCase("RU") == 0)
      systemLanguage = 1049;
    else if (languageCode.compareToIgnoreCase("SA") == 0)
      systemLanguage = 1103;
    else if (languageCode.compareToIgnoreCase("SR") == 0)
      systemLanguage = 2074;
    else if (languageCode.compareToIgnoreCase("SK") == 0)
      systemLanguage = 1051;
    else if (languageCode.compareToIgnoreCase("SL") == 0)
      systemLanguage = 1060;
    else if (languageCode.compareToIgnoreCase("ES") == 0)
      systemLanguage = 1034;
    else if (languageCode.compareToIgnoreCase("SW") == 0)
      systemLanguage = 1089;
    else if (languageCode.compareToIgnoreCase("SV") == 0)
      systemLanguage = 1053;
    else if (languageCode.compareToIgnoreCase("TA") == 0)
      systemLanguage = 1097;
    else if (languageCode.compareToIgnoreCase("TT") == 0)
      systemLanguage = 1092;
    else if (languageCode.compareToIgnoreCase("TH") == 0)
      systemLanguage = 1054;
    else if (languageCode.compareToIgnoreCase("TR") == 0)
      systemLanguage = 1055;
    else if (languageCode.compareToIgnoreCase("UK") == 0)
      systemLanguage = 1058;
    else if (languageCode.compareToIgnoreCase("UR") == 0)
      systemLanguage = 1056;
    else if (languageCode.compareToIgnoreCase("UZ") == 0)
      systemLanguage = 1091;
    else if (languageCode.compareToIgnoreCase("VI") == 0)
      systemLanguage = 1066;

    // Matching is case-insensitive on the bare language code, so "en" and "EN" give the same
    // value.
    return systemLanguage;
  }

  /**
   * Formats one address in two calls to JNISDK_ADDR: if no format id is given, AddressFormatID
   * picks one first, and may fill in the country, and then FullAddress writes the text into a
   * buffer sized from the trimmed parts.
   */
  public static String getFullAddress(String Street, String City, String State, String ZipCode,
      String Country, String CountryCode, int AddressFormatID, int LanguageID, short sysLanguageID,
      boolean isShowCountry) {
    // Holds the two-letter code followed by a '\0' terminator for the JNISDK_ADDR call; it reads
    // only the first two characters of CountryCode.
    char[] charCountryCode = new char[3];
    boolean isCccode = false;

    if (CountryCode != null && CountryCode.length() > 0) {
      isCccode = true;
      charCountryCode[0] = CountryCode.charAt(0);
      charCountryCode[1] = CountryCode.charAt(1);
      charCountryCode[2] = '\0';
    }

    char[] StreetArray = null;
    char[] CityArray = null;
    char[] StateArray = null;
    char[] ZipCodeArray = null;
    char[] CountryArray = null;

    if (Street != null) {
      StreetArray = Street.trim().toCharArray();
    }
    if (City != null) {
      CityArray = City.trim().toCharArray();
    }
    if (State != null) {
      StateArray = State.trim().toCharArray();
    }
    if (ZipCode != null) {
      ZipCodeArray = ZipCode.trim().toCharArray();
    }
    // With no country, a zero-filled 128-character buffer is passed instead, so AddressFormatID
    // has room to write a country into it; it is read back below.
    if (Country != null && Country.length() > 0) {
      CountryArray = Country.trim().toCharArray();
    } else {
      CountryArray = new char[128];
      Arrays.fill(CountryArray, '\0');
    }

    // Only a format id of 0 or less triggers detection, and then the sysLanguageID argument is
    // replaced by the default-locale value from getSystemLanguage.
    if (AddressFormatID <= 0) {
      sysLanguageID = getSystemLanguage();

      if (isCccode == true) {
        AddressFormatID = JNISDK_ADDR.AddressFormatID(StreetArray, CityArray, StateArray,
            ZipCodeArray, CountryArray, AddressFormatID, charCountryCode, -1, sysLanguageID);
      } else {
        AddressFormatID = JNISDK_ADDR.AddressFormatID(StreetArray, CityArray, StateArray,
            ZipCodeArray, CountryArray, AddressFormatID, null, -1, sysLanguageID);
      }
    }

    // Turns the buffer back into text; trim strips the trailing '\0' characters, since they are
    // below the space character, leaving any country written by AddressFormatID, or an empty
    // string.
    if (Country == null || Country.length() == 0) {
      Country = String.valueOf(CountryArray).trim();
    }

    // The arrays are rebuilt because Country may have changed above; without this the
    // 128-character buffer would be passed as the country.
    int formatCharLength = 16;
    StreetArray = null;
    CityArray = null;
    StateArray = null;
    ZipCodeArray = null;
    CountryArray = null;

    // Each part adds its trimmed length to the 16 extra characters. Example: "1 Main St" (9),
    // "Springfield" (11), "IL" (2), "62701" (5) and "USA" (3) give a 46-character buffer.
    if (Street != null) {
      formatCharLength += Street.trim().length();
      StreetArray = Street.trim().toCharArray();
    }

    if (City != null) {
      formatCharLength += City.trim().length();
      CityArray = City.trim().toCharArray();
    }

    if (State != null) {
      formatCharLength += State.trim().length();
      StateArray = State.trim().toCharArray();
    }

    if (ZipCode != null) {
      formatCharLength += ZipCode.trim().length();
      ZipCodeArray = ZipCode.trim().toCharArray();
    }
    if (Country != null) {
      formatCharLength += Country.trim().length();
      CountryArray = Country.trim().toCharArray();
    }

    // The buffer starts as all '\0'; whatever FullAddress does not write remains '\0' and is
    // removed by the final trim.
    char[] fullAddress = new char[formatCharLength];

    // When the country is hidden, an empty array stands in for it, but the buffer size still
    // counts the country's length.
    if (isShowCountry) {
      JNISDK_ADDR.FullAddress(StreetArray, CityArray, StateArray, ZipCodeArray, CountryArray,
          AddressFormatID, fullAddress);
    } else {
      JNISDK_ADDR.FullAddress(StreetArray, CityArray, StateArray, ZipCodeArray,
          (new String("")).toCharArray(), AddressFormatID, fullAddress);
    }

    // String.valueOf copies the whole buffer, and trim drops the unused trailing '\0' characters
    // along with any surrounding whitespace.
    return String.valueOf(fullAddress).trim();
  }

  /**
   * Builds a single address string for a map query from the field's sub-values; if the JNISDK_ADDR
   * call reports failure, it returns the field's displayed value unchanged.
   */
  public static String getGoogleMapAddress(CardFieldModel addressField) {
    // Reading mValue first both sets the fallback result and requires mValue to be non-null.
    String googleMapAddress = addressField.mValue.toString();
    // sub fields: 0 street, 1 city, 2 state, 3 zip code, 5 country code
    String StreetArray = addressField.mData[0];
    String CityArray = addressField.mData[1];
    String StateArray = addressField.mData[2];
    String ZipCodeArray = addressField.mData[3];
    String CountryCodeArray = addressField.mData[5];

    // Null parts become empty strings so that every part can be measured and turned into a char
    // array below.
    if (StreetArray != null)
      StreetArray = StreetArray.trim();
    else
      StreetArray = "";

    if (CityArray != null)
      CityArray = CityArray.trim();
    else
      CityArray = "";

    if (StateArray != null)
      StateArray = StateArray.trim();
    else
      StateArray = "";

    if (ZipCodeArray != null)
      ZipCodeArray = ZipCodeArray.trim();
    else
      ZipCodeArray = "";

    if (CountryCodeArray != null)
      CountryCodeArray = CountryCodeArray.trim();
    else
      CountryCodeArray = "";

    // Only the sub-fields that are passed are counted; index 4 of mData is neither read nor
    // counted.
    int addressLength = StreetArray.length();
    addressLength += CityArray.length();
    addressLength += StateArray.length();
    addressLength += ZipCodeArray.length();
    addressLength += CountryCodeArray.length();

    // The buffer is sized from whichever is longer, the joined parts or the displayed value, and
    // is then doubled, leaving room for the output to be longer than its input.
    if (addressLength < addressField.mValue.length()) {
      addressLength = addressField.mValue.length();
    }

    // Example: parts totalling 20 characters and a 25-character value give a 50-character buffer.
    char[] returnString = new char[addressLength * 2];

    int rtn = JNISDK_ADDR.GoogleMapAddress(StreetArray.toCharArray(), CityArray.toCharArray(),
        StateArray.toCharArray(), ZipCodeArray.toCharArray(), CountryCodeArray.toCharArray(),
        returnString);

    // A negative return keeps the original value; otherwise the filled buffer is used, with
    // trailing '\0' characters trimmed away.
    if (rtn >= 0) {
      googleMapAddress = String.valueOf(returnString).trim();
    }

    return googleMapAddress;
  }

  /**
   * Turns a two-letter country code into a small numeric id, starting from the default locale's
   * country when none is given. Codes not in the list give 0.
   */
  public static byte getSystemCountryCode(String systemCountryCode) {
    byte countryCode = 0;

    // Null and empty input are handled the same way; a non-empty argument is never replaced by the
    // locale.
    if (systemCountryCode == null || systemCountryCode.length() == 0)
      systemCountryCode = Locale.getDefault().getCountry();

    if (systemCountryCode.compareToIgnoreCase("TW") == 0) {
      countryCode = 1;
    } else if (systemCountryCode.compareToIgnoreCase("US") == 0) {
      countryCode = 2;
    } else if (systemCountryCode.compareToIgnoreCase("CN") == 0) {
      countryCode = 3;
    } else if (systemCountryCode.compareToIgnoreCase("HK") == 0) {
      countryCode = 4;
    } else if (systemCountryCode.compareToIgnoreCase("CA") == 0) {
      countryCode = 5;
    } else if (systemCountryCode.compareToIgnoreCase("UK") == 0
        || systemCountryCode.compareToIgnoreCase("GB") == 0) {
      countryCode = 6;
    } else if (systemCountryCode.compareToIgnoreCase("IN") == 0) {
      countryCode = 7;
    } else if (systemCountryCode.compareToIgnoreCase("SG") == 0) {
      countryCode = 8;
    } else if (systemCountryCode.compareToIgnoreCase("MY") == 0) {
      countryCode = 9;
    } else if (systemCountryCode.compareToIgnoreCase("ID") == 0) {
      countryCode = 10;
    } else if (systemCountryCode.compareToIgnoreCase("JP") == 0) {
      countryCode = 11;
    } else if (systemCountryCode.compareToIgnoreCase("KR") == 0) {
      countryCode = 12;
    } else if (systemCountryCode.compareToIgnoreCase("AU") == 0) {
      countryCode = 13;
    } else if (systemCountryCode.compareToIgnoreCase("DE") == 0) {
      countryCode = 14;
    } else if (systemCountryCode.compareToIgnoreCase("FR") == 0) {
      countryCode = 15;
    } else if (systemCountryCode.compareToIgnoreCase("IT") == 0) {
      countryCode = 16;
    } else if (systemCountryCode.compareToIgnoreCase("ES") == 0) {
      countryCode = 17;
    } else if (systemCountryCode.compareToIgnoreCase("PT") == 0) {
      countryCode = 18;
    } else if (systemCountryCode.compareToIgnoreCase("NL") == 0) {
      countryCode = 19;
    } else if (systemCountryCode.compareToIgnoreCase("BR") == 0) {
      countryCode = 20;
    } else if (systemCountryCode.compareToIgnoreCase("AT") == 0) {
      countryCode = 21;
    } else if (systemCountryCode.compareToIgnoreCase("BE") == 0) {
      countryCode = 22;
    } else if (systemCountryCode.compareToIgnoreCase("CH") == 0) {
      countryCode = 23;
    } else if (systemCountryCode.compareToIgnoreCase("NO") == 0) {
      countryCode = 24;
    } else if (systemCountryCode.compareToIgnoreCase("HU") == 0) {
      countryCode = 25;
    } else if (systemCountryCode.compareToIgnoreCase("PL") == 0) {
      countryCode = 26;
    } else if (systemCountryCode.compareToIgnoreCase("SE") == 0) {
      countryCode = 27;
    } else if (systemCountryCode.compareToIgnoreCase("DK") == 0) {
      countryCode = 28;
    } else if (systemCountryCode.compareToIgnoreCase("FI") == 0) {
      countryCode = 29;
    } else if (systemCountryCode.compareToIgnoreCase("TR") == 0) {
      countryCode = 30;
    } else if (systemCountryCode.compareToIgnoreCase("RU") == 0) {
      countryCode = 31;
    } else if (systemCountryCode.compareToIgnoreCase("GR") == 0) {
      countryCode = 32;
    } else if (systemCountryCode.compareToIgnoreCase("MX") == 0) {
      countryCode = 33;
    } else if (systemCountryCode.compareToIgnoreCase("CZ") == 0) {
      countryCode = 34;
    } else if (systemCountryCode.compareToIgnoreCase("SK") == 0) {
      countryCode = 35;
    } else if (systemCountryCode.compareToIgnoreCase("NZ") == 0) {
      countryCode = 36;
    } else if (systemCountryCode.compareToIgnoreCase("PH") == 0) {
      countryCode = 37;
    } else if (systemCountryCode.compareToIgnoreCase("TH") == 0) {
      countryCode = 38;
    } else if (systemCountryCode.compareToIgnoreCase("VN") == 0) {
      countryCode = 39;
    } else if (systemCountryCode.compareToIgnoreCase("BG") == 0) {
      countryCode = 40;
    } else if (systemCountryCode.compareToIgnoreCase("CY") == 0) {
      countryCode = 41;
    } else if (systemCountryCode.compareToIgnoreCase("SI") == 0) {
      countryCode = 42;
    } else if (systemCountryCode.compareToIgnoreCase("RO") == 0) {
      countryCode = 43;
    } else if (systemCountryCode.compareToIgnoreCase("HR") == 0) {
      countryCode = 44;
    } else if (systemCountryCode.compareToIgnoreCase("IE") == 0) {
      countryCode = 45;
    } else if (systemCountryCode.compareToIgnoreCase("LI") == 0) {
      countryCode = 46;
    } else if (systemCountryCode.compareToIgnoreCase("LU") == 0) {
      countryCode = 47;
    } else if (systemCountryCode.compareToIgnoreCase("BY") == 0) {
      countryCode = 48;
    } else if (systemCountryCode.compareToIgnoreCase("UA") == 0) {
      countryCode = 49;
    } else if (systemCountryCode.compareToIgnoreCase("EE") == 0) {
      countryCode = 50;
    } else if (systemCountryCode.compareToIgnoreCase("KZ") == 0) {
      countryCode = 51;
    } else if (systemCountryCode.compareToIgnoreCase("LV") == 0) {
      countryCode = 52;
    } else if (systemCountryCode.compareToIgnoreCase("LT") == 0) {
      countryCode = 53;
    }

    // Comparisons ignore case, so "tw" and "TW" both give 1.
    return countryCode;
  }

  /**
   * Moves newCountryCode to the front of the stored comma-separated list and saves the list again,
   * keeping each code only once.
   */
  public static void updateUserDefineCountryCode(Context context, String newCountryCode) {
    String countryCodeString = PreferenceInfo.getInstance().getCustomCountryCodeValue(context);

    // A null preference leaves storage untouched; the list is only rewritten when a value, even an
    // empty one, is already stored.
    if (countryCodeString == null)
      return;

    boolean isDuplicate = false;
    String[] countryCodeArray = countryCodeString.split(",");
    int arraySize = countryCodeArray.length;

    // Scans the whole list first, because whether the code is already present decides how many old
    // entries are kept below.
    for (int i = 0; i < arraySize; i++) {
      if (newCountryCode.compareToIgnoreCase(countryCodeArray[i]) == 0)
        isDuplicate = true;
    }

    // The new code is stored in the case it was given, while the old copy is matched without
    // regard to case; every entry ends with a comma.
    String newCountryCodeString = newCountryCode + ",";

    // Example: a stored "us,jp," and a new "JP" give "JP,us,"; a stored "us,jp," and a new "de"
    // give "de,us,jp,".
    for (int i = 0; i < arraySize; i++) {
      if (isDuplicate == false) {
        // For a new code only indexes 0 through 23 of the old list are kept, so the list holds at
        // most 25 codes after the new one is added.
        if (i < 24 && newCountryCode.compareToIgnoreCase(countryCodeArray[i]) != 0) {
          newCountryCodeString += countryCodeArray[i] + ",";
        }
      } else {
        // For a code already present, every other entry is kept, so the list length stays the same
        // and the code just moves to the front.
        if (newCountryCode.compareToIgnoreCase(countryCodeArray[i]) != 0) {
          newCountryCodeString += countryCodeArray[i] + ",";
        }
      }
    }

    // The rewritten string is what both frequent-table methods split on their next call, so the
    // newest choice appears first in both.
    PreferenceInfo.getInstance().setCustomCountryCodeValue(context, newCountryCodeString);
  }

}
