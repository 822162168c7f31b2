package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result handed back by Camera in the CAMERA_RESULT extra. The short form carries no batch lists.
 */
public class CameraResult implements Serializable {
    public int mType;
    public int mPictureMode;
    public ArrayList<Integer> mDockImageProcessOrder;
    public ArrayList<Byte> mCardLanguageOrder;
    public int mTripleImageCount;
    public ArrayList<Integer> mImageRotateAngle;

    public CameraResult(int aType, int aPictureMode) {
        mType = aType;
        mPictureMode = aPictureMode;
    }

    public CameraResult(int aType, int aPictureMode, ArrayList<Integer> aDockImageProcessOrder,
            ArrayList<Byte> aCardLanguageOrder, int aTripleImageCount, ArrayList<Integer> aImageRotateAngle) {
        this(aType, aPictureMode);
        mDockImageProcessOrder = aDockImageProcessOrder;
        mCardLanguageOrder = aCardLanguageOrder;
        mTripleImageCount = aTripleImageCount;
        mImageRotateAngle = aImageRotateAngle;
    }
}
