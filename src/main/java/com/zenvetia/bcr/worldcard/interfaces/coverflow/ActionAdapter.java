/*
 * Feeds a RecyclerView with one row per card field followed by a section-end row, so a list of n
 * fields becomes 2n rows alternating entry and section. putItems rebuilds the row list from the
 * fields, getItemViewType picks the layout for each row, and onBindViewHolder fills entry rows
 * with the field value and its subtype text. Clicks go to an optional listener with the row's view
 * type, its absolute position and its index among rows of the same type, which
 * positionToTypePosition computes.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;

import java.util.ArrayList;

/**
 * Adapter to handle action item list.
 */

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {
    /**
     * View type codes stored in each Item and returned by getItemViewType; onCreateViewHolder
     * inflates a different layout for each.
     */
    final public static int TYPE_ENTRY = 0;
    final public static int TYPE_SECTION = 1;

    private Context mContext;

    /**
     * Rows in display order; putItems clears and refills this same list, both from the constructor
     * and on later calls.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Caches the child views once per inflated row so that binding doesn't repeat the id lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mContainer;
        public final FrameLayout mAvatarFrame;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (LinearLayout)itemView.findViewById(R.id.frameLayout_Container);
            mAvatarFrame = (FrameLayout)itemView.findViewById(R.id.frameLayout_Avatar);
            mTextViewPrimaryText = (TextView)itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView)itemView.findViewById(R.id.textView_SecondaryText);
        }
    }

    public ActionAdapter(Context aContext, ArrayList<CardFieldModel> aFieldList) {
        mContext = aContext;

        putItems(aFieldList);
    }

    /**
     * A null list leaves the adapter empty. Each field adds an entry row and then a section row,
     * e.g. fields [phone, email] give rows [entry phone, section, entry email, section]. Each
     * field must be non-null, because EntryItem reads its members.
     */
    public void putItems(ArrayList<CardFieldModel> aFieldList) {
        mItems.clear();

        if (aFieldList != null)
            for (CardFieldModel field : aFieldList) {
                mItems.add(new EntryItem(field));
                mItems.add(new SectionItem());
            }
    }

    @Override
    public int getItemViewType(final int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;

        // Rows built by putItems only carry the two codes set by EntryItem and SectionItem.
        switch (viewType) {
            case TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_cardviewer_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_cardviewer_section_end, viewGroup, false);
                break;
            default:
                break;
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder aViewHolder, final int position) {
        // The listener is reattached on every bind and reads the position from the container id
        // when the click happens, so a recycled holder reports the position it was last bound to
        // rather than one captured here.
        aViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the container id holds the item position
                if(mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(
                            v, mItems.get(v.getId()).mViewType, v.getId(), positionToTypePosition(v.getId()));
            }
        });

        // Must run on every bind, because a recycled holder's container still carries the id of
        // its previous position.
        aViewHolder.mContainer.setId(position);

        // Only entry rows receive text, and their avatar frame is hidden; section rows keep what
        // their layout shows.
        switch (mItems.get(position).mViewType) {
            case TYPE_ENTRY:
                aViewHolder.mAvatarFrame.setVisibility(View.GONE);
                aViewHolder.mTextViewPrimaryText.setText(((EntryItem) mItems.get(position)).mPrimaryText);
                aViewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static interface OnItemClickListener {
        void onItemClick(View aView, int aViewType, int aPos, int aTypePos);
        boolean onItemLongClick(View aView, int aViewType, int aPos, int aTypePos);
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Counts the rows of the same type from 0 through aPosition, starting at -1, which gives the
     * zero-based index among that type. With rows [entry, section, entry, section], position 2
     * gives 1 and position 3 also gives 1. The cost grows linearly with aPosition.
     */
    public int positionToTypePosition(int aPosition) {
        int viewType = mItems.get(aPosition).mViewType;
        int typePosition = -1;

        for (int i = 0; i<=aPosition; i++) {
            if (viewType == mItems.get(i).mViewType)
                typePosition++;
        }

        return typePosition;
    }

    /**
     * Base row record; subclass constructors set mViewType, which getItemViewType,
     * onBindViewHolder and positionToTypePosition read.
     */
    public static class Item {
        public int mPosition;
        public int mViewType;
    }

    /**
     * Inner rather than static, because the subtype text is built through the adapter's mContext.
     */
    public class EntryItem extends Item {
        public String mPrimaryText;
        public String mSecondaryText;

        public EntryItem(CardFieldModel aField) {
            mViewType = TYPE_ENTRY;

            mPrimaryText = aField.mValue;
            // The secondary line is the text CardModelManager builds from the field's type and
            // subtype, while the primary line is the field value.
            mSecondaryText = CardModelManager.getCardFieldSubTypeString(mContext, aField.mType, aField.mSubtype);
        }
    }

    public class SectionItem extends Item {
        public SectionItem() {
            mViewType = TYPE_SECTION;
        }
    }
}
