/*
 * Lists importable contact files for the import screen as a flat RecyclerView list of header rows
 * and entry rows, built from four static lists held by ImportActivity: the local WCXF and VCF
 * files when mClickedPosition is 1, and the cloud ones when it is 2, 3 or 4. Entries store only a
 * file type, so binding and deletion find the actual file by counting same-type rows with
 * positionToTypePosition, taking WCXF files first and VCF files after them. For that reason the
 * static lists and mItems must stay in step. In edit mode each entry shows a remove button. Local
 * files are deleted at once on the UI thread, while cloud files go through DeleteFileTask, which
 * waits on a background thread for the storage service's callback and then updates lists and rows
 * on the UI thread.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zenvetia.bcr.worldcard.activities.ImportActivity.mClickedPosition;
import static com.zenvetia.bcr.worldcard.activities.ImportActivity.mCloudVCFList;
import static com.zenvetia.bcr.worldcard.activities.ImportActivity.mCloudWCXFList;
import static com.zenvetia.bcr.worldcard.activities.ImportActivity.mLocalVCFList;
import static com.zenvetia.bcr.worldcard.activities.ImportActivity.mLocalWCXFList;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ViewHolder> {

    private static final String TAG = "ImportAdapter";

    /**
     * View types returned by getItemViewType and used by onCreateViewHolder to pick a layout:
     * headers use SECTION, file rows use ENTRY.
     */
    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;

    /**
     * File kinds stored in each EntryItem; they choose which static list a row reads from and
     * whether an info line is shown.
     */
    public static final int FILE_TYPE_WCXF = 0;
    public static final int FILE_TYPE_VCF = 1;

    private Context mContext;
    /**
     * Flat row model: each header is followed by one EntryItem per file in its list, in list
     * order, and nothing but that order links a row to its file.
     */
    private List<Item> mItems = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Read during binding: when true, rows show the remove button and no new click listeners are
     * attached; a change reaches only rows that are bound again, e.g. after notifyDataSetChanged.
     */
    public boolean mIsEditMode;

    /**
     * Builds rows at once from the current static lists, so mClickedPosition and those lists must
     * be set before the adapter is created.
     */
    public ImportAdapter(Context aContext) {
        mContext = aContext;
        putItems();
    }

    /**
     * Shared by both layouts. Outside edit mode binding uses mContainer for every row type, so
     * both layouts need that view; name, info and remove button are used only for entries, and the
     * title only for headers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout mContainer;
        public final FrameLayout mFrameLayoutRemoveButton;

        public final TextView mTextViewFileName;
        public final TextView mTextViewFileInfo;
        public final TextView mTextViewTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mFrameLayoutRemoveButton = (FrameLayout) itemView.findViewById(R.id.frameLayout_RemoveButton);
            mTextViewFileName = (TextView) itemView.findViewById(R.id.textView_FileName);
            mTextViewFileInfo = (TextView) itemView.findViewById(R.id.textView_FileSize);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textView_Title);
        }
    }

    /**
     * Row model base; mViewType is set by each subclass constructor.
     */
    public static class Item {
        public int mViewType;
    }

    public static class EntryItem extends Item {
        public int mFileType;

        public EntryItem(int aFileType) {
            mViewType = VIEW_TYPE_ENTRY;
            mFileType = aFileType;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String aText) {
            mViewType = VIEW_TYPE_SECTION;
            mText = aText;
        }
    }

    /**
     * Empties the rows without notifying the RecyclerView; putItems rebuilds them.
     */
    public void clearItems() {
        mItems.clear();
    }

    /**
     * A header is added only when its list is non-empty, followed by one EntryItem per file.
     * Example: 2 local WCXF files and 1 VCF file give [header, WCXF, WCXF, header, VCF]. Any other
     * mClickedPosition leaves the list empty.
     */
    public void putItems() {

        mItems.clear();

        // 1 reads the local lists; 2, 3 and 4 all read the same cloud lists.
        switch (mClickedPosition) {
            case 1:
                if (mLocalWCXFList != null && mLocalWCXFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));
                    for (int i = 0; i < mLocalWCXFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }
                if (mLocalVCFList != null && mLocalVCFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));
                    for (int i = 0; i < mLocalVCFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
                if (mCloudWCXFList != null && mCloudWCXFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));
                    for (int i = 0; i < mCloudWCXFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }
                if (mCloudVCFList != null && mCloudVCFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));
                    for (int i = 0; i < mCloudVCFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            default:
                break;
        }

        // Full refresh, since rows may have been added or removed anywhere.
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public ImportAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;

        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importeditor_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importeditor_section, viewGroup, false);
                break;
            default:
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Click listeners are attached only outside edit mode. The callbacks report the position
        // as of this binding and the row's index among same-type rows, which for entries is its
        // index in WCXF-then-VCF order.
        if (!mIsEditMode) {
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
                public boolean onLongClick(View v) {
                    return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            });
        }

        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                switch (mClickedPosition) {
                    case 1:

                        File localFile = null;
                        switch (((EntryItem)mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                // typePosition counts entries across both sections, and the first
                                // mLocalWCXFList.size() of them are WCXF files.
                                localFile = mLocalWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                // VCF entries come after all WCXF entries, so the WCXF count is
                                // subtracted. Example: with 2 WCXF files, the row at position 4 in
                                // [header, WCXF, WCXF, header, VCF] has typePosition 2 and reads
                                // mLocalVCFList[0].
                                localFile = mLocalVCFList.get(positionToTypePosition(position) - mLocalWCXFList.size());
                                break;
                        }

                        // A missing or unreadable file returns before the remove button, name or
                        // info are set for this row.
                        if (localFile == null || !FileUtil.isReadableFile(localFile))
                            return;

                        if (mIsEditMode) {
                            viewHolder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);

                            viewHolder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletion asks first; setCancelable(false) means the dialog
                                    // closes only through its buttons.
                                    new AlertDialog.Builder(mContext)
                                            .setMessage(R.string.Tip_AskDeleteFile)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.Data_Delete,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Type index and file are looked up again from the
                                                            // position captured at binding.
                                                            int typePosition = positionToTypePosition(position);

                                                            File localFile = null;
                                                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                                                case FILE_TYPE_WCXF:
                                                                    localFile = mLocalWCXFList.get(typePosition);
                                                                    break;
                                                                case FILE_TYPE_VCF:
                                                                    localFile = mLocalVCFList.get(typePosition - mLocalWCXFList.size());
                                                                    break;
                                                            }

                                                            // The file on disk goes first; the lists and rows
                                                            // change only if that succeeds, so a failure leaves
                                                            // both as they were.
                                                            if (FileUtil.deleteFile(localFile)) {
                                                                // Same WCXF-then-VCF rule picks the list to shrink,
                                                                // using the list sizes before removal.
                                                                if (typePosition < mLocalWCXFList.size()) {
                                                                    mLocalWCXFList.remove(typePosition);
                                                                } else {
                                                                    mLocalVCFList.remove(typePosition - mLocalWCXFList.size());
                                                                }
                                                                // The row is removed after its file entry, so the
                                                                // remaining rows still line up with their files.
                                                                removeEntry(position);

                                                                // Full refresh so every row is bound again with its
                                                                // new position.
                                                                notifyDataSetChanged();

                                                                Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(R.string.Com_Button_Cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .show();
                                }
                            });
                        } else {
                            // Hiding it here also clears a button left visible by an earlier
                            // binding of a recycled holder.
                            viewHolder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                        }

                        // localFile is non-null here because of the early return above.
                        viewHolder.mTextViewFileName.setText(localFile.getName());

                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                viewHolder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                // WCXF rows show the record count read from the file, formatted
                                // with the unit string; VCF rows hide the info line.
                                viewHolder.mTextViewFileInfo.setText(String.format(
                                        mContext.getResources().getString(R.string.Tip_WCXFUnit),
                                        WCXF_IO.getWCXFRecordNumber(localFile.getAbsolutePath())));
                                break;
                            case FILE_TYPE_VCF:
                                viewHolder.mTextViewFileInfo.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    case 2:
                    case 3:
                    case 4:
                        // Starts as an empty entry and is replaced by the list element for the
                        // row's file type.
                        CloudEntry cloudFile = new CloudEntry();
                        switch (((EntryItem)mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                cloudFile = mCloudWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                cloudFile = mCloudVCFList.get(positionToTypePosition(position) - mCloudWCXFList.size());
                                break;
                        }

                        if (mIsEditMode) {
                            viewHolder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);

                            viewHolder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(mContext)
                                        .setMessage(R.string.Tip_AskDeleteFile)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.Data_Delete,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The network is checked before the task starts, so
                                                        // an offline device only gets a message and nothing
                                                        // changes.
                                                        if (NetworkUtil.isConnected(mContext)) {
                                                            DeleteFileTask deleteFileTask = new DeleteFileTask();
                                                            // The thread pool executor runs this task alongside
                                                            // other AsyncTasks instead of queuing it behind
                                                            // them; the row position is the task's only
                                                            // parameter.
                                                            deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                                                        } else {
                                                            Toast.makeText(mContext, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(R.string.Com_Button_Cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                                }
                            });
                        } else {
                            viewHolder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                        }

                        if (cloudFile != null) {
                            viewHolder.mTextViewFileName.setText(cloudFile.mName);

                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    viewHolder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // Cloud WCXF rows show the file size from the entry's metadata
                                    // instead of a record count.
                                    viewHolder.mTextViewFileInfo.setText(FileManager.getFileSizeString(cloudFile.mFileSize));
                                    break;
                                case FILE_TYPE_VCF:
                                    viewHolder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                            }

                            viewHolder.mTextViewFileName.setText(cloudFile.mName);
                        }
                        break;
                }
                break;
            case VIEW_TYPE_SECTION:
                // Header rows only show their section title.
                viewHolder.mTextViewTitle.setText(((SectionItem)mItems.get(position)).mText);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener aOnItemClickListener) {
        // Only one listener is kept; a new one replaces the previous.
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * For entries typePosition is the index in WCXF-then-VCF order; for headers it is the
     * section's index.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int viewType, int position, int typePosition);
        boolean onItemLongClick(View itemView, int viewType, int position, int typePosition);
    }

    // Removes the entry row; a header left with no entries under it goes too.
    private void removeEntry(int aPosition) {
        mItems.remove(aPosition);
        // Assumes aPosition held an entry, so aPosition - 1 exists, as putItems puts a header
        // before every entry. Example: removing 3 from [header, WCXF, header, VCF] leaves [header,
        // WCXF, header]; 3 equals the new size and item 2 is a header, so it goes too.
        if (mItems.get(aPosition - 1).mViewType == VIEW_TYPE_SECTION
                && (aPosition == mItems.size() || mItems.get(aPosition).mViewType == VIEW_TYPE_SECTION)) {
            mItems.remove(aPosition - 1);
        }
    }

    // Index of the item among the items that share its view type.
    public int positionToTypePosition(int aPosition) {
        // Counts items of the same type from 0 through aPosition, starting at -1 so the first
        // match gives 0. Example: in [header, E, E, header, E], position 4 gives 2 and position 3
        // gives 1, the second header. The cost grows with the position.
        int typePosition = -1;
        int viewType = mItems.get(aPosition).mViewType;

        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }

        return typePosition;
    }

    /**
     * onPreExecute shows a spinner, doInBackground issues the cloud delete and waits for its
     * answer, and onPostExecute updates the lists and rows and reports the outcome.
     */
    public class DeleteFileTask extends AsyncTask<Integer, Integer, Boolean> {

        ProgressDialog mProgressDialog = null;

        /**
         * Starts true and becomes false when not logged in or when the service returns a non-zero
         * code; it is returned as the task result.
         */
        boolean mIsSuccessful = true;
        /**
         * Set before deleteFile starts and cleared if it is refused. The listener clears it once
         * the service answers, and the polling loop waits on that.
         */
        volatile boolean mIsDeletingFile = false;
        /**
         * Set by the listener when the file was deleted. The rows are then removed on the UI thread.
         */
        boolean mIsDeleted = false;
        /**
         * Row position and type index saved for onPostExecute.
         */
        int mPosition;
        int mTypePosition;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner cannot be dismissed by back or an outside touch, so it stays up until
            // onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            final int position = params[0];
            // Computed before the delete starts, so the removal uses the index the row had
            // when the task began.
            final int typePosition = positionToTypePosition(position);
            mPosition = position;
            mTypePosition = typePosition;

            CloudEntry cloudFile = new CloudEntry();
            // Same lookup as in binding, against the cloud lists.
            switch (((EntryItem)mItems.get(position)).mFileType) {
                case FILE_TYPE_WCXF:
                    cloudFile = mCloudWCXFList.get(positionToTypePosition(position));
                    break;
                case FILE_TYPE_VCF:
                    cloudFile = mCloudVCFList.get(positionToTypePosition(position) - mCloudWCXFList.size());
                    break;
            }

            // When not logged in, no request is made and the task reports failure.
            if (CloudStorageManager.getInstance().isLoggedIn(mContext)) {
                mIsDeletingFile = true;
                if (!CloudStorageManager.getInstance().deleteFile(mContext, cloudFile, 0, new CloudListener() {

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {
                    }

                    @Override
                    public void onReturn(int id, int returnCode, String errorMessage, Object extra) {
                        // A returnCode of 0 means the file was deleted. The lists and rows are
                        // updated afterwards on the UI thread.
                        if (returnCode == 0) {
                            mIsDeleted = true;
                        } else {
                            mIsSuccessful = false;
                        }

                        mIsDeletingFile = false;
                    }
                })) {
                    // Otherwise the polling loop below would keep waiting for a callback to a
                    // request that never started.
                    mIsDeletingFile = false;
                }

                // Wait until the listener reports the result of the delete.
                while (mIsDeletingFile) {
                    try {
                        // The flag is checked every 100 ms; an interrupt is printed and the wait
                        // goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                mIsSuccessful = false;
            }

            return mIsSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner is dismissed first, whatever the outcome.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (result) {
                // Runs on the UI thread, so the lists and rows change here before the refresh.
                // The same WCXF-then-VCF offset rule picks the list to remove from.
                if (mIsDeleted) {
                    if (mTypePosition < mCloudWCXFList.size()) {
                        mCloudWCXFList.remove(mTypePosition);
                    } else {
                        mCloudVCFList.remove(mTypePosition - mCloudWCXFList.size());
                    }
                    removeEntry(mPosition);
                }
                // The refresh and the success message follow any true result, whether or not
                // mIsDeleted was set.
                notifyDataSetChanged();
                Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
}
