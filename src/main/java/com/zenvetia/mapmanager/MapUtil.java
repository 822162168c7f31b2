/*
 * Static helpers for the map layer: string checks, device location and connectivity state,
 * geocoding through the platform Geocoder or the Google geocoding web service, great-circle
 * distance, and bitmap loading scaled down to a size limit. Web geocoding takes two steps:
 * convertAddressStringToJSONObj fetches and parses the response, then getLatLngFromJSONObj reads
 * the first result's location from it. Bitmap loading chains getSizeOptions,
 * computeSampleSizeTwoSide and the sampling loader. loadCroppedDrawable builds on that chain to
 * produce a square rounded drawable. Most of the I/O and parsing helpers catch failures, log them
 * and return null or false.
 */
package com.zenvetia.mapmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zenvetia.addrconvert.JNISDK_ADDR;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {
    private static final String TAG = MapUtil.class.getSimpleName();

    /**
     * Earth radius in meters, so computeDistanceBetween returns meters.
     */
    private final static double EARTH_RADIUS = 6378137.0;

    /**
     * Null and whitespace-only strings both count as invalid.
     */
    public static boolean checkStringValid(String aString) {
        if (aString != null && aString.trim().length() > 0)
            return true;
        else
            return false;
    }

    /**
     * MapManager uses this before geocoding, so the provider's string overload receives empty text
     * instead of null.
     */
    protected static String filterNull(String aString) {
        return aString == null ? "" : aString;
    }

    /**
     * Asks the system LocationManager whether the named provider is enabled in settings. Unlike
     * the network check below, neither location check catches exceptions.
     */
    public static boolean isGPSLocationEnabled(Context aContext) {
        LocationManager locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(Context aContext) {
        LocationManager locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAirplaneModeOn(Context aContext) {
        // Below API 17 the value is read through Settings.System, and from 17 on through
        // Settings.Global, using the same key constant in both cases.
        if (Build.VERSION.SDK_INT < 17)
            return (Settings.System.getInt(aContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        else
            return (Settings.Global.getInt(aContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
    }

    public static boolean isWifiOrMobileConnected(Context aContext) {
        try {
            ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A missing connectivity service falls through to false, as does any exception.
            if (cm != null) {
                NetworkInfo wiFiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // Wifi.
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // Mobile data network.
                NetworkInfo ethernetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET); // Ethernet.

                // Checks Wi-Fi, then mobile data, then Ethernet. A network counts only when it is
                // both available and connected.
                if (wiFiInfo != null && wiFiInfo.isAvailable() && wiFiInfo.isConnected())
                    return true;
                else if (mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected())
                    return true;
                else if (ethernetInfo != null && ethernetInfo.isAvailable() && ethernetInfo.isConnected())
                    return true;
                else
                    return false;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }

    public static Address convertAddressStringToAddress(Context aContext, String aAddressString) {
        Geocoder geocoder = new Geocoder(aContext);

        // isPresent is false when the device has no geocoding backend. The method then returns
        // null without querying.
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one match and returns it, or null when the list is empty.
                List<Address> addressList = geocoder.getFromLocationName(aAddressString, 1);

                if (addressList != null && addressList.size() > 0)
                    return addressList.get(0);
            } catch (IOException indexException) {
                indexException.printStackTrace();
                Log.d(TAG, "IOException: " + indexException.getMessage());
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d(TAG, "Exception: " + exception.getMessage());
            }
        }
        return null;
    }

    public static Address convertGeoCodeToAddress(Context aContext, double aLatitude, double aLongitude) {
        Geocoder geocoder = new Geocoder(aContext);

        if (Geocoder.isPresent()) {
            try {
                // On an empty result list, get(0) throws IndexOutOfBoundsException. The general
                // catch logs it, and the method returns null.
                return geocoder.getFromLocation(aLatitude, aLongitude, 1).get(0);
            } catch (IOException indexException) {
                indexException.printStackTrace();
                Log.d(TAG, "IOException: " + indexException.getMessage());
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d(TAG, "Exception: " + exception.getMessage());
            }
        }
        return null;
    }

    public static JSONObject convertAddressStringToJSONObj(String aAddressString) {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;

        try {
            // The address is URL-encoded as UTF-8 so that spaces and non-ASCII characters survive
            // in the query string.
            URL url = new URL("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(aAddressString, "UTF-8") + "&ka&sensor=false");
            Log.d(TAG, "url: " + url.toString());

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // Connect timeout is 5 s and read timeout 1 s. A slow response raises
            // SocketTimeoutException, an IOException, so the method returns null.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(1000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            StringBuilder stringBuilder = new StringBuilder();
            inputStream = httpURLConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            int b;

            // Reads one char at a time from the UTF-8 reader, then parses the whole body as a
            // single JSON object.
            while ((b = reader.read()) != -1)
                stringBuilder.append((char) b);

            return new JSONObject(stringBuilder.toString());
        } catch (MalformedURLException e) {
            Log.d(TAG, "cASTJ MalformedURLException: " + e.getMessage());
            e.printStackTrace();
        } catch (ProtocolException e) {
            Log.d(TAG, "cASTJ ProtocolException: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "cASTJ UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "cASTJ IOException: " + e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d(TAG, "cASTJ JSONException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "cASTJ Exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The finally block closes the stream and disconnects on every path, including the
            // successful return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    public static LatLng getLatLngFromJSONObj(JSONObject aJSONObject) {
        JSONArray jsonArray;
        String strStatus;

        if (aJSONObject != null) {
            try {
                // getString and getJSONArray throw JSONException when the key is missing, so a
                // response without status or results returns null. The status value is only
                // logged.
                strStatus = aJSONObject.getString("status");
                jsonArray = aJSONObject.getJSONArray("results");
                Log.d(TAG, "status: " + strStatus);

                if (jsonArray != null && jsonArray.length() > 0) {
                    // Reads results[0].geometry.location.lat and lng. Later results are ignored.
                    Double lat = jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    Double lng = jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    return new LatLng(lat, lng);
                }
            } catch (JSONException e) {
                Log.d(TAG, "gLLFJ JSONException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "gLLFJ Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    // Normalizes the address parts through the native address converter.
    public static String normalizeAddressString(String aStreet, String aCity, String aState, String aZip, String aCountryCode) {
        // Adds up the lengths of the non-empty parts. Null or empty parts are passed as null
        // arrays.
        int lengthOfAddressString = 0;
        char[] charArrayStreet = null;

        if (aStreet != null && aStreet.length() > 0) {
            lengthOfAddressString += aStreet.length();
            charArrayStreet = aStreet.toCharArray();
        }

        char[] charArrayCity = null;

        if (aCity != null && aCity.length() > 0) {
            lengthOfAddressString += aCity.length();
            charArrayCity = aCity.toCharArray();
        }

        char[] charArrayState = null;

        if (aState != null && aState.length() > 0) {
            lengthOfAddressString += aState.length();
            charArrayState = aState.toCharArray();
        }

        char[] charArrayZip = null;

        if (aZip != null && aZip.length() > 0) {
            lengthOfAddressString += aZip.length();
            charArrayZip = aZip.toCharArray();
        }

        // Holds two code characters and a zero terminator. Without a code it stays at default zero
        // chars.
        char[] charArrayCountryCode = new char[3];

        if (aCountryCode != null && aCountryCode.length() > 0) {
            charArrayCountryCode[0] = aCountryCode.charAt(0);
            charArrayCountryCode[1] = aCountryCode.charAt(1);
            charArrayCountryCode[2] = 0;
        }

        // The buffer is twice the total input length. For example, parts of 10, 5, 2 and 5 chars
        // give 44 slots, and all-empty input gives length zero.
        char[] charArrayAddress = new char[lengthOfAddressString * 2];

        int returnCode = JNISDK_ADDR.GoogleMapAddress(charArrayStreet, charArrayCity, charArrayState, charArrayZip, charArrayCountryCode, charArrayAddress);
        String normalizedAddressString = "";

        // A negative return code gives an empty string. Otherwise trim removes the unused zero
        // chars at the ends, since it strips every char at or below a space.
        if (returnCode >= 0) {
            normalizedAddressString = String.valueOf(charArrayAddress).trim();
        }
        return normalizedAddressString;
    }

    public static double computeDistanceBetween(double latA, double lngA, double latB, double lngB) {
        // Haversine formula. a is the latitude difference and b the longitude difference, both in
        // radians. s is the central angle, which is then scaled by EARTH_RADIUS to meters.
        double radLat1 = (Math.PI * latA / 180.0);
        double radLat2 = (Math.PI * latB / 180.0);
        double a = radLat1 - radLat2;
        double b = (lngA - lngB) * Math.PI / 180.0;
        double s = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals. For example, 1234.567891 scales to 12345678.91, rounds to
        // 12345679 and gives 1234.5679.
        s = (Math.round(s * 10000.0)) / 10000.0;
        return s;
    }

    public static BitmapFactory.Options getSizeOptions(String filePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so the returned bitmap is discarded.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        return option;
    }

    public static int computeSampleSizeTwoSide(int originalWidth, int originalHeight, int limitWidth, int limitHeight) {
        int inSampleSize = 1;
        // Any non-positive size leaves the sample size at 1.
        if (originalWidth > 0 && originalHeight > 0 && limitWidth > 0 && limitHeight > 0) {
            // Halves both sides until they fit within the limits, doubling the sample size each
            // time. For example, 4000x3000 with 1000x1000 limits becomes 2000x1500, then 1000x750,
            // giving 4. The check before halving caps the result at 512.
            while (originalWidth > limitWidth || originalHeight > limitHeight) {
                if (inSampleSize > 256) break;
                originalWidth /= 2;
                originalHeight /= 2;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap loadBitmapAndSizeLimitBySampling(String filePath, int inSampleSize) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = inSampleSize;
            option.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha channel, which halves memory
            // compared with ARGB_8888.
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(filePath, option);
    }
    public static Bitmap loadBitmapAndSizeLimitBySampling(String filePath, int limitWidth, int limitHeight) {
        // Reads the bounds first so the sample size is chosen before any pixels are decoded.
        BitmapFactory.Options option = getSizeOptions(filePath);
        return loadBitmapAndSizeLimitBySampling(filePath, computeSampleSizeTwoSide(option.outWidth, option.outHeight, limitWidth, limitHeight));
    }
    public static Bitmap loadSuitableBitmapForLayout(String filePath, int layoutWidth, int layoutHeight) {
        // Allows twice the layout size on each side before sampling stops.
        return loadBitmapAndSizeLimitBySampling(filePath, layoutWidth * 2, layoutHeight * 2);
    }
    // Centers the bitmap on a square canvas and returns it as a rounded drawable.
    public static Drawable loadCroppedDrawable(String filePath, int layoutWidth, int layoutHeight, Resources res) {
        Drawable drawable = null;
        Bitmap bitmap = loadSuitableBitmapForLayout(filePath, layoutWidth, layoutHeight);
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The square's side is the longer edge, and the shorter edge is centered. For example,
            // 400x300 gives a 400 square with the image drawn from top 50 to 350.
            int newSize = Math.max(width, height);

            Rect rect = new Rect();
            if (width != height) {
                if (newSize == width) {
                    int top = (newSize - height) / 2;
                    rect.set(0, top, width, top + height);
                } else {
                    int left = (newSize - width) / 2;
                    rect.set(left, 0, left + width, height);
                }
            } else {
                rect.set(0, 0, width, height);
            }

            // ARGB_8888 keeps an alpha channel, so the bands the image does not cover stay
            // transparent.
            Bitmap bitmapNew = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapNew);
            // The target rect is the same size as the source, so the image is drawn at 1:1 scale
            // and only offset.
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), rect, new Paint());

            drawable = RoundedBitmapDrawableFactory.create(res, bitmapNew);
            ((RoundedBitmapDrawable) drawable).setCornerRadius(Math.max(width, height));

            // bitmapNew stays alive because the returned drawable draws from it.
            bitmap.recycle();
        }

        // Null when the file could not be decoded.
        return drawable;
    }
}
