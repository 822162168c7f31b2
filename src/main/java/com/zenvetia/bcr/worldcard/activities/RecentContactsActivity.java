/*
 * Shows recently contacted cards and routes a tap either to the card editor, for cards in the
 * unverified set, or to a card viewer. The viewer is an embedded pager fragment when the layout
 * has a viewer frame, and a separate CardViewerActivity otherwise. onCreate detects the layout,
 * loads the unverified set, builds the adapter and adds the list fragment. onActivityResult
 * re-queries data when the viewer or editor returns OK. The lists and adapter are public static
 * fields, and CardViewerActivity's static card list and pager position are filled before any
 * viewer is shown.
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
import com.zenvetia.bcr.worldcard.interfaces.recentcontacts.RecentContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.recentcontacts.RecentContactsFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.LinkedList;

public class RecentContactsActivity extends FragmentActivity {

    public static final int REQUEST_CODE_RECENT_CONTACTS = 9010;

    /**
     * Set once in onCreate from whether the viewer frame exists; it selects the embedded-viewer
     * path in the click handler and in loadCardViewerIfExist.
     */
    public boolean mIsCardViewerLayoutExist = false;       // Is CardViewer Layout exist or general layout

    public String mSelectedGroupCardID ;                   // Current select card ID (If exist)
    /**
     * Together with the next field, records what the embedded viewer last showed, so selecting the
     * same card again with an unchanged modified time skips a reload.
     */
    private String mLastSelectedGroupCardID;               // Last select card ID (If exist)
    private String mLastSelectedGroupCardModifiedTime;     // Last select card ModifiedTime (If exist)

    private CardViewerPagerFragment mCardViewerPagerFragment;

    public static RecentContactsAdapter mCardAdapter;

    public static LinkedList<CardModel> mRecentContactsList;
    public static LinkedList<CardModel> mUnverifiedContactsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recentcontacts);

        FrameLayout frameLayoutCardViewer = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
        // Only a layout variant that contains the viewer frame makes this true.
        mIsCardViewerLayoutExist = (frameLayoutCardViewer != null);

        // Load card viewer layout in tablet.
        loadCardViewerIfExist();

        // Queried before the click listener is set, because each entry click checks membership in
        // this set; it is re-queried only after the editor returns OK.
        mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(RecentContactsActivity.this, 3, false);

        // Built from whatever mRecentContactsList holds at this point; within this class that list
        // is assigned only in onActivityResult.
        mCardAdapter = new RecentContactsAdapter(RecentContactsActivity.this, mRecentContactsList);
        mCardAdapter.setOnItemClickListener(new RecentContactsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {

                boolean isUnverified;
                // Only entry rows react; clicks on any other row type do nothing.
                switch (aType) {
                    case RecentContactsAdapter.TYPE_ENTRY:
                        // aTypePosition, not aPosition, is the index into mRecentContactsList.
                        CardModel card = mRecentContactsList.get(aTypePosition);
                        isUnverified = false;
                        // Linear scan by ID, so the cost grows with the size of the unverified
                        // set.
                        for (CardModel cardUnverified : mUnverifiedContactsList) {
                            if (card.mID.equals(cardUnverified.mID)) {
                                isUnverified = true;
                                break;
                            }
                        }
                        // Unverified cards open in the editor's UNVERIFIED mode; its result comes
                        // back under REQUEST_CODE_EDITOR.
                        if (isUnverified) {
                            Intent intentUnverified = new Intent(RecentContactsActivity.this, CardEditorActivity.class);
                            intentUnverified.putExtra("card_id", card.mID);
                            intentUnverified.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
                            startActivityForResult(intentUnverified, CardEditorActivity.REQUEST_CODE_EDITOR);
                            return;
                        }
                        // Set select card to card viewer layout in tablet, if exist.
                        mSelectedGroupCardID = card.mID;
                        // With the embedded viewer the selected card is shown in place and the
                        // list is redrawn, so no activity is started.
                        if (loadCardViewerIfExist()) {
                            mCardAdapter.notifyDataSetChanged();
                            return;
                        }

                        // Start card viewer
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        // The whole list is copied so the viewer can page through it, and
                        // click_position picks the starting page.
                        for (CardModel ptr : mRecentContactsList) {
                            CardViewerActivity.mCustomSimpleCardList.add(ptr);
                        }
                        Intent intent = new Intent(RecentContactsActivity.this, CardViewerActivity.class);
                        intent.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("click_position", aTypePosition);
                        startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Long clicks are not consumed.
                return false;
            }
        });

        // Load RecentContactsFragment
        if (savedInstanceState == null) {
            // Added only on first creation, because after recreation the fragment manager restores
            // the fragment and adding it again would duplicate it.
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_RecentContactsFragment, RecentContactsFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDownHandle;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports RESULT_OK to the caller before finishing.
            setResult(RESULT_OK);
            finish();
            isKeyDownHandle = true;
        } else {
            // Re-delivery the other keys.
            isKeyDownHandle = super.onKeyDown(keyCode, event);
        }
        return isKeyDownHandle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK only reach the superclass.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CardViewerActivity.REQUEST_CODE_CARD_VIEWER:
                        // After the viewer returns, the recent list is re-queried and handed to
                        // the adapter, replacing the static reference.
                        mRecentContactsList = DBManager.mCard.queryRecentContacts(RecentContactsActivity.this);
                        mCardAdapter.putItems(mRecentContactsList);
                        mCardAdapter.notifyDataSetChanged();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    case CardEditorActivity.REQUEST_CODE_EDITOR:
                        // After the editor returns, only the unverified set is refreshed; the
                        // recent list keeps its old contents.
                        mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(RecentContactsActivity.this, 3, false);
                        mCardAdapter.notifyDataSetChanged();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the viewer frame exists, and when it does, syncs the embedded pager with the
     * selected card. With no valid selection the first entry is chosen. The first call creates the
     * pager fragment. Later calls reload it only when the card's ID or modified time differs from
     * the last one shown. Example: tapping card A twice with the same modified time reloads on the
     * first tap only.
     */
    private boolean loadCardViewerIfExist() {
        boolean is_tablet = mIsCardViewerLayoutExist;

        if (is_tablet) {
            // An empty CardModel is shown when the list is empty or no entry matches the selected
            // ID.
            CardModel selectedCard = new CardModel();
            if (mRecentContactsList != null && mRecentContactsList.size() > 0) {

                if (!StringUtil.isValid(mSelectedGroupCardID)) {
                    mSelectedGroupCardID = mRecentContactsList.get(0).mID;
                    // Clearing the last-shown values forces the comparison below to reload.
                    mLastSelectedGroupCardID = null;
                    mLastSelectedGroupCardModifiedTime = null;
                }

                for (CardModel ptr : mRecentContactsList) {
                    if (ptr.mID.equals(mSelectedGroupCardID)) {
                        selectedCard = ptr;
                        break;
                    }
                }
            } else {
                mLastSelectedGroupCardID = null;
                mLastSelectedGroupCardModifiedTime = null;
            }

            if (mCardViewerPagerFragment == null) {
                CardViewerActivity.mCustomSimpleCardList.clear();
                CardViewerActivity.mCustomSimpleCardList.add(selectedCard);
                CardViewerActivity.mPagerPosition = 0;
                mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
            } else {
                // Any missing or mismatched last ID or modified time triggers a reload.
                if (!StringUtil.isValid(mLastSelectedGroupCardID)
                        || !mLastSelectedGroupCardID.equals(selectedCard.mID)
                        || !StringUtil.isValid(mLastSelectedGroupCardModifiedTime)
                        || !mLastSelectedGroupCardModifiedTime.equals(selectedCard.mModifiedTime)) {
                    CardViewerActivity.mCustomSimpleCardList.clear();
                    CardViewerActivity.mCustomSimpleCardList.add(selectedCard);
                    CardViewerActivity.mPagerPosition = 0;
                    mCardViewerPagerFragment.loadSimpleCardListTask(true);
                }
            }

            // Recorded after every tablet pass so the next call can compare against it.
            mLastSelectedGroupCardID = selectedCard.mID;
            mLastSelectedGroupCardModifiedTime = selectedCard.mModifiedTime;
        }

        return is_tablet;
    }
}
