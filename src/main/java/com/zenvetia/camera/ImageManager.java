/*
 * Static helpers for saving captured pictures and querying the media store. addImage writes either
 * a Bitmap or raw JPEG bytes to a directory and reports a rotation through a one-slot array. It
 * then sends a message to the Camera's static handler, with an id that depends on dock mode, and
 * may rotate the saved file through a native call. getBucketId derives the id form used for the
 * camera folder. ImageListParam carries list-query settings across a Parcel, and
 * isMediaScannerScanning asks the scanner URI which volume is active.
 */
package com.zenvetia.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageManager {
    private static final String TAG = "Camera";

    public static final int INCLUDE_IMAGES = 1;
    public static final int INCLUDE_VIDEOS = 4;

    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;
    
	/**
	 * Private so the class is used only through its static members.
	 */
	private ImageManager() {
	}
	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	// The bucket id is the hash of the lower-cased folder path.
    public static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }
	/**
	 * Must stay below CAMERA_IMAGE_BUCKET_NAME because static initializers run in textual order.
	 * Placed earlier, it would hash a still-null path and fail during class loading.
	 */
	public static final String CAMERA_IMAGE_BUCKET_ID =
            getBucketId(ImageManager.CAMERA_IMAGE_BUCKET_NAME);
	
    /**
     * mkdir creates only the last folder level, so this fails, logs and returns if DCIM itself is
     * absent.
     */
    public static void ensureOSXCompatibleFolder() {
        String folderPath = Environment.getExternalStorageDirectory().toString()
                + "/DCIM/100ANDRO";
        File f = new File(folderPath);
        if ((!f.exists()) && (!f.mkdir())) {
            Log.e(TAG, "create NNNAAAAA file: " + f.getPath() + " failed");
            return;
        }
    }
	
	public static void addImage(ContentResolver aContentResolver, String aTitle, long aDateTaken,
            String aDirectory, String aFilename, Bitmap aSource, byte[] aJpegData,
            int[] aDegree, int picRotate) {
		// path names the written file for EXIF reading and native rotation. An empty directory
		// makes it the bare filename.
		String path = aDirectory + '/' + aFilename;
        if (aDirectory != null) {
            if (aDirectory.length() == 0) {
                path = aFilename;
            }
        }  
        
        OutputStream outputStream = null; 
        try {
        	File dir = new File(aDirectory);
            if (!dir.exists()) dir.mkdirs();
            File file = new File(aDirectory, aFilename);
            outputStream = new FileOutputStream(file);
            // A Bitmap takes priority over the byte array and is re-encoded at quality 100. The
            // orientation is reported as 0 rather than read from the new file.
            if(aSource != null) {
            	aSource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            	aDegree[0] = 0;
            } else {
            	outputStream.write(aJpegData);
            	// aDegree is an output parameter and needs at least one slot. This reads the tag
            	// back from the bytes just written under path.
            	aDegree[0] = getExifOrientation(path);
            }
        } catch (FileNotFoundException ex) {
            // Write errors are only logged. Execution goes on, so the handler message below is
            // sent whether or not the file was saved.
            Log.w(TAG, ex);
        } catch (IOException ex) {
            Log.w(TAG, ex);
        } finally {
            Util.closeSilently(outputStream);
        }
        // Camera.mIsDock picks the message id, and Camera.mAddPageFinishHandler must be non-null
        // when this runs.
        if(!Camera.mIsDock) {
        	Message msg = new Message();
            msg.what = R.id.camera_save_pic_dialog;
            Camera.mAddPageFinishHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = R.id.change_save_image_name;
            Camera.mAddPageFinishHandler.sendMessage(msg);
        }
        
        // Rotate the saved JPEG in place when a rotation was requested.
        if (picRotate != 0) {
            // The file is read back whole and handed to native code together with its path as
            // bytes.
            JNISDK.JpegBufferRotation(ImageProcessingLib.getJpegBuffer(path), picRotate, path.getBytes());
        }
	}
	/**
	 * Read the exif orientation tag from a JPEG file.
	 */
	public static int getExifOrientation(String filepath) {
        // Stays 0 when the file cannot be parsed, the tag is absent, or the tag holds any value
        // other than the three rotations, such as ORIENTATION_NORMAL or a mirrored value.
        int degree = 0;
        ExifInterface exif = null;
        
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e(TAG, "cannot read exif", ex);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        degree = 90;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        degree = 180;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        degree = 270;
                        break;
                    }
                }
                
            }
        }
    
        return degree;
    }
    
	/**
	 * Ordinals are written into parcels, so reordering these constants changes what an
	 * already-written parcel decodes to.
	 */
	public enum DataLocation {
        NONE, INTERNAL, EXTERNAL, ALL
    }
   
    /**
     * writeToParcel and the Parcel constructor must read and write the same fields in the same
     * order. The sequence is location, inclusion, sort, bucket id, empty flag.
     */
    public static class ImageListParam implements Parcelable {
        public DataLocation mLocation;      // where the store is located
        public int mInclusion;              // inclusion filter
        public int mSort;
        public String mBucketId;
        public boolean mIsEmptyImageList = false;

        public ImageListParam() {}

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // mLocation must be set before writing, because ordinal() is called on it.
            out.writeInt(mLocation.ordinal());
            out.writeInt(mInclusion);
            out.writeInt(mSort);
            out.writeString(mBucketId);
            // The boolean travels as 1 or 0, and the reader treats any non-zero value as true.
            out.writeInt(mIsEmptyImageList ? 1 : 0);
        }

        public static final Parcelable.Creator<ImageListParam> CREATOR
                = new Parcelable.Creator<ImageListParam>() {
            public ImageListParam createFromParcel(Parcel in) {
                return new ImageListParam(in);
            }

            public ImageListParam[] newArray(int size) {
                return new ImageListParam[size];
            }
        };

        private ImageListParam(Parcel in) {
            // Maps the stored ordinal back by index. For example, 2 becomes EXTERNAL.
            mLocation = DataLocation.values()[in.readInt()];
            mInclusion = in.readInt();
            mSort = in.readInt();
            mBucketId = in.readString();
            mIsEmptyImageList = (in.readInt() != 0);
        }

        @Override
        public String toString() {
            return String.format("ImageListParam{loc=%s,inc=%d,sort=%d,bucket=%s,empty=%b}",
                    mLocation, mInclusion, mSort, mBucketId, mIsEmptyImageList);
        }

        /**
         * 0 means the parcel carries no file descriptors.
         */
        public int describeContents() {
            return 0;
        }
        
       
    }
    
    /**
     * Returns null for a null resolver or an UnsupportedOperationException, so every caller must
     * null-check the cursor.
     */
    private static Cursor query(ContentResolver aContentResolver, Uri aUri, String[] aProjection,
            String aSelection, String[] aSelectionArgs, String aSortOrder) {
        try {
            if (aContentResolver != null) {
                return aContentResolver.query(aUri, aProjection, aSelection, aSelectionArgs,
                        aSortOrder);
            }
        } catch (UnsupportedOperationException ex) {
            // ignore
        }
        return null;
    }
    
    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        
        Cursor cursor = query(cr, MediaStore.getMediaScannerUri(),
                new String[] {MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
        
        if (cursor != null) {
           // Counts as scanning only when exactly one row comes back and its volume column equals
           // "external".
           if (cursor.getCount() == 1) {
               cursor.moveToFirst();
               result = "external".equals(cursor.getString(0));
           }
           cursor.close();
        }
       
        return result;
    }
}
