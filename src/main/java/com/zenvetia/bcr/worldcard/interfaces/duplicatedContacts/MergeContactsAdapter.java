/*
 * Turns groups of duplicate cards into a flat RecyclerView list: each group adds one section row,
 * titled with its first card's name, followed by one entry row per card. putItems rebuilds that
 * list, marks every entry checked and flags cards found in the shared unverified list.
 * onBindViewHolder then fills rows by view type, and checkbox changes write back into the entries,
 * so hasSelectedItem and getItems reflect the user's choices. Click callbacks report a row's
 * adapter position, its section index and its index among adjacent rows of the same type. The
 * context must be a DuplicatedContactsActivity, whose selection state tints rows.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.DuplicatedContactsActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public class MergeContactsAdapter extends RecyclerView.Adapter<MergeContactsAdapter.ViewHolder>
{
    /**
     * View-type codes stored in Item.mViewType and returned by getItemViewType to choose which
     * layout onCreateViewHolder inflates.
     */
    public final static int TYPE_ENTRY = 0;
    public final static int TYPE_SECTION = 1;

    /**
     * Receives taps on a row's container; the two extra indexes come from
     * positionToSectionPosition and positionToTypePositionInSection. The long-click return value
     * is handed back to the view as whether the event was consumed.
     */
    public interface OnItemClickListener
    {
        boolean onItemLongClick(View view, int aViewType, int aPositionInAdapter, int aSectionPosition, int aTypePositionInSection);
        void onItemClick(View view, int aViewType, int aPositionInAdapter, int aSectionPosition, int aTypePositionInSection);
    }

    /**
     * Base row model; binding and the position helpers read mViewType to decide how to cast and
     * draw each row.
     */
    public static class Item
    {
        // CAUTION: mViewType has to be initialized in the constructor!
        public int mViewType;
    }

    public static class SectionItem extends Item
    {
        public String mText;

        public SectionItem(String aText)
        {
            mViewType = TYPE_SECTION;
            mText = aText;
        }
    }

    /**
     * Row for a single card; mTertiaryText holds the raw modified time, which binding reformats,
     * and mIsChecked is the selection toggled by the row's checkbox.
     */
    public static class EntryItem extends Item
    {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public boolean mIsChecked;
        public boolean mIsUnverified;

        public EntryItem(String aCardID, String aName, String aCompany, String aModifiedTime, boolean aIsUnverified)
        {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aModifiedTime;
            mIsChecked = false;
            mIsUnverified = aIsUnverified;
        }
    }

    /**
     * Caches child views for both row layouts. findViewById yields null for any id absent from the
     * inflated layout, so some fields can be null, and bind and recycle test for that.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final FrameLayout mContainer;
        public final FrameLayout mFrameLayoutSelect;
        public final CheckBox mCheckBoxSelect;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mFrameLayoutSelect = (FrameLayout) itemView.findViewById(R.id.frameLayout_Select);
            mCheckBoxSelect = (CheckBox) itemView.findViewById(R.id.checkBox_Select);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
        }
    }

    /**
     * Flat row list in display order: each SectionItem is followed by the EntryItems of its group.
     * Every position passed to the callbacks and helpers indexes into it.
     */
    private ArrayList<Item> mItems = new ArrayList<>();
    /**
     * Holder-to-task entries; LoadImageTask removes its holder's entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    private Context mContext = null;
    private OnItemClickListener mOnItemClickListener = null;

    public MergeContactsAdapter(Context aContext, ArrayList<ArrayList<CardModel>> aCardList)
    {
        mContext = aContext;

        putItems(aCardList);
    }

    /**
     * Returns the live list, not a copy, so callers see checkbox changes, and any change they make
     * affects what the adapter shows.
     */
    public ArrayList<Item> getItems()
    {
        return mItems;
    }

    public boolean hasSelectedItem()
    {
        boolean lHasSelectedItem = false;

        // Stops at the first checked entry; an empty list, or one with only sections, yields
        // false.
        for (int i = 0; i < mItems.size(); i++)
        {
            Item lItem = mItems.get(i);
            if (lItem.mViewType == TYPE_ENTRY)
            {
                EntryItem lEntryItem = (EntryItem) lItem;
                if (lEntryItem.mIsChecked == true)
                {
                    lHasSelectedItem = true;
                    break;
                }
            }
        }

        return lHasSelectedItem;
    }

    public void putItems(ArrayList<ArrayList<CardModel>> aCardList)
    {
        // Get the unverified card list
        LinkedList<CardModel> lUnverifiedCardList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();

        // Clear old data
        mItems.clear();

        // A null list leaves the cleared row list empty. Each group must hold at least one card,
        // since its first card names the section.
        if (aCardList != null)
        {
            // One card group has only one section name
            for (ArrayList<CardModel> lCardGroup : aCardList)
            {
                // Insert section item(group name)
                mItems.add(new SectionItem(lCardGroup.get(0).mDisplayName));

                // Insert one group's data
                for (CardModel lCard : lCardGroup)
                {
                    // Check if the card is unverified
                    boolean lIsUnverified = false;
                    // Linear match on card ID, so cost grows with group size times the unverified
                    // count; the clone above means this iterates a separate list object rather
                    // than the shared one.
                    for (CardModel lUnverifiedCard : lUnverifiedCardList)
                    {
                        if (lCard.mID.equals(lUnverifiedCard.mID))
                        {
                            lIsUnverified = true;
                            break;
                        }
                    }

                    // Insert card entry item
                    mItems.add(new EntryItem(lCard.mID, lCard.mDisplayName, lCard.mDisplayCompany, lCard.mModifiedTime, lIsUnverified));
                }
            }
        }

        // Update check state on all card entries
        for (int i = 0; i < mItems.size(); i++)
        {
            // Every entry starts selected, so hasSelectedItem is true right after loading any
            // non-empty group.
            Item lItem = mItems.get(i);
            if (lItem.mViewType == TYPE_ENTRY)
            {
                EntryItem lEntryItem = (EntryItem) lItem;
                lEntryItem.mIsChecked = true;
            }
        }

        // Update UI
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int aPosition)
    {
        return mItems.get(aPosition).mViewType;
    }

    @Override
    public MergeContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType)
    {
        View lView = null;
        switch (aViewType)
        {
            case TYPE_ENTRY:
                lView = LayoutInflater.from(aParent.getContext()).inflate(R.layout.item_cardholder_entry, aParent, false);
                break;

            case TYPE_SECTION:
                lView = LayoutInflater.from(aParent.getContext()).inflate(R.layout.item_cardholder_section, aParent, false);
                break;
        }

        return new ViewHolder(lView);
    }

    @Override
    public void onBindViewHolder(final MergeContactsAdapter.ViewHolder aViewHolder, final int aPosition)
    {
        // Setup item click event
        aViewHolder.mContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(view, mItems.get(aPosition).mViewType, aPosition, positionToSectionPosition(aPosition), positionToTypePositionInSection(aPosition));
                }
            }
        });

        // Setup item long click event
        aViewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return ((mOnItemClickListener != null) ? mOnItemClickListener.onItemLongClick(view, mItems.get(aPosition).mViewType, aPosition, positionToSectionPosition(aPosition), positionToTypePositionInSection(aPosition)) : false);
            }
        });

        // Setup checkbox click event
        if (aViewHolder.mCheckBoxSelect != null)
        {
            // The checkbox's view ID is set to the adapter position so the listener can find its
            // row in mItems. The listener is attached before the checkbox state is set further
            // down, so that setChecked call fires it with the item's own value.
            aViewHolder.mCheckBoxSelect.setId(aPosition);
            aViewHolder.mCheckBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    int lId = buttonView.getId();
                    buttonView.setChecked(isChecked);
                    EntryItem lEntryItemSelected = (EntryItem) mItems.get(lId);
                    lEntryItemSelected.mIsChecked = isChecked;
                }
            });
        }

        // Update item UI
        switch (mItems.get(aPosition).mViewType)
        {
            // A row is highlighted only when the activity shows the card viewer and this entry's
            // card ID equals the activity's selected group card; otherwise it is white. The cast
            // requires the adapter's context to be that activity.
            case TYPE_ENTRY:
                // Set the background color of the item
                aViewHolder.mContainer.setBackgroundColor(((DuplicatedContactsActivity) mContext).mIsCardViewerLayoutExist && ((EntryItem) mItems.get(aPosition)).mCardID.equals(((DuplicatedContactsActivity) mContext).mSelectedGroupCardID) ? mContext.getResources().getColor(com.zenvetia.bcr.worldcard.R.color.background_ListView_Item_Selected) : mContext.getResources().getColor(R.color.white));

                // Show select layout
                aViewHolder.mFrameLayoutSelect.setVisibility(View.VISIBLE);

                // Set primary text
                String lTmpPrimaryText = ((EntryItem) mItems.get(aPosition)).mPrimaryText;
                // Names that StringUtil.isValid rejects are replaced by the localized no-name
                // string.
                if (StringUtil.isValid(lTmpPrimaryText))
                {
                    aViewHolder.mTextViewPrimaryText.setText(lTmpPrimaryText);
                }
                else
                {
                    aViewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                // Set secondary text
                aViewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(aPosition)).mSecondaryText);

                // Set tertiary text
                String lModifyTime = "";
                // Converts the stored UTC timestamp, ISO style with a literal Z, into local time
                // as year/month/day hour:minute. If parsing fails, the row shows an empty string
                // rather than the raw value.
                try
                {
                    lModifyTime = DateTimeUtil.changeDateFormat(((EntryItem) mItems.get(aPosition)).mTertiaryText, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm", TimeZone.getDefault());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                aViewHolder.mTextViewTertiaryText.setText(lModifyTime);

                // Remove the slant text style
                aViewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                // Every style property is reset on each bind because holders are reused; a row
                // last bound to an unverified card would otherwise keep its slant and icon.
                aViewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);

                // The default state of unverified icon is gone
                aViewHolder.mImageViewUnverified.setVisibility(View.GONE);
                aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

                // Set the slant text style if the card is unverified
                if (((EntryItem) mItems.get(aPosition)).mIsUnverified == true)
                {
                    // A negative skew slants the glyphs to the right, giving an italic look
                    // without switching typeface.
                    aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);

                    // Set the visibility of unverified icon if the card is unverified
                    aViewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                }

                // Update checkbox state
                aViewHolder.mCheckBoxSelect.setChecked(((EntryItem) mItems.get(aPosition)).mIsChecked);

                // Make the checkbox clickable
                aViewHolder.mCheckBoxSelect.setClickable(true);

                // Keep the CheckBox's state and click event independent of its parent
                aViewHolder.mCheckBoxSelect.setDuplicateParentStateEnabled(false);

                // Set profile image
                Bitmap lBitmap = loadBitmap(aPosition);
                // loadBitmap runs here on the UI thread and returns null on failure or
                // out-of-memory, in which case the no-card placeholder is shown.
                if (lBitmap == null)
                {
                    aViewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }
                else
                {
                    aViewHolder.mImageViewProfile.setImageBitmap(lBitmap);
                }
                break;

            case TYPE_SECTION:
                // Set section name
                String lTmpText = ((SectionItem) mItems.get(aPosition)).mText;
                if (StringUtil.isValid(lTmpText))
                {
                    aViewHolder.mTextViewText.setText(lTmpText);
                }
                else
                {
                    aViewHolder.mTextViewText.setText(R.string.Com_NoName);
                }
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public void setOnItemClickListener(final OnItemClickListener aOnItemClickListener)
    {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Counts section rows at or before the position, minus one, giving the zero-based section
     * index. Example: for rows S,E,E,S,E, position 4 sees sections at 0 and 3 and returns 1;
     * position 0 returns 0. Cost is linear in the position.
     */
    public int positionToSectionPosition(int position)
    {
        int lSectionIndex = -1;
        for (int i = 0; i <= position; i++)
        {
            if (TYPE_SECTION == getItemViewType(i))
            {
                lSectionIndex++;
            }
        }
        return lSectionIndex;
    }

    /**
     * Counts, zero-based, how many rows of the position's type run consecutively up to it; any row
     * of another type resets the count to -1. Example: for rows S,E,E,S,E, position 2 walks -1,0,1
     * and returns 1, the second entry of the first section; a lone section row returns 0.
     */
    public int positionToTypePositionInSection(int position)
    {
        int lTypeIndex = -1;
        int lType = getItemViewType(position);
        for (int i = 0; i <= position; i++)
        {
            if (lType == getItemViewType(i))
            {
                lTypeIndex++;
            }
            else
            {
                lTypeIndex = -1;
            }
        }
        return lTypeIndex;
    }

    @Override
    public void onViewRecycled(MergeContactsAdapter.ViewHolder holder)
    {
        super.onViewRecycled(holder);

        // Drops image references from recycled holders so they do not hold the old bitmap while
        // waiting for reuse; the null checks cover layouts without these views.
        if (holder.mImageViewProfile != null)
        {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if (holder.mImageViewUnverified != null)
        {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    private Bitmap loadBitmap(int aPosition)
    {
        Bitmap lBitmap = null;

        // Catches OutOfMemoryError from loading the thumbnail, so one large image falls back to
        // the placeholder instead of crashing the list.
        try
        {
            lBitmap = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return lBitmap;
    }

    /**
     * Background variant of the thumbnail load: doInBackground runs loadBitmap off the UI thread,
     * and onPostExecute, back on the UI thread, sets the image only when one was loaded.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(MergeContactsAdapter.ViewHolder aViewHolder, int aPosition)
        {
            mViewHolder = aViewHolder;
            mPosition = aPosition;
            // The size is read from the image view's layout params at construction, so it is the
            // declared size, which may be a special constant such as match_parent rather than
            // pixels.
            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams)
        {
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap)
        {
            if (aBitmap != null)
            {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }

            // The holder's map entry is removed when the task finishes, whether or not a bitmap
            // arrived.
            mTaskMap.remove(mViewHolder);
        }
    }
}
