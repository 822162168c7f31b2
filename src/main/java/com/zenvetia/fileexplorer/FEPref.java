/*
 * Bundles the settings a caller passes to the file explorer into one Serializable object with
 * public fields. The two constructors copy their arguments into the fields one to one, with no
 * checks. The shorter constructor leaves the two language lists null and the two default-language
 * values at zero. Both language lists are stored by reference, so later changes the caller makes
 * to them show through.
 */
package com.zenvetia.fileexplorer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * There is no explicit serialVersionUID, so Java computes one from the class shape. Adding,
 * removing or retyping a field changes it, and objects serialized before the change then fail to
 * deserialize.
 */
public class FEPref implements Serializable{
    /**
     * PREF was used to control control which specify by request
     */
    public int mChooseMode;
    /**
     * mMode and mMaxcount are stored exactly as given, with no range check.
     */
    public int mMode;
    public int mMaxcount;
    /**
     * Stored as given and may be null.
     */
    public String mPath;
    /**
     * file extension filter for the listed files.
     */
    public String mFileExtension;
    /**
     * layouts used by the file explorer.
     */
    public int mMainLayout;
    /**
     * Layout values are plain ints copied from the constructor, with no check that they name an
     * existing layout.
     */
    public int mActionBarLayout;
    public int mAdapterLayout;
    /**
     * PREF used to control some graphics which control by UI designed.
     */
    public int mSortDrawable;
    /**
     * Drawable values are plain ints copied unchanged; nothing here checks them.
     */
    public int mFileDrawable;
    public int mDirDrawable;
    public int mJpgDrawable;
    public int mCheckAllDrawable;
    public int mReserveCheckAllDrawable;
    public int mTrianglePositionDrawable;
    public int mTriangleNagativeDrawable;
    /**
     * PREF is control which language list display what character.
     */
    public ArrayList<Integer> mDatabaseLanguage;
    /**
     * Paired with mDatabaseLanguage as a byte form. Both are null when the shorter constructor is
     * used.
     */
    public ArrayList<Byte> mDatabaseByteLanguage;
    /**
     * PREF is control which language was displayed on Action Bar.
     */
    public int mDefulatLanguage;
    /**
     * Byte counterpart of mDefulatLanguage; it is 0 when the shorter constructor is used.
     */
    public byte mDefulatByteLanguage;
    /**
     * PREF is control request own identifier code.
     */
    public boolean mIsIdentIdentification;
    /**
     * Stored as given alongside mIsIdentIdentification.
     */
    public int mResuleCode;
    /**
     * PREF is control whether dynamic text size or not.
     */
    public boolean mDynamicTextSize;
    /**
     * PREF is control whether dialog was DefaultDialog or not.
     */
    public boolean mDafultDialog;

    /**
     * Main entry for controlling of File Explorer in MainApp code.
     */
    public FEPref(int aChooseMode, 
                  int aMode,
                  int aMaxcount,
                  String aPath, 
                  String aFileExtension, 
                  int aMainLayout, 
                  int aActionBarLayout, 
                  int aAdapterLayout,
                  int aSortIconDrawable, 
                  int aFileIconDrawable, 
                  int aDirIconDrawable, 
                  int aDefaultJpgBackgroundDrawable,
                  int aCheckAllDrawable,
                  int aReverseCheckAllDrawable,
                  int aTrianglePositionDrawable,
                  int aTriangleNagativeDrawable,
                  ArrayList<Integer> aDatabaseLanguage,
                  ArrayList<Byte> aDatabaseByteLanguage,
                  int aDefulatLanguage,
                  byte aDefulatByteLanguage,
                  boolean aIsIdentIdentification,
                  int aResuleCode,
                  boolean aDynamicTextSize,
                  boolean aDafultDialog)
    {
        // Assignments follow field declaration order. The lists are kept by reference, not copied.
        this.mChooseMode = aChooseMode;
        this.mMode = aMode;
        this.mMaxcount = aMaxcount;
        this.mPath = aPath;
        this.mFileExtension = aFileExtension;
        this.mMainLayout = aMainLayout;
        this.mActionBarLayout = aActionBarLayout;
        this.mAdapterLayout = aAdapterLayout;
        this.mSortDrawable = aSortIconDrawable;
        this.mFileDrawable = aFileIconDrawable;
        this.mDirDrawable = aDirIconDrawable;
        this.mJpgDrawable = aDefaultJpgBackgroundDrawable;
        this.mCheckAllDrawable = aCheckAllDrawable;
        this.mReserveCheckAllDrawable = aReverseCheckAllDrawable;
        this.mTrianglePositionDrawable = aTrianglePositionDrawable;
        this.mTriangleNagativeDrawable = aTriangleNagativeDrawable;
        this.mDatabaseLanguage = aDatabaseLanguage;
        this.mDatabaseByteLanguage = aDatabaseByteLanguage;
        this.mDefulatLanguage = aDefulatLanguage;
        this.mDefulatByteLanguage = aDefulatByteLanguage;
        this.mIsIdentIdentification = aIsIdentIdentification;
        this.mResuleCode = aResuleCode;
        this.mDynamicTextSize = aDynamicTextSize;
        this.mDafultDialog = aDafultDialog;
    }
    
    /**
     * Main entry for controlling of File Explorer in MainApp code.
     */
    public FEPref(int aChooseMode, 
                  int aMode,
                  int aMaxcount,
                  String aPath, 
                  String aFileExtension, 
                  int aMainLayout, 
                  int aActionBarLayout, 
                  int aAdapterLayout,
                  int aSortIconDrawable, 
                  int aFileIconDrawable, 
                  int aDirIconDrawable, 
                  int aDefaultJpgBackgroundDrawable,
                  int aCheckAllDrawable,
                  int aReverseCheckAllDrawable,
                  int aTrianglePositionDrawable,
                  int aTriangleNagativeDrawable,
                  boolean aIsIdentIdentification,
                  int aResuleCode,
                  boolean aDynamicTextSize,
                  boolean aDafultDialog)
    {
        // This constructor sets no language fields, so they keep Java defaults: null lists, 0 for
        // the int and 0 for the byte.
        this.mChooseMode = aChooseMode;
        this.mMode = aMode;
        this.mMaxcount = aMaxcount;
        this.mPath = aPath;
        this.mFileExtension = aFileExtension;
        this.mMainLayout = aMainLayout;
        this.mActionBarLayout = aActionBarLayout;
        this.mAdapterLayout = aAdapterLayout;
        this.mSortDrawable = aSortIconDrawable;
        this.mFileDrawable = aFileIconDrawable;
        this.mDirDrawable = aDirIconDrawable;
        this.mJpgDrawable = aDefaultJpgBackgroundDrawable;
        this.mCheckAllDrawable = aCheckAllDrawable;
        this.mReserveCheckAllDrawable = aReverseCheckAllDrawable;
        this.mTrianglePositionDrawable = aTrianglePositionDrawable;
        this.mTriangleNagativeDrawable = aTriangleNagativeDrawable;
        
        // The identification, result code, text size and dialog flags are copied exactly as in the
        // longer constructor.
        this.mIsIdentIdentification = aIsIdentIdentification;
        this.mResuleCode = aResuleCode;
        this.mDynamicTextSize = aDynamicTextSize;
        this.mDafultDialog = aDafultDialog;
    }
}
