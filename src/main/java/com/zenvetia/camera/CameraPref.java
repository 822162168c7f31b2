package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings handed to Camera in the CAMERA_PREF extra. mType is the camera mode (0 add cards,
 * 2 profile photo, 3 retake or add one side); mImageName holds the file names under mStorePath.
 */
public class CameraPref implements Serializable {
    public String mStorePath;
    public String[] mImageName;
    public ArrayList<Integer> mLanguage;
    public ArrayList<Byte> mLanguageOrder;
    public byte mDefaultLanguage;
    public int mDefaultLanguageName;
    public int mType;
    public boolean mIsBackSide;

    public CameraPref(String aStorePath, String[] aImageName, ArrayList<Integer> aLanguage,
            ArrayList<Byte> aLanguageOrder, byte aDefaultLanguage, int aDefaultLanguageName,
            int aType, boolean aIsBackSide) {
        mStorePath = aStorePath;
        mImageName = aImageName;
        mLanguage = aLanguage;
        mLanguageOrder = aLanguageOrder;
        mDefaultLanguage = aDefaultLanguage;
        mDefaultLanguageName = aDefaultLanguageName;
        mType = aType;
        mIsBackSide = aIsBackSide;
    }
}
