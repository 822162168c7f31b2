/*
 * Backs a RecyclerView list of favorite cards. putItems turns CardModel objects into EntryItem
 * rows, flags each one found in MainActivity's unverified list, and ends the list with one
 * section-end row; the adapter then binds each row by its view type. Row clicks and long clicks go
 * to an OnItemClickListener with both the list position and the index among rows of the same type.
 * Each entry's action button runs the card's preferred phone, SMS, email or map action through
 * Card and ActionManager. A long press opens a PopupSheet that rewrites that preference; mCardID
 * and mPopupSheet are shared between that sheet's callback and every later bind, which dismisses
 * the sheet once the chosen card is gone.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.PopupSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    // View type : The constants for view type and entry type.
    public static final int TYPE_ENTRY = 0;
    /**
     * Each Item subclass stores one of these in mViewType from its constructor. getItemViewType
     * hands that value to onCreateViewHolder, which picks the matching layout for it.
     */
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_SECTION_END = 2;

    /**
     * Used for resources, toasts and the Card queries. The popup sheet callback also casts it to
     * MainActivity, so the reload path needs a MainActivity here.
     */
    private Context mContext = null;

    /**
     * Adapter positions index straight into this list, so its order is the on-screen order.
     * putItems replaces its contents.
     */
    private List<Item> mItems = new ArrayList<>();

    /**
     * While this is null, row clicks do nothing and row long clicks return false.
     */
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Maps a view holder to its image task. LoadImageTask removes its own entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();

    // PopupSheet for favorite action.
    private PopupSheet mPopupSheet = null;
    /**
     * ID of the card whose action sheet was last opened by a long press. The sheet callback reads
     * it later, and each bind checks it. An empty string means it was cleared after that card
     * vanished.
     */
    private String mCardID = null;

    // LOG:
    private static final String TAG = "CardHolderAdapter";

    // [Constructors]
    // Constructor.
    public FavoritesAdapter(final Context aContext) {
        // Starts with no rows until putItems is called.
        mContext = aContext;
    }

    // Constructor.
    public FavoritesAdapter(final Context aContext, final LinkedList<CardModel> aCardList) {
        mContext = aContext;
        // Fills the rows at construction time, with the same null handling as putItems.
        putItems(aCardList);
    }

    // [Public methods]
    // The interface for put item.
    public void putItems(final LinkedList<CardModel> aCardList) {
        // A null list leaves the current rows untouched; an empty list still produces one row, the
        // section end.
        if (aCardList != null) {
            // Iterates over a shallow copy of the shared unverified list, so changes made to
            // MainActivity's list during the scan do not affect this loop.
            LinkedList<CardModel> unverifiedCardList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();
            List<Item> items = new ArrayList<>();
            for (CardModel card : aCardList) {
                boolean isUnverified = false;
                // Linear match by card ID; a card counts as unverified if any entry in the copy
                // has the same mID.
                for (CardModel unCard : unverifiedCardList) {
                    if (card.mID.equals(unCard.mID)) {
                        isUnverified = true;
                        break;
                    }
                }
                // Each row copies the display fields, the preferred action and the unverified flag
                // from the card at build time. Later changes to the CardModel are not seen until
                // putItems runs again.
                items.add(new EntryItem(
                        card.mID,
                        card.mDisplayName,
                        card.mDisplayCompany,
                        card.mDisplayJobTitle,
                        card.mPrefAction,
                        isUnverified));
            }
            // The end row always comes last, so the row count is the card count plus one; for
            // example, three favorites give four rows.
            items.add(new EndSectionItem());
            // The new rows are built in a separate list first, so an exception while building,
            // such as from a null mID, leaves mItems as it was.
            mItems.clear();
            for(Item item : items) {
                mItems.add(item);
            }
        }
    }

    // The interface for get item.
    public Item getItem(int aPosition) {
        // Returns the row at a raw adapter position; the caller casts it by checking mViewType.
        return mItems.get(aPosition);
    }

    @Override
    public int getItemViewType(int aPosition) {
        // Reports the row's stored type, which RecyclerView passes back to onCreateViewHolder when
        // it needs a new holder.
        return mItems.get(aPosition).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        View v = null;
        // Each of the three types inflates its own layout without attaching it, since RecyclerView
        // attaches the view itself.
        switch (aViewType) {
            case TYPE_ENTRY:
                v = LayoutInflater.from(aParent.getContext())
                                    .inflate(R.layout.item_cardholder_entry, aParent, false);
                break;
            case TYPE_SECTION:
                v = LayoutInflater.from(aParent.getContext())
                                    .inflate(R.layout.item_cardholder_section, aParent, false);
                break;
            case TYPE_SECTION_END:
                v = LayoutInflater.from(aParent.getContext())
                                    .inflate(R.layout.item_cardholder_section_end, aParent, false);
                break;
        }
        // The holder looks up every known id, whatever the layout.
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder aViewHolder, final int aPosition) {
        // The listeners capture the position at bind time. If rows shift without a rebind, a click
        // reports that older position.
        aViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(
                            aView,
                            mItems.get(aPosition).mViewType,
                            aPosition,
                            positionToTypePosition(aPosition));
                }
            }
        });
        aViewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View aView) {
                if (mOnItemClickListener != null) {
                    // The listener's result is returned to the framework, so true consumes the
                    // long press.
                    return mOnItemClickListener.onItemLongClick(
                            aView,
                            mItems.get(aPosition).mViewType,
                            aPosition,
                            positionToTypePosition(aPosition)
                    );
                }
                return false;
            }
        });
        // Only entry and section rows fill in content; the end row just keeps the click listeners
        // set above.
        switch (mItems.get(aPosition).mViewType) {
            case TYPE_ENTRY:
                // The highlight is only used when the card viewer layout is present. In that case
                // the row whose card ID equals the selected favorite gets the selected colour, and
                // every other row is reset to white.
                if (MainActivity.mIsCardViewerLayoutExist) {
                    if (((EntryItem) mItems.get(aPosition)).mCardID.equals(MainActivity.mSelectedFavoriteCardID)) {
                        aViewHolder.mContainer.setBackgroundColor(
                                mContext.getResources().getColor(R.color.background_ListView_Item_Selected));
                    } else {
                        aViewHolder.mContainer.setBackgroundColor(
                                mContext.getResources().getColor(R.color.white));
                    }
                } else {
                    aViewHolder.mContainer.setBackgroundColor(
                            mContext.getResources().getColor(R.color.white));
                }
                // A name that fails StringUtil.isValid shows the no-name string instead.
                String name = ((EntryItem) mItems.get(aPosition)).mPrimaryText;
                if (StringUtil.isValid(name)) {
                    aViewHolder.mTextViewPrimaryText.setText(name);
                } else {
                    aViewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
                }
                aViewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(aPosition)).mSecondaryText);
                aViewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(aPosition)).mTertiaryText);
                // Holders are reused across rows, so style changes made for an unverified row are
                // reset here before this row's own state is applied.
                aViewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
                aViewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
                aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
                aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
                aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);

                // The icon is hidden first for the same reuse reason, and only shown again for an
                // unverified card.
                aViewHolder.mImageViewUnverified.setVisibility(View.GONE);
                if (((EntryItem) mItems.get(aPosition)).mIsUnverified) {
                    // A skew of -0.25 slants the text of all three lines, which marks the row as
                    // unverified together with the icon.
                    aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
                    aViewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
                }

                // Show card image.
                final Bitmap bitmapCard = loadBitmap(aPosition);
                // loadBitmap runs on the binding thread and returns null both when no thumbnail is
                // found and after an OutOfMemoryError. Either case shows the placeholder drawable.
                if (bitmapCard != null) {
                    aViewHolder.mImageViewProfile.setImageBitmap(bitmapCard);
                } else {
                    aViewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }

                // Show action icon.
                aViewHolder.mImageViewActionIcon.setImageResource(
                        CardModelManager.getActionResourceID(((EntryItem) mItems.get(aPosition)).mPrefAction));
                // Its word: the preference is 1 to 4 here (queryFavoritesInOrder reports 0 as 1).
                ((TextView) aViewHolder.mImageViewActionButton.findViewById(R.id.textView_ActionWord)).setText(
                        mContext.getResources().getStringArray(R.array.favorite_action_words)[((EntryItem) mItems.get(aPosition)).mPrefAction - 1]);
                // With a preference of 2, for example, the word comes from index 1 of
                // favorite_action_words.
                aViewHolder.mImageViewActionButton.setVisibility(View.VISIBLE);

                // Action button.
                if (aPosition == 0) {
                    // Position 0 gets the tips id; other rows get the layout's id back.
                    aViewHolder.mImageViewActionButton.setId(R.id.tips_favoritesholder_action_button);
                } else {
                    // Because the holder is reused, the tips id must be put back to the layout id
                    // whenever this holder is bound away from position 0.
                    aViewHolder.mImageViewActionButton.setId(R.id.frameLayout_ActionButton);
                }
                // The click handler reads the row again at click time, through the captured
                // position, rather than keeping a copy from bind time.
                aViewHolder.mImageViewActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        // A preference of 0 means no action is set, and the click does nothing.
                        final int pref_action = ((EntryItem) mItems.get(aPosition)).mPrefAction;
                        if (pref_action != 0) {
                            // A deleted card only shows a toast. A card that exists but whose
                            // completed model comes back null does nothing at all.
                            if (Card.queryCardExist(
                                    ((EntryItem) mItems.get(aPosition)).mCardID, 1)) {
                                CardModel card = Card.queryCompletedCard(
                                        mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
                                // Each branch first checks that the needed field list is non-empty
                                // and shows a toast if it is not. Otherwise it records the last
                                // action before starting the intent. A preference that matches no
                                // case does nothing.
                                if (card != null) {
                                    // Do action only if this card exist.
                                    switch (pref_action) {
                                        case CardFieldDefs.PREF_ACTION.PHONE_CALL:
                                            if (card == null || card != null && card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() <= 0) {
                                                Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                            } else {
                                                // Do update last action.
                                                Card.updateLastAction(((EntryItem) mItems.get(aPosition)).mCardID, pref_action);
                                                // Dials the first normalized phone value on the
                                                // card.
                                                ActionManager.doActionIntentPhone(
                                                        mContext,
                                                        card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).get(0).mValue);
                                            }
                                            break;
                                        case CardFieldDefs.PREF_ACTION.SMS:
                                            if (card == null || card != null && card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() <= 0) {
                                                Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                            } else {
                                                // The subtypes are passed in this order (mobile,
                                                // iPhone, work, home, main, Google Voice) for the
                                                // lookup to pick the number to message.
                                                String phone = Card.queryActionFieldValuesByPriority(
                                                        mContext,
                                                        ((EntryItem) mItems.get(aPosition)).mCardID,
                                                        CardFieldDefs.PREF_ACTION.SMS,
                                                        CardFieldDefs.SUBTYPE.PHONE.MOBILE,
                                                        CardFieldDefs.SUBTYPE.PHONE.IPHONE,
                                                        CardFieldDefs.SUBTYPE.PHONE.WORK,
                                                        CardFieldDefs.SUBTYPE.PHONE.HOME,
                                                        CardFieldDefs.SUBTYPE.PHONE.MAIN,
                                                        CardFieldDefs.SUBTYPE.PHONE.GOOGLE_VOICE);
                                                // The card may have phones and still return no valid
                                                // number for these subtypes; that case shows the
                                                // no-phone toast.
                                                if (StringUtil.isValid(phone)) {
                                                    // Do update last action.
                                                    Card.updateLastAction(((EntryItem) mItems.get(aPosition)).mCardID, pref_action);
                                                    ActionManager.doActionIntentSMS(mContext, phone);
                                                } else {
                                                    Toast.makeText(mContext, R.string.Tip_NoPhone, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                            break;
                                        case CardFieldDefs.PREF_ACTION.EMAIL:
                                            if (card == null || card != null && card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() <= 0) {
                                                Toast.makeText(mContext, R.string.Tip_NoEmail, Toast.LENGTH_LONG).show();
                                            } else {
                                                // Do update last action.
                                                Card.updateLastAction(((EntryItem) mItems.get(aPosition)).mCardID, pref_action);
                                                // Uses the first normalized email value.
                                                ActionManager.doActionIntentEmail(mContext, card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).get(0).mValue);
                                            }
                                            break;
                                        case CardFieldDefs.PREF_ACTION.MAP:
                                            if (card == null || card != null && card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() <= 0) {
                                                Toast.makeText(mContext, R.string.Tip_NoAddress, Toast.LENGTH_LONG).show();
                                            } else {
                                                // Do update last action.
                                                Card.updateLastAction(((EntryItem) mItems.get(aPosition)).mCardID, pref_action);
                                                // Builds the map query from the data of the first
                                                // normalized address.
                                                ActionManager.doActionIntentAddress(
                                                        mContext,
                                                        CardModelManager.getMapSearchableAddress(card.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).get(0).mData));
                                            }
                                            break;
                                    }
                                }
                            } else {
                                // Card is deleted.
                                Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // The row's card ID is stored in the shared field, so the sheet callback, which
                // may fire later, acts on the card that was long-pressed.
                aViewHolder.mImageViewActionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View aView) {
                        // Show the sheet for choosing the favorite action.
                        mCardID = ((EntryItem) mItems.get(aPosition)).mCardID;
                        // Icons and words are given in the same order: phone, SMS, email, map. The
                        // callback maps the picked position back to a preference in that same
                        // order.
                        mPopupSheet = new PopupSheet(
                                mContext, FavoritesFragment.mLayoutInflater,
                                new int[]{
                                        CardModelManager.getActionResourceID(CardFieldDefs.PREF_ACTION.PHONE_CALL),
                                        CardModelManager.getActionResourceID(CardFieldDefs.PREF_ACTION.SMS),
                                        CardModelManager.getActionResourceID(CardFieldDefs.PREF_ACTION.EMAIL),
                                        CardModelManager.getActionResourceID(CardFieldDefs.PREF_ACTION.MAP)},
                                mContext.getResources().getStringArray(R.array.favorite_action_words),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> aAdapterView, View aView,
                                                            int aItemPosition, long aId) {
                                        // The card may have been deleted while the sheet was open,
                                        // so existence is checked again before writing.
                                        if (Card.queryCardExist(mCardID, 1)) {
                                            // For example, picking the third entry (position 2)
                                            // stores the email preference.
                                            switch (aItemPosition) {
                                                case 0:
                                                    Card.updateFavoritePref(mCardID, CardFieldDefs.PREF_ACTION.PHONE_CALL);
                                                    break;
                                                case 1:
                                                    Card.updateFavoritePref(mCardID, CardFieldDefs.PREF_ACTION.SMS);
                                                    break;
                                                case 2:
                                                    Card.updateFavoritePref(mCardID, CardFieldDefs.PREF_ACTION.EMAIL);
                                                    break;
                                                case 3:
                                                    Card.updateFavoritePref(mCardID, CardFieldDefs.PREF_ACTION.MAP);
                                                    break;
                                            }
                                            // Do reload only if not during reloading.
                                            if (!MainActivity.mIsReloading) {
                                                // The flag is set before the call, so a second pick
                                                // during a reload does not start another.
                                                MainActivity.mIsReloading = true;
                                                ((MainActivity) mContext).reloadCardHolders(true, false, true, false);
                                            }
                                        } else {
                                            Toast.makeText(mContext, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                        }
                                        // The sheet is dismissed after every pick, whether or not
                                        // the card still existed.
                                        if (mPopupSheet != null && mPopupSheet.isShowing()) {
                                            mPopupSheet.dismiss();
                                        }
                                    }
                                });
                        // Shows the sheet anchored to the long-pressed button.
                        mPopupSheet.show(aView);
                        // Returning true consumes the long press, so the button's click handler
                        // does not also run on release.
                        return true;
                    }
                });
                break;
            case TYPE_SECTION:
                // Section rows only set their label text.
                aViewHolder.mTextViewText.setText(((SectionItem) mItems.get(aPosition)).mText);
                break;
            case TYPE_SECTION_END:
                break;
        }

        // Every bind while a sheet card is recorded checks that the card still exists, using 1 and
        // then 2 as the second argument. The first failed check clears the ID and dismisses any
        // open sheet.
        if (mCardID != null && mCardID.length() > 0) {
            if (!Card.queryCardExist(mCardID, 1)) {
                // Clearing to an empty string makes both length checks skip on later binds, so the
                // queries stop until another long press.
                mCardID = "";
                if (mPopupSheet != null) {
                    mPopupSheet.dismiss();
                }
            }
        }

        if (mCardID != null && mCardID.length() > 0) {
            if (!Card.queryCardExist(mCardID, 2)) {
                mCardID = "";
                if (mPopupSheet != null) {
                    mPopupSheet.dismiss();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Includes the trailing end row.
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Returns the zero-based index of a row among rows of its own type. With rows [section, entry,
     * entry, section, entry], position 4 counts entries at 1, 2 and 4 and returns 2, and position
     * 3 returns 1.
     */
    public int positionToTypePosition(int aPosition) {
        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;
        // Starts from -1 and counts every row of the same type up to and including the given
        // position, so the row itself brings the count up to at least 0.
        for(int i = 0; i <= aPosition; ++i)
            if(viewType == mItems.get(i).mViewType)
                typePosition++;
        return typePosition;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Drops the images held by a recycled holder so that its thumbnail bitmap is no longer
        // referenced while it waits for reuse.
        super.onViewRecycled(holder);
        if (holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
        if (holder.mImageViewUnverified != null) {
            holder.mImageViewUnverified.setImageDrawable(null);
            holder.mImageViewUnverified.setImageBitmap(null);
        }
    }

    // [Private methods]
    // Load the card thumbnail.
    private Bitmap loadBitmap(int aPosition) {
        Bitmap bitmapCard = null;
        try {
            // Loads the thumbnail for the row's card ID; the row at this position must be an
            // EntryItem for the cast to work.
            bitmapCard = ImageManager.loadThumbnailForLayout(
                    mContext, ((EntryItem) mItems.get(aPosition)).mCardID);
        }
        catch (OutOfMemoryError e) {
            // Running out of memory is reported and turned into a null result, so the caller shows
            // the placeholder instead.
            e.printStackTrace();
        }
        return bitmapCard;
    }

    // [Inner class]
    // Item class.
    public static class Item
    {
        /**
         * Set by each subclass constructor to one of the TYPE_ constants.
         */
        public int mViewType;
    }

    // Entry item class.
    public static class EntryItem extends Item {

        /**
         * Row data copied from a CardModel by putItems. mPrimaryText holds the display name,
         * mSecondaryText the company and mTertiaryText the job title.
         */
        public String mCardID = null;
        public String mPrimaryText = null;
        public String mSecondaryText = null;
        public String mTertiaryText = null;
        /**
         * The action button ignores 0, and the bind code uses mPrefAction - 1 to index the action
         * words.
         */
        public int mPrefAction;
        /**
         * True when putItems found this card ID in MainActivity's unverified list.
         */
        public boolean mIsUnverified = false;

        public EntryItem(String aCardID, String aPrimaryText, String aSecondaryText, String aTertiaryText,
                         int aPrefAction, boolean aIsUnverified){
            mViewType = TYPE_ENTRY;
            mCardID = aCardID;
            mPrimaryText = aPrimaryText;
            mSecondaryText = aSecondaryText;
            mTertiaryText = aTertiaryText;
            mPrefAction = aPrefAction;
            mIsUnverified = aIsUnverified;
        }
    }

    // Section item class.
    public static class SectionItem extends Item {

        public String mText = null;

        public SectionItem(final String aText)
        {
            // A labelled section row; putItems builds none, but onBindViewHolder fills in its text
            // when one is present.
            mViewType = TYPE_SECTION;
            mText = aText;
        }
    }

    // Section end item class
    public static class EndSectionItem extends Item {

        public EndSectionItem()
        {
            // Marks the end of the list; putItems adds exactly one, as the last row.
            mViewType = TYPE_SECTION_END;
        }
    }

    // LoadImage asyncTask
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Loads a row's thumbnail with loadBitmap off the main thread and sets it on the holder's
         * profile image when the load is done.
         */
        private ViewHolder mViewHolder = null;
        private int mPosition = 0;
        private int mWidth = 0;
        private int mHeight = 0;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            mViewHolder = aViewHolder;
            mPosition = aPosition;
            // Reads the layout size at construction time, so the holder must have a profile image
            // view, as entry rows do.
            mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
            mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        /**
         * Runs loadBitmap in the background with the position given at construction.
         */
        @Override
        protected Bitmap doInBackground(Void... aParams) {
            // Load image
            return loadBitmap(mPosition);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            // A null bitmap leaves whatever image the holder already shows.
            if (aBitmap != null) {
                mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }
            // Runs on the main thread after the load, removing this holder's entry from the shared
            // map.
            mTaskMap.remove(mViewHolder);
        }
    }

    // Card holder view holder.
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Caches the views of one row. Fields whose ids are missing from the inflated layout stay
         * null, which is why onViewRecycled checks them.
         */
        public final FrameLayout mContainer;
        public final TextView mTextViewText;
        public final ImageView mImageViewProfile;
        public final TextView mTextViewPrimaryText;
        public final TextView mTextViewSecondaryText;
        public final TextView mTextViewTertiaryText;
        public final ImageView mImageViewActionIcon;
        public final FrameLayout mImageViewActionButton;
        public final ImageView mImageViewUnverified;

        /**
         * The same lookups run for all three row types, so only the views present in the chosen
         * layout are non-null.
         */
        public ViewHolder(View aView) {
            super(aView);
            mContainer = (FrameLayout) aView.findViewById(R.id.frameLayout_Container);
            mTextViewText = (TextView) aView.findViewById(R.id.textView_Text);
            mImageViewProfile = (ImageView) aView.findViewById(R.id.imageView_Profile);
            mTextViewPrimaryText = (TextView) aView.findViewById(R.id.textView_PrimaryTextLeft);
            mTextViewSecondaryText = (TextView) aView.findViewById(R.id.textView_SecondaryText);
            mTextViewTertiaryText = (TextView) aView.findViewById(R.id.textView_TertiaryText);
            mImageViewActionIcon = (ImageView) aView.findViewById(R.id.imageView_ActionIcon);
            mImageViewActionButton = (FrameLayout) aView.findViewById(R.id.frameLayout_ActionButton);
            mImageViewUnverified = (ImageView) aView.findViewById(R.id.imageView_Unverified);
        }

    }

    // [Interface for listener]
    public interface OnItemClickListener
    {
        /**
         * aTypePosition is the row's index among rows of the same type, as computed by
         * positionToTypePosition.
         */
        void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition);
        /**
         * The return value is handed back from the row's long-click handler, so true consumes the
         * long press.
         */
        boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition);
    }

}
