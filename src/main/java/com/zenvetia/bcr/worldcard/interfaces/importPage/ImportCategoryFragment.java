/*
 * Lets the user pick a target group and then imports a vCard file, a WCXF file or a set of device
 * contacts into the card database. newInstance splits the type code into the source kind and a
 * close-on-back flag, and onCreateView loads the visible groups into a selectable list; for WCXF
 * it also offers a choice between keeping each card's original group and forcing one group. The
 * Import button starts ImportFileTask or ImportContactTask, which read the shared mCategoryList
 * and mSelectedPosition to choose a group ID and feed a progress dialog while they work. Contacts
 * become cards one at a time through saveContact2DB, which maps each contact data row to a card
 * field. While this page is shown, the activity's import list is emptied, and it is refilled when
 * the view is destroyed.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImportCategoryFragment extends Fragment {

    /**
     * Source kinds stored in mDataType. TYPE_OPEN_IN is not a kind of its own: newInstance takes
     * it added to a kind, so 100 plus a kind marks a page that Back should close along with the
     * activity.
     */
    public static final int TYPE_VCF = 0;
    public static final int TYPE_WCXF = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_OPEN_IN = 100;
	
    /**
     * Always one of the kinds below 100, because newInstance keeps only the remainder after
     * dividing by 100; the tasks, the Back button and the layout choices all branch on it.
     */
    private int mDataType;
    /**
     * Path handed to ImportFileTask and, when mIsDeleteFile is set, deleted after that task ends;
     * ImportContactTask ignores it.
     */
    private String mImportFilePath;

    /**
     * Set in onAttach and used in onCreateView to load groups and build the adapter, so
     * onCreateView depends on onAttach having run first.
     */
    private Activity mActivity;

    /**
     * Visible groups loaded in onCreateView; both tasks and the list adapter read it, and the
     * group's mID at mSelectedPosition becomes the target category.
     */
    private ArrayList<GroupModel> mCategoryList;

    /**
     * Index into mCategoryList, or -1 for keeping the original groups of a WCXF file. Both tasks
     * check the bounds before reading it, so -1 or a stale index falls back to their default
     * category.
     */
    private int mSelectedPosition;
    private ImportCategoryAdapter mImportCategoryAdapter;

    /**
     * This is static and set on every call to newInstance. A type of 100 or more makes Back finish
     * the activity, and any lower type clears it again.
     */
    private static boolean mIsFinish = false;
    /**
     * When true, ImportFileTask deletes the source file after the import, whether or not it
     * succeeded.
     */
    private boolean mIsDeleteFile = false;

    /**
     * Builds the fragment for one import. The type code carries two values: the remainder after
     * dividing by 100 is the source kind and the hundreds part is the close flag. For example, 101
     * (TYPE_OPEN_IN plus TYPE_WCXF) gives mDataType 1 and flag 1, so mIsFinish becomes true; a
     * plain 2 gives TYPE_CONTACT and flag 0.
     */
    public static synchronized ImportCategoryFragment newInstance(int aDataType, String aImportFilePath, boolean aIsDeleteFile) {
        ImportCategoryFragment mFragment = new ImportCategoryFragment();

        mFragment.mDataType = aDataType % 100;
        mFragment.mImportFilePath = aImportFilePath;
        mFragment.mIsDeleteFile = aIsDeleteFile;

        // the hundreds part of the type flags that leaving this page closes the activity
        int flag = aDataType / 100;
        if (flag > 0) {
            mIsFinish = true;
        } else {
            mIsFinish = false;
        }
        return mFragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        // Kept for onCreateView, which runs after attach and needs a context before getActivity is
        // used elsewhere.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
        View mRootView = aInflater.inflate(R.layout.fragment_importcategory, aContainer, false);

        // Back removes this fragment first and then, for contacts or a page flagged through
        // newInstance, closes the whole activity, since that flow has no page behind this one to
        // go back to.
        FrameLayout mButtonBack = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImportCategoryFragment.this.getActivity().getSupportFragmentManager().beginTransaction().remove(ImportCategoryFragment.this).commit();
                // 透過manifest的IntentFilter打開目前頁面，應該直接關閉 Activity
                if (mDataType == TYPE_CONTACT || mIsFinish) {
                    ImportCategoryFragment.this.getActivity().finish();
                }
            }
        });

        FrameLayout mButtonImport = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ImportButton);
        mButtonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	// The import is refused up front when the license check fails and
            	// JNISDK_LITE.GetCount returns zero for the private root path. Only the warning
            	// dialog is shown then, and no task starts.
            	if(!ProtectionUtil.checkLicense(getActivity()) 
            			&& JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2) == 0)
            	{
            		VersionManager.showDialogLiteWarning(getActivity(), true);
            	}
            	else
            	{
                	// Contacts come from the activity's intent extras, while files come from
                	// mImportFilePath. Both tasks run on the thread pool executor, so they can run
                	// alongside other AsyncTasks and are not queued behind them.
                	if (mDataType == TYPE_CONTACT)
                    {
                		new ImportContactTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                		new ImportFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImportFilePath);
                    } 
            	}
            }
        });

        // WCXF files can carry their own groups, so only that kind shows the keep-or-choose choice
        // and starts with the group list hidden.
        boolean mIsWCXF = false;
        if (mDataType == TYPE_WCXF) {
            mIsWCXF = true;
        }

        final TextView mTextViewSelectImportCategoryMode = (TextView) mRootView.findViewById(R.id.textView_Section_SelectImportCategoryMode);
        mTextViewSelectImportCategoryMode.setVisibility(mIsWCXF ? View.VISIBLE : View.GONE);

        // Loaded here rather than in the constructor because it needs the attached activity; it is
        // reloaded each time the view is created.
        mCategoryList = GroupManager.loadVisibleGroups(mActivity);

        // WCXF starts at -1, meaning keep the file's own groups. Other kinds start at the group
        // whose mID is 100, or at index 0 when no such group is loaded.
        mSelectedPosition = mIsWCXF ? -1 : getUnFiledCategoryPosition();

        mImportCategoryAdapter = new ImportCategoryAdapter(mActivity, mCategoryList, mSelectedPosition);
        // A tap stores the tapped position and rebuilds the adapter items so the new selection is
        // drawn; long presses are not consumed.
        mImportCategoryAdapter.setOnItemClickListener(new ImportCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                mSelectedPosition = aPosition;
                mImportCategoryAdapter.putItems(getActivity(), mCategoryList, mSelectedPosition);
                mImportCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                return false;
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        final RecyclerView mRecyclerViewCategoryList = (RecyclerView) mRootView.findViewById(R.id.recyclerView_CategoryList);
        mRecyclerViewCategoryList.setLayoutManager(mLayoutManager);
        mRecyclerViewCategoryList.scrollToPosition(0);
        mRecyclerViewCategoryList.setAdapter(mImportCategoryAdapter);
        mRecyclerViewCategoryList.setVisibility(mIsWCXF ? View.GONE : View.VISIBLE);

        final TextView mTextViewSelectImportCategory = (TextView) mRootView.findViewById(R.id.textView_Section_SelectImportCategory);
        mTextViewSelectImportCategory.setVisibility(mIsWCXF ? View.GONE : View.VISIBLE);

        // The two checkboxes act as a pair of radio buttons. Each section's click handler sets
        // both boxes, so exactly one stays checked.
        final CheckBox mCheckBoxRemainOriginalCategory = (CheckBox) mRootView.findViewById(R.id.checkBox_RemainOriginalCategory);
        mCheckBoxRemainOriginalCategory.setChecked(true);
        final CheckBox mCheckBoxSelectImportCategory = (CheckBox) mRootView.findViewById(R.id.checkBox_SelectImportCategory);
        mCheckBoxSelectImportCategory.setChecked(false);

        LinearLayout mSectionImportCategoryMode = (LinearLayout) mRootView.findViewById(R.id.linearLayout_RemainOriginalCategory);
        mSectionImportCategoryMode.setVisibility(mIsWCXF ? View.VISIBLE : View.GONE);
        // Keeping original groups hides the list and sets the selection to -1. ImportFileTask then
        // passes -1 as the category to WCXF_IO.importWCXF.
        mSectionImportCategoryMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxRemainOriginalCategory.setChecked(true);
                mCheckBoxSelectImportCategory.setChecked(false);
                mTextViewSelectImportCategory.setVisibility(View.GONE);
                mRecyclerViewCategoryList.setVisibility(View.GONE);
                mSelectedPosition = -1;
            }
        });

        LinearLayout mSectionSelectImportCategory = (LinearLayout) mRootView.findViewById(R.id.linearLayout_SelectImportCategory);
        mSectionSelectImportCategory.setVisibility(mIsWCXF ? View.VISIBLE : View.GONE);
        // Choosing a group shows the list and always resets the selection to the group with mID
        // 100, rather than to the last one picked, and redraws the list.
        mSectionSelectImportCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxSelectImportCategory.setChecked(true);
                mCheckBoxRemainOriginalCategory.setChecked(false);
                mTextViewSelectImportCategory.setVisibility(View.VISIBLE);
                mRecyclerViewCategoryList.setVisibility(View.VISIBLE);
                mSelectedPosition = getUnFiledCategoryPosition();
                mImportCategoryAdapter.putItems(getActivity(), mCategoryList, mSelectedPosition);
                mImportCategoryAdapter.notifyDataSetChanged();
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's import list is emptied while this page is shown and is rebuilt in
        // onDestroyView.
        ImportActivity.mImportAdapter.clearItems();
    }

    @Override
    public void onDestroyView() {
        // Removes the temporary cloud download files of either kind whenever this page's view goes
        // away, whichever import ran. The activity's list is then refilled, so it is current again
        // once this page is gone.
        FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_download.wcxf");
        FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_download.vcf");
        ImportActivity.mImportAdapter.putItems();
        ImportActivity.mImportAdapter.notifyDataSetChanged();

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear search for the first group whose mID is 100. Returns 0 for a null or empty list, and
     * also when no group matches, so callers always get an index that is valid whenever the list
     * is not empty.
     */
    private int getUnFiledCategoryPosition() {
        if (mCategoryList != null && mCategoryList.size() > 0) {
            for (int i = 0; i < mCategoryList.size(); i++) {
                if (mCategoryList.get(i).mID == 100) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Imports one file given as the single execute argument. It must be created on the main
     * thread, because its Handler field binds to the looper of the thread that creates the task,
     * and the import routines post their progress through that Handler.
     */
    public class ImportFileTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog mProgressDialog = null;
        /**
         * Value of JNISDK_LITE.GetCount taken before the import starts. It is shown in the finish
         * toast when the count reaches zero during the import.
         */
        private int mNumberOfImportLimitBeforeImport = 0;
        /**
         * Number reported in the success toast: the record count of a WCXF file, or 1 for a vCard
         * file.
         */
        private int mNumberOfImportCard = 0;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled and keeps the screen on, so the user cannot leave
            // mid-import. Hiding the number format leaves only the bar, which the Handler moves
            // with arg1 values.
            mProgressDialog = new ProgressDialog(ImportCategoryFragment.this.getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressNumberFormat("");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
            
            mNumberOfImportLimitBeforeImport = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
        }

        @Override
        protected Boolean doInBackground(String... aParams) {
            boolean mResult = false;
            boolean mIsWCXF = false;
            if (mDataType == TYPE_WCXF) {
                mIsWCXF = true;
            }

            // The file must be readable; otherwise mResult stays false and onPostExecute shows the
            // failure toast.
            if (mIsWCXF) {
                if (FileUtil.isReadableFile(aParams[0])) {
                	mNumberOfImportCard = WCXF_IO.getWCXFRecordNumber(aParams[0]);
                	
                    // The category is the selected group's mID when mSelectedPosition is inside
                    // the list, otherwise -1, which is the value set by the keep-original-groups
                    // option. Any result code of 0 or more counts as success.
                    int mResultCode = WCXF_IO.importWCXF(ImportCategoryFragment.this.getActivity(), mHandler, aParams[0], ((mCategoryList != null) && (mSelectedPosition >= 0) && (mSelectedPosition < mCategoryList.size())) ? mCategoryList.get(mSelectedPosition).mID : -1, true, true);
                    mResult = mResultCode >= 0;
                }
            } else if (FileUtil.isReadableFile(aParams[0]))
            {
            	// A vCard import is always counted as one card, whatever the file holds.
            	mNumberOfImportCard = 1;
            	
                // For vCard the fallback category is 100 rather than -1, so an out-of-range
                // selection still lands in that group.
                mResult = VCard_IO.importVCard(ImportCategoryFragment.this.getActivity(), mHandler, aParams[0], ((mCategoryList != null) && (mSelectedPosition >= 0) && (mSelectedPosition < mCategoryList.size())) ? mCategoryList.get(mSelectedPosition).mID : 100, false);
            }

            return mResult;
        }

        @Override
        protected void onPostExecute(Boolean mResult) {
            // Guarded because the dialog may already be gone when the task finishes.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (mIsDeleteFile) {
                FileUtil.deleteFile(mImportFilePath);
            }

            // The update broadcast goes out after every file import, even a failed one, so
            // listeners reload whatever was written.
            Intent mIntent = new Intent();
            mIntent.setAction("com.zenvetia.update");
            mIntent.putExtra("import_data", true);
            ImportCategoryFragment.this.getActivity().sendBroadcast(mIntent);

            // A success can still end in the limited branch: if GetCount has dropped to zero
            // during the import, the toast shows the count taken before the import and the
            // activity stays open. Otherwise it reports mNumberOfImportCard and closes with
            // RESULT_OK.
            if (mResult) {
            	if(!ProtectionUtil.checkLicense(getActivity()) 
            			&& JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2) == 0)
            	{
                    Toast.makeText(getActivity(), String.format(getString(R.string.Tip_ImportFinished), mNumberOfImportLimitBeforeImport), Toast.LENGTH_SHORT).show();
            	}
            	else
            	{
                    Toast.makeText(getActivity(), String.format(getString(R.string.Tip_ImportFinished), mNumberOfImportCard), Toast.LENGTH_SHORT).show();
	                ImportCategoryFragment.this.getActivity().setResult(Activity.RESULT_OK);
	                ImportCategoryFragment.this.getActivity().finish();
            	}
            } else {
                Toast.makeText(getActivity(), R.string.Tip_ImportFailed, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(mResult);
        }

        /**
         * Runs on the thread that created the task and receives the step messages posted by
         * WCXF_IO or VCard_IO. arg1 is passed straight to the progress bar. WCXF also has a
         * message that opens the limit warning while the import is still running.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMessage) {
                boolean mIsWCXF = false;
                if (mDataType == TYPE_WCXF) {
                    mIsWCXF = true;
                }

                if (mIsWCXF) {
                    // 1000: import progress, 1001: import limit reached
                    if (aMessage.what == WCXF_IO.MESSAGE_WCXF_STEP_COUNT) {
                        mProgressDialog.setProgress(aMessage.arg1);
                    }
                    else if (aMessage.what == 1001) 
                    {
                    	VersionManager.showDialogLiteWarning(getActivity(), true);
                    }                	
                } else {
                    if (aMessage.what == VCard_IO.MESSAGE_VCARD_STEP_COUNT) {
                        mProgressDialog.setProgress(aMessage.arg1);
                    }
                }
                super.handleMessage(aMessage);
            }
        };
    }

    
    /**
     * Imports the contacts listed in the activity's intent extras, one card per contact, into the
     * category picked on this page.
     */
    public class ImportContactTask extends AsyncTask<String, Integer, Boolean>
    {
        private ProgressDialog mProgressDialog = null;
        private int mNumberOfImportLimitBeforeImport = 0;
        private int mNumberOfImportCard = 0;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(ImportCategoryFragment.this.getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressNumberFormat("");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
            
            // Count taken before the import, used in the finish toast when the limit is reached.
            mNumberOfImportLimitBeforeImport = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
        }

        @Override
        protected Boolean doInBackground(String... aParams) {
            boolean mResult = true; 
            int process_step = 0;
            
            // Defaults to the group with mID 100 when no valid selection exists; this task never
            // passes -1 to saveContact2DB.
            int mTargetCategoryID = 100;
            if ((mCategoryList != null) && (mSelectedPosition >= 0) && (mSelectedPosition < mCategoryList.size()))
                mTargetCategoryID = mCategoryList.get(mSelectedPosition).mID;

    		// The two extras are parallel arrays read by the same index. Each raw contact ID array
    		// entry goes in as saveContact2DB's first argument and the contact ID entry as its
    		// second, so the raw array must be at least as long as the contact array.
    		String mContactID[] = ImportCategoryFragment.this.getActivity().getIntent().getStringArrayExtra("CONTACT_ID");
    		String mRawContactID[] = ImportCategoryFragment.this.getActivity().getIntent().getStringArrayExtra("RAW_CONTACT_ID");
    		
    		// The total number selected, reported in the success toast even when the loop stops
    		// early.
    		mNumberOfImportCard = mContactID.length;
            // The license and GetCount check is evaluated again before every contact, so an
            // unlicensed import stops as soon as GetCount reaches zero and the remaining contacts
            // are skipped.
            for(int i=0;(i < mContactID.length)&&(ProtectionUtil.checkLicense(getActivity())||(JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2) != 0));i++)
            {
            	saveContact2DB(mRawContactID[i], mContactID[i], mTargetCategoryID);            	
                // Integer percentage of the contacts handled so far. With 3 contacts it goes 33,
                // 66, 100.
                process_step = ((i+1) * 100) / mContactID.length; 
                mProgressDialog.setProgress(process_step);
            }

            return mResult;
        }

        @Override
        protected void onPostExecute(Boolean mResult) {
        	if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // When the limit has been reached, the user sees the pre-import count and the warning
            // dialog, no update broadcast is sent and the activity stays open. Otherwise the
            // broadcast is sent and the activity closes with RESULT_OK.
            if(!ProtectionUtil.checkLicense(getActivity()) 
        			&& JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2) == 0)
        	{
                Toast.makeText(getActivity(), String.format(getString(R.string.Tip_ImportFinished), mNumberOfImportLimitBeforeImport), Toast.LENGTH_LONG).show();
                VersionManager.showDialogLiteWarning(getActivity(), true);
        	}
        	else
        	{
	            Toast.makeText(getActivity(), String.format(getString(R.string.Tip_ImportFinished), mNumberOfImportCard), Toast.LENGTH_SHORT).show();
	            Intent mIntent = new Intent();
	            mIntent.setAction("com.zenvetia.update");
	            mIntent.putExtra("import_data", true);
	            ImportCategoryFragment.this.getActivity().sendBroadcast(mIntent);
	            ImportCategoryFragment.this.getActivity().setResult(Activity.RESULT_OK);
	            ImportCategoryFragment.this.getActivity().finish();
        	}
            
            super.onPostExecute(mResult);
        }
    	
    }
    
	/**
	 * Builds one CardModel from the device contacts provider and inserts it into the card database
	 * and the sync table. It returns true once the card is inserted, and false when the first ID
	 * is null or empty or the query returns no cursor.
	 */
	private boolean saveContact2DB(String aRawContactID, String aContactID, int aCategoryID) {
        boolean mDataIsSaved = false;
        
    	if(aRawContactID == null || aRawContactID.length() <= 0)
    		return mDataIsSaved;
    	
    	ContentResolver mCr = getActivity().getContentResolver();
        // Selects every data row whose CONTACT_ID equals the first argument. The loop below then
        // keeps only the rows whose RAW_CONTACT_ID equals the second argument, using
        // equalsIgnoreCase.
        Cursor mContactCur = mCr.query(ContactsContract.Data.CONTENT_URI, null,
        		ContactsContract.Data.CONTACT_ID + "=?" ,
                new String[]{ aRawContactID },
                null);
        
        if (mContactCur != null) {
            CardModel mCardModel = new CardModel();

            // Every imported contact gets a new unique ID, so importing the same contact twice
            // makes two cards. The same creation timestamp is used for the created, recognized and
            // modified times.
            mCardModel.mID = CardModelManager.createUniqueID(10);
            mCardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            mCardModel.mRecognizedTime = mCardModel.mCreatedTime;
            mCardModel.mModifiedTime = mCardModel.mCreatedTime;
            mCardModel.mFrontRecognizedLang = String.valueOf(3);
            mCardModel.mRearRecognizedLang = String.valueOf(3);

            GroupModel mGroupModel = new GroupModel();
            // A category of -1 falls back to the group selected in MainActivity, except that group
            // ID 1 is mapped to 100. Any other value is used as it is.
            if (aCategoryID == -1) {
                if (MainActivity.mGroupID == 1) {
                    mGroupModel.mID = 100;
                } else {
                    mGroupModel.mID = MainActivity.mGroupID;
                }
            } else {
                mGroupModel.mID = aCategoryID;
            }
            mCardModel.mGroups.add(mGroupModel);

            // Display values start empty and are filled only from the first matching row of each
            // kind; later rows of the same kind still add fields but do not change these values.
            String mDisplayName = "";
            String mDisplayFirstName = "";
            String mDisplayLastName = "";
            String mDisplayAddress = "";
            String mDisplayJobTitle = "";
            String mDisplayCompany = "";
            String mNickName = "";
            
            while (mContactCur.moveToNext()) {
            	String mType = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.Data.MIMETYPE));
        		String mRawContactIDFromDB = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID));
        		
        		if(aContactID.equalsIgnoreCase(mRawContactIDFromDB))
        		{
        			// This test is a separate if, not part of the else-if chain below. A name row
        			// falls through the chain without matching it, because each row has exactly
        			// one MIME type.
        			if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
            		{
                    	String mLastName = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    	String mFirstName = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    	String mMidName = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));    	
                    	
                    	String mPhoneticFamily = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
                    	String mPhoneticGiven = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
                    	
                    	String mPrefix = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                    	
                    	String mSuffix = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                    	
                    	
                    	CardFieldModel mCardField = new CardFieldModel();
                    	mCardField.mSource = 0;
                    	mCardField.mType = CardFieldDefs.TYPE.NAME;
                    	// Name slots used here: 0 prefix, 1 given, 2 middle, 3 family, 4 suffix, 5
                    	// phonetic given, 7 phonetic family. Slot 8 is filled later with the
                    	// nickname.
                    	mCardField.mData[3] = mLastName;
                    	mCardField.mData[1] = mFirstName;
                    	mCardField.mData[2] = mMidName;
                    	mCardField.mData[7] = mPhoneticFamily;
                    	mCardField.mData[5] = mPhoneticGiven;
                    	mCardField.mData[0] = mPrefix;
                    	mCardField.mData[4] = mSuffix;
                    	
                    	// Field list 0 holds name fields; this method stores phones in 1, emails
                    	// in 2, organizations in 3, addresses in 4, web in 5, IM in 6, birthdays
                    	// in 7, and other dates and notes in 8.
                    	mCardModel.mNormalizedFields.get(0).add(mCardField);

                    	// Only the first name row with a non-empty combined name sets the display
                    	// name. The section titles come from the first letter of the given and
                    	// family names, paired with the first letter of the matching phonetic
                    	// name, or with 0xFF when that phonetic name is empty.
                    	if(mDisplayName == null || mDisplayName.length() == 0)
                    	{
                    		mDisplayFirstName = mFirstName;
                    		mDisplayLastName = mLastName;
                    		mDisplayName = CardModelManager.getCombinedFullName(getActivity(), mFirstName, mMidName, mLastName);
                    		
                    		char mPhoneticConverted = (char)0xFF;
                    		if(mPhoneticGiven != null && mPhoneticGiven.length() > 0)
                    			mPhoneticConverted = mPhoneticGiven.charAt(0);
                    		
                    		if(mDisplayFirstName != null && mDisplayFirstName.length() > 0)
                    			mCardModel.mFirstNameSectionTitle = WCXF.doPhoneticSection(getActivity(), mDisplayFirstName.charAt(0), mPhoneticConverted);
                    		
                    		mPhoneticConverted = (char)0xFF;
                    		if(mPhoneticFamily != null && mPhoneticFamily.length() > 0)
                    			mPhoneticConverted = mPhoneticFamily.charAt(0);
                    		
                    		if(mDisplayLastName != null && mDisplayLastName.length() > 0)
                    			mCardModel.mLastNameSectionTitle = WCXF.doPhoneticSection(getActivity(), mDisplayLastName.charAt(0), mPhoneticConverted);
                    		
                    	}
            		}
                	// Each Nickname row overwrites the last one, so only the nickname from the
                	// last such row survives. It is attached after the loop.
                	if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE))
                	{
                		mNickName = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
                	{
                		String mOrganizationName = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)); 
                		String mOrganizationPhoneticName = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME));
                		String mDepartment = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                		String mTitle = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                		
                		CardFieldModel mCardField = new CardFieldModel();
                		mCardField.mSource = 0;
                		mCardField.mType = CardFieldDefs.TYPE.ORGANIZATION;
                		mCardField.mData[1] = mOrganizationName;
                		mCardField.mData[2] = mOrganizationPhoneticName;
                		mCardField.mData[4] = mDepartment;
                		mCardField.mData[6] = mTitle;

                		// The job title comes from the first organization row with a non-empty
                		// title. The company name and its section title come from the first row
                		// with a non-empty company name, each checked separately.
                		if(mDisplayJobTitle == null || mDisplayJobTitle.length() == 0)
                		{
                			mDisplayJobTitle = mTitle;                			
                		}
                		
                		if((mDisplayCompany == null || mDisplayCompany.length() == 0)&&(mOrganizationName != null && mOrganizationName.length() > 0))
                		{
	                        mDisplayCompany = mOrganizationName;
	                        char mPhoneticConverted = (char)0xFF;
	                        if(mOrganizationPhoneticName != null && mOrganizationPhoneticName.length() > 0)
	                        	mPhoneticConverted = mOrganizationPhoneticName.charAt(0);
	                        
	                        mCardModel.mCompanySectionTitle = WCXF.doPhoneticSection(getActivity(), mDisplayCompany.charAt(0), mPhoneticConverted);
                		}                		
                		mCardModel.mNormalizedFields.get(3).add(mCardField);
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
                	{
                		String mPhoneNumber = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
                		int mKind = mContactCur.getInt(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                		CardFieldModel mCardField = new CardFieldModel();
                		mCardField.mSource = 0;
                		mCardField.mType = CardFieldDefs.TYPE.PHONE;
                		mCardField.mValue = mPhoneNumber;
                		
                		// Custom and other phones map to OTHER, and company main and main map to
                		// MAIN. Any phone type not listed keeps the subtype that CardFieldModel
                		// starts with, but the field is still added.
                		switch(mKind)
                		{
                			case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                			case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.OTHER;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.HOME;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.MOBILE;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.WORK;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.WORK_FAX;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.HOME_FAX;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.PAGER;
                				break;
                			case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                			case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                				mCardField.mSubtype = CardFieldDefs.SUBTYPE.PHONE.MAIN;
                				break;
                		}
                		mCardModel.mNormalizedFields.get(1).add(mCardField);                		
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))
                	{
                		String mEmailAddress = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                		int mKind = mContactCur.getInt(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                		CardFieldModel mCardField = new CardFieldModel();
                		mCardField.mSource = 0;
                		mCardField.mType = CardFieldDefs.TYPE.EMAIL;
                		mCardField.mValue = mEmailAddress;
                		
                		// Email types other than home and work become OTHER, so every email row
                		// gets a subtype.
                		switch(mKind)
                		{
                		case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.EMAIL.HOME;
                			break;
                		case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.EMAIL.WORK;
                			break;
                		default:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.EMAIL.OTHER;
                			break;
                		}
                		mCardModel.mNormalizedFields.get(2).add(mCardField);                		
                	}                    	
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
                	{
                		CardFieldModel mCardField = new CardFieldModel();
                		mCardField.mSource = 0;
                		mCardField.mType = CardFieldDefs.TYPE.ADDRESS;
                		                        		
                		String mStreetInfo = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                		String mCityInfo = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                		String mRegionInfo = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                		String mCountryInfo = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                		String mPostalCodeInfo = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                		// The address slots are not in reading order: 3 holds the postal code and
                		// 4 the country. The combined full address and the map-searchable string
                		// are both built from this array.
                		mCardField.mData[0] = mStreetInfo;
                		mCardField.mData[1] = mCityInfo;
                		mCardField.mData[2] = mRegionInfo;
                		mCardField.mData[4] = mCountryInfo;
                		mCardField.mData[3] = mPostalCodeInfo;
                		
                		String mFullAddress = CardModelManager.getCombinedFullAddress(mCardField.mData);
                		mCardField.mValue = mFullAddress;
                		
                		// Only the first address becomes the card's display address.
                		if(mDisplayAddress == null || mDisplayAddress.length() == 0)
                		{
                    		mDisplayAddress = CardModelManager.getMapSearchableAddress(mCardField.mData);
                		}
                			
                		int mKind = mContactCur.getInt(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                		// Only home, work and other get a subtype; other address types keep the
                		// default subtype but are still added.
                		switch(mKind)
                		{
                		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.ADDRESS.HOME;
                			break;
                		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.ADDRESS.WORK;
                			break;
                		case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.ADDRESS.OTHER;
                			break;
                		}
                		mCardModel.mNormalizedFields.get(4).add(mCardField);
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE))
                	{
                		String mWebsiteAddress = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                		// Empty URLs are skipped. Every other website row lands in field list 5,
                		// and kinds not listed are marked OTHER.
                		if(mWebsiteAddress != null && mWebsiteAddress.length() > 0)
                		{
	                		int mKind = mContactCur.getInt(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
	                		String mMimeType = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.MIMETYPE));
	                		
	                		CardFieldModel mCardField = new CardFieldModel();
	                		mCardField.mSource = 0;
	                		mCardField.mType = CardFieldDefs.TYPE.WEB;
	                		mCardField.mValue = mWebsiteAddress;
	                		
	                		switch(mKind)
	                		{
	                		case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.WEB.HOMEPAGE;
	                			mCardModel.mNormalizedFields.get(5).add(mCardField);	                			
	                			break;
	                		case ContactsContract.CommonDataKinds.Website.TYPE_BLOG:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.WEB.BLOG;
	                			mCardModel.mNormalizedFields.get(5).add(mCardField);	                			
	                			break;
	                		case ContactsContract.CommonDataKinds.Website.TYPE_PROFILE:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.WEB.PROFILE;
	                			mCardModel.mNormalizedFields.get(5).add(mCardField);	                			
	                			break;
	                		case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.WEB.HOME;
	                			mCardModel.mNormalizedFields.get(5).add(mCardField);	                			
	                			break;
	                		case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.WEB.WORK;
	                			mCardModel.mNormalizedFields.get(5).add(mCardField);	                			
	                			break;
	                		default:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.WEB.OTHER;
	                			mCardModel.mNormalizedFields.get(5).add(mCardField);	                			
	                			break;
	                		}
                		}                		
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE))
                	{
                		String mIMId = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                		
                		// Empty IM handles are skipped. Protocols not listed keep the default
                		// subtype and are still added.
                		if(mIMId != null && mIMId.length() > 0)
                		{
	                		int mKind = mContactCur.getInt(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
	                		
	                		CardFieldModel mCardField = new CardFieldModel();
	                		mCardField.mSource = 0;
	                		mCardField.mType = CardFieldDefs.TYPE.INSTANT_MESSAGE;
	                		mCardField.mValue = mIMId;
	                		
	                		switch(mKind)
	                		{
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.AIM;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.MSN;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.YAHOO;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.SKYPE;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.QQ;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.GOOGLE_TALK;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.ICQ;
	                			break;
	                		case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
	                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.JABBER;
	                			break;
	                		}
	                		                		
	                		mCardModel.mNormalizedFields.get(6).add(mCardField);
                		}
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE))
                	{
                		String mEventDateTime = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                		int mKind = mContactCur.getInt(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                		
                		CardFieldModel mCardField = new CardFieldModel();
                		mCardField.mSource = 0;
                		mCardField.mType = CardFieldDefs.TYPE.DATE;
                		mCardField.mValue = mEventDateTime;
                		
                		// Only anniversary, other and birthday events are kept. Any other event
                		// type, custom ones included, builds a field that is never added to the
                		// card.
                		switch(mKind)
                		{
                		case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.DATE.ANNIVERSARY;
                			mCardModel.mNormalizedFields.get(8).add(mCardField);                			
                			break;
                		case ContactsContract.CommonDataKinds.Event.TYPE_OTHER:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.DATE.OTHER;
                			mCardModel.mNormalizedFields.get(8).add(mCardField);
                			break;
                		case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
                			mCardField.mSubtype = CardFieldDefs.SUBTYPE.DATE.BIRTHDAY;
                			mCardModel.mNormalizedFields.get(7).add(mCardField);
                			break;
                		}
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE))
                	{
                		String mNote = mContactCur.getString(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                		
                		CardFieldModel mCardField = new CardFieldModel();
                		mCardField.mSource = 0;
                		mCardField.mType = CardFieldDefs.TYPE.NOTE;
                		mCardField.mValue = mNote;
                		
                		mCardModel.mNormalizedFields.get(8).add(mCardField);
                	}
                	else if(mType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
                	{
                		// The photo blob is written to the images folder as the card ID followed
                		// by "Photo.jpg", replacing any file of that name. A write error is only
                		// printed, so the card is still inserted without a photo.
                		byte[] mPhotoByte = mContactCur.getBlob(mContactCur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                		if(mPhotoByte != null && mPhotoByte.length > 0)
                		{
                			File mPhotoFile = new File(FileManager.IMAGES_PATH, mCardModel.mID + "Photo.jpg");
                	        if (mPhotoFile.exists())
                	            mPhotoFile.delete();
	                    	FileOutputStream mFOS = null;
							try {
								mFOS = new FileOutputStream(mPhotoFile.getPath());
								mFOS.write(mPhotoByte);
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if (mFOS != null) {
									try {
										mFOS.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
                		}
                		
                	}
        		}
            }

            // The nickname goes into slot 8 of the first name field. When the contact had no name
            // row, a name field holding only the nickname is created instead.
            if(mNickName != null && mNickName.length() > 0)
            {
            	if(mCardModel.mNormalizedFields.get(0).size() > 0)
            	{
            		mCardModel.mNormalizedFields.get(0).get(0).mData[8] =  mNickName;            		
            	}
            	else
            	{
                	CardFieldModel mCardField = new CardFieldModel();
                	mCardField.mSource = 0;
                	mCardField.mType = CardFieldDefs.TYPE.NAME;
                	mCardField.mData[8] = mNickName;
                	
                	mCardModel.mNormalizedFields.get(0).add(mCardField);
            	}            	
            }
            
            mCardModel.mDisplayCompany = mDisplayCompany;
            mCardModel.mDisplayName = mDisplayName;
            mCardModel.mFirstName = mDisplayFirstName;
            mCardModel.mLastName = mDisplayLastName;
            mCardModel.mDisplayAddress = mDisplayAddress;
            // The GPS and reserved values are set to the same fixed values for every imported
            // contact.
            mCardModel.mDisplayGPS = String.valueOf(0);
            mCardModel.mReserved1 = String.valueOf(0);
            mCardModel.mReserved2 = "";

            // The card is inserted first, and its ID is then recorded in the sync table; the
            // cursor is closed only after both calls return.
            Card.insertCompletedCard(getActivity(), mCardModel, true, true, false);

            Sync.insertSyncContact(mCardModel.mID);
            
            mDataIsSaved = true;

            mContactCur.close();
        }
        
        return mDataIsSaved;
	}    
}
