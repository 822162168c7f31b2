/*
 * Plain data holder for one scanned card: the card, camera and picked-photo JPEG bytes, the
 * recognition result characters, language codes and a rotation value.
 */
package com.zenvetia.bcr.worldcard.model;

public class CardInfo {
	public byte[] jpegCard;
	public byte[] jpegCamera;
	public byte[] jpegPhoto;
	public char[] result;
	public byte   resultLang;
	public int  recogLang;
	public int  imageRotateDir;
		
	protected void finalize()
    {
    }
	
}
