/*
 * Shows stored notifications, queried from DBManager.mNotify, through a NotifyFragment and a
 * static NotifyAdapter, and opens the card behind a tapped entry. When the layout has a card
 * viewer frame (dual pane), loadCardViewerIfExist shows the selected card beside the list.
 * Otherwise the card goes to CardViewerActivity through its static mCustomSimpleCardList. A
 * notification of type 0 opens BackupRestoreActivity instead. After an OK result from the card
 * viewer, the list is queried again and handed to the adapter.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.notify.NotifyAdapter;
import com.zenvetia.bcr.worldcard.interfaces.notify.NotifyFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

public class NotifyActivity extends FragmentActivity {

    /**
     * The request code of notify
     */
    public final static int REQUEST_CODE_NOTIFY = 9020;

    /**
     * The list and the adapter are static. They are replaced on every onCreate and every card
     * viewer result.
     */
    public static ArrayList<NotifyModel> mNotifyList = null;

    public static NotifyAdapter mNotifyAdapter = null;

    /**
     * The id of the tapped notification. loadCardViewerIfExist sets it to the first entry's id
     * when no valid id is set.
     */
    public String mSelectedNotifyID;

    private CardViewerPagerFragment mCardViewerPagerFragment;

    /**
     * The notification id whose card the dual pane shows now. Keeping it lets
     * loadCardViewerIfExist skip replacing the fragment when the selection has not changed.
     */
    private String mLoadedNotifyID;

    public boolean mIsCardViewerLayoutExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        FrameLayout frameLayoutCardViewer = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
        // The layout variant that gets inflated decides dual pane mode. The frame exists only in
        // the dual pane layout.
        mIsCardViewerLayoutExist = frameLayoutCardViewer != null;

        Notify notify = DBManager.mNotify;
        mNotifyList = notify.queryNotify(this);
        // This runs before the adapter exists, so in dual pane mode the first notification's card
        // is shown at once.
        loadCardViewerIfExist();
        mNotifyAdapter = new NotifyAdapter(this, mNotifyList);
        mNotifyAdapter.setOnItemClickListener(new NotifyAdapter.OnItemClickListener() {

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition,
                    int aTypePosition) {

                return false;
            }

            @Override
            public void onItemClick(View aView, int aType, String aCardID, String aNotifyID) {
                if (aType == NotifyAdapter.TYPE_ENTRY) {
                    NotifyModel nm = null;
                    for (NotifyModel model : mNotifyList) {
                        if (model.mNotifyID.compareToIgnoreCase(aNotifyID) == 0) {
                            nm = model;
                            break;
                        }
                    }

                    if (nm != null) {
                        mSelectedNotifyID = nm.mNotifyID;

                        // A type 0 notification opens backup and restore in both pane modes and
                        // never loads a card.
                        if (nm.mNotifyType == 0) {
                            startActivityForResult(new Intent(NotifyActivity.this,
                                    BackupRestoreActivity.class),
                                    BackupRestoreActivity.REQUEST_CODE_BACKUP_RESTORE);
                            return;
                        }

                        // If the dual pane exists, only refresh the list.
                        if (loadCardViewerIfExist()) {
                            // In dual pane mode the card is already shown in the side frame, so
                            // only the list is redrawn.
                            mNotifyAdapter.notifyDataSetChanged();
                            return;
                        }

                        // Push the selected card to CardViewerActivity.
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        CardViewerActivity.mCustomSimpleCardList.add(nm.mCardModel);

                        Intent intent = new Intent(NotifyActivity.this, CardViewerActivity.class);
                        intent.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("click_position", 0);
                        startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                    }
                }
            }

        });
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout_NotifyFragment, NotifyFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports RESULT_OK to the caller.
            setResult(RESULT_OK);
            finish();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. A viewer result reloads the list from the database,
        // while an editor result only redraws. Each path calls super exactly once.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CardViewerActivity.REQUEST_CODE_CARD_VIEWER:
                        Notify notify = DBManager.mNotify;
                        mNotifyList = notify.queryNotify(this);
                        mNotifyAdapter.putItems(mNotifyList);
                        mNotifyAdapter.notifyDataSetChanged();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    case CardEditorActivity.REQUEST_CODE_EDITOR:
                        mNotifyAdapter.notifyDataSetChanged();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads CardViewerPagerFragment once if the dual pane CardViewer exists.
     * Returns whether the dual pane exists.
     */
    private boolean loadCardViewerIfExist() {
        // The selection comes from mSelectedNotifyID, falling back to the first notification. If
        // the list is empty or no id matches, selectedNotify stays a blank NotifyModel. For
        // example, with entries A and B and no selection, A is chosen and loaded. Tapping B then
        // replaces the fragment, and tapping B again does not.
        if (mIsCardViewerLayoutExist) {
            // Push the selected card to CardViewerActivity.
            NotifyModel selectedNotify = new NotifyModel();

            if (mNotifyList != null && mNotifyList.size() > 0) {
                if (StringUtil.isValid(mSelectedNotifyID) == false) {
                    mSelectedNotifyID = mNotifyList.get(0).mNotifyID;
                }
                for (NotifyModel model : mNotifyList) {
                    if (model.mNotifyID.equals(mSelectedNotifyID)) {
                        selectedNotify = model;
                        break;
                    }
                }
            }

            // Replaces the viewer fragment only when none is loaded or the selection changed. The
            // pager position is reset to 0 because the list holds one card.
            if (mCardViewerPagerFragment == null || mLoadedNotifyID == null
                    || !mLoadedNotifyID.equals(mSelectedNotifyID)) {

                mLoadedNotifyID = mSelectedNotifyID;

                CardViewerActivity.mCustomSimpleCardList.clear();

                CardViewerActivity.mCustomSimpleCardList.add(selectedNotify.mCardModel);

                // The static pager position is reset because the list now holds a single card.
                CardViewerActivity.mPagerPosition = 0;

                mCardViewerPagerFragment = CardViewerPagerFragment
                        .newInstance(CardViewerActivity.mPagerPosition);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment)
                        .commit();

            }

            // Returns true whenever the dual pane exists, even if the fragment was not replaced.
            return true;
        }
        return false;
    }
}
