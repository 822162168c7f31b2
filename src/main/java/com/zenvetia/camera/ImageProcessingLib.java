/*
 * Static wrappers around file reads and native enhancement routines. getJpegBuffer loads a whole
 * file into memory. clipImage and lightImage pass such a buffer to a native call that fills a
 * fixed-size output buffer, save the resulting JPEG to a path, and decode it to an RGB_565 Bitmap.
 * clipAndLight hands everything to one native call. Failures come back as null or as the native
 * return code, and the helpers throw nothing.
 */
package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessingLib {

	/**
	 * 600 × 1024 bytes. Any JPEG produced by the native calls must fit in this.
	 */
	private static final int JPG_BUFFER_SIZE = 614400;
	
	/**
	 * Returns null for a missing file, an I/O error or running out of memory.
	 */
	public static byte[] getJpegBuffer(String aPath) {
    	byte[] buffer = null;
    	FileInputStream fis = null;
    	File myFile = new File(aPath); 
		if(myFile != null && myFile.exists()) {
    		try {
    			fis = new FileInputStream(myFile);
    			if(fis != null) {
    				// For a file stream, available() reports the bytes left in the file, so the
    				// buffer is sized to the whole file and filled by a single read.
    				buffer = new byte[fis.available()];
    				if(buffer != null) {
	    				fis.read(buffer);
	    				fis.close();
    				}
    			}
			} catch (OutOfMemoryError e) {
	        	e.printStackTrace();
	        	if(fis != null) {
	        		try {
	        			fis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
	        	}
	        } catch (Exception e) {
	        	if(fis != null) {
	        		try {
	        			fis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
	        	}
	        	e.printStackTrace();
			}
		}
		return buffer;
    }
	
	/**
	 * Returns a new bitmap and leaves the input untouched, so the caller owns both. Rotating a
	 * 640×480 bitmap by 90 gives 480×640.
	 */
	public static Bitmap rotateImage(Bitmap aBitmap, int aAngle) {
		Bitmap pic = null;
		
		if(aBitmap != null && !aBitmap.isRecycled()) {
			Matrix matrix = new Matrix();
	        matrix.postRotate(aAngle);
	        try {
	            pic = Bitmap.createBitmap(aBitmap, 0, 0, 
	            		aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				pic = null;
			}
		}
		
		return pic;
	}
	
	public static Bitmap clipImage(byte[] aRawImage, float[] aRectF, String aSavePath) {
		Bitmap outBitmap = null;
		
		try {
			// aRectF needs at least eight values, and each is truncated, so 100.9f becomes 100.
			int[] aQuad = {
					(int)aRectF[0],
					(int)aRectF[1],
					(int)aRectF[2],
					(int)aRectF[3],
					(int)aRectF[4],
					(int)aRectF[5],
					(int)aRectF[6],
					(int)aRectF[7]
					};
			
			byte[] JpegBufferClipped = new byte[JPG_BUFFER_SIZE];

			// The return value is taken as the byte length of the clipped JPEG. A negative value
			// makes the array allocation throw, which is caught below and yields null.
			int iLen = JNISDK_ENHANCE.QuardToRect(aRawImage, 1, aQuad, JpegBufferClipped);
			byte[] jpegData = new byte[iLen];
			if(jpegData != null) {
				System.arraycopy(JpegBufferClipped, 0, jpegData, 0, iLen);
				FileOutputStream fos = null;
				try {
					// If the save path cannot be opened, the method returns null before decoding.
					fos = new FileOutputStream(aSavePath);
				} catch (Exception ex) {
					if (fos != null)
						fos.close();
					return outBitmap;
				}
				
					if (fos != null) {
						try {
							fos.write(jpegData);
				
					fos.close();
						} catch (Exception ex) {
							if (fos != null)
								fos.close();
							return outBitmap;
						}
					}
				
				// A length of 0 still writes an empty file but decodes nothing, so the result is
				// null.
				if (iLen > 0) {
		        	System.gc();
		        	
    		    	BitmapFactory.Options opts = new BitmapFactory.Options();
    		    	opts.inJustDecodeBounds = false;
    		    	// RGB_565 stores 2 bytes per pixel instead of 4, which halves the decoded
    		    	// size.
    		    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
    		    	opts.inSampleSize = 1;
    		    	outBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return outBitmap;
    }
	
	/**
	 * Same flow as clipImage but through LightCorrect with no quad. The corrected JPEG is written
	 * to aSavePath and returned decoded, or null.
	 */
	public static Bitmap lightImage(byte[] aRawImage, String aSavePath) {
		Bitmap outBitmap = null;
		
		byte[] JpegBufferEnhanceLight = new byte[JPG_BUFFER_SIZE];
		try {
			int iLen = JNISDK_ENHANCE.LightCorrect(aRawImage, 1, JpegBufferEnhanceLight);
			byte[] jpegData = new byte[iLen];
			if(jpegData != null) {
				System.arraycopy(JpegBufferEnhanceLight, 0, jpegData, 0, iLen);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(aSavePath);
		        } catch(Exception ex) {
		        	if (fos != null)
		        		fos.close();
		        	return outBitmap;
		        }
	        	if(fos != null) {
	        		try {
						fos.write(jpegData);
	        		
	        			fos.close();
	        		} catch(Exception ex) {
	        			if (fos != null)
	        				fos.close();
	        			return outBitmap;
	        		}
	        	}
				
				if (iLen > 0) {
		        	System.gc();
		        	
	    	    	BitmapFactory.Options opts = new BitmapFactory.Options();
	    	    	opts.inJustDecodeBounds = false;
	    	    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
	    	    	opts.inSampleSize = 1;
	    	    	outBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return outBitmap;
    }
	
	/**
	 * Returns the native code unchanged. aOutBinaryPath and aSavePath must be non-null, because
	 * both are converted to bytes.
	 */
	public static int clipAndLight(byte[] aRawImage, int[] aQuad, String aSavePath, String aOutBinaryPath, boolean aIsLight) {
		// mode 3 clips and corrects lighting, mode 1 only clips
		return JNISDK_ENHANCE.AutoImageProcess(aRawImage, 1, 
				aIsLight ? 3 : 1, 
				aQuad, aOutBinaryPath.getBytes(), aSavePath.getBytes(), 0);
	}
}
