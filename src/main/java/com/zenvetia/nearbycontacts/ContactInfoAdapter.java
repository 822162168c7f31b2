/*
 * Shows a list of ContactInfo entries as RecyclerView rows, each with a name, two more text lines,
 * a distance and a card thumbnail. putData replaces the list with a copy and stores the Handler
 * that row action taps report to. onBindViewHolder fills each row and routes row clicks and long
 * clicks to the OnItemClickListener. Binding casts the Context to NearbyContactsActivity to read
 * the selected card ID, so the adapter must be built with that activity. Thumbnails come from
 * ImageManager through loadBitmap.
 */
package com.zenvetia.nearbycontacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.CardDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ViewHolder> {
    /**
     * This is the only view type. getItemViewType returns it for every position.
     */
    public static final int TYPE_ENTRY = 0;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts empty, so getItemCount is 0 until putData supplies a list.
     */
    private ArrayList<ContactInfo> mInfoList;
    /**
     * Maps a holder to its running LoadImageTask; a task removes its own entry when it finishes.
     */
    private HashMap<ViewHolder, AsyncTask> mTaskMap;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Receives a Message with what = R.id.click_adapter_item_action and arg1 = the row position.
     * It is set only through putData.
     */
    private Handler mHandlerClickContact;

    public ContactInfoAdapter(Context aContext) {
        this.mInfoList = new ArrayList();
        this.mTaskMap = new HashMap<ViewHolder, AsyncTask>();
        this.mContext = aContext;
        this.mInflater = LayoutInflater.from(aContext);
    }

    /**
     * A null list is ignored and keeps both the old list and the old Handler. clone copies the
     * list but not the ContactInfo objects, so later adds or removes on the caller's list do not
     * show until putData runs again.
     */
    public void putData(ArrayList<ContactInfo> aMapContactPref, Handler aHandlerClickContact) {
        if (aMapContactPref != null) {
            this.mInfoList = (ArrayList) aMapContactPref.clone();
            this.mHandlerClickContact = aHandlerClickContact;
            notifyDataSetChanged();
        }
    }

    /**
     * There is no bounds check: a position outside 0 to getItemCount()-1 throws.
     */
    public ContactInfo getItem(int position) {
        return this.mInfoList.get(position);
    }

    public int getItemViewType(int position) {
        return TYPE_ENTRY;
    }

    /**
     * getItemViewType only ever returns TYPE_ENTRY, so the switch inflates the entry layout for
     * every row.
     */
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        switch (viewType) {
            case TYPE_ENTRY:
                v = this.mInflater.inflate(R.layout.item_nearbycontacts_entry, null);
                break;
        }
        return new ViewHolder(v);
    }

    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Listeners are set again on each bind because a holder is reused for other positions.
        // Each closure captures the position passed to this bind.
        viewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ContactInfoAdapter.this.mOnItemClickListener != null) {
                    // The position is passed both as position and as itemId.
                    ContactInfoAdapter.this.mOnItemClickListener.onItemClick(v, ContactInfoAdapter.this.getItemViewType(position), position, position);
                }
            }
        });
        viewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // With no listener set, the long click is still reported as handled.
                return ContactInfoAdapter.this.mOnItemClickListener != null ? ContactInfoAdapter.this.mOnItemClickListener.onItemLongClick(v, ContactInfoAdapter.this.getItemViewType(position), position, position) : true;
            }
        });
        ContactInfo info = this.mInfoList.get(position);
        // Only the row whose ID equals the activity's mSelectedCardID gets the pressed colour.
        if (StringUtil.isValid(((NearbyContactsActivity) this.mContext).mSelectedCardID) && ((NearbyContactsActivity) this.mContext).mSelectedCardID.equals(info.mID)) {
            viewHolder.mContainer.setBackgroundColor(this.mContext.getResources().getColor(R.color.background_nearbycontacts_adapter_item_pressed));
        } else {
            // The selector must be restored here, because a recycled holder may still carry the
            // highlight from an earlier selected row.
            viewHolder.mContainer.setBackgroundResource(R.drawable.selector_nearby_adapter_item);
        }
        String name = info.mPrimaryText;
        if (StringUtil.isValid(name)) {
            viewHolder.mTextViewPrimary.setText(name);
        } else {
            // A primary text that StringUtil.isValid rejects falls back to the no-name string.
            viewHolder.mTextViewPrimary.setText(R.string.Com_NoName);
        }
        viewHolder.mTextViewSecondary.setText(info.mSecondaryText);
        viewHolder.mTextViewTertiary.setText(info.mTertiaryText);
        int distanceUnit = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(this.mContext);
        String distanceString = "";
        // Any unit other than miles or kilometres leaves the distance text empty.
        switch (distanceUnit) {
            case CardDefs.NEARBY_CONTACTS_DISTANCE_UNIT.MILES:
                // 0.62137 converts kilometres to miles: for example, 10.0 km gives 6.2137, shown
                // as "6.2 mi". String.format uses the default locale, so the decimal separator may
                // be a comma.
                distanceString = String.format("%.1f mi", new Object[]{Double.valueOf(0.62137d * info.mDistance)});
                break;
            case CardDefs.NEARBY_CONTACTS_DISTANCE_UNIT.KILO_METERS:
                distanceString = String.format("%.1f km", new Object[]{Double.valueOf(info.mDistance)});
                break;
        }
        viewHolder.mTextViewRight.setText(distanceString);
        // The position goes into the tag so the click listener below can read it from the clicked
        // view.
        viewHolder.mRelativeLayoutAction.setTag(Integer.valueOf(position));
        viewHolder.mRelativeLayoutAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = R.id.click_adapter_item_action;
                msg.arg1 = ((Integer) view.getTag()).intValue();
                // The message goes to whatever Handler the last non-null putData call supplied.
                ContactInfoAdapter.this.mHandlerClickContact.sendMessage(msg);
            }
        });
        // The thumbnail loads on the binding thread. A null result, including one after an
        // out-of-memory error, shows the no-card drawable instead.
        Bitmap bitmap = loadBitmap(position);
        if (bitmap == null) {
            viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(this.mContext, R.drawable.bg_no_card));
        } else {
            viewHolder.mImageViewProfile.setImageBitmap(bitmap);
        }
    }

    public int getItemCount() {
        return this.mInfoList == null ? 0 : this.mInfoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        this.mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Clears the profile image when a row is recycled, so the holder no longer holds the old
     * bitmap.
     */
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.mImageViewProfile != null) {
            holder.mImageViewProfile.setImageDrawable(null);
            holder.mImageViewProfile.setImageBitmap(null);
        }
    }

    /**
     * Returns null if loading runs out of memory; the error is printed and not rethrown. It reads
     * mInfoList at call time, so the position must still be in range.
     */
    private Bitmap loadBitmap(int aPosition) {
        Bitmap bitmapCard = null;
        try {
            bitmapCard = ImageManager.loadThumbnailForLayout(this.mContext, this.mInfoList.get(aPosition).mID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmapCard;
    }

    /**
     * Loads one position's thumbnail through loadBitmap in the background. On completion it sets
     * the result on the given holder's image view.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private int mHeight = 0;
        private int mPosition = 0;
        private int mWidth = 0;
        private ViewHolder mViewHolder = null;

        public LoadImageTask(ViewHolder aViewHolder, int aPosition) {
            this.mViewHolder = aViewHolder;
            this.mPosition = aPosition;
            this.mWidth = this.mViewHolder.mImageViewProfile.getLayoutParams().width;
            this.mHeight = this.mViewHolder.mImageViewProfile.getLayoutParams().height;
        }

        protected Bitmap doInBackground(Void... aParams) {
            return ContactInfoAdapter.this.loadBitmap(this.mPosition);
        }

        protected void onPostExecute(Bitmap aBitmap) {
            // A null bitmap leaves the current image unchanged. In both cases the holder's entry
            // is removed from mTaskMap.
            if (aBitmap != null) {
                this.mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
            }
            ContactInfoAdapter.this.mTaskMap.remove(this.mViewHolder);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int viewType, int position, int itemId);

        boolean onItemLongClick(View view, int viewType, int position, int itemId);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final ImageView mImageViewProfile;
        public final RelativeLayout mRelativeLayoutAction;
        public final TextView mTextViewPrimary;
        public final TextView mTextViewRight;
        public final TextView mTextViewSecondary;
        public final TextView mTextViewTertiary;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            this.mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
            this.mTextViewPrimary = (TextView) itemView.findViewById(R.id.textView_PrimaryText);
            this.mTextViewSecondary = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
            this.mTextViewTertiary = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
            this.mTextViewRight = (TextView) itemView.findViewById(R.id.textView_Distance);
            this.mRelativeLayoutAction = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_Action);
        }
    }
}
