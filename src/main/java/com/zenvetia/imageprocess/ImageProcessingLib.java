/*
 * Static helpers around Android bitmap calls and the native enhance library: read a whole file
 * into a byte array, rotate a Bitmap, and run native cropping, light correction or combined
 * processing on an in-memory JPEG. The crop and light helpers write the native JPEG to a path and
 * also return it decoded. They report failure by returning null rather than throwing.
 */
package com.zenvetia.imageprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessingLib 
{
	/**
	 * Fixed capacity of the output buffer handed to native crop and light calls; only the first
	 * returned-length bytes are kept.
	 */
	private static final int JPG_BUFFER_SIZE = 614400; 
	
	/**
	 * Returns null when the file is missing or opening or allocating fails; the array is sized
	 * from available() and filled by a single read.
	 */
	public static byte[] getJpegBuffer(String aPath) 
	{
		byte[] result = null;
		FileInputStream fis = null;

		File myFile = new File(aPath); 
		if(myFile != null && myFile.exists())
		{
			try 
			{
				fis = new FileInputStream(myFile); 
				if(fis != null)
				{
					result = new byte[fis.available()];
					if(result != null)
					{
						fis.read(result); 
						fis.close(); 
					}
				}
			} 
			catch (OutOfMemoryError e) 
			{				
				e.printStackTrace();
				
				if(fis != null)
				{
					try
					{
						fis.close();
					} 
					catch (IOException ee) 
					{
						ee.printStackTrace();
					}
				}
			}
			catch (Exception e) 
			{	
				if(fis != null)
				{
					try
					{
						fis.close();
					} 
					catch (IOException ee) 
					{
						ee.printStackTrace();
					}
				}
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Returns the rotated, filtered bitmap, or null for a null or recycled input or when memory
	 * runs out; the input is not recycled here.
	 */
	public static Bitmap rotateImage(Bitmap aBitmap, int aAngle)
	{
		Bitmap bitmap = null;
		
		if(aBitmap != null && !aBitmap.isRecycled())
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(aAngle);
			try 
			{		
				bitmap = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
			} 
			catch (OutOfMemoryError e) 
			{
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Crops through native QuardToRect, writes the resulting JPEG to aSavePath, and decodes it as
	 * RGB_565 at full size. A negative length makes the array allocation throw, which is caught
	 * below, so the result is null. A zero length writes an empty file and also returns null.
	 */
	public static Bitmap clipImage(byte[] aRawImage, float[] aRectF , String aSavePath)
	{
		int[] rect = null;
		byte[] outData = null;
		byte[] subBuffer = null;
		Bitmap output_bitmap = null;
		
		try
		{
			rect = new int[8];
			
			// Float to int truncates toward zero; aRectF needs at least eight entries, or this
			// throws and null is returned.
			rect[0] = (int) aRectF[0];
			rect[1] = (int) aRectF[1];
			rect[2] = (int) aRectF[2];
			rect[3] = (int) aRectF[3];
			rect[4] = (int) aRectF[4];
			rect[5] = (int) aRectF[5];
			rect[6] = (int) aRectF[6];
			rect[7] = (int) aRectF[7];
			
			outData = new byte[JPG_BUFFER_SIZE];
			int iLen = JNISDK_ENHANCE.QuardToRect(aRawImage, 1, rect, outData);
		
			subBuffer = new byte[iLen];
			if(subBuffer != null)
			{
			  System.arraycopy(outData, 0, subBuffer, 0, iLen); 
			  outData = subBuffer;
			  
			  FileOutputStream out = null; 
			  try 
			  { 
				  out = new FileOutputStream(aSavePath);
				  if(out != null)
				  { 
					  out.write(outData); 
					  out.close(); 
					  out = null; 
				  
					  if(iLen > 0)
					  { 
						  System.gc();
						  BitmapFactory.Options options = new BitmapFactory.Options();
						  options.inJustDecodeBounds = false;
						  options.inPreferredConfig = Bitmap.Config.RGB_565;
						  options.inSampleSize = 1;
						  output_bitmap = BitmapFactory.decodeByteArray(outData, 0, outData.length, options);
						
					  }
				  }
			   }
			  catch (Exception e) 
			  { 
				  if(out != null)
					  out.close();
			  }
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	    return output_bitmap;
	}
	
	/**
	 * Follows the same flow as clipImage, using native LightCorrect and no quad.
	 */
	public static Bitmap lightImage(byte[] aRawImage, String aSavePath)
	{
		
		byte[] outData = null;
		byte[] subBuffer = null;
		Bitmap output_bitmap = null;
		
		outData = new byte[JPG_BUFFER_SIZE];
		
		try 
		{
			int iLen = JNISDK_ENHANCE.LightCorrect(aRawImage, 1, outData);

			subBuffer = new byte[iLen];
			if(subBuffer != null)
			{
			  System.arraycopy(outData, 0, subBuffer, 0, iLen); 
			  outData = subBuffer;
			  
			  FileOutputStream out = null; 
			  try 
			  { 
				  out = new FileOutputStream(aSavePath);
				  if(out != null)
				  { 
					  out.write(outData); 
					  out.close(); 
					  out = null; 
				  
					  if(iLen > 0)
					  { 
						  System.gc();
						  BitmapFactory.Options options = new BitmapFactory.Options();
						  options.inJustDecodeBounds = false;
						  options.inPreferredConfig = Bitmap.Config.RGB_565;
						  options.inSampleSize = 1;
						  output_bitmap = BitmapFactory.decodeByteArray(outData, 0, outData.length, options);
						
					  }
				  }
			   }
			  catch (Exception e) 
			  { 
				  if(out != null)
					  out.close();
			  }
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	    return output_bitmap;
	}
	
	/**
	 * Mode 3 is used with light correction and mode 1 without. The paths go to native code as
	 * default-charset bytes, so aOutBinaryPath must be non-null, and the native return value is
	 * passed through unchanged.
	 */
	public static int clipAndLight(byte[] aRawImage, int[] aRect , String aJpegOutPath ,String aOutBinaryPath,  boolean aLightCorrect)
	{
	      int workingmode = 0;
	
	      if(aLightCorrect==true){
		  workingmode = 3;
	      }else{
		  workingmode = 1;
	      }
        
	    return JNISDK_ENHANCE.AutoImageProcess(aRawImage, 1, workingmode, aRect, aOutBinaryPath.getBytes(), aJpegOutPath.getBytes(), 0);
	}
}
