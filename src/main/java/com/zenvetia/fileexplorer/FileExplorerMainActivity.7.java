package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The two panes, internal and external, keep parallel state. Fields with an "Ex" or "External"
 * prefix belong to the external pane and must be updated alongside their internal counterparts.
 */
public class FileExplorerMainActivity extends Activity {
	
    private static final int DIALOG_SORT_SDCARDA = 1000;
    private static final int DIALOG_SORT_SDCARDB = 1001;

	public int mReverseCheckAllDrawable;
	public int mCheckAllDrawable;

	/**
	 * These are static like mChooseMode, so a limit flag stays set after the activity is destroyed
	 * until a reverse-check-all clears it.
	 */
	public static boolean mHasCheckAllLimit = false;
	public static boolean mHasCheckExAllLimit = false;

	private FileAdapter mFileAdapter;
	private ListAdapter mAdapter;
	
	private LinearLayout mLinearInternalSDListView;
	private LinearLayout mLinearExternalSDListView;

	private ImageView mCheckAllBtn;
	private ImageView mSortBtn;
	private ImageView mViewZoomBtn;

	private ImageView mExCheckAllBtn;
	private ImageView mExSortBtn;
	private ImageView mExViewZoomBtn;
	
	
	private int mCountItem;
	private int mExternalCountItem;
	private boolean mInternalCheckAll;
	private boolean mExternalCheckAll;
	
	private boolean mIsHiddenInternalFile;
	
	
	private ListAdapter mExternalAdapter;
	private FEExternalFileAdapter mFEExternalFileAdapter;
	
	private ArrayList<fileItem> mFileItemsArrayList; // for internal file list
	private ArrayList<fileItem> mExternalFileItemsArrayList;// for external file list
	
	private TextView mTextViewItemCount;
	private TextView mTextViewExItemCount;
	
	private int mInternalCheckFileNumber;
	private int mExternalCheckFileNumber;
	
	private String mInternalSDCardPath;
	private String mExternalSDCardPath;
	
	private int mMode;
	
	/**
	 * This is static, so its value is shared by every instance of the activity and outlives any
	 * one of them. Value 0 turns on check-all and the checked-item handling in openInternal,
	 * closeInternal and onKeyDown. Value 1 skips that handling.
	 */
	public static int mChooseMode=0;
	
	private dialogItem[] mDialogItemForSort;
	
	private int mStaticTriangleNagativeDrawable;
	private int mStaticTrianglePositionDrawable;

	private boolean mIsNameDesc;
	private boolean mIsDateDesc;

	
	private boolean mIsExNameDesc;
	private boolean mIsExDateDesc;
	
	public ArrayList<chooseFilePath> mAllFilePath;
	
	/**
	 * One row of a file list. The sort dialog groups rows by type: "dir" rows form one group, and
	 * "image" and "file" rows form the other.
	 */
	public class fileItem{
		public String path;
		public String fileName;
		public String date;
		public Bitmap iv;
		public long dataTime;
		public String type;
		public boolean setCheck;

		fileItem(String pa, String fileneme, String date, Bitmap pic, long time, String ftype, boolean ischeck)
		{
			path = pa;
			fileName = fileneme;
			this.date = date;
			iv = pic;
			dataTime = time;
			type = ftype;
			setCheck = ischeck;

		}
		
		/**
		 * Returns fileName, so any view that renders the row through toString shows only the name.
		 */
		@Override
		public String toString() {
		    return fileName;
		}

	}

	/**
	 * This marks every external row as checked. The sort button is hidden while the selection is
	 * active, and aMode 1 selects the adapter's search-result variant. Both panes are refreshed
	 * because the check state is shared through the path list.
	 */
	private void externalCheckAllStatus(String aShowText, int aMode) {
		
		mExternalCheckAll=true;
		mExternalCountItem=mExternalCheckFileNumber;
		
		mTextViewExItemCount.setText(aShowText);
		
		mExSortBtn.setVisibility(View.INVISIBLE);
		
		if (aMode == 1) {
			mFEExternalFileAdapter.setSearchCheckAllCheckList();
		} else {
			mFEExternalFileAdapter.setCheckAllCheckList();
		}
		
		
		mExCheckAllBtn.setImageResource(mCheckAllDrawable);
		
		setM_External_File_PathAll();
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}

	/**
	 * This undoes externalCheckAllStatus: the count drops to 0 and the sort button becomes
	 * available again.
	 */
	private void externalReverseCheckAllStatus(String aShowText) {
		
		mExternalCountItem=0;
		
		mExSortBtn.setVisibility(View.VISIBLE);
	
		mTextViewExItemCount.setText(aShowText);
		
		mFEExternalFileAdapter.setRverseAllCheckList();
		setM_External_File_PathReverseAll();
		
		mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		
		mExternalCheckAll=false;
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}
	
	/**
	 * mInternalCheckFileNumber must already hold the number of checkable rows, because mCountItem
	 * is taken from it.
	 */
	private void internalCheckAllStatus(String aShowText, int aMode) {
		
		mCountItem=mInternalCheckFileNumber;
		mInternalCheckAll=true;
		mTextViewItemCount.setText(aShowText);
		mSortBtn.setVisibility(View.INVISIBLE);
		
		if (aMode == 1) {
			mFileAdapter.setSearchCheckAllCheckList();
		} else {
			mFileAdapter.setCheckAllCheckList();
		}
		
		mCheckAllBtn.setImageResource(mCheckAllDrawable);
		
		
		setM_Internal_File_PathAll();
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}
	
	/**
	 * Only aMode 0 clears mHasCheckAllLimit, so a call with any other aMode leaves the limit in
	 * place.
	 */
	private void internalReverseCheckAllStatus(String aShowText, int aMode) {
		
		if (aMode == 0) {
			mHasCheckAllLimit=false;
		}
		
		mInternalCheckAll=false;
		mCountItem=0;
		
		mSortBtn.setVisibility(View.VISIBLE);
	
		mTextViewItemCount.setText(aShowText);
		
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		
		
		mFileAdapter.setRverseAllCheckList();
		setM_Internal_File_PathReverseAll();
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}
	

	/**
	 * This expands the internal pane and collapses the external one, and it swaps the triangle
	 * icons to match. The external sort button is always hidden because its pane is collapsed.
	 */
	private void openInternal(int aWhich) {
		
		mIsHiddenInternalFile = false;
		
		if(mChooseMode == 0 && mMode == 0) {
			// The collapsed external header shows its storage path in place of an item count.
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mCheckAllBtn.setVisibility(View.VISIBLE);
			mExCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(0);
			
			Log.d("20151112devLog", "a");
			
			// When both modes are 0, the sort button is only adjusted for aWhich 0. For any other
			// aWhich it keeps its previous visibility.
			if (aWhich==0) {
				
				boolean aHasClickItem=checkClick(0);
				
				// While any row is checked, the sort button is hidden.
				if (aHasClickItem) {
					mSortBtn.setVisibility(View.INVISIBLE);
					Log.d("20151112devLog", "b");
				} else {
					mSortBtn.setVisibility(View.VISIBLE);
					Log.d("20151112devLog", "c");
				}
			}
		} else if(mChooseMode == 1 && mMode == 0) {
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mSortBtn.setVisibility(View.VISIBLE);
		} else if(mChooseMode == 0 && mMode == 1) {
			mExCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(0);
			mCheckAllBtn.setVisibility(View.VISIBLE);
			
			boolean aHasClickItem=checkClick(0);
			
			if (aHasClickItem) {
				mSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112devLog", "b");
			} else {
				mSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112devLog", "c");
			}
			
		} else if(mChooseMode == 1 && mMode == 1) {
			mSortBtn.setVisibility(View.VISIBLE);
		}

		mExSortBtn.setVisibility(View.INVISIBLE);
		mLinearInternalSDListView.setVisibility(View.VISIBLE);
		mLinearExternalSDListView.setVisibility(View.GONE);
		mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
		mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
	}
	
	/**
	 * This is the mirror of openInternal: the external pane is expanded and the internal one
	 * collapsed.
	 */
	private void closeInternal(int aWhich) {
		
		mIsHiddenInternalFile = true;
		
		if(mChooseMode == 0 && mMode == 0) {
			mTextViewItemCount.setText(mInternalSDCardPath);
			mCheckAllBtn.setVisibility(View.INVISIBLE);
			mExCheckAllBtn.setVisibility(View.VISIBLE);
			setFileListLengthForCheckAll(1);
			boolean aHasClickItem=checkClick(1);
			
			Log.d("20151112devloga", "!!!");
	
			if (aHasClickItem) {
				mExSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112devloga", "a");
				
			} else {
				mExSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112devloga", "b");
			}
		} else if(mChooseMode == 1 && mMode == 0) {
			mTextViewItemCount.setText(mInternalSDCardPath);
			mExSortBtn.setVisibility(View.VISIBLE);
		} else if(mChooseMode == 0 && mMode == 1) {
			mCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(1);
			mExCheckAllBtn.setVisibility(View.VISIBLE);
			
			boolean aHasClickItem=checkClick(1);
			
			Log.d("20151112devloga", "!!!");
			
			if (aHasClickItem) {
				mExSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112devloga", "a");
				
			} else {
				mExSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112devloga", "b");
			}
			
		}  else if(mChooseMode == 1 && mMode == 1 && aWhich==1) {
			mExSortBtn.setVisibility(View.VISIBLE);
		}

		mSortBtn.setVisibility(View.INVISIBLE);
		mLinearInternalSDListView.setVisibility(View.GONE);
		mLinearExternalSDListView.setVisibility(View.VISIBLE);
		mViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
		mExViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
		
	}
	
	private ArrayList<fileItem> splitContentDirAndFileInternal(int aWhich) {
		
		ArrayList<fileItem> aTemp=new ArrayList<fileItem>();
		
		// Each row's type must be non-null, or equals throws a NullPointerException. Input order
		// is kept, so a later stable sort starts from the current order.
		for (int i=0; i<mFileItemsArrayList.size(); i++) {
			
			// aWhich 0 collects "dir" rows and 1 collects "image" or "file" rows. Any other aWhich
			// returns an empty list.
			switch (aWhich) {
				case 0:
					if (mFileItemsArrayList.get(i).type.equals("dir")) {
						aTemp.add(mFileItemsArrayList.get(i));
					}
					
					break;
				case 1:
					if (mFileItemsArrayList.get(i).type.equals("image") || mFileItemsArrayList.get(i).type.equals("file")) {
						aTemp.add(mFileItemsArrayList.get(i));
					}
					break;

				default:
					break;
			}
		}
		
		return aTemp;

	}

	private ArrayList<fileItem> splitContentDirAndFileExternal(int aWhich) {
		
		ArrayList<fileItem> aTemp=new ArrayList<fileItem>();
		
		for (int i=0; i<mExternalFileItemsArrayList.size(); i++) {
			
			switch (aWhich) {
				case 0:
					if (mExternalFileItemsArrayList.get(i).type.equals("dir")) {
						aTemp.add(mExternalFileItemsArrayList.get(i));
					}
					
					break;
				case 1:
					if (mExternalFileItemsArrayList.get(i).type.equals("image") || mExternalFileItemsArrayList.get(i).type.equals("file")) {
						aTemp.add(mExternalFileItemsArrayList.get(i));
					}
					break;

				default:
					break;
			}
		}
		
		return aTemp;

	}
	
	/**
	 * The list is cleared first, so neither argument may be mFileItemsArrayList itself. The split
	 * methods always return new lists, so this holds. A null or empty argument adds nothing.
	 */
	private void resetInternalFileList(ArrayList<fileItem> aTempForDir, ArrayList<fileItem> aTempForFile) {
		
		// The list is rebuilt in place because the adapters hold this same list object.
		mFileItemsArrayList.clear();
		
		if (aTempForDir != null && aTempForDir.size() > 0) {
			for (int i=0; i<aTempForDir.size(); i++) {
				mFileItemsArrayList.add(aTempForDir.get(i));
			}
		}

		if (aTempForFile != null && aTempForFile.size() > 0) {
			for (int i=0; i<aTempForFile.size(); i++) {
				mFileItemsArrayList.add(aTempForFile.get(i));
			}
		}
		
	}

	private void resetExternalFileList(ArrayList<fileItem> aTempForDir, ArrayList<fileItem> aTempForFile) {
		
		mExternalFileItemsArrayList.clear();
		
		if (aTempForDir != null && aTempForDir.size() > 0)  {
			for (int i=0; i<aTempForDir.size(); i++) {
				mExternalFileItemsArrayList.add(aTempForDir.get(i));
			}
		}

		if (aTempForFile != null && aTempForFile.size() > 0)  {
			for (int i=0; i<aTempForFile.size(); i++) {
				mExternalFileItemsArrayList.add(aTempForFile.get(i));
			}
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog a=null;
	    AlertDialog.Builder builder = new AlertDialog.Builder(FileExplorerMainActivity.this);

	    // With no sort items, this returns an empty dialog that has no title and no click
	    // handling.
	    if (mDialogItemForSort == null) {
	            return builder.create();
	    }


	    switch(id) {
	        case DIALOG_SORT_SDCARDA:
	        	
	            builder.setTitle(getResources().getString(R.string.Com_FEsort));
	            
	            builder.setAdapter(mAdapter,  new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                    // Item 0 sorts by name and item 1 by date, and each click toggles that
	                    // key's direction. The first name pick is ascending and the next is
	                    // descending. The name and date flags are independent, so switching keys
	                    // does not reset either direction.
	                    switch (which) {
	                        case 0:

	                            if (!mIsNameDesc) {
	                                Comparator<fileItem> comparator = new FileNameSort();
	                            	// Directories and files are sorted separately and then joined,
	                            	// so directories always stay ahead of files. For example, dir
	                            	// "b", file "a" and dir "a" become a, b, a.
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	        						
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsNameDesc = true;
	                            } else {
	                                Comparator<fileItem> comparator = new FileNameSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsNameDesc = false;
	                            }

	                            break;

	                        case 1: 

	                            if (!mIsDateDesc) {
	                                Comparator<fileItem> comparator = new FileDateSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsDateDesc = true;
	                            } else {
	                                Comparator<fileItem>comparator = new FileDateSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);    
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsDateDesc = false;
	                            }

	                            break;

	                        default:
	                            break;
	                    }
	                    
	                    
	                    // The bitmaps are reset before the redraw because each row now sits at a
	                    // new position.
	                    mFileAdapter.resetBitmap();
	                    mFileAdapter.notifyDataSetChanged();
	                }
	            });
	            
	            break;
	            
	        case DIALOG_SORT_SDCARDB:
	        	
	            builder.setTitle(getResources().getString(R.string.Com_FEsort));
	            
	            builder.setAdapter(mExternalAdapter,  new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                    switch (which) {
	                        case 0:

	                            if (!mIsExNameDesc) {
	                                Comparator<fileItem> comparator = new FileNameSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExNameDesc = true;
	                            } else {
	                                Comparator<fileItem> comparator = new FileNameSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExNameDesc = false;
	                            }

	                            break;

	                        case 1: 

	                            if (!mIsExDateDesc) {
	                                Comparator<fileItem> comparator = new FileDateSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);    
	                                resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExDateDesc = true;
	                            } else {
	                                Comparator<fileItem> comparator = new FileDateSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);                                
	    							resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExDateDesc = false;
	                            }

	                            break;

	                        default:
	                            break;
	                    }

	                    mFEExternalFileAdapter.resetBitmap();
	                    mFEExternalFileAdapter.notifyDataSetChanged();
	                }
	            });
	            
	            break;
	        default:
	            break;
	    }
	    
	    a = builder.show();
	    
	    return a;
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {

		boolean aflag=false;

		if(mLinearInternalSDListView.getVisibility() == View.VISIBLE) {

			if(mChooseMode == 1) {	
				emptyReturn();
				aflag=super.onKeyDown(aKeyCode, aEvent);
			} else if (mChooseMode == 0) {
				// When the visible pane has checked items, the key clears the selection and the
				// method returns false without calling super. Only a pane with nothing checked
				// passes the key on to super.
				boolean aHasClickItem=checkClick(0);

				if (aHasClickItem) {
					if(mChooseMode == 0 && mMode == 0) {
						internalReverseCheckAllStatus(mInternalSDCardPath, 0);     

						// The file count is refreshed from mAllFilePath after the
						// reverse-check-all has updated it.
						setFileCount(mAllFilePath.size());
					} else if (mChooseMode == 0 && mMode == 1) {
						internalReverseCheckAllStatus("", 0);

						setFileCount(mAllFilePath.size());
					}
				} else {
					if(mChooseMode == 0 && mMode == 0) {	

						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);
					} else if (mChooseMode == 0 && mMode == 1) {

						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);					
					}	
				}

			}

		} else {

			if(mChooseMode == 1) {
				emptyReturn();
				aflag=super.onKeyDown(aKeyCode, aEvent);
			} else if (mChooseMode == 0) {
				boolean aHasClickItem=checkClick(1);

				if (aHasClickItem) {
					if(mChooseMode == 0 && mMode == 0) {  
						// Only the external branch with mMode 0 clears its limit flag here.
						// internalReverseCheckAllStatus clears the internal flag itself when aMode
						// is 0.
						mHasCheckExAllLimit=false;
						externalReverseCheckAllStatus(mExternalSDCardPath); 

						setFileCount(mAllFilePath.size());
					} else if (mChooseMode == 0 && mMode == 1) {
						
						externalReverseCheckAllStatus("");      

						setFileCount(mAllFilePath.size());
					}
				} else {

					if(mChooseMode == 0 && mMode == 0) {     
						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);
					} else if (mChooseMode == 0 && mMode == 1) {
						
						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);					
					}
				}

			}
		}
		return aflag;
	}
	
	/**
	 * mAllFilePath is public and is cleared here before super.onDestroy().
	 */
	@Override
	protected void onDestroy() {
		
		mCountItem=0;
		mExternalCountItem=0;
		
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		
		mAllFilePath.clear();
		mSortBtn.setVisibility(View.VISIBLE);
		
		super.onDestroy();
		
	}
	
	public class FileDateSortDesc implements Comparator<fileItem> {

		@Override
		public int compare(fileItem aFile1, fileItem aFile2) {
			
			long dataTime1=0;
			long dataTime2=0;
			
			if(!"".equals(aFile1.dataTime)){
				dataTime1=aFile1.dataTime;
			}
			if(!"".equals(aFile2.dataTime)){
				dataTime2=aFile2.dataTime;
			}
			
			// Explicit comparisons avoid the overflow that subtracting two longs and casting to
			// int would cause. This comparator puts the newest rows first.
			return dataTime1 > dataTime2 ? -1 : (dataTime1 < dataTime2 ? 1 : 0);
			 
		}
	}
	
	public class FileDateSort implements Comparator<fileItem> {
		
		@Override
		public int compare(fileItem aFile1, fileItem aFile2) {
			
			long dataTime1=0;
			long dataTime2=0;
			
			if(!"".equals(aFile1.dataTime)){
				dataTime1=aFile1.dataTime;
			}
			if(!"".equals(aFile2.dataTime)){
				dataTime2=aFile2.dataTime;
			}

			// This comparator puts the oldest rows first. For example, dataTime 100 sorts before
			// 200.
			return dataTime1 > dataTime2 ? 1 : (dataTime1 < dataTime2 ? -1 : 0);
			 
		}
	}
	
	public class FileNameSort implements Comparator<fileItem> {

		@Override
		public int compare(fileItem aFile1, fileItem aFile2) {
			
			fileItem aa=aFile1;
			fileItem bb=aFile2;
			
			// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zebra" sorts
			// before "apple". A null fileName throws a NullPointerException. The result is reduced
			// to -1, 0 or 1.
			return aa.fileName.compareTo(bb.fileName)<0?-1:(aa.fileName.compareTo(bb.fileName)>0?1:0);

		}
	}
	
	public class FileNameSortDesc implements Comparator<fileItem> {

		@Override
		public int compare(fileItem file1, fileItem file2) {
			
			fileItem aa=file1;
			fileItem bb=file2;
			
			// This is the reverse of FileNameSort, with the same case-sensitive order.
			return aa.fileName.compareTo(bb.fileName)>0?-1:(aa.fileName.compareTo(bb.fileName)<0?1:0);
		}
	}

}
