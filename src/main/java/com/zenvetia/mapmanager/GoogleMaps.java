/*
 * Geocodes addresses into MapGeoPoint results, mainly by calling an HTTP geocode JSON service and
 * reading the first result's location. getGeoPoint fetches the JSON through
 * convertAddressStringToJSONObj and turns the response status into an integer mStatus.
 * getGeoPointList runs getGeoPoint over a list, pausing between requests, and queries again any
 * entry whose status is neither 1 nor 2. Reverse lookups and country codes use the platform
 * Geocoder instead of HTTP. One shared instance comes from getInstance, and the key and lifecycle
 * hooks do no work.
 */
package com.zenvetia.mapmanager;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMaps extends MapBase
{
	private static final String TAG = "GoogleMaps";
	/**
	 * System property with the geocode URL of a replacement server (e.g.
	 * "http://127.0.0.1:8080/maps/api/geocode/json"); unset means Google's.
	 */
	public static final String PROPERTY_GEOCODE_URL = "zenvetia.geocode.url";
	
	private static GoogleMaps mInstance = null;
	
	/**
	 * Query GeoPoint delay time(millisecond)
	 */
	private static final int QUERY_GEO_POINT_DELAY_TIME = 200;
    
    private GoogleMaps(){
    	super();
    }
    
    
    /**
     * Synchronized, so two threads calling at once cannot each build their own instance before
     * mInstance is set.
     */
    public synchronized static GoogleMaps getInstance()
    {
    	if(mInstance == null)
    	{
    		mInstance = new GoogleMaps();
    	}
    	
        return mInstance;
    }
    
    
    protected boolean setKey(String... aKeys)
    {
    	// No key is needed by this implementation
    	return true;
    }

    
    
    /**
     * Reports success to the listener synchronously, before returning, with code 0 and the text
     * SUCCESS; there is nothing to set up.
     */
    protected boolean initialize(Application aApplication, MapInitListener aListener)
    {
    	aListener.onReturn(0, "SUCCESS");
        return true;
    }
    

    protected boolean uninitialize(Application aApplication)
    {
        return true;
    }
    
    
    protected MapGeoPoint getGeoPoint(String aAddressString)
    {
        return getGeoPoint(new MapAddress(aAddressString));
    }
    

    protected MapGeoPoint getGeoPoint(MapAddress aAddress)
    {
    	Log.i(TAG, "getGeoPoint()");
    	
    	MapGeoPoint mapGeoPoint = new MapGeoPoint();
    	// Starts at 1, so a null or rejected address, a missing status field caught below, or a
    	// status string not listed here all end with 1, which getGeoPointList treats as final.
    	mapGeoPoint.mStatus = 1;
    	
    	if(aAddress != null && MapUtil.checkStringValid(aAddress.mFullAddress))
    	{
			JSONObject objJSON = convertAddressStringToJSONObj(aAddress.mFullAddress);
			
			if(objJSON != null)
			{
				try {
					String strJSONStatus = objJSON.getString("status");
					Log.i(TAG, "---- JSON status: " + strJSONStatus);
					// If MapUtil.checkStringValid rejects the status string, the result is -2,
					// which getGeoPointList retries.
					if(MapUtil.checkStringValid(strJSONStatus))
					{
						
						if(strJSONStatus.equalsIgnoreCase("OK"))
						{
							JSONArray JSONArrayResults = objJSON.getJSONArray("results");
							if(JSONArrayResults != null && JSONArrayResults.length() > 0)
							{
								// Only the first result is used; status 2 is set after both
								// coordinates are read, so it marks that latitude and longitude
								// were both parsed.
								mapGeoPoint.mLatitude = JSONArrayResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
								mapGeoPoint.mLongitude = JSONArrayResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
								mapGeoPoint.mStatus = 2;
							}
							else
							{
								mapGeoPoint.mStatus = 1;
							}
						}
						else if(strJSONStatus.equalsIgnoreCase("ZERO_RESULTS"))
						{
							mapGeoPoint.mStatus = 1;
						}
						else if(strJSONStatus.equalsIgnoreCase("OVER_QUERY_LIMIT"))
						{
							// OVER_QUERY_LIMIT (-3) and UNKNOWN_ERROR (-2) are the only service
							// statuses that getGeoPointList retries; ZERO_RESULTS, REQUEST_DENIED
							// and INVALID_REQUEST end with 1.
							mapGeoPoint.mStatus = -3;
						}
						else if(strJSONStatus.equalsIgnoreCase("REQUEST_DENIED"))
						{
							mapGeoPoint.mStatus = 1;
						}
						else if(strJSONStatus.equalsIgnoreCase("INVALID_REQUEST"))
						{
							mapGeoPoint.mStatus = 1;
						}
						else if(strJSONStatus.equalsIgnoreCase("UNKNOWN_ERROR"))
						{
							mapGeoPoint.mStatus = -2;
						}
					}
					else
					{
						mapGeoPoint.mStatus = -2;
					}
				} catch (JSONException jsonExp) {
					Log.i(TAG, "---- JSONException: " + jsonExp.getMessage());
					jsonExp.printStackTrace();
				} catch (Exception exp) {
					Log.i(TAG, "---- Exception: " + exp.getMessage());
					exp.printStackTrace();
				}
			}
			else
			{
				Log.i(TAG, "---- JSONObject is null");
				// A null JSON object means the fetch failed on network, HTTP or parsing; -2 makes
				// the list query try this address again.
				mapGeoPoint.mStatus = -2;
			}
    	}
    	Log.i(TAG, "---- GeoPointStatus: " + mapGeoPoint.mStatus);
    	
    	return mapGeoPoint;
    }
	
    
    protected ArrayList<MapGeoPoint> getGeoPointList(ArrayList<MapAddress> aAddressList, int aQueryCountLimit)
    {
    	ArrayList<MapGeoPoint> geoPointList = new ArrayList<MapGeoPoint>();
    	
    	// A null or empty list, or a limit below 1, returns an empty list and sends no request.
    	if(aAddressList != null && aAddressList.size() > 0 && aQueryCountLimit >= 1)
    	{
    		for(MapAddress address : aAddressList)
    		{
    			MapGeoPoint geoPoint = getGeoPoint(address);
    			geoPointList.add(geoPoint);
    			try {
					// Pauses after every request, including the last, so the first pass over n
					// addresses takes at least n × 200 ms.
					Thread.sleep(QUERY_GEO_POINT_DELAY_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    		
    		// Retry the failed queries until none fails or the limit is reached
    		int queryCountLimit = 1;
    		// The first pass counts as attempt 1, so the loop allows aQueryCountLimit - 1 retry
    		// passes: with a limit of 3, an address that keeps failing is queried three times;
    		// with 1, no retry happens.
    		boolean isRetryNeeded = true;
			while(isRetryNeeded && queryCountLimit < aQueryCountLimit)
			{
				// Cleared at the start of each pass and set again only if some entry was queried
				// again. A pass where every status is 1 or 2 ends the loop early.
				isRetryNeeded = false;
				for(int idx = 0; idx < geoPointList.size(); idx++)
				{
					switch(geoPointList.get(idx).mStatus)
					{
						case 1:
						case 2:
							break;
						default:
							isRetryNeeded = true;
							// Uses the same index in aAddressList; this works because the first
							// pass added exactly one result per address, in order.
							MapGeoPoint geoPoint = getGeoPoint(aAddressList.get(idx));
			    			geoPointList.set(idx, geoPoint);
			    			try {
								Thread.sleep(QUERY_GEO_POINT_DELAY_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
					}
				}
				queryCountLimit++;
			}
    	}
    	
    	return geoPointList;
    }

    
    protected String getCountryCode(Context aContext, double aLatitude, double aLongitude)
    {
    	String countryCode = null;
    	
    	// Goes through the platform Geocoder. The result stays null when there is no Geocoder, no
    	// address, or a country code that MapUtil.checkStringValid rejects.
    	Address address = GoogleMaps.convertGeoCodeToAddress(aContext, aLatitude, aLongitude);
    	if(address != null)
    	{
    		if(MapUtil.checkStringValid(address.getCountryCode()))
    		{
    			countryCode = address.getCountryCode();
    		}
    	}
    	
    	return countryCode;
    }
    
    
    /**
     * GoogleMap API: Get location by address
     * @param aAddressString
     */
    private static JSONObject convertAddressStringToJSONObj(String aAddressString)
    {
    	Log.i(TAG, "convertAddressStringToJSONObj()");
    	
    	HttpURLConnection conn = null;
    	InputStream stream = null;
    	
    	JSONObject objJSON = null;
    	
    	try {
			// The base URL can be replaced through the zenvetia.geocode.url system property. The
			// address is URL-encoded as UTF-8 and sent with fixed extra query parameters.
			URL url = new URL(System.getProperty(PROPERTY_GEOCODE_URL, "https://maps.google.com/maps/api/geocode/json") + "?address="
							+ URLEncoder.encode(aAddressString, "UTF-8") + "&ka&sensor=false");
			
			Log.d(TAG, "url = " + url.toString());
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000); 	// set timeout to 5 seconds
			conn.setReadTimeout(1000);		// timeout for reading InputStream set to 1 second
			conn.setDoInput(true);
			conn.connect();
			
			StringBuilder stringBuilder = new StringBuilder();
			
			stream = conn.getInputStream();
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int size = 0;
			// Reads one char at a time until end of stream. Each blocking read is bounded by the
			// one-second read timeout, and a longer stall throws, is caught below and yields null.
			while ((size = reader.read()) != -1) {
				stringBuilder.append((char) size);
			}
			
			// A body that is not a JSON object throws JSONException, which is caught below, so the
			// caller gets null.
			objJSON = new JSONObject(stringBuilder.toString());
			
		} catch (MalformedURLException e) {
			Log.i(TAG, "---- MalformedURLException: " + e.getMessage());
			e.printStackTrace();
		} catch (ProtocolException e) {
			Log.i(TAG, "---- ProtocolException: " + e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG, "---- UnsupportedEncodingException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.i(TAG, "---- IOException: " + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.i(TAG, "---- JSONException: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(TAG, "---- Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

    	return objJSON;
    }

    
    /**
     * Reads the first result's coordinates whatever the status string says. Returns null for a
     * null object, an empty results array or any parse failure.
     */
    private static LatLng getLatLngFromJSONObj(JSONObject aJSONObject)
    {
    	Log.i(TAG, "getLatLngFromJSONObj()");
    	
    	LatLng latLng = null;
    	
    	if(aJSONObject != null)
    	{
	    	try {
				String strJSONStatus = aJSONObject.getString("status");
				JSONArray JSONArrayResults = aJSONObject.getJSONArray("results");
				Log.i(TAG, "---- JSON status: " + strJSONStatus);
				if(JSONArrayResults != null && JSONArrayResults.length() > 0)
				{
					Double lat = JSONArrayResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					Double lng = JSONArrayResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					
					latLng = new LatLng(lat, lng);
				}
			} catch (JSONException jsonExp) {
				Log.i(TAG, "---- JSONException: " + jsonExp.getMessage());
				jsonExp.printStackTrace();
			} catch (Exception exp) {
				Log.i(TAG, "---- Exception: " + exp.getMessage());
				exp.printStackTrace();
			}
    	}
		
		return latLng;
    }
    
    
    /**
     * Use Android OS API to get location by address 
     * @param aContext
     * @param aAddressString
     */
    public static Address convertAddressStringToAddress(Context aContext, String aAddressString)
	{
    	Log.i(TAG, "convertAddressStringToAddress()");
    	
		Address resultAddress = null;
		
		Geocoder coder = new Geocoder(aContext);
		if (Geocoder.isPresent())
		{
			try {
				// Asks for at most one match. Null is returned when Geocoder.isPresent() is false,
				// nothing matches, or the lookup throws.
				List<Address> lstAddress = coder.getFromLocationName(aAddressString, 1);
				if (lstAddress != null && lstAddress.size() > 0) {
					resultAddress = lstAddress.get(0);
				}
			} catch (IOException ioEx) {
				Log.i(TAG, "---- IOException: " + ioEx.getMessage());
				ioEx.printStackTrace();
			} catch (Exception ex) {
				Log.i(TAG, "---- Exception: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		
		return resultAddress;
	}
    
    
    /**
     * Use Android OS API to get address by latitude, longitude
     * @param aContext
     * @param aLatitude
     * @param aLongitude
     */
	public static Address convertGeoCodeToAddress(Context aContext, double aLatitude, double aLongitude)
	{
		Log.i(TAG, "convertGeoCodeToAddress()");
		
		Address resultAddress = null;
		
		Geocoder geocoder = new Geocoder(aContext);
		if (Geocoder.isPresent())
		{
			try {
				List<Address> lstAddress = geocoder.getFromLocation(aLatitude, aLongitude, 1);
				// An empty or null list makes this line throw; the generic catch logs it, so the
				// method returns null as it does for other failures.
				resultAddress = lstAddress.get(0);
			} catch (IOException ioEx) {
				Log.i(TAG, "---- IOException: " + ioEx.getMessage());
				ioEx.printStackTrace();
			} catch (Exception ex) {
				Log.i(TAG, "---- Exception: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		
		return resultAddress;
	}
}
