/*
 * Drives the category picker screen: it hands the incoming category IDs to CategoryPickerAdapter,
 * lets the user add a new category, and on Done either returns the checked IDs to the caller or
 * writes them to the cards in CategoryPickerActivity.mCardList. The mode set in newInstance picks
 * between those two outcomes, and the mode and the checked IDs are saved across recreation. Adding
 * a category writes the group to the database before appending its row, so the adapter's reload
 * includes it. Saving runs in SetGroupsTask, which updates each card that still exists on a
 * background thread, then finishes the activity.
 */
package com.zenvetia.bcr.worldcard.interfaces.categorypicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class CategoryPickerFragment extends Fragment {
    private Activity mActivity;
    private CategoryPickerAdapter mCategoryPickerAdapter;

    private int mMode;
    private ArrayList<Integer> mCategoryIDList;

    public static synchronized CategoryPickerFragment newInstance(int aMode, ArrayList<Integer> aCategoryIDList) {
        CategoryPickerFragment newFragment = new CategoryPickerFragment();

        newFragment.mMode = aMode;
        // Stores a shallow copy, so later changes to the caller's list do not alter the picker's
        // starting checks.
        newFragment.mCategoryIDList = (ArrayList) aCategoryIDList.clone();

        return newFragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        // Kept for building the adapter and layout manager in onCreateView.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
        View rootView = aInflater.inflate(R.layout.fragment_categorypicker, aContainer, false);
        // A picker rebuilt after a rotation takes back its mode and the user's checks.
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("mode");
            mCategoryIDList = savedInstanceState.getIntegerArrayList("category_id_list");
        }

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Back returns RESULT_CANCELED without any category list.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish(); // explicitly call finish on the activity
            }
        });

        FrameLayout buttonAdd = (FrameLayout) rootView.findViewById(R.id.frameLayout_AddButton);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                final EditText editText = new EditText(getActivity());
                editText.setText("");
                editText.setSingleLine(true);
                // The filter caps typing at 40 characters; the check below repeats the limit on
                // the trimmed text.
                editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(40)
                });

                // The dialog cannot be dismissed by tapping outside it.
                final AlertDialog alertDialogSetName = new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.Data_AddNewGroup)
                        .setView(editText)
                        .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                // A builder button always closes the dialog on click, so OK's listener is replaced
                // after show(); the dialog then stays open on an empty, too long or duplicate name
                // and closes only on success.
                alertDialogSetName.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        String newCategoryName = editText.getText().toString().trim();
                        if (StringUtil.isValid(newCategoryName)) {
                            if (newCategoryName.length() <= 40) {
                                boolean isNoDuplicatedName = true;

                                // check if there is any duplicated categories names
                                boolean isShowDefault = false;
                                AppPreferenceManager.getInstance();
                                isShowDefault = AppPreferenceManager.getLoginSyncValue(getActivity());
                                // Duplicates are checked against the full queryGroups result
                                // rather than the adapter's filtered list, comparing trimmed names
                                // case-sensitively.
                                ArrayList<GroupModel> allGroups = DBManager.mGroup.queryGroups(isShowDefault);
                                for (GroupModel groupModel : allGroups) {
                                    if (groupModel.mNameExt.trim().equals(newCategoryName.trim())) {
                                        isNoDuplicatedName = false;
                                        break;
                                    }
                                }

                                if (isNoDuplicatedName) {
                                    // Insert the new category into the list of CategoryPickerAdapter.
                                    GroupModel newCategory = new GroupModel();
                                    // Takes the next ID after the current maximum; a maximum of 57
                                    // gives 58.
                                    newCategory.mID = DBManager.mGroup.getMaxGroupID() + 1;
                                    newCategory.mNameExt = newCategoryName;
                                    GroupManager.updateGroupName(getActivity(), newCategory);

                                    // Also insert to the database
                                    DBManager.mGroup.insertGroup(newCategory);
                                    // The group is stored and registered for sync before
                                    // addNewItem, because addNewItem reloads the visible groups
                                    // from the database.
                                    DBManager.mSync.insertGroupSync(String.valueOf(newCategory.mID), 1, 2);

                                    // Appended as checked, which unchecks the unfiled row in the
                                    // adapter.
                                    mCategoryPickerAdapter.addNewItem(newCategoryName, true);

                                    CategoryPickerActivity.mIsEdited = true;

                                    // Only this path closes the dialog; the error paths keep it
                                    // open with the typed text.
                                    alertDialogSetName.dismiss();
                                }
                                else {
                                    // duplicated category name
                                    Toast.makeText(getActivity(), R.string.Tip_DuplicatedCategoryName, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                // The message is filled with the same 40 character limit.
                                Toast.makeText(getActivity(), String.format(getString(R.string.Tip_InvalidCategoryNameLength), 40), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // invalid category name
                            Toast.makeText(getActivity(), R.string.Tip_InvalidCategoryName, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        FrameLayout buttonDone = (FrameLayout) rootView.findViewById(R.id.frameLayout_DoneButton);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mode other than these two gives the Done button no effect.
                switch (mMode) {
                    case CategoryPickerActivity.MODE.RETURN_CATEGORY_ID_LIST: {
                        ArrayList<Integer> toInsertCategoryIDList = new ArrayList<Integer>();

                        // Only the IDs of checked groups are returned, under the same key the
                        // saved state uses.
                        ArrayList<GroupModel> toInsertCategoryList = mCategoryPickerAdapter.getToInsertCategoryList();
                        for (GroupModel toInsertCategory : toInsertCategoryList) {
                            toInsertCategoryIDList.add(toInsertCategory.mID);
                        }

                        Intent intent = new Intent();
                        intent.putIntegerArrayListExtra("category_id_list", toInsertCategoryIDList);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } break;

                    case CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE: {
                        // Updates the categories(groups) of cards.
                        SetGroupsTask task = new SetGroupsTask(getActivity(), mCategoryPickerAdapter.getToInsertCategoryList());
                        // The task shows its own dialog and finishes the activity itself; the
                        // thread pool executor runs it without queuing behind other serial
                        // AsyncTasks.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } break;
                }
            }
        });

        // On recreation mCategoryIDList holds the restored IDs, so the adapter starts from the
        // user's last checks rather than the initial list.
        mCategoryPickerAdapter = new CategoryPickerAdapter(mActivity, mCategoryIDList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);

        RecyclerView recyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        recyclerViewCardList.setLayoutManager(layoutManager);
        recyclerViewCardList.scrollToPosition(0);
        recyclerViewCardList.setAdapter(mCategoryPickerAdapter);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        // The IDs are rebuilt from the adapter's current checks, not copied from mCategoryIDList,
        // so edits made since the picker opened are what get saved.
        ArrayList<Integer> categoryIDList = new ArrayList<Integer>();
        for (GroupModel category : mCategoryPickerAdapter.getToInsertCategoryList()) {
            categoryIDList.add(category.mID);
        }
        aOutState.putInt("mode", mMode);
        aOutState.putIntegerArrayList("category_id_list", categoryIDList);
    }

    /**
     * The context must be an Activity, since onPostExecute casts it to set the result and finish.
     */
    public class SetGroupsTask extends AsyncTask<Void, Integer, Boolean> {
        private Context mContext;
        private ArrayList<GroupModel> mToInsertCategoryList;
        private ProgressDialog mProgressDialog = null;

        SetGroupsTask(Context aContext, ArrayList<GroupModel> aToInsertCategoryList) {
            this.mContext = aContext;
            this.mToInsertCategoryList = aToInsertCategoryList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner keeps the user waiting until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isCardModifiedInDB = false;
            // Both lists are read once before the loop and then searched by card ID for each card.
            LinkedList<CardModel> favoritesList = DBManager.mCard.queryFavoritesInOrder(mContext);
            LinkedList<CardModel> unverifiedCardList = DBManager.mCard.querySimpleCardList(mContext, 3, false);

            if (CategoryPickerActivity.mCardList != null) {
                // One timestamp in this pattern is shared by every card updated in the batch.
                String currentTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                int nCount = 0;

                // Sized for the whole card list but filled only for cards that still exist, so
                // slots from all_card_id_index onward stay null.
                String[] all_card_id = new String[CategoryPickerActivity.mCardList.size()];
                int all_card_id_index = 0;

                for (CardModel cardModel : CategoryPickerActivity.mCardList) {

                    // Cards for which queryCardExist(id, 1) is false are skipped and keep their
                    // groups.
                    if (DBManager.mCard.queryCardExist(cardModel.mID, 1)) {
                        nCount++;
                        // Each card gets its own copy of the picked categories, so groups 2 and 3
                        // added for one card do not carry over to the next.
                        ArrayList<GroupModel> toInsertCategoryListWithAddingFavorites = (ArrayList<GroupModel>) mToInsertCategoryList.clone();

                        all_card_id[all_card_id_index] = cardModel.mID;
                        all_card_id_index++;

                        // Add my favorites to the category list
                        for (CardModel cardFavorites : favoritesList) {
                            if (cardFavorites.mID.equals(cardModel.mID)) {
                                // A card found in the favorites list keeps group 2 next to the
                                // picked categories, because mGroups is replaced wholesale below;
                                // group 3 is kept the same way for cards in the second list.
                                GroupModel groupModel = new GroupModel();
                                groupModel.mID = 2;
                                GroupManager.updateGroupName(mContext, groupModel);
                                toInsertCategoryListWithAddingFavorites.add(groupModel);
                                break;
                            }
                        }

                        // Add my unverified cards to the category list
                        for (CardModel cardUnverified : unverifiedCardList) {
                            if (cardUnverified.mID.equals(cardModel.mID)) {
                                GroupModel groupModel = new GroupModel();
                                groupModel.mID = 3;
                                GroupManager.updateGroupName(mContext, groupModel);
                                toInsertCategoryListWithAddingFavorites.add(groupModel);
                                break;
                            }
                        }

                        // The groups are replaced, not merged: picks [7, 9] for a card in the
                        // favorites list give mGroups [7, 9, 2].
                        cardModel.mGroups.clear();
                        cardModel.mGroups.addAll(toInsertCategoryListWithAddingFavorites);
                        cardModel.mModifiedTime = currentTime;

                        // updates contact's category list in database
                        if (DBManager.mCard.updateGroupsOfCard(cardModel, cardModel.mGroups)) {
                            // Only a successful update marks the card for sync and makes the task
                            // report true.
                            DBManager.mSync.updateSyncContact(cardModel.mID, false);
                            isCardModifiedInDB = true;
                        }
                    }
                }

                // The broadcast is sent only when at least one card existed, carrying the IDs
                // gathered above.
                if (nCount > 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.zenvetia.update");
                    intent.putExtra("card_modified", all_card_id);
                    mContext.sendBroadcast(intent);
                }
            }

            return isCardModifiedInDB;
        }

        @Override
        protected void onPostExecute(Boolean isCardModifiedInDB) {
            // Counts cards that no longer exist; when the count equals the list size the toast is
            // shown, which also happens for an empty list since 0 equals 0.
            int nCount = 0;
            if (CategoryPickerActivity.mCardList != null) {
                for (CardModel cardModel : CategoryPickerActivity.mCardList) {
                    if (!DBManager.mCard.queryCardExist(cardModel.mID, 1)) {
                        nCount++;
                    }
                }

                if (nCount == CategoryPickerActivity.mCardList.size()) {
                    Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                }
            }

            // The dialog is dismissed only if still showing; the activity is then finished with
            // RESULT_OK whether or not any card changed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            ((Activity) mContext).setResult(Activity.RESULT_OK);
            ((Activity) mContext).finish();

            super.onPostExecute(isCardModifiedInDB);
        }
    }
}
