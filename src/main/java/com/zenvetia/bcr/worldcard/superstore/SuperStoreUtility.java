/*
 * Submits store orders to a remote server and carries unrelated app helpers. getEncodeData turns a
 * PPMarketOrder into newline-separated "key:value" lines, using key names from JNISDK_SUPERMARKET,
 * and passes them through that class's native encoder. executeCommand posts those bytes, or only a
 * check request, to the SDK's server URL. It reports success only when the reply body is exactly
 * "ok:1". The other methods clear drawable callbacks in a view tree, read the APK's build date and
 * write debug logs.
 */
package com.zenvetia.bcr.worldcard.superstore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvetia.supermarket.JNISDK_SUPERMARKET;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SuperStoreUtility {
    private static String TAG = "SuperStoreUtility";

    /**
     * When false, log() writes nothing, so the order text printed in getEncodeData stays out of
     * the log.
     */
    private static boolean DEBUG = false;

    /**
     * Selects the check request: "&cc=1" is appended to the URL and no body is written.
     */
    public static int Command_Check = 0;

    /**
     * Selects the upload request, which requires non-empty data to be written as the POST body.
     */
    public static int Command_Send_Data = 1;

    /**
     * Returns null when the encoder reports zero or a negative length; otherwise returns exactly
     * the encoded bytes.
     */
    public static byte[] getEncodeData(PPMarketOrder aOrder) {
        byte[] rByte = null;
        String urlData = "";

        // Values are concatenated as they are, so a null field becomes "null" and the boolean
        // becomes "true" or "false".
        urlData += JNISDK_SUPERMARKET.PP_INFO_CMD + ":" + JNISDK_SUPERMARKET.PP_CMD_order + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_ProductName + ":" + aOrder.getProductName() + "\n";
        // This line sends the order's total price, not its unit price.
        urlData += JNISDK_SUPERMARKET.PP_INFO_Price + ":" + aOrder.getProductTotalPrice() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_BuyCount + ":" + aOrder.getProductCount() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserName + ":" + aOrder.getCustomerName() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserMobile + ":" + aOrder.getCustomerPhone() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Need_UN + ":" + aOrder.getIsNeedBusinessNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UN + ":" + aOrder.getBusinessNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_UN_Title + ":" + aOrder.getBusinessTitle() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_StoreNo + ":" + aOrder.getFamilyStoreNumber() + "\n";
        urlData += JNISDK_SUPERMARKET.PP_INFO_Info + ":" + aOrder.getInfo() + "\n";
        // Newlines in the note become a backslash followed by "n", so "a", newline, "b" is sent as
        // "a", backslash, "n", "b" and the note stays on its own line.
        urlData += JNISDK_SUPERMARKET.PP_INFO_UserMemo + ":" + aOrder.getNote().replaceAll("\n", "\\\\n") + "\n";

        log("urlData = " + urlData);

        byte[] byteDate = urlData.getBytes();
        int nDataSize = byteDate.length;
        // Sized from the byte count (100 bytes give 210 bytes) of the text encoded with the
        // platform default charset, which is what the encoder reads.
        byte[] destData = new byte[nDataSize * 2 + 10];
        int nEasyStrSize = 0;
        //將指令編碼
        nEasyStrSize = JNISDK_SUPERMARKET.UrlEasyEncodeEx_Bin(byteDate, byteDate.length, destData);

        // Copies only the used prefix, so the spare capacity in destData is never returned.
        if (nEasyStrSize > 0) {
            rByte = new byte[nEasyStrSize];
            for (int i = 0; i < nEasyStrSize; i++) {
                rByte[i] = destData[i];
            }
        }

        return rByte;
    }

    /**
     * Posts aData to the server and returns true only when the whole reply, with line breaks
     * removed, equals "ok:1". Any exception, a null connection or an empty upload gives false.
     */
    public static boolean executeCommand(int aCommand, byte[] aData) {
        boolean rResult = false;
        try {
            String urlString = JNISDK_SUPERMARKET.SERVER_URL_EZ;
            if (aCommand == Command_Check) {
                urlString += "&cc=1";
            }
            URL getURL = new URL(urlString);
            if (getURL != null) {
                int nRequestEasyStrSize = 0;
                HttpURLConnection getURLConnect = (HttpURLConnection) getURL.openConnection();
                // aData's length feeds Content-Length below, giving 0 when aData is null.
                if (getURLConnect != null) {
                    if (aData != null) {
                        nRequestEasyStrSize = aData.length;
                    }
                }else{
                    return rResult;
                }
                getURLConnect.setRequestMethod("POST");
                getURLConnect.setDoOutput(true);
                getURLConnect.setDoInput(true);
                getURLConnect.setUseCaches(false);
                // Limits only connecting, to 10 seconds; reading the reply uses the default read
                // timeout.
                getURLConnect.setConnectTimeout(10000);
                getURLConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                getURLConnect.setRequestProperty("Content-Length", String.valueOf(nRequestEasyStrSize));

                if (aCommand == Command_Send_Data) {
                    // An upload with no data returns false before any body is written.
                    if (aData == null || aData.length == 0) {
                        return rResult;
                    }
                    DataOutputStream getOutputStream = new DataOutputStream(getURLConnect.getOutputStream());
                    if (getOutputStream != null) {
                        getOutputStream.write(aData);
                    }
                }

                // Reading the input stream sends the request and waits for the reply. The lines
                // are joined with no separator, so "ok:1" followed by a newline still matches
                // below.
                BufferedReader getBufferedReader = new BufferedReader(new InputStreamReader(getURLConnect.getInputStream(), "UTF8"));
                String getReceiveData = "";
                String getLineData;
                if (getBufferedReader != null) {
                    while ((getLineData = getBufferedReader.readLine()) != null) {
                        getReceiveData += getLineData;
                    }
                    getBufferedReader.close();
                }else{
                    return rResult;
                }

                // Any other reply, including a differently cased one, leaves the result false.
                if (getReceiveData.equals("ok:1")) {
                    rResult = true;
                }
            }
        } catch (SocketTimeoutException e) {
            // 連線逾時例外處理
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rResult;
    }

    /**
     * Clears each view's background callback, then recurses into the children of ViewGroups before
     * removing them. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException. A null view returns at once.
     */
    public static void unbindDrawables(View aView) {
        if (aView == null) {
            return;
        }
        if (aView.getBackground() != null) {
            aView.getBackground().setCallback(null);
        }
        if (aView instanceof ViewGroup && !(aView instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) aView).getChildAt(i));
            }
            ((ViewGroup) aView).removeAllViews();
        }
    }

    /**
     * Opens the installed APK as a zip, takes the modification time of its classes.dex entry and
     * formats it as "yyyyMMdd". Any failure, such as a missing entry, is caught and returns "".
     * The zip is closed in the finally block even when reading the entry fails.
     */
    public static String getBuildTime(Context aContext) {
        String rResult = "";
        try {
            ApplicationInfo ai = aContext.getPackageManager().getApplicationInfo(aContext.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            long time;
            try {
                ZipEntry ze = zf.getEntry("classes.dex");
                time = ze.getTime();
            } finally {
                zf.close();
            }
            rResult = (String) DateFormat.format("yyyyMMdd", new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rResult;
    }

    private static void log(String aMessage) {
        if (DEBUG) {
            Log.d(TAG, aMessage);
        }
    }
}
