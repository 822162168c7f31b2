/*
 * Shows the cards of the host activity's current tab in a horizontal cover flow: group cards when
 * MainActivity.mSlidingTabPosition is 0, favorites otherwise. It labels the centered card's name
 * and offers buttons that reveal that card's phone numbers, e-mail addresses or addresses one at a
 * time, plus an action button that launches the matching intent for the field on screen. It reads
 * and writes static state on MainActivity (card lists, both cover-flow adapters, selected card
 * IDs, the selected index-letter position and the index-bar reload flag), so the host must be a
 * MainActivity and those statics must be filled before onActivityCreated runs. On the group tab an
 * index bar built by drawIndexBar turns a horizontal touch slide into a jump to the first card of
 * a letter. Scroll callbacks keep the name label, index bar and data frame in step with the
 * centered card, and refreshCoverFlow restores the previous selection after the lists change,
 * deferring itself while a scroll is in progress.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CoverFlowViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;

/**
 * Lifecycle order matters: onCreateView looks up every view, onActivityCreated installs all
 * listeners and does the first index-bar draw and refresh, and onDestroyView releases the cover
 * flow and sets mCoverFlow to null, after which refreshCoverFlow skips the flow through its null
 * check.
 */
public class CoverFlowFragment extends Fragment {

    private final static String TAG = "CoverFlowFragment";

    /**
     * Set in onAttach and cast to MainActivity everywhere else, so attaching this fragment to any
     * other activity type fails at the first such cast.
     */
    private Activity mActivity;
    /**
     * Card whose fields were last loaded by loadSelectedFieldList; reset to null at the start of
     * each load and left null when the scroll position is outside the current tab's list.
     */
    private CardModel mSelectedCard;
    /**
     * Fields of one type taken from mSelectedCard; null until the first load, then never null but
     * possibly empty.
     */
    private ArrayList<CardFieldModel> mSelectedFieldList;
    /**
     * Position in mSelectedFieldList of the value in mTextViewData; each load restarts it at 0 and
     * the arrow buttons move it by one.
     */
    private int mIndexOfSelectedField;
    /**
     * Letter the index bar was last drawn for; drawIndexBar does nothing when asked for the same
     * letter again unless forced.
     */
    private String mLastIndexLetter = "";
    /**
     * Field type of the last load that found at least one field; reset to -1 in onActivityCreated.
     * Loading the same type again toggles the data frame, and the action button picks its intent
     * from this value.
     */
    private int mLastSelectedFieldType;

    private TextView mTextViewNoData;
    private TextView mTextViewName;
    private TextView mTextViewGroupName;
    private TextView mTextViewData;
    private LinearLayout mFrameData;

    private FrameLayout mButtonLeft;
    private FrameLayout mButtonRight;
    private FrameLayout mButtonPhone;
    private FrameLayout mButtonEmail;
    private FrameLayout mButtonMap;
    private FrameLayout mButtonAction;

    /**
     * Index letters for the current sort language, filled by drawIndexBar only for sort fields 0
     * and 1; it keeps its last contents otherwise.
     */
    private String[]              mIndexBarTable              = new String[0];
    /**
     * Pixel width of one index-bar slot, that is the bar width divided by the number of labelled
     * intervals; while it is 0 the touch handler maps no position.
     */
    private int                   mSubWidth                   = 0;
    /**
     * Positions in mIndexBarTable that get a visible label; each entry is treated as the start of
     * a letter range that runs up to the next entry, and the last range runs to the end of the
     * table.
     */
    private int[] mIndexBarTableInterval = new int[0];
    /**
     * Null after onDestroyView.
     */
    public FeatureCoverFlow mCoverFlow;

    private LinearLayout mIndexerBarLinearLayout;
    private TextView mShowIndexerText;

    /**
     * True between onScrolling and onScrolledToPosition; a refreshCoverFlow call in that window
     * only sets mRefreshAfterScrolled, and the refresh then runs once when the scroll settles.
     */
    private boolean mIsScrolling                        = false;
    private boolean mRefreshAfterScrolled               = false;

    public static synchronized CoverFlowFragment newInstance() {
        return new CoverFlowFragment();
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Kept for the whole attachment; isFragmentAlive treats a null value here as not alive.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the card at the cover flow's current scroll position in the list for the active tab
     * (MainActivity.mGroupCardList on tab 0, mFavoritesList otherwise), queries the completed card
     * and takes its normalized fields of the requested type. An out-of-range position or an
     * unlisted type leaves mSelectedCard null and an empty list. The three cases differ only in
     * the normalized-field ordinal they read.
     */
    private void loadSelectedFieldList(int aFieldType) {
        mSelectedCard = null;
        mSelectedFieldList = new ArrayList<CardFieldModel>();
        int position = mCoverFlow.getScrollPosition();
        switch (aFieldType) {
            case CardFieldDefs.TYPE.ADDRESS:
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    // Group
                    if (position >= 0 && position < MainActivity.mGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mGroupCardList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS);
                    }
                } else {
                    // Favorites
                    if (position >= 0 && position < MainActivity.mFavoritesList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mFavoritesList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS);
                    }
                }
                break;
            case CardFieldDefs.TYPE.PHONE:
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    // Group
                    if (position >= 0 && position < MainActivity.mGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mGroupCardList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                    }
                } else {
                    // Favorites
                    if (position >= 0 && position < MainActivity.mFavoritesList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mFavoritesList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE);
                    }
                }
                break;
            case CardFieldDefs.TYPE.EMAIL:
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    // Group
                    if (position >= 0 && position < MainActivity.mGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mGroupCardList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL);
                    }
                } else {
                    // Favorites
                    if (position >= 0 && position < MainActivity.mFavoritesList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mFavoritesList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL);
                    }
                }
                break;
            default:
                break;
        }
        // With no fields the frame visibility, mIndexOfSelectedField and mLastSelectedFieldType
        // keep their previous values; only the arrow buttons are updated below.
        if (mSelectedFieldList.size() > 0) {
            mIndexOfSelectedField = 0;
            mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);
            // Same type twice toggles the frame, a new type always shows it. Example: pressing
            // Phone on a card with phones shows the frame; pressing Phone again hides it; pressing
            // Email then shows it with the first e-mail.
            if (mLastSelectedFieldType == aFieldType) {
                mFrameData.setVisibility(mFrameData.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            } else {
                mFrameData.setVisibility(View.VISIBLE);
            }
            mLastSelectedFieldType = aFieldType;
        }
        // Arrows are recomputed from the reset index, so with a single field both arrows end up
        // hidden.
        mButtonLeft.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
        mButtonRight.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Inflated without attaching to container, since the returned view is attached by the
        // fragment manager.
        final View rootView = inflater.inflate(com.zenvetia.bcr.worldcard.R.layout.fragment_coverflow, container, false);

        // All views are kept in fields because the listeners installed in onActivityCreated and
        // the public refresh methods use them later.
        mTextViewNoData = (TextView) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.textView_NoData);
        mTextViewName = (TextView) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.textView_Name);
        mTextViewGroupName = (TextView) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.textView_GroupName);
        mTextViewData = (TextView) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.textView_Data);
        mFrameData = (LinearLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.linearLayout_DataFrame);
        mButtonLeft = (FrameLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.frameLayout_LeftButton);
        mButtonRight = (FrameLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.frameLayout_RightButton);
        mButtonPhone = (FrameLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.frameLayout_PhoneButton);
        mButtonEmail = (FrameLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.frameLayout_EmailButton);
        mButtonMap = (FrameLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.frameLayout_MapButton);
        mButtonAction = (FrameLayout) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.frameLayout_ActionButton);
        mCoverFlow = (FeatureCoverFlow) rootView.findViewById(com.zenvetia.bcr.worldcard.R.id.coverFlow);

        mIndexerBarLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_IndexBar_coverflow);
        mShowIndexerText = (TextView) rootView.findViewById(R.id.textView_SelectedIndexLetter_coverflow);

        return rootView;
    }

    /**
     * Runs once the views exist: it resets the labels and data frame, installs the click, scroll
     * and index-bar touch listeners, chooses the adapter for the current tab, and finishes with a
     * forced index-bar rebuild followed by refreshCoverFlow, which scrolls to the previously
     * selected card.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        mTextViewNoData.setVisibility(View.GONE);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Name label width is the screen width less twice the pixel value of 192 dp (48 × 4) as
        // returned by ImageManager.convertDpToPixel. Example: if that returns 200 px, a 1080 px
        // wide screen gives a 680 px label.
        mTextViewName.getLayoutParams().width = size.x - (int) (ImageManager.convertDpToPixel(48 * 4.0f, mActivity) * 2.0f);
        mTextViewName.setText("");
        if (mTextViewGroupName != null) {
            // The group name comes from MainActivity.mGroupID, replaced by group 2 on tab 1; when
            // the lookup gives null, mGroupID itself is rewritten to 100 and that group's name is
            // shown instead.
            GroupModel group = Group.queryGroup(MainActivity.mGroupID);
            if (((MainActivity) mActivity).mSlidingTabPosition == 1) {
                group = Group.queryGroup(2);
            }
            if (group != null) {
                GroupManager.updateGroupName(mActivity, group);
                mTextViewGroupName.setText(group.mNameExt);
            } else {
                MainActivity.mGroupID = 100;
                group = Group.queryGroup(MainActivity.mGroupID);
                GroupManager.updateGroupName(mActivity, group);
                mTextViewGroupName.setText(group.mNameExt);
            }
        }
        mTextViewData.setText("");
        // Reset so the toggle check in loadSelectedFieldList starts fresh, and the frame starts
        // hidden until a field button finds data.
        mLastSelectedFieldType = -1;
        mFrameData.setVisibility(View.GONE);

        // Steps back one field when possible; both arrows are re-evaluated afterwards, so the left
        // arrow hides on reaching the first field and the right arrow reappears.
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPreviousField()) {
                    mTextViewData.setText(mSelectedFieldList.get(--mIndexOfSelectedField).mValue);
                }
                view.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
                mButtonRight.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Mirror of the left arrow: steps forward, hides itself on the last field and re-shows the
        // left arrow.
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasNextField()) {
                    mTextViewData.setText(mSelectedFieldList.get(++mIndexOfSelectedField).mValue);
                }
                view.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
                mButtonLeft.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Each field button reloads the fields of the currently centered card; when none exist a
        // toast appears and the frame keeps whatever visibility it had.
        mButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(CardFieldDefs.TYPE.PHONE);
                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoPhone, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(CardFieldDefs.TYPE.EMAIL);
                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoEmail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(CardFieldDefs.TYPE.ADDRESS);
                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoAddress, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Acts on the field currently shown. Nothing happens when no card is loaded, the index is
        // out of range, or CardModelManager returns action 0 for the field. The last action is
        // recorded on the card before the intent starts; addresses go through
        // getMapSearchableAddress on field.mData, while phones and e-mails use field.mValue
        // directly.
        mButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedCard != null && mIndexOfSelectedField >= 0 && mIndexOfSelectedField < mSelectedFieldList.size()) {
                    CardFieldModel field = mSelectedFieldList.get(mIndexOfSelectedField);
                    int action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
                    // The branch is chosen by the last loaded field type, not by field.mType,
                    // which only feeds the action lookup.
                    switch(mLastSelectedFieldType) {
                        case CardFieldDefs.TYPE.ADDRESS:
                            if (action != 0) {
                                Card.updateLastAction(mSelectedCard.mID, action);
                                String addressString = CardModelManager.getMapSearchableAddress(field.mData);
                                ActionManager.doActionIntentAddress(mActivity, addressString);
                            }
                            break;
                        case CardFieldDefs.TYPE.PHONE:
                            if (action != 0) {
                                Card.updateLastAction(mSelectedCard.mID, action);
                                ActionManager.doActionIntentPhone(mActivity, field.mValue);
                            }
                            break;
                        case CardFieldDefs.TYPE.EMAIL:
                            if (action != 0) {
                                Card.updateLastAction(mSelectedCard.mID, action);
                                ActionManager.doActionIntentEmail(mActivity, field.mValue);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });


        // The adapters are static on MainActivity, so the host fills them and this fragment only
        // displays them.
        if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
            mCoverFlow.setAdapter(MainActivity.mCoverFlowGroupCardAdapter);
        } else {
            mCoverFlow.setAdapter(MainActivity.mCoverFlowFavoritesAdapter);
        }
        // Starts at the first item; refreshCoverFlow at the end of this method scrolls on to the
        // restored selection.
        mCoverFlow.setSelectedItemPosition(0);
        // A tapped card opens in the cover flow's own viewer.
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aID) {
                Intent intent = new Intent(mActivity, CoverFlowViewerActivity.class);
                // Every clicked item is cast to EntryItem, and its card ID is the only extra
                // handed to the viewer.
                intent.putExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID, ((CoverFlowAdapter.EntryItem) aParent.getAdapter().getItem(aPosition)).mCardID);
                startActivity(intent);
            }
        });
        // onScrolling blanks the name and hides the data frame while the flow moves;
        // onScrolledToPosition fills them in again for the card that ends up centered.
        mCoverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                // On the group tab an EntryItem supplies the index letter, the selected card ID
                // and the name; any other item kind resets the index position to 0 and uses the
                // first table letter, which needs a non-empty mIndexBarTable.
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    if (position >= 0 && position < MainActivity.mCoverFlowGroupCardAdapter.getCount()) {
                        String currentIndexLetter = "";
                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowGroupCardAdapter.getItemCard(position);
                        if (item instanceof CoverFlowAdapter.EntryItem) {
                            //Sync current index Latter
                            currentIndexLetter = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(position)).mLetter;
                            MainActivity.mSelectedGroupCardID = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(position)).mCardID;

                            String name = ((CoverFlowAdapter.EntryItem) item).mPrimaryText;
                            if (StringUtil.isValid(name)) {
                                mTextViewName.setText(name);
                            } else {
                                mTextViewName.setText(R.string.Com_NoName);
                            }
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }
                        // The redraw is posted to the bar's message queue, so it runs after this
                        // callback returns, with the letter captured in s.
                        if (!currentIndexLetter.equals(mLastIndexLetter)) {
                            final String s = currentIndexLetter;
                            mIndexerBarLinearLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawIndexBar(mActivity, s, false);
                                }
                            });
                        }
                        // When the open frame belongs to a different card than the newly centered
                        // one, it is hidden and the same field type is reloaded. Because the type
                        // matches mLastSelectedFieldType, the reload toggles the now GONE frame
                        // back to visible with the new card's first value; if the new card has no
                        // such field, it stays hidden.
                        if (mFrameData.getVisibility() == View.VISIBLE
                                && StringUtil.isValid(MainActivity.mSelectedGroupCardID)
                                && mSelectedCard != null
                                && StringUtil.isValid(mSelectedCard.mID)
                                && !MainActivity.mSelectedGroupCardID.equals(mSelectedCard.mID)) {
                            mFrameData.setVisibility(View.GONE);
                            loadSelectedFieldList(mLastSelectedFieldType);
                        }
                    }
                } else {
                    // Favorites follow the same steps without index letters, because the index bar
                    // is hidden on this tab.
                    if (position >= 0 && position < MainActivity.mCoverFlowFavoritesAdapter.getCount()) {
                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowFavoritesAdapter.getItemCard(position);
                        if (item instanceof CoverFlowAdapter.EntryItem) {
                            MainActivity.mSelectedFavoriteCardID = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowFavoritesAdapter.getItemCard(position)).mCardID;

                            String name = ((CoverFlowAdapter.EntryItem) item).mPrimaryText;
                            if (StringUtil.isValid(name)) {
                                mTextViewName.setText(name);
                            } else {
                                mTextViewName.setText(R.string.Com_NoName);
                            }
                        }
                        if (mFrameData.getVisibility() == View.VISIBLE
                                && StringUtil.isValid(MainActivity.mSelectedFavoriteCardID)
                                && mSelectedCard != null
                                && StringUtil.isValid(mSelectedCard.mID)
                                && !MainActivity.mSelectedFavoriteCardID.equals(mSelectedCard.mID)) {
                            mFrameData.setVisibility(View.GONE);
                            loadSelectedFieldList(mLastSelectedFieldType);
                        }
                    }
                }
                // The scroll has settled, so a refresh requested during it now runs, exactly once.
                mIsScrolling = false;
                if(mRefreshAfterScrolled){
                    refreshCoverFlow();
                    mRefreshAfterScrolled = false;
                }
            }

            @Override
            public void onScrolling() {
                // Clears what belonged to the card that was centered before the scroll.
                mIsScrolling = true;
                mFrameData.setVisibility(View.GONE);
                mTextViewName.setText("");
            }
        });
        // Empty text hides the big letter popup until the index bar is touched.
        setSelectedIndex("");

        mIndexerBarLinearLayout.setPadding(0, (int) ImageManager.convertDpToPixel(16, mActivity), 0, (int) ImageManager.convertDpToPixel(16, mActivity));
        // The bar is shown only on the group tab; the touch handler below also ignores events on
        // other tabs.
        mIndexerBarLinearLayout.setVisibility(((MainActivity) mActivity).mSlidingTabPosition == 0 ? View.VISIBLE : View.GONE);
        // Returning true for every event keeps MOVE and UP events coming after DOWN. DOWN and MOVE
        // map the touch to a table position and scroll live, and UP settles on the nearest letter
        // that has cards.
        mIndexerBarLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Once the bar has a measured width, touching it clears the reload flag,
                        // so the drawIndexBar calls it triggers only recolor labels instead of
                        // rebuilding them.
                        if (mSubWidth > 0) {
                            MainActivity.mIsIndexBarReload = false;
                        }
                        if (mIndexBarTableInterval.length > 0) {
                            int cursorX = (int) event.getX();
                            if (mSubWidth > 0) {
                                // 以点的x座标除以每个去字的宽度=位于<索引表>index,即此为x座标在<索引表>阵列对应的index
                                //   (去除可能因触碰造成的负值)
                                int indexOfInterval = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, cursorX / mSubWidth));
                                // A DOWN lands on the first letter of the touched slot; a MOVE
                                // also interpolates inside the slot, adding the fraction of the
                                // slot crossed times the gap to the next interval start. Example:
                                // mSubWidth 40, intervals {0, 5, 9}, cursorX 60 gives slot 1,
                                // start 5, ratio 20/40 = 0.5, gap 4, so position 7. The last slot
                                // never interpolates.
                                int indexOfTable = mIndexBarTableInterval[indexOfInterval];
                                if (event.getAction() == MotionEvent.ACTION_MOVE &&
                                    indexOfInterval < mIndexBarTableInterval.length - 1) {
                                    float ratio = (float)(cursorX % mSubWidth) / (float)mSubWidth;
                                    ratio = Math.max(0.0f, ratio);
                                    indexOfTable += (int)((float)(mIndexBarTableInterval[indexOfInterval + 1] - mIndexBarTableInterval[indexOfInterval]) * ratio);
                                }
                                // Clamped so an interpolated position never passes the last table
                                // entry.
                                MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, indexOfTable);
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                setSelectedIndex(letter);
                                // Scrolls to the first adapter item whose letter matches; each
                                // item is cast to EntryItem, and when no item matches the flow
                                // stays where it is.
                                for(int count = 0 ; count < MainActivity.mCoverFlowGroupCardAdapter.getItemCount() ; count++) {
                                    CoverFlowAdapter.Item item = MainActivity.mCoverFlowGroupCardAdapter.getItemCard(count);
                                    if(((CoverFlowAdapter.EntryItem) item).mLetter.equals(letter)) {
                                        mCoverFlow.scrollToPosition(count);
                                        break;
                                    }
                                }
                            }
                        }

                        // The data frame is hidden on every DOWN and MOVE, whether or not a
                        // position was mapped.
                        mFrameData.setVisibility(View.GONE);
                        break;

                    // Snapping runs only when there are intervals and more than one item;
                    // otherwise the position resets to 0 and the bar is redrawn for the first
                    // letter.
                    case MotionEvent.ACTION_UP:
                        if (mIndexBarTableInterval.length > 0
                                && MainActivity.mCoverFlowGroupCardAdapter.getItemCount() > 1) {
                            int cursorX = (int) event.getX();

                            if (mSubWidth > 0) {
                                // 以点的x座标除以每个去字的宽度=位于<索引表>index,即此为x座标在<索引表>阵列对应的index
                                //   (去除可能因触碰造成的负值)
                                int indexOfInterval = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, cursorX / mSubWidth));
                                // indexOfTable is used here only as the restart point for the
                                // forward search below; the starting letter comes from the
                                // position left by the last DOWN or MOVE.
                                int indexOfTable = mIndexBarTableInterval[indexOfInterval];
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                                boolean bHead = true;
                                setSelectedIndex(letter);
                                // Keep searching until a letter that has cards is scrolled to
                                while (true) {
                                    // Each pass first tries the current letter directly.
                                    boolean bFound = false;
                                    for (int count = 0; count < MainActivity.mCoverFlowGroupCardAdapter.getItemCount(); count++) {
                                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowGroupCardAdapter.getItemCard(count);
                                        if (((CoverFlowAdapter.EntryItem) item).mLetter.equals(letter)) {
                                            mCoverFlow.scrollToPosition(count);
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    if (bFound) {
                                        setSelectedIndex(letter);
                                        break;
                                    }
                                    // With a single item no search is needed; the position resets
                                    // to 0.
                                    if (MainActivity.mCoverFlowGroupCardAdapter.getItemCount()
                                            == 1) {
                                        MainActivity.mSelectedIndexLetterPosition = 0;
                                        setSelectedIndex(letter);
                                        break;
                                    }
                                    // Walks toward the head of the table first. Once position 0 is
                                    // reached, it switches direction and restarts one past the
                                    // touched interval's first letter. Walking forward past the
                                    // last table entry resets the position to 0.
                                    while (!bFound) {
                                        // Example trace with a 10-letter table, position 3 and
                                        // touched interval starting at 2: it checks 2, 1 and 0,
                                        // then restarts forward at 3 and checks 4 through 9; at 9
                                        // the last-entry test sets the position to 0 and the loop
                                        // exits without a match.
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            if (!bHead && MainActivity.mSelectedIndexLetterPosition
                                                    >= (mIndexBarTable.length - 1)) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                            if (bHead) {
                                                --MainActivity.mSelectedIndexLetterPosition;
                                            } else {
                                                ++MainActivity.mSelectedIndexLetterPosition;
                                            }
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                        } else {
                                            bHead = false;
                                            if (indexOfTable + 1 >= mIndexBarTable.length) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                            MainActivity.mSelectedIndexLetterPosition = indexOfTable + 1;
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                        }
                                        for (int count = 0; count < MainActivity.mCoverFlowGroupCardAdapter.getItemCount(); count++) {
                                            CoverFlowAdapter.Item item
                                                    = MainActivity.mCoverFlowGroupCardAdapter.getItemCard(count);
                                            if (((CoverFlowAdapter.EntryItem) item).mLetter.equals(letter)) {
                                                mCoverFlow.scrollToPosition(count);
                                                bFound = true;
                                                break;
                                            }
                                        }
                                    }
                                    // No letter with cards was found, so the outer loop ends with
                                    // the position at 0.
                                    if (!bFound) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                        }

                        // The popup letter hides on release, whatever the search found.
                        setSelectedIndex("");
                        break;

                    default:
                        break;
                    }
                    // After any handled event the bar is recolored for the current position;
                    // drawIndexBar skips the work when the letter matches the last drawn one.
                    if(mIndexBarTable != null && mIndexBarTable.length > 0) {
                        drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                    }
                }

                return true;
            }
        });
        // Both the reload flag and the force argument are set so the first draw builds the labels
        // from scratch.
        MainActivity.mIsIndexBarReload = true;
        drawIndexBar(mActivity, "", true);
        // Runs after the adapter and listeners are in place so the restored scroll position
        // triggers the normal scroll callbacks.
        refreshCoverFlow();
    }

    /**
     * Shows aText in the popup label, or clears and hides it when StringUtil.isValid rejects the
     * text; does nothing before the view exists.
     */
    public void setSelectedIndex(String aText) {
        if (mShowIndexerText != null) {
            if (StringUtil.isValid(aText)) {
                mShowIndexerText.setText(aText);
                mShowIndexerText.setVisibility(View.VISIBLE);
            } else {
                mShowIndexerText.setText("");
                mShowIndexerText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-centres the flow on the previously selected card of the current tab after its list
     * changed. It does nothing when the fragment is not alive, and only marks a pending refresh
     * while scrolling. With an empty adapter or list it clears the selection, resets the flow and
     * shows the no-data label. Otherwise it searches the list for the old selected ID and scrolls
     * to its index, falling back to index 0. Example: the old selection at index 4 scrolls to 4;
     * if that card is gone, the first card is centered and its ID becomes the selection.
     */
    public void refreshCoverFlow() {
        Log.d(TAG, "refreshCoverFlow START [" + isFragmentAlive() + "]");
        if (isFragmentAlive()) {
            if (mIsScrolling) {
                mRefreshAfterScrolled = true;
                return;
            }
            if (mCoverFlow != null) {
                int position = 0;
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    if (mCoverFlow.getAdapter() == null
                            || mCoverFlow.getAdapter().getCount() <= 0
                            || MainActivity.mGroupCardList == null
                            || MainActivity.mGroupCardList.size() <= 0) {
                        MainActivity.mSelectedGroupCardID = null;
                        mCoverFlow.reset();
                        mCoverFlow.invalidate();
                        mTextViewNoData.setVisibility(View.VISIBLE);
                        mTextViewName.setText("");

                    } else {
                        // The current ID moves to the last-selected slot and is cleared, so it is
                        // set again only when the card is still in the list or by the index-0
                        // fallback below.
                        MainActivity.mLastSelectedGroupCardID = MainActivity.mSelectedGroupCardID;
                        MainActivity.mSelectedGroupCardID = null;
                        if (StringUtil.isValid(MainActivity.mLastSelectedGroupCardID)) {

                            for (int i = 0; i < MainActivity.mGroupCardList.size(); i++) {
                                CardModel card = MainActivity.mGroupCardList.get(i);
                                if (MainActivity.mLastSelectedGroupCardID.equals(card.mID)) {
                                    position = i;
                                    MainActivity.mSelectedGroupCardID = MainActivity.mLastSelectedGroupCardID;
                                    break;
                                }
                            }
                        }
                        // Reached with position 0 when the old ID was invalid or not found, so the
                        // first card becomes the selection.
                        if (MainActivity.mSelectedGroupCardID == null) {
                            MainActivity.mSelectedGroupCardID = MainActivity.mGroupCardList.get(position).mID;
                        }
                        mCoverFlow.scrollToPosition(position);
                        mTextViewNoData.setVisibility(View.GONE);
                        mTextViewName.setText(MainActivity.mGroupCardList.get(position).mDisplayName);
                    }
                    // The data frame stays open only when it shows the selected card and the
                    // database's modified time still equals the loaded copy's; any edit or
                    // selection change hides it. The query result is dereferenced directly.
                    if (!(MainActivity.mSelectedGroupCardID != null
                            && mSelectedCard != null
                            && mSelectedCard.mID != null
                            && MainActivity.mSelectedGroupCardID.equals(mSelectedCard.mID)
                            && Card.querySimpleCard(mActivity, MainActivity.mSelectedGroupCardID).mModifiedTime.equals(mSelectedCard.mModifiedTime))) {
                        mFrameData.setVisibility(View.GONE);
                    }
                } else {
                    // Same steps as the group branch, using the favorites list and the favorites
                    // selection IDs.
                    if (mCoverFlow.getAdapter() == null
                            || mCoverFlow.getAdapter().getCount() <= 0
                            || MainActivity.mFavoritesList == null
                            || MainActivity.mFavoritesList.size() <= 0) {
                        MainActivity.mSelectedFavoriteCardID = null;
                        mCoverFlow.reset();
                        mCoverFlow.invalidate();
                        mTextViewNoData.setVisibility(View.VISIBLE);
                        mTextViewName.setText("");
                    } else {
                        // As on the group tab, the old ID is parked and cleared before the search
                        // so a vanished card cannot stay selected.
                        MainActivity.mLastSelectedFavoriteCardID = MainActivity.mSelectedFavoriteCardID;
                        MainActivity.mSelectedFavoriteCardID = null;
                        if (StringUtil.isValid(MainActivity.mLastSelectedFavoriteCardID)) {
                            for (int i = 0; i < MainActivity.mFavoritesList.size(); i++) {
                                CardModel card = MainActivity.mFavoritesList.get(i);
                                if (MainActivity.mLastSelectedFavoriteCardID.equals(card.mID)) {
                                    position = i;
                                    MainActivity.mSelectedFavoriteCardID = MainActivity.mLastSelectedFavoriteCardID;
                                    break;
                                }
                            }
                        }
                        if (MainActivity.mSelectedFavoriteCardID == null) {
                            MainActivity.mSelectedFavoriteCardID = MainActivity.mFavoritesList.get(position).mID;
                        }
                        mCoverFlow.scrollToPosition(position);
                        mTextViewNoData.setVisibility(View.GONE);
                        mTextViewName.setText(MainActivity.mFavoritesList.get(position).mDisplayName);
                    }
                    // Same freshness check as the group branch, keyed on the selected favorite ID.
                    if (!(MainActivity.mSelectedFavoriteCardID != null
                            && mSelectedCard != null
                            && mSelectedCard.mID != null
                            && MainActivity.mSelectedFavoriteCardID.equals(mSelectedCard.mID)
                            && Card.querySimpleCard(mActivity, MainActivity.mSelectedFavoriteCardID).mModifiedTime.equals(mSelectedCard.mModifiedTime))) {
                        mFrameData.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private boolean hasPreviousField() {
        return mIndexOfSelectedField - 1 >= 0;
    }

    /**
     * False before the first load, while mSelectedFieldList is still null.
     */
    private boolean hasNextField() {
        return mSelectedFieldList != null && mSelectedFieldList.size() > (mIndexOfSelectedField + 1);
    }

    /**
     * The body is empty, so nothing is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Releases the flow's cached bitmaps and memory before the view hierarchy goes away; setting
     * the field to null makes later refreshCoverFlow calls skip the flow.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mCoverFlow.clearCache();
        mCoverFlow.releaseAllMemoryResources();
        mCoverFlow = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Alive means an activity is attached and not finishing, and the fragment is added, not being
     * removed and not detached.
     */
    private boolean isFragmentAlive() {
        return !(mActivity == null
                || mActivity.isFinishing()
                || !isAdded()
                || isRemoving()
                || isDetached());
    }

    /**
     * Rebuilds or recolors the index bar for aCurrentLetter, doing nothing unless forced or the
     * letter changed. For sort fields 0 and 1 a pending reload picks the table and intervals for
     * the sort language, locates the letter, computes the slot width and creates one label per
     * interval, optionally followed by a separator; without a reload it only recolors the existing
     * labels. A label is highlighted when the selected position falls in its range. Example:
     * intervals {0, 5, 9} and position 7 highlight the second label.
     */
    private void drawIndexBar(Context aContext, String aCurrentLetter, boolean aIsForceUpdate) {
        if (aIsForceUpdate || !aCurrentLetter.equals(mLastIndexLetter)) {
            mLastIndexLetter = aCurrentLetter;
            // A hidden bar cannot be recolored in place, so the next draw is forced to rebuild it.
            if (mIndexerBarLinearLayout.getVisibility() == View.GONE) {
                MainActivity.mIsIndexBarReload = true;
            }
            // Sort fields 0 and 1 show the index bar on the group tab. Fields 2 to 5 hide it and make it
            // unclickable.
            switch (AppPreferenceManager.getSortField(aContext)) {
                case 0:
                case 1:
                    if (MainActivity.mIsIndexBarReload) {
                        mIndexerBarLinearLayout.setVisibility(((MainActivity) mActivity).mSlidingTabPosition == 0 ? View.VISIBLE : View.GONE);
                        mIndexerBarLinearLayout.setClickable(true);
                        mIndexerBarLinearLayout.removeAllViews();
                        boolean toAddDot = true;
                        // Sort language 4 and any unlisted value both use the English table
                        // without separators; the other listed languages add a separator after
                        // each label.
                        switch (CardModelManager.getSortLangFromIndexMode(aContext)) {
                            case 1:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                                break;
                            case 2:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                                break;
                            case 3:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                                break;
                            case 4:
                                toAddDot = false;
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                                break;
                            case 5:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                                break;
                            default:
                                toAddDot = false;
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                                break;
                        }
                        if(mIndexBarTable != null && mIndexBarTable.length > 0
                            && mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {
                            for (int i = 0; i < mIndexBarTable.length; i++) {
                                // When the letter is not in the table, the selected position keeps
                                // its previous value.
                                if (mIndexBarTable[i].equals(aCurrentLetter)) {
                                    MainActivity.mSelectedIndexLetterPosition = i;
                                    break;
                                }
                            }
                            // Slot width is the bar width divided by the interval count, e.g. 520
                            // px over 26 intervals gives 20 px. A bar that has not been laid out
                            // yet has width 0, giving 0 here, and the touch handler then maps
                            // nothing until a later rebuild.
                            mSubWidth = mIndexerBarLinearLayout.getWidth() / mIndexBarTableInterval.length;
                            for (int i = 0 ; i < mIndexBarTableInterval.length ; i++) {
                                TextView textViewIndexLabel = new TextView(aContext);
                                textViewIndexLabel.setText(mIndexBarTable[mIndexBarTableInterval[i]]);
                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] &&
                                    (i == mIndexBarTableInterval.length - 1 ||
                                    MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                                    textViewIndexLabel.setTextColor(aContext.getResources().getColor(R.color.white));
                                    textViewIndexLabel.setBackgroundResource(R.drawable.indexbar_selected_background);
                                } else {
                                    textViewIndexLabel.setTextColor(aContext.getResources().getColor(R.color.white));
                                    textViewIndexLabel.setBackgroundResource(R.color.index_bar_background_color);
                                }
                                textViewIndexLabel.setGravity(Gravity.CENTER);
                                // With separators, each label and its separator take half a slot,
                                // so a 40 px slot becomes a 20 px label plus a 20 px separator.
                                textViewIndexLabel.setLayoutParams(new ViewGroup.LayoutParams(toAddDot ? mSubWidth / 2 : mSubWidth, toAddDot ? mSubWidth / 2 : mSubWidth));
                                // The default text size is reduced only when it exceeds a third of
                                // the slot for sort language 5, or half of it otherwise; it then
                                // becomes 0.5 of the slot, or 0.4 with separators. Example: slot
                                // 40 and default size 30 px exceed 20, giving 20 px, or 16 px with
                                // separators.
                                float textSize = textViewIndexLabel.getTextSize();
                                if (CardModelManager.getSortLangFromIndexMode(aContext) == 5) {
                                    if (mSubWidth / 3 < textSize) {
                                        textSize = mSubWidth * 0.5f;
                                        if (toAddDot) {
                                            textSize = mSubWidth * 0.4f;
                                        }
                                    }
                                } else {
                                    if (mSubWidth / 2 < textSize) {
                                        textSize = mSubWidth * 0.5f;
                                        if (toAddDot) {
                                            textSize = mSubWidth * 0.4f;
                                        }
                                    }
                                }
                                textViewIndexLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                LinearLayout indexLayout = new LinearLayout(aContext);
                                indexLayout.setLayoutParams(new LinearLayout.LayoutParams(toAddDot ? mSubWidth / 2 : mSubWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                                indexLayout.setGravity(Gravity.CENTER);
                                indexLayout.addView(textViewIndexLabel);
                                mIndexerBarLinearLayout.addView(indexLayout);
                                if(toAddDot) {
                                    TextView textViewDot = new TextView(aContext);
                                    // The last interval gets a blank separator so the spacing
                                    // stays even; the recolor pass below skips both blank and
                                    // separator texts.
                                    textViewDot.setText(i == mIndexBarTableInterval.length -1 ? " " : "‧");
                                    textViewDot.setTextColor(aContext.getResources().getColor(R.color.white));
                                    textViewDot.setLayoutParams(new ViewGroup.LayoutParams(mSubWidth / 2, mSubWidth / 2));
                                    textViewDot.setGravity(Gravity.CENTER);
                                    textViewDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                    LinearLayout indexLayout1 = new LinearLayout(aContext);
                                    indexLayout1.setLayoutParams(new LinearLayout.LayoutParams(mSubWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    indexLayout1.setGravity(Gravity.CENTER);
                                    indexLayout1.addView(textViewDot);
                                    mIndexerBarLinearLayout.addView(indexLayout1);
                                }
                            }
                        }
                    } else {
                        // Recolor-only path: it relies on the table, intervals and label views
                        // left by an earlier rebuild.
                        for (int i = 0; i < mIndexBarTable.length; i++) {
                            if (mIndexBarTable[i].equals(aCurrentLetter)) {
                                MainActivity.mSelectedIndexLetterPosition = i;
                                break;
                            }
                        }
                        int index = 0;
                        for (int i = 0; i < mIndexerBarLinearLayout.getChildCount(); i++) {
                            LinearLayout indexLayout = (LinearLayout) mIndexerBarLinearLayout.getChildAt(i);
                            TextView getTextView = (TextView) indexLayout.getChildAt(0);
                            // Separator containers are skipped so that index counts label
                            // containers only, in the same order as the intervals.
                            if(getTextView.getText().equals(" ") || getTextView.getText().equals("‧")) {
                                continue;
                            }
                            // The index bound keeps the interval lookups in range if the bar holds
                            // more labels than the current interval table.
                            if (index < mIndexBarTableInterval.length &&
                                MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[index] &&
                                (index == mIndexBarTableInterval.length - 1 ||
                                MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[index + 1])) {
                                getTextView.setTextColor(aContext.getResources().getColor(R.color.white));
                                getTextView.setBackgroundResource(R.drawable.indexbar_selected_background);
                            } else {
                                getTextView.setTextColor(aContext.getResources().getColor(R.color.white));
                                getTextView.setBackgroundResource(R.color.index_bar_background_color);
                            }
                            index++;
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Hiding the bar here leaves the tables from the last rebuild in place; the
                    // hidden state makes the next draw for sort field 0 or 1 rebuild the bar.
                    mIndexerBarLinearLayout.setVisibility(View.GONE);
                    mIndexerBarLinearLayout.setClickable(false);
                    break;
                default:
                    break;
            }
        }
    }
}
