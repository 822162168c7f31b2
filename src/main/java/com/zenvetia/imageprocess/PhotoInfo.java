/*
 * Holds a photo's color path, a bright-image path derived from it, and a pending rotation angle.
 */
package com.zenvetia.imageprocess;

public class PhotoInfo
{
	public String mColorPath = "";
	public String mBrightPath = "";
	public int mAngle = 0;
	public PhotoInfo(String fileName)
	{
	    mColorPath = fileName;
	    mBrightPath = fileName + "_bright.jpg";  
	}
}
