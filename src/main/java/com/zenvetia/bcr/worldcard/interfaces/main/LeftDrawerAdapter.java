/*
 * Builds the left drawer's list from group models and shows it in a RecyclerView. putItems
 * refreshes each group's name through GroupManager and turns every group except IDs 2 and 3 into
 * an entry that shows the name and the card count in parentheses. The RecyclerView then calls
 * getItemViewType, onCreateViewHolder and onBindViewHolder to inflate and fill entry or section
 * rows. Click and long-click handlers pass the view type, the list position and the position among
 * rows of the same type to the registered listener. getGroupID turns a clicked position back into
 * its group ID.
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
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawerAdapter extends
        RecyclerView.Adapter<LeftDrawerAdapter.ViewHolder> {

	/**
	 * These values are returned by getItemViewType and choose the layout that onCreateViewHolder
	 * inflates.
	 */
	public static final int TYPE_ENTRY   = 0;
	public static final int TYPE_SECTION = 1;

	/**
	 * Rebuilt in place by putItems, so positions passed to the listener index into this list.
	 */
	private List<Item> mItems = new ArrayList<Item>();
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Interface to be implemented to handle click and long click events on
	 * items of the list
	 */
	public interface OnItemClickListener {
		void onItemClick(View v, int viewType, int position, int typePosition);

		boolean onItemLongClick(View v, int viewType, int position, int typePosition);
	}

	/**
	 * Custom item of the list
	 */
	public static class Item {
		public int mViewType;
	}

	public static class SectionItem extends Item {
		public String mText;

		public SectionItem(String aText) {
			mViewType = TYPE_SECTION;
			mText = aText;
		}
	}

	public static class EntryItem extends Item {
		public String mLeftText;
		public String mRightText;
		public int    mGroupID;

		public EntryItem(String aLeftText, String aRightText, int aGroupID) {
			mViewType = TYPE_ENTRY;
			mLeftText = aLeftText;
			mRightText = aRightText;
			mGroupID = aGroupID;
		}
	}

	public LeftDrawerAdapter(Context aContext, ArrayList<GroupModel> aGroupList) {
		putItems(aContext, aGroupList);
	}

	/**
	 * Clears the list first, so calling it again replaces every row instead of appending. The list
	 * holds only EntryItems, so every position is an entry and its type position equals its list
	 * position.
	 */
	public void putItems(Context aContext, ArrayList<GroupModel> aGroupList) {
		GroupModel mGroup;

		mItems.clear();

		for (int i = 0; i < aGroupList.size(); i++) {
			mGroup = aGroupList.get(i);

			// 群組 2 與 3 不列在抽屜中
			if (mGroup.mID != 2 && mGroup.mID != 3) {
				// 更新群組名稱
				GroupManager.updateGroupName(aContext, mGroup);
				// The right-hand text is the count in parentheses, so a group with 12 cards shows
				// "(12)".
				mItems.add(new EntryItem(mGroup.mNameExt, "(" + mGroup.mNumberOfCards + ")", mGroup.mID));
			}
		}
	}

	/**
	 * Casts without checking, so the position must hold an EntryItem; positions come from the
	 * filtered list, not from aGroupList.
	 */
	public int getGroupID(int aPosition) {
		return ((EntryItem) mItems.get(aPosition)).mGroupID;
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
				mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_drawer_entry, viewGroup, false);
				break;
			case TYPE_SECTION:
				mView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardholder_drawer_section_start, viewGroup, false);
				break;
		}

		// An unknown view type leaves mView null, and ViewHolder would then fail on findViewById.
		return new ViewHolder(mView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		// A new listener is set on each bind and captures this bind's position, so a recycled
		// holder always reports the row it currently shows.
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
				viewHolder.mTextViewLeftText.setText(((EntryItem) mItems.get(position)).mLeftText);
				// The second row's text view gets the tips id. Holders are recycled, so every
				// other row sets the usual id back; otherwise a reused holder would keep the tips
				// id.
				if (position == 1) {
					viewHolder.mTextViewLeftText.setId(R.id.tips_leftdrawer_category);
				} else {
					viewHolder.mTextViewLeftText.setId(R.id.textView_LeftText);
				}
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

			mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
			mTextViewText = (TextView) itemView.findViewById(R.id.textView_Text);
			mTextViewLeftText = (TextView) itemView.findViewById(R.id.textView_LeftText);
			mTextViewRightText = (TextView) itemView.findViewById(R.id.textView_RightText);
		}
	}

	/**
	 * Register a callback to be invoked when an item in this LeftDrawerAdapter has been clicked or clicked and held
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
		// Starts at -1 and counts each item of the same type up to and including aPosition. For
		// types [S, E, E, S, E], position 4 counts entries at 1, 2 and 4 and returns 2.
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
