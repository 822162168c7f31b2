/*
 * Serializable bundle of image-processing preferences: a path list, language lists and choices, a
 * type and a display selector, filled by one of two constructors and read through public fields.
 * The database path is static, so all instances share it and it is not part of the serialized
 * form.
 */
package com.zenvetia.imageprocess;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageProcessPref implements Serializable
{
    public ArrayList<String> mPath;
    public ArrayList<Integer> mLanguage;
    public ArrayList<Byte> mLanguageOrder;
    public int mType;
    public byte mTraslateLanguage;
    public byte mDafultLanguage;
    public int mDafultLanguageName;
    public byte mDafultNearLanguage;
    public int mDafultNearLanguageName;
    /**
     * Assigning it in either constructor replaces the value every other instance sees.
     */
    public static String mConnet_Database_Path;
    public int mWhichShow;

    public ImageProcessPref(ArrayList<String> aPath, ArrayList<Integer> aLanguage, ArrayList<Byte> aLanguageOrder,
            int aType, byte aTraslateLanguage, byte aDafultLanguageValue, int aDafultLanguageName,
            String aConnet_Database_Path ,int aWhichShow, byte aDafultNearLanguage, int aDafultNearLanguageName)
    {
        super();
        mPath = aPath;
        mLanguage = aLanguage;
        mLanguageOrder = aLanguageOrder;
        mType = aType;
        mTraslateLanguage = aTraslateLanguage;
        mDafultLanguage = aDafultLanguageValue;
        mDafultLanguageName = aDafultLanguageName;
        mConnet_Database_Path = aConnet_Database_Path;
        mWhichShow = aWhichShow;
        mDafultNearLanguage = aDafultNearLanguage;
        mDafultNearLanguageName = aDafultNearLanguageName;
    }

    /**
     * Leaves the language lists null and the numeric language fields at zero.
     */
    public ImageProcessPref(ArrayList<String> aPath, int aType, String aConnet_Database_Path)
    {
        super();
        mConnet_Database_Path = aConnet_Database_Path;
        mPath = aPath;
        mType = aType;
    }
}
