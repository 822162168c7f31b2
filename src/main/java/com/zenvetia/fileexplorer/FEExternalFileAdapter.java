/*
 * Backs a list view of directory, file and image entries, filling each row's icon, name, date,
 * folder path, check box and selection number from a shared item list and a shared list of chosen
 * paths. getView keeps one thumbnail slot per position and rebuilds those slots whenever the item
 * count changes. An image without a cached thumbnail shows a loading icon while a background
 * decode on a serial executor fills the slot and the row's image. Recorded decodes are cancelled
 * when their ImageView is bound to another row. The check helpers write the setCheck flag on the
 * caller's item objects, and tapping a thumbnail posts its position to the supplied handler.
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

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FEExternalFileAdapter extends BaseAdapter {
	private final String TAG = "FileExplorerLog";
	/**
	 * One thumbnail slot per item position, null until decoded; the array is replaced whenever its
	 * length stops matching the item count.
	 */
	private Bitmap[] mBitmap = null;
	private int mAdapterLayout;
	private boolean mDynamicTextSize;
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<FileExplorerMainActivity.fileItem> mFileItemArraylist;
	private ArrayList<FileExplorerMainActivity.chooseFilePath> mChooseFilePathArray;
	/**
	 * Decodes started by getView, kept so removeUnUsedTask can find and cancel those bound to a
	 * reused ImageView; entries leave this list only there.
	 */
	private ArrayList<FERecordTask> mTasks;
	/**
	 * Holder of the row most recently bound in getView; setShowClickBox works on it, so it is null
	 * until the first getView call.
	 */
	private ViewTag mViewTag;
	private Handler mHandlerShowPic;
	private Message mMsg;
	private Bitmap mLoadingIcon;

	public FEExternalFileAdapter(Context context, ArrayList<FileExplorerMainActivity.fileItem> fileItemArraylist, Handler handler,
								 ArrayList<FileExplorerMainActivity.chooseFilePath> chooseFilePathArray,
								 int listviewId, int aAdapterLayout, boolean aDynamicTextSize) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFileItemArraylist = fileItemArraylist;
		mHandlerShowPic = handler;
		mChooseFilePathArray = chooseFilePathArray;
		mDynamicTextSize = aDynamicTextSize;

		// A layout id of 0 selects the default row layout; any other layout must provide the same
		// view ids looked up in getView.
		if (aAdapterLayout != 0){
			mAdapterLayout = aAdapterLayout;
		} else {
			mAdapterLayout = R.layout.file_adapter_layout;
		}

		mTasks = new ArrayList<>();
		// Decoded once and shared by every image row while its thumbnail loads.
		mLoadingIcon = BitmapFactory.decodeResource(context.getResources(), FileExplorerMainActivity.mGlobalJpgBackgroundDrawable);
	}

	public int getCount() {
		return mFileItemArraylist.size();
	}

	/**
	 * Returns the item's date string rather than the item itself.
	 */
	public Object getItem(int i) {
		return mFileItemArraylist.get(i).date;
	}


	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// When the count changes, for example from 10 to 8 items, every cached bitmap is recycled
		// and an array of 8 empty slots replaces it, so a position never indexes a cache built for
		// another list.
		if (mBitmap == null || mBitmap.length != mFileItemArraylist.size() ) {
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
			for( int i = 0 ; i < mBitmap.length ; i++ ) {
				mBitmap[i] = null;
			}
		}

		if (convertView == null) {
			convertView = mInflater.inflate(mAdapterLayout, null);

			mViewTag = new ViewTag(	(ImageView) convertView.findViewById(R.id.imageView_show_pic),
					(TextView) convertView.findViewById(R.id.textView_file_name),
					(TextView) convertView.findViewById(R.id.textView_file_date),
					(CheckBox) convertView.findViewById(R.id.checkBox),
					(TextView) convertView.findViewById(R.id.textView_select_count),
					(TextView) convertView.findViewById(R.id.textView_forShowPath),
					(RelativeLayout) convertView.findViewById(R.id.relativeLayout_adapter));

			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(mViewTag);
		} else {
			mViewTag = (ViewTag) convertView.getTag();
		}

		// With the box neither clickable nor focusable (below), taps go to the list row instead of
		// the box.
		mViewTag.check.setClickable(false);

		int order = -1;
		// Scanning down to index 0 leaves order at the earliest match: with this path chosen at
		// indexes 1 and 3, order ends as 1 and the row shows 2.
		for( int i = mChooseFilePathArray.size()-1 ; i >= 0  ; i-- ) {
			if( mFileItemArraylist.get(position).path.equals(mChooseFilePathArray.get(i).usr_choosePath)) {
				order = i;
			}
		}

		// With dynamic sizing off, the four labels get fixed pixel sizes from dimension resources;
		// otherwise the layout's own sizes stay.
		if (mDynamicTextSize == false) {
			mViewTag.fileorder.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_order_size));
			mViewTag.filename.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_name_size));
			mViewTag.filedate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_date_size));
			mViewTag.showpath.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_path_size));
		}

		if( order < 0 ) {
			mViewTag.fileorder.setVisibility(View.INVISIBLE);
		} else {
			// Example: with a limit of 3, orders 0 to 2 show 1 to 3 in the normal color and order
			// 3 shows 4 in the over-limit color; with no limit every chosen row uses the normal
			// color.
			if (FileExplorerMainActivity.mHasCheckExAllLimit
					&& FileExplorerMainActivity.mExternalFileNumberMaxCount > order) {	// order within the limit
				mViewTag.fileorder.setText("" + (order + 1));
				mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_color));
				mViewTag.fileorder.setVisibility(View.VISIBLE);
			} else if (FileExplorerMainActivity.mHasCheckExAllLimit
					&& FileExplorerMainActivity.mExternalFileNumberMaxCount <= order) {		// order over the limit
				mViewTag.fileorder.setText("" + (order + 1));
				mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_over_color));
				mViewTag.fileorder.setVisibility(View.VISIBLE);
			} else if (!FileExplorerMainActivity.mHasCheckExAllLimit) {
				mViewTag.fileorder.setText("" + (order + 1));
				mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_color));
				mViewTag.fileorder.setVisibility(View.VISIBLE);
			}
		}

		// The listener reads the position from the view's tag at tap time, so a recycled row
		// reports the position it shows now.
		mViewTag.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMsg = new Message();
				mMsg.what = R.id.show_external_pic;					//send position of the tapped image
				mMsg.arg1 = (Integer)v.getTag() ;
				mHandlerShowPic.sendMessage(mMsg);
			}
		});

		mViewTag.check.setTag(position);
		mViewTag.iv.setTag(position);
		mViewTag.check.setFocusable(false);

		// Must run after mViewTag is set for this row, because it works on that field.
		setShowClickBox(FileExplorerMainActivity.mChooseMode);

		// Hidden first so a recycled row does not keep the path of an earlier file or image;
		// directory rows leave it hidden.
		mViewTag.showpath.setVisibility(View.INVISIBLE);

		// Cancels decodes still bound to this recycled ImageView, whatever the row now shows;
		// AsyncTask skips onPostExecute for a cancelled task, so a late thumbnail cannot land in
		// the wrong row.
		removeUnUsedTask(mViewTag.iv);

		if(mFileItemArraylist.get(position).type.equals("dir")) {
			mViewTag.iv.setImageResource(FileExplorerMainActivity.mGlobalDirIconDrawable);
			mViewTag.check.setVisibility(View.GONE);
		}else if(mFileItemArraylist.get(position).type.equals("file")) {
			// Splitting the path on the quoted file name keeps the text before it:
			// /sdcard/DCIM/a.jpg with name a.jpg gives /sdcard/DCIM/; quoting keeps dots in the
			// name from acting as regex patterns.
			String[] mSplit = mFileItemArraylist.get(position).path.split(Pattern.quote(mFileItemArraylist.get(position).fileName));
			mViewTag.showpath.setText(mSplit[0]);
			mViewTag.showpath.setVisibility(View.VISIBLE);
			mViewTag.iv.setImageResource(FileExplorerMainActivity.mGlobalFileIconDrawable);
		}else if(mFileItemArraylist.get(position).type.equals("image")) {
			String[] mSplit = mFileItemArraylist.get(position).path.split(Pattern.quote(mFileItemArraylist.get(position).fileName));
			mViewTag.showpath.setText(mSplit[0]);
			mViewTag.showpath.setVisibility(View.VISIBLE);

			// A cached thumbnail shows at once; otherwise the loading icon appears and a decode is
			// queued and recorded so a later rebind can cancel it.
			if (mBitmap != null) {
				if( mBitmap[position] != null ) {
					mViewTag.iv.setImageBitmap(mBitmap[position]);
				} else {
					mViewTag.iv.setImageBitmap(mLoadingIcon);
					ReadImageTask task = new ReadImageTask(mViewTag.iv, position);
					// The serial executor runs the decodes one at a time, in the order they were
					// requested.
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
					mTasks.add(new FERecordTask(position, task));
				}
			}
		}

		mViewTag.filename.setText(mFileItemArraylist.get(position).fileName);
		mViewTag.filedate.setText(mFileItemArraylist.get(position).date);
		mViewTag.check.setChecked(mFileItemArraylist.get(position).setCheck);

		// Runs after all type branches, so mode 1 overrides the earlier visibility of box and
		// number, for directories too.
		if( FileExplorerMainActivity.mChooseMode == 1 ) {
			mViewTag.check.setVisibility(View.INVISIBLE);
			mViewTag.fileorder.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewTag {
		ImageView iv;
		TextView filename;
		TextView fileorder;
		TextView filedate;
		TextView showpath;
		CheckBox check;
		RelativeLayout relativeLayout_adapter;


		public ViewTag(ImageView iv, TextView filename, TextView filedate,
					   CheckBox check, TextView fileOrder, TextView showPath, RelativeLayout relative_adapter) {
			this.iv = iv;
			this.filename = filename;
			this.filedate = filedate;
			this.check = check;
			fileorder = fileOrder;
			this.showpath = showPath ;
			this.relativeLayout_adapter = relative_adapter;
		}
	}

	/**
	 * Value 0 shows the box on the current row and 1 hides it; other values leave it unchanged.
	 */
	public void setShowClickBox(int click) {
		if( click == 0){
			mViewTag.check.setVisibility(View.VISIBLE);
		}else if(click == 1){
			mViewTag.check.setVisibility(View.INVISIBLE);
		}
	}

	/*---------------------------------------------------------------
	 * CheckAll
	 *---------------------------------------------------------------*/
	public void setCheckAllCheckList() {
		// Directories are always unchecked here; every other type is checked.
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			if (mFileItemArraylist.get(i).type.equals("dir")) {
				mFileItemArraylist.get(i).setCheck = false;
			} else {
				mFileItemArraylist.get(i).setCheck = true;
			}
		}
	}

	public void setSearchCheckAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			mFileItemArraylist.get(i).setCheck = true;
		}
	}

	public void setSearchCheckAllCheckListForLimit(int size, int Mode) {
		int counter = 0;

		// Mode 1 checks the first size items whatever their type. Mode 0 checks the first size
		// image or file items, or all of them when there are fewer, and skips directories; a size
		// of 0 checks nothing.
		if( Mode == 1 ) {
			// Indexes 0 to size minus 1 must exist in the list.
			for (int i = 0; i < size; i++) {
				mFileItemArraylist.get(i).setCheck = true;
			}
		} else if( Mode == 0 ) {
			// Example: size 2 with items dir, image, file, image checks indexes 1 and 2 and then
			// stops.
			if(counter != size) {
				for (int j = 0; j < mFileItemArraylist.size(); j++) {
					if ((mFileItemArraylist.get(j).type.equals("image")) || (mFileItemArraylist.get(j).type.equals("file"))) {
						mFileItemArraylist.get(j).setCheck = true;
						counter++;

						if (counter == size) {
							break;
						}

					}
				}
			}
		}
	}

	public void setClickCheckBox(int positionTag) {
		if( mFileItemArraylist.get(positionTag).setCheck ) {	// setCheck = true
			mFileItemArraylist.get(positionTag).setCheck = false;
        } else {
			mFileItemArraylist.get(positionTag).setCheck = true;
        }
	}

	public void setClickCheckBoxToFalse(int position) {
		mFileItemArraylist.get(position).setCheck = false;
	}

	/**
	 * Drops the cache without recycling it; the next getView finds null and builds a new array,
	 * and decodes still running then see a different array and discard their result.
	 */
	public void resetBitmap() {
		if( mBitmap != null ) {
			mBitmap = null;
		}
	}

	/**
	 * Unchecks every item, directories included.
	 */
	public void setRverseAllCheckList() {
		for (int i = 0; i < mFileItemArraylist.size(); i++) {
			mFileItemArraylist.get(i).setCheck = false;
		}
	}

	/**
	 * Returns the adapter's own list, the one passed to the constructor, so the caller reads and
	 * changes the same check flags.
	 */
	public ArrayList<FileExplorerMainActivity.fileItem> getBooleanArray(){
		return mFileItemArraylist;
	}

	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		public ImageView mImage;
		private int mPosition = -1;
		// The thumbnail cache this decode was started for.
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

			// The list can shrink while the task waits in the queue, so a position past its end
			// yields no bitmap.
			if( mPosition < mFileItemArraylist.size() ) {
				cachedBitmap = FEloadBitmapFromFile(mFileItemArraylist.get(mPosition).path, 50, 50);
			}

			return cachedBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// A cache dropped by resetBitmap() or rebuilt for a new item count since then no
			// longer matches this position, so the result is not kept.
			if (mSlots != mBitmap) {
				return;
			}

			// A null result from a missing or undecodable file leaves the slot empty, so the next
			// bind of this position starts another decode.
			mBitmap[mPosition] = bitmap;

			if (bitmap != null) {
				mImage.setImageBitmap(mBitmap[mPosition]);
			}
		}
	}

	private Bitmap FEloadBitmapFromFile(String aFilePath, int aScreenWidth,
										int aScreenHeight) {
		Bitmap bitmap = null;
		File ptrImageFile = new File(aFilePath);

		// A missing file yields null without any decoding.
		if (ptrImageFile == null || !ptrImageFile.exists()) {
			return null;
		}

		// create new options
		BitmapFactory.Options getOptions = new BitmapFactory.Options();

		// do not allocate memory
		getOptions.inJustDecodeBounds = true;

		// decode bitmap
		BitmapFactory.decodeFile(aFilePath, getOptions);

		// zoom scale
		int getScale = FEgetScale(getOptions, aScreenWidth, aScreenHeight);

		// set inSampleSize
		getOptions.inSampleSize = FEget2Square(getScale);

		// allocate memory
		getOptions.inJustDecodeBounds = false;

		// set bitmap to read every pixel with 2-bytes
		getOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// For the 50 by 50 thumbnail, a 4000 by 3000 image gives scale 80, FEget2Square turns that
		// into 64, and this decode returns roughly 62 by 47 pixels.
		bitmap = BitmapFactory.decodeFile(aFilePath, getOptions);

		return bitmap;
	}

	private int FEgetScale(BitmapFactory.Options aOptions, int aScreenWidth,
						   int aScreenHeight) {
		float getScale = 1.0f;
		int getJpgWidth = aOptions.outWidth;
		int getJpgHeight = aOptions.outHeight;

		// calculate scale
		float getWidth = (float) Math.max(getJpgWidth, getJpgHeight)
				/ Math.max(aScreenWidth, aScreenHeight);
		float getHeight = (float) Math.min(getJpgWidth, getJpgHeight)
				/ Math.min(aScreenWidth, aScreenHeight);
		// The longer image side is compared with the longer target side and the shorter with the
		// shorter; the larger ratio wins and is rounded up: 4000 by 3000 against 50 by 50 gives
		// max(80, 60) = 80.
		getScale = Math.max(getWidth, getHeight);

		return (int) Math.ceil(getScale);
	}

	private int FEget2Square(int aNumber) {
		int getSquare = 1;
		if (aNumber >= 0) {
			// largest power of two below aNumber, at least 1
			int i = 1;
			// Example: 80 stops at 128 with i = 7 and returns 64; an exact power such as 64
			// returns 32, and 1 or 2 returns 1.
			int getValue = (int) Math.pow(2, i);
			while (getValue < aNumber) {
				i++;
				getValue = (int) Math.pow(2, i);
			}
			getSquare = (int) Math.pow(2, (i - 1));
		}
		return getSquare;
	}

	private void removeUnUsedTask(ImageView imageView) {
		if( mTasks != null ) {
			// Matches are gathered first and removed after the loop, because removing from mTasks
			// while iterating it would throw ConcurrentModificationException.
			ArrayList<FERecordTask> tasks = new ArrayList<FERecordTask>();
			for (FERecordTask task : mTasks) {
				// The cast holds because getView records only ReadImageTask instances.
				if (((ReadImageTask) task.asyncTask).mImage.equals(imageView)) {
					tasks.add(task);
					// Passing true allows a decode already running to be interrupted.
					task.asyncTask.cancel(true);
				}
			}
			for (FERecordTask t : tasks) {
				mTasks.remove(t);
			}
		}
	}
}
