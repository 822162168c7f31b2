/*
 * Turns a list of cards into a flat RecyclerView list of section headers, card entries and one
 * closing end marker, then draws each row by its view type. putItems groups cards either by index
 * letter or by created or modified date, checks each against MainActivity.mUnverifiedCardList, and
 * refills mItems without notifying the RecyclerView, so the view changes only after it is told of
 * the new data. onBindViewHolder fills entry rows with text, an unverified slant and a thumbnail
 * from loadBitmap. It forwards clicks to the registered OnItemClickListener together with the
 * row's index among rows of the same type, taken from positionToTypePosition. Selection
 * highlighting reads MainActivity.mIsCardViewerLayoutExist and mSelectedGroupCardID at bind time.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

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
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class CardHolderAdapter extends RecyclerView.Adapter<CardHolderAdapter.ViewHolder>
{
    /*************************************************************************************************
     * ViewHolder
     ************************************************************************************************/
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Each field is looked up by id in whichever layout onCreateViewHolder inflated, and is
         * null when that layout lacks the id, so binding code must only touch the views that match
         * the row's type.
         */
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewUnverified;
        public final View mViewMarginForIndexer;

        public ViewHolder(View itemView)
        {
            super(itemView);

            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
            mViewMarginForIndexer = itemView.findViewById(R.id.view_MarginForIndexer);
        }
    }

    /*************************************************************************************************
     * Item
     ************************************************************************************************/
    public static class Item
    {
        /**
         * Row kind, also used as the RecyclerView view type: each subclass constructor sets one of
         * TYPE_ENTRY, TYPE_SECTION or TYPE_SECTION_END, while a bare Item keeps 0, which equals
         * TYPE_ENTRY.
         */
        public int mViewType;
    }

    /*************************************************************************************************
     * SectionItem
     ************************************************************************************************/
    public static class SectionItem extends Item
    {
        public String mText;

        public SectionItem(String text)
        {
            mViewType = TYPE_SECTION;
            mText = text;
        }
    }

    /*************************************************************************************************
     * EndSectionItem
     ************************************************************************************************/
    public static class EndSectionItem extends Item
    {
        public EndSectionItem()
        {
            mViewType = TYPE_SECTION_END;
        }
    }

    /*************************************************************************************************
     * EntryItem
     ************************************************************************************************/
    public static class EntryItem extends Item
    {
        public String mCardID;
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        /**
         * Title of the section putItems placed this entry under: an upper-cased letter, a phonetic
         * index, "#", or a date string in date modes, which is not necessarily the card's own
         * letter.
         */
        public String mLetter;
        public boolean mIsUnverified;

        public EntryItem(
                String aCardID,
                String aName,
                String aCompany,
                String aJobTitle,
                String aLetter,
                boolean aIsUnverified)
        {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
            mLetter = aLetter;
            mIsUnverified = aIsUnverified;
        }
    }

    /*************************************************************************************************
     * LoadImageTask
     ************************************************************************************************/
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap>
    {
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition)
        {
            mViewHolder = aViewHolder;
            mPosition = aPosition;
            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        @Override
        protected Bitmap doInBackground(Void... aParams)
        {
            // Runs loadBitmap off the UI thread. It reads mItems at the captured position, so the
            // row there must still be an EntryItem when the task runs.
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap)
        {
            if (aBitmap != null)
            {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }

            // The holder's entry in mTaskMap is dropped even when no bitmap came back, and a null
            // result leaves the view's current image in place.
            mTaskMap.remove(mViewHolder);
        }
    }

    /*************************************************************************************************
     * OnItemClickListener
     ************************************************************************************************/
    public interface OnItemClickListener
    {
        /**
         * aType is the row's view type, aPosition its adapter position and aTypePosition its index
         * among rows of that same type, as positionToTypePosition computed it when the row was
         * bound.
         */
        public void onItemClick(View aView, int aType, int aPosition, int aTypePosition);

        /**
         * The returned value becomes the long-click result, so returning true marks the event as
         * consumed.
         */
        public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition);
    }

    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;
    private List<Item> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Keyed by view holder, so each holder has at most one tracked image task; LoadImageTask
     * removes its own key when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
    private Context mContext;

    public CardHolderAdapter(Context aContext)
    {
        mContext = aContext;
    }

    /**
     * Rebuilds mItems from aCardList, which must already be sorted to match the chosen sort field:
     * a header is emitted only when the title differs from the previous card's, so unsorted input
     * repeats headers. Example: letters A, A, B give Section A, Entry, Entry, Section B, Entry,
     * EndSection. A null list leaves the current items untouched. Cards can be changed along the
     * way: a missing letter becomes "#", and a missing created or modified time is copied from the
     * other.
     */
    public void putItems(LinkedList<CardModel> aCardList)
    {
        if (aCardList == null)
        {
            return;
        }

        // Holding the list's monitor for the whole build stops other code that synchronizes on the
        // same list from changing it mid-iteration.
        synchronized (aCardList)
        {
            int cardSortOrder = AppPreferenceManager.getSortField(mContext);
            int sortLang = CardModelManager.getSortLangFromIndexMode(mContext);
            // A shallow copy of the shared unverified list. It is scanned linearly by id for every
            // card, so the check costs one pass of this list per card.
            LinkedList<CardModel> unverifiedCardList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();
            // Rows go into a separate list first and are copied into mItems only at the end, so an
            // exception part-way through leaves mItems as it was.
            List<Item> cloneItems = new ArrayList<>();

            // Sort fields 0 and 1 group by index letter and fields 2 to 5 by date; any other value
            // yields only the closing EndSectionItem.
            if (cardSortOrder == 0 || cardSortOrder == 1)
            {
                // 以首字母分段

                String lastLetter = "";

                for (CardModel card : aCardList)
                {
                    boolean isUnverified = false;

                    for (CardModel unverifiedCard : unverifiedCardList)
                    {
                        if (card.mID.equals(unverifiedCard.mID))
                        {
                            isUnverified = true;
                            break;
                        }
                    }

                    String currentLetter;

                    if (card.mLetter != null && card.mLetter.length() > 0)
                    {
                        // The section title depends on the index language: most modes just
                        // upper-case the stored letter, mode 2 may map the character through the
                        // phonetic library, and mode 5 may turn the character code into a number.
                        switch (sortLang)
                        {
                            case 1:
                            case 3:
                            case 4:
                            default:
                                currentLetter = card.mLetter.toUpperCase();
                                break;
                            case 2:
                                char letter = card.mLetter.charAt(0);

                                // Only a first character inside this fixed code range goes to
                                // JPFindVoice, which fills getPhonetic using the app's data
                                // directory. Any other character, a return other than 1, or an
                                // empty result falls back to the upper-cased letter.
                                if (letter >= 12353 && letter <= 12435)
                                {
                                    char[] getPhonetic = new char[1025];
                                    char[] ptrChar = new char[1];
                                    ptrChar[0] = card.mLetter.charAt(0);
                                    String getAppPath = mContext.getApplicationInfo().dataDir + File.separator;
                                    int ret = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), (byte) 0);

                                    if (ret == 1)
                                    {
                                        // trim strips the unused zero chars left in the 1025-char
                                        // buffer, because String.trim removes every char at or
                                        // below the space character.
                                        String getJPPhonetic = String.valueOf(getPhonetic).trim();

                                        if (getJPPhonetic != null && getJPPhonetic.length() > 0)
                                        {
                                            // The title is the index character that
                                            // CardModelManager.getHiraganaIndex returns for the
                                            // first phonetic character, as a one-character string.
                                            currentLetter = "" + CardModelManager.getHiraganaIndex(getJPPhonetic.charAt(0));
                                            break;
                                        }
                                        else
                                        {
                                            currentLetter = card.mLetter.toUpperCase();
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        currentLetter = card.mLetter.toUpperCase();
                                        break;
                                    }
                                }
                                else
                                {
                                    currentLetter = card.mLetter.toUpperCase();
                                    break;
                                }
                            case 5:
                                int number = card.mLetter.charAt(0);

                                // Character code 35 or any code above 48 keeps the upper-cased
                                // letter; any other code becomes its decimal value as the title,
                                // so a letter with code 40 gives the section "40".
                                if (number == 35 || number > 48)
                                {
                                    currentLetter = card.mLetter.toUpperCase();
                                }
                                else
                                {
                                    currentLetter = String.valueOf(number);
                                }
                                break;
                        }
                    }
                    else
                    {
                        // A missing letter files the card under "#" and also writes "#" back into
                        // the card, which the letter comparators place last.
                        currentLetter = "#";
                        card.mLetter = "#";
                    }

                    if (!lastLetter.equals(currentLetter))
                    {
                        cloneItems.add(new SectionItem(currentLetter));
                    }

                    lastLetter = currentLetter;

                    // The entry records the section title rather than the card's raw letter.
                    cloneItems.add(new EntryItem(card.mID, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle, currentLetter, isUnverified));
                }
            }
            else if (cardSortOrder == 2 || cardSortOrder == 3 || cardSortOrder == 4 || cardSortOrder == 5)
            {
                // 以新增時間或修改時間排序

                boolean isSortByCreatedTime = false;

                // Fields 2, 3 and 4 group by created time; field 5 groups by modified time.
                if (cardSortOrder == 2 || cardSortOrder == 3 || cardSortOrder == 4)
                {
                    isSortByCreatedTime = true;
                }

                long unixTimeOneDay = 86400000L;
                long unixTimeOneWeek = unixTimeOneDay * 7;
                String DISPLAY_PATTERN = "yyyy.MM.dd";
                String SORT_PATTERN = "yyyy.MM";
                String currentMonth = "";
                long currentTime = 0L;

                try
                {
                    // Today's local midnight is taken as a string, as its "yyyy.MM" month and as a
                    // Unix time in milliseconds. If parsing fails, currentTime stays 0, the loop
                    // below is skipped and only the end marker is added.
                    String currentTimeString = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                    currentMonth = DateTimeUtil.changeDateFormat(currentTimeString, "yyyy-MM-dd'T00:00:00Z'", SORT_PATTERN);
                    currentTime = DateTimeUtil.convertStringToUnixTime(currentTimeString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                String currentSectionTitle = "";
                String modifiedMonth = "";

                if (currentTime > 0L)
                {
                    for (CardModel card : aCardList)
                    {
                        boolean isUnverified = false;

                        for (CardModel unverifiedCard : unverifiedCardList)
                        {
                            if (card.mID.equals(unverifiedCard.mID))
                            {
                                isUnverified = true;
                                break;
                            }
                        }

                        String modifiedTimeString = "";

                        try
                        {
                            // Each missing timestamp is copied from the other one, writing into
                            // the card itself, so either time can be used below.
                            if (card.mCreatedTime == null || card.mCreatedTime.length() == 0)
                            {
                                card.mCreatedTime = card.mModifiedTime;
                            }

                            if (card.mModifiedTime == null || card.mModifiedTime.length() == 0)
                            {
                                card.mModifiedTime = card.mCreatedTime;
                            }

                            // The UTC timestamp is moved to the device time zone and cut to that
                            // day's midnight, so cards group by local calendar day.
                            modifiedTimeString = DateTimeUtil.changeDateFormat(((isSortByCreatedTime) ? (card.mCreatedTime) : (card.mModifiedTime)), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd'T00:00:00Z'", TimeZone.getDefault());
                            // "yyyy-MM-dd..." cut to 7 chars with '-' replaced gives "yyyy.MM",
                            // the SORT_PATTERN form compared with currentMonth. If parsing threw,
                            // modifiedMonth is "#", as for cards without a letter.
                            modifiedMonth = modifiedTimeString.substring(0, 7).replace('-', '.');
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                            modifiedMonth = "#";
                        }

                        // Only cards in the current month can get a per-day header: within the
                        // last seven days each distinct day gets "yyyy.MM.dd", and older ones in
                        // that month get the month header. A card from two days ago that falls in
                        // the previous month still gets a month header, because the week test runs
                        // only inside the current month.
                        if (currentMonth.equalsIgnoreCase(modifiedMonth))
                        {
                            long modifiedTime = 0L;

                            try
                            {
                                // If this parse fails, modifiedTime stays 0, the difference from
                                // today becomes huge and the card goes under the month header.
                                modifiedTime = DateTimeUtil.convertStringToUnixTime(modifiedTimeString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }

                            // Both values are local midnights in milliseconds, so a difference
                            // under seven days means zero to six days ago. A future date gives a
                            // negative difference and also gets the per-day header.
                            if ((currentTime - modifiedTime) < unixTimeOneWeek)
                            {
                                String TimeString = DateTimeUtil.convertUnixTimeToString(modifiedTime, DISPLAY_PATTERN);

                                if (!currentSectionTitle.equals(TimeString))
                                {
                                    cloneItems.add(new SectionItem(TimeString));
                                }

                                currentSectionTitle = TimeString;
                            }
                            else
                            {
                                if (!currentSectionTitle.equals(modifiedMonth))
                                {
                                    cloneItems.add(new SectionItem(modifiedMonth));
                                }

                                currentSectionTitle = modifiedMonth;
                            }
                        }
                        else
                        {
                            if (!currentSectionTitle.equals(modifiedMonth))
                            {
                                cloneItems.add(new SectionItem(modifiedMonth));
                            }

                            currentSectionTitle = modifiedMonth;
                        }

                        cloneItems.add(new EntryItem(card.mID, card.mDisplayName, card.mDisplayCompany, card.mDisplayJobTitle, currentSectionTitle, isUnverified));
                    }
                }
            }

            // The end marker is added after every build from a non-null list, even an empty one,
            // so the list then holds at least one row.
            cloneItems.add(new EndSectionItem());

            // mItems keeps the same list object; it is cleared and refilled rather than replaced.
            mItems.clear();

            for (Item _cloneItems : cloneItems)
            {
                mItems.add(_cloneItems);
            }
        }
    }

    public Item getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return mItems.get(position).mViewType;
    }

    /**
     * Each view type gets its own layout, inflated without attaching to the parent because
     * RecyclerView attaches rows itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = null;

        switch (viewType)
        {
            case TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
                break;
            case TYPE_SECTION_END:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section_end, viewGroup, false);
                break;
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position)
    {
        // The type position is computed once per bind and, like position, is captured by the
        // listeners below, so clicks report the values from this bind.
        final int typePosition = positionToTypePosition(position);

        switch (mItems.get(position).mViewType)
        {
            case TYPE_ENTRY:
                viewHolder.mContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mOnItemClickListener != null)
                        {
                            mOnItemClickListener.onItemClick(v, mItems.get(position).mViewType, position, typePosition);
                        }
                    }
                });
                viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        if (mOnItemClickListener != null)
                        {
                            return mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, typePosition);
                        }
                        else
                        {
                            // With no listener set, a long click is still reported as consumed.
                            return true;
                        }
                    }
                });

                // A row is highlighted only while the card viewer layout exists and this entry's
                // card id matches the selected one. Otherwise the background is set back to white,
                // which a reused holder needs.
                if (MainActivity.mIsCardViewerLayoutExist && ((EntryItem) mItems.get(position)).mCardID.equals(MainActivity.mSelectedGroupCardID))
                {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                }
                else
                {
                    viewHolder.mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                }

                String name = ((EntryItem) mItems.get(position)).mPrimaryText;

                if (StringUtil.isValid(name))
                {
                    viewHolder.mTextViewPrimaryText.setText(name);
                }
                else
                {
                    viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }

                viewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
                viewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);
                // Fonts, slants and the unverified markers are all reset before this row's state
                // is applied, because holders are reused and would otherwise keep a previous row's
                // unverified styling.
                viewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                viewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);
                viewHolder.mImageViewUnverified.setVisibility(View.GONE);
                viewHolder.mViewMarginForIndexer.setVisibility(View.GONE);

                if (((EntryItem) mItems.get(position)).mIsUnverified == true)
                {
                    // A negative skew slants the text to mark an unverified card.
                    viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                    viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                    viewHolder.mViewMarginForIndexer.setVisibility(View.VISIBLE);
                }

                // The thumbnail is loaded synchronously on the UI thread. A null result, including
                // one after an OutOfMemoryError, shows the bg_no_card placeholder.
                Bitmap bitmap = loadBitmap(position);

                if (bitmap == null)
                {
                    viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }
                else
                {
                    viewHolder.mImageViewProfile.setImageBitmap(bitmap);
                }

                break;
            // Section rows only show their title; TYPE_SECTION_END rows have nothing to bind.
            case TYPE_SECTION:
                viewHolder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener)
    {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Counts rows with the same view type from the start up to and including aPosition, starting
     * from -1, so the result is a zero-based index within that type. Example: for Section, Entry,
     * Entry, Section, Entry, position 4 gives 2 and position 3 gives 1. Each call walks the list
     * up to aPosition.
     */
    public int positionToTypePosition(int aPosition)
    {
        int viewType = mItems.get(aPosition).mViewType;
        int typePosition = -1;

        for (int i = 0; i <= aPosition; i++)
        {
            if (viewType == mItems.get(i).mViewType)
            {
                ++typePosition;
            }
        }

        return typePosition;
    }

    /**
     * Clearing both images on recycle drops the holder's references to the previous row's bitmaps.
     */
    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);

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

    /**
     * Casts the row to EntryItem, so aPosition must point at an entry row. The thumbnail is looked
     * up by card id through ImageManager, and an OutOfMemoryError is caught and yields null.
     */
    private Bitmap loadBitmap(int aPosition)
    {
        Bitmap bitmapCard = null;

        try
        {
            bitmapCard = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return bitmapCard;
    }
}
