/*
 * Runs one edit on a background thread against the JPEG at the photo's color path and writes the
 * result back over that same file, then tells a Handler whether it worked. The constructor fixes
 * the edit type, an optional quadrilateral, the binary output path and the lighting choice.
 * doInBackground picks one of light, clip, autoClipAndLight or rotate, and each of these records
 * its outcome in the mbSuccess field. onPostExecute runs on the UI thread and reads only that flag
 * to choose between the finish and fail message ids. The rotation angle comes from a static field
 * that every instance shares.
 */
package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.imageprocess.PPUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageEditTask extends AsyncTask<Long, Integer, Long> {
    private Handler mMessageHandler = null;
    /**
     * Being static, one value set on the class is seen by every task. rotate treats 0 as "do
     * nothing" and passes any other value to Matrix.postRotate as degrees.
     */
    public static int mAngle = 0;
    private String mFilePath;
    private Bitmap mOutputBitmap;
    private byte[] mRawImage = null;
    /**
     * The only outcome onPostExecute looks at. It starts false and each edit path sets it, so the
     * returned Long does not decide which message is sent.
     */
    private boolean mbSuccess = false;
    private IPType mIPType = IPType.LIGHT;
    /**
     * Fixed at 100 in the constructor and used by every re-encode in rotate, clip and light.
     */
    private int mDefaultJpgQulity;
    private PhotoInfo mPhotoInfo;
    /**
     * Read as eight quad values. For CLIP, null means detect the quad automatically.
     * autoClipAndLight reads it without a null check and copies it into an eight-slot array, so
     * there it must be non-null and no longer than eight.
     */
    private float[] mRect;
    private String mOutBinaryPath;
    private boolean mIsLight;
    
	public enum IPType {
		LIGHT, CLIP, ROTATE, LIGHT_AND_CLIP, NONE
	}

	public ImageEditTask(IPType aIpType, PhotoInfo aPhotoInfo, float[] aRectF, Handler aMessageHandler, String aOutBinaryPath, boolean aIsLight) {
		mPhotoInfo = aPhotoInfo;
		// The same path is both input and output, so every successful edit replaces the original
		// image in place.
		mFilePath = aPhotoInfo.mColorPath;
		mIPType = aIpType;
		mRect = aRectF;
		mMessageHandler = aMessageHandler;
		mOutBinaryPath = aOutBinaryPath;
		mIsLight = aIsLight;
		mDefaultJpgQulity = 100;
    }
    
    @Override
    protected Long doInBackground(Long... params) {
    	// Stays 0 for ROTATE and NONE, which return no code of their own.
    	long result = 0;
    	
    	// ROTATE sets mbSuccess itself; only NONE reaches default, which always leaves mbSuccess true.
    	switch(mIPType) {
    	case LIGHT:
    		result = light();
    		break;
    	case CLIP:
    		result = clip(mRect);
    		break;
    	case LIGHT_AND_CLIP:
    		// The fields are passed in here rather than read inside, so the helper depends only on
    		// its arguments and mRect.
    		result = autoClipAndLight(mOutBinaryPath, mIsLight);
    		break;
    	case ROTATE:
    		rotate();
    		break;
    	default:
    		mbSuccess = true;
    	}
    	
    	return result;
    }
    
    /**
     * An angle of 0 does no work and still ends with mbSuccess true; a missing file leaves it false.
     */
    private void rotate() {
    	if(mAngle != 0) {
    		OutputStream out = null;
    		File file = new File(mFilePath);
    		if(file == null || !file.exists()) {
    			return;
    		}
    		
    		boolean aSuccess = false;
    		Bitmap brightbitmap = null;
    		Bitmap outBrightbitmap = null;
        	// ImageProcessingLib.rotateImage returns a new bitmap, or null if this one is null,
        	// recycled or runs out of memory, so both bitmaps must be released separately.
        	brightbitmap = PPUtility.loadBitmap(mFilePath, 1);
        	if(brightbitmap != null) {
        		outBrightbitmap = ImageProcessingLib.rotateImage(brightbitmap, mAngle);
        		if(outBrightbitmap != null) {
        			try {
        				file = new File(mFilePath);
        				if(file != null && file.exists()) {
        					// The exists check means rotate never creates a file. Opening the
        					// stream truncates the original, so the compressed rotated bitmap
        					// replaces it.
        					out = new FileOutputStream(file);
        					if (out != null) {
        	        			outBrightbitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, out);
        	        			out.close();
        	        			brightbitmap.recycle();
        	        			outBrightbitmap.recycle();
								aSuccess = true;
        	        		}
        				}
					} catch (Exception e) {
	        			if(out != null) {
	        				try {
	        					out.close();
		        			} catch (IOException e1) {
		        				e1.printStackTrace();
		        			}
	        			}
	        			if(brightbitmap != null) {
	        				brightbitmap.recycle();
	        			}
	        			if(outBrightbitmap != null) {
	        				outBrightbitmap.recycle();
	        			}
		        		e.printStackTrace();
					}
        		}
        	}
        	
        	if(aSuccess) {
        		mbSuccess = true;
        		brightbitmap.recycle();
        	} else {
        		if(brightbitmap != null) {
    				brightbitmap.recycle();
    			}
    			if(outBrightbitmap != null) {
    				outBrightbitmap.recycle();
    			}
    			if(out != null) {
    				try {
    					out.close();
        			} catch (IOException e1) {
        				e1.printStackTrace();
        			}
    			}
    			return;
        	}
    	}
    	// Reached when the angle is 0 or after a successful rewrite.
    	mbSuccess = true;
    }
    
    /**
     * Returns 1 in every case, so callers must judge the result by mbSuccess alone.
     */
    private long clip(float[] aRectF) {
    	// Stays all zeros unless automatic detection fills it.
    	int[] aQuad = new int[8];
    	
    	mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
    	if(mRawImage != null) {
    		if(aRectF == null) {
    			if(mRawImage != null) {
    				// detect the card quadrilateral automatically
    				JNISDK_ENHANCE.HoughTrans_Color(mRawImage, 1, aQuad);
    			}
    		}
    		
    		if(mRawImage != null) {
    			if(aRectF == null) {
        			// clipImage takes floats and casts them back to int, so this widening is
        			// lossless. For example, a detected 37 becomes 37.0f and then 37 again.
        			float[] rect = new float[8];
        			for(int i = 0; i < aQuad.length; i++) {
    					rect[i] = aQuad[i];
    			    }
        			
        			// clipImage has already written the clipped JPEG to mFilePath. The block below
        			// re-encodes its decoded RGB_565 bitmap over that file at mDefaultJpgQulity.
        			mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, rect, mFilePath);
        		} else {
        			mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, aRectF, mFilePath);
        		}
    			
    			if(mOutputBitmap != null) {
            		OutputStream out = null;
            		try {
            			File file = new File(mFilePath);
            			if(file != null && file.exists()) {
            				out = new FileOutputStream(file);
            				if (out != null) {
                    			mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, out);
                    			out.close();
                    			mOutputBitmap.recycle();
                    			mbSuccess = true;
            				}
            			} else {
            				// If the file is gone, the bitmap is freed and mbSuccess is left
            				// false.
            				mOutputBitmap.recycle();
            			}
        			} catch (Exception e) {
            			if(out != null) {
            				try {
            					out.close();
        	        		} catch (IOException e1) {
        	        			e1.printStackTrace();
        	        		}
            			}
            			e.printStackTrace();
        			}
        		}
    		}
    	}
    	
    	return 1;
    }
    
    /**
     * Returns 0 with mbSuccess true only after the corrected image is written back. Every other
     * outcome returns 1 with mbSuccess false.
     */
    private long light() {
    	mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
    	if(mRawImage != null) {
    		// lightImage itself writes the corrected JPEG to the path and returns it decoded, or
    		// null on any failure.
    		mOutputBitmap = ImageProcessingLib.lightImage(mRawImage, mFilePath);
    		if(mOutputBitmap != null) {
        		OutputStream out = null;
        		try {
        			File file = new File(mFilePath);
        			if(file != null && file.exists()) {
        				out = new FileOutputStream(file);
        				if (out != null) {
                			mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, out);
                			out.close();
                			mOutputBitmap.recycle();
                			mbSuccess = true;
        				} else {
            				mOutputBitmap.recycle();
            			}
        			}
        			
        			// Reached without an exception. A missing file leaves mbSuccess false and
        			// gives 1.
        			if(mbSuccess)
        				return 0;
        			else
        				return 1;
    			} catch (Exception e) {
        			if(out != null) {
        				try {
        					out.close();
    	        		} catch (IOException e1) {
    	        			e1.printStackTrace();
    	        		}
        			}
        			if(mOutputBitmap != null && !mOutputBitmap.isRecycled()) {
            			mOutputBitmap.recycle();
            		}
        			e.printStackTrace();
    			}
    		}
    	}
    	
    	// Shared exit for an unreadable file, a null bitmap and a caught exception.
    	mbSuccess = false;
    	return 1;
    }
    
    private long autoClipAndLight(String aOutBinaryPath, boolean aIsLight) {
    	int[] outRect = new int[8];
    	mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
    	if(mRawImage != null) {
    		// Casting truncates toward zero, so 12.7f becomes 12.
    		for(int i = 0; i < mRect.length; i++) {
    			outRect[i] = (int)mRect[i];
    		}

    		// All file output happens through the native call. Any return of 0 or more counts as
    		// success, while -1, for example, fails.
    		int nRet = ImageProcessingLib.clipAndLight(mRawImage, outRect, mFilePath, aOutBinaryPath, aIsLight);
    		if(nRet >= 0) {
    			mbSuccess = true;
    			return 0;
    		}
    	}
    	
    	mbSuccess = false;
    	return 1;
	}
    
    @Override
    protected void onPostExecute(Long result) {
    	
    	// With no handler, the task finishes silently.
    	if(mMessageHandler != null) {
    		if(mbSuccess) {
    			mMessageHandler.sendEmptyMessage(R.id.image_processing_finish);
    		} else {
    			mMessageHandler.sendEmptyMessage(R.id.image_processing_fail);
    		}
    	}
    }
}
