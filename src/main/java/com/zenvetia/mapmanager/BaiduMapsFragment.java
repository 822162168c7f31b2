/*
 * Hosts a Baidu map view, takes one location fix through a LocationClient, and draws that fix and
 * other points as markers with info windows. onActivityCreated resets state, installs the map
 * click listeners and starts the client. The location callback stops the client, adds the
 * current-location marker, pans the camera and posts R.id.map_get_current_location_finish to the
 * handler given by setHandler. Markers are kept by ID in mMarkerTable, and each marker's z-index
 * is also its key into mMarkerAvatarPathTable. A camera move locks the screen orientation until
 * its pan-then-zoom sequence ends, and while mIsAnimating is set a new move is refused.
 */
package com.zenvetia.mapmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvetia.mapmanager.model.MapGeoPoint;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Call setHandler and the drawable setters before the map is created. The marker icons are cached
 * in static fields, so the drawable IDs only take effect the first time addMarker builds those
 * icons in the process.
 */
public class BaiduMapsFragment extends Fragment {

    /**
     * Key of the device-location marker in mMarkerTable; addMarker also uses it to pick the
     * current-location icon, and showInfoWindow(String) opens no window for it.
     */
    public static final String CURRENT_MARKER_ID = "current_marker_id";

    private static final String TAG = "BaiduMapsFragment";
    private static final float MAP_ZOOM = 15f;
    private static final int MAP_ANIMATION_DURATION_TIME = 1000; //ms
    /**
     * Static, so it outlives this fragment instance; moveCameraPosition records each accepted
     * target here.
     */
    private static LatLng mLastCameraPosition;
    private static String mLastShowingMarkerID = CURRENT_MARKER_ID;
    /**
     * Shared by every instance and never reset, so whichever drawable IDs are set at the first
     * addMarker decide both icons.
     */
    private static BitmapDescriptor mBitmapMarkerCurrent;
    private static BitmapDescriptor mBitmapMarkerOther;
    private Context mContext;
    private MapView mMapView;
    private Handler mHandler;
    private LocationClient mLocationClient;
    private BDLocationListener mLocationListener;
    private MapGeoPoint mCurrentLocation;
    /**
     * Maps marker ID to its Marker; the marker click listener scans it to turn a clicked Marker
     * back into its ID.
     */
    private Hashtable<String, Marker> mMarkerTable;
    /**
     * Maps a marker's z-index to its avatar path; showInfoWindow(Marker) reads it back through
     * getZIndex.
     */
    private Hashtable<Integer, String> mMarkerAvatarPathTable;
    /**
     * Becomes the z-index of the next marker; init resets it to 0.
     */
    private int mContactIndex;                  // "my location" is 0; other begins with 1
    /**
     * A value of zero or less selects the built-in resource wherever these IDs are read.
     */
    private int mCurrentMarkerDrawableID;
    private int mOtherMarkerDrawableID;
    private int mInfoWindowDrawableID;
    /**
     * Set while a camera sequence runs; blocks new camera moves and info windows until it is
     * cleared.
     */
    private boolean mIsAnimating;

    /**
     * The tables are built once per instance; init only clears them.
     */
    public BaiduMapsFragment() {
        mMarkerTable = new Hashtable<String, Marker>();
        mMarkerAvatarPathTable = new Hashtable<Integer, String>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later code casts mContext to Activity for inflation, orientation and navigation, so it
        // must be the attaching activity.
        mContext = activity;
        // The orientation is locked until the first fix arrives; the location callback releases it
        // unless a camera move takes the lock over.
        lockOrientation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Turns off the global custom-map flag before the view is inflated; onDestroy sets the
        // same flag again.
        MapView.setMapCustomEnable(false);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_baidu, container, false);
        // getMap reads this field, so onActivityCreated only finds a map after this assignment.
        mMapView = (MapView) view.findViewById(R.id.bmapView);

        return view;
    }

    /**
     * Resets the bookkeeping but not the overlays drawn on the map, which is why
     * requestLocationUpdates calls clearMarkers first.
     */
    private void init() {
        mLastShowingMarkerID = CURRENT_MARKER_ID;
        mMarkerTable.clear();
        mMarkerAvatarPathTable.clear();
        mCurrentLocation = null;
        mIsAnimating = false;
        mContactIndex = 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

        final BaiduMap map = getMap();

        if (map != null) {
            // Sets the starting zoom; moveCameraPosition zooms back to this same level after each
            // pan.
            final MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
            map.setMapStatus(msu);

            map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping empty map closes any open info window.
                    map.hideInfoWindow();
                }

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    return false;
                }
            });

            map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    // Notify the handler which marker was selected
                    if (mHandler != null) {
                        // Finds the ID by a linear scan for the clicked Marker; the first match is
                        // sent with what R.id.click_info_window and the ID under
                        // "bundle_selected_marker_id".
                        Iterator<Map.Entry<String, Marker>> iterator = mMarkerTable.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Marker> entry = iterator.next();
                            if (marker.equals(entry.getValue())) {
                                Bundle data = new Bundle();
                                data.putString("bundle_selected_marker_id", entry.getKey());
                                Message msgClickInfoWindow = new Message();
                                msgClickInfoWindow.what = R.id.click_info_window;
                                msgClickInfoWindow.setData(data);
                                mHandler.sendMessage(msgClickInfoWindow);
                                break;
                            }
                        }
                    }

                    // The window is built even when no handler is set or no entry matched.
                    showInfoWindow(marker);

                    return true;
                }
            });

            mLocationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stops at once, so the 1000 ms scan span set in initLocation yields a single
                    // fix per start; requestLocationUpdates restarts the client.
                    mLocationClient.stop();

                    Log.d(TAG, "onReceiveLocation");
                    // Builds a diagnostic dump for the debug log only; which extra fields it adds
                    // depends on getLocType.
                    StringBuilder sb = new StringBuilder(256);
                    sb.append("time : ");
                    sb.append(location.getTime());
                    sb.append("\nerror code : ");
                    sb.append(location.getLocType());
                    sb.append("\nlatitude : ");
                    sb.append(location.getLatitude());
                    sb.append("\nlontitude : ");
                    sb.append(location.getLongitude());
                    sb.append("\nradius : ");
                    sb.append(location.getRadius());
                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                        sb.append("\nspeed : ");
                        sb.append(location.getSpeed());
                        sb.append("\nsatellite : ");
                        sb.append(location.getSatelliteNumber());
                        sb.append("\nheight : ");
                        sb.append(location.getAltitude());
                        sb.append("\ndirection : ");
                        sb.append(location.getDirection());
                        sb.append("\naddr : ");
                        sb.append(location.getAddrStr());
                        sb.append("\ndescribe : ");
                        sb.append("gps\u5b9a\u4f4d\u6210\u529f");
                    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        sb.append("\naddr : ");
                        sb.append(location.getAddrStr());
                        sb.append("\noperationers : ");
                        sb.append(location.getOperators());
                        sb.append("\ndescribe : ");
                        sb.append("\u7f51\u7edc\u5b9a\u4f4d\u6210\u529f");
                    } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                        sb.append("\ndescribe : ");
                        sb.append("\u79bb\u7ebf\u5b9a\u4f4d\u6210\u529f\uff0c\u79bb\u7ebf\u5b9a\u4f4d\u7ed3\u679c\u4e5f\u662f\u6709\u6548\u7684");
                    } else if (location.getLocType() == BDLocation.TypeServerError) {
                        sb.append("\ndescribe : ");
                        sb.append("\u670d\u52a1\u7aef\u7f51\u7edc\u5b9a\u4f4d\u5931\u8d25\uff0c\u53ef\u4ee5\u53cd\u9988IMEI\u53f7\u548c\u5927\u4f53\u5b9a\u4f4d\u65f6\u95f4\u5230loc-bugs@baidu.com\uff0c\u4f1a\u6709\u4eba\u8ffd\u67e5\u539f\u56e0");
                    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                        sb.append("\ndescribe : ");
                        sb.append("\u7f51\u7edc\u4e0d\u540c\u5bfc\u81f4\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545");
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        sb.append("\ndescribe : ");
                        sb.append("\u65e0\u6cd5\u83b7\u53d6\u6709\u6548\u5b9a\u4f4d\u4f9d\u636e\u5bfc\u81f4\u5b9a\u4f4d\u5931\u8d25\uff0c\u4e00\u822c\u662f\u7531\u4e8e\u624b\u673a\u7684\u539f\u56e0\uff0c\u5904\u4e8e\u98de\u884c\u6a21\u5f0f\u4e0b\u4e00\u822c\u4f1a\u9020\u6210\u8fd9\u79cd\u7ed3\u679c\uff0c\u53ef\u4ee5\u8bd5\u7740\u91cd\u542f\u624b\u673a");
                    }
                    sb.append("\nlocationdescribe : ");
                    sb.append(location.getLocationDescribe());
                    List<Poi> list = location.getPoiList();
                    if (list != null) {
                        sb.append("\npoilist size = : ");
                        sb.append(list.size());
                        for (Poi p : list) {
                            sb.append("\npoi= : ");
                            sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                        }
                    }
                    Log.d(TAG, "Result:\n" + sb.toString());

                    // Kept whatever getLocType reports, in the bd09ll coordinates requested in
                    // initLocation.
                    mCurrentLocation = new MapGeoPoint(location.getLatitude(), location.getLongitude());

                    // The current marker has an empty snippet and an empty avatar path.
                    addMarker(CURRENT_MARKER_ID, mCurrentLocation, getString(R.string.map_current_location), "", "");

                    // For CURRENT_MARKER_ID this only records the ID as last shown; no window is
                    // opened.
                    showInfoWindow(CURRENT_MARKER_ID);

                    boolean willUnlockOrientation = false;
                    // True only when a camera sequence started; that sequence's last callback
                    // unlocks the orientation, so it is unlocked here only in the other case.
                    willUnlockOrientation = moveCameraPositionToCurrentLocation();
                    if (!willUnlockOrientation) {
                        unlockOrientation();
                    }

                    // Sent after the marker and the camera move, so a handler that reacts can read
                    // getCurrentLocation.
                    if (mHandler != null) {
                        Message msgGetCurrentLocationFinish = new Message();
                        msgGetCurrentLocationFinish.what = R.id.map_get_current_location_finish;
                        mHandler.sendMessage(msgGetCurrentLocationFinish);
                    }
                }
            };

            mLocationClient = new LocationClient(mContext);

            mLocationClient.registerLocationListener(mLocationListener);

            // The options must be set before start so that the first fix uses them.
            initLocation();

            mLocationClient.start();
        } else {
            // With no map the handler is still told the request finished, with getCurrentLocation
            // returning null.
            mCurrentLocation = null;

            if (mHandler != null) {
                Message msgGetCurrentLocationFinish = new Message();
                msgGetCurrentLocationFinish.what = R.id.map_get_current_location_finish;
                mHandler.sendMessage(msgGetCurrentLocationFinish);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops and unregisters before the map view is torn down, so no further fix reaches the
        // listener.
        if (mLocationClient != null) {
            mLocationClient.stop();
            if (mLocationListener != null) {
                mLocationClient.unRegisterLocationListener(mLocationListener);
            }
        }

        mMapView.onDestroy();

        // After this, getMap returns null and every method guarded by a map check becomes a no-op.
        mMapView = null;
        MapView.setMapCustomEnable(false);

        super.onDestroy();
    }

    /**
     * The handler receives R.id.click_info_window and R.id.map_get_current_location_finish; it
     * must be set before onActivityCreated to get the first finish message.
     */
    public void setHandler(Handler aHandler) {
        mHandler = aHandler;
    }

    public void setCurrentMarkerDrawableID(int aDrawableID) {
        mCurrentMarkerDrawableID = aDrawableID;
    }

    /**
     * Read only when the shared icon is first built.
     */
    public void setOtherMarkerDrawableID(int aDrawableID) {
        mOtherMarkerDrawableID = aDrawableID;
    }

    /**
     * The ID is inflated as a layout in showInfoWindow; zero or less selects
     * map_contact_info_window.
     */
    public void setInfoWindowDrawableID(int aDrawableID) {
        mInfoWindowDrawableID = aDrawableID;
    }

    /**
     * Guards calls that need an attached fragment, such as getResources and the posted animation
     * callbacks.
     */
    private boolean isFragmentValid() {
        return (isAdded() && !isRemoving() && !isDetached());
    }

    private BaiduMap getMap() {
        return (mMapView != null) ? mMapView.getMap() : null;
    }

    /**
     * Asks for high accuracy, bd09ll coordinates, a 1000 ms scan span, and the address,
     * description and POI list that the debug log prints.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        int span = 1000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.requestLocation();
    }

    public MapGeoPoint getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Returns false when no client exists, which happens when no map was found in
     * onActivityCreated. Otherwise it clears the overlays, resets the state and restarts the
     * client, and the next fix re-adds the current marker at z-index 0.
     */
    public boolean requestLocationUpdates() {
        boolean result = false;

        if (mLocationClient != null) {
            clearMarkers();
            init();
            mLocationClient.start();
            result = true;
        }

        return result;
    }

    /**
     * Pans, then after 1000 ms zooms to MAP_ZOOM, then after another 1000 ms clears mIsAnimating
     * and unlocks, so one move takes about 2000 ms. Returns true only when the pan started. It is
     * skipped while a sequence runs, when the fragment is detached, or when the map or target is
     * null.
     */
    private boolean moveCameraPosition(LatLng aCameraPosition) {
        boolean result = false;
        if (isFragmentValid()) {
            BaiduMap map = getMap();
            if (map != null && aCameraPosition != null && !mIsAnimating) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(aCameraPosition);
                map.animateMapStatus(mapStatusUpdate, MAP_ANIMATION_DURATION_TIME);
                mIsAnimating = true; // avoid overlapping camera animations
                result = true;
                // The lock is held for the whole sequence; each branch below that ends the
                // sequence releases it.
                lockOrientation();
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentValid()) {
                            BaiduMap map = getMap();
                            if (map != null) {
                                final MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM);
                                map.animateMapStatus(msu, MAP_ANIMATION_DURATION_TIME);

                                // unlock orientation after the zoom animation ends
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFragmentValid()) {
                                            mIsAnimating = false;
                                            unlockOrientation();
                                        }
                                    }
                                }, MAP_ANIMATION_DURATION_TIME);
                            } else {
                                // With no map, the zoom step is skipped and the sequence ends
                                // here.
                                mIsAnimating = false;
                                unlockOrientation();
                            }
                        }
                    }
                }, MAP_ANIMATION_DURATION_TIME);

                mLastCameraPosition = aCameraPosition;
            }
        }

        return result;
    }

    public boolean moveCameraPosition(MapGeoPoint aLocation) {
        boolean result = false;

        if (isFragmentValid()) {
            BaiduMap map = getMap();
            if (map != null) {
                // aLocation must be non-null, since its fields are read directly.
                result = moveCameraPosition(new LatLng(aLocation.mLatitude, aLocation.mLongitude));
            }
        }

        return result;
    }

    public boolean moveCameraPositionToCurrentLocation() {
        // Returns false before the first fix, because mCurrentLocation is still null.
        return ((mCurrentLocation != null) && moveCameraPosition(mCurrentLocation));
    }

    /**
     * Adding an existing ID replaces its table entry, but the earlier Marker stays on the map.
     * Returns true whenever the map exists, even if addOverlay returned no marker. For example,
     * the first call after init gets z-index 0 and the next gets 1.
     */
    public synchronized boolean addMarker(String mID, MapGeoPoint aLocation, String aTitle, String aSnippet, String aAvatarPath) {
        boolean result = false;

        if (isFragmentValid()) {
            BaiduMap map = getMap();

            if (map != null) {
                // Built lazily on first use and then reused by every instance.
                if (mBitmapMarkerCurrent == null) {
                    mBitmapMarkerCurrent = BitmapDescriptorFactory.fromResource((mCurrentMarkerDrawableID <= 0) ? R.drawable.map_ic_marker_current : mCurrentMarkerDrawableID);
                }
                if (mBitmapMarkerOther == null) {
                    mBitmapMarkerOther = BitmapDescriptorFactory.fromResource((mOtherMarkerDrawableID <= 0) ? R.drawable.map_ic_marker_other : mOtherMarkerDrawableID);
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions
                        .position(new LatLng(aLocation.mLatitude, aLocation.mLongitude))
                        .title(aTitle)
                        .zIndex(mContactIndex)          // key into the avatar path table
                        .perspective(false)
                        .icon((CURRENT_MARKER_ID.equals(mID)) ? mBitmapMarkerCurrent : mBitmapMarkerOther)
                ;
                // addOverlay returns an Overlay; a MarkerOptions input yields a Marker.
                Marker marker = (Marker) map.addOverlay(markerOptions);

                if (marker != null) {
                    mMarkerTable.put(mID, marker);
                    mMarkerAvatarPathTable.put(Integer.valueOf(mContactIndex), MapUtil.filterNull(aAvatarPath));
                    // Incremented only when a marker was created, so the next z-index matches the
                    // next avatar-table key.
                    ++mContactIndex;
                }

                result = true;
            }
        }

        return result;
    }

    public boolean clearMarkers() {
        boolean result = false;

        if (isFragmentValid()) {
            BaiduMap map = getMap();

            if (map != null) {
                map.clear();
                result = true;
            }
        }

        return result;
    }

    /**
     * Renders the inflated view into a bitmap through fromView, so the window is a static image
     * tied to the marker's position. It is skipped while a camera sequence runs or when the map is
     * gone.
     */
    private void showInfoWindow(final Marker aMarker) {
        final BaiduMap map = getMap();

        if ((map != null) && !mIsAnimating && (aMarker != null)) {
            View v = ((Activity) (mContext)).getLayoutInflater().inflate((mInfoWindowDrawableID <= 0) ? R.layout.map_contact_info_window : mInfoWindowDrawableID, null);

            TextView textViewPrimaryText = (TextView) v.findViewById(R.id.textView_PrimaryText);
            if (textViewPrimaryText != null) {
                textViewPrimaryText.setText(aMarker.getTitle());
            }

            ImageView imageViewProfile = (ImageView) v.findViewById(R.id.imageView_Profile);
            if (imageViewProfile != null) {
                // getZIndex is boxed to an Integer, matching the Integer keys written in
                // addMarker.
                String avatarPath = mMarkerAvatarPathTable.get(aMarker.getZIndex());

                if (mMarkerAvatarPathTable == null) {
                    imageViewProfile.setVisibility(View.GONE);
                } else {
                    imageViewProfile.setVisibility(View.VISIBLE);
                    // An unusable path keeps the layout's own image; a path whose load fails shows
                    // the grey person icon.
                    if (MapUtil.checkStringValid(avatarPath)) {
                        Drawable drawable = MapUtil.loadCroppedDrawable(avatarPath, imageViewProfile.getLayoutParams().width, imageViewProfile.getLayoutParams().height, mContext.getResources());
                        if (null != drawable) {
                            imageViewProfile.setImageDrawable(drawable);
                        } else {
                            imageViewProfile.setImageResource(R.drawable.map_ic_person_grey600_24dp);
                        }
                    }
                }
            }

            InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v),
                    aMarker.getPosition(),
                    -47,
                    new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            // The exact double comparison skips navigation only when the marker
                            // sits at precisely the stored current location.
                            LatLng latLng = aMarker.getPosition();
                            // Avoid navigation to the current location itself
                            if ((latLng.latitude != mCurrentLocation.mLatitude) || (latLng.longitude != mCurrentLocation.mLongitude)) {
                                MapManager.getInstance().startNavigation((Activity) mContext, mCurrentLocation, new MapGeoPoint(aMarker.getPosition().latitude, aMarker.getPosition().longitude));
                            }
                        }
                    });

            map.showInfoWindow(infoWindow);
        }
    }

    /**
     * An unknown ID and CURRENT_MARKER_ID both open nothing, yet the ID is still recorded as the
     * last shown.
     */
    public void showInfoWindow(String mID) {
        Marker marker = mMarkerTable.get(mID);

        if (null != marker) {
            if (!CURRENT_MARKER_ID.equals(mID)) {
                showInfoWindow(marker);
            }
        }
        mLastShowingMarkerID = mID;
    }

    private void lockOrientation() {
        if ((mContext != null) && isFragmentValid()) {
            // The sensor variant of the current orientation still allows a 180° flip, but not a
            // switch between portrait and landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    private void unlockOrientation() {
        // SCREEN_ORIENTATION_USER hands rotation back to the user's preference.
        if ((mContext != null) && isFragmentValid()) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }
}
