/*
 * Hosts a map that follows the device's location and shows markers supplied by the caller,
 * reporting events through a Handler. On first creation it requests the map. Once the map is ready
 * it builds a fused-location client whose listener, on every fix, clears the map, resets marker
 * state, places the current-location marker, moves the camera and posts
 * map_get_current_location_finish. Orientation is locked at attach while no location is known, and
 * unlocked after a fix or a connection failure. Marker clicks report the caller's ID, and info
 * window clicks start navigation from the current location.
 */
package com.zenvetia.mapmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvetia.mapmanager.model.MapGeoPoint;

import java.util.Hashtable;
import java.util.Map;

public class GoogleMapsFragment extends SupportMapFragment {

    private static final String TAG = "GoogleMapsFragment";
    public static final String CURRENT_MARKER_ID = "current_marker_id";

    /**
     * Static, so every instance of this fragment shares it; showInfoWindow writes it and init
     * resets it to the current-location ID.
     */
    private static String mLastShowingMarkerID = CURRENT_MARKER_ID; // the last marker which had opened an info window.
    private Hashtable<String, Marker> mMarkerTable = new Hashtable<String, Marker>(); // keyed by the caller's marker ID
    /**
     * Given to ContactInfoWindowAdapter in onMapReady. It is keyed by the map's own marker ID, not
     * the caller's, and init clears it together with mMarkerTable.
     */
    private Hashtable<String, String> mMarkerAvatarPathTable = new Hashtable<String, String>(); // key=Marker.getId() value=avatar path
    private GoogleMap mGoogleMap;


    private Handler mHandler;

    private Context mContext;	// mContext will be set at onAttach()

    /**
     * Zero or negative means the library's default marker images are used. Read only when
     * addMarker first builds the shared static icons.
     */
    private int mCurrentMarkerDrawableID, mOtherMarkerDrawableID;
    /**
     * Read once, when the map becomes ready and the info window adapter is created.
     */
    private int mInfoWindowDrawableID;

    private MapGeoPoint mCurrentLocation;   //自建的 object MapGeoPoint.java，屬性為緯緯度

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationListener mLocationListener;

    private static final float MAP_ZOOM = 15f;
    /**
     * Static; moveCameraPosition stores here the last position it actually animated to.
     */
    private static CameraPosition mLastCameraPosition;

    /**
     * Static, so they are built once per process from whatever drawable IDs are set at the first
     * successful addMarker, then reused by every later instance.
     */
    private static BitmapDescriptor mBitmapMarkerCurrent, mBitmapMarkerOther;

    public GoogleMapsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        // Orientation is locked only while no location is known; onLocationChanged or
        // onConnectionFailed later calls unlockOrientation.
        if (mCurrentLocation == null) {
            lockOrientation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its map, client and tables, across configuration changes
        // instead of rebuilding it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    // Clear the status
    private void init() {
        // Resets only the bookkeeping. Markers already on the map stay unless clearMarkers runs
        // first, which is why callers pair the two.
        mLastShowingMarkerID = CURRENT_MARKER_ID;
        mMarkerTable.clear();
        mMarkerAvatarPathTable.clear();
        mCurrentLocation = null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs only when there is no saved state. On a restore, nothing here rebuilds the
        // map, client or listeners.
        if (savedInstanceState == null) {
            init(); // Clear the status
            getMapAsync(new OnMapReadyCallback() {	// GoogleAPI getMap

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    if (mGoogleMap != null) {
                        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);// 可在地圖上作任意操作

                        // Create a new global location parameters object
                        mLocationRequest = new LocationRequest();

                        // Use high accuracy
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        // The client is built inside onMapReady, so location updates cannot arrive
                        // before mGoogleMap is set.
                        mGoogleApiClient = new GoogleApiClient.Builder(mContext)//透過GoogleApiClient.Builder來建立連結
                                //使用addConnectionCallbacks()方法，
                                // 可以告知Google Play Service當連結建立好時要執行哪些動作，
                                // 他會傳入一個ConnectionCallbacks物件給addConnectionCallbacks()，
                                // 這個物件需實作兩個方法：onConnected()、onConnectionSuspended()，分別代表連結建立好以及連結暫停時要做的事情。
                                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                                    @Override
                                    public void onConnected(Bundle bundle) {
                                        Log.d(TAG, "onConnected");
                                        mLocationListener = new LocationListener() {

                                            @Override
                                            public void onLocationChanged(Location location) {
                                                Log.d(TAG, "onLocationChanged");

                                                // Every fix starts over: the map is cleared and both
                                                // tables emptied, so markers added by callers are
                                                // removed on each location update.
                                                clearMarkers();
                                                init();

                                                mCurrentLocation = new MapGeoPoint(location.getLatitude(), location.getLongitude());
                                                addMarker(CURRENT_MARKER_ID, mCurrentLocation, getString(R.string.map_current_location), "", "");
                                                // Records the current-location ID as the last shown
                                                // one; showInfoWindow opens no window for this
                                                // marker.
                                                showInfoWindow(CURRENT_MARKER_ID);

                                                moveCameraPositionToCurrentLocation();

                                                // This message is posted on every fix, not only the
                                                // first, and also on connection failure, so a
                                                // receiver sees it more than once.
                                                if (mHandler != null) {
                                                    Message msg = new Message();
                                                    msg.what = R.id.map_get_current_location_finish;
                                                    mHandler.sendMessage(msg);
                                                }

                                                unlockOrientation();
                                            }
                                        };

                                        // Updates keep arriving through this listener until
                                        // onDestroy removes it.
                                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                                mGoogleApiClient, mLocationRequest, mLocationListener);
                                    }

                                    @Override
                                    public void onConnectionSuspended(int i) {
                                    }
                                }) // end addConnectionCallbacks()
                                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                                    @Override
                                    public void onConnectionFailed(ConnectionResult connectionResult) {
                                        // if we got an error
                                        if (connectionResult != null) {
                                            // Only error code 1 shows a toast. Every failure still
                                            // posts the finish message and unlocks orientation, so
                                            // a waiting caller gets an answer.
                                            if (connectionResult.getErrorCode() == 1) { //Google Play SERVICE_MISSING
                                                Toast toast = Toast.makeText(mContext, R.string.map_google_play_service_missing, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }

                                        if (mHandler != null) {
                                            Message msg = new Message();
                                            msg.what = R.id.map_get_current_location_finish;
                                            mHandler.sendMessage(msg);
                                        }

                                        unlockOrientation();
                                    }
                                })    //end addOnConnectionFailedListener()
                                .addApi(LocationServices.API) //只定義要連結到哪個服務，不會順便建立連結
                                .build();

                        // if not connected.
                        if (!mGoogleApiClient.isConnected()) {
                            // connect() returns at once; onConnected or onConnectionFailed above
                            // carries the flow on.
                            mGoogleApiClient.connect();
                        }

                        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(Marker marker) {

                                if (mHandler != null) {
                                    // Searches by value because the table is keyed by the caller's
                                    // ID. The matching key goes to the handler under
                                    // bundle_selected_marker_id.
                                    for (Map.Entry<String, Marker> entry : mMarkerTable.entrySet()) {
                                        if (marker.equals(entry.getValue())) {
                                            Bundle b = new Bundle();
                                            b.putString("bundle_selected_marker_id", entry.getKey());

                                            Message msg = new Message();
                                            msg.what = R.id.click_info_window;
                                            msg.setData(b);

                                            mHandler.sendMessage(msg);
                                            break;
                                        }
                                    }
                                }

                                // Returning false lets the map run its default click behaviour,
                                // such as opening the info window, after the handler has been
                                // told.
                                return false;
                            }
                        });

                        mGoogleMap.setInfoWindowAdapter(new ContactInfoWindowAdapter((Activity) mContext, mInfoWindowDrawableID, mMarkerAvatarPathTable));
                        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                if (marker != null) {
                                    LatLng position = marker.getPosition();
                                    // Avoid navigation to the current location itself
                                    if ((position.latitude != mCurrentLocation.mLatitude) || (position.longitude != mCurrentLocation.mLongitude)) {
                                        MapManager.getInstance().startNavigation((Activity) mContext, mCurrentLocation, new MapGeoPoint(marker.getPosition().latitude, marker.getPosition().longitude));
                                    }
                                }
                            }
                        });//end addOnInfoWindowClickListener()
                    } else {
                        // With no map, the location is cleared and the finish message is still
                        // posted, so callers waiting for it go on.
                        mCurrentLocation = null;

                        if (mHandler != null) {
                            Message msg = new Message();
                            msg.what = R.id.map_get_current_location_finish;
                            mHandler.sendMessage(msg);
                        }
                    }
                } //end onMapReady()
            }); // end getMap
        }
    }


    @Override
    public void onDestroy() {
        // Updates are removed before disconnecting, and only on a connected client; a client that
        // never connected is left as is.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                if (mLocationListener != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
                }

                mGoogleApiClient.disconnect();
            }
        }

        super.onDestroy();
    }

    /**
     * The handler field is read each time a message is about to be sent, so it may be set after
     * the map is ready. While it is null, finish and click messages are skipped.
     */
    public void setHandler(Handler aHandler) {
        mHandler = aHandler;
    }

    public void setCurrentMarkerDrawableID(int aDrawableID) {
        mCurrentMarkerDrawableID = aDrawableID;
    }

    public void setOtherMarkerDrawableID(int aDrawableID) {
        mOtherMarkerDrawableID = aDrawableID;
    }

    public void setInfoWindowDrawableID(int aDrawableID) {
        mInfoWindowDrawableID = aDrawableID;
    }

    private boolean isFragmentValid() {
        // Guards the map and resource calls below, so nothing runs while the fragment is not
        // added, is being removed, or is detached.
        return (isAdded() && !isRemoving() && !isDetached());
    }

    public MapGeoPoint getCurrentLocation() {
        return mCurrentLocation;
    }

    public boolean requestLocationUpdates() {
        boolean result = false;

        // Works only after onConnected has created the listener; before that it returns false. It
        // clears the map and state first, so the next fix rebuilds the current marker and posts
        // the finish message again.
        if (mGoogleApiClient != null && mLocationRequest != null && mLocationListener != null) {
            clearMarkers();
            init();
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);

            result = true;
        }

        return result;
    }

    // set Camera position
    private boolean moveCameraPosition(CameraPosition aCameraPosition) {
        boolean result = false;

        // The last camera position is stored only when an animation was actually started.
        if (isFragmentValid() && mGoogleMap != null && aCameraPosition != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(aCameraPosition);
            mGoogleMap.animateCamera(cameraUpdate);

            mLastCameraPosition = aCameraPosition;
            result = true;
        }

        return result;
    }


    public boolean moveCameraPosition(MapGeoPoint aLocation) {
        boolean result = false;

        if (isFragmentValid() && mGoogleMap != null) {
            // Centres on aLocation at the fixed zoom; the private overload animates the camera and
            // records the position.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(aLocation.mLatitude, aLocation.mLongitude))
                    .zoom(MAP_ZOOM)
                    .build();

            result = moveCameraPosition(cameraPosition);
        }

        return result;
    }


    public boolean moveCameraPositionToCurrentLocation() {
        boolean result = false;

        // Returns false until the first fix arrives, since mCurrentLocation is null until
        // onLocationChanged sets it.
        if (mCurrentLocation != null) {
            result = moveCameraPosition(mCurrentLocation);
        }

        return result;
    }


    public synchronized boolean addMarker(String mID, MapGeoPoint aLocation, String aTitle, String aSnippet, String aAvatarPath) {
        boolean result = false;

        // Returns false and adds nothing when the fragment is not added or the map is not ready
        // yet.
        if (isFragmentValid() && mGoogleMap != null) {

            // Create the BitmapDescriptor for marker only once.
            if (mBitmapMarkerCurrent == null) {
                // A drawable ID of 0 or less falls back to the library's built-in image. Because
                // the descriptors are static, changing the IDs after they are built has no effect.
                mBitmapMarkerCurrent = BitmapDescriptorFactory.fromResource((mCurrentMarkerDrawableID <= 0) ? R.drawable.map_ic_marker_current : mCurrentMarkerDrawableID);
            }

            if (mBitmapMarkerOther == null) {
                mBitmapMarkerOther = BitmapDescriptorFactory.fromResource((mOtherMarkerDrawableID <= 0) ? R.drawable.map_ic_marker_other : mOtherMarkerDrawableID);
            }

            MarkerOptions markerOptions = new MarkerOptions();
            // Only the ID CURRENT_MARKER_ID gets the current-location icon; every other ID gets
            // the shared other icon.
            markerOptions.position(new LatLng(aLocation.mLatitude, aLocation.mLongitude))
                    .title(aTitle)
                    .snippet(aSnippet)
                    .icon(CURRENT_MARKER_ID.equals(mID) ? mBitmapMarkerCurrent : mBitmapMarkerOther);

            Marker marker = mGoogleMap.addMarker(markerOptions);
            if (marker != null) {
                // Reusing an ID replaces the table entry but leaves the earlier marker on the map,
                // where it can no longer be found by ID.
                mMarkerTable.put(mID, marker);
                // Stored under Marker.getId() rather than the caller's ID, after passing through
                // MapUtil.filterNull.
                mMarkerAvatarPathTable.put(marker.getId(), MapUtil.filterNull(aAvatarPath));

                result = true;
            }
        }

        return result;
    }


    public boolean clearMarkers() {
        boolean result = false;

        if (isFragmentValid() && mGoogleMap != null) {
            // Removes every marker from the map but leaves both tables untouched; init empties
            // them.
            mGoogleMap.clear();
            result = true;
        }

        return result;
    }


    // Open the marker's info window; the current location marker gets none.
    public void showInfoWindow(String mID) {
        Marker marker = mMarkerTable.get(mID);

        // An unknown ID is not an error: no window opens, yet the ID is still recorded as the last
        // shown.
        if (marker != null && !CURRENT_MARKER_ID.equals(mID))
            marker.showInfoWindow();
        mLastShowingMarkerID = mID;
    }

    /**
     * Lock orientation
     */
    private void lockOrientation() {
        if (mContext == null || !isFragmentValid()) {
            return;
        }

        // Locks to the sensor variant of the current orientation, so the device can flip within
        // landscape or within portrait but cannot switch between them.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Unlock orientation
     */
    private void unlockOrientation() {
        // Skipped when the context is null or the fragment is no longer valid, so an unlock that
        // comes after removal leaves the requested orientation as it was.
        if (mContext == null || !isFragmentValid()) {
            return;
        }

        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
