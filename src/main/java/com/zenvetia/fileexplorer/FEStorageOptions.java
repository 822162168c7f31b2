package com.zenvetia.fileexplorer;

import android.content.Context;

import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the storage volumes shown by the file explorer. Paths end with "/".
 */
public class FEStorageOptions {

    private FEStorageOptions() {
    }

    /**
     * The removable SD card (SECONDARY_STORAGE, else vold.fstab), or "" when there is none.
     */
    public static String determineStorageOptions() {
        ArrayList<String> candidates = new ArrayList<String>();
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(":")) {
                candidates.add(path);
            }
        }
        candidates.addAll(FileUtil.findExternalSDCards());
        for (String path : candidates) {
            if (path.length() > 0 && new File(path).exists()) {
                return path.endsWith("/") ? path : path + "/";
            }
        }
        return "";
    }

    /**
     * The roots of the app's storage volumes, the primary (internal) one first; null if none.
     */
    public static String[] getInternalSDcardPath(Context aContext) {
        ArrayList<String> roots = new ArrayList<String>();
        File[] dirs = aContext.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                roots.add((index > 0 ? path.substring(0, index) : path) + "/");
            }
        }
        return roots.isEmpty() ? null : roots.toArray(new String[roots.size()]);
    }
}
