/*
 * Implements a map backend on Baidu: a lazily created singleton holds an access key for HTTP
 * geocoding and the result of starting Baidu's map SDK. An address lookup runs from getGeoPoint to
 * convertAddressStringToJSONObj, which sends a GET to the geocoder endpoint and parses the JSON
 * reply; getGeoPoint then maps the service status onto MapGeoPoint status codes. getGeoPointList
 * does this for a whole list, pausing after each query and re-querying entries that ended with an
 * error code. initialize starts the SDK and registers SDKReceiver, whose first broadcast records
 * the key check in mInitReturnCode and reports it to the listener. Call setKey before geocoding,
 * because the key is read from a static field each time a URL is built.
 */
package com.zenvetia.mapmanager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.zenvetia.mapmanager.model.MapAddress;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMaps extends MapBase {
    private final static String TAG = "BaiduMaps";
    /**
     * System property with the geocoder URL of a replacement server (e.g. "http://127.0.0.1:8080/geocoder/v2/");
     * unset means Baidu's.
     */
    public static final String PROPERTY_GEOCODER_URL = "zenvetia.baidu.geocoder.url";
    /**
     * Created once by getInstance and shared by every caller, so the listener and init code below
     * are process-wide.
     */
    private static BaiduMaps mInstance;
    private MapInitListener mMapInitListener;
    /**
     * -1 until SDKReceiver reports; then 0 for a verified key, -2 for a key error, -3 for a
     * network error. initialize reads it to skip a second SDK start after success.
     */
    private int mInitReturnCode;

    //Querying the geographic coordinates of two or more sets of addresses in a short period of
    //time may cause an error. Insert this delay between each query as a precaution.
    private static final int QUERY_GEO_POINT_DELAY_TIME = 200;  //ms

    /**
     * Static, so the key is shared by all lookups; it is appended to every geocoder URL, and if
     * setKey has not succeeded, Java string concatenation puts the text "null" there.
     */
    private static String mAKForHttpQuery;

    private BaiduMaps() {
    }

    /**
     * Synchronized so concurrent first calls build a single instance; a new instance starts with
     * no listener and the unverified code -1.
     */
    public static synchronized BaiduMaps getInstance() {
        if (mInstance == null) {
            mInstance = new BaiduMaps();
            mInstance.mMapInitListener = null;
            mInstance.mInitReturnCode = -1;
        }
        return mInstance;
    }

    @Override
    protected boolean setKey(String... aAPPID) {
        boolean isSuccess = false;
        // Exactly one non-empty key is accepted; any other argument shape returns false and leaves
        // the previous key in place.
        if (aAPPID != null && aAPPID.length == 1 && MapUtil.checkStringValid(aAPPID[0])) {
            mAKForHttpQuery = aAPPID[0];
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    protected boolean initialize(Application aApplication, MapInitListener aMapInitListener) {
        mMapInitListener = aMapInitListener;
        // After a successful check the SDK is not started again; the stored success is replayed to
        // the new listener straight away.
        if (mInitReturnCode == 0) {
            mMapInitListener.onReturn(mInitReturnCode, "key 验证成功! 功能可以正常使用");
        } else {
            // SDKInitializer starts the check asynchronously; its outcome arrives later as one of
            // the three broadcast actions registered below.
            SDKInitializer.initialize(aApplication);

            //Register broadcast receiver [Start]
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("permission check ok");
            mIntentFilter.addAction("permission check error");
            mIntentFilter.addAction("network error");
            // A new receiver is registered on each call that does not find code 0; each receiver
            // unregisters itself on its first broadcast.
            aApplication.registerReceiver(new SDKReceiver(), mIntentFilter);
            //Register broadcast receiver [End]
        }
        return true;
    }

    @Override
    protected boolean uninitialize(Application aApplication) {
        // Returns true without doing anything; the receiver and the SDK are left as they are.
        return true;
    }

    @Override
    protected String getCountryCode(Context aContext, double aLatitude, double aLongitude) {
        // Returns null for any coordinates.
        return null;
    }

    //NOTE:
    // 1. 「aAddress」為 null 或空字串時回傳 mStatus 為 1 的 MapGeoPoint
    // 2. MapGeoPoint.mStatus：
    //    〈-1〉 Internal Server Error
    //    〈-2〉 Server Error / no response from server
    //    〈-3〉 Map Server Unavailable
    //    〈 1〉 GEO point is inavailable.
    //    〈 2〉 GEO point is available.
    @Override
    protected MapGeoPoint getGeoPoint(String aAddress) {
        return getGeoPoint(new MapAddress(aAddress));
    }

    @Override
    protected MapGeoPoint getGeoPoint(MapAddress aAddress) {
        final String TAG2 = "getGeoPoint()";
        Log.d(TAG, TAG2);

        // Starts as 1 (unavailable), so any path that does not set a status, including a null
        // address or empty mFullAddress, reports 1.
        MapGeoPoint geoPoint = new MapGeoPoint();
        geoPoint.mStatus = 1;

        //輸入參數無效則回傳 mStatus 為 1 的 geoPoint
        if (aAddress == null || !MapUtil.checkStringValid(aAddress.mFullAddress)) {
            Log.d(TAG, "geoPoint.mStatus: " + geoPoint.mStatus);
            return geoPoint;
        }

        // A null reply means the request or the parse failed in convertAddressStringToJSONObj; the
        // else branch below reports it as -2.
        JSONObject objJSON = convertAddressStringToJSONObj(aAddress.mFullAddress);
        if (objJSON != null) {
            try {
                // org.json getString throws JSONException when the key is missing; the catch below
                // then leaves the status at 1.
                String status = objJSON.getString("status");     //服務状态码，为0表示正常。
                Log.d(TAG, "JSON status: " + status);
                if (MapUtil.checkStringValid(status)) {
                    if (status.equalsIgnoreCase("0")) {
                        JSONObject resultJSON = objJSON.getJSONObject("result");
                        if (resultJSON != null) {
                            JSONObject locationJSON = resultJSON.getJSONObject("location");
                            if (locationJSON != null) {
                                // mStatus becomes 2 only after both doubles are read, so a missing
                                // "lng" throws with mStatus still 1, even though mLatitude may
                                // already be set.
                                geoPoint.mLatitude = locationJSON.getDouble("lat");
                                geoPoint.mLongitude = locationJSON.getDouble("lng");
                                Log.d(TAG, "(" + geoPoint.mLatitude + ", " + geoPoint.mLongitude + ")");
                                geoPoint.mStatus = 2;  //OK (GEO point is available)
                            } else {
                                geoPoint.mStatus = 1;  //IN-AVAILABLE (GEO point is not available)
                            }
                        } else {
                            geoPoint.mStatus = 1;  //IN-AVAILABLE (GEO point is not available)
                        }
                    } else if (status.equalsIgnoreCase("1")) {   //Server Error
                        //NETWORK ERROR
                        geoPoint.mStatus = -2;
                    } else if (status.equalsIgnoreCase("2")) {   //Parameter Error
                        // A parameter error is counted as "not available" (1), not as an error, so
                        // getGeoPointList does not retry it.
                        geoPoint.mStatus = 1;  //IN-AVAILABLE (GEO point is not available)
                    } else if (status.equalsIgnoreCase("3")) { //Internal Server Error
                        geoPoint.mStatus = -1;
                    } else if (status.equalsIgnoreCase("4")) { //Map Server Unavailable
                        geoPoint.mStatus = -3;
                    } else if (status.equalsIgnoreCase("5")) { //|---> Internal Server Error
                        geoPoint.mStatus = -1;                 //|
                    } else if (status.equalsIgnoreCase("101")) { //|---> Internal Server Error
                        geoPoint.mStatus = -1;                   //|
                    } else if (status.equalsIgnoreCase("102")) { //|---> Internal Server Error
                        geoPoint.mStatus = -1;                   //|
                    } else if ((status.length() == 3) && (status.startsWith("2"))) { //|---> Internal Server Error
                        geoPoint.mStatus = -1;                                       //|
                    } else if ((status.length() == 3) && (status.startsWith("3"))) { //|---> Map Server Unavailable
                        geoPoint.mStatus = -3;                                       //|
                    }
                } else {
                    geoPoint.mStatus = 1;  //IN-AVAILABLE (GEO point is not available)
                }

            } catch (JSONException je) {
                // Any exception leaves whatever status was already set, which is 1 here because 2
                // is assigned only after a complete read.
                Log.d(TAG, "JSONException: " + je.getMessage());
                je.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "JSONObject is null");
            //NETWORK ERROR
            geoPoint.mStatus = -2;
        }

        Log.d(TAG, "geoPoint.mStatus: " + geoPoint.mStatus);
        return geoPoint;
    }

    //取得經緯度
    @Override
    protected ArrayList<MapGeoPoint> getGeoPointList(ArrayList<MapAddress> aAddressList, int aQueryCountLimit) {
        ArrayList<MapGeoPoint> geoPointList = new ArrayList<MapGeoPoint>();
        // A null or empty list, or a limit below 1, returns an empty list and sends no query.
        if ((aAddressList != null) && aAddressList.size() > 0 && aQueryCountLimit >= 1) {
            //每次查詢之間加入延遲, 避免短時間內連續查詢造成錯誤
            int queryCount = 0;
            boolean geoPointQueryError = false;
            for (MapAddress addrData : aAddressList) {
                // Results are added in input order, so index j of geoPointList always matches
                // index j of aAddressList, and the retry pass relies on that.
                geoPointList.add(getGeoPoint(addrData));
                try {
                    // The pause follows every query, including the last one; an interrupt is only
                    // logged and the loop goes on.
                    Thread.sleep(QUERY_GEO_POINT_DELAY_TIME);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            // Counts the first pass as one query round; the retry loop below adds at most
            // aQueryCountLimit - 1 further rounds. With a limit of 3, an address that keeps
            // failing is asked three times in all.
            queryCount++;

            //查詢「未知錯誤(buggy)」的Geo Point
            geoPointQueryError = true;
            // The flag is set before entry so at least one retry pass runs when the limit allows
            // it; a pass with no error statuses ends the loop early.
            while (geoPointQueryError && queryCount < aQueryCountLimit) {
                geoPointQueryError = false;
                //重新查詢 Status 不為 1 或 2 的 Geo Points
                for (int j = 0; j < geoPointList.size(); j++) {
                    //Status code of GEO point:
                    //  <-1>  Internal Server Error
                    //  <-2>  Server Error / no response from server
                    //  <-3>  Map Server Unavailable
                    //  < 1>  GEO point is not available
                    //  < 2>  GEO point is available
                    switch (geoPointList.get(j).mStatus) {
                        case 1:  //GEO point is not available
                        case 2:  //GEO point is available
                            break;

                        // Statuses -1, -2 and -3 count as temporary failures: the address at the
                        // same index is queried again and its result replaces the old one.
                        default:
                            geoPointQueryError = true;
                            MapGeoPoint resultData = getGeoPoint(aAddressList.get(j));
                            geoPointList.set(j, resultData);
                            try {
                                Thread.sleep(QUERY_GEO_POINT_DELAY_TIME);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                            break;
                    }
                }

                //以反查次數來當 loop 次數
                queryCount++;
            }
        }

        return geoPointList;
    }

    //向百度 geocoder 服務查詢地址, 並將回應內容轉換為 JSONObject
    private static JSONObject convertAddressStringToJSONObj(String aAddress) {
        final String TAG2 = "convertAddressStringToJSONObj()";
        Log.d(TAG, TAG2);

        URL url = null;
        HttpURLConnection conn = null;
        StringBuilder jsonString = null;
        InputStream inputS = null;

        try {
            // The base URL comes from PROPERTY_GEOCODER_URL when it is set, otherwise Baidu's v2
            // geocoder; the address is URL-encoded as UTF-8 so spaces and CJK characters survive
            // the query string.
            url = new URL(System.getProperty(PROPERTY_GEOCODER_URL, "https://api.map.baidu.com/geocoder/v2/") + "?address=" + URLEncoder.encode(aAddress, "UTF-8") + "&output=json&ak=" + mAKForHttpQuery);
            //The access key is left out of the log
            Log.d(TAG, "url: " + url.toString().split("&ak=")[0]);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Up to 5 s to connect but only 1 s for each read; a read timeout surfaces as an
            // IOException and yields null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(1000);
            conn.setDoInput(true);
            conn.connect();

            jsonString = new StringBuilder();
            inputS = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputS, "UTF-8");
            // The body is read one character at a time through a UTF-8 reader until end of stream,
            // so multi-byte characters are decoded correctly.
            int c = reader.read();
            while (c != -1) {
                jsonString.append((char) c);
                c = reader.read();
            }
            // The finally block still runs after this return, closing the stream and
            // disconnecting.
            return new JSONObject(jsonString.toString());
        } catch (MalformedURLException mue) {
            Log.d(TAG, "MalformedURLException: " + mue.getMessage());
            mue.printStackTrace();
        } catch (ProtocolException pe) {
            Log.d(TAG, "ProtocolException: " + pe.getMessage());
            pe.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            Log.d(TAG, "UnsupportedEncodingException: " + uee.getMessage());
            uee.printStackTrace();
        } catch (IOException ioe) {
            Log.d(TAG, "IOException: " + ioe.getMessage());
            ioe.printStackTrace();
        } catch (JSONException je) {
            Log.d(TAG, "JSONException: " + je.getMessage());
            je.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on success and on every failure; the stream is closed before disconnect, and a
            // failing close is only logged.
            if (inputS != null) {
                try {
                    inputS.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when an exception was caught, so a null result always means the request or
        // parse failed.
        return null;
    }


    // [Map SDK Broadcast Receiver START]
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int initReturnCode = -1;  //初始化 SDK 失敗;
            // Unregistering first makes each receiver handle a single broadcast; later broadcasts
            // need a fresh call to initialize.
            context.unregisterReceiver(this);
            // The code is reset to -1 before the action is inspected, so an empty action, a
            // missing intent or an unknown action leaves the stored state unverified.
            mInitReturnCode = initReturnCode;

            //百度 Map SDK 使用 BroadcastReceiver 處理 Service 通訊, 因此以 Listener 來回應初始化結果
            if (mMapInitListener != null) {
                if (intent != null) {
                    String broadcastAction = intent.getAction();
                    if (MapUtil.checkStringValid(broadcastAction)) {
                        int actionType = -1;
                        // The action strings are the same three literals registered in initialize.
                        // The first switch turns them into a local index, and the second maps that
                        // index to the stored return code and message.
                        switch (broadcastAction) {
                            case "network error":  //0
                                actionType = 0;
                                break;

                            case "permission check error":  //1
                                actionType = 1;
                                break;

                            case "permission check ok":  //2
                                actionType = 2;
                                break;

                            default:
                                actionType = -1;
                                break;
                        }

                        switch (actionType) {
                            case 0:
                                initReturnCode = -3;  //網路錯誤, SDK 初始化失敗
                                mInitReturnCode = initReturnCode;
                                mMapInitListener.onReturn(initReturnCode, "网络出错");
                                break;

                            case 1:
                                initReturnCode = -2;  //Key Error, SDK 初始化失敗
                                mInitReturnCode = initReturnCode;
                                mMapInitListener.onReturn(initReturnCode, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
                                break;

                            case 2:
                                initReturnCode = 0;  //key 權限驗證成功
                                mInitReturnCode = initReturnCode;
                                mMapInitListener.onReturn(initReturnCode, "key 验证成功! 功能可以正常使用");
                                break;
                        }
                    } else {
                        // mInitReturnCode is already -1 from above, so only the listener needs to
                        // be told.
                        initReturnCode = -1;  //Action 是空值
                        mMapInitListener.onReturn(initReturnCode, "No action");
                    }
                } else {  //沒有 intent
                    // Same outcome as an empty action: the stored code stays -1 and the listener
                    // gets -1 with a message naming the cause.
                    initReturnCode = -1;
                    mMapInitListener.onReturn(initReturnCode, "Intent is null");
                }
            }
        }
    }
    //[Map SDK Broadcast Receiver END]

}
