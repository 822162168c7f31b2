/*
 * Turns a list of card models into a flat list of date section headers and contact entries, and
 * binds those rows to a RecyclerView. putItems walks the cards in the order given and derives a
 * section key from each card's last action time relative to today. It adds a header only when that
 * key changes, so the caller's ordering decides how rows are grouped. Binding reads state from the
 * hosting RecentContactsActivity: the selected card ID, whether the card viewer layout exists, and
 * the shared list of unverified contacts. Clicks go to a single OnItemClickListener with both the
 * adapter position and the position among rows of the same type.
 */
package com.zenvetia.bcr.worldcard.interfaces.recentcontacts;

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
import com.zenvetia.bcr.worldcard.activities.RecentContactsActivity;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class RecentContactsAdapter extends RecyclerView.Adapter<RecentContactsAdapter.ViewHolder> {

    private static final String TAG = RecentContactsAdapter.class.getSimpleName();

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Rows in display order, mixing SectionItem and EntryItem instances; rebuilt by putItems and
     * read by every binding and lookup method.
     */
    private List<Item> mItems = new ArrayList<>();
    /**
     * Maps a view holder to an image task for it; LoadImageTask removes its own entry when it
     * finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();

    /**
     * View type codes stored in each Item's mViewType and returned by getItemViewType;
     * onCreateViewHolder and onBindViewHolder switch on them.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    public interface OnItemClickListener {
        /**
         * aItemPosition is the adapter position; aTypePosition is the index among rows of the same
         * view type, as computed by positionToTypePosition.
         */
        void onItemClick(View v, int aViewType, int aItemPosition, int aTypePosition);

        boolean onItemLongClick(View v, int aViewType, int aItemPosition, int aTypePosition);
    }

    public static class Item {
        public int mViewType;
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
        /**
         * Passed to CardModelManager.getActionResourceID during binding to pick the action icon.
         */
        public int mLastAction;

        public EntryItem(
                String aCardID,
                String aName,
                String aCompany,
                String aJobTitle,
                int aLastAction
        ) {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
            mLastAction = aLastAction;
        }
    }

    /**
     * Holds the views of both layouts; findViewById returns null for ids a layout lacks, so entry
     * fields are null in section rows. mContainer is used for every row, so both layouts need
     * frameLayout_Container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewActionIcon;
        public final FrameLayout mImageViewActionButton;
        public final ImageView mImageViewUnverified;

        public ViewHolder(View itemView) {
            super(itemView);

            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewActionIcon = (ImageView) itemView.findViewById(R.id.imageView_ActionIcon);
            mImageViewActionButton = (FrameLayout) itemView.findViewById(R.id.frameLayout_ActionButton);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
        }
    }

    public RecentContactsAdapter(Context aContext, LinkedList<CardModel> aCardList) {
        this.mContext = aContext;
        putItems(aCardList);
    }

    /**
     * Replaces all rows, and a null list leaves the adapter empty; an attached RecyclerView still
     * has to be notified by the caller. Example with today 2016-12-25: a card last acted on
     * 2016-12-22 is in the current month and under a week old, so it gets header 2016.12.22. One
     * from 2016-12-10 is in the current month but older, so it gets header 2016.12. One from
     * 2016-11-30 gets header 2016.11.
     */
    public void putItems(LinkedList<CardModel> aCardList) {
        mItems.clear();
        if (aCardList != null) {
            List<Item> cloneItems = new ArrayList<>();

            // e.g. 2016-12-25T00:00:00Z

            long unixTimeOneDay = 24 * 60 * 60 * 1000;
            // One week in milliseconds, the cutoff between per-day and per-month headers within
            // the current month.
            long unixTimeOneWeek = unixTimeOneDay * 7;

            String DISPLAY_PATTERN = "yyyy.MM.dd";
            String SORT_PATTERN = "yyyy.MM";

            long currentTime = 0;
            String curString = "";
            String currentMonth = "";
            // Key of the last header added. A new SectionItem is added only when a card's key
            // differs, so consecutive cards with equal keys share one header, while a key that
            // reappears after a different one gets a second header.
            String currentSection = "";
            try {
                // Today's date at the start of the day, its year.month key, and its Unix time in
                // milliseconds. If any parse fails, currentTime stays 0 and the loop below adds no
                // rows at all.
                curString = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                currentMonth = DateTimeUtil.changeDateFormat(curString, "yyyy-MM-dd'T00:00:00Z'", SORT_PATTERN);
                currentTime = DateTimeUtil.convertStringToUnixTime(curString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String lastActionMonth = "";
            for (CardModel card : aCardList) {
                if (currentTime > 0) {
                    String lastActionTime = "";
                    String displayDate = "";

                    long lastActionTimeUnix = 0;
                    try {
                        // Reduces the card's UTC timestamp to a day-only string for the default
                        // time zone, as the arguments request, so age is measured in whole days
                        // from today's start. If a conversion throws, values not yet assigned keep
                        // their earlier contents: lastActionMonth from the previous card,
                        // lastActionTimeUnix 0.
                        lastActionTime = DateTimeUtil.changeDateFormat(card.mLastActionTime,
                                "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"),
                                "yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                        lastActionMonth = DateTimeUtil.changeDateFormat(lastActionTime, "yyyy-MM-dd'T00:00:00Z'", SORT_PATTERN);
                        lastActionTimeUnix = DateTimeUtil.convertStringToUnixTime(lastActionTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only cards in the current month can get a per-day header; cards from any
                    // other month get a yyyy.MM header.
                    if (currentMonth.equalsIgnoreCase(lastActionMonth)) {
                        if (currentTime - lastActionTimeUnix < unixTimeOneWeek) {
                            displayDate = DateTimeUtil.convertUnixTimeToString(lastActionTimeUnix, DISPLAY_PATTERN);
                            if (!currentSection.equals(displayDate)) {
                                cloneItems.add(new SectionItem(displayDate));
                            }
                            currentSection = displayDate;
                        } else {
                            if (!currentSection.equals(lastActionMonth)) {
                                cloneItems.add(new SectionItem(lastActionMonth));
                            }
                            currentSection = lastActionMonth;
                        }
                    } else {
                        if (!currentSection.equals(lastActionMonth)) {
                            cloneItems.add(new SectionItem(lastActionMonth));
                        }
                        currentSection = lastActionMonth;
                    }
                    // Each card adds one entry, placed after its header, whenever today's date
                    // parsed.
                    cloneItems.add(new EntryItem(card.mID, card.mDisplayName, card.mDisplayCompany,
                            card.mDisplayJobTitle,
                            card.mLastAction));
                }
            }

            // Rows are built in a separate list and copied into mItems only at the end.
            mItems.clear();
            for (Item ptr : cloneItems) {
                mItems.add(ptr);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public RecentContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        // Only TYPE_ENTRY and TYPE_SECTION inflate a layout; any other type leaves v null.
        switch (viewType) {
            case TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Computed once per bind and captured together with position by both listeners, so a click
        // reports the values from the last bind of this holder.
        final int typePosition = positionToTypePosition(position);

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

        switch (mItems.get(position).mViewType) {
            case TYPE_ENTRY:
                // mContext must be a RecentContactsActivity or the cast throws. The row is
                // highlighted only while the card viewer layout exists and its selected card ID
                // matches this entry.
                if (((RecentContactsActivity) mContext).mIsCardViewerLayoutExist &&
                        ((RecentContactsActivity) mContext).mSelectedGroupCardID
                                .equals(((EntryItem) mItems.get(position)).mCardID)) {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.background_ListView_Item_Selected));
                } else {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.white));
                }

                String primaryText = ((EntryItem) mItems.get(position)).mPrimaryText;
                // Names that StringUtil.isValid rejects show the Com_NoName string instead.
                if (StringUtil.isValid(primaryText)) {
                    viewHolder.mTextViewPrimaryText
                            .setText(primaryText);
                } else {
                    viewHolder.mTextViewPrimaryText
                            .setText(R.string.Com_NoName);
                }
                viewHolder.mTextViewSecondaryText.setText(
                        ((EntryItem) mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(
                        ((EntryItem) mItems.get(position)).mTertiaryText);

                // Resets typeface, fake bold and skew on every bind because holders are recycled;
                // without this, an entry bound after an unverified one would keep its slanted
                // text.
                viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

                // An entry found by card ID in the activity's unverified list gets text skewed by
                // -0.25 and the unverified badge; the loop stops at the first match.
                viewHolder.mImageViewUnverified.setVisibility(View.GONE);
                for (CardModel card : RecentContactsActivity.mUnverifiedContactsList) {
                    if (((EntryItem) mItems.get(position)).mCardID.equals(card.mID)) {
                        viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                        viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                        viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                        viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                // Loads the thumbnail on the binding thread; a null result, including after a
                // caught OutOfMemoryError, shows the bg_no_card placeholder.
                Bitmap bitmap = loadBitmap(position);
                if (bitmap == null) {
                    viewHolder.mImageViewProfile
                            .setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                } else {
                    viewHolder.mImageViewProfile.setImageBitmap(bitmap);
                }

                viewHolder.mImageViewActionIcon.setImageResource(
                        CardModelManager.getActionResourceID(((EntryItem) mItems.get(position)).mLastAction)
                );

                viewHolder.mImageViewActionButton.setVisibility(View.VISIBLE);
                // The action button stays visible but not clickable, so it does not claim the taps
                // that the container's listeners handle.
                viewHolder.mImageViewActionButton.setClickable(false);

                break;
            case TYPE_SECTION:
                viewHolder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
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

    /**
     * Counts rows of the same view type from index 0 through aPosition, starting at -1 so the
     * first match is 0. For rows [section, entry, entry, section, entry], position 4 gives 2, the
     * third entry.
     */
    public int positionToTypePosition(int aPosition) {
        int thisItemViewType = mItems.get(aPosition).mViewType;
        int typePosition = -1; // Initial typePosition -1
        for (int i = 0; i <= aPosition; i++) {
            if (thisItemViewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }
        return typePosition;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the images so a recycled holder stops referencing the bound bitmaps; the null
        // checks cover holders whose layout lacks these views.
        if (holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }

        if (holder.mImageViewUnverified != null) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    /**
     * Loads a thumbnail off the main thread for one holder and position and sets it only when
     * non-null. It then drops the holder's entry from mTaskMap. The profile view's layout width
     * and height are read at construction.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {

            this.mViewHolder = aViewHolder;
            this.mPosition = aPosition;
            this.mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            this.mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams) {
            // Reads mItems by the position given at construction, so that position must still hold
            // an EntryItem when the task runs.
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

    /**
     * aPosition must hold an EntryItem or the cast throws. Returns whatever ImageManager gives, or
     * null when an OutOfMemoryError is caught and logged.
     */
    private Bitmap loadBitmap(int aPosition) {
        Bitmap bitmapCard = null;
        try {
            bitmapCard = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmapCard;
    }
}
