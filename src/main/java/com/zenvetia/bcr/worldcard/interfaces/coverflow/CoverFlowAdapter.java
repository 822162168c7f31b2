/*
 * Supplies card cover views to an AdapterView through the BaseAdapter contract. putItem turns a
 * list of card models into light entry rows, picking each row's index letter from the sort field
 * and sort language preferences, and swaps them into mItems only after the whole list is built.
 * getView then loads each card's stored image scaled to a cover size fixed from the screen width
 * at construction, or renders a card image from the card's data when no stored image can be
 * loaded. The context must be an Activity, because both the constructor and getView cast it to
 * one.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {

    final public static int TYPE_ENTRY = 0;

    private Context mContext;

    /**
     * Holds only EntryItem objects, which getView relies on when it casts.
     */
    private List<Item> mItems;
    /**
     * Target bitmap size for cover images, fixed once in the constructor and passed to the image
     * loader.
     */
    private int mCoverWidth;
    private int mCoverHeight;

    /**
     * Stored as the row view's tag so that recycled rows skip the id lookups.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView text;
    }

    public static class Item {
        public int mViewType;
    }

    public static class EntryItem extends Item {
        public String mPrimaryText;
        public String mSecondaryText;
        public String mTertiaryText;
        public String mLetter;
        /**
         * Key that getView uses to find the stored image or to query the card.
         */
        public String mCardID;
        public boolean mIsUnverified;

        public EntryItem(String aCardID, String aName, String aCompany, String aJobTitle, String aLetter, boolean aIsUnverified) {
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aName;
            mSecondaryText = aCompany;
            mTertiaryText = aJobTitle;
            mLetter = aLetter;
            mIsUnverified = aIsUnverified;
        }
    }

    public CoverFlowAdapter(Context context) {
        mItems = new ArrayList<Item>();

        mContext = context;

        //Get display info
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width is a fixed fraction of the screen width, truncated and then made even: on a
        // 1080 px wide display 1080 × 0.34375 = 371.25 becomes 371 and then 370, and the height
        // becomes 370 × 7 / 11 ≈ 235.45, truncated to 235.
        mCoverWidth = (int) (size.x * 0.34375f);
        if (mCoverWidth%2 == 1)
            mCoverWidth--;
        //keep width ratio
        mCoverHeight = (int)(mCoverWidth * 7.0f / 11.0f);
    }

    /**
     * Typed form of getItem; getItemCount likewise mirrors getCount.
     */
    public Item getItemCard(int position) {
        return mItems.get(position);
    }

    public int getItemCount() {
        return mItems.size();

    }

    /**
     * A null or empty list clears the rows. Otherwise rows are built in a separate list and copied
     * into mItems at the end, so an exception while building leaves the previous rows in place. A
     * sort field outside 0 to 5 builds nothing and so also clears the rows.
     */
    public void putItem(LinkedList<CardModel> aCardList) {

        if (null != aCardList && aCardList.size() > 0) {
            // Holds the list's monitor during iteration, which only keeps out other code that
            // synchronizes on the same list object.
            synchronized (aCardList) {
                int cardSortOrder = AppPreferenceManager.getSortField(mContext);
                int sortLang = CardModelManager.getSortLangFromIndexMode(mContext);
                List<Item> cloneItems = new ArrayList<Item>();
                String currentLetter;
                boolean isUnverified=false;

                switch (cardSortOrder) {
                    // sorted by name
                    case 0:
                    case 1:


                        for (CardModel it : aCardList) {

                            // A non-empty letter is normalized according to the sort language;
                            // most cases just upper-case it.
                            if (it.mLetter != null && it.mLetter.length() > 0) {
                                switch (sortLang) {
                                    case 1:
                                    case 3:
                                        currentLetter = it.mLetter.toUpperCase();
                                        break;
                                    case 2:
                                        // Japanese: map hiragana to its index letter
                                        char letter = it.mLetter.charAt(0);

                                        // Only a hiragana first character goes through the native
                                        // phonetic lookup; any other character is upper-cased.
                                        if (letter >= 'ぁ' && letter <= 'ん') {
                                            String getJPPhonetic;
                                            char[] ptrChar = new char[1];
                                            // One input character and a 1025-char output buffer
                                            // for the native call, which also receives the app's
                                            // data directory path as bytes.
                                            char[] getPhonetic = new char[1024 + 1];

                                            ptrChar[0] = it.mLetter.charAt(0);

                                            String getAppPath = mContext.getApplicationInfo().dataDir
                                                    + File.separator;
                                            int ret = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic,
                                                    getAppPath.getBytes(), (byte) 0);
                                            // The buffer is read only when the call returns 1.
                                            // String.valueOf copies the whole array, and trim
                                            // strips the unused trailing zero chars along with
                                            // spaces, so an empty result falls back to the
                                            // upper-cased letter, as does any other return value.
                                            // Otherwise the first phonetic char is mapped through
                                            // getHiraganaIndex.
                                            if (ret == 1) {
                                                getJPPhonetic = String.valueOf(getPhonetic).trim();
                                                if (getJPPhonetic.length() > 0)
                                                    getJPPhonetic = "" + CardModelManager.getHiraganaIndex(getJPPhonetic.charAt(0));
                                                else
                                                    getJPPhonetic = it.mLetter.toUpperCase();
                                            }
                                            else
                                                getJPPhonetic = it.mLetter.toUpperCase();

                                            currentLetter = getJPPhonetic;
                                        } else
                                            currentLetter = it.mLetter.toUpperCase();
                                        break;
                                    case 4:
                                        currentLetter = it.mLetter.toUpperCase();
                                        break;
                                    case 5:
                                        // The first char code decides: 35, or any code above 48,
                                        // keeps the upper-cased letter, while any other code
                                        // becomes its decimal number as text, e.g. a char code of
                                        // 40 gives "40".
                                        int number = it.mLetter.charAt(0);

                                        if (number == 35 || number > 48)
                                            currentLetter = it.mLetter.toUpperCase();
                                        else
                                            currentLetter = String.valueOf(number);
                                        break;
                                    default:
                                        currentLetter = it.mLetter.toUpperCase();
                                        break;
                                }
                            } else {
                                // The card model itself is changed to "#" here, not only the row
                                // built from it.
                                currentLetter = "#";
                                it.mLetter = "#";
                            }

                            cloneItems.add(new EntryItem(it.mID, it.mDisplayName, it.mDisplayCompany, it.mDisplayJobTitle, currentLetter, isUnverified));
                        }
                        break;
                    // sorted by date
                    case 2:
                    case 3:
                    case 4:
                    case 5:


                        for (CardModel it : aCardList) {
                            // Date orders use no index letter, so each row gets an empty letter
                            // and the unverified flag false.
                            cloneItems.add(new EntryItem(it.mID, it.mDisplayName, it.mDisplayCompany, it.mDisplayJobTitle, "", false));
                        }
                        break;
                    default:
                        break;
                }
                mItems.clear();
                for (Item ptr : cloneItems) {
                    mItems.add(ptr);
                }
            }
        } else {
            mItems.clear();
        }
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int pos) {
        return mItems.get(pos);
    }

    /**
     * Ids are positions, so they change whenever putItem rebuilds the rows in a different order.
     */
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Reuses convertView when one is given; a new row is inflated without a parent and its label
     * is hidden, though the label text is still set below on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            //Layout background imageview
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflator.inflate(R.layout.item_coverflow, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.text = (TextView) rowView.findViewById(R.id.label);
            viewHolder.text.setVisibility(View.GONE);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.image);

            rowView.setTag(viewHolder);



        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The cast holds because putItem adds only EntryItem rows.
        String cardId = ((EntryItem) mItems.get(position)).mCardID;
        String pathCardImage = ImageManager.getCardImagePath(cardId, true);
        Bitmap coverCardbmp = null;

        // The stored image is loaded at the cover size only if its file exists; a missing file and
        // a failed load both leave the bitmap null and fall through to the rendered image.
        if (FileUtil.isFileExists(pathCardImage)) {
            coverCardbmp = BitmapUtil.loadClearBitmapForCoverFlow(pathCardImage, mCoverWidth, mCoverHeight);
        }
        if (coverCardbmp == null) {
            // Queries the card by id and renders a card image from its data with the Activity's
            // layout inflater.
            CardModel card = Card.queryCompletedCard(mContext, cardId);
            coverCardbmp = ImageManager.createFakeCardImage(mContext, ((Activity) mContext).getLayoutInflater(),
                    card, true);
            holder.image.setImageBitmap(coverCardbmp);
        } else {
            holder.image.setImageBitmap(coverCardbmp);
        }

        holder.text.setText(((EntryItem) mItems.get(position)).mPrimaryText);

        return rowView;
    }
}
