/*
 * Fills a RecyclerView with one checkable row per card for the hosting SelectingActivity, whose
 * mCheckedList holds each row's check state. putItems rebuilds the row models from a card list,
 * flags cards whose ID also appears in MainActivity.mUnverifiedCardList, and resets every check
 * flag to false. onBindViewHolder draws each row, loading the thumbnail through loadBitmap. A tap
 * toggles the row's flag and passes the row's position and its index among same-type rows to the
 * registered OnItemClickListener. The Context passed in must be a SelectingActivity, since it is
 * cast to one whenever check state is read or written.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SelectingAdapter extends RecyclerView.Adapter<SelectingAdapter.ViewHolder>{
    /**
     * View-type codes stored in Item.mViewType; getItemViewType returns them and
     * onCreateViewHolder picks the layout from them.
     */
    public final static int TYPE_ENTRY = 0;
    public final static int TYPE_SECTION = 1;

    /**
     * Row models in display order, indexed by adapter position.
     */
    private List<Item> mItems = new ArrayList<>();
    private Context mContext;
    /**
     * In-flight LoadImageTask per holder; each task removes its own entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Builds the rows at once, so the Context must already be a SelectingActivity whose
     * mCheckedList exists.
     */
    public SelectingAdapter(Context aContext, LinkedList<CardModel> aCardList) {
        mContext = aContext;

        putItems(aCardList);
    }

    public void putItems(LinkedList<CardModel> aCardList) {
        // A shallow copy of the shared unverified list, so the lookup below walks a snapshot.
        LinkedList<CardModel> unverifiedCardList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();

        // Rows and check flags are cleared together and then grown in step, one false per card, so
        // mCheckedList index i matches row i.
        mItems.clear();
        ((SelectingActivity)mContext).mCheckedList.clear();

        for (int i = 0; i < aCardList.size(); i++) {
            CardModel card = aCardList.get(i);
            boolean isUnverified = false;
            // A linear ID match against every unverified card, so the cost grows with the size of
            // both lists.
            for(CardModel unverifiedCard : unverifiedCardList) {
                if(card.mID.equals(unverifiedCard.mID)) {
                    isUnverified = true;
                    break;
                }
            }
            // The loop index is stored as mPosition, so for these rows mPosition equals both the
            // adapter position and the check-list index.
            mItems.add(new EntryItem(i, card.mID, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle, isUnverified));
            ((SelectingActivity)mContext).mCheckedList.add(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;

        switch(viewType) {
            case TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);

                break;
            case TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);

                break;
            default:

                break;
        }

        ViewHolder getViewHolder = new ViewHolder(v);

        return getViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder aViewHolder, int aPosition) {
        // The listener reads the row position from the container's view ID at click time instead
        // of capturing aPosition. The ID is assigned just below on every bind, so a recycled
        // holder reports its current row.
        aViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox_Select);

                // Rows whose layout has no check box skip the toggle but still reach the listener.
                if (checkBox != null) {
                    ((SelectingActivity)mContext).mCheckedList.set(v.getId(), !((SelectingActivity)mContext).mCheckedList.get(mItems.get(v.getId()).mPosition));

                    checkBox.setChecked(((SelectingActivity)mContext).mCheckedList.get(mItems.get(v.getId()).mPosition));

                    if (checkBox.isChecked()) {
                        checkBox.setBackgroundResource(R.drawable.selector_list_entry_select_checked);
                    } else {
                        checkBox.setBackgroundResource(R.drawable.selector_list_entry_select_unchecked);
                    }
                }

                if (mOnItemClickListener != null) {
                    // Example: with rows [section, entry, entry], a tap at position 2 reports
                    // viewType TYPE_ENTRY, id 2 and typePosition 1.
                    mOnItemClickListener.onItemClick(v, mItems.get(v.getId()).mViewType, v.getId(), positionToTypePosition(v.getId()));
                }
            }
        });

        // This ID is the row position that the click listener reads.
        aViewHolder.mContainer.setId(aPosition);

        switch(mItems.get(aPosition).mViewType) {
            case TYPE_ENTRY:
                aViewHolder.mFrameLayoutSelect.setVisibility(View.VISIBLE);

                String name = ((EntryItem)mItems.get(aPosition)).mPrimaryText;

                if (StringUtil.isValid(name)) {
                    aViewHolder.mTextViewPrimaryText.setText(name);
                } else {
                    aViewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                aViewHolder.mTextViewSecondaryText.setText(((EntryItem)mItems.get(aPosition)).mSecondaryText);
                aViewHolder.mTextViewTertiaryText.setText(((EntryItem)mItems.get(aPosition)).mTertiaryText);

                // Typeface, fake bold, skew and badge are reset on every bind because holders are
                // reused; without this, a row bound after an unverified one would keep its slant
                // and badge.
                aViewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);

                aViewHolder.mImageViewUnverified.setVisibility(View.GONE);
                aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);
                if(((EntryItem)mItems.get(aPosition)).mIsUnverified) {
                    // Unverified cards get a negative horizontal skew on all three text lines plus
                    // the unverified badge.
                    aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                }

                // Loaded synchronously on the calling thread. A null result, including one after
                // an OutOfMemoryError in loadBitmap, shows the bg_no_card drawable.
                Bitmap bitmap = loadBitmap(aPosition);

                if (bitmap == null) {
                    aViewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                } else {
                    aViewHolder.mImageViewProfile.setImageBitmap(bitmap);
                }

                // Check status of check boxes.
                if (aViewHolder.mCheckBox != null) {
                    // Restores the stored flag so a recycled holder does not show the previous
                    // row's check state.
                    aViewHolder.mCheckBox.setChecked(((SelectingActivity)mContext).mCheckedList.get(mItems.get(aPosition).mPosition));

                    if (((SelectingActivity)mContext).mCheckedList.get(mItems.get(aPosition).mPosition)) {
                        aViewHolder.mCheckBox.setBackgroundResource(R.drawable.selector_list_entry_select_checked);
                    } else {
                        aViewHolder.mCheckBox.setBackgroundResource(R.drawable.selector_list_entry_select_unchecked);
                    }
                }

                break;
            case TYPE_SECTION:
                aViewHolder.mTextViewText.setText(((SectionItem)mItems.get(aPosition)).mText);

                break;
            default:

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns click reporting off.
     */
    public void setOnItemClickListener(SelectingAdapter.OnItemClickListener aOnItemClickListener)
    {
        mOnItemClickListener = aOnItemClickListener;
    }

    public interface OnItemClickListener
    {
        /**
         * id is the adapter position, and typePosition is its index among rows of the same view
         * type.
         */
        void onItemClick(View view, int viewType, int id, int typePosition);

        boolean onItemLongClick(View view, int viewType, int id, int typePosition);
    }

    // Section and Entry of list item.
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final CheckBox mCheckBox;
        public final FrameLayout mFrameLayoutSelect;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;

        /**
         * Looks up the views of both layouts. IDs missing from the inflated layout leave their
         * field null, which is why the bind and recycle code test some of them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox_Select);
            mFrameLayoutSelect = (FrameLayout) itemView.findViewById(R.id.frameLayout_Select);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
        }
    }

    /**
     * mPosition is the card's index in the list given to putItems and the key into mCheckedList;
     * SectionItem leaves it at 0.
     */
    public static class Item {
        public int mViewType;
        public int mPosition;
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = TYPE_SECTION;
            mText = text;
        }
    }

    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public boolean mIsUnverified;

        public EntryItem(int aPosition, String aCardID, String aName, String aCompany, String aJobTitle, boolean aIsUnverified) {
            mPosition = aPosition;
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
            mIsUnverified = aIsUnverified;
        }
    }

    // Index of the item among the items of the same view type.
    public int positionToTypePosition(int aPosition) {
        // Counts rows of the matching type from the start up to and including aPosition. It starts
        // at -1 so the first match yields 0. Example: for types [section, entry, section, entry,
        // entry] at position 4, the entries at 1, 3 and 4 are counted, giving 2.
        int count = -1;
        int viewType = mItems.get(aPosition).mViewType;

        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // Drops image references when a holder leaves the screen, so its bitmaps are not held
        // while the holder waits for reuse.
        if(holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if(holder.mImageViewUnverified != null) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }


    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        /**
         * Holder and position are fixed at creation; if the holder is rebound before the task
         * ends, the result still lands in that holder.
         */
        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            mViewHolder = aViewHolder;
            mPosition = aPosition;

            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams) {
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            // A failed load leaves the current image in place; the map entry is removed either
            // way.
            if (aBitmap != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }

            mTaskMap.remove(mViewHolder);
        }
    }

    private Bitmap loadBitmap(int aPosition) {
        Bitmap bitmapCard = null;

        try {
            // Casts to EntryItem, so aPosition must refer to an entry row; an OutOfMemoryError is
            // caught and turned into a null result.
            bitmapCard = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem)mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmapCard;
    }
}
