package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.picasa.OAuthTask;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.defs.CloudStorageDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.bcr.worldcard.services.NotifyService;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.chunghwa.Verification;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.iap.Payment;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.nearbycontacts.NearbyContactsActivity;
import com.zenvetia.notification.MyHandler;
import com.zenvetia.notification.NotificationSettings;
import com.zenvetia.notification.RegistrationIntentService;

import java.util.LinkedList;

/**
 * Start screen: the card holder and favourites pager (the cover flow in landscape), the category
 * drawer on the left, the tools drawer on the right and, where the layout has a viewer frame, the
 * selected card inline. The lists, adapters and selection state are static so the fragments and
 * the other screens can read them. It also does the start-up work: folders, database, engine data,
 * the batch recognition and sync services and the licence check through Payment.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Log tag; it is used only by the request and result codes logged in onActivityResult.
     */
    private static final String TAG = "MainActivity";

    /**
     * handleIntent starts Payment with this request code, and onActivityResult reads the
     * BCR_LICENSE extra from Payment's result under it.
     */
    public static final int REQUEST_CODE_PAYMENT = 9030;

    /* 1 = all, 2 = favourites, 3 = unverified, 100 = unfiled, else a user category */
    public static int mGroupID = 1;
    /**
     * Cards of the category mGroupID. reloadCardHolders replaces this reference with a freshly
     * queried list instead of changing it in place, so code that reads the static field sees the
     * new list, and the adapters receive it through putItems.
     */
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
    /**
     * Favourites in the order queryFavoritesInOrder returns. Like the category list, a reload
     * replaces the list rather than editing it.
     */
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
    /**
     * Cards of category 3. It is requeried on every reload, and openCard checks it to send an
     * unverified card to the editor instead of the viewer.
     */
    public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<CardModel>();

    /**
     * The four card adapters are created once in onCreate. After that, reloadCardHolders refills
     * them with putItems or putItem and calls notifyDataSetChanged on each.
     */
    public static CardHolderAdapter mGroupCardAdapter;
    public static FavoritesAdapter mFavoritesAdapter;
    public static CoverFlowAdapter mCoverFlowGroupCardAdapter;
    public static CoverFlowAdapter mCoverFlowFavoritesAdapter;
    /**
     * Built with the categories from queryGroups, filtered by the login-sync value.
     * reloadCategoriesAdapter refills it with current counts and does nothing while it is still
     * null.
     */
    public static LeftDrawerAdapter mLeftDrawerAdapter;
    /**
     * Several places redraw it before it is shown (the drawer button, onResume, notify_update and
     * reloads), so its rows reflect the current data.
     */
    public static RightDrawerAdapter mRightDrawerAdapter;

    /**
     * ID of the card selected in the category list, or null. A reload clears it when the card is
     * gone, unless aIsKeepSelection is set. loadCardViewerIfExist sets it to the first card when
     * the ID is not found.
     */
    public static String mSelectedGroupCardID;
    public static String mLastSelectedGroupCardID;
    /**
     * Same role as mSelectedGroupCardID, but for the favourites list and tab 1.
     */
    public static String mSelectedFavoriteCardID;
    public static String mLastSelectedFavoriteCardID;
    /**
     * Reset to 0 when the category changes, on setting_update broadcasts, and after Settings or
     * Backup/Restore return.
     */
    public static int mSelectedIndexLetterPosition = 0;
    public static String mFinalLetter = "";

    /**
     * This activity only ever sets the flag to true: before each index bar redraw in
     * reloadCardHolders, on category change and after settings change.
     */
    public static boolean mIsIndexBarReload = true;
    /**
     * Taken in onCreate from whether the inflated layout has the viewer frame. When true, openCard
     * shows cards inline instead of starting CardViewerActivity.
     */
    public static boolean mIsCardViewerLayoutExist = false;
    /**
     * reloadCardHolders sets this to false as its last step.
     */
    public static boolean mIsReloading = false;
    /**
     * onResume sets it back to false every time this screen returns to the front.
     */
    public static boolean mIsStopSync = false;
    /**
     * Set from Payment's BCR_LICENSE result or from the carrier verification, and passed into the
     * feedback report by sendFeedback.
     */
    public static boolean mIsLitePurchased = false;

    /* Monitors: the sync service notifies mSignal when stopped, the batch service mBatchSignal */
    public static final Object mSignal = new Object();
    /**
     * Static lock objects, so the services can synchronise on them without holding a reference to
     * this activity.
     */
    public static final Object mBatchSignal = new Object();

    /**
     * Static so other screens can reach the bound service. It is null until the connection arrives
     * and again after a disconnect or onDestroy, so every use is null-checked.
     */
    public static SyncService mSyncService = null;
    public static Message mLastSyncMessage = null;

    /**
     * True only between onResume and onPause; onDestroy sets it to false again.
     */
    private static boolean mIsActive = false;

    /**
     * Current tab: 0 for the category cards, 1 for favourites. The tab icons and
     * loadCardViewerIfExist use it to pick the list and the selection ID.
     */
    public int mSlidingTabPosition = 0;
    /**
     * Its mCardHolderFragment and mFavoritesFragment may not exist yet, so every refresh checks
     * them for null first.
     */
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    public DrawerLayout mDrawer;
    public View mLeftFrame;
    public View mRightFrame;
    public boolean mIsShowingTips = false;

    private ViewPager mViewPager;
    private ImageView mTabCards;
    private ImageView mTabFavorites;
    private TextView mTextViewTitle;
    /**
     * Read once in onCreate. When true, the cover flow replaces the pager and selectTab swaps
     * cover-flow fragments instead of pages.
     */
    private boolean mIsLandscape = false;
    /**
     * Only created in landscape. In portrait it stays null and reloadCardHolders skips it.
     */
    private CoverFlowFragment mCoverFlowFragment = null;
    /**
     * Created on the first call to loadCardViewerIfExist and reused after that. Later calls reload
     * it through loadSimpleCardListTask instead of replacing it.
     */
    private CardViewerPagerFragment mCardViewerPagerFragment = null;
    /**
     * ID and modified time of the card last given to the inline viewer. A reload whose selected
     * card matches both leaves the pane alone, while an edit of the same card (new modified time)
     * reloads it.
     */
    private String mLastShownCardID = null;
    private String mLastShownCardModifiedTime = null;

    /**
     * AIDL proxy for the batch recognition service. While it is null, startBatchRecognize does
     * nothing, so queued cards wait until the connection arrives.
     */
    private IRecognize mRecognizeService = null;
    /**
     * Holds bindService's return value, so onDestroy unbinds only connections that were actually
     * made.
     */
    private boolean mIsRecognizeServiceBound = false;
    private boolean mIsSyncServiceBound = false;
    /**
     * Saved in onSaveInstanceState, so a rotation while the password dialog is up shows the dialog
     * again instead of revealing the cards.
     */
    private boolean mIsPasswordPending = false;

    /**
     * Receives the sync service's messages: 2 (finished) reloads the lists and categories, 5 (the
     * sync was stopped for a logout) ends the pull-to-refresh header.
     */
    public Handler mSyncHandler = new Handler() {
        // The Handler is created during the activity's construction on the main thread without an
        // explicit Looper, so its messages run on the main thread and may touch views.
        @Override
        public void handleMessage(Message aMessage) {
            switch (aMessage.what) {
                // Message 2 requeries favourites, category cards and categories without keeping a
                // vanished selection, then refreshes the left drawer fragment.
                case 2:
                    reloadCardHolders(true, true, false, true);
                    LeftDrawerFragment.refreshUI();
                    break;
                case 5:
                    // The card holder fragment may not be created yet, so both it and the adapter
                    // are null-checked before the refresh header is ended.
                    if (mMainFragmentPagerAdapter != null && mMainFragmentPagerAdapter.mCardHolderFragment != null) {
                        mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ServiceConnection mSyncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName aName, IBinder aService) {
            // Only a SyncService.LocalBinder is unwrapped. Any other binder is ignored and
            // mSyncService stays null.
            if (!(aService instanceof SyncService.LocalBinder))
                return;
            mSyncService = ((SyncService.LocalBinder) aService).getService();
            // The activity and mSyncHandler are handed over, so the service can post messages 2
            // and 5 back here. onDestroy clears the handler again before unbinding.
            mSyncService.setActivity(MainActivity.this);
            mSyncService.setHandler(mSyncHandler);
            // An auto sync runs at start when an account is signed in and the method is not manual.
            if (!mSyncService.isSyncing()) {
                // Skip-delete is set to false before each automatic sync started here; the update
                // receiver does the same.
                mSyncService.setSkipDelete(false);
                mSyncService.autoSync();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName aName) {
            // Clearing the reference makes the null checks elsewhere stop using a dead service.
            mSyncService = null;
        }
    };

    private ServiceConnection mRecognizeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName aName, IBinder aService) {
            // asInterface wraps the binder in the AIDL proxy. Its calls can throw RemoteException,
            // which startBatchRecognize catches.
            mRecognizeService = IRecognize.Stub.asInterface(aService);
            // Cards queued before (by the camera, the photo import or an interrupted run) are
            // recognised now.
            startBatchRecognize();
        }

        @Override
        public void onServiceDisconnected(ComponentName aName) {
            // Once cleared, startBatchRecognize becomes a no-op until the service reconnects.
            mRecognizeService = null;
        }
    };

    /**
     * "com.zenvetia.update": cards or categories changed somewhere, a batch is queued, or a setting
     * that changes the list order was changed.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // A null intent is ignored. Each extra below is checked independently, so one
            // broadcast can trigger several actions.
            if (aIntent == null)
                return;
            // batch_recognize set: new cards were queued, so recognition is started. This needs
            // the recognition service to be connected.
            if (aIntent.getBooleanExtra("batch_recognize", false)) {
                startBatchRecognize();
            }
            // notify_update only redraws the right drawer rows and does not reload any list.
            if (aIntent.getBooleanExtra("notify_update", false)) {
                if (mRightDrawerAdapter != null)
                    mRightDrawerAdapter.notifyDataSetChanged();
            }
            // A settings change resets the index letter and flags a redraw before the reload below
            // runs.
            if (aIntent.getBooleanExtra("setting_update", false)) {
                mSelectedIndexLetterPosition = 0;
                mIsIndexBarReload = true;
            }
            // The three card extras count when present, whatever their value, while import_data
            // counts only when true. Example: an intent with only card_deleted gives isCardChanged
            // true.
            boolean isCardChanged = aIntent.hasExtra("card_modified") || aIntent.hasExtra("card_deleted")
                    || aIntent.hasExtra("card_category") || aIntent.getBooleanExtra("import_data", false);
            String cardID = aIntent.getStringExtra("card_id");
            // card_number 0: the last queued card was recognised.
            if (isCardChanged || aIntent.getBooleanExtra("setting_update", false)
                    || aIntent.getBooleanExtra("update_category", false) || StringUtil.isValid(cardID)
                    || aIntent.getIntExtra("card_number", -1) == 0) {
                // Reloads favourites, category cards and categories. aIsKeepSelection is false, so
                // a selected card that no longer exists is deselected.
                reloadCardHolders(true, true, false, true);
            }
            // Local changes go up to the sync account when auto sync is on (autoSync checks
            // mIsStopSync).
            if (isCardChanged && mSyncService != null && !mSyncService.isSyncing()) {
                // Sync starts only for card changes and only when it is not already running, so
                // settings or category-only broadcasts do not trigger it.
                mSyncService.setSkipDelete(false);
                mSyncService.autoSync();
            }
        }
    };

    /**
     * Reports whether this screen is between onResume and onPause.
     */
    public static boolean isActive() {
        return mIsActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All start-up work below runs on the main thread, in order, before the layout is set. The
        // list queries further down need the database opened here.
        super.onCreate(savedInstanceState);

        // ----- start-up work -----
        FileManager.initDir(this);
        // Folders are set up before the database is opened and before any image or card files are
        // used.
        FileManager.createDirs(this);
        // The database must be open before the category setup and the list queries that follow.
        DBManager.mCard.openDatabase(this);
        // Categories are initialised first and then updated, before the favourites upgrade and
        // before any list is queried.
        DBManager.mGroup.initGroupToDatabase(this);
        DBManager.mGroup.updateGroupToDatabase(this);
        DBManager.mCard.upgradeFavorites(this);

        // NotifyService is started only when the preference enables it and its mServiceID is still
        // -1.
        if (AppPreferenceManager.getInstance().isNotifyService(this) && NotifyService.mServiceID == -1) {
            startService(new Intent(this, NotifyService.class));
        }
        // Push registration (Azure hub); it registers again only when language or locale changed.
        // Pushes are handed to MyHandler.
        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, MyHandler.class);
        // The registration service is started on every launch.
        startService(new Intent(this, RegistrationIntentService.class));
        // Cloud storage: Dropbox's app key for its sign-in.
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
        // A system property under PROPERTY_DROPBOX_KEY, when set, takes precedence over the key
        // from CloudStorageDefs.
        CloudStorageManager.getInstance().setKey(this, System.getProperty(CloudStorageDefs.PROPERTY_DROPBOX_KEY, CloudStorageDefs.getDropboxKey(this)));

        // The layout must be inflated before the orientation and viewer-frame checks and before
        // any findViewById below.
        setContentView(R.layout.activity_main);
        // Orientation is read from the current configuration, so each recreation after a rotation
        // reads it again.
        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only layout variants that contain the viewer frame get the inline card viewer.
        mIsCardViewerLayoutExist = findViewById(R.id.frameLayout_CardViewerFragment) != null;

        // ----- lists and adapters -----
        mUnverifiedCardList = DBManager.mCard.querySimpleCardList(this, 3, false);
        // mGroupID is static, so an activity recreated in the same process reopens the last chosen
        // category.
        mGroupCardList = DBManager.mCard.querySimpleCardList(this, mGroupID, true);
        mFavoritesList = DBManager.mCard.queryFavoritesInOrder(this);

        // The adapters are filled from the static lists here. Later refills happen only in
        // reloadCardHolders.
        mGroupCardAdapter = new CardHolderAdapter(this);
        mGroupCardAdapter.putItems(mGroupCardList);
        // Only TYPE_ENTRY rows react. Other row types ignore taps, and their long presses return
        // false.
        mGroupCardAdapter.setOnItemClickListener(new CardHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                if (aType == CardHolderAdapter.TYPE_ENTRY) {
                    // The card ID comes from the adapter row, and openCard looks it up again in
                    // the full list, so the index it passes matches the list copied to the viewer.
                    openCard(mGroupCardList, ((CardHolderAdapter.EntryItem) mGroupCardAdapter.getItem(aPosition)).mCardID, true);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                if (aType == CardHolderAdapter.TYPE_ENTRY) {
                    // A long press opens multi-select starting from that card and returns true
                    // only for entry rows.
                    startSelecting(mGroupCardList, ((CardHolderAdapter.EntryItem) mGroupCardAdapter.getItem(aPosition)).mCardID);
                    return true;
                }
                return false;
            }
        });

        // The favourites adapter takes its list in the constructor. Reloads give it a new list
        // through putItems.
        mFavoritesAdapter = new FavoritesAdapter(this, mFavoritesList);
        mFavoritesAdapter.setOnItemClickListener(new FavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                if (aViewType == FavoritesAdapter.TYPE_ENTRY) {
                    openCard(mFavoritesList, ((FavoritesAdapter.EntryItem) mFavoritesAdapter.getItem(aPosition)).mCardID, false);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                if (aViewType == FavoritesAdapter.TYPE_ENTRY) {
                    startSelecting(mFavoritesList, ((FavoritesAdapter.EntryItem) mFavoritesAdapter.getItem(aPosition)).mCardID);
                    return true;
                }
                return false;
            }
        });

        // The cover-flow adapters are fed the same two lists as the pager adapters, so landscape
        // and portrait show the same cards.
        mCoverFlowGroupCardAdapter = new CoverFlowAdapter(this);
        mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
        mCoverFlowFavoritesAdapter = new CoverFlowAdapter(this);
        mCoverFlowFavoritesAdapter.putItem(mFavoritesList);

        // The categories come from the database, filtered by the login-sync value from the
        // preferences.
        mLeftDrawerAdapter = new LeftDrawerAdapter(this, DBManager.mGroup.queryGroups(AppPreferenceManager.getLoginSyncValue(this)));
        mLeftDrawerAdapter.setOnItemClickListener(new LeftDrawerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                if (aViewType == LeftDrawerAdapter.TYPE_ENTRY) {
                    // Choosing a category clears the selection and index letter, then reloads only
                    // the category cards. Favourites and the category list are not requeried.
                    mGroupID = mLeftDrawerAdapter.getGroupID(aPosition);
                    mSelectedGroupCardID = null;
                    mSelectedIndexLetterPosition = 0;
                    mIsIndexBarReload = true;
                    reloadCardHolders(false, true, false, false);
                    // Switches back to the cards page, since the chosen category is shown there.
                    mViewPager.setCurrentItem(0);
                    mDrawer.closeDrawer(mLeftFrame);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                return false;
            }
        });

        // Right drawer rows are dispatched by aTypePosition, the position among entry rows, and
        // not by the adapter position.
        mRightDrawerAdapter = new RightDrawerAdapter(this);
        mRightDrawerAdapter.setOnItemClickListener(new RightDrawerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                if (aViewType == RightDrawerAdapter.TYPE_ENTRY) {
                    // The drawer is closed before the screen starts, so it is already shut when
                    // the user comes back.
                    mDrawer.closeDrawer(mRightFrame);
                    onRightDrawerEntry(aTypePosition);
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition) {
                return false;
            }
        });

        // ----- views -----
        mDrawer = (DrawerLayout) findViewById(R.id.drawerLayout_Main);
        // Both drawer frames are kept so closeDrawer can be given the exact view.
        mLeftFrame = findViewById(R.id.frameLayout_LeftDrawer);
        mRightFrame = findViewById(R.id.frameLayout_RightDrawer);
        mTextViewTitle = (TextView) findViewById(R.id.textView_MainTitle);
        ((ImageView) findViewById(R.id.imageView_LeftDrawerButton)).setImageResource(R.drawable.ic_category_selector_d);
        ((ImageView) findViewById(R.id.imageView_RightDrawerButton)).setImageResource(R.drawable.ic_more_selector_d);
        // The left button only opens the category drawer. Its list is refreshed by reloads, not
        // here.
        findViewById(R.id.frameLayout_LeftDrawerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mDrawer.openDrawer(mLeftFrame);
            }
        });
        findViewById(R.id.frameLayout_RightDrawerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The rows are redrawn just before opening, so they show current values.
                mRightDrawerAdapter.notifyDataSetChanged();
                mDrawer.openDrawer(mRightFrame);
            }
        });

        // The pager adapter keeps references to its card holder and favourites fragments, which
        // reloadCardHolders refreshes.
        mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewPager_MainCards);
        mViewPager.setAdapter(mMainFragmentPagerAdapter);
        // Swipes update mSlidingTabPosition and the tab icons, and close the card holder's
        // floating action menu.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int aPosition) {
                mSlidingTabPosition = aPosition;
                updateTabs();
                if (mMainFragmentPagerAdapter.mCardHolderFragment != null)
                    mMainFragmentPagerAdapter.mCardHolderFragment.closeFloatingActionMenu();
            }
        });
        mTabCards = (ImageView) findViewById(R.id.imageView_TabCards);
        mTabFavorites = (ImageView) findViewById(R.id.imageView_TabFavorites);
        // Tab icons come from the pager adapter for positions 0 and 1.
        mTabCards.setImageResource(mMainFragmentPagerAdapter.getTabIconID(0));
        mTabFavorites.setImageResource(mMainFragmentPagerAdapter.getTabIconID(1));
        mTabCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Both tabs go through selectTab, which swaps the cover flow in landscape and
                // pages the pager in portrait.
                selectTab(0);
            }
        });
        mTabFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                selectTab(1);
            }
        });
        // Sets the initial tab state and the title of the current category before the fragments
        // are added.
        updateTabs();
        updateTitle();

        // The drawers are added under the tags "left_drawer" and "right_drawer". onActivityResult
        // finds the left drawer by its tag to forward the OAuth result.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_LeftDrawer, new LeftDrawerFragment(), "left_drawer")
                .replace(R.id.frameLayout_RightDrawer, new RightDrawerFragment(), "right_drawer")
                .commit();

        // Landscape shows the cover flow over the current tab's list instead of the pager.
        if (mIsLandscape) {
            // In landscape the pager is hidden and the cover-flow frame shown. The pager still
            // exists, so the tab listener keeps working.
            mViewPager.setVisibility(View.GONE);
            findViewById(R.id.frameLayout_CoverFlowFragment).setVisibility(View.VISIBLE);
            mCoverFlowFragment = CoverFlowFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_CoverFlowFragment, mCoverFlowFragment, "cover_flow").commit();
        }
        // Runs after the lists and adapters exist, so the inline viewer starts on the selected
        // card or the first one.
        loadCardViewerIfExist();

        // Registered for the update action only, and unregistered in onDestroy.
        registerReceiver(mUpdateReceiver, new IntentFilter("com.zenvetia.update"));

        // Engine data files, then the batch recognition service (it needs them).
        new AsyncTask<Void, Void, Void>() {
            // The dialog exists only when a copy is needed, so onPostExecute null-checks it.
            private ProgressDialog mDialog = null;
            private boolean mIsCopyNeeded = false;

            @Override
            protected void onPreExecute() {
                // The check runs on the main thread. When the data is missing, a dialog that
                // cannot be cancelled blocks the screen until the copy ends.
                mIsCopyNeeded = !VersionManager.checkIsDatabaseExist(MainActivity.this);
                if (mIsCopyNeeded) {
                    mDialog = new ProgressDialog(MainActivity.this);
                    mDialog.setMessage(getString(R.string.Tip_network_loading_data));
                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... aParams) {
                if (mIsCopyNeeded) {
                    // The copy runs off the main thread and is skipped when the data is already
                    // present.
                    VersionManager.copyLanguageDB(MainActivity.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aResult) {
                // The dialog is dismissed only when it was created and is still showing.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                // If the activity is finishing (for example, the password was cancelled during the
                // copy), the recognition service is neither started nor bound.
                if (!isFinishing()) {
                    Intent recognizeIntent = new Intent(MainActivity.this, BatchRecognizeService.class);
                    // The service is started as well as bound, so under Android's rules unbinding
                    // in onDestroy does not stop it by itself.
                    startService(recognizeIntent);
                    mIsRecognizeServiceBound = bindService(recognizeIntent, mRecognizeConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }.execute();

        // The sync service is bound right after the copy task is queued; it does not wait for the
        // copy.
        doBindService();

        // aIsFirst is true only on a fresh start, so a recreated activity does not repeat the
        // Payment licence check.
        handleIntent(getIntent(), savedInstanceState == null);
        // On a fresh start, the password is asked when one is stored. After a recreation, it is
        // asked only if the dialog was still pending when the state was saved.
        if (savedInstanceState == null ? AppPreferenceManager.getPasswordContent(this).length() > 0
                : savedInstanceState.getBoolean("password_pending", false))
            askPassword();
    }

    /**
     * The password set in Settings, asked at the start with the cards hidden: a wrong one is refused
     * and asked again, cancel leaves the app.
     */
    private void askPassword() {
        // The whole content view is hidden until the right password is entered, so no card shows
        // behind the dialog.
        mIsPasswordPending = true;
        findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
        // The password layout is reused, and only its first field is shown and read.
        View passwordLayout = getLayoutInflater().inflate(R.layout.password, null);
        final EditText password = (EditText) passwordLayout.findViewById(R.id.password_step_one_value);
        passwordLayout.findViewById(R.id.password_step_two_value).setVisibility(View.GONE);
        // The dialog cannot be cancelled, so the only ways out are OK with the right password or
        // the cancel button.
        new AlertDialog.Builder(this)
                .setView(passwordLayout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        // Exact, case-sensitive comparison with the stored password. Example: a
                        // stored "Ab1" does not accept "ab1".
                        if (password.getText().toString().equals(AppPreferenceManager.getPasswordContent(MainActivity.this))) {
                            mIsPasswordPending = false;
                            findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
                            // After a wrong entry, a toast is shown and a fresh dialog opens,
                            // since the button press dismisses the current one.
                            askPassword();
                        }
                    }
                })
                .setNegativeButton(R.string.Menu_password_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        // Cancel finishes the activity. The copy task then sees isFinishing and
                        // does not start the recognition service.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        // Keeps the pending flag so onCreate can ask again after a recreation.
        aOutState.putBoolean("password_pending", mIsPasswordPending);
    }

    @Override
    protected void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        setIntent(aIntent);
        // New intents count as first, so a new intent without BCR_LICENSE goes through Payment
        // again, while Payment's own relaunch with BCR_LICENSE does not.
        handleIntent(aIntent, true);
    }

    /**
     * Payment's relaunch, a notification tap, or a start that still needs the licence check (which
     * also forwards a .vcf/.wcxf to import through Payment). The licence itself is taken only from
     * Payment's result (onActivityResult), never from an incoming intent's extra.
     */
    private void handleIntent(Intent aIntent, boolean aIsFirst) {
        // A null intent is ignored.
        if (aIntent == null)
            return;
        // An intent with BCR_LICENSE only has the extra removed. Its value is not read here, so it
        // does not set the licence.
        if (aIntent.hasExtra("BCR_LICENSE")) {
            aIntent.removeExtra("BCR_LICENSE");
        } else if (aIsFirst) {
            // Payment is started with verification enabled.
            Intent paymentIntent = new Intent(this, Payment.class);
            paymentIntent.putExtra(Payment.VERIFY_ENABLE, true);
            // Only VIEW intents with data are inspected, and the file type is decided by the path
            // suffix, compared in lower case. Example: "/d/Card.VCF" matches, while "/d/card.txt"
            // goes to Payment without data.
            if (Intent.ACTION_VIEW.equals(aIntent.getAction()) && aIntent.getData() != null) {
                String path = aIntent.getData().getPath();
                if (path != null && (path.toLowerCase().endsWith(".wcxf") || path.toLowerCase().endsWith(".vcf"))) {
                    // The import flag is stored before Payment is started, and Payment gets the
                    // same action and URI.
                    AppPreferenceManager.getInstance().setImportValue(this, true);
                    paymentIntent.setAction(Intent.ACTION_VIEW);
                    paymentIntent.setData(aIntent.getData());
                }
            }
            // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT.
            startActivityForResult(paymentIntent, REQUEST_CODE_PAYMENT);
        }
        // The extra is removed before the notifications screen is opened, so handling the same
        // intent again does not open it twice.
        if (aIntent.getBooleanExtra(NotifyService.NOTIFY_INTENT, false)) {
            aIntent.removeExtra(NotifyService.NOTIFY_INTENT);
            startActivityForResult(new Intent(this, NotifyActivity.class), NotifyActivity.REQUEST_CODE_NOTIFY);
        }
        // A URL from a push notification opens in a VIEW intent. The extra is removed first so it
        // is not reopened.
        String url = aIntent.getStringExtra(MyHandler.NOTIFICATION_URL);
        if (StringUtil.isValid(url)) {
            aIntent.removeExtra(MyHandler.NOTIFICATION_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in the foreground until onPause.
        mIsActive = true;
        // Export and import hold the sync while they run; back here it may run again.
        mIsStopSync = false;
        // Back from the camera: a shot it queued before closing (it broadcasts only in dock mode) is recognised.
        startBatchRecognize();
        // Redraws the right drawer rows when coming back from another screen.
        if (mRightDrawerAdapter != null)
            mRightDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so isActive turns false as soon as pausing starts.
        mIsActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared here as well as in onPause.
        mIsActive = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is caught and logged.
        try {
            unregisterReceiver(mUpdateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Unbinds only when bindService had succeeded, then clears the proxy and the flag.
        if (mIsRecognizeServiceBound) {
            unbindService(mRecognizeConnection);
            mIsRecognizeServiceBound = false;
            mRecognizeService = null;
        }
        if (mIsSyncServiceBound) {
            // The service's handlers are cleared before unbinding, so it no longer posts to this
            // activity.
            if (mSyncService != null) {
                mSyncService.setHandler(null);
                mSyncService.setRefreshHandler(null);
            }
            // The sync service is unbound and the static reference cleared.
            unbindService(mSyncConnection);
            mIsSyncServiceBound = false;
            mSyncService = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Back first closes an open drawer, the left one before the right, and consumes the key.
        // Otherwise the default handling runs.
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(mLeftFrame);
                return true;
            }
            if (mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.END)) {
                mDrawer.closeDrawer(mRightFrame);
                return true;
            }
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

    /**
     * Binds SyncService into mSyncService (once).
     */
    public void doBindService() {
        // The flag guards against binding twice. It stays false if bindService fails, so a later
        // call tries again.
        if (!mIsSyncServiceBound) {
            // BIND_AUTO_CREATE creates the service if it is not running.
            mIsSyncServiceBound = bindService(new Intent(this, SyncService.class), mSyncConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void startBatchRecognize() {
        // Does nothing until the recognition service is connected.
        if (mRecognizeService != null) {
            try {
                mRecognizeService.startRecognize();
            } catch (RemoteException e) {
                // A RemoteException from the service call is logged and dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the current orientation but allows the sensor to flip it to the opposite landscape or
     * portrait.
     */
    public void lockOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Returns orientation control to the user's setting.
     */
    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * The tab position is set first, because a new cover flow and loadCardViewerIfExist pick their
     * list from it.
     */
    private void selectTab(int aPosition) {
        mSlidingTabPosition = aPosition;
        if (mIsLandscape) {
            // In landscape a new cover-flow fragment replaces the old one, since the pager is
            // hidden.
            updateTabs();
            // A new cover flow takes the tab's adapter, title and index bar.
            mCoverFlowFragment = CoverFlowFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_CoverFlowFragment, mCoverFlowFragment, "cover_flow").commit();
        } else {
            // In portrait the pager moves, and its page listener updates the tab icons.
            mViewPager.setCurrentItem(aPosition);
        }
    }

    /**
     * Exactly one tab is marked selected, matching mSlidingTabPosition.
     */
    private void updateTabs() {
        mTabCards.setSelected(mSlidingTabPosition == 0);
        mTabFavorites.setSelected(mSlidingTabPosition == 1);
    }

    private void updateTitle() {
        // The title is the name of the current category, or the app name when no group row is
        // found for mGroupID.
        GroupModel group = DBManager.mGroup.queryGroup(mGroupID);
        if (group != null) {
            // updateGroupName fills mNameExt before it is shown.
            GroupManager.updateGroupName(this, group);
            mTextViewTitle.setText(group.mNameExt);
        } else {
            mTextViewTitle.setText(R.string.Com_AppName_WorldCardMobile);
        }
    }

    /**
     * Requeries the lists and refreshes everything that shows them.
     *
     * @param aIsFavoritesReload requery the favourites
     * @param aIsGroupCardsReload requery the current category's cards
     * @param aIsKeepSelection keep the selected cards even when they are no longer listed
     * @param aIsCategoriesReload rebuild the left drawer's categories
     */
    public void reloadCardHolders(boolean aIsFavoritesReload, boolean aIsGroupCardsReload,
                                  boolean aIsKeepSelection, boolean aIsCategoriesReload) {
        // The current category may have been deleted meanwhile.
        if (mGroupID != 1 && mGroupID != 2 && mGroupID != 3 && !DBManager.mGroup.queryGroupExist(mGroupID)) {
            // A deleted category falls back to 1 (all cards), and the category list is requeried
            // even if the caller did not ask for it. Example: a call with (true, false, false,
            // true) while category 57 no longer exists still reloads the category cards.
            mGroupID = 1;
            aIsGroupCardsReload = true;
        }
        // The unverified list is requeried on every call, whatever the flags, because openCard
        // relies on it.
        mUnverifiedCardList = DBManager.mCard.querySimpleCardList(this, 3, false);
        if (aIsGroupCardsReload) {
            mGroupCardList = DBManager.mCard.querySimpleCardList(this, mGroupID, true);
            // The selection is kept when aIsKeepSelection is true, even if the card is gone.
            // Otherwise a missing ID becomes null.
            if (!aIsKeepSelection && indexOfCard(mGroupCardList, mSelectedGroupCardID) < 0)
                mSelectedGroupCardID = null;
        }
        if (aIsFavoritesReload) {
            // The favourites selection follows the same rule as the category selection.
            mFavoritesList = DBManager.mCard.queryFavoritesInOrder(this);
            if (!aIsKeepSelection && indexOfCard(mFavoritesList, mSelectedFavoriteCardID) < 0)
                mSelectedFavoriteCardID = null;
        }
        // All four card adapters are refilled on every call, even when a list was not requeried,
        // so they stay consistent with the static lists.
        mGroupCardAdapter.putItems(mGroupCardList);
        mGroupCardAdapter.notifyDataSetChanged();
        mFavoritesAdapter.putItems(mFavoritesList);
        mFavoritesAdapter.notifyDataSetChanged();
        mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
        mCoverFlowGroupCardAdapter.notifyDataSetChanged();
        mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
        mCoverFlowFavoritesAdapter.notifyDataSetChanged();
        // Categories are rebuilt only when asked, or when a deleted category forced the fallback
        // above.
        if (aIsCategoriesReload)
            reloadCategoriesAdapter(this);

        // Fragments are refreshed only if they exist. The index bar is redrawn with -1 after
        // setting the reload flag.
        if (mMainFragmentPagerAdapter.mCardHolderFragment != null) {
            mMainFragmentPagerAdapter.mCardHolderFragment.setCardListUI();
            if (mMainFragmentPagerAdapter.mCardHolderFragment.mIndexBar != null) {
                mIsIndexBarReload = true;
                mMainFragmentPagerAdapter.mCardHolderFragment.redrawIndexBar(-1);
            }
        }
        if (mMainFragmentPagerAdapter.mFavoritesFragment != null)
            mMainFragmentPagerAdapter.mFavoritesFragment.setCardListUI();
        // The cover flow exists only in landscape.
        if (mCoverFlowFragment != null)
            mCoverFlowFragment.refreshCoverFlow();
        if (mRightDrawerAdapter != null)
            mRightDrawerAdapter.notifyDataSetChanged();
        // The title and the inline viewer are updated last, after the selection IDs are final.
        updateTitle();
        loadCardViewerIfExist();
        // The reloading flag is cleared once all lists and views are refreshed.
        mIsReloading = false;
    }

    /**
     * Rebuilds the left drawer's category list with the current card counts.
     */
    public static void reloadCategoriesAdapter(Activity aActivity) {
        // Before the drawer adapter exists, the call has no effect.
        if (mLeftDrawerAdapter != null) {
            // Requeries the categories with the login-sync value, as onCreate does.
            mLeftDrawerAdapter.putItems(aActivity, DBManager.mGroup.queryGroups(AppPreferenceManager.getLoginSyncValue(aActivity)));
            mLeftDrawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The card's position in the list, or -1 (also for a null ID).
     */
    private static int indexOfCard(LinkedList<CardModel> aList, String aCardID) {
        // A null ID returns -1, so callers can pass an unset selection directly.
        if (aCardID == null)
            return -1;
        int i = 0;
        // Linear scan comparing card IDs. If an ID appears twice, the first position is returned.
        // Example: ID "b" in [a, b, c] gives 1.
        for (CardModel card : aList) {
            if (aCardID.equals(card.mID))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * A tap on a card: unverified cards open in the editor; others show inline where the layout
     * has a viewer frame, else in the card viewer over the whole list.
     */
    private void openCard(LinkedList<CardModel> aList, String aCardID, boolean aIsGroupList) {
        // A card missing from the given list is ignored.
        int index = indexOfCard(aList, aCardID);
        if (index < 0)
            return;
        // Unverified cards open in the editor in unverified mode, and no selection is stored for
        // them.
        if (indexOfCard(mUnverifiedCardList, aCardID) >= 0) {
            Intent intent = new Intent(this, CardEditorActivity.class);
            intent.putExtra(CardEditorActivity.INTENT_ID_CARD_ID, aCardID);
            intent.putExtra(CardEditorActivity.INTENT_ID_NEW_MODE, CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
            startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
            return;
        }
        // The selection is stored for the tab the tap came from.
        if (aIsGroupList)
            mSelectedGroupCardID = aCardID;
        else
            mSelectedFavoriteCardID = aCardID;
        // With the inline viewer, the pane is updated and both lists are redrawn with the new
        // selection. No new screen is started.
        if (mIsCardViewerLayoutExist) {
            loadCardViewerIfExist();
            mGroupCardAdapter.notifyDataSetChanged();
            mFavoritesAdapter.notifyDataSetChanged();
            return;
        }
        // CardViewerActivity gets a copy of the whole list plus the tapped index, so the viewer
        // can page through the neighbouring cards.
        CardViewerActivity.mCustomSimpleCardList.clear();
        CardViewerActivity.mCustomSimpleCardList.addAll(aList);
        Intent intent = new Intent(this, CardViewerActivity.class);
        intent.putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
        intent.putExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, index);
        startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
    }

    private void startSelecting(LinkedList<CardModel> aList, String aCardID) {
        // SelectingActivity's static list is replaced with a copy of the given list, and the
        // long-pressed card's index is passed as click_position.
        SelectingActivity.mSelectingCardList.clear();
        SelectingActivity.mSelectingCardList.addAll(aList);
        Intent intent = new Intent(this, SelectingActivity.class);
        intent.putExtra("click_position", indexOfCard(aList, aCardID));
        startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
    }

    /**
     * Shows the selected card in the inline viewer, when the layout has one. The pane is reloaded
     * only when the card or its modified time changed.
     */
    private void loadCardViewerIfExist() {
        // Layouts without the viewer frame skip all of this.
        if (!mIsCardViewerLayoutExist)
            return;
        // The list and selection come from the current tab.
        LinkedList<CardModel> list = (mSlidingTabPosition == 0) ? mGroupCardList : mFavoritesList;
        String selectedID = (mSlidingTabPosition == 0) ? mSelectedGroupCardID : mSelectedFavoriteCardID;
        // An empty CardModel stands in when the list is empty, and it is what the viewer is given.
        CardModel selectedCard = new CardModel();
        if (list.size() > 0) {
            int index = indexOfCard(list, selectedID);
            // A selection not in the list falls back to the first card, which also becomes the
            // stored selection. Example: list [A, B] with selection "C" shows A and stores A's ID.
            if (index < 0) {
                index = 0;
                if (mSlidingTabPosition == 0)
                    mSelectedGroupCardID = list.get(0).mID;
                else
                    mSelectedFavoriteCardID = list.get(0).mID;
            }
            selectedCard = list.get(index);
        }
        // The first call creates the viewer fragment with a single-card list at position 0.
        if (mCardViewerPagerFragment == null) {
            CardViewerActivity.mCustomSimpleCardList.clear();
            CardViewerActivity.mCustomSimpleCardList.add(selectedCard);
            CardViewerActivity.mPagerPosition = 0;
            mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
        } else if (mLastShownCardID == null || !mLastShownCardID.equals(selectedCard.mID)
                || mLastShownCardModifiedTime == null || !mLastShownCardModifiedTime.equals(selectedCard.mModifiedTime)) {
            // Later calls reload the existing fragment only when the card ID or its modified time
            // differs from the last one shown, or either was null.
            CardViewerActivity.mCustomSimpleCardList.clear();
            CardViewerActivity.mCustomSimpleCardList.add(selectedCard);
            CardViewerActivity.mPagerPosition = 0;
            mCardViewerPagerFragment.loadSimpleCardListTask(true);
        }
        // Records what was shown, for the comparison on the next call.
        mLastShownCardID = selectedCard.mID;
        mLastShownCardModifiedTime = selectedCard.mModifiedTime;
    }

    /**
     * Right drawer rows by entry position: 0 notifications, 1 unverified, 2 duplicates, 3 recent,
     * 4 nearby, 5 backup/restore, then promotion and feedback (not on KDDI builds), then settings.
     */
    private void onRightDrawerEntry(int aTypePosition) {
        // Rows 0 to 5 are fixed. When isKddiVersion is true, rows 6 and 7 do not exist and any
        // position above 5 opens Settings. Otherwise 6 is promotion, 7 is feedback and the rest is
        // Settings.
        boolean isKddi = VersionManager.isKddiVersion(this);
        switch (aTypePosition) {
            case 0:
                startActivityForResult(new Intent(this, NotifyActivity.class), NotifyActivity.REQUEST_CODE_NOTIFY);
                return;
            case 1:
                startActivityForResult(new Intent(this, UnverifiedContactsActivity.class), UnverifiedContactsActivity.REQUEST_CODE_UNVERIFIED_CONTACTS);
                return;
            case 2:
                startActivityForResult(new Intent(this, DuplicatedContactsActivity.class), DuplicatedContactsActivity.REQUEST_CODE_DUPLICATED_CONTACTS);
                return;
            case 3:
                // The recent list is queried and stored in RecentContactsActivity's static field
                // before that screen starts.
                RecentContactsActivity.mRecentContactsList = DBManager.mCard.queryRecentContacts(this);
                startActivityForResult(new Intent(this, RecentContactsActivity.class), RecentContactsActivity.REQUEST_CODE_RECENT_CONTACTS);
                return;
            case 4:
                // The nearby screen gets provider 2 when isChinaVersion is true, otherwise 1, and
                // is started without waiting for a result.
                startActivity(new Intent(this, NearbyContactsActivity.class).putExtra(
                        NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, VersionManager.isChinaVersion(this) ? 2 : 1));
                return;
            case 5:
                startActivityForResult(new Intent(this, BackupRestoreActivity.class), BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE);
                return;
            default:
                break;
        }
        if (!isKddi && aTypePosition == 6) {
            startActivity(new Intent(this, PromotionAdActivity.class));
        } else if (!isKddi && aTypePosition == 7) {
            sendFeedback();
        } else {
            startActivityForResult(new Intent(this, SettingActivity.class), SettingActivity.REQUEST_CODE_SETTING);
        }
    }

    /**
     * Feedback mail with the device report from LogUtil.getFeedbackInfo.
     */
    private void sendFeedback() {
        // The subject is built from the subject string, the build version and the current date
        // info, separated by spaces, with " Lite" appended when isLiteVersion is true.
        String subject = getString(R.string.Com_app_feedback_email_subject) + " "
                + DateTimeUtil.getBuildVersion(this) + " " + DateTimeUtil.getNowDateInfo();
        if (VersionManager.isLiteVersion(this))
            subject = subject + " Lite";
        // The body is the device report, which includes whether the licence was purchased.
        String body = LogUtil.getFeedbackInfo(this, getString(R.string.Tip_app_feedback_email_prompt), mIsLitePurchased);
        // ACTION_SENDTO with a mailto: URI limits the targets to apps that handle mail addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.Com_app_feedback_email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser is created with a null title.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Logs every result with its request and result codes.
        Log.d(TAG, "onActivityResult " + aRequestCode + " " + aResultCode);
        switch (aRequestCode) {
            // The OAuth result belongs to the left drawer fragment and is forwarded to it by tag.
            // Nothing is reloaded.
            case OAuthTask.OAUTH_REQUEST_CODE:
                // Google consent screen started by OAuthTask on this activity: the drawer finishes
                // the sign-in.
                Fragment leftDrawer = getSupportFragmentManager().findFragmentByTag("left_drawer");
                if (leftDrawer != null)
                    leftDrawer.onActivityResult(aRequestCode, aResultCode, aData);
                return;
            case REQUEST_CODE_PAYMENT:
                // The licence flag changes only when Payment's result carries BCR_LICENSE.
                if (aData != null && aData.hasExtra("BCR_LICENSE"))
                    mIsLitePurchased = aData.getBooleanExtra("BCR_LICENSE", false);
                // Still unlicensed on a SIM of the carrier (Chunghwa): its licence is checked with the carrier.
                if (!ProtectionUtil.checkLicense(this) && isCarrierSim())
                    startActivityForResult(new Intent(this, Verification.class), AppDefs.CHUNGHWA_INTENT_REQUESTCODE);
                // Returns without reloading the lists.
                return;
            // Only RESULT_OK rereads the licence. Any other result leaves mIsLitePurchased as it
            // was.
            case AppDefs.CHUNGHWA_INTENT_REQUESTCODE:
                // Verification stores the carrier licence (activation mode 3) on success only.
                if (aResultCode == RESULT_OK)
                    mIsLitePurchased = ProtectionUtil.checkLicense(this);
                return;
            // Only a successful e-mail signature result with data is handled.
            case ESDefine.Pref.REQUESTCODE:
                if (aResultCode == RESULT_OK && aData != null)
                    onESignatureResult(aData);
                return;
            // A RESULT_OK with data under this code is read as an FEResult from the "FERESULT"
            // extra and handled as picked photos.
            case 9006:
                if (aResultCode == RESULT_OK && aData != null)
                    onPhotosResult((FEResult) aData.getSerializableExtra("FERESULT"));
                return;
            default:
                // Settings and Backup/Restore also rerun folder setup and reset the index letter.
                if (aRequestCode == SettingActivity.REQUEST_CODE_SETTING || aRequestCode == BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE) {
                    // Settings may change the sort or the index; a restore replaces the data.
                    FileManager.initDir(this);
                    mSelectedIndexLetterPosition = 0;
                    mIsIndexBarReload = true;
                }
                // Every other result reloads everything. The selection is kept unless the result
                // is RESULT_OK. Example: a viewer closed with RESULT_CANCELED keeps its selected
                // card even if it is no longer listed.
                reloadCardHolders(true, true, aResultCode != RESULT_OK, true);
                break;
        }
    }

    /**
     * The SIM's operator is the carrier (its name in Simplified or Traditional Chinese or English).
     */
    private boolean isCarrierSim() {
        // Reads the SIM operator name from TelephonyManager.
        String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        // A match on any of the three names counts as the carrier. A null name never matches.
        return operator != null && (operator.contains(AppDefs.CHUNGHWA_CHS_NAME)
                || operator.contains(AppDefs.CHUNGHWA_CHT_NAME) || operator.contains(AppDefs.CHUNGHWA_EN_NAME));
    }

    /**
     * E-mail signature result: the recognised fields (or the plain text) open in a new card.
     */
    private void onESignatureResult(Intent aData) {
        // A missing code reads as NONE. Only SUCCESS and FAIL go on to the editor.
        int code = aData.getIntExtra(ESDefine.Pref.JUDGECODEID, ESDefine.ReturnCode.NONE);
        if (code != ESDefine.ReturnCode.SUCCESS && code != ESDefine.ReturnCode.FAIL)
            return;
        // Both codes open a new-contact editor. Only SUCCESS adds the parser parameters.
        Intent intent = new Intent(this, CardEditorActivity.class);
        intent.putExtra(CardEditorActivity.INTENT_ID_NEW_MODE, CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
        if (code == ESDefine.ReturnCode.SUCCESS) {
            // The parser parameters carry the UI language, the e-signature card type, the
            // phone-format and country-code settings, and the recognised characters.
            ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
            param.mUILanguage = VersionManager.getUILanguage(this);
            param.mCardType = ParserUtil.CARD_TYPE.ESIGNATURE;
            param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(this);
            param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(this);
            param.mResult = aData.getCharArrayExtra(ESDefine.Pref.IDENTRESULT);
            intent.putExtra(CardEditorActivity.INTENT_ID_PARSER_PARAM_FRONT, param);
        }
        // The plain signature text is passed whenever it is present, even with FAIL.
        String text = aData.getStringExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING);
        if (text != null)
            intent.putExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING, text);
        startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
    }

    /**
     * Photos picked in the file explorer: each one is queued as a card for batch recognition; when
     * unlicensed, no more than the free cards left (as the camera's batch), the lite warning for the rest.
     */
    private void onPhotosResult(final FEResult aResult) {
        // A null result or a null path list does nothing.
        if (aResult == null || aResult.mAllPath == null)
            return;
        // A non-zero language from the file explorer is used. Otherwise the recognition language
        // from the preferences is used.
        final byte language = aResult.mLanguage != 0 ? aResult.mLanguage
                : (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
        // The licence is checked once, on the main thread, before the background work starts.
        final boolean isLicensed = ProtectionUtil.checkLicense(this);
        new AsyncTask<Void, Void, Integer>() {
            // Set in doInBackground and read in onPostExecute. AsyncTask makes the value visible
            // across those two steps.
            private boolean mIsPastLimit;

            @Override
            protected Integer doInBackground(Void... aParams) {
                int count = 0;
                // Number of free cards left, read once before the loop.
                int remain = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                for (String path : aResult.mAllPath) {
                    // Empty paths and missing files are skipped and do not use up any free count.
                    if (!StringUtil.isValid(path) || !FileUtil.isFileExists(path))
                        continue;
                    // Without a licence, the loop stops once the inserted count reaches the free
                    // count. Example: with 2 left and three valid photos, two are inserted and the
                    // third sets mIsPastLimit.
                    if (!isLicensed && remain - count <= 0) {
                        mIsPastLimit = true;
                        break;
                    }
                    // Each photo gets a new 10-character card ID, which is also used as its image
                    // file name key.
                    String cardID = CardModelManager.createUniqueID(10);
                    // The photo is copied to the temp load path for that ID. A failed copy skips
                    // the photo without counting it.
                    if (!FileUtil.copyFile(path, ImageManager.getTempLoadImagePath(cardID)))
                        continue;
                    BatchModel batch = new BatchModel();
                    batch.mCardID = cardID;
                    // The card is queued into the category that is current while the loop runs.
                    batch.mGroupID = mGroupID;
                    batch.mStatus = 0;
                    batch.mImageSource = 1;
                    batch.mTransLang = AppPreferenceManager.getInstance().getExportLang(MainActivity.this);
                    // One ModelInfo is added per card, with angle 0, zoom 1 and the chosen
                    // recognition language.
                    ModelInfo info = new ModelInfo();
                    info.mCardSide = 0;
                    info.mAngle = 0;
                    info.mZoomSize = 1;
                    info.mImageProcessType = 0;
                    info.mRecogLang = language;
                    batch.mInfos.add(info);
                    // Only successful inserts are counted, and those are what the free limit
                    // compares against.
                    if (DBManager.mBatch.insertBatchCard(batch))
                        count++;
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer aCount) {
                // Recognition is started only if at least one card was queued.
                if (aCount > 0)
                    startBatchRecognize();
                // Passing the limit shows the warning even when some photos were queued.
                // Otherwise, zero queued cards shows the no-card toast.
                if (mIsPastLimit)
                    VersionManager.showDialogLiteWarning(MainActivity.this, false);
                else if (aCount == 0)
                    Toast.makeText(MainActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
