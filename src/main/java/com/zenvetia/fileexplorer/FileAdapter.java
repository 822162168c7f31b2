/*
 * Binds a list of fileItem entries to list rows. Each row shows an icon or a lazily decoded
 * thumbnail, the folder part of the path, the name, the date, a check box and the item's position
 * in the chooseFilePath list. getView builds or reuses a row through ViewTag. For "image" entries
 * it starts a ReadImageTask, which decodes a small bitmap with FEloadBitmapFromFile and stores it
 * in the mBitmap cache, indexed by position. mTasks records running loads so that a reused
 * ImageView can cancel its old one, and check state lives in each fileItem's setCheck flag,
 * changed by the public check methods.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.fileexplorer.FileExplorerMainActivity.chooseFilePath;
import com.zenvetia.fileexplorer.FileExplorerMainActivity.fileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<fileItem> mFileItemArraylist;
	/**
	 * Tag of the row bound most recently by getView; setShowClickBox acts on this row, so it only
	 * affects the row currently being bound.
	 */
	private ViewTag mViewTag;
	/**
	 * Thumbnail cache with one slot per list position, where a null slot means not yet decoded.
	 * getView replaces the array when its length no longer matches the list, and ReadImageTask
	 * compares against it by identity.
	 */
	private Bitmap[] mBitmap = null;
	/**
	 * Shown in an image row until its thumbnail arrives.
	 */
	private Bitmap mLoadingIcon;

	private Handler mHandlerShowPic;
	/**
	 * Loads started by getView, each with its position, so removeUnUsedTask can find and cancel
	 * those bound to a reused ImageView.
	 */
	private ArrayList<FERecordTask> mTasks;
	private Message mMsg;

	/**
	 * Chosen paths in choice order; an item's index here is the order number shown in its row.
	 */
	private ArrayList<chooseFilePath> mChooseFilePathArray;

	private int mAdapterLayout;

	private boolean mDynamicTextSize;

	public FileAdapter(Context aContext, ArrayList<fileItem> aFileItemArraylist, Handler aHandler,
			ArrayList<chooseFilePath> aChooseFilePathArray, int aListviewId, int aAdapterLayout, boolean aDynamicTextSize) {
		this.mContext = aContext;
		mInflater = LayoutInflater.from(aContext);
		mFileItemArraylist = aFileItemArraylist;
		mHandlerShowPic = aHandler;
		mChooseFilePathArray = aChooseFilePathArray;

		mDynamicTextSize = aDynamicTextSize;

		// A layout id of 0 selects the default row layout.
		if (aAdapterLayout != 0) {
			mAdapterLayout = aAdapterLayout;
		} else {
			mAdapterLayout = R.layout.file_adapter_layout;
		}

		mTasks = new ArrayList<FERecordTask>();

		mLoadingIcon = BitmapFactory.decodeResource(aContext.getResources(), FileExplorerMainActivity.mGlobalJpgBackgroundDrawable);
	}

	@Override
	public int getCount() {
		return mFileItemArraylist.size();
	}


	@Override
	public Object getItem(int aPosition) {
		// Returns the item's date string rather than the fileItem itself.
		return mFileItemArraylist.get(aPosition).date;
	}

	@Override
	public long getItemId(int aPosition) {

		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {

		// Example: the list grows from 10 to 12 items, so the 10 cached bitmaps are recycled and a
		// fresh 12-slot array is made, since positions may now hold other files.
		if (mBitmap == null || mBitmap.length != mFileItemArraylist.size()) {
			if (mBitmap != null) {
				for (int i = 0; i < mBitmap.length; i++) {
					if (mBitmap[i] != null) {
						mBitmap[i].recycle();
						mBitmap[i] = null;
					}
				}

				mBitmap = null;
			}

			mBitmap = new Bitmap[mFileItemArraylist.size()];

			for (int i = 0; i < mBitmap.length; i++) {
				mBitmap[i] = null;
			}
		}

		// A new row is inflated and its child views are looked up once into a ViewTag kept as the
		// view's tag; a recycled row reuses that tag.
		if (aConvertView == null) {
			aConvertView = mInflater.inflate(mAdapterLayout, null);
			mViewTag = new ViewTag((ImageView) aConvertView.findViewById(R.id.imageView_show_pic),
					(TextView) aConvertView.findViewById(R.id.textView_file_name),
					(TextView) aConvertView.findViewById(R.id.textView_file_date),
					(CheckBox) aConvertView.findViewById(R.id.checkBox),
					(TextView) aConvertView.findViewById(R.id.textView_select_count),
					(TextView) aConvertView.findViewById(R.id.textView_forShowPath),
					(RelativeLayout) aConvertView.findViewById(R.id.relativeLayout_adapter));

			aConvertView.setTag(mViewTag);
		} else {
			mViewTag = (ViewTag) aConvertView.getTag();
		}

		/*
		 * Check all mode, limit check count
		 */
		mViewTag.check.setClickable( false );
		// The loop runs from the end down to 0 and keeps the last match, so the lowest matching
		// index wins and -1 means the item is not chosen. Example: the item's path is at index 2,
		// so the row shows 3.
		int mOrderCount = -1;
		for(int i=mChooseFilePathArray.size()-1;i>=0;i--){
			if(mFileItemArraylist.get(aPosition).path.equals(mChooseFilePathArray.get(i).usr_choosePath)){
				mOrderCount = i;
			}
		}

		if ( !mDynamicTextSize ) {
			mViewTag.fileorder.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_order_size));
			mViewTag.filename.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_name_size));
			mViewTag.filedate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_date_size));
			mViewTag.showpath.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_path_size));
		}

		// With the limit on, chosen items whose index reaches mInternalFileNumberMaxCount get the
		// over color. Example: with max 5, index 5 shows 6 in the over color and index 4 shows 5
		// in the normal color.
		if( mOrderCount < 0 ){
			mViewTag.fileorder.setVisibility( View.INVISIBLE );
		}
		else if( FileExplorerMainActivity.mHasCheckAllLimit && FileExplorerMainActivity.mInternalFileNumberMaxCount > mOrderCount ){
			mViewTag.fileorder.setText( ""+(mOrderCount+1) );
			mViewTag.fileorder.setTextColor( mContext.getResources().getColor(R.color.fileexplorer_order_color));

			mViewTag.fileorder.setVisibility( View.VISIBLE );
		}
		else if( FileExplorerMainActivity.mHasCheckAllLimit && FileExplorerMainActivity.mInternalFileNumberMaxCount <= mOrderCount ){
			mViewTag.fileorder.setText( ""+(mOrderCount+1) );
			mViewTag.fileorder.setTextColor( mContext.getResources().getColor(R.color.fileexplorer_order_over_color));

			mViewTag.fileorder.setVisibility( View.VISIBLE );
		}
		else if( !FileExplorerMainActivity.mHasCheckAllLimit ){
			mViewTag.fileorder.setText( ""+(mOrderCount+1) );
			mViewTag.fileorder.setTextColor( mContext.getResources().getColor(R.color.fileexplorer_order_color));

			mViewTag.fileorder.setVisibility( View.VISIBLE );
		}
		/*
		 * Check all mode, limit check count
		 * --- end
		 */

		mViewTag.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read from the tag at click time rather than captured here, so a
				// recycled row reports the item it shows now; the handler receives it in arg1.
				mMsg = new Message();
				mMsg.what = R.id.show_internal_pic;
				mMsg.arg1 = (Integer) v.getTag();
				mHandlerShowPic.sendMessage(mMsg);
			}
		});

		// Tags are reset on every bind because the row may have shown another position before.
		mViewTag.check.setTag( aPosition );
		mViewTag.iv.setTag( aPosition );

		mViewTag.check.setFocusable( false );
		// Works on mViewTag, just set above, so it changes this row's check box.
		setShowClickBox( FileExplorerMainActivity.mChooseMode );

		mViewTag.showpath.setVisibility(View.INVISIBLE);

		// Cancels loads still bound to this recycled ImageView, whatever the row now shows; a
		// cancelled AsyncTask skips onPostExecute, so an old position cannot overwrite the new
		// image or icon.
		removeUnUsedTask(mViewTag.iv);

		// Folders get the folder icon and no check box.
		if (mFileItemArraylist.get(aPosition).type.equals("dir")) {
			mViewTag.iv.setImageResource( FileExplorerMainActivity.mGlobalDirIconDrawable );
			mViewTag.check.setVisibility( View.GONE );
		} else if (mFileItemArraylist.get(aPosition).type.equals("file")) {
			// Splitting the path on the quoted file name leaves the folder part first. Example:
			// path /sdcard/a/b.txt with name b.txt gives /sdcard/a/; quoting keeps dots in the
			// name literal.
			String[] mSplit = mFileItemArraylist.get(aPosition).path.split(Pattern.quote(mFileItemArraylist.get(aPosition).fileName));
			mViewTag.showpath.setText(mSplit[0]);
			mViewTag.showpath.setVisibility(View.VISIBLE);
			mViewTag.iv.setImageResource( FileExplorerMainActivity.mGlobalFileIconDrawable );
		} else if (mFileItemArraylist.get(aPosition).type.equals("image")) {
			String[] mSplit = mFileItemArraylist.get(aPosition).path.split(Pattern.quote(mFileItemArraylist.get(aPosition).fileName));
			mViewTag.showpath.setText(mSplit[0]);
			mViewTag.showpath.setVisibility(View.VISIBLE);

			// A cached thumbnail is shown at once; otherwise the loading icon stays until the task
			// finishes. The serial executor decodes one image at a time, and the task is recorded
			// so a later rebind of this ImageView can cancel it.
			if (mBitmap != null) {
				if (mBitmap[aPosition] != null) {
					mViewTag.iv.setImageBitmap(mBitmap[aPosition]);
				} else {
					mViewTag.iv.setImageBitmap(mLoadingIcon);

					ReadImageTask task = new ReadImageTask(mViewTag.iv,
							aPosition);
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new ImageView[0]);
					mTasks.add(new FERecordTask(aPosition, task));
				}
			}

		}

		mViewTag.filename.setText(mFileItemArraylist.get(aPosition).fileName);
		mViewTag.filedate.setText(mFileItemArraylist.get(aPosition).date);

		// In single mode (1) both the check box and the order number are hidden, overriding the
		// visibility set above.
		mViewTag.check.setChecked(mFileItemArraylist.get(aPosition).setCheck);
		if (FileExplorerMainActivity.mChooseMode == 1) {
			/*
			 * Single mode
			 */
			mViewTag.check.setVisibility(View.INVISIBLE);
			mViewTag.fileorder.setVisibility(View.INVISIBLE);
			
		}

		return aConvertView;
	}

	/**
	 * Matches tasks by ImageView identity. Matches are collected in a second list and removed
	 * after the loop, since removing from mTasks while iterating it would throw
	 * ConcurrentModificationException.
	 */
	private void removeUnUsedTask(ImageView aImageView) {
		if (mTasks != null) {
			ArrayList<FERecordTask> tasks1 = new ArrayList<FERecordTask>();
			for (FERecordTask task : mTasks) {
				if (((ReadImageTask) task.asyncTask).mImage.equals(aImageView)) {
					tasks1.add(task);
					task.asyncTask.cancel(true);
				}
			}
			for (FERecordTask task : tasks1) {
				mTasks.remove(task);
			}
		}
	}

	/**
	 * Drops the cache without recycling; the next getView sees null and builds a fresh array.
	 */
	public void resetBitmap(){
		if (mBitmap != null)
			mBitmap = null;
	}

	/**
	 * Mode 0 shows the check box and 1 hides it; other values leave it unchanged.
	 */
	public void setShowClickBox(int aClick) {
		if (aClick == 0) {
			mViewTag.check.setVisibility(View.VISIBLE);
		} else if (aClick == 1) {
			mViewTag.check.setVisibility(View.INVISIBLE);
		}

	}

	public void setCheckAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			if (mFileItemArraylist.get(i).type == "dir") {
				mFileItemArraylist.get(i).setCheck = false;
			} else {
				mFileItemArraylist.get(i).setCheck = true;
			}
		}
	}

	//For Search checkall
	public void setSearchCheckAllCheckList() {
		for ( int i = 0; i < mFileItemArraylist.size(); i++ ) {
			mFileItemArraylist.get(i).setCheck = true;
		}
	}

	//For Search checkall with Limit
	public void setSearchCheckAllCheckListForLimit( int number, int Mode ) {

		// Mode 1 checks the first number items and needs number not above the list size. Mode 0
		// checks the first number image or file items, or all of them when there are fewer;
		// number 0 checks nothing.
		if( Mode == 1 ){

			for ( int i = 0; i < number; i++ ) {
				mFileItemArraylist.get(i).setCheck = true;
			}
		}
		else if( Mode == 0 ){

			int mOrderNum = 0;
			if( mOrderNum != number ){

				for ( int j = 0; j < mFileItemArraylist.size(); j++ ) {

					if (mFileItemArraylist.get(j).type.equals("image") || mFileItemArraylist.get(j).type.equals("file")) {
						mFileItemArraylist.get(j).setCheck = true;
						mOrderNum++;
						if( mOrderNum == number )
							break;
					}

				}
			}
		}

	}


	/**
	 * Flips the item's check flag.
	 */
	public void setClickCheckBox(int aClickid) {
		if (mFileItemArraylist.get(aClickid).setCheck)
			mFileItemArraylist.get(aClickid).setCheck = false;
		else

			mFileItemArraylist.get(aClickid).setCheck = true;

	}

	//Check all with limit
	public void setClickCheckBoxToFalse(int aClickid) {

		mFileItemArraylist.get(aClickid).setCheck = false;
	}

	/**
	 * Clears every item's check flag.
	 */
	public void setRverseAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			mFileItemArraylist.get(i).setCheck =false;
		}
	}

	/**
	 * Returns the adapter's own list, so changes made through it alter what rows show on their
	 * next bind.
	 */
	public ArrayList<fileItem> getBooleanArray() {
		return mFileItemArraylist;
	}

	/**
	 * Decodes one thumbnail off the main thread for a position and ImageView; the ImageView array
	 * passed to executeOnExecutor is not read.
	 */
	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

		public ImageView mImage;

		private int mPosition;

		// The thumbnail cache this load was started for.
		private Bitmap[] mSlots = mBitmap;

		public ReadImageTask(ImageView imageView, int myposition) {
			mImage = imageView;
			mPosition = myposition;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(ImageView... params) {

			Bitmap cachedBitmap = null;

			// The list can shrink while the task waits in the serial queue; an out-of-range
			// position yields null, which onPostExecute ignores.
			if (mFileItemArraylist.size() > mPosition) {
				cachedBitmap = FEloadBitmapFromFile(mFileItemArraylist.get(mPosition).path, 50, 50);
			}

			return cachedBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// The cache may have been reset or rebuilt while decoding, and its positions may now
			// hold other items, so the result is stored only in the cache it was started for.
			if (bitmap != null && mBitmap == mSlots){
				mBitmap[mPosition] = bitmap;
                mImage.setImageBitmap(bitmap);
			}
		}

    }

	/**
	 * Two passes: the first reads only the dimensions, and the second decodes with a power-of-two
	 * sample size in RGB_565 (2 bytes per pixel instead of 4). Returns null when the file is
	 * missing or cannot be decoded.
	 */
	private Bitmap FEloadBitmapFromFile(String aFilePath, int aScreenWidth,
			int aScreenHeight) {

		Bitmap ptrResult = null;
		File ptrImageFile = new File(aFilePath);
		if (ptrImageFile != null && ptrImageFile.exists()) {

			BitmapFactory.Options getOptions = new BitmapFactory.Options();
			getOptions.inJustDecodeBounds = true;
			ptrResult = BitmapFactory.decodeFile(aFilePath, getOptions);
			int getScale = FEgetScale(getOptions, aScreenWidth, aScreenHeight);
			getOptions.inSampleSize = FEget2Square(getScale);
			getOptions.inJustDecodeBounds = false;

			getOptions.inPreferredConfig = Bitmap.Config.RGB_565;

			ptrResult = BitmapFactory.decodeFile(aFilePath, getOptions);

		}

		return ptrResult;
	}

	/**
	 * Returns the ceiling of the larger of the long-side and short-side ratios. Example: a 4000 by
	 * 3000 image against 50 by 50 gives ratios 80 and 60, so 80.
	 */
	private int FEgetScale(BitmapFactory.Options aOptions, int aScreenWidth, int aScreenHeight) {

		int getJpgWidth = aOptions.outWidth;
		int getJpgHeight = aOptions.outHeight;

		float ratioWidth = (float) (Math.max(getJpgWidth, getJpgHeight))
				/ (float) Math.max(aScreenWidth, aScreenHeight);
		float ratioHeight = (float) (Math.min(getJpgWidth, getJpgHeight))
				/ (float) Math.min((aScreenWidth), (aScreenHeight));

		float getScale = Math.max(ratioWidth, ratioHeight);

		getScale = (float) Math.ceil(getScale);
		return (int) getScale;
	}

	/**
	 * Example: 80 steps through 2, 4 … 64 to 128, the first value not below 80, and returns 64, so
	 * a 4000 by 3000 image decodes at roughly 62 by 46. Inputs of 0 or 1 return 1, and 4 returns
	 * 2.
	 */
	private int FEget2Square(int aNumber) {
		int getSquare = 1;
		if (aNumber >= 0) {
			// Largest power of two below aNumber (at least 1)
			int getValue = 1;
			int i = 1;
			getValue = (int) Math.pow(2, i);
			while (getValue < aNumber) {
				i++;
				getValue = (int) Math.pow(2, i);
			}
			getSquare = (int) Math.pow(2, i - 1);
		}

		return getSquare;
	}

	/**
	 * Holds a row's child views so getView does not search the layout on each bind.
	 */
	class ViewTag {
		ImageView iv;
        TextView filename;
        TextView filedate;
        CheckBox check;
        TextView fileorder;
        TextView showpath;
        RelativeLayout relativeLayout_adapter;

		public ViewTag(ImageView iv, TextView filename, TextView filedate,
				CheckBox check, TextView fileOrder, TextView showPath, RelativeLayout relative_adapter) {
			this.iv = iv;
			this.filename = filename;
			this.filedate = filedate;
			this.check = check;
			this.fileorder = fileOrder;
			this.showpath = showPath;
			this.relativeLayout_adapter = relative_adapter;
		}
	}


}
