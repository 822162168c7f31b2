package com.zenvetia.bcr.worldcard.model;

/**
 * State the old screens share while one card goes from capture through recognition to the
 * contact editor. WorldCard resets the card's part before each new card.
 */
public class Global {
	
	// 0 camera capture, 1 a picked image file (WorldCard), 2 results without field boxes.
	public static int mOperateMode = 0;
	public static boolean mRecognized = false;
	public static boolean mFavorites = false;
	public static boolean mHaveSetPhoto = false;
	
	// Sample sizes: the engine's image, the shown card image and the shown photo.
	public static int mKerenlRatio = 1;
	public static int mShowRatio = 1;
	public static int mShowPhotoRatio = 1;
	
	// Quarter turns applied to the card image before recognition.
	public static byte mImageRotateDir = 0;
	public static boolean mAutoRotate = false;
	
	// The editor field that has focus: its kind and its FieldInfo ID.
	public static int mFocusType = 0;
	public static int mFocusID = 0;
	public static boolean mFieldImageExpand = false;
	
	// Where the clip screen's picture comes from: 0 the camera, 1 the card, 2 a picked photo.
	public static int mFromCard = 0;
	public static boolean mIsEnglishName = false;
	public static boolean mCameraOpenStatus = false;
	
	// The capture time, and the file name the card image is saved under.
	public static String mBuildDate;
	public static String mBuildDateFile;
}
