/*
 * Holds a photo path, a second path built by appending "_bright.jpg" (a.jpg becomes
 * a.jpg_bright.jpg), and an angle.
 */
package com.zenvetia.camera;

public class PhotoInfo
{  
	public String mColorPath = "";
	public String mBrightPath = "";
	public int mAngle = 0;
	
	public PhotoInfo(String path){
		super();
		this.mColorPath = path;
		mBrightPath = path + "_bright.jpg".toString();
	}		
}
