/*
 * Shows unverified cards as rows in a RecyclerView: putItems turns each CardModel into an
 * EntryItem, and onBindViewHolder fills a row from that item by its view type. Entry rows show
 * name, company and job title in slanted text, an unverified marker and a thumbnail loaded on the
 * spot by loadBitmap. Clicks and long clicks go to the registered OnItemClickListener with both
 * the list position and the position among items of the same type. The item list, the click
 * listener and the task map are adapter state shared by these callbacks.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UnverifiedContactsAdapter extends RecyclerView.Adapter<UnverifiedContactsAdapter.ViewHolder> {
	private static final String TAG = "UnverifiedContactsAdapter";
	
	public static final int TYPE_ENTRY = 0;
	public static final int TYPE_SECTION = 1;

	private Context mContext;
	private List<Item> mItems = new ArrayList<>();
	/**
	 * Maps a row holder to its pending LoadImageTask; a finished task removes its own entry in
	 * onPostExecute.
	 */
	private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<>();
	private OnItemClickListener mOnItemClickListener;

	public UnverifiedContactsAdapter(Context aContext) {
		mContext = aContext;
	}

	public void putItems(LinkedList<CardModel> aCardList) {
		// Replaces the whole list but makes no notify call itself, so the RecyclerView only shows
		// the new items after a refresh is triggered; only entry items are built here, never
		// section items.
		mItems.clear();
		for (CardModel tempCardModel : aCardList) {
			mItems.add(new UnverifiedContactsAdapter.EntryItem(tempCardModel.mID,
					tempCardModel.mDisplayName, tempCardModel.mDisplayCompany, tempCardModel.mDisplayJobTitle));
		}
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).mViewType;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = null;

		// Any view type other than TYPE_ENTRY or TYPE_SECTION leaves v null, and
		// RecyclerView.ViewHolder rejects a null item view.
		switch (viewType) {
			case TYPE_ENTRY: {
				v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_entry, viewGroup, false);
				break;
			}
			case TYPE_SECTION: {
				v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_section, viewGroup, false);
				break;
			}
		}

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		// Listeners are set again on every bind and capture the position given at bind time, which
		// is the one reported on click.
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
				if (mOnItemClickListener != null) {
					return mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
				}
				return false;
			}
		});

		switch (mItems.get(position).mViewType) {
			case TYPE_ENTRY: {
				String primary = ((EntryItem) mItems.get(position)).mPrimaryText;
				// A name that StringUtil.isValid rejects is replaced by the no-name string
				// resource.
				if (StringUtil.isValid(primary)) {
					viewHolder.mTextViewPrimaryText.setText(primary);
				} else {
					viewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
				}

				viewHolder.mTextViewSecondaryText.setText(((EntryItem) mItems.get(position)).mSecondaryText);
				viewHolder.mTextViewTertiaryText.setText(((EntryItem) mItems.get(position)).mTertiaryText);
				// A negative skew slants the glyphs to the right, giving an italic look; it is
				// applied on the paint at each bind.
				viewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
				viewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
				viewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
				viewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
				// The thumbnail is read on the main thread during binding; a null result, from a
				// missing image or a caught OutOfMemoryError, falls back to the no-card drawable.
				Bitmap bitmap = loadBitmap(position);
				if (bitmap == null) {
					viewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
				} else {
					viewHolder.mImageViewProfile.setImageBitmap(bitmap);
				}
				break;
			}
			case TYPE_SECTION: {
				viewHolder.mTextViewText.setText(((SectionItem) mItems.get(position)).mText);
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
	 * Counts the items of the same view type from index 0 up to and including aPosition, starting
	 * at -1 so the first match is 0. For items [section, entry, entry, section, entry], position 4
	 * is an entry and entries sit at 1, 2 and 4, so the result is 2.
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
	 * Catches OutOfMemoryError from the thumbnail decode so a large image yields null instead of
	 * ending the app; the cast assumes aPosition holds an EntryItem.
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

	/**
	 * Loads one row's thumbnail through loadBitmap off the main thread and sets it on the holder
	 * when done; the holder's layout width and height are read at construction.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		private ViewHolder mViewHolder = null;
		private int mPosition = 0;
		private int mWidth = 0;
		private int mHeight = 0;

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
			// A null bitmap leaves the current image in place.
			if (aBitmap != null) {
				mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
			}

			mTaskMap.remove(mViewHolder);
		}
	}

	/**
	 * Base of the row models; mViewType chooses the layout and the bind branch.
	 */
	public static class Item {
		public int mViewType;
	}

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

		public SectionItem(String aText) {
			mViewType = TYPE_SECTION;
			mText = aText;
		}
	}

	/**
	 * Both callbacks receive the item's view type, its list position and its index among items of
	 * the same type from positionToTypePosition; onItemLongClick's return value is passed back as
	 * the long click's handled flag.
	 */
	public interface OnItemClickListener {
		void onItemClick(View aView, int aViewType, int aPosition, int aTypePosition);
		boolean onItemLongClick(View aView, int aViewType, int aPosition, int aTypePosition);
	}

	/**
	 * Looks up every view id once for both layouts, so fields whose id is absent from the inflated
	 * layout stay null.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final FrameLayout mContainer;
		public final TextView mTextViewText;
		public final ImageView mImageViewProfile;
		public final TextView mTextViewPrimaryText;
		public final TextView mTextViewSecondaryText;
		public final TextView mTextViewTertiaryText;
		public final ImageView mImageViewUnverified;

		public ViewHolder(View itemView) {
			super(itemView);
			mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
			mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
			mImageViewProfile = (ImageView) itemView.findViewById(R.id.imageView_Profile);
			mTextViewPrimaryText = (TextView) itemView.findViewById(R.id.textView_PrimaryTextLeft);
			mTextViewSecondaryText = (TextView) itemView.findViewById(R.id.textView_SecondaryText);
			mTextViewTertiaryText = (TextView) itemView.findViewById(R.id.textView_TertiaryText);
			mImageViewUnverified = (ImageView) itemView.findViewById(R.id.imageView_Unverified);
		}
	}
}
