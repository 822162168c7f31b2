package com.zenvetia.fileexplorer;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The screen runs two panes, internal and external. Each keeps its own current path, stack of
 * entered folder names, item list, check counters and sort-direction flags, and most methods come
 * in matching internal and external pairs.
 */
public class FileExplorerMainActivity extends Activity {
	private ListView mInternalSDListViewShowFile;	
	private ListView mExternalSDListViewShowFile;
	
	private TextView mFilednameTV, mFiledateTV;
	private TextView mTextViewItemCount, mTextViewExItemCount, mTitleTV;
	

	private ImageView mSortBtn, mExSortBtn, mCheckAllBtn, mExCheckAllBtn;
	private File mMainPathFile, mExternalMainPathFile;
	
	private Dialog mShowSortDialog;
	  	
	private String mInternalSDCardPath, mExternalSDCardPath;
	
	private int mFileListSize, mExternalFileListSize, mCountItem, mExternalCountItem;
	private FEExternalFileAdapter mFEExternalFileAdapter;
	private FileAdapter mFileAdapter;
	private boolean mInternalCheckAll, mExternalCheckAll;
	private boolean mIsNameDesc, mIsDateDesc, mIsExNameDesc, mIsExDateDesc;

	private ArrayList<fileItem> mFileItemsArrayList;
	private ArrayList<fileItem> mExternalFileItemsArrayList;
	private ArrayList<String> mTraversedDirectories;
	private ArrayList<String> mExternalTraversedDirectories;
	
	private int mInternalCheckFileNumber, mExternalCheckFileNumber;
	public int mCheckAllDrawable, mReverseCheckAllDrawable;
	
	/**
	 * One row in either pane. fileName drives the name sorts, dataTime drives the date sorts, and
	 * setCheck holds the row's check state.
	 */
	public class fileItem{
		public String fileName, date, path, type;
		public long dataTime;
		public Bitmap iv;
		public boolean setCheck;
		
		fileItem(String pa, String fileneme, String date, Bitmap pic, long time ,String ftype, boolean ischeck){
			path = pa;
			fileName = fileneme;
			this.date = date;
			iv = pic;
			dataTime = time;
			type = ftype;
			setCheck = ischeck;
		}
		
		public String toString(){
			return fileName;
		}
	}
    
	public class FileNameSortDesc implements Comparator<fileItem> {
        public int compare(fileItem file1, fileItem file2) {
        	fileItem aa;
        	fileItem bb;
        	aa = (fileItem)file1;
        	bb = (fileItem)file2;
        	// This uses String.compareTo, which is case-sensitive and orders by UTF-16 code unit,
        	// so "Zeta" sorts before "alpha".
        	if(aa.fileName.compareTo(bb.fileName) > 0)
        		return -1;
    		else if(aa.fileName.compareTo(bb.fileName) < 0)
    			return 1;
    		else
    			return 0;
		}
    }  
	
	public class FileNameSort implements Comparator<fileItem> {
        public int compare(fileItem aFile1, fileItem aFile2) {
        	fileItem aa;
        	fileItem bb;
        	aa = (fileItem)aFile1;
        	bb = (fileItem)aFile2;
        	// This is the ascending counterpart of FileNameSortDesc and has the same
        	// case-sensitive ordering.
        	if(aa.fileName.compareTo(bb.fileName) < 0)
        		return -1;
    		else if(aa.fileName.compareTo(bb.fileName) > 0)
    			return 1;
    		else
    			return 0;
		}
    }
	
	public class FileDateSortDesc implements Comparator<fileItem>{
        public int compare(fileItem aFile1, fileItem aFile2) {

        	long ftime1 = 0, ftime2= 0;
        	if(!"".equals(aFile1.dataTime))
        		ftime1 = aFile1.dataTime;
        	if(!"".equals(aFile2.dataTime))
        		ftime2 = aFile2.dataTime;
    		// The times are compared with > and < rather than by subtracting them, which could
    		// overflow int or long for far-apart values.
    		if(ftime1 > ftime2)
    			return -1;
    		else if(ftime1 < ftime2)
    			return 1;
    		else
    			return 0;
		}
    }
      
    public class FileDateSort implements Comparator<fileItem>{
        public int compare(fileItem aFile1, fileItem aFile2) {

        	long ftime1 = 0, ftime2= 0;
        	if(!"".equals(aFile1.dataTime))
        		ftime1 = aFile1.dataTime;
        	if(!"".equals(aFile2.dataTime))
        		ftime2 = aFile2.dataTime;
    		// Ascending by dataTime, so older items come first. Equal times return 0, which
    		// Collections.sort keeps in their prior relative order.
    		if(ftime1 > ftime2)
    			return 1;
    		else if(ftime1 < ftime2)
    			return -1;
    		else
    			return 0;
		}        
    }
    
    /** Show sorting methods by name of file or date created*/
    public void showSortDialog(final int which){
       	
    	// Any dialog left from an earlier call is closed before a new one replaces it. Failures on
    	// that dismiss are ignored.
    	if(mShowSortDialog != null)
    		try {
    			 if(mShowSortDialog != null)
    		 		mShowSortDialog.dismiss();
			}catch (Exception e) {}  
    	mShowSortDialog = new Dialog(this,R.style.LodingDialog);
    	mShowSortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mShowSortDialog.setContentView(R.layout.fileexplorer_sort_doc_dialog);
    	mShowSortDialog.show();
	
    	mShowSortDialog.setCancelable(true);
    	
    	LinearLayout outside = (LinearLayout)mShowSortDialog.findViewById(R.id.linearLayout_outside);
    	LinearLayout filedname = (LinearLayout)mShowSortDialog.findViewById(R.id.linearLayout_filename);
    	LinearLayout filedate = (LinearLayout)mShowSortDialog.findViewById(R.id.linearLayout_filedate);
    	mFilednameTV = (TextView)mShowSortDialog.findViewById(R.id.textView_filename);
    	mFiledateTV = (TextView)mShowSortDialog.findViewById(R.id.textView_filedate);
    	
    	filedname.setOnTouchListener(new View.OnTouchListener() {
        	@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
        		switch (event.getAction()) {
					// When finger click screen
					case MotionEvent.ACTION_DOWN:
						mFilednameTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font_selector));
						break;
					// When finger jump up screen
					case MotionEvent.ACTION_UP:
						 mFilednameTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font));
						break;
        		}
        		// Returning false leaves the event unconsumed, so the click listener on the same
        		// layout still fires after the color change.
        		return false;
        	}
        });
    	
    	filedate.setOnTouchListener(new View.OnTouchListener() {
        	@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
        		
        		switch (event.getAction()) {
					// When finger click screen
					case MotionEvent.ACTION_DOWN:
						mFiledateTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font_selector));
						break;
					// When finger jump up screen
					case MotionEvent.ACTION_UP:
						mFiledateTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font));
						break;
        		}
        		return false;
        	}
        });
    	
    	// A tap on the outer area closes the dialog without sorting.
    	outside.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mShowSortDialog.dismiss();
			}
    	});
    	
    	// which picks the pane, 0 for internal and 1 for external. Other values only close the
    	// dialog.
    	filedname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<fileItem> mTempForDir;
				ArrayList<fileItem> mTempForFile;
				//FILE_NAME_SORT
		    	switch(which){
		        	case 0:
		        		// After an ascending sort the flag is set, so the next tap sorts
		        		// descending. Name and date keep separate flags per pane.
		        		if(!mIsNameDesc){
		        			Comparator<fileItem> comparator = new FileNameSort();
		        			// Argument 0 fills mTempForDir and 1 fills mTempForFile. Each group is
		        			// sorted on its own and handed back separately, so folders and files
		        			// never interleave.
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		                	mIsNameDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileNameSortDesc();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		        			mIsNameDesc = false;
		        		}
		        		// Bitmaps are reset because row positions change after sorting.
		        		mFileAdapter.resetBitmap();
		        		mFileAdapter.notifyDataSetChanged();
		        		break;
		        	case 1:
		        		if(!mIsExNameDesc){
		        			Comparator<fileItem> comparator = new FileNameSort();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExNameDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileNameSortDesc();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExNameDesc = false;
		        		}
		        		mFEExternalFileAdapter.resetBitmap();
		        		mFEExternalFileAdapter.notifyDataSetChanged();
		        		break;	        		
		        	default:
		        		break;
		        }
				
				mShowSortDialog.dismiss();
			}
    	});
    	
    	filedate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<fileItem> mTempForDir;
				ArrayList<fileItem> mTempForFile;
		    	switch(which){
		        	case 0:
		        		if(!mIsDateDesc){
		        			Comparator<fileItem> comparator = new FileDateSort();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		            		mIsDateDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileDateSortDesc();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		        			mIsDateDesc = false;
		        		}
		        		mFileAdapter.resetBitmap();
		        		mFileAdapter.notifyDataSetChanged();
		        		break;
		        	case 1:
		        		if(!mIsExDateDesc){
		        			Comparator<fileItem> comparator = new FileDateSort();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExDateDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileDateSortDesc();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExDateDesc = false;
		        		}
		        		mFEExternalFileAdapter.resetBitmap();
		        		mFEExternalFileAdapter.notifyDataSetChanged();
		        		break;	        		
		        	default:
		        		break;
		        }
				
				mShowSortDialog.dismiss();
			}
    	});
    	
    }
	      
    private boolean checkHasPermissionToDir(String aPath){
    	boolean HasPermission = false;
    	File aTempFile = new File(aPath);
		if(aTempFile != null && aTempFile.exists()){
			FilenameFilter filter = new FilenameFilter() {  //限定判斷檔案類型
				public boolean accept(File dir, String name) {
					File TempSelectFile = new File(dir, name);

					// Only entries that exist as a file or folder and are not hidden pass the
					// filter. Hidden entries alone do not decide access, because only a null
					// result does.
					return ((TempSelectFile.isFile() || TempSelectFile.isDirectory()) && !TempSelectFile.isHidden());
				}
			};
			// list() returns null when the directory cannot be read
			String currentFiles[] = aTempFile.list(filter);
			// list() returns an empty array, not null, for a readable empty folder, so an empty
			// folder still counts as accessible.
			if(currentFiles != null)
				HasPermission = true;
		}
		return HasPermission;
    }
    
    private void internalClickDir(int aPosition, int aWhich){
    	// mInternalSDCardPath always ends with "/", so appending a name gives a folder path, for
    	// example "/sdcard/" + "Docs" + "/".
    	if(checkHasPermissionToDir(mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/")){
    		// A value of 0 also clears the checked count and the check state of the other pane.
    		// Other values keep the current selection count.
    		if(aWhich == 0)
    			mCountItem = 0;
			// Taps on the list are disabled while the new folder is being read.
			mInternalSDListViewShowFile.setEnabled(false);
			mTextViewItemCount.setText(mInternalSDCardPath);
			if(aWhich == 0)
				setM_Internal_File_PathReverseAll();
			mSortBtn.setVisibility(View.VISIBLE);
			if(aWhich == 0){
				ExternalNotifyDataSetChanged();
			}
			Log.d("20150825devLoga", "d internalClickDir: "+mInternalSDCardPath + " mFileItemsArrayList.get(aPosition).fileName: "+mFileItemsArrayList.get(aPosition).fileName);
			File select = new File(mInternalSDCardPath, mFileItemsArrayList.get(aPosition).fileName);
	
			if (select.isDirectory()) {
				Log.d("20150825devLoga", "select.isDirectory()");

				mFileListSize = 0;
				mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
				// This name is pushed so that internalLastDir can later pop it and cut it off the
				// path.
				mTraversedDirectories.add(mFileItemsArrayList.get(aPosition).fileName);
				
				mMainPathFile = new File(mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName);
				// The trailing "/" keeps the rule that the next name can be appended directly.
				mInternalSDCardPath = mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/";
				
				// The old entries are dropped before the reload task refills the list.
				mFileItemsArrayList.clear();
				new ReadDataAsyncTask().execute();
			}	
    	}else
    		Toast.makeText(this, getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
    	
    }
    
    private void externalClickDir(int aPosition, int aWhihch){
    	if(checkHasPermissionToDir(mExternalSDCardPath +mExternalFileItemsArrayList.get(aPosition).fileName + "/")){
    		if(aWhihch == 0)
    			mExternalCountItem = 0;
			mExternalSDListViewShowFile.setEnabled(false);
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			mExSortBtn.setVisibility(View.VISIBLE);
			if(aWhihch == 0){
				setM_External_File_PathReverseAll();
				InternalNotifyDataSetChanged();
			}
			File select = new File(mExternalSDCardPath , mExternalFileItemsArrayList.get(aPosition).fileName);	
	
			if (select.isDirectory()) {
				mExternalFileListSize = 0;
				mExternalTraversedDirectories.add(mExternalFileItemsArrayList.get(aPosition).fileName);
				
				mExternalMainPathFile = new File(mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName);
				mExternalSDCardPath = mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName + "/";
				
				mExternalFileItemsArrayList.clear();
				new ExternalReadDataAsyncTask().execute();
			}		
    	}else
    		Toast.makeText(this, getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
    }
        
    private void internalClickStatus(int aWhich, int aPosition){
    	// Every checkable item is checked exactly when the checked count equals the number of
    	// checkable files, so the select-all icon follows this equality.
    	if(mCountItem == mInternalCheckFileNumber){
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
			if(aWhich == 1)
				mTextViewItemCount.setText(getString(R.string.Menu_FEselect_all));
		}else{ 
			mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			mInternalCheckAll = false;
			if(aWhich == 1)
				mTextViewItemCount.setText(mInternalSDCardPath);
		}
		if(aWhich == 1)
			mFileAdapter.setClickCheckBox(aPosition);
    }
    
    private void internalClickStatus2(int aWhich, int aPosition){
    	int internalCheckNumber;
    	if(mCountItem == mInternalCheckFileNumber){
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
		}else{ 
			mInternalCheckAll = false;
			mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if(aWhich == 0)
				mTextViewItemCount.setText(getString(R.string.Com_FEall_file));
		}
		// The box at aPosition is toggled only for a non-zero mode. Both lists are then refreshed
		// so the two panes stay consistent.
		if(aWhich != 0)
			mFileAdapter.setClickCheckBox(aPosition);
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		internalCheckNumber = showCheckItemNumber(0);
		// A zero count clears the label instead of showing "0".
		if(internalCheckNumber == 0)
			mTextViewItemCount.setText("");
		else
			mTextViewItemCount.setText(String.valueOf(internalCheckNumber));
    }
    
    private void setTitles(int aWhich)
    {
    	switch(aWhich){
	    	case 0:
	    		// The title offers "go back" only while at least one folder has been entered in
	    		// that pane.
	    		if (mTraversedDirectories.isEmpty()){
	    			mTitleTV.setText(getString(R.string.Menu_FEImport));
	    		}else{
	    			mTitleTV.setText(getString(R.string.Com_FEgoto_last));
	    		}
	    		break;
	    	case 1:
	    		if (mExternalTraversedDirectories.isEmpty()){
	    			mTitleTV.setText(getString(R.string.Menu_FEImport));
	    		}else{
	    			mTitleTV.setText(getString(R.string.Com_FEgoto_last));
	    		}
	    		break;
    	}
    }
    
    private void internalLastDir(){
    	
		mCountItem = 0;
		mFileListSize = 0;
		// The stack must not be empty here, since remove(-1) would throw. The popped name is the
		// suffix to strip from both path fields below.
		String lastDir = mTraversedDirectories.remove(mTraversedDirectories.size() - 1);
		
		setTitles(0);

		// The entered name was appended last, so its last occurrence is the tail to cut. For
		// example, a path of "/sdcard/A/B" with lastDir "B" gives "/sdcard/A/".
		mMainPathFile = new File(mMainPathFile.toString().substring(0, mMainPathFile.toString().lastIndexOf(lastDir)));
		// The same trim on the slash-ended string: "/sdcard/A/B/" becomes "/sdcard/A/", so the
		// "ends with /" rule still holds.
		mInternalSDCardPath = mInternalSDCardPath.substring(0, mInternalSDCardPath.lastIndexOf(lastDir));
		
		// A zero-distance smooth scroll stops any fling still running before the list is emptied
		// and reloaded.
		mInternalSDListViewShowFile.smoothScrollBy(0, 0);
		mFileItemsArrayList.clear();
		new ReadDataAsyncTask().execute();	
    }
    
    private void externalLastDir(){
    	
		mExternalFileListSize = 0;
		mExternalCountItem = 0;
		
		String lastDir = mExternalTraversedDirectories.remove(mExternalTraversedDirectories.size() - 1);
		
		setTitles(1);
		
		// mExternalMainPathFile is rebuilt only when it is already set. The path string below is
		// trimmed either way.
		if(mExternalMainPathFile != null)
			mExternalMainPathFile = new File(mExternalMainPathFile.toString().substring(0, mExternalMainPathFile.toString().lastIndexOf(lastDir)));
		mExternalSDCardPath = mExternalSDCardPath.substring(0, mExternalSDCardPath.lastIndexOf(lastDir));
		
		mExternalSDListViewShowFile.smoothScrollBy(0, 0);
		mExternalFileItemsArrayList.clear();
		new ExternalReadDataAsyncTask().execute();
    }
    
    private void externalClickStatus2(int aWhich, int aPosition){
    	int externalCheckNumber;
		if(mExternalCountItem == mExternalCheckFileNumber){
			mExCheckAllBtn.setImageResource(mCheckAllDrawable);
			mExternalCheckAll = true;
			if(aWhich == 0)
				 mTextViewExItemCount.setText(getString(R.string.Menu_FEselect_all));
		}else{
			mExternalCheckAll = false;
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if(aWhich == 0)
				mTextViewExItemCount.setText(getString(R.string.Com_FEall_file));
		}
		// The box is toggled only for a non-zero mode, and both panes are refreshed afterwards.
		if(aWhich != 0)
			mFEExternalFileAdapter.setClickCheckBox(aPosition);
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		externalCheckNumber = showCheckItemNumber(1);
		if(externalCheckNumber == 0)
			mTextViewExItemCount.setText("");
		else
			mTextViewExItemCount.setText(String.valueOf(externalCheckNumber));
    }
    
    /**
     * Here mode 0 toggles the box and shows the select-all text or the current path, which is the
     * reverse of externalClickStatus2, where 0 skips the toggle.
     */
    private void externalClickStatus(int aMode, int aPosition){
    	if(mExternalCountItem == mExternalCheckFileNumber){
			mExCheckAllBtn.setImageResource(mCheckAllDrawable);
			mExternalCheckAll = true;
			if(aMode == 0)
				 mTextViewExItemCount.setText(getString(R.string.Menu_FEselect_all));
		}else{
			mExternalCheckAll = false;
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if(aMode == 0)
				mTextViewExItemCount.setText(mExternalSDCardPath);
		}
		if(aMode == 0)
			mFEExternalFileAdapter.setClickCheckBox(aPosition);
    }
    
}
