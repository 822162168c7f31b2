/*
 * Binds each favorite card to a row showing its name, company and thumbnail. Rows are read
 * directly from the static list in FavoritesEditorFragment, so whenever that fragment replaces or
 * reorders the list, notifyDataSetChanged is enough to redraw. Inflated rows are reused through a
 * ViewTag holder attached as the view's tag.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

public class FavoritesEditorAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	public FavoritesEditorAdapter(Context aContext) {
		mContext = aContext;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Reads the static list on every call, so a list reassigned by the fragment is picked up
		// without recreating the adapter.
		return FavoritesEditorFragment.mFavoritesList.size();
	}

	@Override
	public Object getItem(int position) {
		return FavoritesEditorFragment.mFavoritesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so after a drag the same id refers to whichever card now
		// sits at that row.
		return position;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		ViewTag viewTag = null;

		// A null convert view means no recycled row exists yet; a reused row already carries its
		// ViewTag, which avoids repeated findViewById lookups.
		if (aConvertView == null) {

			aConvertView = mInflater.inflate(R.layout.item_favoriteseditor_entry, null);

			viewTag = new ViewTag((ImageView) aConvertView.findViewById(R.id.imageView_Profile),
					(TextView) aConvertView.findViewById(R.id.textView_PrimaryTextLeft),
					(TextView) aConvertView.findViewById(R.id.textView_SecondaryText),
					(FrameLayout) aConvertView.findViewById(R.id.drag_handle));

			aConvertView.setTag(viewTag);
		} else {
			viewTag = (ViewTag) aConvertView.getTag();
		}

		CardModel cardModel = null;
		String strDisplayName = null;

		cardModel = (CardModel) getItem(aPosition);

		strDisplayName = cardModel.mDisplayName;

		// A name that fails StringUtil.isValid falls back to the Com_NoName string, so the row is
		// never left with an empty title.
		if (StringUtil.isValid(strDisplayName)) {
			viewTag.mTextViewPrimaryText.setText(strDisplayName);
		} else {
			viewTag.mTextViewPrimaryText.setText(R.string.Com_NoName);
		}

		viewTag.mTextViewSecondaryText.setText(((CardModel) getItem(aPosition)).mDisplayCompany);

		// Load profile image
		Bitmap profileBitmap = loadBitmap(aPosition);

		// loadBitmap returns null when no thumbnail is loaded or memory runs out; either way the
		// row shows the bg_no_card placeholder instead.
		if (profileBitmap == null) {
			viewTag.mAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));

		} else {
			viewTag.mAvatar.setImageBitmap(profileBitmap);

		}
		return aConvertView;
	}

	/**
	 * Catches OutOfMemoryError so that one oversized thumbnail degrades to the placeholder instead
	 * of crashing the list.
	 */
	private Bitmap loadBitmap(int aPosition) {
		Bitmap bitmapCard = null;

		try {
			bitmapCard = ImageManager.loadThumbnailForLayout(mContext,
					((CardModel) getItem(aPosition)).mID);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmapCard;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	class ViewTag {

		ImageView mAvatar;
		TextView mTextViewPrimaryText;
		TextView mTextViewSecondaryText;
		FrameLayout mSortButton;

		public ViewTag(ImageView aAvatar, TextView aTextViewPrimaryText,
				TextView aTextViewSecondaryText, FrameLayout aSortButton) {
			mAvatar = aAvatar;
			mTextViewPrimaryText = aTextViewPrimaryText;
			mTextViewSecondaryText = aTextViewSecondaryText;
			mSortButton = aSortButton;
		}
	}
}
