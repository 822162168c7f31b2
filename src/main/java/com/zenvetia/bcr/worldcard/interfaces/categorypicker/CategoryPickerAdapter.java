/*
 * Backs a RecyclerView list of checkable categories. putItems loads the visible groups from the
 * database and builds one Item per group in the same order, checking those whose IDs were passed
 * in. getToInsertCategoryList later pairs the two lists by index to turn checked rows back into
 * groups. The checkbox listener steers the shared Item list so that the unfiled category (ID 100)
 * is checked when nothing else is and is cleared once another row is checked with it; addNewItem
 * applies the same rule to a row appended after a new group is stored.
 */
package com.zenvetia.bcr.worldcard.interfaces.categorypicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryPickerAdapter extends RecyclerView.Adapter<CategoryPickerAdapter.ViewHolder> {
    private final static String TAG = "CategoryPickerAdapter";
    /**
     * Row state, one entry per group in mVisibleCategoryList order plus rows appended by
     * addNewItem; getToInsertCategoryList reads index i here against index i in
     * mVisibleCategoryList.
     */
    private List<Item> mItems;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<GroupModel> mVisibleCategoryList;
    /**
     * Position of the ID 100 group among the rows; stays 0 when no visible group has that ID, so
     * row 0 then serves as the fallback.
     */
    private int mIndexOfUnFiledCategory;

    /**
     * True only while onBindViewHolder runs; the setChecked call in bind can fire the checkbox
     * listener, and RecyclerView rejects notifyDataSetChanged during binding, so the listener
     * skips it then.
     */
    private boolean mOnBind = false;

    public CategoryPickerAdapter(Context aContext, ArrayList<Integer> aCategoryIDList) {
        mItems = new ArrayList<Item>();
        mContext = aContext;
        putItems(aCategoryIDList);
    }

    // returns the checked categories
    public ArrayList<GroupModel> getToInsertCategoryList() {
        // Walks the visible groups, so only checked rows backed by a group are returned; each
        // result is a fresh GroupModel built from the group's ID and name.
        ArrayList<GroupModel> toInsertCategoryList = new ArrayList<GroupModel>();
        for (int i = 0; i < mVisibleCategoryList.size(); i++) {
            GroupModel visibleCategory = mVisibleCategoryList.get(i);
            if (mItems.get(i).mIsChecked) { // This category is checked
                // (Update visibleCategory to corresponding database category firstly)
                // Insert visibleCategory into toInsertCategoryList
                GroupModel toInsertCategory = new GroupModel();
                toInsertCategory.mID = visibleCategory.mID;
                toInsertCategory.mNameExt = visibleCategory.mNameExt;
                GroupManager.updateGroupName(mContext, toInsertCategory);
                toInsertCategoryList.add(toInsertCategory);
            }
        }
        return toInsertCategoryList;
    }

    // put categories
    public void putItems(ArrayList<Integer> aCategoryIDList) {
        // A null ID list leaves the adapter empty and does not load any groups.
        mItems.clear();
        if (aCategoryIDList != null) {
            mVisibleCategoryList = loadVisibleGroups(mContext);

            boolean isNoOneChecked = true;
            mIndexOfUnFiledCategory = 0;
            // Example: visible IDs [100, 7, 9] with input [9] give checks [false, false, true];
            // with input [] or [42] nothing matches, isNoOneChecked stays true and the unfiled row
            // at index 0 is checked instead.
            for (int i = 0; i < mVisibleCategoryList.size(); i++) {
                GroupModel visibleCategory = mVisibleCategoryList.get(i);

                // normalize unfiled category name of visibleCategory to corresponding language first
                if (visibleCategory.mID == 100) {
                    mIndexOfUnFiledCategory = i;
                }
                GroupManager.updateGroupName(mContext, visibleCategory);

                // unfiled category name is updated, now check if this category(visibleCategory)
                // has a matching one in aCategoryIDList.
                boolean isChecked = false;
                for (int categoryID : aCategoryIDList) {
                    if (visibleCategory.mID == categoryID) {
                        isChecked = true;
                        isNoOneChecked = false;
                        break;
                    }
                }

                // add visibleCategory to mItems
                mItems.add(new Item(visibleCategory.mNameExt, isChecked));
            }

            if (isNoOneChecked) {
                mItems.get(mIndexOfUnFiledCategory).mIsChecked = true;
            }
        }
    }

    public void addNewItem(String aItemText, boolean aIsChecked) {
        // Reloads the groups so getToInsertCategoryList, which pairs this list with mItems by
        // index, sees the group the caller stored just before this call.
        mVisibleCategoryList = loadVisibleGroups(mContext);
        // A checked new row takes over from the unfiled row, as the checkbox listener does when
        // another row is checked.
        if (aIsChecked) {
            mItems.get(mIndexOfUnFiledCategory).mIsChecked = false;
        }

        mItems.add(new Item(aItemText, aIsChecked));
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_categorypicker_entry, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder aViewHolder, final int aPosition) {
        mOnBind = true;

        // The row listeners capture the bound position; a row click is forwarded to the checkbox
        // so the checked-change rules below run for it.
        aViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (aViewHolder.mCheckBox != null) {
                    aViewHolder.mCheckBox.performClick();
                }

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(aView, aPosition);
                }
            }
        });

        aViewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View aView) {
                return (mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(aView, aPosition));
            }
        });

        if (aViewHolder.mCheckBox != null) {
            // The position is kept as the checkbox's view ID because the checked-change listener
            // reads it back from the CompoundButton to find its Item.
            aViewHolder.mCheckBox.setId(aPosition);

            // Set before the setChecked call below, so that call runs this listener, with mOnBind
            // still true, when the bound state differs from what the recycled checkbox showed.
            aViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton aResultButton, boolean aIsChecked) {
                    int thisItemPosition = aResultButton.getId();
                    aResultButton.setChecked(aIsChecked);
                    mItems.get(thisItemPosition).mIsChecked = aIsChecked;
                    boolean isNoOneChecked = true;
                    boolean isUnFiledCheckedOnly = true;
                    // One pass records whether any row is checked and whether any checked row is
                    // other than the unfiled one.
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).mIsChecked) {
                            isNoOneChecked = false;

                            // Check whether there is any checked item other than
                            // unfiled category
                            if (i != mIndexOfUnFiledCategory) {
                                isUnFiledCheckedOnly = false;
                            }
                        }
                    }

                    // If there is no checked item, we will automatically check
                    // the unfiled category(mIndexOfUnFiledCategory)
                    if (isNoOneChecked) {
                        // Unchecking the last checked row re-checks the unfiled row, so the
                        // listener never leaves the selection empty.
                        mItems.get(mIndexOfUnFiledCategory).mIsChecked = true;
                        if (!mOnBind) {
                            notifyDataSetChanged();
                        }
                    } else {
                        // If unfiled category is checked closely with any other
                        // checked items, we will automatically recheck the selected
                        // one
                        if (mItems.get(mIndexOfUnFiledCategory).mIsChecked && !isUnFiledCheckedOnly) {
                            // In this case, we will manage the last action
                            // user made.
                            if (thisItemPosition == mIndexOfUnFiledCategory) { // User selects unfiled category
                                // Example with unfiled at index 0 and row 2 checked: checking row
                                // 0 arrives here with thisItemPosition 0, so all rows are cleared
                                // and only row 0 is re-checked; checking row 3 while row 0 is
                                // checked takes the else branch and clears row 0.
                                for (Item item : mItems) {
                                    item.mIsChecked = false;
                                }
                                mItems.get(mIndexOfUnFiledCategory).mIsChecked = true;
                            } else { // User did not select unfiled category
                                mItems.get(mIndexOfUnFiledCategory).mIsChecked = false;
                            }

                            if (!mOnBind) {
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            aViewHolder.mCheckBox.setChecked(mItems.get(aPosition).mIsChecked);
        }

        aViewHolder.mTextViewText.setText(mItems.get(aPosition).mText);

        mOnBind = false;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Mutable row state; mIsChecked is changed in place by putItems, addNewItem and the checkbox
     * listener.
     */
    public static class Item {
        public String mText;
        public boolean mIsChecked;

        public Item(String aName, boolean aIsChecked) {
            mText = aName;
            mIsChecked = aIsChecked;
        }
    }

    /**
     * onItemLongClick's return value becomes the long-click result; with no listener set, long
     * clicks return false.
     */
    public interface OnItemClickListener {
        public void onItemClick(View aView, int aPosition);
        public boolean onItemLongClick(View aView, int aPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mContainer;
        public final CheckBox mCheckBox;
        public final TextView mTextViewText;

        public ViewHolder(View aView) {
            super(aView);

            mContainer = (LinearLayout) aView.findViewById(R.id.linearLayout_Container);
            mCheckBox = (CheckBox) aView.findViewById(R.id.checkBox);
            mTextViewText = (TextView) aView.findViewById(R.id.textView_Text);
        }
    }

    /**
     * Keeps queryGroups' order, which putItems and getToInsertCategoryList use as row order; the
     * login sync preference value is passed straight through as queryGroups' argument.
     */
    public static ArrayList<GroupModel> loadVisibleGroups(Context aContext) {
        boolean isShowDefault = false;

        AppPreferenceManager.getInstance();
        isShowDefault = AppPreferenceManager.getLoginSyncValue(aContext);

        ArrayList<GroupModel> allGroupList = DBManager.mGroup.queryGroups(isShowDefault);
        ArrayList<GroupModel> visibleGroupList = new ArrayList<GroupModel>();

        for (GroupModel groupModel : allGroupList) {
            // skip the fixed groups 1, 2 and 3
            if (groupModel.mID == 1 ||
                    groupModel.mID == 2 || groupModel.mID == 3) {
                continue;
            }
            else {
                visibleGroupList.add(groupModel);
            }
        }

        return visibleGroupList;
    }
}
