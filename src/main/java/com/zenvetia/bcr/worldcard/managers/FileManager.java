/*
 * Works out the app's folder tree on external storage and keeps it in mutable static path fields,
 * creates those folders, and copies a single database file between the app's private databases
 * folder and the tmp folder to back it up or restore it. initDir only computes the paths, while
 * createDirs(Context) computes them from the current SDCARD_PATH and also creates the folders. The
 * backup methods all build their path from TEMP_PATH. TEMP_PATH starts as an empty string, so one
 * of the two setup methods has to run first; otherwise the backup path is just the bare file name.
 * Helpers cover media scanning, size formatting and the mount state.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileManager {
    private static final String TAG = "FileManager";
    /**
     * Defaults to the platform's external storage root. It is not final because initDir replaces
     * it with the folder stored in preferences.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final String DATA_PATH = Environment.getDataDirectory().getAbsolutePath() + File.separator;
    public static final String DCIM_PATH = 
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;  
    
    /**
     * These paths stay empty until initDir or createDirs(Context) fills them. Each one ends with a
     * separator so that a file name can be appended directly.
     */
    public static String ROOT_PATH = "";
    public static String THUMBNAILS_PATH = "";
    public static String IMAGES_PATH = "";
    public static String BITMAPS_PATH = "";
    public static String TEMP_PATH = "";
    public static String BACKUP_PATH = "";
    public static String WCXF_PATH = "";
    public static String V_CARD_PATH = "";
    public static String CSV_PATH = "";
    public static String PRIVATE_ROOT_PATH = "";
    public static String PRIVATE_DB_PATH = "";
    public static String PRIVATE_LIB_PATH = "";     
        

    public static void initDir(Context aContext) {
        // A trailing separator is added to the stored preference path, so every derived path below
        // is a plain concatenation.
        SDCARD_PATH = AppPreferenceManager.getCardDataPathValue(aContext) + File.separator;
        ROOT_PATH = SDCARD_PATH + getAppDirName(aContext) + File.separator;
        THUMBNAILS_PATH = ROOT_PATH + "thumbnails" + File.separator;
        IMAGES_PATH = ROOT_PATH + "images" + File.separator;
        BITMAPS_PATH = ROOT_PATH + "bitmap" + File.separator;
        TEMP_PATH = ROOT_PATH + "tmp" + File.separator;
        BACKUP_PATH = ROOT_PATH + "backup" + File.separator;
        WCXF_PATH = ROOT_PATH + "wcxf" + File.separator;
        V_CARD_PATH = ROOT_PATH + "vCard" + File.separator;
        CSV_PATH = ROOT_PATH + "csv" + File.separator;
        // The private paths point into the app's own data folder and do not depend on the chosen
        // storage root.
        PRIVATE_ROOT_PATH = aContext.getApplicationContext().getApplicationInfo().dataDir + File.separator; 
        PRIVATE_DB_PATH = PRIVATE_ROOT_PATH + "databases" + File.separator;
        PRIVATE_LIB_PATH = PRIVATE_ROOT_PATH + "bcr" + File.separator;
    }
    
    /**
     * Unlike the createDirs overload, this method inserts a separator after aRootPath, so the
     * caller passes a root without a trailing one.
     */
    public static String targetDir(Context aContext, String aRootPath) {
        return aRootPath + File.separator + getAppDirName(aContext) + File.separator;
    }
    
    /**
     * Builds the same tree as createDirs(Context) under a caller-given root and leaves the static
     * fields unchanged. aPath is concatenated directly, so it must already end with a separator.
     */
    public static void createDirs(Context aContext, String aPath) {
        String rootPath = aPath + getAppDirName(aContext)+ File.separator;
        String thumbnailsPath = rootPath + "thumbnails" + File.separator;
        String imagePath = rootPath + "images" + File.separator;
        String bitmapPath = rootPath + "bitmap" + File.separator;
        String tempPath = rootPath + "tmp" + File.separator;
        String backupPath = rootPath + "backup" + File.separator;
        String wcxfPath = rootPath + "wcxf" + File.separator;
        String vcardPath = rootPath + "vCard" + File.separator;
        String csvPath = rootPath + "csv" + File.separator;
        
        createDir(thumbnailsPath);
        createDir(imagePath);
        createDir(bitmapPath);
        createDir(tempPath);
        createDir(backupPath);
        createDir(wcxfPath);
        createDir(vcardPath);
        createDir(csvPath);
        
        // A .nomedia file tells the platform media scanner to skip a folder. Only thumbnails,
        // images and tmp get one; the other folders stay visible to scanning.
        createNomediaFile(thumbnailsPath);
        createNomediaFile(imagePath);
        createNomediaFile(tempPath);
    }
    
    public static void createDirs(Context aContext) {
        // Uses whatever SDCARD_PATH holds now: either the external storage default or the value
        // that initDir last set.
        ROOT_PATH = SDCARD_PATH + getAppDirName(aContext)+ File.separator;
        THUMBNAILS_PATH = ROOT_PATH + "thumbnails" + File.separator;
        IMAGES_PATH = ROOT_PATH + "images" + File.separator;
        BITMAPS_PATH = ROOT_PATH + "bitmap" + File.separator;
        TEMP_PATH = ROOT_PATH + "tmp" + File.separator;        
        BACKUP_PATH = ROOT_PATH + "backup" + File.separator;
        WCXF_PATH = ROOT_PATH + "wcxf" + File.separator;
        V_CARD_PATH = ROOT_PATH + "vCard" + File.separator;
        CSV_PATH = ROOT_PATH + "csv" + File.separator;
        
        createDir(THUMBNAILS_PATH);
        createDir(IMAGES_PATH);
        createDir(BITMAPS_PATH);
        createDir(TEMP_PATH);
        createDir(BACKUP_PATH);
        createDir(WCXF_PATH);
        createDir(V_CARD_PATH);
        createDir(CSV_PATH);
        
        createNomediaFile(THUMBNAILS_PATH);
        createNomediaFile(IMAGES_PATH);
        createNomediaFile(TEMP_PATH);
        
        PRIVATE_ROOT_PATH = aContext.getApplicationContext().getApplicationInfo().dataDir + File.separator; 
        PRIVATE_DB_PATH = PRIVATE_ROOT_PATH + "databases" + File.separator;
        PRIVATE_LIB_PATH = PRIVATE_ROOT_PATH + "bcr" + File.separator;
    }
    
    public static void createNomediaFile(String aPath) {
        final String targetPath = aPath + ".nomedia";
        File targetFile =  new File(targetPath);
        // An existing marker is left alone, so calling this again does nothing. A failed create is
        // only printed and never reported to the caller.
        if ( targetFile != null && !targetFile.exists() ) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * With aIsBackupMode true, the private database is copied into TEMP_PATH; with false, the copy
     * in TEMP_PATH overwrites the private database. The method returns false when the default
     * external storage root is not writable or when any step throws, for example a missing source
     * file. Note that the check looks at the platform root, not SDCARD_PATH.
     */
    public static boolean backupDatabase(Context aContext, boolean aIsBackupMode) {
      try {
          
          if ( Environment.getExternalStorageDirectory().canWrite() ) {
              
              String sourcePath = aContext.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard.sqlite";
              String targetPath = TEMP_PATH + "worldcard.sqlite";
              
              if ( !aIsBackupMode ) {
                  sourcePath = TEMP_PATH + "worldcard.sqlite";
                  targetPath = aContext.getFilesDir().getParent() + File.separator + "databases" + File.separator + "worldcard.sqlite";
              }
              
              File sourceFile =  new File(sourcePath);
              File targetFile =  new File(targetPath);
              
              // Creating the target as a folder also creates its parents; it is removed again right below
              if ( targetFile != null && !targetFile.exists() ) {
                  targetFile.mkdirs();
              }
              
              if ( targetFile != null && targetFile.exists() ) {
                  targetFile.delete();
              }
              
              FileChannel sourceFileChannel = null;
              FileChannel targetFileChannel = null;
              try {
                  // The whole source is written from position 0 into a freshly emptied target, so
                  // the result is an exact byte copy.
                  sourceFileChannel = new FileInputStream(sourceFile).getChannel();
                  targetFileChannel = new FileOutputStream(targetFile).getChannel();
                  
                  targetFileChannel.transferFrom(sourceFileChannel, 0, sourceFileChannel.size());
              } finally {
                  // The nested finally closes the target channel even if closing the source
                  // throws.
                  try {
                      if ( sourceFileChannel != null ) {
                          sourceFileChannel.close();
                      }
                  } finally {
                      if ( targetFileChannel != null ) {
                          targetFileChannel.close();
                      }
                  }
              }
              
              // The target path is passed to the media scanner in both directions, restores
              // included.
              callMediaScanner(aContext, new String[]{targetPath});
              return true;
          } else {
              return false;
          }
      } catch (Exception e) {
          e.printStackTrace();
          Log.d(TAG, "Exception: " + e.getMessage());
          return false;
      }
      
    }
    
    /**
     * Reports false both when the copy is absent and when external storage is not writable, so the
     * two cases look the same to the caller.
     */
    public static boolean hasBackupDatabase(Context aContext) {
      try {
          if ( Environment.getExternalStorageDirectory().canWrite() ) {              
              String targetPath = TEMP_PATH + "worldcard.sqlite";
              File targetFile =  new File(targetPath);
              if ( targetFile != null ) {
                  return targetFile.exists();
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
          Log.d(TAG, "Exception: " + e.getMessage());
      }
      return false;
    }
    
    /**
     * Returns true even when no copy existed, as long as storage is writable. The scan afterwards
     * runs on the path whether or not a file was there.
     */
    public static boolean deleteBackupDatabase(Context aContext) {
        try {
          if ( Environment.getExternalStorageDirectory().canWrite() ) {              
              String targetPath = TEMP_PATH + "worldcard.sqlite";
              File targetFile =  new File(targetPath);
              if ( targetFile != null && targetFile.exists() ) {
                  targetFile.delete();
              }
              callMediaScanner(aContext, new String[]{targetPath});
              return true;
          } else {
              return false;
          }
      } catch (Exception e) {
          e.printStackTrace();
          Log.d(TAG, "Exception: " + e.getMessage());
          return false;
      }
    }
    
    public static void callMediaScanner(Context aContext, String[] aPaths) {
        // A null MIME-type array lets the scanner infer each type from the file extension.
        // Scanning is asynchronous, so this method returns before the listener runs, and the
        // listener only logs.
        MediaScannerConnection.scanFile(aContext, aPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, "onScanCompleted path = " + path);            
                Log.i(TAG, "onScanCompleted uri = " + uri);
            }
        });
    }
    
    public static boolean createDir(String aDirPath) {
        File dir = new File(aDirPath);
        // The result is also true when a plain file, not a folder, already exists at that path.
        return dir.exists() || dir.mkdirs();
    }
    
    /**
     * Maps the installed package name to its storage folder name, with a default folder when
     * nothing matches. The exact-match test for the first Japanese variant must come before the
     * Japanese prefix test, which would also match it. Exact matches ignore case, but prefix tests
     * are case-sensitive.
     */
    public static String getAppDirName(Context aContext){
        return 
          aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.chinese") ? "worldcard_mobile_ch":
          aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.kddi") == 0 ? "worldcard_mobile_jp_kddi":
          aContext.getApplicationInfo().packageName.startsWith("com.zenvetia.bcr.worldcard.japanese") ? "worldcard_mobile_jp":
          aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean") == 0 ? "worldcard_mobile_ksc":
          aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.tstore") == 0 ? "worldcard_mobile_ksc_ts":
          aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.ozstore") == 0 ? "worldcard_mobile_ksc_os":
          aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.amazon.lite") == 0 ? "worldcard_mobile_amazon":
              "worldcard_mobile";
    }
    
    /**
     * Picks the largest unit below which the size falls and formats it to two decimals using the
     * default locale. For example, 1023 gives "1023 bytes", 1536 gives 1536/1024 = 1.5, which is
     * "1.50 KB", and 3145728 gives "3.00 MB". Negative sizes fall into the bytes branch.
     */
    public static String getFileSizeString(long aSize) {
        if ( aSize < 1024 ) {
            return aSize + " bytes";
        } else if ( aSize < 1024 * 1024 ) {
            return String.format("%.2f", ((double) aSize/1024)) + " KB";
        } else if ( aSize < 1024 * 1024 * 1024) {
            return String.format("%.2f", ((double) aSize/(1024*1024))) + " MB";
        } else {
            return String.format("%.2f", ((double) aSize/(1024 * 1024 * 1024))) + " GB";
        }
    }
    
    public static boolean hasMountedSDCard() {
        // Only the fully mounted state counts, so a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;            
        }
        return false;
    }
}
