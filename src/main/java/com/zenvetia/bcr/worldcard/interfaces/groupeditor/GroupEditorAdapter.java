/*
 * Feeds the group editor's rows, each showing a group's name and card count with a remove button.
 * The group list is a static field on GroupEditorFragment that the constructor reloads and every
 * getter indexes by row position, so adapter and fragment share the same entries. Tapping remove
 * asks for confirmation, then DeleteTask moves the group's cards elsewhere in the background,
 * deletes the group, records a sync entry, removes the row and refreshes. Tapping a name opens a
 * rename dialog that checks length and uniqueness before writing to GroupManager, the database,
 * sync and the shared list. Both paths end by broadcasting the "com.zenvetia.update" action with
 * the group ID.
 */
package com.zenvetia.bcr.worldcard.interfaces.groupeditor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class GroupEditorAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private Context        mContext;

    public GroupEditorAdapter(Context aContext)
    {
        mContext = aContext;
        mInflater = LayoutInflater.from(mContext);

        // Replaces the fragment's shared list, so creating an adapter discards whatever list the
        // fragment held before.
        GroupEditorFragment.mEditableGroupList = GroupEditorFragment.loadEditableGroupList(mContext);
    }

    /**
     * The position indexes the shared list directly, so it must be a current row index.
     */
    public int getGroupID(int aPosition)
    {
        return GroupEditorFragment.mEditableGroupList.get(aPosition).mID;
    }

    public String getGroupName(int aPosition)
    {
        return GroupEditorFragment.mEditableGroupList.get(aPosition).mNameExt;
    }

    public int getCount()
    {
        return GroupEditorFragment.mEditableGroupList.size();
    }

    public Object getItem(int position)
    {
        return GroupEditorFragment.mEditableGroupList.get(position);
    }

    public long getItemId(int position)
    {
        // The row ID is the position, not the group ID, so IDs shift when a row is removed.
        return position;
    }

	public View getView(final int aPosition, View aConvertView, ViewGroup aParent)
    {
        ViewTag aViewTag;
        // Recycled rows keep their ViewTag, so the four findViewById lookups happen only when a
        // row is first inflated.
        if(aConvertView == null)
        {
            aConvertView = mInflater.inflate(R.layout.item_groupeditor_entry, null);
            aViewTag =
                    new ViewTag((FrameLayout) aConvertView.findViewById(R.id.click_remove), 
                                (TextView) aConvertView.findViewById(R.id.textView_GroupName), 
                                (TextView) aConvertView.findViewById(R.id.textView_NumberOfCards), 
                                (FrameLayout) aConvertView.findViewById(R.id.drag_handle));
            aConvertView.setTag(aViewTag);
        }
        else
        {
            aViewTag = (ViewTag) aConvertView.getTag();
        }

        // A group counts as default if either its ID or its display name matches. Default rows get
        // an invisible remove button that still takes its space, grey text, and a rename tap that
        // does nothing.
        boolean isDefaultGroup = GroupManager.isDefaultGroupID(getGroupID(aPosition));
        if(!isDefaultGroup)
        {
            isDefaultGroup = GroupManager.isDefaultGroupID(getGroupName(aPosition));
        }

        aViewTag.mRemoveButton.setVisibility(isDefaultGroup ? View.INVISIBLE : View.VISIBLE);
        // Listeners are set again on every bind because a recycled row still carries the listener
        // of its previous position.
        aViewTag.mRemoveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new AlertDialog.Builder(mContext).setCancelable(false)
                        .setTitle(R.string.Data_AskDeleteGroup)
                        .setMessage(R.string.Data_WarnDeleteGroup)
                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The group ID is read through the captured position when Delete
                                // is pressed, not when the row was bound. Using
                                // THREAD_POOL_EXECUTOR runs the task in parallel rather than
                                // queuing it behind other AsyncTasks.
                                DeleteTask lDeleteTask = new DeleteTask();
                                lDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getGroupID(aPosition));
                            }
                        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).show();
            }
        });

        GroupModel lTargetGroupModel = (GroupModel) getItem(aPosition);
        // The model goes through GroupManager.updateGroupName before its mNameExt is read, so the
        // row shows whatever that call leaves in the field.
        GroupManager.updateGroupName(mContext, lTargetGroupModel);
        final String groupName = lTargetGroupModel.mNameExt;
        aViewTag.mTextViewGroupName.setText(groupName);

        aViewTag.mTextViewGroupName.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The default check is redone when the name is tapped rather than reusing the
                // value from bind time.
                boolean isDefaultGroup = GroupManager.isDefaultGroupID(getGroupID(aPosition));
                if(!isDefaultGroup)
                {
                    isDefaultGroup = GroupManager.isDefaultGroupID(getGroupName(aPosition));
                }

                if(isDefaultGroup == false)
                {
                    final EditText editText = new EditText(mContext);
                    editText.setText(groupName);
                    editText.setSingleLine(true);
                    // The limit of 40 appears here, in the length check and in the length toast,
                    // so all three must change together.
                    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});

                    // show() has to come before getButton, which only returns the button once the
                    // dialog is shown.
                    final AlertDialog lAlertDialog =
                            new AlertDialog.Builder(mContext).setCancelable(false)
                                    .setMessage(R.string.Tip_RenameGroup)
                                    .setView(editText)
                                    .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    })
                                    .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    }).show();

                    // positive button handled here so the dialog stays open on invalid input
                    lAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                    {

                        public void onClick(View v)
                        {
                            // The model is fetched again on each OK press, so it reflects any
                            // earlier change to the list.
                            GroupModel lGroupModel = (GroupModel) getItem(aPosition);
                            // The input is trimmed before all checks; for example, "  Sales  " is
                            // validated and saved as "Sales".
                            String newName = editText.getText().toString().trim();
                            // check the valid of the names
                            if(StringUtil.isValid(newName))
                            {
                                if(newName.length() <= 40)
                                {
                                    boolean isGroupNameValid = true;
                                    AppPreferenceManager.getInstance();
                                    // The login sync flag chooses which set of groups queryGroups
                                    // returns, and only that set is checked for duplicates.
                                    boolean isSyncEnabled = AppPreferenceManager.getLoginSyncValue(mContext);
                                    Group dbGroupForQuery =  DBManager.mGroup;
                                    ArrayList<GroupModel> lGroupList = dbGroupForQuery.queryGroups(isSyncEnabled);
                                    for(GroupModel lTargetGroup : lGroupList)
                                    {
                                        // The comparison is exact and case-sensitive after
                                        // trimming both sides, so "Sales" and "sales" can coexist.
                                        // Skipping the same ID lets a group keep its own name.
                                        if(lTargetGroup.mNameExt.trim().equals(newName.trim()) && 
                                            lTargetGroup.mID != lGroupModel.mID)
                                        {
                                            isGroupNameValid = false;
                                            break;
                                        }
                                    }
                                    if(isGroupNameValid)
                                    {
                                        // The new name is written in order: the model,
                                        // GroupManager, the group table, then a sync record with
                                        // flag 1. Delete uses flag 3 for its sync record.
                                        lGroupModel.mNameExt = newName;
                                        
                                        GroupManager.updateGroupName(mContext, lGroupModel);
                                        Group dbGroupForUpdate = DBManager.mGroup;
                                        dbGroupForUpdate.updateGroupName(lGroupModel);
                                        Sync dbSync = DBManager.mSync;
                                        dbSync.updateGroupSyncByLocal(lGroupModel.mID, 
                                                                      DateTimeUtil.getSyncNowDate(),
                                                                      1);
                                        // getItem returns this same list entry, so this line sets
                                        // the field that was already changed on lGroupModel.
                                        GroupEditorFragment.mEditableGroupList.get(aPosition).mNameExt = newName;
                                        GroupEditorAdapter.this.notifyDataSetChanged();
                                        
                                        // Listeners of this action get the affected group ID as a
                                        // one-element string array under "card_category".
                                        final String[] str = {String.valueOf(lGroupModel.mID)};
                                        Intent intent=new Intent();
                                        intent.setAction("com.zenvetia.update");
                                        intent.putExtra("card_category", str);
        
                                        mContext.sendBroadcast(intent);
                                        
                                        // The dialog is dismissed only on success; each failure
                                        // branch shows a toast and leaves it open for another try.
                                        lAlertDialog.dismiss();
                                        
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(mContext, R.string.Tip_DuplicatedCategoryName, Toast.LENGTH_LONG); 
                                        toast.show();                                    
                                    }
                                }
                                else
                                {
                                    // The length message is formatted with the same limit of 40.
                                    Toast toast = Toast.makeText(mContext, String.format(mContext.getString(R.string.Tip_InvalidCategoryNameLength), 40), Toast.LENGTH_LONG); 
                                    toast.show();
                                    
                                }
                            }
                            else
                            {
                                // Reached when StringUtil.isValid rejects the trimmed name.
                                Toast toast = Toast.makeText(mContext, R.string.Tip_InvalidCategoryName, Toast.LENGTH_LONG); 
                                toast.show();
                            }
                        }
                    });
                }
            }
        });

        // Default groups are drawn in fixed grey 0xFF979797, and all others in the black colour
        // resource.
        aViewTag.mTextViewGroupName.setTextColor((isDefaultGroup == true) ? 0xFF979797
                                                                        : mContext.getResources().getColor(R.color.black));
        Group dbGroup = DBManager.mGroup;
        // The card count is queried on the UI thread each time a row is bound.
        int nSize = dbGroup.queryGroupSize(GroupEditorFragment.mEditableGroupList.get(aPosition).mID);
        aViewTag.mTextViewNumberOfCards.setText("(" + nSize + ")");
        aViewTag.mTextViewNumberOfCards.setTextColor((isDefaultGroup == true) ? 0xFF979797 : 
                                            mContext.getResources().getColor(R.color.black));

        return aConvertView;
    }

    /**
     * Holds the row's child views so a recycled row does not repeat its lookups.
     */
    class ViewTag
    {
        private FrameLayout mRemoveButton;
        private TextView  mTextViewGroupName;
        private TextView  mTextViewNumberOfCards;
        private FrameLayout mSortButton;
        public ViewTag(FrameLayout aRemoveButton, 
                                TextView aTextViewGroupName,
                                TextView aTextViewNumberOfCards,
                                FrameLayout aSortButton)
        {
            mRemoveButton = aRemoveButton;
            mTextViewGroupName = aTextViewGroupName;
            mTextViewNumberOfCards = aTextViewNumberOfCards;
            mSortButton = aSortButton;
        }
    }

    /**
     * Takes the ID of the group to delete as its only parameter. It shows a spinner during the
     * work and updates the shared list only in onPostExecute, on the UI thread.
     */
    public class DeleteTask extends AsyncTask<Integer, Integer, Void>
    {
        private ProgressDialog mProgressDialog = null;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        private int            mDeleteGroupID;

        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        protected Void doInBackground(Integer... params)
        {
            int toDeleteGroupID = params[0];
            mDeleteGroupID = toDeleteGroupID;

            Card dbCard = DBManager.mCard;
            // Lists every card in the group being deleted, so each can be given a new group set
            // before the group row is removed.
            LinkedList<CardModel> lCardList = dbCard.querySimpleCardList(mContext, toDeleteGroupID, true);

            for(CardModel lCardModel : lCardList)
            {
                ArrayList<GroupModel> lNewCardGroupList = new ArrayList<GroupModel>();
                Card dbCardForQuery = DBManager.mCard;
                ArrayList<GroupModel> lOldCardGroupList = dbCardForQuery.queryGroupsOfCard(lCardModel.mID);

                // The flag stays true unless a remaining group is not a tag group. For example, a
                // card in {5, 7} with 5 deleted and 7 a tag group keeps {7} and gains 100. A card
                // in {5, 8} with 8 not a tag group keeps {8} only. A card only in {5} is left
                // empty and becomes {100}.
                boolean isTagGroup = true;
                for(GroupModel lGroup : lOldCardGroupList)
                {
                    if(lGroup.mID != toDeleteGroupID)
                    {
                        lNewCardGroupList.add(lGroup);

                        if(GroupManager.isTagGroupID(lGroup.mID) == false)
                            isTagGroup = false;
                    }
                }

                // card is left without a regular group: put it into group 100
                if(isTagGroup)
                {
                    // Only the ID is set on this model before it is passed to updateGroupsOfCard.
                    GroupModel group = new GroupModel();
                    group.mID = 100;
                    lNewCardGroupList.add(group);
                }
                
                Card dbCardForUpdate = DBManager.mCard;
                // Each card's full group set is rewritten without the deleted group.
                dbCardForUpdate.updateGroupsOfCard(lCardModel, lNewCardGroupList);
            }

            // set data to database
            Group dbGroup = DBManager.mGroup;
            // The group is deleted only after all its cards have been reassigned.
            dbGroup.deleteGroup(toDeleteGroupID);

            Sync dbSync = DBManager.mSync;
            // Flag 3 marks this sync record for the deleted group.
            dbSync.updateGroupSyncByLocal(toDeleteGroupID, DateTimeUtil.getSyncNowDate(), 3);

            return null;
        }

        protected void onPostExecute(Void result)
        {
            // The spinner is dismissed only if it was created and is still showing.
            if(mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            // update adapter list.
            for(GroupModel group : GroupEditorFragment.mEditableGroupList)
            {
                if(group.mID == mDeleteGroupID)
                {
                    GroupEditorFragment.mEditableGroupList.remove(group);
                    break;
                }
            }

            // Sends the same update broadcast as a rename, carrying the deleted group's ID.
            final String[] str = {String.valueOf(mDeleteGroupID)};
            Intent intent=new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_category", str);

            mContext.sendBroadcast(intent);

            // Refreshes the rows only after the deleted group has been removed from the shared
            // list.
            GroupEditorAdapter.this.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }
}
