/*
 * Runs one edit on a photo's JPEG files in the background, then posts a finish or fail message to
 * a Handler. doInBackground picks clipping, light correction, combined clip-and-light, or rotation
 * from the IPType. Each step reads the working file at mColorPath, calls ImageProcessingLib and
 * native code, and writes the result back over the same path. Any pending angle from the PhotoInfo
 * is applied to the output and then reset to zero on that shared PhotoInfo. Success reaches
 * onPostExecute through mbSuccess, not through the returned Long.
 */
package com.zenvetia.imageprocess;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageEditTask extends AsyncTask<Long, Integer, Long>
{
    /**
     * Selects which branch doInBackground runs; NONE, like ROTATE, only marks the task successful
     * there.
     */
    public static enum IPType
    {
        LIGHT, CLIP, ROTATE, LIGHT_AND_CLIP, NONE
    };
    
    /**
     * Decoded result of the current step; each path recycles it after writing it out.
     */
    private Bitmap mOutputBitmap;
    private IPType mIPType;
    
    /**
     * Shared with the caller; clip, light and rotate set its mAngle to zero once the angle has
     * been applied.
     */
    private PhotoInfo mPhotoInfo;
    private String mFilePath;  
    
    /**
     * Holds the last whole-file buffer read from disk, reused across the successive reads in
     * rotate.
     */
    private byte[] mRawImage;
    /**
     * Quad used by clip and autoClipAndLight; for clip, null means the quad is detected
     * automatically.
     */
    private float[] mRect;
    private Handler mMessageHandler = null;
    /**
     * The only value onPostExecute reads; it stays false unless a step finishes writing its
     * output.
     */
    private boolean mbSuccess = false;

    /**
     * Copied from the PhotoInfo at construction, so later changes to that PhotoInfo's angle do not
     * affect this task.
     */
    private int mAngle = 0;
    
    /**
     * Quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private int mDefaultJpgQulity;
    
    
  //For autoClipAndlight();
    private String mOutBinaryPath;
    /**
     * Makes clipAndLight use native working mode 3, with light correction, instead of mode 1.
     */
    private boolean mIsLight;
  //For autoClipAndlight();
    
    public ImageEditTask(IPType aIpType, PhotoInfo aPhotoInfo, float[] aRectF, Handler aMessageHandler, String aOutBinaryPath, boolean aIsLight)
    {
        super();
        mRawImage = null;
        
        mPhotoInfo = aPhotoInfo;
        // The working file is the photo's color path; aPhotoInfo must be non-null or construction
        // throws here.
        mFilePath = aPhotoInfo.mColorPath;
        mIPType = aIpType;
        mRect = aRectF;
        mMessageHandler = aMessageHandler;
        mbSuccess = false;
        mAngle = mPhotoInfo.mAngle;
        
        //For autoClipAndlight();
        mOutBinaryPath = aOutBinaryPath;
        mIsLight = aIsLight;
        //For autoClipAndlight();
        
        mDefaultJpgQulity = 100;
    }
    
    @Override
    protected Long doInBackground(Long... params)
    {
        // Light and autoClipAndLight return 0 on success and 1 on failure, but clip returns 1
        // either way and ROTATE leaves 0; onPostExecute ignores this value.
        Long result = 0L;
        
        switch(mIPType)
        {
            case CLIP:
                result = clip(mRect);
                break;
            case LIGHT:
                result = light();
                break;
            case LIGHT_AND_CLIP:
              result =autoClipAndLight(mOutBinaryPath,mIsLight);
              break;
            case ROTATE:
                rotate();
                // falls through: rotation always reports success
            default:
                mbSuccess = true;
                break;
        }
        
        return result;
    }

    /**
     * First rotates the bright companion image in place; if it is missing or cannot be rewritten,
     * nothing else is touched. Then native code rotates the original JPEG and its
     * _tmp_for_image_process copy, and finally the working file at mFilePath is rotated through a
     * Bitmap and recompressed. A zero angle means no work at all.
     */
    private void rotate()
    {
        if (mAngle == 0)
            return;
        
        File brightfile = null;
        Bitmap outbrightbitmap = null;
        Bitmap brightbitmap = null;
        OutputStream outputStream = null;
        
        brightfile = new File(mPhotoInfo.mBrightPath);
        if (brightfile != null && brightfile.exists())
        {
            boolean aSuccess = false;
            brightbitmap = PPUtility.loadBitmap(mPhotoInfo.mBrightPath, 1);
            if (brightbitmap != null)
            {
                // rotateImage does not recycle its input, so both bitmaps are recycled here after
                // the write.
                outbrightbitmap = ImageProcessingLib.rotateImage(brightbitmap, mAngle);
                if (outbrightbitmap != null)
                {
                  try
                  {
                      File file = new File(mPhotoInfo.mBrightPath);
                      if (file != null && file.exists())
                      {
                          // Opening the stream truncates the bright file, so the rotated JPEG
                          // overwrites it in place.
                          outputStream = new FileOutputStream(file);
                          if (outputStream != null)
                          {
                              outbrightbitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, outputStream);
                              outputStream.close();
                              brightbitmap.recycle();
                              outbrightbitmap.recycle();
                              aSuccess = true;
                          }
                      }
                  }
                  catch (Exception e)
                  {
                      if (outputStream != null)
                      {
                          try
                          {
                              outputStream.close();
                          }
                          catch (IOException e1)
                          {
                              e1.printStackTrace();
                          }
                      }
                      if (brightbitmap != null)
                          brightbitmap.recycle();
                      if (outbrightbitmap != null)
                          outbrightbitmap.recycle();
                      e.printStackTrace();
                  }
                }
            }
            
            // Any failure on the bright image returns here, before the original, temp and working
            // files are touched.
            if (!aSuccess)
            {
                if (brightbitmap != null)
                    brightbitmap.recycle();
                if (outbrightbitmap != null)
                    outbrightbitmap.recycle();
                
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                return;
            }
            else
                brightbitmap.recycle();
        }
        else
            return;
        
        // the original image path is the part of the working path before "_copy"
        String[] oriPath = mFilePath.split("_copy");
        // Example: "/d/img_copy.jpg" splits into "/d/img" and ".jpg", so this reads "/d/img.jpg";
        // a path without "_copy" keeps its whole text as oriPath[0] and gets ".jpg" appended.
        mRawImage = ImageProcessingLib.getJpegBuffer(oriPath[0] + ".jpg");
        if (mRawImage == null)
            return;
        
        String savePath = oriPath[0] + ".jpg";
        // Native code gets the whole JPEG read just before and writes the rotated image to
        // savePath, the same file, so the read has finished before the file is rewritten.
        JNISDK.JpegBufferRotation(mRawImage, mAngle, savePath.getBytes());
        
        // The temp copy used for processing gets the same read-then-rewrite rotation.
        mRawImage = ImageProcessingLib.getJpegBuffer(oriPath[0] + "_tmp_for_image_process.jpg");
        if (mRawImage == null)
            return;
        
        savePath = oriPath[0] + "_tmp_for_image_process.jpg";
        JNISDK.JpegBufferRotation(mRawImage, mAngle, savePath.getBytes());
        
        // Cleared once the originals are rotated, so tasks built from this PhotoInfo later do not
        // apply the angle again.
        mPhotoInfo.mAngle = 0;
        outputStream = null;
        
        Bitmap bitmap = PPUtility.loadBitmap(mFilePath, 1);
        if (bitmap != null)
        {
            // Uses the copied mAngle, which the reset above does not change.
            mOutputBitmap = ImageProcessingLib.rotateImage(bitmap, mAngle);
            
            bitmap.recycle();
        }
        else
            return;
        
        boolean aSucess = false;
        if (mOutputBitmap != null)
        {
            try
            {
                mPhotoInfo.mAngle = 0;
                File file = new File(mFilePath);
                if (file != null && file.exists())
                {
                    outputStream = new FileOutputStream(file);
                    if (outputStream != null)
                    {
                        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, outputStream);
                        outputStream.close();
                        mOutputBitmap.recycle();
                        aSucess = true;
                    }
                }
            }
            catch (Exception e)
            {
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                if(mOutputBitmap != null && !mOutputBitmap.isRecycled())
                    mOutputBitmap.recycle();
              
                e.printStackTrace();
            }
        }
        
        if (!aSucess)
        {
            if(mOutputBitmap != null && !mOutputBitmap.isRecycled())
                mOutputBitmap.recycle();
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Crops the working JPEG to a quad, detecting the quad with native Hough code when aRectF is
     * null, then applies any pending angle and rewrites mFilePath. It returns 1 on every path;
     * only mbSuccess tells whether the file was rewritten.
     */
    private long clip(float[] aRectF)
    {
        OutputStream outputStream = null;
        
        //get jpg buffer from file system
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
        
        if (mRawImage == null)
            return 1;    
        
        // Eight ints, filled by HoughTrans_Color only when no quad was given.
        int rect[] = new int[8];
        
        if(aRectF == null && mRawImage != null)
        {
            JNISDK_ENHANCE.HoughTrans_Color(mRawImage, 1, rect);
        }
        
        if (mRawImage != null)
        {
            //call jni clipping method
            if (aRectF == null)
            {
                // clipImage takes floats and truncates them back to ints, so widening these ints
                // loses nothing.
                float sizedRect[] = new float[8];
                for( int i=0; i<rect.length; i++)
                {
                    sizedRect[i] = rect[i];
                }
                
                // clipImage already writes the native cropped JPEG to mFilePath; the write below
                // replaces it with the rotated, recompressed bitmap.
                mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, sizedRect,mFilePath);
            }
            else
            {
                mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, aRectF,mFilePath);
            }
            
            if (mOutputBitmap != null)
            {
                if(mAngle != 0)
                {
                    Bitmap rotateBitmap = ImageProcessingLib.rotateImage(mOutputBitmap, mAngle);
                    if (rotateBitmap != null)
                    {
                        mOutputBitmap.recycle();
                        mOutputBitmap = rotateBitmap;
                        // Reset only when rotation succeeded; if rotateBitmap is null, the
                        // unrotated crop is still saved and the angle stays pending.
                        mPhotoInfo.mAngle = 0;
                    }
                }
                
                try
                {
                    File file = new File(mFilePath);
                    if (file != null && file.exists())
                    {
                        outputStream = new FileOutputStream(file);
                        if (outputStream != null)
                        {
                            mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, outputStream);
                            outputStream.close();
                            mOutputBitmap.recycle();
                            mbSuccess = true;
                        }
                    }
                    else
                        mOutputBitmap.recycle();
                }
                catch (Exception e)
                {
                    if (outputStream != null)
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }
    
    /**
     * Light-corrects the working JPEG through native code, rotates it by any pending angle, and
     * rewrites mColorPath; returns 0 only when that final write succeeds. A failed rotation
     * returns 1 and leaves the unrotated corrected JPEG that lightImage already wrote.
     */
    private long light()
    {
        boolean aSucess = false;
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
        if (mRawImage != null)
        {
            //call jni light method
            mOutputBitmap = ImageProcessingLib.lightImage(mRawImage,mPhotoInfo.mColorPath);
            if(mOutputBitmap ==  null)
                return 1;
            
            if(mAngle != 0)
            {
                if (mOutputBitmap != null)
                {
                    Bitmap rotateBitmap = ImageProcessingLib.rotateImage(mOutputBitmap, mAngle);
                    if (rotateBitmap != null)
                    {
                        mOutputBitmap.recycle();
                        mOutputBitmap = rotateBitmap;
                        mPhotoInfo.mAngle = 0;
                        // aSucess only gates the rotation branch; with a zero angle the check
                        // below is skipped.
                        aSucess = true;
                    }
                    else
                    {
                        mOutputBitmap.recycle();
                    }
                }
                
                if(!aSucess)
                    return 1;
            }
            
            OutputStream outputStream = null;
            try
            {
                // Set from the same field as mFilePath in the constructor.
                File file = new File(mPhotoInfo.mColorPath);
                if (file != null && file.exists())
                {
                    outputStream = new FileOutputStream(file);
                    if (outputStream != null)
                    {
                        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQulity, outputStream);
                        
                        outputStream.close();
                        mOutputBitmap.recycle();
                        mbSuccess = true;
                    }
                    else
                        mOutputBitmap.recycle();
                }
                
                if (mbSuccess)
                    return 0;
            }
            catch (Exception e)
            {
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                
                if(mOutputBitmap != null && !mOutputBitmap.isRecycled())
                    mOutputBitmap.recycle();
                
                e.printStackTrace();
            }
        }
      
        mbSuccess = false;
        return 1;
    }
    
    /**
     * Hands cropping and optional light correction to one native call, passing both mFilePath for
     * the JPEG and aOutBinaryPath. It reads the mRect field, which must be non-null with at most
     * eight entries, or the copy loop throws. A non-negative native return counts as success.
     */
    private long autoClipAndLight(String aOutBinaryPath, boolean aIsLight)
    {
        mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);

        if(mRawImage != null)
        {
            int[] rect = new int[8];
        
            // Casting truncates toward zero, e.g. 10.7f becomes 10; unused slots stay 0 when mRect
            // is shorter than eight.
            for (int i = 0; i < mRect.length; i++)
            rect[i] = (int) mRect[i];
        
            int nRet = ImageProcessingLib.clipAndLight(mRawImage,rect,mFilePath,aOutBinaryPath,aIsLight);
        
            if (nRet >= 0)
            {
                mbSuccess = true;
                return 0;
            }
        }
  
        mbSuccess = false;
        return 1;
    }
   
   
    /**
     * Runs on the UI thread after doInBackground; it ignores the result argument and picks the
     * message id from mbSuccess alone. Without a handler nothing is reported.
     */
    @Override
    protected void onPostExecute(Long result)
    {
        if (mMessageHandler != null)
        {
            if (mbSuccess)
                mMessageHandler.sendEmptyMessage(R.id.image_processing_finish);
            else
                mMessageHandler.sendEmptyMessage(R.id.image_processing_fail);
        }
    }
}
