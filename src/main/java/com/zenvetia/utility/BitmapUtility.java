/*
 * Static helpers that write JPEG bytes or bitmaps to files, decode byte arrays at a sample size,
 * and pick power-of-two display ratios. The two loaders look up the picked image's _data path
 * through the content resolver and reject it when EXIF cannot be read. They also reject it when
 * the EXIF width or height is too small. Each then derives a ratio from image size against screen
 * size and stores it in a Global field. Only content-scheme URIs are then read into entry 0 of the
 * CardInfoList singleton, creating that entry when the list is empty.
 */
package com.zenvetia.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.CardInfo;
import com.zenvetia.bcr.worldcard.model.CardInfoList;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtility
{
  /**
   * Writes the bytes unchanged, replacing any existing file; closing the buffered stream flushes
   * it into the file.
   */
  public static void saveJpeg2JpegFile(byte[] jpegData, String fileName)
    throws Exception
  {
    OutputStream outputstream = new FileOutputStream(fileName);
    BufferedOutputStream fileStream = new BufferedOutputStream(outputstream);
    fileStream.write(jpegData, 0, jpegData.length);
    fileStream.close();
    outputstream.close();
  }

  /**
   * Quality 100 is the highest JPEG quality Bitmap.compress accepts.
   */
  public static void saveBitmap2JpegFile(Bitmap pic, String fileName)
    throws Exception
  {
    OutputStream outputstream = new FileOutputStream(fileName);
    BufferedOutputStream fileStream = new BufferedOutputStream(outputstream);
    pic.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
    fileStream.close();
    outputstream.close();
  }

  /**
   * PNG is lossless, so Bitmap.compress ignores the quality value here.
   */
  public static void saveBitmap2PngFile(Bitmap pic, String fileName)
    throws Exception
  {
    OutputStream outputstream = new FileOutputStream(fileName);
    BufferedOutputStream fileStream = new BufferedOutputStream(outputstream);
    pic.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
    fileStream.close();
    outputstream.close();
  }

  /**
   * inSampleSize shrinks each side by the ratio, so a ratio of 4 decodes about a quarter of the
   * width and height. The decoder returns null when the bytes cannot be decoded.
   */
  public static Bitmap loadBitmapFromData(byte[] data, int ratio)
    throws Exception
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = ratio;
    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
  }

  /**
   * True only when the row's _data path ends in JPG or JPEG, in any letter case. A null cursor,
   * no row or no path gives false.
   */
  public static boolean IsJpgFormat(ContentResolver aContentResolver, Uri aUri)
  {
    String[] projection = new String[1];
    projection[0] = "_data";
    Cursor cursor = aContentResolver.query(aUri, projection, null, null, null);
    if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
    {
      String filename = cursor.getString(0).toUpperCase();
      if ((filename.endsWith("JPG")) || (filename.endsWith("JPEG")))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null for no cursor, no row or path, a non-JPEG path or an unreadable file.
   */
  public static ExifInterface ShowExifInfo(ContentResolver aContentResolver, Uri aUri)
  {
    String[] projection = new String[1];
    projection[0] = "_data";
    Cursor cursor = aContentResolver.query(aUri, projection, null, null, null);
    ExifInterface exif = null;
    if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
    {
      String filename = cursor.getString(0).toUpperCase();
      exif = null;

      if ((filename.endsWith("JPG")) || (filename.endsWith("JPEG")))
      {
        try
        {
          // The original-case path is opened, since the upper-cased copy served only the suffix
          // test.
          exif = new ExifInterface(cursor.getString(0));
        }
        catch (IOException e)
        {
          exif = null;
        }
      }
    }

    return exif;
  }

  /**
   * Returns true at once when the intent carries no URI, and true for a non-content scheme after
   * only the ratio is set. It returns false, after a toast, when EXIF is missing, either side is
   * below 64, or reading throws.
   */
  public static boolean doLoadPhotoJpgFile(Activity activivy, Intent data)
  {
    Uri imageUri = data.getData();
    if (imageUri == null)
      return true;

    ExifInterface exif = ShowExifInfo(activivy.getContentResolver(), imageUri);
    if (exif == null)
    {
      Toast.makeText(activivy, activivy.getResources().getString(R.string.ids_msg_loadpicture_failed), Toast.LENGTH_SHORT).show();
      return false;
    }

    int[] imageSize = new int[2];

    // Dimensions come from the EXIF width and length tags, not from decoding the image.
    imageSize[0] = Integer.valueOf(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)).intValue();
    imageSize[1] = Integer.valueOf(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)).intValue();
    if ((imageSize[0] < 64) || (imageSize[1] < 64))
    {
      Toast.makeText(activivy, activivy.getResources().getString(R.string.ids_msg_loadpicture_failed), Toast.LENGTH_SHORT).show();
      return false;
    }

    int[] screenSize = new int[2];
    screenSize[0] = imageSize[0];
    screenSize[1] = imageSize[1];
    // Without a WindowManager the screen size stays equal to the image size, which gives ratio 1.
    WindowManager wm = (WindowManager)activivy.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null)
    {
      screenSize[0] = wm.getDefaultDisplay().getWidth();
      screenSize[1] = wm.getDefaultDisplay().getHeight();
    }

    double widthRatio = (double)imageSize[0] / screenSize[0];
    double heightRatio = (double)imageSize[1] / screenSize[1];
    // For example, 3264x2448 on a 720x1280 screen gives 4.53 and 1.91, and the larger value rounds
    // up to 5.
    int ratio = (int)Math.ceil(Math.max(widthRatio, heightRatio));

    // largest power of two not above the ratio
    int i = 1;
    while (ratio >= (int)Math.pow(2.0D, i))
      i++;
    // For ratio 5 the loop stops at i = 3, so 4 is stored; ratio 1 stops at i = 1 and stores 1.
    Global.mShowPhotoRatio = (int)Math.pow(2.0D, i - 1);

    if ("content".equals(imageUri.getScheme()))
    {
      try
      {
        InputStream in = activivy.getContentResolver().openInputStream(imageUri);
        // Creates entry 0 when the list is empty so that get(0) succeeds, sized from the stream's
        // available byte count.
        if (CardInfoList.getInstance().size() == 0)
          CardInfoList.getInstance().newObjectToSelf(in.available());
        CardInfo info = CardInfoList.getInstance().get(0);
        // available() stands for the file size here. Above 8388608 bytes the photo buffer is
        // cleared and nothing is read, yet the method still returns true.
        if (in.available() > 8388608)
        {
          info.jpegPhoto = null;
        }
        else
        {
          // A photo picked before in the same edit leaves a buffer of its own size.
          if (info.jpegPhoto == null || info.jpegPhoto.length != in.available())
            CardInfoList.getInstance().newPhotoFormPick(0, in.available());
          int offset = 0;
          while (in.available() > 0)
          {
            // The length passed shrinks as offset grows, so no read runs past the buffer. The loop
            // ends when the stream reports nothing left or a read returns no bytes.
            int read = in.read(info.jpegPhoto, offset, info.jpegPhoto.length - offset);
            if (read <= 0) {
              break;
            }
            offset += read;
          }
        }
        in.close();
      }
      catch (IOException ex)
      {
        Toast.makeText(activivy, activivy.getResources().getString(R.string.ids_msg_loadpicture_failed), Toast.LENGTH_SHORT).show();
        return false;
      }
    }
    return true;
  }

  /**
   * Card-image loader: it requires both EXIF sides above 600 and sets Global.mKerenlRatio from the
   * pixel count. It sets Global.mShowRatio from the screen fit, then reads the bytes into jpegCard
   * of entry 0. The return values follow the same cases as doLoadPhotoJpgFile.
   */
  public static boolean doLoadJpgFile(Activity activivy, Intent data)
  {
    boolean flag = true;
    Uri imageUri = data.getData();
    if (imageUri != null)
    {
      ExifInterface exip = ShowExifInfo(activivy.getContentResolver(), imageUri);
      if (exip == null)
      {
        Toast.makeText(activivy, activivy.getResources().getString(R.string.ids_msg_loadpicture_failed), Toast.LENGTH_SHORT).show();
        flag = false;

        return flag;
      }

      int imgw = Integer.valueOf(exip.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)).intValue();
      int imgh = Integer.valueOf(exip.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)).intValue();
      int img_resolution = imgw * imgh;

      // Rejects the image when either side is 600 or less: 601x601 passes, while 600x2000 fails.
      if ((imgw <= 600) || (imgh <= 600))
      {
        Toast.makeText(activivy, activivy.getResources().getString(R.string.ids_msg_loadpicture_failed), Toast.LENGTH_SHORT).show();
        flag = false;

        return flag;
      }

      // Pixel-count bands: up to 2490368 gives 1, up to 6371328 gives 2, and anything larger gives
      // 4. For example, 2048x1536 = 3145728 falls in the middle band and gives 2.
      if (img_resolution <= 2490368)
        Global.mKerenlRatio = 1;
      else if (img_resolution <= 6371328)
        Global.mKerenlRatio = 2;
      else {
        Global.mKerenlRatio = 4;
      }
      int[] wh = new int[2];
      wh[0] = imgw;
      wh[1] = imgh;
      WindowManager wm = (WindowManager)activivy.getSystemService(Context.WINDOW_SERVICE);
      if (wm != null)
      {
        wh[0] = wm.getDefaultDisplay().getWidth();
        wh[1] = wm.getDefaultDisplay().getHeight();
      }
      double reswidth = (double)imgw / wh[0];
      double resheight = (double)imgh / wh[1];
      int ratio = (int)Math.ceil(Math.max(reswidth, resheight));

      // Loops until 2^i exceeds ratio, which happens on the first pass when ratio is 1. All
      // remaining work happens inside that exit branch, so the loop body runs it once.
      for (int i = 1; ; ++i)
      {
        int pow = (int)Math.pow(2.0D, i);

        if (ratio < pow) {
          Global.mShowRatio = (int)Math.pow(2.0D, i - 1);
          if ("content".equals(imageUri.getScheme()))
          {
            try
            {
              InputStream in = activivy.getContentResolver().openInputStream(imageUri);
              if (CardInfoList.getInstance().size() == 0)
                CardInfoList.getInstance().newObjectToSelf(in.available());
              Utility.getBuildDateInfo();
              CardInfo info = CardInfoList.getInstance().get(0);
              // Resets the entry's rotation to 0 and sets its recogLang from PreferenceInfo before
              // any bytes are read.
              info.imageRotateDir = 0;
              info.recogLang = PreferenceInfo.getInstance().readRecogLang(activivy);
              // Unlike the photo loader, this one does not reallocate jpegCard before reading;
              // bytes go into the buffer entry 0 already holds.
              if (in.available() > 8388608)
              {
                info.jpegCard = null;
              }
              else
              {
                int offset = 0;
                while (in.available() > 0)
                {
                  int read = in.read(info.jpegCard, offset, info.jpegCard.length - offset);
                  if (read <= 0) {
                    break;
                  }
                  offset += read;
                }
              }
              in.close();
            }
            catch (IOException ex)
            {
              Toast.makeText(activivy, activivy.getResources().getString(R.string.ids_msg_loadpicture_failed), Toast.LENGTH_SHORT).show();
              flag = false;

              return flag;
            }
          }
          // Reached for any scheme; flag is still true here, because every failure path returned
          // early.
          return flag;
        }
      }
    }
    // Reached only when the intent has no URI.
    return true;
  }

  /**
   * Applies the same power-of-two fit to given dimensions without touching Global. With no
   * WindowManager the screen counts as 1x1, so 640x480 gives ratio 640 and returns 512. Zero
   * dimensions give ratio 0 and return 1.
   */
  public static int getShowRatio(Activity aActivity, int aWidth, int aHeight)
  {
    int[] imageSize = new int[2];
    imageSize[0] = aWidth;
    imageSize[1] = aHeight;
    int[] screenSize = new int[2];

    screenSize[0] = 1;
    screenSize[1] = 1;
    WindowManager wm = (WindowManager)aActivity.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null)
    {
      screenSize[0] = wm.getDefaultDisplay().getWidth();
      screenSize[1] = wm.getDefaultDisplay().getHeight();
    }

    double reswidth = (double)imageSize[0] / screenSize[0];
    double resheight = (double)imageSize[1] / screenSize[1];

    int ratio = (int)Math.ceil(Math.max(reswidth, resheight));

    for (int i = 1; ; ++i)
    {
      int pow = (int)Math.pow(2.0D, i);

      if (ratio < pow) {
        return (int)Math.pow(2.0D, i - 1);
      }
    }
  }
}
