/*
 * Runs the multi-select card screen: the user checks cards in a list, then sends email or SMS to
 * them, files them into a category, shares, exports or deletes them. All selection state lives in
 * the host SelectingActivity: the per-row mCheckedList flags, the static mSelectingCardList whose
 * positions they mirror, the shared mCardAdapter, the mIsEdited flag and the static mPosition
 * scroll hint. Each action handler walks the flags by position, collects the matching cards or
 * IDs, and hands them to another activity or to DeletingTask. DeletingTask removes the cards on a
 * pool thread, then refreshes the adapter or closes the screen. On the first visit a tips sequence
 * highlights the bottom buttons while screen orientation is held fixed.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.util.ArrayList;

/**
 * Selecting mode fragment
 *
 */
public class SelectingFragment extends Fragment {
    /**
     * Host captured in onAttach; every handler casts it to SelectingActivity to reach the shared
     * flags, adapter and edit marker, so this fragment only works inside that activity type.
     */
    private Activity mActivity;

    private TextView mTextViewTitle;
    private ImageView mImageViewSelectAll;
    /**
     * True when the next tap on select-all checks every row, false when it clears them;
     * setCheckAllButton keeps this and the icon in step.
     */
    private boolean mIsCheckAllState;

    private RecyclerView mRecyclerViewCardList;

    // Bottom buttons
    private TextView mButtonExport;
    private TextView mButtonDelete;
    private FrameLayout mButtonOther;
    /**
     * Holds the Export and Delete entries; it is built once per view creation and shown again on
     * each tap of the other button.
     */
    private PopupWindow mPopupWindow;
    /**
     * Popup size in pixels, also used to work out the offsets that place the popup above the other
     * button.
     */
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;

    public static synchronized SelectingFragment newInstance() {
        return new SelectingFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        // Stored before onCreateView runs, so every listener created there can use it.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selecting, container, false);

        // Back button
        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mIsEdited is set once a delete is confirmed, so the caller gets RESULT_OK only
                // when cards may have changed.
                if (((SelectingActivity)mActivity).mIsEdited) {
                    mActivity.setResult(Activity.RESULT_OK);
                } else {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                }

                mActivity.finish();
            }
        });

        // Title
        mTextViewTitle = (TextView) rootView.findViewById(R.id.textView_Title) ;

        // Select all button
        mImageViewSelectAll = (ImageView) rootView.findViewById(R.id.imageView_SelectAllButton);
        // Starts in check-all mode; onActivityCreated then corrects it from the real flags.
        setCheckAllButton(true);

        // Select all button
        FrameLayout buttonSelectAll = (FrameLayout) rootView.findViewById(R.id.frameLayout_SelectAllButton);
        buttonSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty flag list does nothing, leaving the icon and title as they are.
                if (((SelectingActivity)mActivity).mCheckedList != null && ((SelectingActivity)mActivity).mCheckedList.size() > 0) {
                    // Writes the current mode into every flag. For example, with three rows in
                    // check-all mode all three become true, the icon flips to uncheck-all and the
                    // title reads 3.
                    for (int i = 0; i < ((SelectingActivity)mActivity).mCheckedList.size(); i++) {
                        ((SelectingActivity)mActivity).mCheckedList.set(i, mIsCheckAllState);
                    }

                    ((SelectingActivity)mActivity).mCardAdapter.notifyDataSetChanged();
                    setCheckAllButton(!mIsCheckAllState);
                    // After the flip, !mIsCheckAllState is true only when everything was just
                    // checked, so the count is the full list size; otherwise 0 hides the title.
                    setTitle(!mIsCheckAllState ? ((SelectingActivity)mActivity).mCheckedList.size() : 0);
                }
            }
        });

        // Email button
        FrameLayout buttonEmail = (FrameLayout) rootView.findViewById(R.id.frameLayout_EmailButton);
        buttonEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    ArrayList<String> emailList = new ArrayList<>();

                    // Loops over the card list's size but reads mCheckedList at the same position,
                    // so the two lists must stay parallel and the same length.
                    for (int i = 0; i < SelectingActivity.mSelectingCardList.size(); i++) {
                        if (((SelectingActivity)mActivity).mCheckedList.get(i)) {
                            // Asks for the card's email with the subtypes tried in the order work,
                            // home, other; cards without a valid value are skipped, not added
                            // empty.
                            String email = DBManager.mCard.queryFieldValuesByPriorityToString(mActivity, SelectingActivity.mSelectingCardList.get(i).mID, false, CardFieldDefs.TYPE.EMAIL, CardFieldDefs.SUBTYPE.EMAIL.WORK, CardFieldDefs.SUBTYPE.EMAIL.HOME, CardFieldDefs.SUBTYPE.EMAIL.OTHER);
                            if (StringUtil.isValid(email)) {
                                emailList.add(email);
                            }
                        }
                    }

                    // If none of the checked cards has an email, a toast is shown instead of
                    // starting the mail action.
                    if (emailList.size() > 0) {
                        ActionManager.doActionIntentEmail(mActivity, emailList);
                    } else {
                        Toast.makeText( mActivity, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // SMS button
        FrameLayout buttonSMS = (FrameLayout) rootView.findViewById(R.id.frameLayout_SMSButton);
        buttonSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    ArrayList<String> smsList = new ArrayList<>();

                    for (int i = 0; i < SelectingActivity.mSelectingCardList.size(); i++) {
                        if (((SelectingActivity)mActivity).mCheckedList.get(i)) {
                            // For SMS the phone subtypes are tried in the order mobile, iPhone,
                            // work, home, main, Google Voice; only valid numbers are collected.
                            String sms = DBManager.mCard.queryActionFieldValuesByPriority(mActivity, SelectingActivity.mSelectingCardList.get(i).mID, CardFieldDefs.PREF_ACTION.SMS, CardFieldDefs.SUBTYPE.PHONE.MOBILE, CardFieldDefs.SUBTYPE.PHONE.IPHONE, CardFieldDefs.SUBTYPE.PHONE.WORK, CardFieldDefs.SUBTYPE.PHONE.HOME, CardFieldDefs.SUBTYPE.PHONE.MAIN, CardFieldDefs.SUBTYPE.PHONE.GOOGLE_VOICE);

                            if (StringUtil.isValid(sms)) {
                                smsList.add(sms);
                            }
                        }
                    }

                    // No usable number on any checked card gives a toast instead of starting
                    // messaging.
                    if (smsList.size() > 0) {
                        ActionManager.doActionIntentSMS(mActivity, smsList);
                    } else {
                        Toast.makeText(mActivity, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Group button
        FrameLayout buttonGroup = (FrameLayout) rootView.findViewById(R.id.frameLayout_CategoryButton);
        buttonGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    ArrayList<CardModel> cardList = new ArrayList<>();

                    // Collects the CardModel objects themselves, since the category picker works
                    // on whole cards rather than IDs.
                    for (int i=0; i<((SelectingActivity)mActivity).mCheckedList.size(); i++) {
                        if (((SelectingActivity)mActivity).mCheckedList.get(i)) {
                            cardList.add(SelectingActivity.mSelectingCardList.get(i));
                        }
                    }

                    if (cardList.size() > 0) {
                        // The cards reach the picker through its static field, not the intent.
                        // ArrayList.clone gives it a separate list that still holds the same
                        // CardModel objects.
                        CategoryPickerActivity.mCardList = (ArrayList<CardModel>) cardList.clone();

                        Intent intent = new Intent(mActivity, CategoryPickerActivity.class);
                        intent.putExtra("mode", 1);
                        // Started from the activity, so the result arrives in the activity's
                        // onActivityResult rather than this fragment's.
                        mActivity.startActivityForResult(intent, CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER);
                    }
                }
            }
        });

        // Share button
        FrameLayout buttonShare = (FrameLayout) rootView.findViewById(R.id.frameLayout_ShareButton);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    ArrayList<String> cardIDs = new ArrayList<>();

                    for (int i=0; i<((SelectingActivity)mActivity).mCheckedList.size(); i++) {
                        if (((SelectingActivity)mActivity).mCheckedList.get(i)) {
                            cardIDs.add(SelectingActivity.mSelectingCardList.get(i).mID);
                        }
                    }

                    if (cardIDs.size() > 0) {
                        // Sharing is capped at 50 cards. For example, with 51 checked a toast
                        // formatted with 50 is shown and ShareActivity is not started.
                        if (cardIDs.size() <= 50) {
                            Intent intent = new Intent(mActivity, ShareActivity.class);
                            intent.putStringArrayListExtra("card_id_list", cardIDs);
                            mActivity.startActivityForResult(intent, ShareActivity.REQUEST_CODE_SHARE);
                        } else {
                            Toast.makeText(mActivity, String.format(
                                    getResources().getString(R.string.Prot_sentence_OutOfSharingSelections),
                                    50), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Others button
        mPopupWindowWidth = (int) getResources().getDimension(R.dimen.pop_add_width);
        mPopupWindowHeight = (int) getResources().getDimension(R.dimen.pop_add_height);

        // Popup window
        View popupWindowLayout = inflater.inflate(R.layout.popupwindow_bottomlist_selector, null);
        // The popup is built once per view creation and reused for every tap of the other button.
        mPopupWindow = new PopupWindow(popupWindowLayout, mPopupWindowWidth, mPopupWindowHeight);
        mPopupWindow.setFocusable(true);
        // A background drawable, here fully transparent, together with outside-touchable lets a
        // tap outside the popup close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);

        // Export
        mButtonExport = (TextView) popupWindowLayout.findViewById(R.id.textView_Export);
        mButtonExport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    ArrayList<String> cardIDsExport = new ArrayList<>();

                    for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
                        if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
                            cardIDsExport.add(SelectingActivity.mSelectingCardList.get(i).mID);
                        }
                    }

                    if (cardIDsExport.size() > 0) {
                        Intent intentExport = new Intent(mActivity, ExportActivity.class);
                        intentExport.putStringArrayListExtra("card_id_list", cardIDsExport);
                        // Export starts without waiting for a result and does not set mIsEdited,
                        // because no card is changed here.
                        mActivity.startActivity(intentExport);
                    }
                }

                // The popup closes whether or not anything was selected.
                mPopupWindow.dismiss();
            }
        });

        // Delete
        mButtonDelete = (TextView) popupWindowLayout.findViewById(R.id.textView_Delete);
        mButtonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkIsSelectedOrShowToast()) {
                    // Final because the dialog listener uses it later; the indices are added in
                    // ascending order, which DeletingTask relies on when it walks them backwards.
                    final ArrayList<Integer> indexOfDeleteCards = new ArrayList<>();

                    for (int i = 0; i < ((SelectingActivity) mActivity).mCheckedList.size(); i++) {
                        if (((SelectingActivity) mActivity).mCheckedList.get(i)) {
                            indexOfDeleteCards.add(i);
                        }
                    }

                    if (indexOfDeleteCards.size() > 0) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reset to -1 so the next rebinding scrolls to the top,
                                        // because the old position may no longer exist after the
                                        // removal.
                                        SelectingActivity.mPosition = -1;
                                        ((SelectingActivity) mActivity).mIsEdited = true;

                                        // Runs on the shared thread pool rather than the default
                                        // serial executor, so it is not queued behind other
                                        // AsyncTasks.
                                        new DeletingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                indexOfDeleteCards.toArray(new Integer[indexOfDeleteCards.size()]));
                                    }
                                })
                                .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }

                // The popup closes at once; the confirmation dialog, if any, stays on screen by
                // itself.
                mPopupWindow.dismiss();
            }
        });

        // Others
        mButtonOther = (FrameLayout) rootView.findViewById(R.id.frameLayout_OtherButton);
        mButtonOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showAsDropDown places the popup below the anchor's bottom-left corner plus the
                // offsets. An x offset of buttonWidth minus popupWidth aligns the right edges, and
                // a y offset of minus (buttonHeight + popupHeight) lifts it so its bottom meets
                // the button's top. For example, a 200 px popup over a 60 px button gets x = -140.
                mPopupWindow.showAsDropDown(mButtonOther, - mPopupWindowWidth + mButtonOther.getWidth(), - (mButtonOther.getHeight() + mPopupWindowHeight));
            }
        });

        // LayoutManager
        RecyclerView.LayoutManager layoutManager;

        // Vertical list of cards.
        layoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first-open flag is cleared before the tips are scheduled, so they appear only on the
        // first visit even if the user leaves part-way through.
        super.onActivityCreated(savedInstanceState);

        // Open TipsManger
        if (AppPreferenceManager.getInstance().getIsFirstOpenSelecting(mActivity)) {
            // Clear first open flag
            AppPreferenceManager.getInstance().setIsFirstOpenSelecting(mActivity, false);

            // Open TipsManager
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Orientation stays fixed until the tips handler receives the click_tips
                    // message.
                    lockOrientation();

                    TipsManager mTipsManager = new TipsManager(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only the click_tips message releases the orientation lock; every
                            // message still goes on to the default handler.
                            if (msg.what == R.id.click_tips) {
                                unlockOrientation();
                            }

                            super.handleMessage(msg);
                        }
                    });

                    // The titles, descriptions and target IDs are parallel arrays: index i in each
                    // describes the same button, so adding a tip needs an entry in all three.
                    String[] title = {
                            getString(R.string.Tip_title_selecting_send_email),
                            getString(R.string.Tip_title_selecting_send_sms),
                            getString(R.string.Tip_title_selecting_category),
                            getString(R.string.Tip_title_selecting_share),
                            getString(R.string.Tip_title_selecting_more)
                    };

                    String[] value = {
                            getString(R.string.Tip_content_selecting_send_email),
                            getString(R.string.Tip_content_selecting_send_sms),
                            getString(R.string.Tip_content_selecting_category),
                            getString(R.string.Tip_content_selecting_share),
                            getString(R.string.Tip_content_selecting_more)
                    };

                    // Targets
                    int[] id = {R.id.frameLayout_EmailButton,
                            R.id.frameLayout_SMSButton,
                            R.id.frameLayout_CategoryButton,
                            R.id.frameLayout_ShareButton,
                            R.id.frameLayout_OtherButton};

                    // One dismissable tip window per button, each drawing a circular focus region
                    // around its target view.
                    for (int i=0; i<title.length; i++) {
                        TipsWindow mTipsWindow = new TipsWindow(mActivity);
                        mTipsWindow.setTitle(title[i]);
                        mTipsWindow.setDescription(value[i]);
                        mTipsWindow.setMainTarget(new ViewTarget(id[i], mActivity));
                        mTipsWindow.setMainTargetVisible(true);
                        mTipsWindow.setButtonDismiss(true);
                        mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                        mTipsManager.add(mTipsWindow);
                    }

                    // Starts showing the queued tips one after another in the order they were
                    // added.
                    mTipsManager.play();
                }
            }, 50);

        }

        // Data rebinding
        if (SelectingActivity.mPosition == -1) {
            // No recent operation record or last operation is delete
            mRecyclerViewCardList.scrollToPosition(0);
        } else {
            // Otherwise the list returns to the position the activity last recorded.
            mRecyclerViewCardList.scrollToPosition(SelectingActivity.mPosition);
        }

        // The adapter belongs to the activity and is attached again here, so the checked state is
        // kept in the activity rather than in this fragment.
        mRecyclerViewCardList.setAdapter(((SelectingActivity) mActivity).mCardAdapter);

        // Select all count
        int numberOfChecked = 0;

        // Counts the checked rows to set both the title and the select-all mode.
        for (boolean isChecked : ((SelectingActivity)mActivity).mCheckedList) {
            if (isChecked) {
                numberOfChecked++;
            }
        }

        // Select all
        boolean isCheckedAll = numberOfChecked == ((SelectingActivity)mActivity).mCheckedList.size();
        // When every row is checked the button switches to uncheck-all. An empty list also counts
        // as all checked, because 0 equals 0, so it shows uncheck-all with the title hidden.
        setCheckAllButton(!isCheckedAll);
        setTitle(numberOfChecked);
    }

    /**
     * Set button state
     *
     * @param isCheckAllState true if the next click checks all items
     */
    public void setCheckAllButton(boolean isCheckAllState) {
        // Skipped until the view exists; in that case the mode flag is not updated either.
        if (mImageViewSelectAll != null) {
            mIsCheckAllState = isCheckAllState;

            if (mIsCheckAllState) {
                mImageViewSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
            } else {
                mImageViewSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
            }
        }
    }

    /**
     * Set title
     *
     * @param number the number of selected items
     */
    public void setTitle(int number) {
        if (mTextViewTitle != null) {
            // Zero or a negative count hides the title, so it never shows "0 selected".
            if (number > 0) {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(String.format(mActivity.getString(R.string.Tip_NumberOfSelection), number));
            } else {
                mTextViewTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check if any selected items and show toast if none
     *
     * @return true if yes / false if no
     */
    boolean checkIsSelectedOrShowToast() {
        // One checked flag is enough; a null list counts as nothing selected and shows the toast.
        boolean isSelected = false;

        if (((SelectingActivity)mActivity).mCheckedList != null) {
            for (boolean isChecked : ((SelectingActivity) mActivity).mCheckedList) {
                if (isChecked) {
                    isSelected = true;
                    break;
                }
            }
        }

        if (!isSelected) {
            Toast.makeText(mActivity, R.string.Tip_NoSelectedItem, Toast.LENGTH_LONG).show();
        }

        return isSelected;
    }

    /**
     * Check if the fragment is alive
     *
     * @return true if alive / false if not alive
     */
    private boolean isFragmentAlive() {
        // Used before dismissing the progress dialog, so a finishing activity or a removed
        // fragment does not touch its window.
        if (mActivity == null || mActivity.isFinishing()
                || !isAdded() || isRemoving() || isDetached()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asynchronous tasks for deleting selected cards
     */
    private class DeletingTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * Progress dialog
         */
        ProgressDialog mProgressDialog = null;

        /**
         * Each DeletingTask is new and starts with a null dialog, so this builds a non-cancelable
         * spinner that keeps the screen on while cards are removed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress dialog
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            String[] selectedIDs = new String[params.length];

            // Walks the ascending indices from the end, because each remove shifts later items
            // down. With indices 1 and 3, removing 3 first leaves index 1 valid; going forward,
            // index 3 would then point at the card that was at 4. selectedIDs keeps the same order
            // as params.
            for (int i=params.length - 1; i>=0; i--) {
                int index = params[i];
                CardModel card = SelectingActivity.mSelectingCardList.get(index);
                selectedIDs[i] = card.mID;

                // Remove completed card from database
                DBManager.mCard.deleteCompletedCard(card.mID);

                // Remove completed contact from sync tables
                DBManager.mSync.deleteSyncContact(card.mID);

                // Delete all image
                ImageManager.deleteCardAllImage(card.mID);

                // Remove completed contact from list;
                SelectingActivity.mSelectingCardList.remove(index);
            }

            // Sending broadcast
            Intent intent = new Intent();
            // Broadcasts the IDs of the deleted cards so other receivers of this action can drop
            // them.
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_deleted", selectedIDs);
            mActivity.sendBroadcast(intent);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismiss progress dialog
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // When cards remain, the adapter is refilled with the shorter list and the title is
            // hidden. If the list is now empty, the screen closes with RESULT_OK so the caller
            // reloads.
            if (SelectingActivity.mSelectingCardList.size() > 0) {
                ((SelectingActivity) mActivity).mCardAdapter.putItems(SelectingActivity.mSelectingCardList);
                setTitle(0);
                ((SelectingActivity) mActivity).mCardAdapter.notifyDataSetChanged();
            } else {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sensor variants still allow a 180-degree flip while keeping the current portrait or
     * landscape mode.
     */
    private void lockOrientation() {
        // Keep portrait/landscape mode while the tips are shown
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void unlockOrientation() {
        // Hands rotation back to the user's own setting once the tips have been clicked through.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }
}
