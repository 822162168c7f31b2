/*
 * Flattens groups of duplicate cards into one RecyclerView list of section headers and card
 * entries, and tracks which entries are checked. putItems builds the list, marks an entry
 * unverified when its ID appears in MainActivity.mUnverifiedCardList, and pre-checks every entry
 * except the first of its section. onBindViewHolder draws headers and entries, writes checkbox
 * changes back into the items, and forwards clicks and long clicks with the section index and the
 * item's index within its run of same-typed items. The context must be a
 * DuplicatedContactsActivity, whose selection state decides which entry is highlighted.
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

public class DeleteContactsAdapter extends RecyclerView.Adapter<DeleteContactsAdapter.ViewHolder> {
	private final static String TAG = "DeleteContactsAdapter";
	public final static int TYPE_ENTRY = 0;
	public final static int TYPE_SECTION = 1;

	private Context mContext;
	/**
	 * Each group adds one SectionItem followed by its EntryItems, and indexes into this list are
	 * the adapter positions.
	 */
	private ArrayList<Item> mItems = new ArrayList<Item>(); //包含entries以及section
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Keyed by holder; a LoadImageTask removes its holder's entry when it finishes.
	 */
	private HashMap<ViewHolder, AsyncTask> mTaskMap = new HashMap<ViewHolder, AsyncTask>();
	
	public DeleteContactsAdapter(Context aContext, ArrayList<ArrayList<CardModel>> aCardList){
		mContext = aContext;
		putItems(aCardList);
	}

	public ArrayList<Item> getItems(){
		return mItems;
	}
	
	/**
	 * Stops at the first checked entry; returns false when the list is empty or holds only
	 * sections.
	 */
	public boolean hasSelectedItem(){
		boolean result = false;
		Item item = null;
		for(int j = 0; j < mItems.size(); j++){
			item = mItems.get(j);
			if(item.mViewType == TYPE_ENTRY){
				if(((EntryItem)item).mIsChecked){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	public void putItems(ArrayList<ArrayList<CardModel>> aCardList){
		ArrayList<CardModel> tmpCardList = null;
		CardModel tmpCardModel = null;
		CardModel tmpUnverifiedCardModel = null;
		boolean tmpIsUnverified = false;
		// The scan below walks a shallow copy of the shared unverified list rather than the shared
		// list itself.
		LinkedList<CardModel> unverifiedCardList =  (LinkedList<CardModel>)MainActivity.mUnverifiedCardList.clone();
		
		// Rebuilding from scratch drops earlier check states, and the second pass below sets every
		// entry's flag again.
		mItems.clear();
		if(aCardList != null){
			//把各section的筆名片傳入
			for(int j = 0; j < aCardList.size(); j++){
				tmpCardList = aCardList.get(j);
				// The header takes the display name of the group's first card, so each group must
				// hold at least one card or get(0) throws.
				mItems.add(new SectionItem(tmpCardList.get(0).mDisplayName));
				for(int k = 0; k < tmpCardList.size(); k++){
					tmpCardModel = tmpCardList.get(k);
					tmpIsUnverified = false;
					
					// Matches by ID with equals on the group card's mID, so that field must be
					// non-null whenever the unverified list is non-empty.
					for(int q = 0; q < unverifiedCardList.size(); q++){
						tmpUnverifiedCardModel = unverifiedCardList.get(q);
						if(tmpCardModel.mID.equals(tmpUnverifiedCardModel.mID)){
							tmpIsUnverified = true;
							break;
						}//end if
					}//end for
					
					mItems.add(new EntryItem(tmpCardModel.mID, tmpCardModel.mDisplayName, tmpCardModel.mDisplayCompany, tmpCardModel.mModifiedTime, tmpIsUnverified));
				}//end for
			}
		}
		
		// The flag is raised at each section and cleared after the first entry, so for [S,E,E,S,E]
		// the entries come out unchecked, checked, unchecked.
		boolean mIsFirst = true;
		Item tmpItem = null;
		for(int j = 0; j < mItems.size(); j++){
			tmpItem = mItems.get(j);
			if(tmpItem.mViewType == TYPE_ENTRY){
				//不選取section內的第一張卡
				((EntryItem)tmpItem).mIsChecked = (mIsFirst ? false : true);
				mIsFirst = false;
			}else if(tmpItem.mViewType == TYPE_SECTION){
				//若附加在section內，則表示該section的第一張卡
				mIsFirst = true;
			}
		}
	}
	
	@Override
	public int getItemViewType(int position){
		return mItems.get(position).mViewType;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
	    View v = null;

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
	public void onBindViewHolder(ViewHolder aViewHolder, final int aPosition) {
		//將點擊事件丟給OnItemClickListener處理
		aViewHolder.mContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null){
					// aPosition is captured at bind time, so the reported position is the one this
					// holder was last bound to.
					mOnItemClickListener.onItemClick(v, mItems.get(aPosition).mViewType, aPosition, positionToSectionPosition(aPosition), positionToTypePositionInSection(aPosition));
				}//end if
			}
		});
		
		//將長按事件丟給OnItemClickListener處理
		aViewHolder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return (mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, mItems.get(aPosition).mViewType, aPosition, positionToSectionPosition(aPosition), positionToTypePositionInSection(aPosition)));
			}
		});
		
		if(aViewHolder.mCheckBoxSelect != null){
			// The item position is carried in the checkbox's view id and read back inside the
			// listener.
			aViewHolder.mCheckBoxSelect.setId(aPosition); //用這方法傳進去
			// This listener replaces the one from the holder's previous binding before setChecked
			// runs further down. That call therefore writes this item's own value back, instead of
			// changing the item the holder showed before.
			aViewHolder.mCheckBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int position = buttonView.getId();
					buttonView.setChecked(isChecked);
					((EntryItem)mItems.get(position)).mIsChecked = isChecked;
				}
			});
		}
		
		String tmpString = null;
		String tmpDateString = "";
		Bitmap bitmap = null;
		switch(mItems.get(aPosition).mViewType){
			case TYPE_ENTRY:{
				//如果正在顯示名片，則將正在顯示名片的項目背景顯示成選取色
				aViewHolder.mContainer.
                        setBackgroundColor(((DuplicatedContactsActivity)mContext).
                                mIsCardViewerLayoutExist && ((EntryItem)mItems.get(aPosition)).mCardID.
                                equals(((DuplicatedContactsActivity)mContext).mSelectedGroupCardID) ?
                                mContext.getResources().getColor(R.color.background_ListView_Item_Selected):
                                mContext.getResources().getColor(R.color.white));
				
				aViewHolder.mFrameLayoutSelect.setVisibility(View.VISIBLE);
				aViewHolder.mFrameLayoutSelect.setClickable(true);
				aViewHolder.mFrameLayoutSelect.setDuplicateParentStateEnabled(false);
				
				tmpString = ((EntryItem)mItems.get(aPosition)).mPrimaryText;
				// Names that StringUtil.isValid rejects fall back to the Com_NoName string, and
				// section headers do the same.
				if(StringUtil.isValid(tmpString)){
					aViewHolder.mTextViewPrimaryText.setText(tmpString);
				}else{
					aViewHolder.mTextViewPrimaryText.setText(R.string.Com_NoName);
				}
				
				aViewHolder.mTextViewSecondaryText.setText(((EntryItem)mItems.get(aPosition)).mSecondaryText);
				
				try {
					// Turns a UTC timestamp in yyyy-MM-dd'T'HH:mm:ss'Z' form into local yyyy/MM/dd
					// HH:mm; if parsing fails, the date text stays empty.
					tmpDateString = DateTimeUtil.changeDateFormat(((EntryItem)mItems.get(aPosition)).mTertiaryText, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm", TimeZone.getDefault());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				aViewHolder.mTextViewTertiaryText.setText(tmpDateString);
				
				// Holders are reused, so bold and skew settings from an earlier binding are reset
				// before the unverified styling is applied.
				aViewHolder.mTextViewPrimaryText.setTypeface(null, Typeface.NORMAL);
				aViewHolder.mTextViewPrimaryText.getPaint().setFakeBoldText(false);
				aViewHolder.mTextViewSecondaryText.setTypeface(null, Typeface.NORMAL);
				aViewHolder.mTextViewSecondaryText.getPaint().setFakeBoldText(false);
				aViewHolder.mTextViewTertiaryText.setTypeface(null, Typeface.NORMAL);
				aViewHolder.mTextViewTertiaryText.getPaint().setFakeBoldText(false);
				
				aViewHolder.mImageViewUnverified.setVisibility(View.GONE);
				aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(0f);
				aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(0f);
				aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(0f);
				
				// Unverified cards get slanted text and the unverified icon.
				if(((EntryItem)mItems.get(aPosition)).mIsUnverified){
					aViewHolder.mTextViewPrimaryText.getPaint().setTextSkewX(-0.25f);
					aViewHolder.mTextViewSecondaryText.getPaint().setTextSkewX(-0.25f);
					aViewHolder.mTextViewTertiaryText.getPaint().setTextSkewX(-0.25f);
					
					aViewHolder.mImageViewUnverified.setVisibility(View.VISIBLE);
				}
				
				aViewHolder.mCheckBoxSelect.setChecked(((EntryItem)mItems.get(aPosition)).mIsChecked);
				aViewHolder.mCheckBoxSelect.setClickable(true);
				aViewHolder.mCheckBoxSelect.setDuplicateParentStateEnabled(false);
				
				// The thumbnail is loaded on the calling thread. A null result, including one
				// after an out-of-memory error, shows the placeholder drawable.
				bitmap = loadBitmap(aPosition);
				if(bitmap == null) {
                    aViewHolder.mImageViewProfile.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_no_card));
                }else{
                    aViewHolder.mImageViewProfile.setImageBitmap(bitmap);
                }
                
				break;
			}
			case TYPE_SECTION:{
				tmpString = ((SectionItem)mItems.get(aPosition)).mText;
				if(StringUtil.isValid(tmpString)){
					aViewHolder.mTextViewText.setText(tmpString);
				}else{
					aViewHolder.mTextViewText.setText(R.string.Com_NoName);
				}
				break;
			}
		}
	}
	
	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	/**
	 * Each callback receives the view type, the adapter position, the index from
	 * positionToSectionPosition and the index from positionToTypePositionInSection. The value
	 * onItemLongClick returns becomes the long-click result.
	 */
	public interface OnItemClickListener{
		void onItemClick(View aView, int aViewType, int position, int sectionPosition, int typePositionInSection);
		
		boolean onItemLongClick(View aView, int aViewType, int position, int sectionPosition, int typePositionInSection);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final FrameLayout mContainer;
		public final FrameLayout mFrameLayoutSelect;
		public final CheckBox mCheckBoxSelect;
		public final TextView mTextViewText;
		public final ImageView mImageViewProfile;
		public final TextView mTextViewPrimaryText;
		public final TextView mTextViewSecondaryText;
		public final TextView mTextViewTertiaryText;
		public final ImageView mImageViewUnverified;
		
		public ViewHolder(View itemView) {
		    super(itemView);

		    mContainer = (FrameLayout)itemView.findViewById(R.id.frameLayout_Container);
		    mFrameLayoutSelect = (FrameLayout)itemView.findViewById(R.id.frameLayout_Select);
		    mCheckBoxSelect = (CheckBox)itemView.findViewById(R.id.checkBox_Select);
		    mTextViewText = (TextView)itemView.findViewById(R.id.textView_Text);
		    mImageViewProfile = (ImageView)itemView.findViewById(R.id.imageView_Profile);
		    mTextViewPrimaryText = (TextView)itemView.findViewById(R.id.textView_PrimaryTextLeft);
		    mTextViewSecondaryText = (TextView)itemView.findViewById(R.id.textView_SecondaryText);
		    mTextViewTertiaryText = (TextView)itemView.findViewById(R.id.textView_TertiaryText);
		    mImageViewUnverified = (ImageView)itemView.findViewById(R.id.imageView_Unverified);
		}
	}
	
	/**
	 * mViewType is TYPE_ENTRY or TYPE_SECTION and decides which layout and which binding branch a
	 * position uses.
	 */
	public static class Item{
		public int mViewType;
	}
	
	/**
	 * The three text fields hold the name, the company and the raw modified time; mIsChecked is
	 * the selection that the checkbox edits.
	 */
	public static class EntryItem extends Item {
		public String mCardID;
		public String mPrimaryText;
		public String mSecondaryText;
		public String mTertiaryText;
		
		public boolean mIsChecked;
		public boolean mIsUnverified;
		
		public EntryItem(String aCardID, String aName, String aCompany, String aModifiedTime, boolean aIsUnverified){
			mViewType = TYPE_ENTRY;
			
			mCardID = aCardID;
			mPrimaryText = aName;
			mSecondaryText = aCompany;
			mTertiaryText = aModifiedTime;
			
			mIsChecked = false; //預設為不選取
			mIsUnverified = aIsUnverified;
		}
	}
	
	public static class SectionItem extends Item {
		public String mText;
		
		public SectionItem(String aText){
			mViewType = TYPE_SECTION;
			
			mText = aText;
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener aOnItemClickListener){
		mOnItemClickListener = aOnItemClickListener;
	}
	
	/**
	 * 將 item position (0,1,...)轉為 section position (0,1,...).
	 * 
	 * @param aPosition 該項目在items中的位置
	 * @return 輸入的item position在第幾個section，例如:(0,1,...).
	 */
	public int positionToSectionPosition(int aPosition){
		// Counts section headers from position 0 through aPosition and subtracts one; for
		// [S,E,E,S,E], position 4 gives 1, and a position before any header gives -1.
		int sectionIndex = -1;
		
		for(int j = 0; j <= aPosition; j++){
			if(mItems.get(j).mViewType == TYPE_SECTION){
				sectionIndex++;
			}
		}
		
		return sectionIndex;
	}
	
	/**
	 * 將items中的position (0,1,...)轉為該項目在同type連續項目中的 position (0,1,...).
	 * 遇到不同type的項目時重新計算.
	 * 
	 * @param aPosition 該項目在items中的位置
	 * @return 輸入的item position在其所在的同type連續項目中的第幾個.
	 */
	public int positionToTypePositionInSection(int aPosition){
		int typePositionInSection = -1;
		int typeViewPosition = -1;
		int typeViewIndex = -1;
		
		typeViewPosition = mItems.get(aPosition).mViewType;
		// The counter resets to -1 on each type change, so the result is the offset within the
		// current run of same-typed items; for [S,E,E,S,E], position 2 gives 1 and position 3
		// gives 0.
		for(int j = 0; j <= aPosition; j++){
			if(typeViewPosition == mItems.get(j).mViewType){
				typeViewIndex++;
			}else{
				typeViewIndex = -1;
			}
		}
		typePositionInSection = typeViewIndex;
		
		return typePositionInSection;
	}
	
	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		if(holder.mImageViewProfile != null){
			holder.mImageViewProfile.setImageDrawable(null);
			holder.mImageViewProfile.setImageBitmap(null);
		}
		if(holder.mImageViewUnverified!=null){
			holder.mImageViewUnverified.setImageDrawable(null);
			holder.mImageViewUnverified.setImageBitmap(null);
		}
	}
	
	/**
	 * Calls loadBitmap off the UI thread and, when a bitmap is found, puts it into the holder's
	 * profile view.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Bitmap>{
		private ViewHolder mViewHolder = null;
		private int mPosition = 0;
		private int mWidth = 0;
		private int mHeight = 0;
		
		public LoadImageTask(ViewHolder aViewHolder, int aPosition){
			mViewHolder = aViewHolder;
			mPosition = aPosition;
			mWidth = mViewHolder.mImageViewProfile.getLayoutParams().width;
			mHeight = mViewHolder.mImageViewProfile.getLayoutParams().height;
		}
		
		@Override
		protected Bitmap doInBackground(Void... aParams) {
			Bitmap bitmap = null;
			bitmap = loadBitmap(mPosition);
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap aBitmap) {
			if(aBitmap != null){
				mViewHolder.mImageViewProfile.setImageBitmap(aBitmap);
			}
			
			// Removes its own entry from mTaskMap whether or not a bitmap was found.
			mTaskMap.remove(mViewHolder);
		}
	}
	
	/**
	 * Valid only for entry positions, because the item is cast to EntryItem; an OutOfMemoryError
	 * while loading is caught and null is returned.
	 */
	private Bitmap loadBitmap(int aPosition){
		Bitmap bitmapCard = null;
		try{
			bitmapCard = ImageManager.loadThumbnailForLayout(mContext, ((EntryItem)mItems.get(aPosition)).mCardID);
		} catch(OutOfMemoryError e){
			e.printStackTrace();
		}

		return bitmapCard;
	}
}
