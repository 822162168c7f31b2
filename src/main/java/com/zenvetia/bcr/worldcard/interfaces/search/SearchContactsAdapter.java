/*
 * Turns a list of cards into search-result rows for a RecyclerView. putItems rebuilds the private
 * item list with one entry row per card. onCreateViewHolder inflates a layout chosen by view type,
 * and onBindViewHolder fills it in and routes clicks and long clicks to the registered listener.
 * Binding reads state from SearchContactsActivity: the context is cast to that activity to get the
 * selected card and the viewer flag, and its static unverified list decides which rows are shown
 * in italics. Thumbnails are loaded on the calling thread during binding, and onViewRecycled drops
 * images from holders that leave the screen.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ViewHolder> {
    /**
     * These values are stored in Item.mViewType and come back as the viewType argument of
     * onCreateViewHolder, so they pick the layout.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;
    /**
     * typePosition is the row's index among rows of the same view type, as computed by
     * positionToTypePosition. position is the row's index in the whole list.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int viewType, int position, int typePosition);

        boolean onItemLongClick(View v, int viewType, int position, int typePosition);
    }

    /**
     * Each subclass constructor sets mViewType, so the type of a row is fixed when its item is
     * built.
     */
    public static class Item {
        public int mViewType;
    }

    /**
     * One row per card. Primary, secondary and tertiary text hold the card's display name, company
     * and job title, and mCardID links the row back to the card for highlighting, unverified
     * marking and thumbnail lookup.
     */
    public static class EntryItem extends Item {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;

        public EntryItem(String aCardID, String aName, String aCompany, String aJobTitle) {
            mViewType = TYPE_ENTRY;

            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = TYPE_SECTION;

            mText = text;
        }
    }

    /**
     * One holder class serves both layouts. Any view the inflated layout lacks is left null by
     * findViewById. onBindViewHolder sets listeners on mContainer for every row, so both layouts
     * need frameLayout_Container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final ImageView mImageViewUnverified;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;

        public ViewHolder(View aItemView) {
            super(aItemView);

            mContainer = (FrameLayout) aItemView.findViewById(R.id.frameLayout_Container);

            mTextViewText = (TextView) aItemView.findViewById(R.id.textView_Text);

            mImageViewProfile = (ImageView) aItemView.findViewById(R.id.imageView_Profile);

            mTextViewPrimaryText = (TextView) aItemView.findViewById(R.id.textView_PrimaryTextLeft);

            mTextViewSecondaryText = (TextView) aItemView.findViewById(R.id.textView_SecondaryText);

            mTextViewTertiaryText = (TextView) aItemView.findViewById(R.id.textView_TertiaryText);

            mImageViewUnverified = (ImageView) aItemView.findViewById(R.id.imageView_Unverified);
        }
    }

    private OnItemClickListener mOnItemClickListener;
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Keyed by holder. A LoadImageTask removes its own holder's entry once its bitmap has been
     * delivered.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();
    private Context mContext;

    /**
     * aContext must be a SearchContactsActivity, because onBindViewHolder casts it to read the
     * selection state.
     */
    public SearchContactsAdapter(Context aContext, ArrayList<CardModel> aCardList) {
        mContext = aContext;
        putItems(aCardList);
    }

    /**
     * Replaces the whole contents, and a null list leaves the adapter empty. The RecyclerView is
     * not notified here, so a caller that changes the list after attaching the adapter must notify
     * it.
     */
    public void putItems(ArrayList<CardModel> aCardList) {
        mItems.clear();
        if (aCardList != null) {
            for (CardModel card : aCardList) {
                mItems.add(new EntryItem(card.mID, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        // Only TYPE_ENTRY and TYPE_SECTION inflate a layout.
        switch (viewType) {
            case TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
                break;

            case TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
                break;

            default: {
                break;
            }
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Computed once per bind. The listeners below capture this value and the bind-time
        // position, and rebinding a recycled holder replaces both listeners.
        final int typePosition = positionToTypePosition(position);

        // Set the onclick listener
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, typePosition);
                }
            }
        });

        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, typePosition);
                }
                return false;
            }
        });

        // Initialize the views
        switch (mItems.get(position).mViewType) {
            case TYPE_ENTRY:
                // A row is highlighted only when the activity shows the card viewer and its
                // selected card ID matches this row. equals is called on mSelectedGroupCardID, so
                // that field must be non-null while entries are bound.
                viewHolder.mContainer.setBackgroundColor(((SearchContactsActivity) mContext).mIsCardViewerLayoutExist && ((SearchContactsActivity) mContext).mSelectedGroupCardID.equals(((EntryItem) mItems.get(position)).mCardID) ?
                        mContext.getResources().getColor(R.color.background_ListView_Item_Selected) : mContext.getResources().getColor(R.color.white));

                String name = ((EntryItem) mItems.get(position)).mPrimaryText;
                if (StringUtil.isValid(name)) {
                    viewHolder.mTextViewPrimaryText.setText(name);
                } else {
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                viewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);

                // Holders are reused across rows, so every style is reset to plain before the
                // unverified check below reapplies the italics.
                viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);

                // Clear the italic style a recycled holder may still carry from an unverified card
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

                // The icon is hidden by default and shown only if a linear scan of the activity's
                // unverified list finds this card's ID. The cost of each bind grows with that
                // list's length.
                viewHolder.mImageViewUnverified.setVisibility(View.GONE);
                for (CardModel card : SearchContactsActivity.mUnverifiedContactsList) {
                    if (((EntryItem) mItems.get(position)).mCardID.equals(card.mID)) {
                        viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                        viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                        viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                        viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                // Runs synchronously on the binding thread. A null result, from a missing
                // thumbnail or a caught OutOfMemoryError, shows the no-card placeholder.
                Bitmap bitmapCard = loadBitmap(position);
                if (bitmapCard == null) {
                    viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                } else {
                    viewHolder.mImageViewProfile.setImageBitmap(bitmapCard);
                }

                break;

            case TYPE_SECTION:
                viewHolder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;

            default: {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Counts rows of the same type from 0 up to and including aPosition, starting at -1 so the
     * result is zero-based. For example, with items [Section, Entry, Entry, Section, Entry] and
     * aPosition 4, entries match at 1, 2 and 4, which gives 2. The scan makes each call
     * O(aPosition).
     */
    public int positionToTypePosition(int aPosition) {
        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;
        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }
        return typePosition;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        // Both image views are cleared so a recycled holder holds no bitmap reference from its
        // previous row.
        if (holder.mImageViewProfile != null ) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if (holder.mImageViewUnverified != null ) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }

    }

    /**
     * An OutOfMemoryError while decoding is caught and logged, and the method returns null instead
     * of crashing the bind.
     */
    private Bitmap loadBitmap(int aPosition) {
        Bitmap bitmapCard = null;

        try {
             bitmapCard = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return bitmapCard;
    }

    /**
     * Loads a row's thumbnail through loadBitmap on a background thread, then sets it on the
     * holder's profile view on the UI thread. A null bitmap leaves the current image in place. The
     * task drops its mTaskMap entry in either case.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            super();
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
            if (aBitmap != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }
            mTaskMap.remove(mViewHolder);
        }
    }

}
