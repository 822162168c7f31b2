/*
 * Builds a sectioned list of backup files for a RecyclerView and lets the user delete them.
 * putItems copies entries out of the static file lists held by BackupRestoreActivity, with .zip
 * files under one header and .wcbk files under another. onBindViewHolder does one of two things:
 * it forwards taps to the OnItemClickListener, or, when mIsEditMode is set, it shows a remove
 * button whose confirmation starts a DeleteFileTask. That task maps the row back to a source-list
 * index with positionToTypePosition. It then deletes the file locally or through
 * CloudStorageManager, and on success drops the row from mItems.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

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
import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreEditorAdapter extends RecyclerView.Adapter<BackupRestoreEditorAdapter.ViewHolder> {
    @SuppressWarnings("unused")
    private static final String TAG = "BackupRestoreEditorAdapter";

    /**
     * View-type codes stored in Item.mViewType; onCreateViewHolder picks a layout from them, and
     * positionToTypePosition counts the rows that share one.
     */
    public static final int TYPE_ENTRY = 0;
    public static final int TYPE_SECTION = 1;

    private Context mContext;
    
    private OnItemClickListener mOnItemClickListener;

    /**
     * Rows in display order, rebuilt wholesale by putItems; DeleteFileTask removes a single row
     * after a successful delete.
     */
    private List<Item> mItems = new ArrayList<>();

    /**
     * True when mItems was built from the local file list, false for the cloud list; it also
     * selects which list DeleteFileTask deletes from.
     */
    private boolean mIsLacalStorage;
    
    /**
     * Set and cleared by BackupRestoreEditorFragment and read only at bind time, so a change shows
     * only after the adapter is notified.
     */
    public boolean mIsEditMode;

    public static interface OnItemClickListener {
        /**
         * typePosition is the row's zero-based index among rows of the same view type, as computed
         * by positionToTypePosition.
         */
        public void onItemClick(View view, int viewType, int position, int typePosition);

        public boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final FrameLayout mFrameLayoutRemoveButton;
        public final TextView mTextViewFileName;
        public final TextView mTextViewFileSize;
        public final TextView mTextViewTitle;

        /**
         * Looks up the views of both row layouts; an id missing from the inflated layout leaves
         * its field null, so frameLayout_Container must exist in both layouts because
         * onBindViewHolder uses it for every row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.frameLayout_Container);
            mFrameLayoutRemoveButton = (FrameLayout) itemView.findViewById(R.id.frameLayout_RemoveButton);
            mTextViewFileName = (TextView) itemView.findViewById(R.id.textView_FileName);
            mTextViewFileSize = (TextView) itemView.findViewById(R.id.textView_FileSize);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textView_Title);
        }
    }

    public static class Item {
        public int mViewType;
    }

    /**
     * A file row; the size comes from File.length for local files or CloudEntry.mFileSize for
     * cloud ones and is formatted by FileManager.getFileSizeString when bound.
     */
    public static class EntryItem extends Item {
        public String mFileName;

        public long mFileSize;

        public EntryItem(String aFileName, long aFileSize) {
            mFileName = aFileName;
            mFileSize = aFileSize;
            mViewType = TYPE_ENTRY;
        }
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String aText) {
            mViewType = TYPE_SECTION;
            mText = aText;
        }
    }

    /**
     * Starts out listing local files; callers switch to cloud entries with putItems(false).
     */
    public BackupRestoreEditorAdapter(Context aContext) {
        mContext = aContext;
        putItems(true);
    }

    /**
     * Rebuilds mItems from one static list but does not notify the adapter, so the caller must do
     * that. All .zip files come first under their header, then all .wcbk files under theirs, each
     * in source order; a header is added only before its first match, and other endings are left
     * out. For example b.wcbk, a.zip, c.txt give rows [zip header, a.zip, wcbk header, b.wcbk]. A
     * null list leaves mItems empty.
     */
    public void putItems(boolean aIsLacalStorage) {
        mIsLacalStorage = aIsLacalStorage;
        mItems.clear(); // Always refresh

        if (mIsLacalStorage) {
            // Local files
            if (BackupRestoreActivity.mLocalFileList != null) {
                // Reset before each pass so each format gets at most one header and a format with
                // no files gets none.
                boolean isFirst;

                // .zip
                isFirst = true;
                for (File entry : BackupRestoreActivity.mLocalFileList) {
                    if (entry.getName().endsWith(".zip")) {
                        if (isFirst) {
                            mItems.add(new SectionItem(mContext.getResources().getString(R.string.Menu_Backup_format_local)));
                            isFirst = false;
                        }
                        mItems.add(new EntryItem(entry.getName(), entry.length()));
                    }
                }

                // .wcbk
                isFirst = true;
                for (File entry : BackupRestoreActivity.mLocalFileList) {
                    if (entry.getName().endsWith(".wcbk")) {
                        if (isFirst) {
                            mItems.add(new SectionItem(mContext.getResources().getString(R.string.Menu_Backup_format_exchange)));
                            isFirst = false;
                        }
                        mItems.add(new EntryItem(entry.getName(), entry.length()));
                    }
                }
            }
        }
        else {
            // Cloud files
            if (BackupRestoreActivity.mCloudEntryList != null) {
                boolean isFirst;

                // .zip
                isFirst = true;
                // Same two passes as the local branch, reading name and size from CloudEntry
                // instead of File.
                for (CloudEntry entry : BackupRestoreActivity.mCloudEntryList) {
                    if (entry.mName.endsWith(".zip")) {
                        if (isFirst) {
                            mItems.add(new SectionItem(mContext.getResources().getString(R.string.Menu_Backup_format_local)));
                            isFirst = false;
                        }
                        mItems.add(new EntryItem(entry.mName, entry.mFileSize));
                    }
                }

                // .wcbk
                isFirst = true;
                for (CloudEntry entry : BackupRestoreActivity.mCloudEntryList) {
                    if (entry.mName.endsWith(".wcbk")) {
                        if (isFirst) {
                            mItems.add(new SectionItem(mContext.getResources().getString(R.string.Menu_Backup_format_exchange)));
                            isFirst = false;
                        }
                        mItems.add(new EntryItem(entry.mName, entry.mFileSize));
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).mViewType;
    }

    @Override
    public BackupRestoreEditorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        switch (viewType) {
            case TYPE_ENTRY:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backuprestoreeditor_entry, viewGroup, false);
                break;
            case TYPE_SECTION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backuprestoreeditor_section, viewGroup, false);
                break;
            default:
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Listeners are set or cleared on every bind because holders are recycled; each captures
        // the position this bind received, so it refers to that row until the holder is bound
        // again.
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
                    return (mOnItemClickListener != null)
                            && mOnItemClickListener.onItemLongClick(v, mItems.get(position).mViewType, position, positionToTypePosition(position));
                }
            });
        }
        else {
            // In edit mode taps and long taps on the row do nothing; only the remove button
            // reacts.
            viewHolder.mContainer.setOnClickListener(null);
            viewHolder.mContainer.setOnLongClickListener(null);
        }

        switch (mItems.get(position).mViewType) {
            case TYPE_ENTRY:
                // The remove button shows only on file rows in edit mode and is hidden otherwise,
                // so a recycled holder does not keep it visible.
                if (mIsEditMode) {
                    viewHolder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                    viewHolder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(mContext)
                                    .setMessage(R.string.Tip_AskDeleteFile)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cloud deletes need a connection, checked on the UI
                                            // thread before the task starts; local deletes skip
                                            // the check.
                                            if (!mIsLacalStorage) {
                                                if (!NetworkUtil.isConnected(mContext)) {
                                                    Toast.makeText(mContext, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }
                                            DeleteFileTask deleteFileTask = new DeleteFileTask();
                                            // Uses the thread pool so the delete does not wait
                                            // behind other AsyncTasks on the default serial
                                            // executor.
                                            deleteFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                                        }
                                    })
                                    .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
                else {
                    viewHolder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                }
                // TYPE_ENTRY is only set by EntryItem, so this cast matches the row.
                viewHolder.mTextViewFileName.setText(((EntryItem)mItems.get(position)).mFileName);
                viewHolder.mTextViewFileSize.setText(FileManager.getFileSizeString(((EntryItem)mItems.get(position)).mFileSize));
                break;
            case TYPE_SECTION:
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
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Counts rows of the same type from 0 through aPosition, starting at -1, to get a zero-based
     * index. For rows [header, a.zip, b.zip, header, c.wcbk], position 4 matches entries at 1, 2
     * and 4 and returns 2; position 3 matches headers at 0 and 3 and returns 1.
     */
    public int positionToTypePosition(final int aPosition) {
        int viewType = mItems.get(aPosition).mViewType;
        int typePosition = -1;
        for (int i = 0; i <= aPosition; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }
        return typePosition;
    }

    /**
     * Deletes one file off the UI thread while a non-cancelable spinner blocks the screen; the
     * adapter position is its only parameter.
     */
    public class DeleteFileTask extends AsyncTask<Integer, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;
        boolean mIsSuccessful = true;
        boolean mIsDeletingFile = false;
        int mPosition = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The entry's index among file rows is used directly as the index into the source
            // list.
            final int position = params[0];
            mPosition = position;
            final int typePosition = positionToTypePosition(position);
            if (mIsLacalStorage) {
                // The list entry is removed only after the file itself is deleted, so a failed
                // delete leaves both the list and the row in place.
                mIsSuccessful = FileUtil.deleteFile(BackupRestoreActivity.mLocalFileList.get(typePosition));
                if (mIsSuccessful) {
                    BackupRestoreActivity.mLocalFileList.remove(typePosition);
                }
            }
            else {
                if (CloudStorageManager.getInstance().isLoggedIn(mContext)) {
                    mIsDeletingFile = true;
                    // The result arrives in the callback. mIsDeletingFile is set before the call
                    // so the wait loop below runs until onReturn clears it; it is cleared at once
                    // if the call returns false.
                    if (!CloudStorageManager.getInstance().deleteFile(mContext, BackupRestoreActivity.mCloudEntryList.get(typePosition), 0, new CloudListener() {
                        @Override
                        public void onProgress(int id, long progress, long total) {
                        }

                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {
                            // Return code 0 counts as success and removes the entry; any other
                            // code marks the task failed.
                            if (returnCode == 0) {
                                BackupRestoreActivity.mCloudEntryList.remove(typePosition);
                            }
                            else {
                                mIsSuccessful = false;
                            }
                            mIsDeletingFile = false;
                        }
                    })) {
                        mIsDeletingFile = false;
                    }
                    // Polls every 100 ms so this background thread waits for the asynchronous
                    // cloud callback and returns its outcome.
                    while (mIsDeletingFile) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // Not being logged in counts as failure without any cloud call.
                    mIsSuccessful = false;
                }
            }
            return mIsSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            if (result) {
                // mPosition is the position captured at bind time; the whole list is redrawn so
                // later rows rebind with their shifted positions.
                mItems.remove(mPosition);
                notifyDataSetChanged();
                Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
