/*
 * Decodes image files into bitmaps shrunk by power-of-two sampling so that they fit a size limit.
 * The two-limit overload first reads only the image bounds through getSizeOptions, then picks a
 * factor with computeSampleSizeTwoSide, then decodes at that factor. The layout helpers pass
 * either the layout size or twice it as the limit.
 */
package com.zenvetia.cardviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
	/**
	 * Decodes the whole file with the given factor in RGB_565, which takes 2 bytes per pixel and
	 * keeps no alpha channel.
	 */
	public static Bitmap loadBitmapAndSizeLimitBySampling(String aFilename, int aInSampleSize) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = aInSampleSize;
		option.inJustDecodeBounds = false;
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return BitmapFactory.decodeFile(aFilename, option);
	}
	
	public static Bitmap loadBitmapAndSizeLimitBySampling(String aFilename, int aLimitWidth, int aLimitHeight) {
		
		// Bounds-only decode; if the file cannot be read, the sizes are not positive and the
		// sample factor falls back to 1.
		BitmapFactory.Options option = getSizeOptions(aFilename);
		
		int imgWidth = option.outWidth;
		int imgHeight = option.outHeight;
				
		
		int inSampleSize = computeSampleSizeTwoSide(imgWidth, imgHeight, aLimitWidth, aLimitHeight);
			

		return loadBitmapAndSizeLimitBySampling(aFilename, inSampleSize);
	}
	
	public static Bitmap loadSuitableBitmapForLayout(String aFilename, int aLayoutWidth, int aLayoutHeight) {
		// The limit is doubled, so a 400x300 layout allows up to 800x600 before sampling.
		return loadBitmapAndSizeLimitBySampling(aFilename, aLayoutWidth * 2, aLayoutHeight * 2);		
	}
	
	public static Bitmap loadBitmapForLayout(String aFilename, int aLayoutWidth, int aLayoutHeight) {
		return loadBitmapAndSizeLimitBySampling(aFilename, aLayoutWidth, aLayoutHeight);		
	}

	public static BitmapFactory.Options getSizeOptions(String aFilename) {
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aFilename, aOptions);
		return aOptions;
	}

	/**
	 * Halves both sides until either one fits its limit. For 4000x3000 with a 1000x1000 limit:
	 * 2000x1500, then 1000x750, so the result is 2. Once the factor passes 256, that factor (512)
	 * is returned.
	 */
	public static int computeSampleSizeOneSide(int aImgW, int aImgH, int aReqW,
			int aReqH) {
		int inSample = 1;
		
		int iW = aImgW;
		int iH = aImgH;
		 
        if (iW <= 0 || iH <= 0 || aReqW <= 0 || aReqH <= 0)
        	return inSample;
         
        int maxSample = 256;
        int sample = 1;
        while (true) {
        	if (iW <= aReqW || iH <= aReqH) {//Small need not to resize.
        		break;
        	}
        	else if (sample > maxSample) {//Too large.
        		return sample;
        	}
        	else {
        		iW /= 2;
        		iH /= 2;
        		sample *= 2;
        	}
        }
        inSample = sample;
 
        return inSample;
	}
	
	/**
	 * Halves until both sides fit, but never takes the shorter side under 1000. For 4000x3000 with
	 * an 800x600 limit: 2000x1500 (factor 2), then 1000x750 (factor 4), where the 1000 floor stops
	 * the loop, so the result is 4.
	 */
	public static int computeSampleSizeTwoSide(int aImgW, int aImgH, int aReqW,
			int aReqH) {
		int inSample = 1;
		
		int iW = aImgW;
		int iH = aImgH;
		 
        if (iW <= 0 || iH <= 0 || aReqW <= 0 || aReqH <= 0)
        	return inSample;
         
        // Images with either side under 1000 are never sampled.
        if (iW < 1000 || iH < 1000)
        	return inSample;
        
        int maxSample = 256;
        int sample = 1;
        while (true) {
        	if (iW <= aReqW && iH <= aReqH) {
        		break;
        	}			
        	else if (sample > maxSample) {
        		return sample;
        	}
        	else {
        		iW /= 2;
        		iH /= 2;
        		sample *= 2;
        		// The factor that first brings a side under 1000 is kept, even if the limit is not
        		// yet met.
        		if (iW < 1000 || iH < 1000) {
        			break;
        		}
        	}
        }
        inSample = sample;
 
        return inSample;
	}

}
