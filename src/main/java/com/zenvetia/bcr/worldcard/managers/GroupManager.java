/*
 * Runs the flow that assigns groups to one or more cards. A refresh step loads the visible groups
 * into two static arrays, one of names and one of checked flags, and a multi-choice dialog is
 * built on those arrays. The dialog's callbacks, the add-group prompt and the refresh step all
 * read and write the same arrays by index. On OK the checked groups go to a background task that
 * rewrites each card's groups. The outcome reaches a listener kept in a static field, so a second
 * dialog opened before the first finishes would replace the arrays and listener the first one
 * uses.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

public class GroupManager {

    /** 群組選擇用的資料項目 */
    private static CharSequence[] mGroupSelectingItems = null;
    /** 群組選擇用的項目是否被勾選 */
    private static boolean[] mGroupSelectingCheckedItems = null;
    /** 群組選擇完後的回呼 */
    private static OnSelectedGroupsListener mSelectedGroupsListener = null;

    /**
     * Returns true only when the name equals GroupDefs.STARRED_IN_ANDROID; null or empty input
     * returns false before equals is reached.
     */
    public static boolean isDefaultGroupID(String aGroupName) {
        if (aGroupName == null || aGroupName.length() <= 0) {
            return false;
        } else {
            return aGroupName.equals(GroupDefs.STARRED_IN_ANDROID);
        }
    }

    /**
     * IDs 1 to 7 and 100 are the ones updateGroupName maps to fixed string resources; any other
     * ID, including 0 or negatives, gives false.
     */
    public static boolean isDefaultGroupID(int aGroupID) {
        if (aGroupID == 1 || aGroupID == 2 || aGroupID == 3 || aGroupID == 4
                || aGroupID == 5 || aGroupID == 6 || aGroupID == 7
                || aGroupID == 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only IDs 2 and 3 count; loadVisibleGroups also hides both of them from the selection list.
     */
    public static boolean isTagGroupID(int aGroupID) {
        if (aGroupID == 2 || aGroupID == 3)
            return true;
        else
            return false;
    }

    /**
     * 更新群組名稱為最新<br>
     * 默認聯絡人群組需要根據當前語言環境來更新
     * @param aContext
     * @param aCategory
     */
    public static void updateGroupName(Context aContext, GroupModel aCategory) {
        // Mutates aCategory in place, and every branch sets mName to mNameExt followed by the
        // current Unix time. For example, mNameExt "Work" at Unix time 1234 gives mName
        // "Work1234", so calls made in different seconds give different mName values.
        switch (aCategory.mID) {
            case 1:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultCategory_All);
                aCategory.mName = aCategory.mNameExt+ DateTimeUtil.getCurrentUnixTime();
                break;
            case 2:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultGroup_Favorites);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 3:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultGroup_UnVerified);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 4:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultGroup_MyContacts);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 5:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultGroup_Friends);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 6:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultGroup_Family);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 7:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultGroup_Coworkers);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            case 100:
                aCategory.mNameExt = aContext.getResources().getString(
                        R.string.Com_DefaultCategory_UnFiled);
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
            default:
                // A custom group keeps any non-empty mNameExt it already has; only an empty one is
                // filled from the stored group, and it stays unchanged if no group with that ID is
                // found.
                if (StringUtil.isNullOrEmpty(aCategory.mNameExt)) {
                    if (DBManager.mGroup.queryGroup(aCategory.mID) != null) {
                        aCategory.mNameExt = DBManager.mGroup.queryGroup(aCategory.mID).mNameExt;
                    }
                }
                aCategory.mName = aCategory.mNameExt + DateTimeUtil.getCurrentUnixTime();
                break;
        }
    }

    /** 讀取應顯示的群組列表 */
    public static ArrayList<GroupModel> loadVisibleGroups(Context aContext) {
        AppPreferenceManager manager = AppPreferenceManager.getInstance();
        // The login-sync preference becomes the flag passed to queryGroups, so what that
        // preference changes depends on the query.
        boolean isShowDefault = manager.getLoginSyncValue(aContext);
        ArrayList<GroupModel> groups = DBManager.mGroup.queryGroups(isShowDefault);
        ArrayList<GroupModel> result = new ArrayList<GroupModel>();
        /**
         * 1.显示所有群组
         * 2.显示加星名片
         * 3.显示未校对名片
         * 是默认值，显示在群组下，不显示在Grouplist
         */
        for (GroupModel group : groups) {
            // IDs 1, 2 and 3 are dropped, and the rest keep the order queryGroups returned, which
            // the dialog indices depend on.
            if (group.mID != 1 && group.mID != 2 && group.mID != 3) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * 重置群組選擇對話盒UI項目資料
     *
     * @param aContext
     * @param aCardIDs
     * @param aToRemainCheckedItems
     */
    private static void refreshGroupSelectingDialogItems(Context aContext, ArrayList<String> aCardIDs, boolean aToRemainCheckedItems) {
        // 暫存當前已選取的項目
        ArrayList<GroupModel> groups = GroupManager.loadVisibleGroups(aContext);
        // When aToRemainCheckedItems is true, the previous checked array must already exist and
        // must be no longer than the new group list, or the copy below fails. After a group is
        // added, the list grows by one, so old ticks fill the leading slots and the new last slot
        // starts false.
        boolean[] lastCheckedItems = new boolean[] {};
        if (aToRemainCheckedItems) {
            lastCheckedItems = mGroupSelectingCheckedItems.clone();
        }
        mGroupSelectingCheckedItems = new boolean[groups .size()];
        if (aToRemainCheckedItems) {
            System.arraycopy(lastCheckedItems, 0,
                    mGroupSelectingCheckedItems, 0, lastCheckedItems.length);
        }
        ArrayList<GroupModel> dataGroups = new ArrayList<GroupModel>();
        // Only a single card has its current groups pre-checked; with several cards every entry
        // starts unchecked, and the empty rule below then checks entry 0.
        if (aCardIDs.size() == 1) {
            dataGroups = DBManager.mCard .queryGroupsOfCard(aCardIDs.get(0));
        }
        ArrayList<String> groupNames = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++) {
            GroupModel group = groups.get(i);
            GroupManager.updateGroupName(aContext, group);
            groupNames.add(group.mNameExt);

            // Names are still refreshed, but the copied ticks are kept instead of being recomputed
            // from the card.
            if (aToRemainCheckedItems) {
                continue;
            }
            mGroupSelectingCheckedItems[i] = false;
            for (GroupModel data : dataGroups) {
                if (group.mID == data.mID) {
                    mGroupSelectingCheckedItems[i] = true;
                    break;
                }
            }
        }
        // 沒有勾選任何群組時，勾選第一項
        boolean isEmpty = true;
        for (boolean item : mGroupSelectingCheckedItems) {
            if (item) {
                isEmpty = false;
                break;
            }
        }
        // This overwrites entry 0 either way: it becomes true only when nothing was checked. Any
        // checked entry, including entry 0 itself, leaves it false; for example, [true, false]
        // becomes [false, false].
        mGroupSelectingCheckedItems[0] = isEmpty;

        mGroupSelectingItems = groupNames.toArray(new CharSequence[groupNames.size()]);
    }

    /**
     * aToSaveDB decides whether the task writes to the database, and aToRemainCheckedItems keeps
     * the ticks from the previous array. aListener is stored statically so that the cancel button
     * and the task's onPostExecute can reach it.
     */
    public static void showGroupSelectingDialog(final Context aContext, final ArrayList<String> aCardIDs,
            final boolean aToSaveDB, final boolean aToRemainCheckedItems, final OnSelectedGroupsListener aListener) {
        mSelectedGroupsListener = aListener;
        // With no context or no card IDs, the listener is told right away that nothing changed.
        // aListener must not be null here.
        if (aContext == null || aCardIDs == null || aCardIDs.size() == 0) {
            mSelectedGroupsListener.onFinish(false, new ArrayList<GroupModel>());
            return;
        }

        // Must run before the builder, because setMultiChoiceItems reads both static arrays.
        refreshGroupSelectingDialogItems(aContext, aCardIDs, aToRemainCheckedItems);

        DialogInterface.OnMultiChoiceClickListener onMultiChoiceClick = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Entry 0 acts as an exclusive choice. Tapping it clears every entry and then
                // forces entry 0 back to true, even when the tap unchecked it, so [false, true,
                // true] becomes [true, false, false]. Checking any other entry clears entry 0.
                // Unchecking the last checked entry turns entry 0 back on, so [false, true, false]
                // with entry 1 unchecked becomes [true, false, false].
                switch (which) {
                    // 第一項以單選形式呈現
                    case 0:
                        if (isChecked) {
                            for (int i = 0; i < mGroupSelectingCheckedItems.length; i++) {
                                mGroupSelectingCheckedItems[i] = false;
                            }
                        }
                        mGroupSelectingCheckedItems[which] = true;
                        break;
                    default:
                        if (isChecked) {
                            mGroupSelectingCheckedItems[which] = true;
                            mGroupSelectingCheckedItems[0] = false;
                        } else {
                            mGroupSelectingCheckedItems[which] = false;

                            mGroupSelectingCheckedItems[0] = true;
                            for (int i = 1; i < mGroupSelectingCheckedItems.length; i++) {
                                if (mGroupSelectingCheckedItems[i]) {
                                    mGroupSelectingCheckedItems[0] = false;
                                    break;
                                }
                            }
                        }
                        break;
                }
                // The list view tracks its own checked state, so the array is pushed back to it to
                // show the overrides made above.
                for (int i = 0; i < mGroupSelectingCheckedItems.length; i++) {
                    ((AlertDialog) dialog).getListView().setItemChecked(i, mGroupSelectingCheckedItems[i]);
                }
            }
        };

        /** 群組選擇對話盒 */
        AlertDialog.Builder selectingDialogBuilder = new AlertDialog.Builder(aContext);
        final AlertDialog selectingDialog = selectingDialogBuilder
                .setCancelable(false)
                .setMultiChoiceItems(mGroupSelectingItems, mGroupSelectingCheckedItems, onMultiChoiceClick)
                .setNeutralButton(R.string.Data_Add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<GroupModel> toInsertGroups = new ArrayList<GroupModel>();
                        // Entry i of the checked array is matched to entry i of this freshly
                        // loaded list, so the groups must come back in the same order as when the
                        // dialog items were built.
                        ArrayList<GroupModel> groups = GroupManager.loadVisibleGroups(aContext);
                        for (int i = 0; i < groups.size(); i++) {
                            GroupModel group = groups.get(i);
                            if (mGroupSelectingCheckedItems[i]) {
                                // A new model is filled so that the freshly stamped mName is set
                                // on a copy rather than on the loaded group.
                                GroupModel data = new GroupModel();
                                data.mID = group.mID;
                                data.mNameExt = group.mNameExt;
                                GroupManager.updateGroupName(aContext, data);
                                toInsertGroups.add(data);
                            }
                        }
                        // The card IDs become the task's varargs, and the thread-pool executor
                        // lets several such tasks run in parallel rather than one after another.
                        new SetGroupsTask(aContext, toInsertGroups, aToSaveDB).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aCardIDs.toArray(new String[aCardIDs.size()]));
                    }
                })
                .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 選取群組有被取消
                        mSelectedGroupsListener.onFinish(false, new ArrayList<GroupModel>());
                    }
                })
                .show();

        // 新增群組的寫法
        Button button = (selectingDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        // getButton only returns the neutral button once the dialog is shown. Setting the listener
        // on the view itself replaces the default handling, so the selection dialog stays open
        // while the name prompt is showing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(aContext);
                new AlertDialog.Builder(aContext)
                        .setCancelable(false)
                        .setMessage(R.string.Data_AddNewGroup)
                        .setView(editText)
                        .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String title = editText.getText().toString().trim();
                                // 如果使用者有輸入標題，則進行新增群組的動作
                                if (StringUtil.isValid(title)) {
                                    GroupModel data = new GroupModel();
                                    // The new ID is the current maximum plus one, so a maximum of
                                    // 12 gives 13. That ID is outside the default set, so
                                    // updateGroupName takes its default branch and keeps the typed
                                    // title.
                                    data.mID = DBManager.mGroup.getMaxGroupID() + 1;
                                    data.mNameExt = title;
                                    updateGroupName(aContext, data);
                                    DBManager.mGroup.insertGroup(data);

                                    Log.d("*****", "getAdapter().getCount() = " + selectingDialog.getListView().getAdapter().getCount());
                                    Log.d("*****", "mGroupSelectingItems.length = " + mGroupSelectingItems.length);
                                    Log.d("*****", "mGroupSelectingCheckedItems.length = " + mGroupSelectingCheckedItems.length);
                                    // The ticks are preserved and the new group is assumed to
                                    // appear last in the visible list, so index length-1 is
                                    // checked and entry 0 is cleared to match the exclusive rule.
                                    refreshGroupSelectingDialogItems(aContext, aCardIDs, true);
                                    int index = mGroupSelectingCheckedItems.length - 1;// 最后一项索引
                                    mGroupSelectingCheckedItems[0] = false;
                                    mGroupSelectingCheckedItems[index] = true;
                                    // The items of an existing dialog are fixed when it is built,
                                    // so it is closed and rebuilt. Reopening with
                                    // aToRemainCheckedItems true copies the array that now
                                    // includes the new tick.
                                    selectingDialog.dismiss();
                                    // 重新Show出來
                                    showGroupSelectingDialog(aContext, aCardIDs, aToSaveDB, true, aListener);
                                }
                            }
                        })
                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aID) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Runs the group rewrite off the UI thread and shows a spinner until the work is done.
     */
    public static class SetGroupsTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private ArrayList<GroupModel> mToInsertGroups;
        private boolean mToSaveDB;
        private ProgressDialog mProgressDialog = null;

        SetGroupsTask(Context aContext, ArrayList<GroupModel> aToInsertGroups, boolean aToSaveDB) {
            this.mContext = aContext;
            this.mToInsertGroups = aToInsertGroups;
            this.mToSaveDB = aToSaveDB;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it
            // blocks input until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aCardIDs) {
            boolean isModified = false;
            for (String cardID : aCardIDs) {
                // The result is used without a null check, so every ID passed in must refer to an
                // existing card.
                CardModel card = DBManager.mCard.queryCompletedCard(mContext, cardID);
                // Each card starts from its own copy of the selection, so adding the favorite
                // group to one card does not carry over to the next.
                ArrayList<GroupModel> cardGroups = new ArrayList<GroupModel>(mToInsertGroups);
                // Group 2 is hidden from the dialog, so a card that already had it gets it added
                // back here instead of losing it on rewrite.
                if (CardModelManager.isFavorite(card.mGroups)) {
                    GroupModel data = new GroupModel();
                    data.mID = 2;
                    GroupManager.updateGroupName(mContext, data);
                    cardGroups.add(data);
                }
                // With one card, the listener later receives that card's full list including any
                // favorite group; with several cards it receives the plain selection.
                if (aCardIDs.length == 1) {
                    mToInsertGroups = cardGroups;
                }
                // The groups are saved by deleting the card and inserting it again, and success of
                // either step counts as a change. Without saving, the result is reported as
                // modified whenever at least one card ID was passed.
                if (mToSaveDB) {
                    card.mGroups.clear();
                    card.mGroups.addAll(cardGroups);
                    if (DBManager.mCard.deleteCard(cardID)) {
                        isModified = true;
                    }
                    if (DBManager.mCard.insertCard(card, card.mGroups)) {
                        isModified = true;
                    }
                } else {
                    isModified = true;
                }
            }
            return isModified;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The isShowing check avoids dismissing a dialog that is no longer on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The listener is the one most recently stored by showGroupSelectingDialog, not one
            // captured when this task was created.
            if (mSelectedGroupsListener != null) {
                mSelectedGroupsListener.onFinish(result, mToInsertGroups);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * onFinish gets aIsModified false and an empty list on cancel or on an early exit; otherwise
     * it gets the task's result and the groups it applied.
     */
    public static abstract class OnSelectedGroupsListener {
        public abstract void onFinish(boolean aIsModified, ArrayList<GroupModel> aSavedGroups);
    }
}
