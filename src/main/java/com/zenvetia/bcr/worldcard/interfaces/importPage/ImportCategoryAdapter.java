/*
 * Shows a list of categories with a check box ticked on the row at a chosen index, for picking one
 * category during import. putItems turns each GroupModel into an entry row, using its mNameExt as
 * the text after GroupManager.updateGroupName has refreshed it. The class has a header row type
 * too, but putItems only adds entries. Clicks and long clicks go to the registered
 * OnItemClickListener with the row position and its index among same-type rows.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class ImportCategoryAdapter extends RecyclerView.Adapter<ImportCategoryAdapter.ViewHolder> {

    private static final String TAG = "ImportCategoryAdapter";

    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    /**
     * The list position whose check box is ticked; a value outside the list leaves none ticked.
     */
    private int mIndexOfCategory;
    private List<Item> mItems = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Rows are built at once; the Context is used only while building and is not kept.
     */
    public ImportCategoryAdapter(Context aContext, ArrayList<GroupModel> aCategoryList, int aIndexOfCategory) {
        putItems(aContext, aCategoryList, aIndexOfCategory);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout mContainer;

        public final CheckBox mCheckBox;
        public final TextView mTextViewContent;
        public final TextView mTextViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            mTextViewContent = (TextView) itemView.findViewById(R.id.textView_Content);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textView_Title);
        }
    }

    public static class Item {
        public int mViewType;
    }

    public static class EntryItem extends Item {
        public String mText;

        public EntryItem(String aText) {
            mViewType = VIEW_TYPE_ENTRY;
            mText = aText;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String aText) {
            mViewType = VIEW_TYPE_SECTION;
            mText = aText;
        }
    }

    /**
     * Replaces all rows and the ticked index; it does not notify the RecyclerView itself.
     */
    public void putItems(Context aContext, ArrayList<GroupModel> aCategoryList, int aIndexOfCategory) {

        mIndexOfCategory = aIndexOfCategory;

        mItems.clear();

        if (aCategoryList != null && aCategoryList.size() > 0) {
            for (GroupModel category : aCategoryList) {
                // Refreshes the model's name before its mNameExt is read for the row text.
                GroupManager.updateGroupName(aContext, category);
                mItems.add(new EntryItem(category.mNameExt));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ImportCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;

        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importcategory_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importcategory_section, viewGroup, false);
                break;
            default:
                break;
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Listeners capture this binding's position; there is no edit mode here, so every binding
        // attaches them.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            }
        });

        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
            }
        });

        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                // The ticked state is set on every bind, so a recycled holder does not keep an
                // earlier row's tick.
                viewHolder.mCheckBox.setChecked(position == mIndexOfCategory);

                viewHolder.mTextViewContent.setText(((EntryItem)mItems.get(position)).mText);
                break;
            case VIEW_TYPE_SECTION:
                viewHolder.mTextViewTitle.setText(((SectionItem)mItems.get(position)).mText);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int viewType, int position, int typePosition);
        boolean onItemLongClick(View itemView, int viewType, int position, int typePosition);
    }

    // Index of the item among the items that share its view type.
    public int positionToTypePosition(int aPosition) {
        // Since putItems adds only entries, this returns aPosition for every row: position 3
        // counts items 0 through 3 and gives 3.
        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;

        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }

        return typePosition;
    }

}
