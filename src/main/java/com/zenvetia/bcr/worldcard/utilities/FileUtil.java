package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.cardviewer.CommonUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private static long mSizeBeforeCompressing = 0;
    private static long mSizeOfCompressed = 0;

    /**
     * Comparator to sort files by name.
     */
    private static Comparator<? super File> FileComparatorByName = new Comparator<File>() {
        @Override
        public int compare(File aFile1, File aFile2) {
            return String.valueOf(aFile1.getName()).compareTo(
                    aFile2.getName());
        }
    };

    /**
     * Orders files by last-modified time, newest first. A later timestamp returns -1.
     */
    private static Comparator<? super File> FileComparatorByLMT = new Comparator<File>() {
        @Override
        public int compare(File aFile1, File aFile2) {
            long lmt1 = aFile1.lastModified();
            long lmt2 = aFile2.lastModified();
            if (lmt1 > lmt2) {
                return -1;
            } else if (lmt1 == lmt2) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Return true if the specified file exists, otherwise, return false.
     *
     */
    public static boolean isFileExists(File aFilePath) {
        return aFilePath != null && aFilePath.exists();
    }

    /**
     * Return true if the specified file exists, otherwise, return false.
     *
     */
    public static boolean isFileExists(String aFilePath) {
        // An empty path is treated as not existing without creating a File.
        return aFilePath != null && aFilePath.length() > 0 && isFileExists(new File(aFilePath));
    }

    /**
     * Return true if the specified file is readable, otherwise, return false.
     *
     */
    public static boolean isReadableFile(File aFile) {
        if (isFileExists(aFile)) {
            try {
                //- Find file length.
                long lFileLength = aFile.length();
                if (lFileLength <= Long.MAX_VALUE) {
                    return true;
                }

                throw new IOException("Could not completely read file " + aFile.getName() +
                        " as it is too long (" + lFileLength +
                        " bytes, max supported " + Long.MAX_VALUE + ").");

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Return true if the specified file is readable, otherwise, return false.
     *
     */
    public static boolean isReadableFile(String aFilePath) {
        return isReadableFile(new File(aFilePath));
    }

    /**
     * Return the size of the available space on a file system.
     *
     * @return the number of available bytes on the file system.
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableStorageSpace(String aFilePath) {
        // A missing directory is created first so StatFs is given a path that exists.
        if (!isFileExists(aFilePath)) {
            File lFolder = new File(aFilePath);
            if (lFolder != null) {
                lFolder.mkdirs();
            }
        }

        final StatFs statFs = new StatFs(aFilePath);
        long blockSize = 0;
        long availableBlocks = 0;

        // The long variants exist from API 18; older releases only offer the int getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        } else {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        }
        // The result is the number of free blocks times the block size. For example, 250,000
        // blocks of 4096 bytes = 1,024,000,000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * Rename a file.
     *
     * @param aSrcPath Source file to be renamed.
     * @param aDstPath Target file to be renamed.
     */
    public static void renameFile(String aSrcPath, String aDstPath) {
        //- Find source file.
        File lSrcFile = new File(aSrcPath);

        //- Find destination file.
        File lDstFile = new File(aDstPath);

        // The result of renameTo is not reported; the caller cannot tell whether the rename
        // happened.
        if (lSrcFile != null && lSrcFile.exists()) {
            lSrcFile.renameTo(lDstFile);
        }
    }

    /**
     * Copy a source file to the destination file.
     *
     * @return True if target file is written; otherwise false.
     */
    public static boolean copyFile(File aSrcFile, File aDstFile) {
        FileOutputStream iostream = null;
        boolean isSuccessful = false;

        try {
            // The whole source is read into memory before the destination is opened.
            final byte[] lData = readBytesFromFile(aSrcFile);
            if (lData == null) {
                return false;
            }
            iostream = new FileOutputStream(aDstFile);
            iostream.write(lData);
            isSuccessful = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException: " + e.getMessage());
        } finally {
            if (iostream != null) {
                try {
                    iostream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "IOException: " + e.getMessage());
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Copy a source file to the destination file.
     *
     * @return True if target file is written; otherwise false.
     */
    public static boolean copyFile(String aSrcPath, String aDstPath) {
        if (aSrcPath == null || aDstPath == null) {
            return false;
        }

        File aSrcFile = new File(aSrcPath);
        File aDstFile = new File(aDstPath);

        // An existing destination is never overwritten; the copy is refused instead.
        if (isFileExists(aSrcFile) && !isFileExists(aDstPath)) {
            if (copyFile(aSrcFile, aDstFile)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copy one file to another file, resizing it when the image is too large.
     *
     * @param sourceFile      : string of path before resize
     * @param DestinationFile :string of path after resize
     * @return true: copy file successful, false: copy file fail
     */
    public static boolean copyFileForResize(String sourceFile,
                                            String DestinationFile) {

        boolean isSuccess = true;
        FileInputStream lSrcFile = null;
        FileOutputStream lDestinationFile = null;
        BitmapFactory.Options options = BitmapUtils.getSizeOptions(sourceFile);
        // The image is copied unchanged only when no downsampling is needed and it has at most
        // 2,000,000 pixels. For example, 1600x1200 = 1,920,000 is copied, while 2000x1500 =
        // 3,000,000 goes to the resize branch.
        int ratio = BitmapUtil.computeSampleSize(options.outWidth, options.outHeight,
                1600, 1200);

        if (ratio <= 1 && options.outWidth
                * options.outHeight <= 2000000) {

            try {
                lSrcFile = new FileInputStream(sourceFile);
                if (lSrcFile == null) {
                    isSuccess = false;
                } else {
                    // The second argument disables append mode, so an existing destination file
                    // is replaced rather than added to.
                    lDestinationFile = new FileOutputStream(DestinationFile,
                            false);

                    if (lDestinationFile == null) {
                        if (lDestinationFile != null) {
                            lDestinationFile.close();
                        }
                        lSrcFile.close();
                        lSrcFile = null;
                        isSuccess = false;
                    } else {
                        if (!CommonUtility.copyFile(lSrcFile, lDestinationFile)){
                            isSuccess = false;

                            lDestinationFile.close();
                            lSrcFile.close();
                        }else{

                            lDestinationFile.close();
                            lSrcFile.close();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                try {
                    if (lSrcFile != null) {
                        lSrcFile.close();
                    }
                    if (lDestinationFile != null) {
                        lDestinationFile.close();
                    }
                    isSuccess = false;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        } else {
            // Both paths are passed as bytes in the platform default charset. isSuccess is left
            // true on this branch.
            JNISDK.JpegFileResize(sourceFile.getBytes(), ratio, 1600, DestinationFile.getBytes());
        }
        return isSuccess;
    }

    /**
     * Delete a file.
     *
     * @return True if the file is deleted; otherwise false.
     */
    public static boolean deleteFile(File aFile) {
        boolean lbRet = false;
        if (isFileExists(aFile)) {
            // Children are deleted first because a directory must be empty before it can be
            // deleted.
            if (aFile.isDirectory()) {
                File objects[] = aFile.listFiles();
                for (File obj : objects) {
                    deleteFile(obj);
                }
            }
            // The result reflects only this file or directory, not whether every child was
            // deleted.
            lbRet = aFile.delete();
        }
        return lbRet;
    }

    /**
     * Delete a file.
     *
     * @return True if the file is deleted; otherwise false.
     */
    public static boolean deleteFile(String aFilePath) {
        return deleteFile(new File(aFilePath));
    }

    /**
     * Get the byte array from a file.
     *
     * @return a byte array if the file can be read.
     */
    public static byte[] readBytesFromFile(File aFileName) {
        byte[] lData = null;

        if (isReadableFile(aFileName)) {
            try {
                //- Read the file in bytes.
                lData = new byte[(int) aFileName.length()];
                int offset = 0;
                int numRead = 0;
                InputStream is = new FileInputStream(aFileName);
                // read may return fewer bytes than requested, so reading loops until the array is
                // full or end of file is reached.
                while (offset < lData.length && (numRead = is.read(lData, offset, lData.length - offset)) >= 0) {
                    offset += numRead;
                }
                is.close();

                //- Make sure all bytes have been read.
                if (offset != lData.length) {
                    throw new IOException("Could not completely read file " + aFileName.getName());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("FileUtils", "FileNotFoundException: " + e.getMessage());
                lData = null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("FileUtils", "IOException: " + e.getMessage());
                lData = null;
            }
        }
        // null when the file does not exist or cannot be read completely.
        return lData;
    }

    /**
     * Get the byte array from a file.
     *
     * @return a byte array if the file can be read.
     */
    public static byte[] readBytesFromFile(String aFileName) {
        return readBytesFromFile(new File(aFileName));
    }

    /**
     * Write a byte array to a file.
     *
     * @return true if data is written.
     */
    public static boolean writeBytesToFile(File aFileName, byte[] aData) throws IOException {

        BufferedOutputStream bos = null;
        boolean lbRet = false;

        // Exceptions from opening or writing reach the caller.
        try {
            FileOutputStream fos = new FileOutputStream(aFileName);
            bos = new BufferedOutputStream(fos);
            bos.write(aData);
            lbRet = true;
        } finally {
            // A failure while flushing or closing is logged, not thrown, and does not change the
            // result.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("FileUtils", "Exception: " + e.getMessage());
                }
            }
        }

        return lbRet;
    }

    /**
     * Write a byte array to a file.
     *
     * @return true if data is written.
     */
    public static boolean writeBytesToFile(String aFileName, byte[]
            aData) throws IOException {

        return writeBytesToFile(new File(aFileName), aData);
    }

    /**
     * Extracts all files stored in the archive.
     *
     * @param aZipFilePath  Zip file's path.
     * @param aDstDir Target path to store all files in archive.
     *
     * @return Always false; errors are only logged.
     */
    public static boolean unzipFile(String aZipFilePath, String aDstDir) {
        return unzipFile(new File(aZipFilePath), aDstDir);
    }

    /**
     * Extracts all files stored in the archive.
     *
     * @param aZipFilePath  Zip file's path.
     * @param aDstDir Target path to store all files in archive.
     *
     * @return Always false; errors are only logged.
     */
    public static boolean unzipFile(File aZipFilePath, String aDstDir) {
        // mkdirs returns false when the directory already exists, so its result is only logged;
        // the existence check below decides whether to extract.
        boolean success = new File(aDstDir).mkdirs();
        Log.d(TAG, "Return true if the directory was created, false if the directory already existed: " + success);
        if (isFileExists(aZipFilePath) && isFileExists(aDstDir)) {
            try {
                final ZipInputStream zin = new ZipInputStream(
                        new BufferedInputStream(new FileInputStream(aZipFilePath)));
                try {

                final String dstDirPath = new File(aDstDir).getCanonicalPath() + File.separator;
                final byte[] buf = new byte[8192];
                while (true) {
                    final ZipEntry entry = zin.getNextEntry();
                    if (entry == null) break;

                    final String name = entry.getName();
                    final File newFile = new File(aDstDir, name);

                    // Skip entries that would be written outside the target directory.
                    final String newFilePath = newFile.getCanonicalPath();
                    // Both sides are canonical and the target carries a trailing separator, so an
                    // entry under a sibling such as "out2" does not pass as inside "out". The
                    // second test admits an entry that resolves to the target directory itself.
                    if (!newFilePath.startsWith(dstDirPath) && !(newFilePath + File.separator).equals(dstDirPath)) {
                        Log.d(TAG, "Skipping entry outside target directory: " + name);
                        continue;
                    }

                    // A directory entry creates itself; a file entry creates its parent, so
                    // entries may arrive in any order.
                    final File dir = entry.isDirectory() ? newFile : newFile.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());

                    if (entry.isDirectory()) continue;

                    // An existing file at this path is overwritten.
                    final FileOutputStream fout = new FileOutputStream(newFile);

                    try {
                        while (true) {
                            // A read of -1 marks the end of the current entry, not of the archive.
                            final int read = zin.read(buf);
                            if (read == -1) break;
                            fout.write(buf, 0, read);
                        }
                    } finally {
                        fout.close();
                    }
                }

                } finally {
                    zin.close();
                }

                // Successful extraction also returns false, as documented above.
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "FileNotFoundException: " + e.getMessage());

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Exception: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Get the total size of folder.
     *
     * @param aFolder the folder to get the size
     *
     * @return Return the total size in bytes of the folder
     */
    public static long getFolderSize(File aFolder) {
        // Sums regular file lengths, recursing into subdirectories.
        long lLength = 0;
        for (File file : aFolder.listFiles()) {
            if (file.isFile())
                lLength += file.length();
            else
                lLength += getFolderSize(file);
        }
        return lLength;
    }

    /**
     * Compresses list of files and writes it to an output stream.
     *
     * @param aSrcPathList  Files' path list to be compressed.
     * @param aDstDir The dest output zip file directory.
     *
     * @return True if the files are added to archive, otherwise false.
     */
    public static boolean zipFiles(ArrayList<String> aSrcPathList,
                                   String aDstDir, String aZipFileName, Handler aHandler) {

        boolean success = new File(aDstDir).mkdirs();
        Log.d(TAG, "Return true if the directory was created, false if the directory already existed: " + success);

        // The total size is summed first so each progress message can carry a percentage. Both
        // totals are static, so two compressions running at the same time share them.
        if (aHandler != null) {
            mSizeBeforeCompressing = 0;
            mSizeOfCompressed = 0;
            for (String aSrcPath : aSrcPathList) {
                if (isFileExists(aSrcPath)) {
                    File src = new File(aSrcPath);
                    long lSize = src.isFile() ? src.length() : getFolderSize(src);
                    mSizeBeforeCompressing += lSize;
                } else {
                    // A missing source aborts before the archive file is created.
                    mSizeBeforeCompressing = 0;
                    return false;
                }
            }

            // An initial message with arg1 = 0 signals that progress starts at 0 percent.
            Message message = new Message();
            message.arg1 = 0;
            aHandler.sendMessage(message);
        }

        try {
            ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new FileOutputStream(aDstDir + File.separator + aZipFileName));

            boolean isCompressed = zipFiles(aSrcPathList, zipOutputStream, "", aHandler);

            zipOutputStream.close();
            return isCompressed;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Compresses list of files and writes it to an output stream.
     *
     * @param aSrcPathList  Files' path list to be compressed.
     * @param aZipOutputStream The output stream to compress all files into.
     * @param aParentDir Specify parent directory in the zip file to store files.
     *
     * @return True if the files are added to archive, otherwise false.
     */
    private static boolean zipFiles(ArrayList<String> aSrcPathList,
                                    ZipOutputStream aZipOutputStream, String aParentDir, Handler aHandler) {

        ArrayList<File> lSrcPathList = new ArrayList<File>();
        // Every path is checked before any entry is written. If one is missing, nothing from this
        // list is added.
        for (String lSrcPath : aSrcPathList) {
            Log.d(TAG, "srcPath = " + lSrcPath);
            if (!isFileExists(lSrcPath)) {
                Log.d(TAG, "isFileExists = false");
                return false;
            }

            Log.d(TAG, "isFileExists = true");
            File lSrcFile = new File(lSrcPath);
            lSrcPathList.add(lSrcFile);
        }

        try {
            byte[] buffer = new byte[1024];

            for (File srcFile : lSrcPathList) {

                if (srcFile.isFile()) {
                    // Entry names are relative: the parent prefix plus the file name. No absolute
                    // source path is stored.
                    aZipOutputStream.putNextEntry(new ZipEntry(aParentDir + srcFile.getName()));
                    FileInputStream in = new FileInputStream(srcFile);
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        aZipOutputStream.write(buffer, 0, length);
                        if (aHandler != null) {
                            mSizeOfCompressed += length;
                            Message msg = new Message();
                            // The product is computed in long before dividing. For example, 50,000
                            // of 200,000 bytes gives 5,000,000 / 200,000 = 25.
                            msg.arg1 = (int) ((mSizeOfCompressed * 100) / mSizeBeforeCompressing);
                            aHandler.sendMessage(msg);
                        }
                    }

                    in.close();
                    aZipOutputStream.closeEntry();

                } else {
                    String[] fileListInDirectory = srcFile.list();
                    // An empty directory gets its own entry ending in a separator; otherwise it
                    // would not appear in the archive.
                    if (fileListInDirectory.length <= 0) {
                        //when file list is empty we must put in a ZipEntry.
                        aZipOutputStream.putNextEntry(new ZipEntry(aParentDir + srcFile.getName() + File.separator));
                        aZipOutputStream.closeEntry();
                    } else {
                        ArrayList<String> fileList = new ArrayList<String>();
                        for (String subFile : fileListInDirectory) {
                            fileList.add(srcFile + File.separator + subFile);
                        }
                        // A failure in a subdirectory stops the whole compression instead of
                        // skipping that subtree.
                        if (!zipFiles(fileList, aZipOutputStream, aParentDir + srcFile.getName() + File.separator, aHandler)) {
                            return false;
                        }
                    }
                }
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Get the file's size in bytes.
     *
     * @param aFlie Flie object to get size in bytes
     *
     * @return The file's size in bytes.
     */
    public static long getFileSize(File aFlie) {
        // An unreadable or missing file reports size 0.
        if (isReadableFile(aFlie)) {
            return aFlie.length();
        }

        return 0;
    }

    /**
     * Get the file's size in bytes.
     *
     * @param aFileName The file to get size in bytes.
     *
     * @return The file's size in bytes.
     */
    public static long getFileSize(String aFileName) {
        File lFlie = new File(aFileName);

        if (isReadableFile(lFlie)) {
            return lFlie.length();
        } else {
            return 0;
        }
    }

    /**
     * Get files in the directory path by the last modified time.
     *
     * @param aDirs Directory path in an array of String to get files.
     * @param aExtNames Extension names to filter returned files.
     *
     * @return An array of File object sorted by the last modified time.
     */
    public static File[] listFilesByLastModifiedTime(String[] aDirs, String[] aExtNames) {

        ArrayList<File> src_folders = new ArrayList<File>();
        if (aDirs != null) {
            for (String path : aDirs) {
                // Only paths that exist are kept; isReadableFile checks existence here.
                if (isReadableFile(path)) {
                    src_folders.add(new File(path));
                }
            }
        }

        File[] sdCards = new File[0];
        if (src_folders.size() > 0) {
            sdCards = src_folders.toArray(new File[src_folders.size()]);
        } else {
            // Fallback order: the given directories, then the detected SD cards, then the parent
            // of the primary external storage directory.
            sdCards = FileUtil.findSDCards();
        }

        if (sdCards.length == 0) {
            File sdcardPath = new File(Environment.getExternalStorageDirectory().getParent());
            return listFilesByLastModifiedTime(sdcardPath, aExtNames);
        }

        return listFilesByLastModifiedTime(sdCards, aExtNames);
    }


    /**
     * Returns writable external storage directories. Below API level 19 the secondary SD cards
     * listed in vold.fstab are used when more than one is found; otherwise the primary external
     * storage directory is used.
     *
     * @return An array of writable external storage directories
     */
    public static File[] findSDCards() {
        Vector<File> list = new Vector<File>();
        final String state = Environment.getExternalStorageState();
        // Nothing is returned unless external storage is mounted. Only directories that exist and
        // are writable are included.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {

            // Below API 19 the vold list is used only when it names more than one card. With a
            // single card or none, the primary external storage is used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                ArrayList<String> extList = FileUtil.findExternalSDCards();

                if(extList != null && extList.size() > 1) {

                    for (String str : extList) {
                        File f = new File(str);
                        if (f.exists() && f.canWrite()) {
                            list.add(f);
                        }
                    }
                }
                else {
                    String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File in = new File(internal );
                    if (in.exists() && in.canWrite()) {
                        list.add(in);
                    }
                }
            }else{

                String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
                File in = new File(internal );
                if (in.exists() && in.canWrite()) {
                    list.add(in);
                }
            }
        }

        return list.toArray(new File[list.size()]);
    }

    /**
     * Returns the SD card mount paths listed in /system/etc/vold.fstab, excluding the primary
     * external storage directory.
     *
     * @return A list of SD card mount paths
     */
    public static ArrayList<String> findExternalSDCards() {
        ArrayList<String> extList = new ArrayList<String>();
        File sdcardList = new File("/system/etc/vold.fstab");
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(sdcardList);
            br = new BufferedReader(fr);

            for (String line = br.readLine(); line != null; line = br.readLine()) {
                // Only lines beginning with "dev_mount" and mentioning "sdcard" are read. The
                // third whitespace-separated field is the mount path; for example, "dev_mount
                // sdcard /mnt/sdcard auto ..." yields "/mnt/sdcard".
                if (line.length() > 16) {
                    String lowerLine = line.toLowerCase();

                    if (lowerLine.contains("sdcard") && lowerLine.startsWith("dev_mount")) {
                        String[] items = line.split("\\s");
                        String path = items[2];

                        // The primary external storage directory is excluded, so the list holds
                        // only the other cards.
                        if (!Environment.getExternalStorageDirectory().getAbsolutePath()
                                .equals(path)) {
                            extList.add(path);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return extList;
    }


    /**
     * Get files in the directory path by the last modified time.
     *
     * @param aDir Directory path object to get files.
     * @param aExtNames Extension names to filter returned files.
     *
     * @return An array of File object.
     */
    private static File[] listFilesByLastModifiedTime(File aDir, String[] aExtNames) {
        return listFilesByLastModifiedTime(new File[]{aDir}, aExtNames);
    }

    /**
     * Get files in the directories by the last modified time.
     *
     * @param aDirs Directories path object in the array to get files.
     * @param aExtNames Extension names to filter returned files.
     *
     * @return An array of File object.
     */
    private static File[] listFilesByLastModifiedTime(File[] aDirs, String[] aExtNames) {
        FilenameFilter[] filterlist = new FilenameFilter[aExtNames.length];

        int index = 0;
        for (final String extName : aExtNames) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Dots are stripped from the extension first, so "jpg" and ".jpg" both match
                    // names ending in ".jpg". Matching is case-sensitive.
                    return name.endsWith("." + extName.replace(".", ""));
                }
            };

            filterlist[index] = filter;
            index++;
        }

        Vector<File> list = new Vector<File>();
        for (File file : aDirs) {
            // -1 requests unlimited recursion into subdirectories.
            File[] files = FileUtil.listFilesToArray(file, filterlist, -1);
            if (files.length > 0) {
                Collections.addAll(list, files);
            }
        }

        File[] sortedFiles = list.toArray(new File[list.size()]);
        // Files from all directories are merged and then sorted newest first.
        Arrays.sort(sortedFiles, FileComparatorByLMT);
        return sortedFiles;
    }

    private static File[] listFilesToArray(File aDir, FilenameFilter[] aFilter, int recurse) {
        Collection<File> files = FileUtil.listFiles(aDir, aFilter, recurse);

        File[] arr = new File[files.size()];
        return files.toArray(arr);
    }

    private static Collection<File> listFiles(File aDir, FilenameFilter[] aFilter, int recurse) {
        Vector<File> files = new Vector<File>();

        File[] entries = aDir.listFiles();
        // listFiles returns null for a non-directory or an unreadable directory; that case yields
        // an empty result.
        if (entries == null) {
            return files;
        }

        for (File entry : entries) {
            for (FilenameFilter filefilter : aFilter) {
                // Every entry is matched by name only, so a directory whose name ends with an
                // extension is listed as well.
                if (filefilter.accept(aDir, entry.getName())) {
                    files.add(entry);
                }
            }

            // A negative recurse means unlimited depth and descends into every entry. A positive
            // value descends only into directories and limits the depth; 0 does not descend.
            if ((recurse <= -1) || ((recurse > 0) && (entry.isDirectory()))) {
                // The decrement is undone after the call, so each sibling starts from the same
                // depth budget.
                recurse--;
                files.addAll(FileUtil.listFiles(entry, aFilter, recurse));
                recurse++;
            }
        }

        return files;
    }
}
