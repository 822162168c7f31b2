/*
 * Builds a plain-text diagnostic report for feedback and logs memory figures. getFeedbackInfo
 * appends "KEY = value" lines in a fixed order: device and build fields, app settings from
 * AppPreferenceManager and MySetting, screen, memory, account types, telephony and network
 * details, camera capabilities, then contact groups. The private helpers supply the telephony and
 * memory values, with fallback values when a system service is absent. If the camera part throws,
 * the report is returned early without the contact-group section. logMemoryInfo works on its own
 * and writes RAM and Java heap figures to the log at info level.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Suppresses warnings for the deprecated Build.VERSION.SDK, Display getWidth/getHeight and
 * android.hardware.Camera calls used below.
 */
@SuppressWarnings("deprecation")
public class LogUtil
{
    public static void writeToTimeFile(Context aContext, String aDataText)
    {
    }
    
    public static void writeToLogFile(Context aContext, String aDataText)
    {
    }
    
    public static void writeToPhotoFile(Context aContext, String aDataText)
    {
    }
    
    public static void writeToLogMemory(Context aContext, String aDataText)
    {
    }
    
    public static void writeToFile(Context aContext, String aDataText)
    {
    }
    
    /**
     * The prompt title is the first line, then one line per value, each ending in "\n";
     * mIsLitePurchased is printed only when VersionManager reports the lite version.
     */
    public static String getFeedbackInfo(Context aContext, String aPromptTitle, boolean mIsLitePurchased)
    {
        String FeedbackInfo = "";
        FeedbackInfo += aPromptTitle + "\n";

        String MANUFACTURER_STR = "=================================\n" + "MANUFACTURER = " + Build.MANUFACTURER + "\n";
        FeedbackInfo += MANUFACTURER_STR;

        String MODEL_STR = "MODEL = " + Build.MODEL + "\n";
        FeedbackInfo += MODEL_STR;

        // Two ad URLs are listed: the first from getAdUrl with false, the second with true.
        String AdURL_STR = "AD = " + PromotionUtil.getAdUrl(aContext, false) + "\n";
        FeedbackInfo += AdURL_STR;
        String AdPhoneKitURL_STR = "AD phonekit = " + PromotionUtil.getAdUrl(aContext, true) + "\n";
        FeedbackInfo += AdPhoneKitURL_STR;
        
        String VERSION_SDK_INT_STR = "VERSION.SDK = " + Build.VERSION.SDK +"\n";
        FeedbackInfo += VERSION_SDK_INT_STR;

        String VERSION_RELEASE_STR = "VERSION.RELEASE = " + Build.VERSION.RELEASE +"\n";
        FeedbackInfo += VERSION_RELEASE_STR;

        String PKG_NAME = "PACKAGE_NAME = " +aContext.getApplicationInfo().packageName + "\n";
        FeedbackInfo += PKG_NAME; 

        String TZ_STR = "TIME_ZONE = " + TimeZone.getDefault().getDisplayName() + "\n";
        FeedbackInfo += TZ_STR;

        String LOCALE_CONTRY_STR = "LOCALE COUNTRY = " + Locale.getDefault().getCountry() + "\n";
        FeedbackInfo += LOCALE_CONTRY_STR; 

        String LOCALE_LANGUAGE_STR = "LOCALE LANGUAGE = " + Locale.getDefault().getDisplayLanguage() + "\n";
        FeedbackInfo += LOCALE_LANGUAGE_STR;

        // Sync method and the sync start and finish entries are the values the app has stored,
        // read from preferences and the MySetting store.
        String SYNC_METHOD = "SYNC_METHOD = " + AppPreferenceManager.getInstance().getSyncMethod(aContext) + "\n";
        FeedbackInfo += SYNC_METHOD;

        String SYNC_START_TIME = "SYNC_START_TIME = " + MySetting.queryData(MySetting.SYNC_START_TIME) + "\n";
        FeedbackInfo += SYNC_START_TIME;

        String SYNC_FINISH_TIME = "SYNC_FINISH_TIME = " + MySetting.queryData(MySetting.SYNC_FINISH_TIME) + "\n";
        FeedbackInfo += SYNC_FINISH_TIME;
        
        if (VersionManager.isLiteVersion(aContext)) {
            String IS_LITE_VER_PURCHASED = "mIsLitePurchased = " + mIsLitePurchased + "\n";
            FeedbackInfo += IS_LITE_VER_PURCHASED;
        }

        String APP_VERSION_CODE;
        try {
            // The version code comes from the package manager; if the package lookup fails, this
            // line is left out and the report continues.
            int versionCode = aContext.getPackageManager().getPackageInfo(
                    aContext.getApplicationContext().getPackageName(), 0).versionCode;
            APP_VERSION_CODE = "APP VersionCode = " + versionCode + "\n";
            FeedbackInfo += APP_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Screen size comes from the default display's deprecated getters, in pixels; both lines
        // are skipped when no WindowManager is returned.
        WindowManager mWM = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        if (mWM != null)
        {
            String SCREEN_WIDTH = "SCREEN WIDTH = " + mWM.getDefaultDisplay().getWidth() + "\n";
            FeedbackInfo += SCREEN_WIDTH;
            String SCREEN_HEIGHT = "SCREEN HEIGHT = " + mWM.getDefaultDisplay().getHeight() + "\n";
            FeedbackInfo += SCREEN_HEIGHT;
        }

        String AVAILABLE_MEMORY = "AVAILABLE MEMORY = " + getMemoryInfo(aContext) + "\n";
        FeedbackInfo += AVAILABLE_MEMORY;

        // Only account types are listed, indexed from 0, e.g. two accounts give ACCOUNT TYPE[0]
        // and ACCOUNT TYPE[1]; account names are not included.
        AccountManager accountManager = AccountManager.get(aContext);
        if (accountManager != null)
        {
            Account[] accountslog = accountManager.getAccounts();
            if (accountslog != null)
            {
                for (int i = 0; i < accountslog.length; i++)
                {
                    String ACCOUNT_TYPE = "ACCOUNT TYPE[" + i + "] = " + accountslog[i].type + "\n";
                    FeedbackInfo += ACCOUNT_TYPE;
                }
            }
        }

        String getExportToSystemValue_STR = "getExportToSystemValue = " + AppPreferenceManager.getInstance().getExportToContact(aContext) + "\n";
        FeedbackInfo += getExportToSystemValue_STR;

        String getTargetAccountCategory_STR = "getTargetAccountCategory = " + AppPreferenceManager.getInstance().
                getTargetAccountCategory(aContext) + "\n";
        FeedbackInfo += getTargetAccountCategory_STR;

        String getTargetAccountName_STR = "getTargetAccountName = " + AppPreferenceManager.getInstance().getTargetAccountName(aContext) + "\n";
        FeedbackInfo += getTargetAccountName_STR;

        String getTargetAccountType_STR = "getTargetAccountType = " + AppPreferenceManager.getInstance().getTargetAccountType(aContext) + "\n";
        FeedbackInfo += getTargetAccountType_STR;

        String getIsMotoBlur_STR = "getIsMotoBlur = " + AppPreferenceManager.getInstance().getIsMotoBlur(aContext) + "\n";
        FeedbackInfo += getIsMotoBlur_STR;

        String getKernelVersion_STR = "getKernelVersion = " + AppPreferenceManager.getInstance().getKernelVersion(aContext) + "\n";
        FeedbackInfo += getKernelVersion_STR;

        String getIndexByName_STR = "getIndexByName = " + AppPreferenceManager.getInstance().getWesternNameOrder(aContext) + "\n";
        FeedbackInfo += getIndexByName_STR;

        String getCardholderCategoryID_STR = "getCardholderCategoryID = " + AppPreferenceManager.getInstance().
                getCardholderCategoryID(aContext) + "\n";
        FeedbackInfo += getCardholderCategoryID_STR;

        String getExportLang_STR = "getExportLang = " + AppPreferenceManager.getInstance().getExportLang(aContext) + "\n";
        FeedbackInfo += getExportLang_STR;

        String getDefaultUiLang_STR = "getDefaultUiLang = " + VersionManager.getSystemLang(aContext) + "\n";
        FeedbackInfo += getDefaultUiLang_STR;

        String getNetworkName_STR = "network name (telephony) = " + getNetworkName(aContext) + "\n";
        FeedbackInfo += getNetworkName_STR;

        String getNetworkType_STR = "network type (telephony) = " + getNetworkType(aContext) + "\n";
        FeedbackInfo += getNetworkType_STR;

        String getNetworkTypeName_STR = "network type = " + NetworkUtil.getNetworkTypeName(aContext) + "\n";
        FeedbackInfo += getNetworkTypeName_STR;

        Camera mCamera = null;
        try
        {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; it throws a RuntimeException when the camera is in use or cannot be connected,
            // which the catch below handles.
            mCamera = Camera.open();
            if (mCamera != null)
            {
                Camera.Parameters mParameters = mCamera.getParameters();
                List<Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();
                if (previewSizes != null && previewSizes.size() > 0)
                {
                    // Each supported preview size gives a WIDTH and a HEIGHT line labeled by its
                    // index, e.g. three sizes give CAMERA[0] through CAMERA[2].
                    for (int i = 0; i < previewSizes.size(); i++)
                    {
                        String CAMERA_WIDTH = "CAMERA[" + i + "].WIDTH = " + mParameters.getSupportedPreviewSizes().get(i).width + "\n";
                        FeedbackInfo += CAMERA_WIDTH;
                        String CAMERA_HEIGHT = "CAMERA[" + i + "].HEIGHT = " + mParameters.getSupportedPreviewSizes().get(i).height + "\n";
                        FeedbackInfo += CAMERA_HEIGHT;
                    }
                }

                List<Camera.Size> pictureSizes = mParameters.getSupportedPictureSizes();
                if (pictureSizes != null && pictureSizes.size() > 0)
                {
                    // Supported still-picture sizes are listed the same way under the JPG prefix.
                    for (int i = 0; i < pictureSizes.size(); i++)
                    {
                        String JPG_WIDTH = "JPG[" + i + "].WIDTH = " + mParameters.getSupportedPictureSizes().get(i).width + "\n";
                        FeedbackInfo += JPG_WIDTH;
                        String JPG_HEIGHT = "JPG[" + i + "].HEIGHT = " + mParameters.getSupportedPictureSizes().get(i).height + "\n";
                        FeedbackInfo += JPG_HEIGHT;
                    }
                }
                
                //Switch to IceCreamSandwich or later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    String MAX_NUM_FOCUS_AREA = "CAMERA MaxNumFocusAreas = " + mParameters.getMaxNumFocusAreas() + "\n";
                    FeedbackInfo += MAX_NUM_FOCUS_AREA;
                    // Focus areas are read only when the camera supports at least one;
                    // getFocusAreas can return null, which the loop condition treats as no areas.
                    // Each area prints its weight and rectangle edges in the camera's -1000 to
                    // 1000 coordinate space.
                    if (mParameters.getMaxNumFocusAreas() > 0)
                    {                                                
                        List<Camera.Area> getAreas = null;
                        getAreas = mParameters.getFocusAreas();
                        for (int a = 0; getAreas != null && a < getAreas.size(); a++)
                        {
                            Camera.Area mArea = getAreas.get(a);
                            String FOCUS_AREA_WEIGHT = "CAMERA FOCUS AREA WEIGHT = " + mArea.weight + "\n";
                            FeedbackInfo += FOCUS_AREA_WEIGHT;
                            String FOCUS_AREA_LEFT = "CAMERA FOCUS AREA LEFT = " + mArea.rect.left + "\n";
                            FeedbackInfo += FOCUS_AREA_LEFT;
                            String FOCUS_AREA_TOP = "CAMERA FOCUS AREA TOP = " + mArea.rect.top + "\n";
                            FeedbackInfo += FOCUS_AREA_TOP;
                            String FOCUS_AREA_RIGHT = "CAMERA FOCUS AREA RIGHT = " + mArea.rect.right + "\n";
                            FeedbackInfo += FOCUS_AREA_RIGHT;
                            String FOCUS_AREA_BOTTOM = "CAMERA FOCUS AREA BOTTOM = " + mArea.rect.bottom + "\n";
                            FeedbackInfo += FOCUS_AREA_BOTTOM;
                        }
                    }
                }
                // Releasing here lets other code open the camera afterwards; the catch releases it
                // too if the failure came after open succeeded.
                mCamera.release();
            }
        }
        catch (RuntimeException ex)
        {
            if (mCamera != null)
            {
                mCamera.release();
            }
            // Camera unavailable: return what was collected so far
            return FeedbackInfo;
        }

        // This order fixes the column indices read below: 0 account type, 1 account name, 2 title,
        // 3 _ID, 4 SYNC1, 5 SYNC3.
        String[] GROUP_PROJECTION = new String[] {
                ContactsContract.Groups.ACCOUNT_TYPE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.TITLE,
                ContactsContract.Groups._ID,
                ContactsContract.Groups.SYNC1,
                ContactsContract.Groups.SYNC3
        };
        // Queries every contact group sorted by _ID; a null cursor skips the section and the
        // report ends after the camera lines.
        Cursor cursor = aContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null,
                ContactsContract.Groups._ID);
        if (cursor != null)
        {
            // The row count comes first, then six lines per group; every column, _ID included, is
            // read with getString.
            String getCount = "getCount = " + cursor.getCount() + "\n";
            FeedbackInfo += getCount;

            while (cursor.moveToNext())
            {
                String TYPE = "Account TYPE = " + cursor.getString(0) + "\n";
                FeedbackInfo += TYPE;

                String NAME = "Account NAME = " + cursor.getString(1) + "\n";
                FeedbackInfo += NAME;

                String TITLE = "Account TITLE = " + cursor.getString(2) + "\n";
                FeedbackInfo += TITLE;

                String ID = "Account ID = " + cursor.getString(3) + "\n";
                FeedbackInfo += ID;

                String SYNC1 = "Account SYNC1 = " + cursor.getString(4) + "\n";
                FeedbackInfo += SYNC1;

                String SYNC3 = "Account SYNC3 = " + cursor.getString(5) + "\n";
                FeedbackInfo += SYNC3;
            }
            cursor.close();
        }
        return FeedbackInfo;
    }

    /**
     * Returns the operator name from TelephonyManager, or "unknown" when the telephony service is
     * unavailable.
     */
    private static String getNetworkName(Context aContext)
    {
        String getNetworkName = "unknown";
        TelephonyManager mTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null)
        {
            getNetworkName = mTelephonyManager.getNetworkOperatorName();
            return getNetworkName;
        }
        return getNetworkName;
    }

    /**
     * Returns TelephonyManager's network type constant, or -1 when the service is unavailable; the
     * report prints it as a raw number.
     */
    private static int getNetworkType(Context aContext)
    {
        int getNetworkType = -1;
        TelephonyManager mTelephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null)
        {
            getNetworkType = mTelephonyManager.getNetworkType();
            return getNetworkType;
        }
        return getNetworkType;
    }

    /**
     * Returns available system RAM in bytes from ActivityManager.MemoryInfo, or -1 when no
     * ActivityManager is returned.
     */
    private static long getMemoryInfo(Context aContext)
    {
        long getAvailMem = -1;
        ActivityManager manager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null)
        {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            if (info != null)
            {
                manager.getMemoryInfo(info);
                getAvailMem = info.availMem;
                return getAvailMem;
            }
            getAvailMem = -2;
        }
        return getAvailMem;
    }
    
    /**
     * Logs the memory class, available system memory, the low-memory flag and its threshold, then
     * heap figures; each heap value is divided on its own and truncated, e.g. total 50,000,000 and
     * free 20,000,000 bytes log used 28, free 19, total 47.
     */
    public static void logMemoryInfo(Context aContext, String TAG){
        ActivityManager activityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Memory class is the per-app heap limit, in megabytes, reported by ActivityManager.
        int memClass = activityManager.getMemoryClass();
    
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        Log.i(TAG, "\n------------ RAM -------------");   
        Log.i(TAG, "mem class: " + memClass);   
        Log.i(TAG, "mem avail: " + info.availMem);   
        Log.i(TAG, "low mem:   " + info.lowMemory);   
        Log.i(TAG, "threshold: " + info.threshold);           
    
        // Java heap, in MB
        long div = 1024 * 1024L;
        Runtime rt = Runtime.getRuntime();
        // Used heap is the allocated heap minus its free part; it does not count room the heap may
        // still grow into up to maxMemory.
        long usedMemory = (rt.totalMemory() - rt.freeMemory()) / div;
        Log.i(TAG, "Used Memory:  " + usedMemory);

        long freeMemory = rt.freeMemory() / div;
        Log.i(TAG, "Free Memory:  " + freeMemory);

        long totalMemory = rt.totalMemory() / div;
        Log.i(TAG, "Total Memory: " + totalMemory);

        // maxMemory is the most the heap may grow to, so Max can exceed Total.
        long maxMemory = rt.maxMemory() / div;
        Log.i(TAG, "Max Memory:   " + maxMemory);

    }

}
