/*
 * Builds the right drawer's fixed menu of section headers and entries: notifications, advanced
 * search, tools, backup, and settings. The KDDI version leaves out the promotion and feedback
 * entries. The notification entry shows the count from Notify.queryNotifyCount when it is above
 * zero, and the count is read again each time that row is bound. Click and long-click handlers
 * pass the view type, the list position and the position among rows of the same type to the
 * registered listener. Listeners therefore depend on the order the constructor adds rows in.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Notify;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerAdapter extends
        RecyclerView.Adapter<RightDrawerAdapter.ViewHolder> {

	public static final int TYPE_ENTRY = 0;
	public static final int TYPE_SECTION = 1;

	/**
	 * Filled once by the constructor. Later rows' positions and type positions follow this order,
	 * so inserting a row shifts every row after it.
	 */
	private List<Item> mItems = new ArrayList<Item>();
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Interface to be implemented to handle click and long click events on
	 * items of the list
	 */
	public interface OnItemClickListener {
		void onItemClick(View v, int viewType, int position, int typePosition);

		boolean onItemLongClick(View v, int viewType, int position,
				int typePosition);
	}

	/**
	 * Custom item of the list
	 */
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
		public String mLeftText;
		public String mRightText;

		public EntryItem(String left_text, String right_text) {
			mViewType = TYPE_ENTRY;
			mLeftText = left_text;
			mRightText = right_text;
		}
	}

	public RightDrawerAdapter(Context aContext) {
		mItems.clear();

		// The first row is a section header, so the notification entry lands at position 1, which
		// onBindViewHolder relies on.
		mItems.add(new SectionItem(aContext.
				getString(R.string.Tip_title_cardeditor_more)));

		// 通知
		Notify mNotify = DBManager.mNotify;
		int mCount = Notify.queryNotifyCount();

		// A count of zero or less shows empty right-hand text instead of "0".
		if (mCount > 0) {
			mItems.add(new EntryItem(aContext.getString(R.string.Com_notify_title), String.valueOf(mCount)));
		} else {
			mItems.add(new EntryItem(aContext.getString(R.string.Com_notify_title), ""));
		}

		// 進階搜尋
		mItems.add(new SectionItem(aContext.getString(R.string.Com_AdvancedSearch)));
		mItems.add(new EntryItem(aContext.getString(R.string.Com_DefaultGroup_UnVerified), ""));
		mItems.add(new EntryItem(aContext.getString(R.string.Com_DuplicateContacts), ""));
		mItems.add(new EntryItem(aContext.getString(R.string.Com_RecentContacts), ""));
		mItems.add(new EntryItem(aContext.getString(R.string.Com_NearbyContacts), ""));
		mItems.add(new SectionItem(aContext.getString(R.string.Com_Tools)));
		mItems.add(new EntryItem(aContext.getString(R.string.Com_BackupRestore), ""));

		// 行銷推廣以及回饋與建議在KDDI版不顯示
		if (!VersionManager.isKddiVersion(aContext)) {
			mItems.add(new EntryItem(aContext.getString(R.string.Com_Promotion), ""));
			mItems.add(new EntryItem(aContext.getString(R.string.Com_Feedback), ""));
		}

		mItems.add(new EntryItem(aContext.getString(R.string.Com_Settings), ""));
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).mViewType;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View mView = null;

		switch (viewType) {
			case TYPE_ENTRY:
				mView = LayoutInflater.from(viewGroup.getContext())
				                      .inflate(R.layout.item_cardholder_drawer_entry, viewGroup, false);
				break;
			case TYPE_SECTION:
				mView = LayoutInflater.from(viewGroup.getContext())
				                      .inflate(R.layout.item_cardholder_drawer_section_start, viewGroup, false);
				break;
		}

		// An unknown view type leaves mView null, and ViewHolder would then fail on findViewById.
		return new ViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		// A new listener is set on each bind and captures this bind's position, so a recycled
		// holder reports the row it currently shows.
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
			public boolean onLongClick(final View v) {
				// Returns false when no listener is set, so the long click is not consumed.
				return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
			}
		});

		switch (mItems.get(position).mViewType) {
			case TYPE_ENTRY:
				// Position 1 is the notification entry, so its count is queried again and stored
				// into the item before the text is set. Rebinding the row shows the current count.
				if (position == 1) {
					Notify mNotify = DBManager.mNotify;
					int mCount = Notify.queryNotifyCount();

					if (mCount > 0) {
						((EntryItem) mItems.get(position)).mRightText = String.valueOf(mCount);
					} else {
						((EntryItem) mItems.get(position)).mRightText = "";
					}

					// The notification row's container gets the tips id. Other rows set the normal
					// container id back, because a recycled holder would otherwise keep the tips
					// id.
					viewHolder.mContainer.setId(R.id.tips_rightdrawer_notify);
				} else {
					viewHolder.mContainer.setId(R.id.frameLayout_Container);
				}

				viewHolder.mTextViewLeftText.setText(((EntryItem) mItems.get(position)).mLeftText);
				viewHolder.mTextViewRightText.setText(((EntryItem) mItems.get(position)).mRightText);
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

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final FrameLayout mContainer;
		public final TextView mTextViewText;
		public final TextView mTextViewLeftText;
		public final TextView mTextViewRightText;

		public ViewHolder(View itemView) {
			super(itemView);

			// Runs when the holder is created, before onBindViewHolder may change the container's
			// id, so the lookup still finds the layout's own id.
			mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
			mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
			mTextViewLeftText = (TextView) itemView.findViewById(R.id.textView_LeftText);
			mTextViewRightText = (TextView) itemView.findViewById(R.id.textView_RightText);
		}
	}

	/**
	 * Register a callback to be invoked when an item in this RightDrawerAdapter has been clicked or clicked and held
	 *
	 * @param aOnItemClickListener
	 *            The callback that will run
	 */
	public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
		mOnItemClickListener = aOnItemClickListener;
	}

	/**
	 * Get the position inside my own type
	 *
	 * @param aPosition
	 *            The position in the list
	 * @return the position inside my own type
	 */
	public int positionToTypePosition(int aPosition) {
		// Counts items of the same type up to and including aPosition, starting from -1. For the
		// default menu, position 5 (recent contacts) counts entries at 1, 3, 4 and 5 and returns
		// 3.
		int mTypePosition = -1;
		int mViewType = mItems.get(aPosition).mViewType;

		for (int i = 0; i <= aPosition; i++) {
			if (mViewType == mItems.get(i).mViewType) {
				mTypePosition++;
			}
		}

		return mTypePosition;
	}
}
