/*
 * Lists the phone contacts of one account and category with checkboxes and passes the selected
 * ones to ImportContactCategory. onActivityCreated starts QueryContactTask, which shows a progress
 * dialog and queries the contacts provider on a worker thread. It then builds the ContactAdapter
 * and posts QUERY_CONTACT_FINISH to mHandler, which attaches the adapter to the list view.
 * mHandler also handles WHAT_SELECT_STATUS to select or clear all rows, and WHAT_IMPORT_STATUS to
 * start the import with parallel ID arrays, or to warn when nothing is selected. A RESULT_OK reply
 * to request code 100 finishes the host activity.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactCategory;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;

import java.util.ArrayList;

public class ContactListFragment extends Fragment {
    /**
     * Message codes handled by mHandler below.
     */
    public static final int WHAT_SELECT_STATUS = 1001;
    public static final int WHAT_IMPORT_STATUS = 1002;
    public static final int QUERY_CONTACT_FINISH = 1003;
    public static final int ARG1_CHECK = 2000;

    /**
     * Intent extra keys; each carries a String array, and the two arrays are index-aligned, one
     * entry per selected contact.
     */
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String RAW_CONTACT_ID = "RAW_CONTACT_ID";
    public static final int ACTIVITY_REQUSET_CODE = 100;

    private ArrayAdapter<ContactItem> mAdapter;
    /**
     * Set in onAttach. It serves as the context for queries, resources and dialogs, and as the
     * ContactListActivity whose handler receives selection counts.
     */
    private Activity mActivity;
    private LinearLayout mRootLayoutView;
    /**
     * Kept so onDestroy can reach the task's progress dialog.
     */
    private QueryContactTask mQueryTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootLayoutView = (LinearLayout) inflater.inflate(R.layout.contact_list, null);
        return mRootLayoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //query contacts from phone
        String accountName = getArguments().getString(ImportContactMain.ACCOUNT_NAME);
        String accountCategory = getArguments().getString(ImportContactMain.ACCOUNT_CATEGORY);

        mQueryTask = new QueryContactTask();
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        mQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                accountName, accountCategory);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the host once the import screen started from WHAT_IMPORT_STATUS reports success.
        if (requestCode == ACTIVITY_REQUSET_CODE && resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress dialog that is still showing, so it is not left attached to the
        // window of a destroyed activity.
        if (mQueryTask != null && mQueryTask.mProgressDialog != null
                && mQueryTask.mProgressDialog.isShowing()) {
            mQueryTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructed the fragment.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Uses mAdapter, which is assigned only in the query task's doInBackground, so
                // this case and the next assume the query has run.
                case WHAT_SELECT_STATUS: {
                    ((ContactAdapter)mAdapter).toggle();
                    // Reports the new checked count and the total to the activity in the same
                    // arg1/arg2 form the adapter's listeners use.
                    int count = ((ContactAdapter)mAdapter).fetchCheckedNumber();
                    Message countMessage = new Message();
                    countMessage.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    countMessage.arg1 = count;
                    countMessage.arg2 = mAdapter.getCount();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(countMessage);
                    break;
                }
                case WHAT_IMPORT_STATUS: {
                    int checkedCount = ((ContactAdapter)mAdapter).fetchCheckedNumber();
                    // With nothing selected, a warning dialog is shown and no activity is started.
                    if (checkedCount > 0) {
                        // Get ContactID and RawContactID,
                        // and then bring them to ImportContactCategory.
                        String[] contactID;
                        String[] rawContactID;
                        // Both arrays are filled in one loop, so contactID[i] and rawContactID[i]
                        // come from the same item.
                        ArrayList<ContactItem> selectedItems = ((ContactAdapter)mAdapter).fetchSelectedItems();
                        contactID = new String[selectedItems.size()];
                        rawContactID = new String[selectedItems.size()];
                        int index = 0;
                        for (ContactItem ptr: selectedItems) {
                            contactID[index] = ptr.getContactID();
                            rawContactID[index] = ptr.getRawContactID();
                            index++;
                        }
                        Intent intent = new Intent(mActivity, ImportContactCategory.class);
                        intent.putExtra(CONTACT_ID, contactID);
                        intent.putExtra(RAW_CONTACT_ID, rawContactID);
                        // Started on the activity, with the request code that onActivityResult
                        // checks.
                        mActivity.startActivityForResult(intent, ACTIVITY_REQUSET_CODE);
                    } else {
                        // Must select at least one contact.
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.Tip_find_duplicate_message_not_selected_duplicate_contact)
                                .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface aDialog, int which) {
                                        aDialog.dismiss();
                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                                        // Returns true to consume back, search and menu, and back
                                        // also closes the dialog; any other key returns false and
                                        // gets the default handling.
                                        boolean retval = true;
                                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                            aDialog.dismiss();
                                        } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                                aKeyCode == KeyEvent.KEYCODE_MENU) {
                                            // Consume search and menu keys.
                                        } else {
                                            retval = false;
                                        }
                                        return retval;
                                    }
                                })
                                .show();
                    }
                    break;
                }
                case QUERY_CONTACT_FINISH: {
                    // Attaching the adapter here, on the handler's looper, keeps list view access
                    // off the worker thread.
                    ListView listview = (ListView) mRootLayoutView.findViewById(R.id.contact_listview);
                    listview.setAdapter(mAdapter);
                    break;
                }
            }
        }
    };

    /*
     * QueryContact Operation.
     */
    public class QueryContactTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Package-visible so onDestroy can dismiss it.
         */
        ProgressDialog mProgressDialog = null;

        // Runs on the main thread before doInBackground(); shows a ProgressDialog.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
            // Neither back nor a touch outside can close it; it closes through the dismiss calls
            // in onPostExecute and onDestroy.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Keeps the screen on while the dialog shows, so the device does not sleep during a
            // long query.
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
        }

        // This function runs on worker thread, after onPreExecute() function.
        // It must not touch the GUI; the result is posted to the main thread afterwards.
        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<ContactItem> contactItems = queryContacts(params[0], params[1]);
            // Only the adapter object is built here; it is attached to the list view later through
            // mHandler.
            mAdapter = new ContactAdapter(mActivity, contactItems);
            return true;
        }

        // This function runs on main thread after doInBackground().
        @Override
        protected void onPostExecute(Boolean result) {
            // Dismiss the ProgressDialog only while the fragment is still alive.
            if ((mProgressDialog != null) && mProgressDialog.isShowing() && isFragmentAlive())
            {
                mProgressDialog.dismiss();
            }
            Message msg = new Message();
            msg.what = QUERY_CONTACT_FINISH;
            // The handler attaches the adapter to the list view when this message arrives.
            mHandler.sendMessage(msg);

            super.onPostExecute(result);
        }
    }

    /*
     * Dialog warning that no contact has been selected.
     */
    public static class WarningFragment extends DialogFragment {
        /**
         * Builds the same warning as the inline dialog in mHandler: OK or back dismisses it,
         * search and menu are consumed, and other keys pass on.
         */
        @Override
        public Dialog onCreateDialog(Bundle saveInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.Tip_find_duplicate_message_not_selected_duplicate_contact)
                    .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int which) {
                            aDialog.dismiss();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                            boolean retval = true;
                            if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                aDialog.dismiss();
                            } else if (aKeyCode == KeyEvent.KEYCODE_SEARCH ||
                                    aKeyCode == KeyEvent.KEYCODE_MENU) {
                                // Consume search and menu keys.
                            } else{
                                retval = false;
                            }
                            return retval;
                        }
                    })
                    .create();
        }
    }

    /**
     * Query contacts from the phone's contacts database.
     */
    private ArrayList<ContactItem> queryContacts(String aAccount, String aCategoryID) {
        // Lists non-deleted raw contacts in the given category, one item per raw contact. It reads
        // one account, or every account when account ends up null.
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();

        // Working copy of the account name, replaced below when a local phone account is found.
        String account = aAccount;

        // Without a real (e-mail style) account name, look for a local phone account instead.
        if (account == null || !(account.contains("@"))) {
            // Get accounts details
            ArrayList<String> accountSet = new ArrayList<String>();
            ArrayList<String> typeSet = new ArrayList<String>();
            // Collects one type and one name per raw contact, so an account appears once for each
            // of its contacts, in the cursor's order.
            Cursor rawContactCur = mActivity.getContentResolver().query(
                    RawContacts.CONTENT_URI, null, null, null, null);
            if (rawContactCur != null) {
                while (rawContactCur.moveToNext()) {
                    String type = rawContactCur.getString(rawContactCur.getColumnIndex("account_type"));
                    String name = rawContactCur.getString(rawContactCur.getColumnIndex("account_name"));
                    typeSet.add(type);
                    accountSet.add(name);
                }
                rawContactCur.close();
            }

            // Take the first account whose type is a local phone account type;
            // a null account type also counts as local.
            boolean isFound = false;
            // The account types that count as local come from the PHONE_ACCOUNT_TYPE_ARRAY
            // resource and are compared ignoring case.
            String[] localAccountArray = mActivity.getResources()
                    .getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);
            // index tracks the position in typeSet so the matching name can be read from
            // accountSet.
            int index = 0;
            for (String type : typeSet) {
                if (type != null) {
                    for (int i = 0; i < localAccountArray.length; i++) {
                        if (localAccountArray[i].equalsIgnoreCase(type)) {
                            account = accountSet.get(index);
                            isFound = true;
                            break;
                        }
                    }
                } else {
                    // type is null here, so account becomes null and the all-accounts query below
                    // is used.
                    account = type;
                    isFound = true;
                }
                index++;
                // Stops at the first match. If nothing matches, account keeps the passed-in value,
                // which may still be null or a name without '@'.
                if (isFound) {
                    break;
                }
            }
        }

        ContentResolver cr = mActivity.getContentResolver();
        // A null account reads every raw contact, whatever its account.
        if (account == null) {
            Cursor rawContactCur = cr.query(RawContacts.CONTENT_URI, null, null, null, null);
            if (rawContactCur != null) {
                while (rawContactCur.moveToNext()) {
                    // rawContactID receives the CONTACT_ID column and contactID the _ID column;
                    // isGroup and the name query both use the CONTACT_ID value.
                    String rawContactID = rawContactCur
                            .getString(rawContactCur.getColumnIndex(RawContacts.CONTACT_ID));
                    String contactID = rawContactCur.getString(rawContactCur.getColumnIndex(RawContacts._ID));
                    int deleted = rawContactCur.getInt(rawContactCur.getColumnIndex(RawContacts.DELETED));
                    if (deleted == 0 && isGroup(rawContactID, aCategoryID)) {
                        String displayname = "";
                        // Looks up every raw contact that shares this CONTACT_ID to find a display
                        // name.
                        Cursor phoneCur = cr.query(RawContacts.CONTENT_URI,
                                null, RawContacts.CONTACT_ID + "=?",
                                new String[]{rawContactID}, null);
                        // Takes the first non-empty DISPLAY_NAME_PRIMARY; a null or empty name is
                        // replaced by the no-name string while the loop keeps looking. Names null
                        // then "Ann" give "Ann"; only null gives the no-name string; no rows leave
                        // it empty.
                        while (phoneCur.moveToNext()) {
                            displayname = phoneCur.getString(phoneCur.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
                            if (displayname != null && displayname.length() > 0) {
                                break;
                            } else {
                                displayname = getString(R.string.Com_NoName);
                            }
                        }

                        // Each qualifying row of the outer cursor adds one item, even when several
                        // rows share a CONTACT_ID.
                        ContactItem item = new ContactItem(displayname, rawContactID, contactID);
                        items.add(item);
                        phoneCur.close();
                    }
                }
                rawContactCur.close();
            }
        } else {
            // Same as above, limited to raw contacts whose ACCOUNT_NAME equals account.
            Cursor rawContactCur = cr.query(RawContacts.CONTENT_URI, null, RawContacts.ACCOUNT_NAME + "=?",
                    new String[]{account}, null);
            if (rawContactCur != null) {
                while (rawContactCur.moveToNext()) {
                    String rawContactID = rawContactCur.getString(rawContactCur.getColumnIndex(RawContacts.CONTACT_ID));
                    String contactID = rawContactCur.getString(rawContactCur.getColumnIndex(RawContacts._ID));
                    int deleted = rawContactCur.getInt(rawContactCur.getColumnIndex(RawContacts.DELETED));
                    if (deleted == 0 && isGroup(rawContactID, aCategoryID)) {
                        String displayname = "";
                        Cursor phoneCur = cr.query(RawContacts.CONTENT_URI,
                                null, RawContacts.CONTACT_ID + "=?",
                                new String[]{rawContactID}, null);
                        while (phoneCur.moveToNext()) {
                            displayname = phoneCur.getString(phoneCur.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
                            if (displayname != null && displayname.length() > 0) {
                                break;
                            } else {
                                displayname = mActivity.getString(R.string.Com_NoName);
                            }
                        }

                        ContactItem item = new ContactItem(displayname, rawContactID, contactID);
                        items.add(item);
                        phoneCur.close();
                    }
                }
                rawContactCur.close();
            }
        }
        return items;
    }

    /**
     * Returns true when the contacts Data table has at least one row for the contact whose DATA1
     * equals the category; for category "-1" any row for the contact is enough. For contact "12"
     * and category "5" the selection is contact_id=12 AND data1=5, with both values inserted as
     * given.
     */
    private boolean isGroup(String aContactID, String aCategoryID) {
        String[]    projection = new String[]{
                                    Data.DATA1
                                };
        String      where = Data.CONTACT_ID + "=" + aContactID + " AND " + Data.DATA1 + "=" + aCategoryID;

        // "-1" means every category.
        if (aCategoryID.equalsIgnoreCase("-1")) {
            where = Data.CONTACT_ID + "=" + aContactID;
        }
        Cursor      cursor = mActivity.getContentResolver().query(Data.CONTENT_URI, projection, where, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * True only while the host activity is set and not finishing, and the fragment is added, not
     * being removed and not detached; onPostExecute checks it before dismissing the progress
     * dialog.
     */
    private boolean isFragmentAlive() {
        return !(mActivity == null
                || mActivity.isFinishing()
                || !isAdded()
                || isRemoving()
                || isDetached());
    }
}
