/*
 * Shows the cards stored in the local database as markers on a map and as a list sorted by
 * distance from the device, filling in missing coordinates by geocoding card addresses. onCreate
 * checks airplane mode, location settings and connectivity, picks provider 1 or 2, and once
 * MapManager reports success runs LoadContactsTask, which sorts the cards into three groups by the
 * location data they hold. That first load only attaches the map fragment. The location message
 * that then reaches mMapHandler stores mCurrentPoint and starts QueryOnePointAndShowTask. That
 * task computes distances, geocodes addresses, writes results back through DBManager and hands
 * markers and list rows to the UI thread. The flags mToRestartTask, mIsLockUpdateLocationButton
 * and mIsActivityDestroy are shared by the handler, the tasks and the lifecycle methods to stop,
 * restart or unlock a run.
 */
package com.zenvetia.nearbycontacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.mapmanager.BaiduMapsFragment;
import com.zenvetia.mapmanager.GoogleMapsFragment;
import com.zenvetia.mapmanager.MapManager;
import com.zenvetia.mapmanager.MapUtil;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Main activity for this nearby contacts library.
 */
public class NearbyContactsActivity extends AppCompatActivity
{
    public static final String INTENT_MAP_UPDATE_ACTION = "com.zenvetia.intent_map_update_action";

    /**
     * Intent extra key for the map provider: read as an int in onCreate, defaulting to 0 when
     * absent, and put back into the result in handleBackKey.
     */
    public static final String BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER = "bundle_nearby_contacts_service_provider";

    /**
     * Result extra key; finishWithReturnCode stores a code from -4 to 0 under it, and
     * handleBackKey stores 0.
     */
    public static final String BUNDLE_RETURN_CODE = "bundle_return_code";

    private static final String TAG = "NearbyContactsActivity";

    /**
     * Bundle key under which QueryOnePointAndShowTask passes a Serializable ContactInfo to the
     * add_marker branch of mMapHandler.
     */
    private static final String BUNDLE_CONTACT_INFO = "bundle_contact_info";

    /**
     * Threshold for the relocation check in mMapHandler, compared with the computeDistanceBetween
     * result divided by 1000; a smaller move is ignored unless the location button was pressed.
     */
    private static final double MIN_OF_DISTANCE_TO_RELOCATION = 300.0;

    /**
     * Milliseconds slept after each geocoding query in QueryOnePointAndShowTask, spacing the calls
     * to the geocoding service.
     */
    private static final int DELAY_TIME_PER_QUERY = 200;

    /**
     * Milliseconds waited after a geocoding status of -3 before the single retry of the same
     * address.
     */
    private static final int DELAY_TIME_OVER_QUERY_LIMIT = 1000;

    /**
     * Id of the contact last selected by tapping a marker info window or a list row; null until
     * the first selection.
     */
    public String mSelectedCardID;

    // Activity.
    private LinearLayout mLayoutContainer;

    /**
     * The map and list views are looked up once in setLayoutContainer and then re-added to
     * mLayoutContainer in an order set by the screen orientation.
     */
    private FrameLayout mLayoutMap;

    private RecyclerView mListViewContacts;

    /**
     * Selects the map fragment: 1 uses mGoogleMapsFragment, and 2 uses mBaiduMapsFragment and also
     * makes getContactInfo read mReserved1. Other values match no branch in the switches below.
     * Saved in onSaveInstanceState and restored in onCreate.
     */
    private int mServiceProvider;

    /**
     * One progress dialog shared by onCreate, the location button and the tasks; each creates a
     * new one only when none is showing, so no second dialog opens over a visible one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set by the back key and by onDestroy; QueryOnePointAndShowTask checks it before each
     * geocoding query and stops when it is true.
     */
    private boolean mIsActivityDestroy;

    /**
     * Set when a new location arrives while a task is still busy; the query loops stop on it, and
     * QueryOnePointAndShowTask.onPostExecute clears it and starts a fresh LoadContactsTask.
     */
    private boolean mToRestartTask;

    /**
     * True while a location request or a load is in progress. It starts true in onCreate, so the
     * location button does nothing until the first query run ends. While set, a later fix triggers
     * a reload whatever the distance.
     */
    private boolean mIsLockUpdateLocationButton;

    /**
     * An AsyncTask instance runs only once, so the code below replaces a FINISHED instance before
     * executing; PENDING means a fresh instance that has not started.
     */
    private LoadContactsTask mLoadContactsTask;

    private QueryOnePointAndShowTask mQueryOnePointAndShowTask;

    /**
     * Items handled so far in the current query run; updateProgressNumberTextView shows it as a
     * share of mProgressMax.
     */
    private int mProgressCount;

    /**
     * Card count of the current run, set from mCardListOriginal; 0 hides the percentage label.
     */
    private int mProgressMax;

    /**
     * Toolbar label that shows the percentage, for example " (35%)", and is empty otherwise.
     */
    private TextView mTextViewProgressNumber;

    // List adapter.
    private ContactInfoAdapter mMapContactAdapter;

    // Map fragments.
    private GoogleMapsFragment mGoogleMapsFragment;

    /**
     * Only the fragment matching mServiceProvider is created, in LoadContactsTask.onPostExecute;
     * the other one stays null.
     */
    private BaiduMapsFragment mBaiduMapsFragment;

    // Handler.
    protected Handler mMapHandler = new Handler()
    {
        // Built as an activity field, so the handler runs on the main thread. It dispatches four
        // message kinds: location fix finished, info window tapped, marker to add, and list item
        // action.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null)
            {
                // A new location fix: compare it with mCurrentPoint to decide whether to start the
                // first query, start a reload, queue a restart, or only close the dialog.
                if (msg.what == R.id.map_get_current_location_finish)
                {
                    Log.i(TAG, "map_get_current_location_finish");

                    MapGeoPoint newPoint = null;

                    // Reads the fix from the active fragment; for any other provider value
                    // newPoint stays null and is handled as a failed fix.
                    switch (mServiceProvider)
                    {
                        case 1:
                            newPoint = mGoogleMapsFragment.getCurrentLocation();

                            break;

                        case 2:
                            newPoint = mBaiduMapsFragment.getCurrentLocation();

                            break;
                    }

                    if (mCurrentPoint == null)
                    {
                        Log.i(TAG, "mCurrentPoint = null");
                    }
                    else
                    {
                        Log.i(TAG, "mCurrentPoint = (" + mCurrentPoint.mLatitude + ", " +
                                    mCurrentPoint.mLongitude + ")");
                    }

                    if (newPoint == null)
                    {
                        Log.i(TAG, "newPoint = null");
                    }
                    else
                    {
                        Log.i(TAG, "newPoint = (" + newPoint.mLatitude + ", " + newPoint.mLongitude + ")");
                    }

                    // No earlier location: a failed first fix ends with the location-failed
                    // dialog, whose OK finishes with -4.
                    if (mCurrentPoint == null)
                    {
                        if (newPoint == null)
                        {
                            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                            {
                                mProgressDialog.dismiss();
                            }

                            showLocationFailedDialog();
                        }
                        else
                        {
                            // This first fix becomes the reference point for later relocation
                            // checks.
                            mCurrentPoint = newPoint;

                            if (mLoadContactsTask == null || mLoadContactsTask.getStatus() == AsyncTask.Status.FINISHED)
                            {
                                mLoadContactsTask = new LoadContactsTask();
                            }

                            if (mQueryOnePointAndShowTask == null ||
                                mQueryOnePointAndShowTask.getStatus() == AsyncTask.Status.FINISHED)
                            {
                                mQueryOnePointAndShowTask = new QueryOnePointAndShowTask();
                            }

                            // Both PENDING means neither task is running. The load task already
                            // finished when it attached the fragment, so it was just replaced. The
                            // query task starts directly and reuses the card lists that load
                            // built. If either task is running, only the dialog closes.
                            if (mLoadContactsTask.getStatus() == AsyncTask.Status.PENDING &&
                                mQueryOnePointAndShowTask.getStatus() == AsyncTask.Status.PENDING)
                            {
                                mQueryOnePointAndShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            else
                            {
                                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                                {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }
                    }
                    else
                    {
                        // Later fix: it is kept in mNextPoint and becomes mCurrentPoint only when
                        // a reload actually starts.
                        if (newPoint != null)
                        {
                            mNextPoint = newPoint;

                            double distance = MapUtil.computeDistanceBetween(mCurrentPoint.mLatitude,
                                                                             mCurrentPoint.mLongitude,
                                                                             mNextPoint.mLatitude,
                                                                             mNextPoint.mLongitude);
                            // Scaled by 1000 before the threshold check. For example, a raw
                            // distance of 120000 becomes 120, below 300, so an automatic update
                            // with the button unlocked causes no reload; 450000 becomes 450 and
                            // does trigger one.
                            distance = distance / 1000;

                            // Skip when a restart is already queued, or when an automatic update
                            // (button unlocked) moved less than the threshold. A button press
                            // leaves the lock set, so unless a restart is queued it reaches the
                            // reload branch at any distance.
                            if (mToRestartTask ||
                                (!mIsLockUpdateLocationButton && distance < MIN_OF_DISTANCE_TO_RELOCATION))
                            {
                                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                                {
                                    mProgressDialog.dismiss();
                                }
                            }
                            else
                            {
                                if (mLoadContactsTask == null || mLoadContactsTask.getStatus() == AsyncTask.Status.FINISHED)
                                {
                                    mLoadContactsTask = new LoadContactsTask();
                                }

                                if (mQueryOnePointAndShowTask == null ||
                                    mQueryOnePointAndShowTask.getStatus() == AsyncTask.Status.FINISHED)
                                {
                                    mQueryOnePointAndShowTask = new QueryOnePointAndShowTask();
                                }

                                // Reload only when no task is running. The load task rebuilds the
                                // card lists, and because mCurrentPoint is set, its onPostExecute
                                // starts the query task.
                                if (mLoadContactsTask.getStatus() == AsyncTask.Status.PENDING &&
                                    mQueryOnePointAndShowTask.getStatus() == AsyncTask.Status.PENDING)
                                {
                                    mCurrentPoint = mNextPoint;

                                    mLoadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                else
                                {
                                    if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                                    {
                                        mProgressDialog.dismiss();
                                    }

                                    // A task is busy: the query loops stop at their next check,
                                    // and the query task's onPostExecute then starts a new
                                    // LoadContactsTask.
                                    mToRestartTask = true;
                                }
                            }
                        }
                        else
                        {
                            // Failed later fix: the old results stay. The button is unlocked here
                            // only if no task is running; otherwise the end of the running query
                            // decides.
                            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                            {
                                mProgressDialog.dismiss();
                            }

                            if ((mLoadContactsTask == null || mLoadContactsTask.getStatus() != AsyncTask.Status.RUNNING) &&
                                (mQueryOnePointAndShowTask == null ||
                                 mQueryOnePointAndShowTask.getStatus() != AsyncTask.Status.RUNNING))
                            {
                                mIsLockUpdateLocationButton = false;
                            }
                        }
                    }
                }
                else if (msg.what == R.id.click_info_window)
                {
                    // Info-window tap: find the tapped marker's id among the listed contacts, then
                    // scroll the list to that row and refresh the rows.
                    Bundle bundle = msg.getData();

                    if (bundle != null)
                    {
                        String selectedId = null;

                        // The id is read only when the active provider's fragment exists; both
                        // branches read the same key.
                        switch (mServiceProvider)
                        {
                            case 1:
                                if (mGoogleMapsFragment != null)
                                {
                                    selectedId = bundle.getString("bundle_selected_marker_id");
                                }

                                break;

                            case 2:
                                if (mBaiduMapsFragment != null)
                                {
                                    selectedId = bundle.getString("bundle_selected_marker_id");
                                }

                                break;
                        }

                        // -1 means not found. mSelectedCardID changes only when the id is present
                        // in mContactListValid, so an unknown id leaves both the selection and the
                        // scroll position unchanged.
                        mPositionToScroll = -1;

                        if (mContactListValid != null && StringUtil.isValid(selectedId))
                        {
                            for (int i = 0; i < mContactListValid.size(); i++)
                            {
                                if (mContactListValid.get(i).mID.equals(selectedId))
                                {
                                    mPositionToScroll = i;

                                    mSelectedCardID = selectedId;

                                    break;
                                }
                            }
                        }

                        if (mPositionToScroll >= 0)
                        {
                            mListViewContacts.smoothScrollToPosition(mPositionToScroll);

                            mMapContactAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else if (msg.what == R.id.add_marker)
                {
                    // Marker request posted by the query task; addMarker runs here on the main
                    // thread rather than on the background thread.
                    Bundle bundle = msg.getData();

                    if (bundle != null)
                    {
                        ContactInfo contactInfo = (ContactInfo) bundle.getSerializable(BUNDLE_CONTACT_INFO);

                        addMarker(contactInfo);
                    }
                }
                else if (msg.what == R.id.click_adapter_item_action)
                {
                    // Clear.
                    CardViewerActivity.mCustomSimpleCardList.clear();

                    // Prepare.
                    CardModel card = DBManager.mCard.querySimpleCard(NearbyContactsActivity.this,
                                                                     mContactListValid.get(msg.arg1).mID);

                    // Put.
                    CardViewerActivity.mCustomSimpleCardList.add(card);

                    // Intent and start.
                    Intent intentNormal = new Intent(NearbyContactsActivity.this, CardViewerActivity.class);

                    // The shared static list was just cleared and given only the card at index
                    // msg.arg1 of mContactListValid, so the click position passed to the viewer is
                    // 0.
                    intentNormal.putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.ACTION_ONLY);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a CardViewerActivity is already in the
                    // task, the activities above it are closed and that instance is reused instead
                    // of a new one being stacked.
                    intentNormal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intentNormal.putExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, 0);

                    startActivityForResult(intentNormal, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Row index of the contact whose marker was tapped, or -1; set by the info-window branch.
     */
    private int mPositionToScroll;

    // Map contents.
    private ArrayList<ContactInfo> mContactListValid = new ArrayList<ContactInfo>();

    /**
     * Cards that need no geocoding: status 1 (no address) or 2 (stored coordinates). A new list
     * replaces this one on each LoadContactsTask run.
     */
    private ArrayList<ContactInfo> mContactListHasGeoResult = new ArrayList<ContactInfo>();

    /**
     * Cards with a country code whose stored status is neither 1 nor 2, so their address must be
     * geocoded.
     */
    private ArrayList<ContactInfo> mContactListHasCountryCode = new ArrayList<ContactInfo>();

    /**
     * All cards from the last load; its size is the progress total of a query run.
     */
    private LinkedList<CardModel> mCardListOriginal;

    /**
     * Cards without a country code; the query task rebuilds their address fields and geocodes them
     * last.
     */
    private LinkedList<CardModel> mCardListNoCountryCode;

    /**
     * Location behind the current results. It stays null until the first fix, and
     * LoadContactsTask.onPostExecute uses that null to attach the map fragment instead of
     * querying.
     */
    private MapGeoPoint mCurrentPoint;

    /**
     * Latest fix under test; copied into mCurrentPoint when a reload starts.
     */
    private MapGeoPoint mNextPoint;

    /**
     * Set during a query run when the connection is gone after a geocoding call; onPostExecute
     * then shows a dialog that finishes the activity.
     */
    private boolean mIsNetworkUnreachable;

    /**
     * Set when a geocoding query still returns -3 after its retry; this stops the remaining
     * queries and leads to the over-limit dialog.
     */
    private boolean mIsOverQueryLimit;

    /**
     * Checks device state before anything map-related. The map path runs only when airplane mode
     * is off, Wi-Fi or mobile data is connected, and GPS or network location is on; otherwise the
     * activity finishes at once with a negative return code.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate savedInstanceState = " + savedInstanceState);

        setContentView(R.layout.activity_nearbycontacts);

        // File manager initial.
        FileManager.initDir(this.getApplicationContext());

        // Database initial.
        DBManager.mCard.openDatabase(this.getApplicationContext());

        // Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);

        // The back button, the my-location button and the progress label all live in the toolbar;
        // without it none of them is wired.
        if (toolbar != null)
        {
            FrameLayout buttonBack = (FrameLayout) toolbar.findViewById(R.id.frameLayout_BackButton);

            buttonBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    handleBackKey();
                }
            });

            mTextViewProgressNumber = (TextView) toolbar.findViewById(R.id.textView_Title_2);

            // Shows an empty label here, because mProgressMax is still 0.
            updateProgressNumberTextView();

            FrameLayout buttonMyLocation = (FrameLayout) toolbar.findViewById(R.id.frameLayout_MyLocationButton);

            buttonMyLocation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Ignored while locked. When the fragment accepts a location request, the
                    // button locks and the locating dialog shows. The resulting fix reaches
                    // mMapHandler, which reloads whatever the distance because the lock is set.
                    if (!mIsLockUpdateLocationButton)
                    {
                        switch (mServiceProvider)
                        {
                            case 1:
                                if (mGoogleMapsFragment != null)
                                {
                                    if (mGoogleMapsFragment.requestLocationUpdates())
                                    {
                                        mIsLockUpdateLocationButton = true;

                                        if (mProgressDialog == null || !mProgressDialog.isShowing())
                                        {
                                            mProgressDialog = new ProgressDialog(NearbyContactsActivity.this);

                                            mProgressDialog.setCancelable(false);
                                            mProgressDialog.setMessage(getString(R.string.Tip_LocatingPosition));

                                            if (!isFinishing())
                                            {
                                                mProgressDialog.show();
                                            }
                                        }
                                    }
                                }

                                break;

                            case 2:
                                if (mBaiduMapsFragment != null)
                                {
                                    if (mBaiduMapsFragment.requestLocationUpdates())
                                    {
                                        mIsLockUpdateLocationButton = true;

                                        if (mProgressDialog == null || !mProgressDialog.isShowing())
                                        {
                                            mProgressDialog = new ProgressDialog(NearbyContactsActivity.this);

                                            mProgressDialog.setCancelable(false);
                                            mProgressDialog.setMessage(getString(R.string.Tip_LocatingPosition));

                                            if (!isFinishing())
                                            {
                                                mProgressDialog.show();
                                            }
                                        }
                                    }
                                }

                                break;
                        }
                    }
                }
            });
        }

        // Initialize list adapter.
        mMapContactAdapter = new ContactInfoAdapter(this);

        // Set container.
        setLayoutContainer(getResources().getConfiguration().orientation);

        // Check states and initialize.
        boolean isAirplaneModeOn = MapUtil.isAirplaneModeOn(this);
        boolean isGPSLocationEnabled = MapUtil.isGPSLocationEnabled(this);
        boolean isNetworkLocationEnabled = MapUtil.isNetworkLocationEnabled(this);
        boolean isWifiOrMobileConnected = MapUtil.isWifiOrMobileConnected(this);

        // The map path needs airplane mode off, a connection, and at least one location source.
        // For example, GPS off, network location on and Wi-Fi connected passes through the second
        // clause.
        if (!isAirplaneModeOn && isGPSLocationEnabled && isWifiOrMobileConnected ||
            !isAirplaneModeOn && isNetworkLocationEnabled && isWifiOrMobileConnected)
        {
            // Service provider.
            if (savedInstanceState == null)
            {
                // Fresh start: the provider comes from the launching intent's extra, or 0 when
                // absent; on recreation it comes from the saved state.
                mServiceProvider = 0;

                Intent intent = getIntent();

                if (intent != null)
                {
                    Bundle bundle = intent.getExtras();

                    if (bundle != null)
                    {
                        mServiceProvider = bundle.getInt(BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER,
                                                         mServiceProvider);
                    }
                }
            }
            else
            {
                mServiceProvider = savedInstanceState.getInt("mServiceProvider");
            }

            // Parameter initial.
            mIsActivityDestroy = false;
            mProgressCount = 0;
            mProgressMax = 0;
            mCurrentPoint = null;
            mNextPoint = null;
            mSelectedCardID = null;
            mToRestartTask = false;
            mLoadContactsTask = null;
            mQueryOnePointAndShowTask = null;
            // Locked until the first query run ends, so the location button cannot start a second
            // run during the initial load.
            mIsLockUpdateLocationButton = true;

            // Progress dialog.
            if (mProgressDialog == null || !mProgressDialog.isShowing())
            {
                mProgressDialog = new ProgressDialog(this);

                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.Tip_LocatingPosition));

                if (!isFinishing())
                {
                    mProgressDialog.show();
                }
            }

            // Service provider.
            MapManager.setServiceProvider(mServiceProvider);

            // MapManager initialize.
            MapManager.getInstance().initialize(getApplication(), new MapInitListener()
            {
                @Override
                public void onReturn(int aReturnCode, String aMessage)
                {
                    Log.i(TAG, "Init return: [" + mServiceProvider + "][" + aReturnCode + "]");

                    // Only return code 0 starts LoadContactsTask, whose first run attaches the map
                    // fragment.
                    if (aReturnCode == 0)
                    {
                        if (mLoadContactsTask == null || mLoadContactsTask.getStatus() == AsyncTask.Status.FINISHED)
                        {
                            mLoadContactsTask = new LoadContactsTask();
                        }

                        // The PENDING check keeps an instance from being executed twice, which
                        // AsyncTask rejects with an exception.
                        if (mLoadContactsTask.getStatus() == AsyncTask.Status.PENDING)
                        {
                            mLoadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            });
        }
        else
        {
            // Failure codes: -1 for airplane mode; -2 when network location is on (so the
            // connection is what failed) or when GPS is on without a connection; -3 when both
            // location sources are off. For instance, GPS on, network location off and no data
            // falls to the last branch and returns -2.
            if (isAirplaneModeOn)
            {
                finishWithReturnCode(-1);
            }
            else if (isNetworkLocationEnabled)
            {
                finishWithReturnCode(-2);
            }
            else if (!isGPSLocationEnabled)
            {
                finishWithReturnCode(-3);
            }
            else
            {
                finishWithReturnCode(-2);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rearranges the existing map and list views for the new orientation without recreating
        // them.
        setLayoutContainer(newConfig.orientation);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // Stops a running query loop at its next check before MapManager is released.
        mIsActivityDestroy = true;

        MapManager.getInstance().uninitialize(getApplication());

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate when savedInstanceState is non-null.
        outState.putInt("mServiceProvider", mServiceProvider);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isFullKeyEvent;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Marks the activity as leaving so a running query stops at its next check; the
                // key is consumed here, and handleBackKey sets the result.
                mIsActivityDestroy = true;

                isFullKeyEvent = true;

                handleBackKey();

                break;
            default:
                isFullKeyEvent = super.onKeyDown(keyCode, event);

                break;
        }

        return isFullKeyEvent;
    }

    /**
     * Finishes with RESULT_CANCELED, return code 0 and the provider, which is stored as a boxed
     * Integer through putSerializable.
     */
    void handleBackKey()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putSerializable(BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, mServiceProvider);
        bundle.putInt(BUNDLE_RETURN_CODE, 0);

        intent.putExtras(bundle);

        setResult(RESULT_CANCELED, intent);

        finish();
    }

    /**
     * On the first call, finds the map and list views and wires the adapter. Then it empties the
     * container and re-adds both views: portrait stacks the map above the list vertically, and
     * landscape places the list before the map horizontally.
     */
    private void setLayoutContainer(int aDeviceOrientation)
    {
        if (mLayoutContainer == null || mLayoutMap == null || mListViewContacts == null)
        {
            mLayoutContainer = (LinearLayout) findViewById(com.zenvetia.mapmanager.R.id.linearLayout_Container);
            mLayoutMap = (FrameLayout) findViewById(R.id.frameLayout_Map);
            mListViewContacts = (RecyclerView) findViewById(R.id.listView_ContactsInfo);

            mListViewContacts.setLayoutManager(new LinearLayoutManager(this));

            // A row tap selects the contact, opens its info window and moves the camera to it;
            // rows are redrawn only when the selection changes.
            mMapContactAdapter.setOnItemClickListener(new ContactInfoAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View aView, int aType, int aPosition, int aTypePosition)
                {
                    // aPosition indexes mContactListValid, the same list most recently handed to
                    // the adapter through putData.
                    String newSelectedCardID = mContactListValid.get(aPosition).mID;

                    if (!newSelectedCardID.equals(mSelectedCardID))
                    {
                        mMapContactAdapter.notifyDataSetChanged();
                    }

                    mSelectedCardID = newSelectedCardID;

                    switch (mServiceProvider)
                    {
                        case 1:
                            mGoogleMapsFragment.showInfoWindow(mSelectedCardID);

                            mGoogleMapsFragment.moveCameraPosition(
                                                    new MapGeoPoint(mContactListValid.get(aPosition).mLatitude,
                                                                    mContactListValid.get(aPosition).mLongitude));

                            break;

                        case 2:
                            mBaiduMapsFragment.showInfoWindow(mSelectedCardID);

                            mBaiduMapsFragment.moveCameraPosition(
                                                    new MapGeoPoint(mContactListValid.get(aPosition).mLatitude,
                                                                    mContactListValid.get(aPosition).mLongitude));

                            break;
                    }
                }

                @Override
                public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition)
                {
                    // Long clicks are not consumed.
                    return false;
                }
            });

            mListViewContacts.setAdapter(mMapContactAdapter);
        }

        // Checked again because findViewById above returns null when the layout lacks a view.
        if (mLayoutContainer != null && mLayoutMap != null && mListViewContacts != null)
        {
            // Removing first lets the same two views be re-added in a new order; addView rejects a
            // child that still has a parent.
            mLayoutContainer.removeAllViews();

            switch (aDeviceOrientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    mLayoutContainer.setOrientation(LinearLayout.VERTICAL);

                    mLayoutContainer.addView(mLayoutMap);
                    mLayoutContainer.addView(mListViewContacts);

                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    mLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);

                    mLayoutContainer.addView(mListViewContacts);
                    mLayoutContainer.addView(mLayoutMap);

                    break;
            }
        }
    }

    /**
     * Builds a ContactInfo from a card and turns its stored location string into coordinates and a
     * status. The status is 1 when the card has no address, 2 for exactly two comma-separated
     * numbers, the stored integer when there is no comma, and 0 when parsing fails.
     */
    private ContactInfo getContactInfo(CardModel aCard)
    {
        ContactInfo contactInfo = null;

        Double latitude = null;
        Double longitude = null;
        int geoPointStatus = 0;
        String primaryText = aCard.mDisplayName;
        String secondaryText = aCard.mDisplayCompany;
        String imagePath = ImageManager.getProfileImagePath(aCard.mID);
        String addressString = StringUtil.filterNull(aCard.mDisplayAddress);
        String countryCode = StringUtil.filterNull(aCard.mReserved2);
        String geoPointString = null;

        // Provider 2 reads mReserved1 and the other providers read mDisplayGPS, so each provider
        // reads its own cached location string.
        if (mServiceProvider == 2)
        {
            geoPointString = aCard.mReserved1;
        }
        else
        {
            geoPointString = aCard.mDisplayGPS;
        }

        if (!StringUtil.isValid(aCard.mDisplayAddress))
        {
            // No address.
            geoPointStatus = 1;
        }
        else
        {
            // For example, "25.03, 121.56" splits into two parts, trimmed to latitude 25.03 and
            // longitude 121.56 with status 2; "1,2,3" has three parts and gives status 0.
            if (StringUtil.isValid(geoPointString) && geoPointString.contains(","))
            {
                String[] splitArray = geoPointString.split(",");

                if (splitArray.length == 2)
                {
                    try
                    {
                        latitude = Double.valueOf(splitArray[0].trim());
                        longitude = Double.valueOf(splitArray[1].trim());
                        // Stored coordinates are usable.
                        geoPointStatus = 2;
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();

                        latitude = null;
                        longitude = null;
                        geoPointStatus = 0;
                    }
                }
                else
                {
                    latitude = null;
                    longitude = null;
                    geoPointStatus = 0;
                }
            }
            else
            {
                // A stored status code instead of coordinates.
                try
                {
                    // A null string also throws NumberFormatException here and gives status 0; a
                    // stored "1" gives status 1.
                    geoPointStatus = Integer.valueOf(geoPointString);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();

                    latitude = null;
                    longitude = null;
                    geoPointStatus = 0;
                }
            }
        }

        // Prefers the profile image, falls back to the card image file, and passes null when
        // neither file exists.
        if (!FileUtil.isFileExists(imagePath))
        {
            imagePath = ImageManager.getCardImagePath(aCard.mID, true);

            if (!FileUtil.isFileExists(imagePath))
            {
                imagePath = null;
            }
        }

        contactInfo = new ContactInfo(aCard.mID,
                                      mServiceProvider,
                                      latitude,
                                      longitude,
                                      geoPointStatus,
                                      addressString,
                                      countryCode,
                                      primaryText,
                                      secondaryText,
                                      aCard.mDisplayJobTitle,
                                      imagePath);

        return contactInfo;
    }

    /**
     * Posts to the UI thread because the query task calls this from its background thread. The
     * percentage is truncated: 7 of 20 gives 0.35 and " (35%)", and 199 of 200 gives 99. At 100 or
     * with a total of 0, the label is cleared.
     */
    private void updateProgressNumberTextView()
    {
        if (mTextViewProgressNumber != null)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mProgressMax != 0)
                    {
                        double ratio = (double) mProgressCount / (double) mProgressMax;

                        int number = (int) (ratio * 100);

                        if (number < 100)
                            mTextViewProgressNumber.setText(" (" + number + "%)");
                        else
                            mTextViewProgressNumber.setText("");
                    }
                    else
                    {
                        mTextViewProgressNumber.setText("");
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the activity and called from the add_marker branch. Returns false when
     * either coordinate is null or no fragment matches the provider; otherwise returns whatever
     * the fragment's addMarker returns.
     */
    public synchronized boolean addMarker(ContactInfo aContactInfo)
    {
        boolean isSuccessful = false;

        if (aContactInfo.mLatitude != null && aContactInfo.mLongitude != null)
        {
            switch (mServiceProvider)
            {
                case 1:
                    isSuccessful =
                        mGoogleMapsFragment.addMarker(aContactInfo.mID,
                                                      new MapGeoPoint(aContactInfo.mLatitude, aContactInfo.mLongitude),
                                                      aContactInfo.mPrimaryText,
                                                      aContactInfo.mSecondaryText,
                                                      aContactInfo.mImagePath);

                    break;

                case 2:
                    isSuccessful =
                        mBaiduMapsFragment.addMarker(aContactInfo.mID,
                                                     new MapGeoPoint(aContactInfo.mLatitude, aContactInfo.mLongitude),
                                                     aContactInfo.mPrimaryText,
                                                     aContactInfo.mSecondaryText,
                                                     aContactInfo.mImagePath);

                    break;
            }
        }

        return isSuccessful;
    }

    /**
     * Codes -4 to -1 finish with RESULT_CANCELED and 0 finishes with RESULT_OK, each carrying the
     * code under BUNDLE_RETURN_CODE; any other code finishes without setting a result.
     */
    private void finishWithReturnCode(int aReturnCode)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (aReturnCode)
        {
            case -4:
            case -3:
            case -2:
            case -1:
                bundle.putInt(BUNDLE_RETURN_CODE, aReturnCode);

                intent.putExtras(bundle);

                setResult(RESULT_CANCELED, intent);

                break;

            case 0:
                bundle.putInt(BUNDLE_RETURN_CODE, aReturnCode);

                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);

                break;
        }

        finish();
    }

    /**
     * Each dialog below appears only while the activity is not finishing and cannot be cancelled
     * by back or outside taps; this one finishes with code 0 on OK.
     */
    private void showNetworkIsUnreachableDialog()
    {
        if (!isFinishing())
        {
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.Tip_NearbyContacts_NetworkIsUnreachable)
                .setPositiveButton(R.string.Com_Button_OK,
                                   new DialogInterface.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           finishWithReturnCode(0);
                                       }
                                   })
                .show();
        }
    }

    /**
     * Shown when a run found nothing; OK finishes with code 0.
     */
    private void showNoNearbyContactsDialog()
    {
        if (!isFinishing())
        {
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.Tip_NoNearbyContacts)
                .setPositiveButton(R.string.Com_Button_OK,
                                   new DialogInterface.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           finishWithReturnCode(0);
                                       }
                                   })
                .show();
        }
    }

    /**
     * Unlike the other dialogs, OK only dismisses this one, so the activity stays open with
     * whatever was found.
     */
    private void showOverQueryLimitDialog()
    {
        if (!isFinishing())
        {
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.Tip_GeoPointOverQueryLimit)
                .setPositiveButton(R.string.Com_Button_OK, null)
                .show();
        }
    }

    /**
     * Shown when the first fix fails; OK finishes with code -4.
     */
    private void showLocationFailedDialog()
    {
        if (!isFinishing())
        {
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.Tip_LocationFailed)
                .setPositiveButton(R.string.Com_Button_OK,
                                   new DialogInterface.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           finishWithReturnCode(-4);
                                       }
                                   })
                .show();
        }
    }

    /**
     * Orders contacts nearest first by mDistance. It uses explicit comparisons rather than
     * subtraction, so it returns only -1, 0 or 1, and a NaN distance compares as equal.
     */
    public class DistanceComparator implements Comparator<ContactInfo>
    {
        public int compare(ContactInfo infoL, ContactInfo infoR)
        {
            return infoL.mDistance > infoR.mDistance ? 1 : (infoL.mDistance < infoR.mDistance ? -1: 0);
        }
    }

    /**
     * Reads all cards and sorts them into three groups for the query task. On its first run it
     * attaches the map fragment; later runs hand straight over to QueryOnePointAndShowTask.
     */
    class LoadContactsTask extends AsyncTask<Object, Object, Void>
    {
        @Override
        protected void onPreExecute()
        {
            Log.i(TAG, "LoadContactsTask");

            // Reuses a dialog that is already showing, such as the one opened by the location
            // button.
            if (mProgressDialog == null || !mProgressDialog.isShowing())
            {
                mProgressDialog = new ProgressDialog(NearbyContactsActivity.this);

                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.Tip_LocatingPosition));

                if (!isFinishing())
                {
                    mProgressDialog.show();
                }
            }
        }

        /**
         * Runs off the UI thread, so the database query and the file checks in getContactInfo
         * happen here.
         */
        @Override
        protected Void doInBackground(Object... aParams)
        {
            // Get list.
            mCardListOriginal = DBManager.mCard.querySimpleCardList(NearbyContactsActivity.this, 1, false);
            // New list objects on each run, so the query task started afterwards works on this
            // run's lists.
            mContactListHasGeoResult = new ArrayList<ContactInfo>();
            mContactListHasCountryCode = new ArrayList<ContactInfo>();
            mCardListNoCountryCode = new LinkedList<CardModel>();

            if (mCardListOriginal != null && mCardListOriginal.size() > 0)
            {
                for (CardModel card : mCardListOriginal)
                {
                    // mReserved2 is the country code that getContactInfo passes on. Cards without
                    // one stay as CardModel, because their address fields are rebuilt before use.
                    if (StringUtil.isValid(card.mReserved2))
                    {
                        ContactInfo contactInfo = getContactInfo(card);

                        // Status 1 or 2 needs no geocoding; status 0 or any other stored status
                        // goes to the geocoding group.
                        switch (contactInfo.mGeoPointStatus)
                        {
                            case 1:
                            case 2:
                                mContactListHasGeoResult.add(contactInfo);

                                break;

                            default:
                                mContactListHasCountryCode.add(contactInfo);

                                break;
                        }
                    }
                    else
                    {
                        mCardListNoCountryCode.add(card);
                    }
                }
            }

            if (mCardListOriginal != null)
            {
                Log.i(TAG, "List size: [" + mCardListOriginal.size() + "][" +
                           mContactListHasGeoResult.size() + "][" +
                           mContactListHasCountryCode.size() + "][" +
                           mCardListNoCountryCode.size() + "]");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aResult)
        {
            // No fix yet means this is the first run: attach the provider's fragment and give it
            // mMapHandler, where the location-finished message starts the query. With a fix, the
            // query starts at once.
            if (mCurrentPoint == null)
            {
                switch (mServiceProvider)
                {
                    case 1:
                        mGoogleMapsFragment = new GoogleMapsFragment();

                        mGoogleMapsFragment.setHandler(mMapHandler);

                        // commitAllowingStateLoss commits the transaction even after the activity
                        // state has been saved, where commit would throw.
                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_Map,
                                                                               mGoogleMapsFragment).commitAllowingStateLoss();

                        break;

                    case 2:
                        mBaiduMapsFragment = new BaiduMapsFragment();

                        mBaiduMapsFragment.setHandler(mMapHandler);

                        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_Map,
                                                                               mBaiduMapsFragment).commitAllowingStateLoss();

                        break;
                }
            }
            else
            {
                // A fresh instance each time, since an AsyncTask runs only once.
                mQueryOnePointAndShowTask = new QueryOnePointAndShowTask();
                mQueryOnePointAndShowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Finds the distance from the current fix to every card that can be located, geocoding
     * addresses that lack coordinates, and passes each hit to the map and the list. It works
     * through three groups in order: stored coordinates, geocoding with a country code, then
     * geocoding after the address is rebuilt.
     */
    class QueryOnePointAndShowTask extends AsyncTask<Void, Integer, Boolean>
    {
        /**
         * Hits of this run only. It is sorted after each add and copied before being handed to the
         * UI thread, so the adapter gets a list this thread no longer changes.
         */
        private final ArrayList<ContactInfo> mFoundContactList = new ArrayList<ContactInfo>();
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Log.i(TAG, "QueryOnePointAndShowTask");

            // A fresh empty list goes to the adapter before the run, so earlier results disappear.
            // doInBackground then replaces it with sorted copies on the UI thread.
            mContactListValid = new ArrayList<ContactInfo>();

            mMapContactAdapter.putData(mContactListValid, mMapHandler);
        }

        /**
         * Returns false when no fix is available; otherwise the three stages below run in
         * sequence.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean isSuccess = false;

            // Get current point.
            MapGeoPoint currentPoint = null;

            // Reads the live fix from the fragment rather than mCurrentPoint.
            switch (mServiceProvider)
            {
                case 1:
                    currentPoint = mGoogleMapsFragment.getCurrentLocation();

                    break;

                case 2:
                    currentPoint = mBaiduMapsFragment.getCurrentLocation();

                    break;
            }

            if (currentPoint == null)
            {
                Log.i(TAG, "currentPoint = null");
            }
            else
            {
                Log.i(TAG, "currentPoint = (" + currentPoint.mLatitude + ", " + currentPoint.mLongitude + ")");
            }

            if (currentPoint != null)
            {
                // Get country code.
                String countryCode = "";

                // The country code of the fix orders each group. It stays empty when either
                // coordinate is null.
                if (currentPoint.mLatitude != null && currentPoint.mLongitude != null)
                {
                    countryCode = MapManager.getInstance().getCountryCode(NearbyContactsActivity.this,
                                                                          currentPoint.mLatitude,
                                                                          currentPoint.mLongitude);
                    countryCode = StringUtil.filterNull(countryCode);
                }

                Log.i(TAG, "countryCode = " + countryCode);

                // Progress dialog.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                {
                    // From here on, progress shows as the toolbar percentage instead of the
                    // dialog.
                    mProgressDialog.dismiss();
                }

                // The total counts every card, which equals the three groups together. Items
                // skipped after a stop leave the count short of it.
                mProgressMax = mCardListOriginal.size();
                mProgressCount = 0;

                updateProgressNumberTextView();

                // Query geo point according to list has geo result.
                ContactInfo contactInfo;

                // Each contact passes the filter in exactly one of the two passes, so progress
                // rises once per contact. If the fix's country code is empty, every contact here
                // still has a valid code, so all of them fall to pass 1.
                for (int k = 0; k < 2; k++)
                {
                    for (ContactInfo aContactInfo : mContactListHasGeoResult)
                    {
                        // First pass: same country as the current location; second pass: the others.
                        if (k == 0 && !countryCode.equalsIgnoreCase(aContactInfo.mCountryCode) ||
                            k == 1 && countryCode.equalsIgnoreCase(aContactInfo.mCountryCode))
                        {
                            continue;
                        }

                        contactInfo = aContactInfo;

                        switch (contactInfo.mGeoPointStatus)
                        {
                            // No address: status 1 is written back so the card stays in this group
                            // on the next load.
                            case 1:
                                DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                mServiceProvider,
                                                                String.valueOf(1));

                                break;

                            case 2:
                                // Stored coordinates: no network call is needed, only the
                                // distance.
                                if (contactInfo.mLatitude != null && contactInfo.mLongitude != null)
                                {
                                    // Compute distance.
                                    double distance = MapUtil.computeDistanceBetween(currentPoint.mLatitude,
                                                                                     currentPoint.mLongitude,
                                                                                     contactInfo.mLatitude,
                                                                                     contactInfo.mLongitude);
                                    // Same scale as the relocation check; for example, a raw 3500
                                    // is stored as 3.5.
                                    distance = distance / 1000;

                                    contactInfo.mDistance = distance;

                                    // Add marker.
                                    mFoundContactList.add(contactInfo);

                                    // The marker is added on the UI thread through mMapHandler.
                                    // The found contacts are resorted nearest first after every
                                    // add and a copy is handed to the adapter on the UI thread.
                                    Bundle bundleAddMarker = new Bundle();
                                    bundleAddMarker.putSerializable(BUNDLE_CONTACT_INFO, contactInfo);

                                    Message msgAddMarker = new Message();
                                    msgAddMarker.what = R.id.add_marker;
                                    msgAddMarker.setData(bundleAddMarker);

                                    mMapHandler.sendMessage(msgAddMarker);

                                    Collections.sort(mFoundContactList, new DistanceComparator());

                                    final ArrayList<ContactInfo> sortedList = new ArrayList<ContactInfo>(mFoundContactList);

                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            mContactListValid = sortedList;

                                            mMapContactAdapter.putData(mContactListValid, mMapHandler);
                                        }
                                    });
                                }

                                break;
                        }

                        try
                        {
                            // A 1 ms pause per contact; no service is called in this group.
                            Thread.sleep(1);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        mProgressCount++;

                        updateProgressNumberTextView();
                    }
                }

                Log.i(TAG, "mContactListHasGeoResult.size() = " + mContactListHasGeoResult.size() +
                           " [" + mProgressCount + "]");

                // Query Geo point according to list has country code.
                int queryServiceCount = 0;

                // Reset for each run before geocoding starts; the checks below stop the loops when
                // any stop flag is set.
                mIsOverQueryLimit = false;
                mIsNetworkUnreachable = false;

                for (int k = 0; k < 2; k++)
                {
                    for (ContactInfo aContactInfo : mContactListHasCountryCode)
                    {
                        // Checked before each query. The break leaves only the inner loop, so pass
                        // 1 hits the same check on its first item and stops too.
                        if (mIsNetworkUnreachable || mIsOverQueryLimit || mIsActivityDestroy || mToRestartTask)
                        {
                            if (mIsOverQueryLimit)
                            {
                                Log.i(TAG, "Over query limit: [New][" + mServiceProvider +
                                           "][" + mContactListHasCountryCode.size() + "][" + queryServiceCount + "]");
                            }

                            isSuccess = false;

                            break;
                        }

                        if (k == 0 && !countryCode.equalsIgnoreCase(aContactInfo.mCountryCode) ||
                            k == 1 && countryCode.equalsIgnoreCase(aContactInfo.mCountryCode))
                        {
                            continue;
                        }

                        contactInfo = aContactInfo;

                        // Blocking geocoding call on this background thread; its status and
                        // coordinates are copied onto the contact.
                        MapGeoPoint geoPoint = MapManager.getInstance().getGeoPoint(contactInfo.mAddressString);

                        queryServiceCount++;

                        contactInfo.mGeoPointStatus = geoPoint.mStatus;
                        contactInfo.mLatitude = geoPoint.mLatitude;
                        contactInfo.mLongitude = geoPoint.mLongitude;

                        // Over query limit: wait and retry once.
                        if (contactInfo.mGeoPointStatus == -3)
                        {
                            try
                            {
                                Thread.sleep(DELAY_TIME_OVER_QUERY_LIMIT);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }

                            geoPoint = MapManager.getInstance().getGeoPoint(contactInfo.mAddressString);

                            queryServiceCount++;

                            contactInfo.mGeoPointStatus = geoPoint.mStatus;
                            contactInfo.mLatitude = geoPoint.mLatitude;
                            contactInfo.mLongitude = geoPoint.mLongitude;
                        }

                        switch (contactInfo.mGeoPointStatus)
                        {
                            // Still -3 after the retry: nothing is written back, so the next load
                            // keeps the card in the geocoding group, and the flag stops this run.
                            case -3:
                                mIsOverQueryLimit = true;

                                break;

                            // Stored as "1"; on the next load getContactInfo reads it as status 1
                            // and the card skips geocoding.
                            case 1:
                                DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                mServiceProvider,
                                                                String.valueOf(1));

                                break;

                            case 2:
                                if (contactInfo.mLatitude != null && contactInfo.mLongitude != null)
                                {
                                    // Cached as "lat,lng", the format getContactInfo parses into
                                    // status 2, so the next load puts this card in the
                                    // stored-coordinate group.
                                    DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                    mServiceProvider,
                                                                    contactInfo.mLatitude + "," + contactInfo.mLongitude);

                                    // Compute distance.
                                    double distance = MapUtil.computeDistanceBetween(currentPoint.mLatitude,
                                                                                     currentPoint.mLongitude,
                                                                                     contactInfo.mLatitude,
                                                                                     contactInfo.mLongitude);
                                    distance = distance / 1000;

                                    contactInfo.mDistance = distance;

                                    // Add marker.
                                    mFoundContactList.add(contactInfo);

                                    // Same marker and list hand-off as in the first group.
                                    Bundle bundleAddMarker = new Bundle();
                                    bundleAddMarker.putSerializable(BUNDLE_CONTACT_INFO, contactInfo);

                                    Message msgAddMarker = new Message();
                                    msgAddMarker.what = R.id.add_marker;
                                    msgAddMarker.setData(bundleAddMarker);

                                    mMapHandler.sendMessage(msgAddMarker);

                                    Collections.sort(mFoundContactList, new DistanceComparator());

                                    final ArrayList<ContactInfo> sortedList = new ArrayList<ContactInfo>(mFoundContactList);

                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            mContactListValid = sortedList;

                                            mMapContactAdapter.putData(mContactListValid, mMapHandler);
                                        }
                                    });
                                }
                                else
                                {
                                    // Status 2 without coordinates is stored as "1", so the card
                                    // is not geocoded again.
                                    DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                    mServiceProvider,
                                                                    String.valueOf(1));
                                }

                                break;

                            default:
                                // Any other status is stored as its number; getContactInfo reads
                                // it back unchanged, so the card stays in the geocoding group on
                                // the next load.
                                DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                mServiceProvider,
                                                                String.valueOf(contactInfo.mGeoPointStatus));

                                break;
                        }

                        try
                        {
                            // Spacing between calls to the geocoding service.
                            Thread.sleep(DELAY_TIME_PER_QUERY);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        mProgressCount++;

                        updateProgressNumberTextView();

                        // Connectivity is checked after each query; losing it stops the run, and
                        // onPostExecute shows the unreachable dialog.
                        if (!MapUtil.isWifiOrMobileConnected(NearbyContactsActivity.this))
                        {
                            mIsNetworkUnreachable = true;
                        }
                    }
                }

                Log.i(TAG, "mContactListHasCountryCode.size() = " + mContactListHasCountryCode.size() +
                           " [" + mProgressCount + "]");

                // Query Geo point according to list no country code.
                for (int i = 0; i < mCardListNoCountryCode.size(); i++)
                {
                    if (mIsNetworkUnreachable || mIsOverQueryLimit || mIsActivityDestroy || mToRestartTask)
                    {
                        if (mIsOverQueryLimit)
                        {
                            Log.i(TAG, "Over query limit: [Old][" + mServiceProvider +
                                       "][" + mCardListNoCountryCode.size() + "][" + queryServiceCount + "]");
                        }

                        isSuccess = false;

                        break;
                    }

                    CardModel card = mCardListNoCountryCode.get(i);

                    // Update card address from its address field.
                    CardModel cardBuffer = DBManager.mCard.updateDisplayAddressByAddressField(card.mID);
                    // The display address, both coordinate strings and the country code are
                    // refreshed from the record rebuilt from the card's address field before a
                    // ContactInfo is made from it.
                    card.mDisplayAddress = cardBuffer.mDisplayAddress;
                    card.mDisplayGPS = cardBuffer.mDisplayGPS;
                    card.mReserved1 = cardBuffer.mReserved1;
                    card.mReserved2 = cardBuffer.mReserved2;

                    // Prepare.
                    contactInfo = getContactInfo(card);

                    // The status from getContactInfo is overwritten by the geocoding result, so
                    // these cards are queried whatever their refreshed fields hold.
                    MapGeoPoint geoPoint = MapManager.getInstance().getGeoPoint(contactInfo.mAddressString);

                    queryServiceCount++;

                    contactInfo.mGeoPointStatus = geoPoint.mStatus;
                    contactInfo.mLatitude = geoPoint.mLatitude;
                    contactInfo.mLongitude = geoPoint.mLongitude;

                    // Over query limit: wait and retry once.
                    if (contactInfo.mGeoPointStatus == -3)
                    {
                        try
                        {
                            Thread.sleep(DELAY_TIME_OVER_QUERY_LIMIT);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        geoPoint = MapManager.getInstance().getGeoPoint(contactInfo.mAddressString);

                        queryServiceCount++;

                        contactInfo.mGeoPointStatus = geoPoint.mStatus;
                        contactInfo.mLatitude = geoPoint.mLatitude;
                        contactInfo.mLongitude = geoPoint.mLongitude;
                    }

                    switch (contactInfo.mGeoPointStatus)
                    {
                        case -3:
                            mIsOverQueryLimit = true;

                            break;

                        case 1:
                            DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                            mServiceProvider,
                                                            String.valueOf(1));

                            break;

                        case 2:
                            if (contactInfo.mLatitude != null && contactInfo.mLongitude != null)
                            {
                                DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                mServiceProvider,
                                                                contactInfo.mLatitude + "," + contactInfo.mLongitude);

                                // Compute distance.
                                double distance = MapUtil.computeDistanceBetween(currentPoint.mLatitude,
                                                                                 currentPoint.mLongitude,
                                                                                 contactInfo.mLatitude,
                                                                                 contactInfo.mLongitude);
                                distance = distance / 1000;

                                contactInfo.mDistance = distance;

                                // Add marker.
                                mFoundContactList.add(contactInfo);

                                Bundle bundleAddMarker = new Bundle();
                                bundleAddMarker.putSerializable(BUNDLE_CONTACT_INFO, contactInfo);

                                Message msgAddMarker = new Message();
                                msgAddMarker.what = R.id.add_marker;
                                msgAddMarker.setData(bundleAddMarker);

                                mMapHandler.sendMessage(msgAddMarker);

                                Collections.sort(mFoundContactList, new DistanceComparator());

                                final ArrayList<ContactInfo> sortedList = new ArrayList<ContactInfo>(mFoundContactList);

                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        mContactListValid = sortedList;

                                        mMapContactAdapter.putData(mContactListValid, mMapHandler);
                                    }
                                });
                            }
                            else
                            {
                                DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                                mServiceProvider,
                                                                String.valueOf(1));
                            }

                            break;

                        default:
                            DBManager.mCard.updateGPSOfCard(contactInfo.mID,
                                                            mServiceProvider,
                                                            String.valueOf(contactInfo.mGeoPointStatus));

                            break;
                    }

                    try
                    {
                        Thread.sleep(DELAY_TIME_PER_QUERY);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    mProgressCount++;

                    updateProgressNumberTextView();

                    if (!MapUtil.isWifiOrMobileConnected(NearbyContactsActivity.this))
                    {
                        mIsNetworkUnreachable = true;
                    }
                }

                Log.i(TAG, "mCardListNoCountryCode.size() = " + mCardListNoCountryCode.size() +
                           " [" + mProgressCount + "]");

                // Also reached after a stop; onPostExecute decides from the flags, not from this
                // value.
                isSuccess = true;

                Log.i(TAG, "queryServiceCount = " + queryServiceCount);
                Log.i(TAG, "mNearbyContactListValid.size() = " + mFoundContactList.size());
            }
            else
            {
                // Progress dialog.
                if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                {
                    // No fix: nothing was queried, and only the dialog closes.
                    mProgressDialog.dismiss();
                }
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean aResult)
        {
            // Final refresh; after a full run the count equals the total, which clears the label.
            updateProgressNumberTextView();

            Log.i(TAG, "onPostExecute: [" + mIsNetworkUnreachable + "][" + mIsOverQueryLimit + "][" +
                       mIsActivityDestroy + "][" + mToRestartTask + "]");

            // An unreachable network takes priority over every other outcome and ends with a
            // dialog that finishes the activity.
            if (mIsNetworkUnreachable)
            {
                showNetworkIsUnreachableDialog();
            }
            else
            {
                // A queued restart: reload the cards. Because mCurrentPoint is set, the load's
                // onPostExecute starts a new query, and the button stays locked until that run
                // ends.
                if (mToRestartTask)
                {
                    mToRestartTask = false;

                    mLoadContactsTask = new LoadContactsTask();
                    mLoadContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    // With results shown, only the over-limit case needs a dialog. With nothing
                    // shown, the over-limit dialog explains why; otherwise the no-contacts dialog
                    // finishes the activity.
                    if (mContactListValid != null && mContactListValid.size() > 0)
                    {
                        if (mIsOverQueryLimit)
                        {
                            // Jumps to the total so the label clears instead of stopping at a
                            // partial percentage.
                            mProgressCount = mProgressMax;

                            updateProgressNumberTextView();

                            showOverQueryLimitDialog();
                        }
                    }
                    else
                    {
                        if (mIsOverQueryLimit)
                        {
                            mProgressCount = mProgressMax;

                            updateProgressNumberTextView();

                            showOverQueryLimitDialog();
                        }
                        else
                        {
                            showNoNearbyContactsDialog();
                        }
                    }

                    // Unlocks the location button in both result cases.
                    mIsLockUpdateLocationButton = false;
                }
            }

            super.onPostExecute(aResult);
        }
    }

    public static final class CountryCodeStatus
    {
        public static final int UNKNOWN = 0;
    }
}
