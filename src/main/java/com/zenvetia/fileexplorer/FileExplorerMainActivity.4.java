package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerMainActivity extends Activity {
    //----------------------------------------------------------------------------------------------
    public int mCheckAllDrawable = 0,mReverseCheckAllDrawable = 0;
    private int mStaticTrianglePositionDrawable = 0;
    private int mStaticTriangleNagativeDrawable = 0;
    private ArrayList<fileItem> mFileItemsArrayList;//list內部sd卡檔案
    private ArrayList<fileItem> mExternalFileItemsArrayList;//list外部sd卡檔案
    //-------------------------
    public ArrayList<chooseFilePath> mAllFilePath;//目前所有被點選的檔案路徑
    //-------------------------
    public int mMaxCount;
    private boolean mHasSetMaxCount;
    //-------------------------
    public static int mGlobalDirIconDrawable = 0,mGlobalFileIconDrawable = 0,mGlobalJpgBackgroundDrawable = 0;
    private int mSortIconDrawable = 0;
    //-------------------------
    private boolean mDynamicTextSize;
    private TextView mNoFile;//無檔案時顯示到view上(內部sd卡)
    private TextView mExNoFile;//無檔案時顯示到view上(外部sd卡)
    //----------------------------------------------------------------------------------------------

    private ArrayList<String> mTraversedDirectories;
    private ArrayList<String> mExternalTraversedDirectories;
    public static int mChooseMode = 0;
    private int mMode;

    private String mFileExtension;
    private String mInternalSDCardPath;
    private String mExternalSDCardPath;

    //-------------------------

    private boolean mHasExternalDCIM;

    private String mDCIMInternalPath;
    private String mDCIMExternalPath;

    //-------------------------


    public class chooseFilePath{ // user點過後的path位置
        public String usr_choosePath;//點過的檔案路徑
        public int mPosition;
        public String mforSortString;

        /**
         * forSortString must follow the "listview <list> <index>" form, because the list digit is
         * read back with charAt(9).
         */
        chooseFilePath(String path, int dPosition,String forSortString) {
            usr_choosePath = path;
            mPosition = dPosition;
            mforSortString = forSortString;
        }
    }

    public class fileItem {
        public String path;
        public String fileName;
        public String date;
        public Bitmap iv;
        public long dataTime;
        /**
         * Only "image" and "file" rows are counted and added by select-all.
         */
        public String type;// image,file,dir
        public boolean setCheck;

        fileItem(String pa, String fileneme, String date, Bitmap pic, long time, String ftype, boolean ischeck) {
            path = pa;
            fileName = fileneme;
            this.date = date;
            iv = pic;
            dataTime = time;
            type = ftype;
            setCheck = ischeck;
        }

        @Override
        public String toString() {
            return fileName;
        }

    }
    /**
     * 顯示view
     */
    private LinearLayout mLinearInternalSDListView,mLinearExternalSDListView;//顯示list的 linearlayout內部sd卡
    private ImageView mCheckAllBtn;//內部sd卡全選按鈕
    private ImageView mExCheckAllBtn;//外部sd卡全選按鈕
    private ImageView mSortBtn;//內部sd卡排序按鈕
    private ImageView mExSortBtn;//外部sd卡排序按鈕
    private ImageView mViewZoomBtn;//內部sd卡壓縮按鈕
    private ImageView mExViewZoomBtn;//外部sd卡壓縮按鈕

    //-------------------------
    private TextView mTextViewInternalBarPathTitle;// 內部sd卡 bar路徑名稱上面
    private TextView mTextViewExternalBarPathTitle;// 外部sd卡 bar路徑名稱上面
    //-------------------------
    private LinearLayout mLinearLayoutLoad;//action bar 區塊
    private TextView mTextViewItemCount;//內部sd卡bar中間的計數
    private TextView mTextViewExItemCount;//外部sd卡bar中間的計數

    private ListView mInternalSDListViewShowFile;//內部sd卡顯示
    private ListView mExternalSDListViewShowFile;//外部sd卡顯示
    private int mAdapterLayout;

    //-------------------------
    private File mExternalMainPathFile;// 外部sd卡路徑
    private File mMainPathFile;// 內部sd卡路徑
    private FEPref mFEPref;
    //----------------------------------------------------------------------


    public Handler mShowClickBoxHandler;


    /**
     * Counts selected paths whose key names list ListViesId (0 internal, 1 external). Mode 1
     * counts for any id. Mode 0 counts only for ids 0 and 1. Any other Mode returns 0. Throws if a
     * stored key is shorter than 10 characters.
     */
    public int search_Internal_And_External_All_File(int ListViesId,int Mode){
        int aCheckCount = 0;
        String listID = String.valueOf(ListViesId);


            if(Mode == 1){
               //外部所有點選----------------------------------------------------begin
                aCheckCount = 0;

                for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                    String sort = this.mAllFilePath.get(i).mforSortString;
                    // mforSortString has the form "listview <list> <index>", so index 9 is the
                    // list digit. For example, "listview 1 12" gives '1', the external list.
                    // String.valueOf(ListViesId) can therefore only match ids 0 to 9.
                    String chartat9 = String.valueOf(sort.charAt(9));

                    if(chartat9.equals(listID)){
                        aCheckCount++;
                    }

                }

                //外部所有點選----------------------------------------------------end

            }else if (Mode == 0){

               if(mMainPathFile.getPath().equals(mDCIMInternalPath) && ListViesId == 0){
                   aCheckCount = 0;
                         for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                             String sort = this.mAllFilePath.get(i).mforSortString;
                             String chartat9 = String.valueOf(sort.charAt(9));

                             if (chartat9.equals(listID)) {
                                 aCheckCount++;
                             }

                         }
               }else{
                    if(ListViesId == 0){
                        aCheckCount = 0;
                        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                            String sort = this.mAllFilePath.get(i).mforSortString;
                            String chartat9 = String.valueOf(sort.charAt(9));

                            if (chartat9.equals(listID)) {
                                aCheckCount++;
                            }

                        }
                    }else if(ListViesId == 1){

                        aCheckCount = 0;

                        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                            String sort = this.mAllFilePath.get(i).mforSortString;
                            String chartat9 = String.valueOf(sort.charAt(9));

                            if (chartat9.equals(listID)) {
                                aCheckCount++;
                            }

                        }

                    }
               }

            }



        return aCheckCount;
    }

    public void setHandler() {
        // The no-argument Handler binds to the looper of the calling thread, so setHandler() must
        // run on a thread that has one; init() calls it.
        mShowClickBoxHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 is the row index in mFileItemsArrayList. A picture opens only when the
                // extension filter is exactly "jpg" and the row is not a directory.
                if (msg.what == R.id.show_internal_pic) {
                    if("jpg".equals(mFileExtension)) {
                        if(!mFileItemsArrayList.get(msg.arg1).type.equals("dir")) {
                            Intent intentShowPic = new Intent();
                            Bundle filePath = new Bundle();
                            // If the list is not visible, FEShowPicture still starts, but without
                            // a "filePath" extra.
                            if (mInternalSDListViewShowFile.getVisibility() == View.VISIBLE) {
                                filePath.putString("filePath", mFileItemsArrayList.get(msg.arg1).path);
                            }
                            intentShowPic.putExtras(filePath);
                            intentShowPic.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                            startActivity(intentShowPic);
                        }
                    }
                }else if(msg.what == R.id.show_external_pic){
                    if("jpg".equals(mFileExtension)){
                        // arg1 indexes mExternalFileItemsArrayList here, not the internal list.
                        if(!mExternalFileItemsArrayList.get(msg.arg1).type.equals("dir")) {

                            Intent intentShowPic = new Intent();
                            Bundle filePath = new Bundle();
                            if(mExternalSDListViewShowFile.getVisibility() == View.VISIBLE){
                                filePath.putString("filePath",mExternalFileItemsArrayList.get(msg.arg1).path);
                            }
                            intentShowPic.putExtras(filePath);
                            intentShowPic.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                            startActivity(intentShowPic);
                        }
                    }
                }else if(msg.what == R.id.check_external_dir){

                    mExternalSDListViewShowFile.setEnabled(true);

                }else if(msg.what == R.id.check_internal_dir){

                    mInternalSDListViewShowFile.setEnabled(true);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Accepts every name when no extension is set. Only the file name is lowercased, so the
     * extension has to be given in lower case to match. There is no dot check, so "jpg" also
     * matches "xjpg".
     */
    private boolean judgeFileV2(String file) {
        boolean canUse = true;
        if (this.mFileExtension != null && (!this.mFileExtension.isEmpty())) {
            String aTemp = file.toLowerCase();
            if (!aTemp.endsWith(this.mFileExtension))
                canUse = false;
        }
        return canUse;
    }


    // 傳入值為0時使用預設的layout及圖示
    private void initProperty(String path, String fileExtension, int chooseMode, int mode, int maxcount, int mainLayout,
                              int aActionbarLayout, int adapterLayout, int sortDrawable, int fileDrawable, int dirDrawable,
                              int jpgDrawable, int checkAllDrawable, int reserveCheckAllDrawable, int trianglePositionDrawable,
                              int triangleNagativeDrawable) {
        if (path != null) {
            mInternalSDCardPath = path;
        } else {
            // Default root when no path is given, with a trailing '/'.
            mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/";
        }

        if (mode == 0) {
            // For example, "/storage/emulated/0/" gives "storage", "emulated", "0". The empty
            // piece from the leading '/' is skipped.
            String[] split = mInternalSDCardPath.split("/");
            for (int i = 0; i < split.length; i++) {
                if (split[i] != null && !split[i].equals(""))
                    mTraversedDirectories.add(split[i]);
            }
        }

        if (fileExtension != null) {
            mFileExtension = fileExtension;
        }
        // mChooseMode is static, so every instance and other classes see the last value set. A
        // value of 1 makes init() hide both check-all buttons.
        mChooseMode = chooseMode;
        if (mode == 0) {
            mMode = mode;
        }

        // 0 leaves mMaxCount unset with mHasSetMaxCount false. A negative value only shows a
        // warning and is otherwise ignored.
        if (maxcount > 0) {
            mMaxCount = maxcount;
            mHasSetMaxCount = true;
        } else if (maxcount < 0) {
            Toast.makeText(this, getResources().getString(R.string.Com_FEsetMaxountWarn), Toast.LENGTH_SHORT).show();
        }

        // The layout must be set here, before init() looks up its views with findViewById.
        if (mainLayout != 0) {
            setContentView(mainLayout);
        } else {
            setContentView(R.layout.activity_file_exploer_main);
        }

        if (aActionbarLayout != 0) {
            mLinearLayoutLoad = (LinearLayout) LayoutInflater.from(this).inflate(aActionbarLayout, null);
        } else {
            mLinearLayoutLoad = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.file_explorer_action_bar, null);
        }

        // A zero here stays 0. initDrawable() later fills defaults for the icon fields, but not
        // for mAdapterLayout.
        if (adapterLayout != 0) {
            mAdapterLayout = adapterLayout;
        } else {
            mAdapterLayout = 0;
        }
        if (sortDrawable != 0) {
            mSortIconDrawable = sortDrawable;
        } else {
            mSortIconDrawable = 0;
        }
        if (fileDrawable != 0) {
            mGlobalFileIconDrawable = fileDrawable;
        } else {
            mGlobalFileIconDrawable = 0;
        }
        if (dirDrawable != 0) {
            mGlobalDirIconDrawable = dirDrawable;
        } else {
            mGlobalDirIconDrawable = 0;
        }
        if (jpgDrawable != 0) {
            mGlobalJpgBackgroundDrawable = jpgDrawable;
        } else {
            mGlobalJpgBackgroundDrawable = 0;
        }
        if (checkAllDrawable != 0) {
            // checkAllDrawable is stored in mReverseCheckAllDrawable and reserveCheckAllDrawable
            // in mCheckAllDrawable. init() first shows mReverseCheckAllDrawable on both check-all
            // buttons.
            mReverseCheckAllDrawable = checkAllDrawable;
        } else {
            mReverseCheckAllDrawable = 0;
        }
        if (reserveCheckAllDrawable != 0) {
            mCheckAllDrawable = reserveCheckAllDrawable;
        } else {
            mCheckAllDrawable = 0;
        }
        if (trianglePositionDrawable != 0) {
            mStaticTrianglePositionDrawable = trianglePositionDrawable;
        } else {
            mStaticTrianglePositionDrawable = 0;
        }
        if (triangleNagativeDrawable != 0) {
            mStaticTriangleNagativeDrawable = triangleNagativeDrawable;
        } else {
            mStaticTriangleNagativeDrawable = 0;
        }
    }

    // 未設定的圖示改用預設圖示
    private void initDrawable() {
        // Must run before init(), which passes these ids to setImageResource; 0 is not a valid
        // resource id there.
        if (mCheckAllDrawable == 0)
            mCheckAllDrawable = R.drawable.all_n;
        if (mReverseCheckAllDrawable == 0)
            mReverseCheckAllDrawable = R.drawable.uncheckall_n;
        if (mGlobalDirIconDrawable == 0)
            mGlobalDirIconDrawable = R.drawable.directory_icon;
        if (mGlobalFileIconDrawable == 0)
            mGlobalFileIconDrawable = R.drawable.file_icon;
        if (mGlobalJpgBackgroundDrawable == 0)
            mGlobalJpgBackgroundDrawable = R.drawable.pic_icon;
        if (mSortIconDrawable == 0)
            mSortIconDrawable = R.drawable.sort;
        if (mStaticTrianglePositionDrawable == 0)
            mStaticTrianglePositionDrawable = R.drawable.triangle_position;
        if (mStaticTriangleNagativeDrawable == 0)
            mStaticTriangleNagativeDrawable = R.drawable.triangle_nagative;
    }


    private void init(){


        boolean aHasSetPath = false;
        String aTempPath = Environment.getExternalStorageDirectory()+"/";


        if(mFEPref.mPath != null){
            if(!mFEPref.mPath.equals("")){
                aHasSetPath = true;
            }
        }

        Log.i("ZenveTia", "aHasSetPath=" + aHasSetPath);

        if(!aHasSetPath) {
            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();

            boolean aCheckPath = false;
            String[] aExsplit = mExternalSDCardPath.split("/");
            String[] aInsplit = mInternalSDCardPath.split("/");
            // Guards against paths such as "/", which split into an empty array.
            if(aExsplit.length != 0 && aInsplit.length != 0){
                // split drops trailing empty strings, so "/storage/sdcard1/" ends in "sdcard1".
                // Equal last names mean the detected external path is treated as the internal
                // volume, and the internal path is looked up again.
                if (aExsplit[aExsplit.length-1].equals(aInsplit[aInsplit.length-1])) {
                    String[] allStoragePath = FEStorageOptions.getInternalSDcardPath(this);
                    if(allStoragePath != null && allStoragePath.length >=1){
                        mInternalSDCardPath = allStoragePath[0];
                        aCheckPath = true;
                    }
                }
            }

            if(aCheckPath){
                String[] aExsplit2 = mExternalSDCardPath.split("/");
                String[] aInsplit2 = mInternalSDCardPath.split("/");
                // Still the same last name: the "NoPath" suffix is meant to give a File whose
                // exists() check below fails, which hides the external bar. If the names differ
                // here, mExternalMainPathFile stays unset and the null check hides the bar as
                // well.
                if(aExsplit2[aExsplit2.length-1].equals(aInsplit2[aInsplit2.length-1])) {

                    // The suffix is appended directly to mExternalSDCardPath, without a separator.
                    mExternalMainPathFile = new File(mExternalSDCardPath + "NoPath");
                }
            }else{
                mExternalMainPathFile = new File(mExternalSDCardPath);
            }

            if(mExternalMainPathFile == null || mExternalMainPathFile.exists() == false){
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_external_bar);
                linearLayout.setVisibility(View.GONE);
            }

        }else{

            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();
            Log.i("ZenveTia","mExternalSDCardPath="+mExternalSDCardPath);
            boolean aCheckPath = false;
            String[] aExsplit = mExternalSDCardPath.split("/");
            // With a preset path, the comparison uses the default storage root instead of
            // mInternalSDCardPath. Only aTempPath is replaced, so the preset internal path is
            // kept.
            String[] aInsplit = aTempPath.split("/");
            if(aExsplit.length != 0 && aInsplit.length != 0){
                if (aExsplit[aExsplit.length-1].equals(aInsplit[aInsplit.length-1])) {
                    String[] allStoragePath = FEStorageOptions.getInternalSDcardPath(this);
                    if(allStoragePath != null && allStoragePath.length >=1){
                        aTempPath = allStoragePath[0];
                        aCheckPath = true;
                    }
                }
            }

            Log.i("ZenveTia", "aCheckPath=" + aCheckPath);
            if(aCheckPath){
                String[] aExsplit2 = mExternalSDCardPath.split("/");
                String[] aInsplit2 = aTempPath.split("/");
                if(aExsplit2[aExsplit2.length-1].equals(aInsplit2[aInsplit2.length-1])) {

                    mExternalMainPathFile = new File(mExternalSDCardPath + "NoPath");
                }
            }else{
                mExternalMainPathFile = new File(mExternalSDCardPath);
            }

            Log.i("ZenveTia","mExternalMainPathFile="+mExternalMainPathFile);
            if(mExternalMainPathFile == null || mExternalMainPathFile.exists() == false){
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_external_bar);
                linearLayout.setVisibility(View.GONE);
            }
        }

        if(mMode == 0) {
                if (mExternalMainPathFile != null && mExternalMainPathFile.exists() == true) {
                    // Assumes mExternalSDCardPath ends with '/', since "DCIM" is appended
                    // directly. When that folder exists, the external list starts there instead of
                    // at the volume root.
                    File aCheckExternalDCIM = new File(mExternalSDCardPath + "DCIM");

                    if (aCheckExternalDCIM.exists() == true) {
                        mDCIMExternalPath = mExternalSDCardPath + "DCIM";
                        mHasExternalDCIM = true;
                        mExternalSDCardPath = mDCIMExternalPath;
                        mExternalMainPathFile = new File(mExternalSDCardPath);

                        Log.d("20150903devloga", "b");

                    }
                    // Seeds the external traversed directories from the final start path, skipping
                    // the empty piece before the leading '/'.
                    String[] split = mExternalSDCardPath.split("/");
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null && !split[i].equals(""))
                            mExternalTraversedDirectories.add(split[i]);
                    }
                }
            }


            // Makes the internal path end with '/'. An empty path is left as it is.
            if (mInternalSDCardPath.length() != 0 && mInternalSDCardPath.charAt(mInternalSDCardPath.length() - 1) != '/')
                mInternalSDCardPath += "/";
            mMainPathFile = new File(mInternalSDCardPath);



            mTextViewItemCount = (TextView) findViewById(R.id.textView_item_count);
            mTextViewInternalBarPathTitle = (TextView) findViewById(R.id.textView_show_SD_bar);

            mTextViewExternalBarPathTitle = (TextView) findViewById(R.id.textView_show_ex_SD_bar);
            mTextViewExItemCount = (TextView) findViewById(R.id.textView_ex_item_count);


            //--------
            mExCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_ex_clickAll);
            mExCheckAllBtn.setVisibility(View.INVISIBLE);
            mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);


            mExSortBtn = (ImageView) findViewById(R.id.imageView_ex_Sort);
            mExSortBtn.setImageResource(mSortIconDrawable);
            mExSortBtn.setVisibility(View.INVISIBLE);

            mExViewZoomBtn = (ImageView) findViewById(R.id.imageView_ex_view_zoom);
            mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
            //--------
            mCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_clickAll);
            mSortBtn = (ImageView) findViewById(R.id.imageView_Sort);

            mViewZoomBtn = (ImageView) findViewById(R.id.imageView_view_zoom);
            mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
            //--------

            mInternalSDListViewShowFile = (ListView) findViewById(R.id.listView_show);
            mExternalSDListViewShowFile = (ListView) findViewById(R.id.listView_ex_show);
            mLinearInternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_internalSD_listview);
            mLinearExternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_externalSD_listview);
            // The external list starts hidden, and the external check-all and sort buttons above
            // start invisible.
            mLinearExternalSDListView.setVisibility(View.GONE);
            //--------------------
            mNoFile = (TextView) findViewById(R.id.textview_no_file);
            mExNoFile = (TextView) findViewById(R.id.textview_ex_no_file);


            // Uses the fixed sizes from dimens unless mDynamicTextSize is set.
            if(!mDynamicTextSize){

                mTextViewItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
                mTextViewExItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

                mTextViewInternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
                mTextViewExternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

            }

            mCheckAllBtn.setVisibility(View.VISIBLE);
            mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
            mSortBtn.setImageResource(mSortIconDrawable);
            if (mChooseMode == 1) {
                mCheckAllBtn.setVisibility(View.INVISIBLE);
                mExCheckAllBtn.setVisibility(View.INVISIBLE);
            }


            setHandler();



    }







    /**
     * Deselects every internal entry and leaves external selections untouched.
     */
    public void setM_Internal_File_PathReverseAll(){

        // Walks backwards so that remove(i) does not shift entries that are still to be visited.
        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
            if (this.mAllFilePath.get(i).mforSortString.charAt(9)=='0') {
                this.mAllFilePath.remove(i);
            }
        }

    }




    /**
     * Counts only the rows a select-all would add, for comparison with mMaxCount.
     */
    private int get_Internal_File_Size_For_MaxCount(){

        int internalFileSize = 0;
        for (fileItem aM_File_Items_ArrayList : this.mFileItemsArrayList) {
            if (aM_File_Items_ArrayList.type.equals("image")
                    || aM_File_Items_ArrayList.type.equals("file")) {
                internalFileSize++;
            }
        }
        return internalFileSize;
    }

    private int get_External_File_Size_For_MaxCount(){

        int externalFileSize = 0;
        for (fileItem aM_External_File_Items_ArrayList : this.mExternalFileItemsArrayList) {
            if (aM_External_File_Items_ArrayList.type.equals("image")
                    || aM_External_File_Items_ArrayList.type.equals("file")) {
                externalFileSize++;
            }
        }
        return externalFileSize;
    }


    public void setM_External_File_PathAll(){

        // Drops earlier external selections first, so a second select-all does not add the same
        // paths twice. Internal selections are kept.
        if(!this.mAllFilePath.isEmpty()){
            for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
                if (this.mAllFilePath.get(i).mforSortString.charAt(9)=='1') {
                    this.mAllFilePath.remove(i);
                }
            }
        }


        // Only "image" and "file" rows are added and directories are skipped. This matches what
        // get_External_File_Size_For_MaxCount counts.
        for (int k = 0; k < this.mExternalFileItemsArrayList.size(); k++){
            if(this.mExternalFileItemsArrayList.get(k).type.equals("image") || this.mExternalFileItemsArrayList.get(k).type.equals("file")){
                // Builds the key that is read back through charAt(9): for k = 3 this is "listview
                // 1 3". k is the row index in mExternalFileItemsArrayList, directories included,
                // so stored positions skip the rows that are directories.
                String x = "listview" + " " + "1 " + k ;
                this.mAllFilePath.add(new chooseFilePath(this.mExternalFileItemsArrayList.get(k).path,k,x));
            }
        }
    }


    private void setM_Internal_File_PathAll(){

        if(!this.mAllFilePath.isEmpty()){
            for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
                if (this.mAllFilePath.get(i).mforSortString.charAt(9)=='0') {
                    this.mAllFilePath.remove(i);
                }
            }
        }

        for (int k = 0; k < this.mFileItemsArrayList.size(); k++){
            if(this.mFileItemsArrayList.get(k).type.equals("image") || this.mFileItemsArrayList.get(k).type.equals("file")){
                // Same key with list digit 0, e.g. "listview 0 3" for the fourth internal row.
                String x = "listview" + " " + "0 " + k ;
                this.mAllFilePath.add(new chooseFilePath(this.mFileItemsArrayList.get(k).path,k,x));
            }
        }
    }
    /**
     * Deselects every external entry and leaves internal selections untouched.
     */
    public void setM_External_File_PathReverseAll(){


        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
            if(this.mAllFilePath.get(i).mforSortString.charAt(9)=='1') {
                this.mAllFilePath.remove(i);
            }
        }
    }
}
