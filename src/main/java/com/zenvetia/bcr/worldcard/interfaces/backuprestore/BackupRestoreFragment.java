/*
 * Runs a backup and restore screen where the user picks local storage, Dropbox or Google Drive and
 * a file format, then backs up the cards or lists earlier backups to restore. The chosen storage
 * is kept in the static BackupRestoreActivity.mCheckedPosition (0 local, 1 Dropbox, 2 Google
 * Drive, -1 none), and every task reads it when it runs, so it must be set before a task starts.
 * BackupTask writes the backup and, for cloud targets, leaves a temp file and chains into
 * UploadTask. ListFilesTask fills the static file lists and opens a selector or editor fragment.
 * Cloud calls answer through callbacks that worker threads wait on by polling flags, and results
 * are saved as history in AppPreferenceManager.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.defs.CardDefs;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudInfo;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.cloudstorage.CloudStorageManager.ServiceProvider;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * 備份還原Fragment
 */
public class BackupRestoreFragment extends Fragment {
    /**
     * Log tag for the return codes and messages logged by the upload callbacks.
     */
    private static final String TAG = "BackupRestoreFragment";

    /**
     * Set in onAttach and used as the context for every dialog, toast, preference read and cloud
     * call. It stays null until the fragment is attached, which isFragmentAlive checks for.
     */
    private Activity mActivity;

    /**
     * Shared by BackupTask and UploadTask. BackupTask creates and shows it. For cloud targets
     * BackupTask leaves it open, so UploadTask keeps advancing the same bar and dismisses it when
     * the upload ends.
     */
    private ProgressDialog mBackupProgressDialog = null;

    // dropbox UI
    private TextView mTextNameDropbox;
    /**
     * Visible only while Dropbox reports a login. The logout callback hides it again.
     */
    private Button mButtonLogoutDropbox;

    // google drive UI
    private TextView mTextNameGoogleDrive;
    /**
     * Visible only while Google Drive reports a login. It is hidden again by the logout callback.
     */
    private Button mButtonLogoutGoogleDrive;

    /**
     * Only one storage option is checked at a time, because every path that selects one calls
     * uncheckAllRadioButton first and then sets the matching mCheckedPosition.
     */
    private RadioButton mRadioButtonLocalStorage;
    private RadioButton mRadioButtonDropbox;
    private RadioButton mRadioButtonGoogleDrive;
    /**
     * The two format choices are kept mutually exclusive by the two row click handlers, and they
     * mirror the backup format stored in AppPreferenceManager.
     */
    private RadioButton mRadioButtonLocalFormat;
    private RadioButton mRadioButtonExchangeFormat;

    /**
     * Enabled through enableBottomButtons. Their handlers act on whatever mCheckedPosition holds
     * when they are tapped.
     */
    private Button mButtonBackup;
    private Button mButtonRestore;

    /**
     * Filled by refreshHistoryInfo. They are null until onCreateView has run, which is why that
     * method null-checks each of them.
     */
    private TextView mTextViewLastBackupTime;
    private TextView mTextViewLastBackupStorage;
    private TextView mTextViewLastRestoreTime;
    private TextView mTextViewLastRestoreFileName;
    private TextView mTextViewLastRestoreStorage;

    /**
     * Share of the backup progress bar given to the upload phase. The local zip or export phase
     * gets the rest, 1 - 0.7 = 0.3, so a cloud backup reaches 30 when the local work is done and
     * 100 after the upload.
     */
    private final double PERCENTAGE_OF_CLOUD_PROGRESS = 0.7;

    /**
     * 構造函式
     */
    public BackupRestoreFragment() {
    }

    /**
     * 建立BackupRestoreFragment實體
     *
     * @return BackupRestoreFragment實體
     */
    public synchronized static BackupRestoreFragment newInstance() {
        return new BackupRestoreFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        // Kept for later use, because onCreateView, the listeners and all the tasks use it as
        // their context.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Collects every view reference and wires every listener, then applies the stored
        // selection and format state. Fields must be assigned before any handler or
        // refreshHistoryInfo call that reads them.
        View rootView = inflater.inflate(R.layout.fragment_backuprestore, container, false);

        // dropbox UI
        mTextNameDropbox = (TextView) rootView.findViewById(R.id.textView_SecondaryText_Dropbox);
        mButtonLogoutDropbox = (Button) rootView.findViewById(R.id.textView_ActionButton_Dropbox);

        // google drive UI
        mTextNameGoogleDrive = (TextView) rootView.findViewById(R.id.textView_SecondaryText_GoogleDrive);
        mButtonLogoutGoogleDrive = (Button) rootView.findViewById(R.id.textView_ActionButton_GoogleDrive);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity with a cancelled result, whether or not a backup was
                // done on this screen.
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });

        mRadioButtonLocalStorage = (RadioButton) rootView.findViewById(R.id.radioButton_LocalStorage);
        TextView secondaryLocalStorage = (TextView) rootView.findViewById(R.id.textView_SecondaryText_LocalStorage);
        // Shows the local backup folder and its free space. The space is measured once, when the
        // view is built.
        secondaryLocalStorage.setText(FileManager.BACKUP_PATH);
        TextView tertiaryTextLocalStorage = (TextView) rootView.findViewById(R.id.textView_TertiaryText_LocalStorage);
        tertiaryTextLocalStorage.setText(mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " " + FileManager.getFileSizeString(FileUtil
                .getAvailableStorageSpace(FileManager.BACKUP_PATH)));
        LinearLayout linearLayoutLocalStorage = (LinearLayout) rootView.findViewById(R.id.linearLayout_LocalStorage);
        linearLayoutLocalStorage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local storage needs no login or network, so selecting it sets position 0
                // directly.
                uncheckAllRadioButton();
                mRadioButtonLocalStorage.setChecked(true);
                BackupRestoreActivity.mCheckedPosition = 0;

                enableBottomButtons();
            }
        });

        // 6: Dropbox
        CloudStorageManager.setServiceProvider(ServiceProvider.DROPBOX_V2);
        mRadioButtonDropbox = (RadioButton) rootView.findViewById(R.id.radioButton_Dropbox);
        // setServiceProvider is a static setting, so each block here and in the tasks sets it
        // right before calling getInstance(). Here the login state is read for Dropbox. The stored
        // username is shown rather than fetched.
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            mButtonLogoutDropbox.setVisibility(View.VISIBLE);
            mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
        } else {
            mButtonLogoutDropbox.setVisibility(View.GONE);
        }
        mButtonLogoutDropbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageManager.setServiceProvider(ServiceProvider.DROPBOX_V2);
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    // The logout return code is not checked; the callback resets the UI whatever
                    // it reports.
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {
                            // If Dropbox was the selected storage, the selection falls back to
                            // local, so it does not stay on a service that is now logged out.
                            if (mRadioButtonDropbox.isChecked()) {
                                uncheckAllRadioButton();
                                mRadioButtonLocalStorage.setChecked(true);
                                BackupRestoreActivity.mCheckedPosition = 0;
                            }

                            mTextNameDropbox.setText("");
                            mButtonLogoutDropbox.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgress(int id, long numerator, long denominator) {
                        }
                    });
                }
            }
        });
        LinearLayout linearLayoutDropbox = (LinearLayout) rootView.findViewById(R.id.linearLayout_Dropbox);
        linearLayoutDropbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row needs a connection. With a session it fetches the account info;
                // without one it starts a login and fetches on return code 0. Only
                // DropboxInfoTask's success selects the Dropbox button, so a failed fetch leaves
                // the previous selection.
                if (NetworkUtil.isConnected(mActivity)) {
                    CloudStorageManager.setServiceProvider(ServiceProvider.DROPBOX_V2);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                switch (returnCode) {
                                    case 0:
                                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    // A return code of -2 ends quietly with no toast, unlike every
                                    // other non-zero code, which shows the login-failed tip.
                                    case -2:
                                        break;
                                    default:
                                        Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }

                            @Override
                            public void onProgress(int id, long numerator, long denominator) {
                            }
                        });
                    }
                } else {
                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
        // KDDI版本隱藏Dropbox區塊
        if (VersionManager.isKddiVersion(mActivity)) {
            LinearLayout linearLayoutDropboxSection = (LinearLayout) rootView.findViewById(R.id.linearLayout_Dropbox_section);
            linearLayoutDropboxSection.setVisibility(View.GONE);
        }

        // 3: Google Drive
        CloudStorageManager.setServiceProvider(ServiceProvider.GOOGLE_DRIVE);
        mRadioButtonGoogleDrive = (RadioButton) rootView.findViewById(R.id.radioButton_GoogleDrive);
        // Same display logic as Dropbox, now read for Google Drive, because the provider was just
        // switched.
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);
            mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
        } else {
            mButtonLogoutGoogleDrive.setVisibility(View.GONE);
        }
        mButtonLogoutGoogleDrive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStorageManager.setServiceProvider(ServiceProvider.GOOGLE_DRIVE);
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {
                            // As with Dropbox, a logged-out Drive selection falls back to local
                            // storage before the name is cleared.
                            if (mRadioButtonGoogleDrive.isChecked()) {
                                uncheckAllRadioButton();
                                mRadioButtonLocalStorage.setChecked(true);
                                BackupRestoreActivity.mCheckedPosition = 0;
                            }

                            mTextNameGoogleDrive.setText("");
                            mButtonLogoutGoogleDrive.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgress(int id, long numerator, long denominator) {
                        }
                    });
                }
            }
        });

        LinearLayout linearLayoutGoogleDrive = (LinearLayout) rootView.findViewById(R.id.linearLayout_GoogleDrive);
        linearLayoutGoogleDrive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(mActivity)) {
                    CloudStorageManager.setServiceProvider(ServiceProvider.GOOGLE_DRIVE);
                    // Each tap first logs Drive out, ignoring the result, and then reapplies the
                    // account and token that GoogleDriveInfoTask saved. The login check that
                    // follows therefore reflects the stored credentials. With no saved account,
                    // the check falls through to an interactive login.
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {

                        @Override
                        public void onProgress(int id, long numerator, long denominator) {

                        }

                        @Override
                        public void onReturn(int id, int returnCode, String message, Object object) {

                        }
                    });

                    // 以儲存的帳號與token手動設定Google Drive的登入資訊
                    String account = AppPreferenceManager.getInstance().getAccountGoogleDrive(mActivity);
                    String token = AppPreferenceManager.getInstance().getTokenGoogleDrive(mActivity);

                    // A null or empty account skips the manual token step.
                    if (account != null && account.length() > 0) {
                        CloudStorageManager.getInstance().setAccessTokenManually(mActivity, account, token);
                    }
                    // A login restored from the stored token goes straight to the info fetch,
                    // which selects Drive on success.
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                switch (returnCode) {
                                    case 0:
                                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    case -2:
                                        break;
                                    default:
                                        Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }

                            @Override
                            public void onProgress(int id, long numerator, long denominator) {
                            }
                        });
                    }
                } else {
                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Local storage is the default selection. The switch below can move the selection to the
        // cloud service used by the last backup, but only once that service's info task succeeds.
        uncheckAllRadioButton();
        mRadioButtonLocalStorage.setChecked(true);
        BackupRestoreActivity.mCheckedPosition = 0;

        // The stored value is a provider constant, or -1 after a local backup, as BackupTask
        // records it. -1 and any other value keep local storage. Here only an existing session is
        // used, and no login is started.
        switch ((int) AppPreferenceManager.getInstance().getLastBackupStorage(mActivity)) {
            case ServiceProvider.GOOGLE_DRIVE:
                if (NetworkUtil.isConnected(mActivity)) {
                    CloudStorageManager.setServiceProvider(ServiceProvider.GOOGLE_DRIVE);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            case ServiceProvider.DROPBOX_V2:
                if (NetworkUtil.isConnected(mActivity)) {
                    CloudStorageManager.setServiceProvider(ServiceProvider.DROPBOX_V2);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            default:
                break;
        }

        // worldcard format
        mRadioButtonLocalFormat = (RadioButton) rootView.findViewById(R.id.radioButton_Local_Format);
        LinearLayout linearLayoutLocalFormat = (LinearLayout) rootView.findViewById(R.id.linearLayout_Local_Format);
        linearLayoutLocalFormat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the other format is checked, so tapping the row that is already
                // selected does nothing and writes no preference.
                if (mRadioButtonExchangeFormat.isChecked()) {
                    mRadioButtonExchangeFormat.setChecked(false);
                    mRadioButtonLocalFormat.setChecked(true);
                    AppPreferenceManager.getInstance().setBackupFormat(getActivity(), CardDefs.BACKUP_FORMAT.LOCAL);
                }
            }
        });

        // exchange format (wcbk)
        mRadioButtonExchangeFormat = (RadioButton) rootView.findViewById(R.id.radioButton_Exchange_Format);
        LinearLayout linearLayoutExchangeFormat = (LinearLayout) rootView.findViewById(R.id.linearLayout_Exchange_Format);
        linearLayoutExchangeFormat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the local-format handler: it switches to exchange format only when
                // local format is checked.
                if (mRadioButtonLocalFormat.isChecked()) {
                    mRadioButtonLocalFormat.setChecked(false);
                    mRadioButtonExchangeFormat.setChecked(true);
                    AppPreferenceManager.getInstance().setBackupFormat(getActivity(), CardDefs.BACKUP_FORMAT.EXCHANGE);
                }
            }
        });

        // The radio state mirrors the stored preference. Any value other than LOCAL shows exchange
        // format, just as BackupTask and UploadTask treat any non-LOCAL value as exchange.
        if (AppPreferenceManager.getInstance().getBackupFormat(getActivity()) == CardDefs.BACKUP_FORMAT.LOCAL) {
            mRadioButtonLocalFormat.setChecked(true);
            mRadioButtonExchangeFormat.setChecked(false);
        } else {
            mRadioButtonLocalFormat.setChecked(false);
            mRadioButtonExchangeFormat.setChecked(true);
        }

        // The format section's title and body are hidden, and the null checks let layouts without
        // these views pass. The stored format still decides how backups are written.
        TextView textViewExchangeSection = (TextView) rootView.findViewById(R.id.linearLayout_exchange_section_title);
        if (textViewExchangeSection != null) {
            textViewExchangeSection.setVisibility(View.GONE);
        }
        LinearLayout linearLayoutExchangeSection = (LinearLayout) rootView.findViewById(R.id.linearLayout_exchange_section);
        if (linearLayoutExchangeSection != null) {
            linearLayoutExchangeSection.setVisibility(View.GONE);
        }

        mButtonBackup = (Button) rootView.findViewById(R.id.button_Backup);
        mButtonBackup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A backup needs a selected storage (position >= 0) and at least one card. Local
                // backup skips the network check, while positions 1 and 2 need a connection. With
                // -1 the tap does nothing.
                if (BackupRestoreActivity.mCheckedPosition >= 0) {
                    // The same query, with the same arguments, that BackupTask's exchange branch
                    // uses to gather the card IDs it exports.
                    LinkedList<CardModel> cardModels = Card.querySimpleCardList(mActivity, 1, false);
                    int cardCount = cardModels.size();

                    if (cardCount > 0) {
                        switch (BackupRestoreActivity.mCheckedPosition) {
                            case 0:
                                new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                break;
                            case 1:
                            case 2:
                                if (NetworkUtil.isConnected(mActivity)) {
                                    new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mButtonRestore = (Button) rootView.findViewById(R.id.button_Restore);
        mButtonRestore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListFileReason is static and is read in ListFilesTask.onPostExecute, so it is
                // set to REASON_SHOW_LIST before the task starts. Without this, a
                // REASON_SHOW_EDITOR value left by UploadTask's -4 path would open the editor
                // instead of the selector.
                switch (BackupRestoreActivity.mCheckedPosition) {
                    case 0:
                        BackupRestoreActivity.mListFileReason = ListFilesTask.REASON_SHOW_LIST;
                        new ListFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 1:
                    case 2:
                        if (NetworkUtil.isConnected(mActivity)) {
                            BackupRestoreActivity.mListFileReason = ListFilesTask.REASON_SHOW_LIST;
                            new ListFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Both buttons start enabled, because local storage is selected by default.
        enableBottomButtons();

        mTextViewLastBackupTime = (TextView) rootView.findViewById(R.id.textView_LastBackupTime);
        mTextViewLastBackupStorage = (TextView) rootView.findViewById(R.id.textView_LastBackupStorage);
        mTextViewLastRestoreTime = (TextView) rootView.findViewById(R.id.textView_LastRestoreTime);
        mTextViewLastRestoreFileName = (TextView) rootView.findViewById(R.id.textView_LastRestoreFileName);
        mTextViewLastRestoreStorage = (TextView) rootView.findViewById(R.id.textView_LastRestoreStorage);
        // The history is filled here and again on every onResume.
        refreshHistoryInfo();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the stored history each time the fragment resumes, for example when the host
        // activity returns to the foreground.
        refreshHistoryInfo();
    }

    /**
     * 更新備份與還原的歷史資訊
     */
    public void refreshHistoryInfo() {
        // Stored times use the UTC pattern yyyy-MM-dd'T'HH:mm:ss'Z' and are shown in the device
        // time zone as yyyy/MM/dd HH:mm:ss. On a parse failure the stack trace is printed and the
        // view keeps its previous text.
        if (mTextViewLastBackupTime != null) {
            String lastBackupTime = AppPreferenceManager.getInstance().getLastBackupTime(mActivity);
            if (StringUtil.isValid(lastBackupTime)) {
                try {
                    mTextViewLastBackupTime.setText(DateTimeUtil.changeDateFormat(lastBackupTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm':'ss", TimeZone
                            .getDefault()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                mTextViewLastBackupTime.setText(R.string.Tip_NoLastBackupTime);
            }
        }
        if (mTextViewLastBackupStorage != null) {
            // The id is a provider constant, or -1 for local storage as BackupTask records it; any
            // other id leaves the text empty. Cloud entries append the stored username after a
            // slash.
            int lastBackupStorageID = (int) AppPreferenceManager.getInstance().getLastBackupStorage(mActivity);
            String lastBackupStorageUsername = AppPreferenceManager.getInstance().getLastBackupStorageUsername(mActivity);
            switch (lastBackupStorageID) {
                case -1:
                    mTextViewLastBackupStorage.setText(getString(R.string.Stor_LocalStorage));
                    break;
                case ServiceProvider.DROPBOX_V2:
                    mTextViewLastBackupStorage.setText(getString(R.string.Stor_Dropbox) + " / " + lastBackupStorageUsername);
                    break;
                case ServiceProvider.GOOGLE_DRIVE:
                    mTextViewLastBackupStorage.setText(getString(R.string.Stor_GoogleDrive) + " / " + lastBackupStorageUsername);
                    break;
                default:
                    mTextViewLastBackupStorage.setText("");
                    break;
            }
        }
        if (mTextViewLastRestoreStorage != null) {
            // Same mapping as for the backup storage, applied to the last restore.
            int lastRestoreStorageID = (int) AppPreferenceManager.getInstance().getLastRestoreStorage(mActivity);
            String lastRestoreStorageUsername = AppPreferenceManager.getInstance().getLastRestoreStorageUsername(mActivity);
            switch (lastRestoreStorageID) {
                case -1:
                    mTextViewLastRestoreStorage.setText(getString(R.string.Stor_LocalStorage));
                    break;
                case ServiceProvider.DROPBOX_V2:
                    mTextViewLastRestoreStorage.setText(getString(R.string.Stor_Dropbox) + " / " + lastRestoreStorageUsername);
                    break;
                case ServiceProvider.GOOGLE_DRIVE:
                    mTextViewLastRestoreStorage.setText(getString(R.string.Stor_GoogleDrive) + " / " + lastRestoreStorageUsername);
                    break;
                default:
                    mTextViewLastRestoreStorage.setText("");
                    break;
            }
            // The restore time and file name are refreshed only when the storage text is
            // non-empty, that is, when the id matched -1, Dropbox or Google Drive. Otherwise these
            // two views keep whatever they showed before.
            if (mTextViewLastRestoreTime != null) {
                if (StringUtil.isValid(mTextViewLastRestoreStorage.getText().toString())) {
                    String lastRestoreTime = AppPreferenceManager.getInstance().getLastRestoreTime(mActivity);
                    if (StringUtil.isValid(lastRestoreTime)) {
                        try {
                            mTextViewLastRestoreTime.setText(DateTimeUtil.changeDateFormat(lastRestoreTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm':'ss",
                                    TimeZone.getDefault()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTextViewLastRestoreTime.setText(R.string.Tip_NoLastRestoreTime);
                    }
                }
            }
            if (mTextViewLastRestoreFileName != null) {
                if (StringUtil.isValid(mTextViewLastRestoreStorage.getText().toString())) {
                    String lastRestoreFileName = AppPreferenceManager.getInstance().getLastRestoreFileName(mActivity);
                    if (StringUtil.isValid(lastRestoreFileName)) {
                        mTextViewLastRestoreFileName.setText(lastRestoreFileName);
                    } else {
                        mTextViewLastRestoreFileName.setText("");
                    }
                }
            }
        }
    }

    /**
     * 取消所有的儲存空間選項單選按鈕的選取
     */
    void uncheckAllRadioButton() {
        // Clears all three storage options and sets mCheckedPosition to -1. Callers check one
        // button and set the matching position right after. While the position is -1, backup does
        // nothing and restore falls to its default case.
        mRadioButtonLocalStorage.setChecked(false);
        mRadioButtonDropbox.setChecked(false);
        mRadioButtonGoogleDrive.setChecked(false);
        BackupRestoreActivity.mCheckedPosition = -1;
    }

    /**
     * 開啟備份與還原按鈕
     */
    void enableBottomButtons() {
        mButtonBackup.setEnabled(true);
        mButtonRestore.setEnabled(true);
    }

    /**
     * 取得“雲端儲存空間 xxx.xx MB”的字串
     *
     * @param cloudInfo 雲端儲存空間的資訊
     * @return “雲端儲存空間 xxx.xx MB”的字串
     */
    private String getCloudSpaceString(CloudInfo cloudInfo) {
        // Free space is total minus used. For example, a total of 5000 and a used amount of 1200
        // give 3800, which FileManager.getFileSizeString formats after the available-storage
        // label.
        return mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " " + FileManager.getFileSizeString(cloudInfo.mTotalSpace - cloudInfo.mUsedSpace);
    }

    /**
     * 判斷Fragment是否仍可操作UI
     */
    private boolean isFragmentAlive() {
        // The tasks check this before showing or dismissing their spinner, because a task can
        // finish after the user has left. A null or finishing activity, or a fragment that is not
        // added, is being removed or is detached, all count as not alive.
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * 列出指定儲存空間的所有備份檔案
     */
    public class ListFilesTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * REASON_SHOW_LIST opens the selector fragment after a restore tap. REASON_SHOW_EDITOR
         * opens the editor fragment after UploadTask gets -4, and stays silent when nothing is
         * found or the listing fails.
         */
        public static final int REASON_SHOW_LIST = 0;
        public static final int REASON_SHOW_EDITOR = 1;
        ProgressDialog mProgressDialog = null;
        /**
         * Success and "not found" are tracked separately. A run that succeeds but finds no .zip or
         * .wcbk files returns true with mIsNotFound set, which shows a not-found tip rather than a
         * failure.
         */
        boolean mIsSuccessful = true;
        boolean mIsNotFound = false;
        /**
         * Set by the cloud callbacks on other threads and polled by doInBackground, hence
         * volatile.
         */
        volatile boolean mIsGettingFolder = false;
        volatile boolean mIsListingFiles = false;
        /**
         * The last cloud error code and the folder path. They are used only to build the -7 alert;
         * the code stays -1 until a listFiles call fails.
         */
        int mReturnCode = -1;
        String mListFilePath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is shown only while the fragment can still host it. onPostExecute copes
            // with a null dialog.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean returnValue = false;

            // Dispatches on the static selection as it is at run time. A position outside 0 to 2
            // returns false, which shows the list-failed toast for REASON_SHOW_LIST.
            switch (BackupRestoreActivity.mCheckedPosition) {
                case 0: {
                    mIsSuccessful = true;
                    // Only .zip and .wcbk files in the backup folder are considered. Files that
                    // FileUtil.isReadableFile rejects are dropped; if none remain, mIsNotFound is
                    // set while the result stays true.
                    File[] fileList = FileUtil.listFilesByLastModifiedTime(new String[]{FileManager.BACKUP_PATH},
                            new String[]{".zip", ".wcbk"});
                    if (fileList != null && fileList.length > 0) {
                        // The local list is replaced on each run. .zip files are added before
                        // .wcbk files, as the adapter shows them, so an entry's typePosition is
                        // its index here.
                        BackupRestoreActivity.mLocalFileList = new ArrayList<File>();
                        for (File file : fileList) {
                            if (FileUtil.isReadableFile(file) && file.getName().endsWith(".zip")) {
                                BackupRestoreActivity.mLocalFileList.add(file);
                            }
                        }
                        for (File file : fileList) {
                            if (FileUtil.isReadableFile(file) && file.getName().endsWith(".wcbk")) {
                                BackupRestoreActivity.mLocalFileList.add(file);
                            }
                        }
                        if (null != BackupRestoreActivity.mLocalFileList && BackupRestoreActivity.mLocalFileList.size() > 0) {
                            // putItems gets true here and false in the cloud path, each time after
                            // the matching static list has been filled.
                            BackupRestoreActivity.mBackupRestoreEditorAdapter.putItems(true);
                        } else {
                            mIsNotFound = true;
                        }
                    } else {
                        mIsNotFound = true;
                    }
                    returnValue = mIsSuccessful;
                }
                break;
                case 1:
                case 2:
                    // Position 1 maps to Dropbox, and 2 to Google Drive.
                    CloudStorageManager.setServiceProvider(BackupRestoreActivity.mCheckedPosition == 1 ? ServiceProvider.DROPBOX_V2 : ServiceProvider.GOOGLE_DRIVE);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                        mIsGettingFolder = true;
                        // getFolder resolves WorldCard/Backup and passes the folder entry to this
                        // callback, which starts listFiles on it. If either call returns false,
                        // its flag is cleared at once, so the wait loop below cannot hang on a
                        // request that never started.
                        if (!CloudStorageManager.getInstance().getFolder(mActivity, "WorldCard", "Backup", 0, new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                // A zero code with a null folder entry counts as "not found", not
                                // as a failure.
                                if (returnCode == 0) {
                                    if (null != object) {
                                        final CloudEntry parentFolder = (CloudEntry) object;
                                        mIsListingFiles = true;
                                        if (!CloudStorageManager.getInstance().listFiles(mActivity, (CloudEntry) object, "", 0, new CloudListener() {
                                            @Override
                                            public void onReturn(int id, int returnCode, String message, Object object) {
                                                if (returnCode == 0) {
                                                    List<CloudEntry> files = (ArrayList<CloudEntry>) object;
                                                    // .zip entries are added before .wcbk entries, so
                                                    // the list is grouped by type regardless of the
                                                    // order the service returns. It is replaced on
                                                    // each run, as the local list is.
                                                    BackupRestoreActivity.mCloudEntryList = new ArrayList<CloudEntry>();
                                                    for (CloudEntry entry : files) {
                                                        if (entry.mName.endsWith(".zip")) {
                                                            BackupRestoreActivity.mCloudEntryList.add(entry);
                                                        }
                                                    }
                                                    for (CloudEntry entry : files) {
                                                        if (entry.mName.endsWith(".wcbk")) {
                                                            BackupRestoreActivity.mCloudEntryList.add(entry);
                                                        }
                                                    }
                                                    if (null != BackupRestoreActivity.mCloudEntryList && BackupRestoreActivity.mCloudEntryList.size() > 0) {
                                                        BackupRestoreActivity.mBackupRestoreEditorAdapter.putItems(false);
                                                    } else {
                                                        mIsNotFound = true;
                                                    }
                                                } else {
                                                    // On a listing error the code and folder path are
                                                    // kept for onPostExecute, where -7 produces an alert
                                                    // naming that path.
                                                    mIsSuccessful = false;
                                                    mReturnCode = returnCode;
                                                    mListFilePath = StringUtil.filterNull(parentFolder.mPath);
                                                }
                                                mIsListingFiles = false;
                                            }

                                            @Override
                                            public void onProgress(int id, long numerator, long denominator) {
                                            }
                                        })) {
                                            mIsListingFiles = false;
                                        }
                                    } else {
                                        mIsNotFound = true;
                                    }
                                } else {
                                    mIsSuccessful = false;
                                }
                                // Cleared only after mIsListingFiles is set for the inner
                                // listFiles call, so the poll loop below never sees both flags
                                // false between the two requests.
                                mIsGettingFolder = false;
                            }

                            @Override
                            public void onProgress(int id, long numerator, long denominator) {
                            }
                        })) {
                            mIsGettingFolder = false;
                        }
                        // Blocks this worker thread until both callbacks have finished, checking
                        // every 10 ms. An interrupt only prints a trace, and the loop keeps
                        // waiting.
                        while (mIsGettingFolder || mIsListingFiles) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Not being logged in counts as a failure with mReturnCode still -1, so
                        // the generic list-failed toast appears.
                        mIsSuccessful = false;
                    }
                    returnValue = mIsSuccessful;
                    break;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Dismissed only while the fragment is alive; the result handling below runs either
            // way.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }
            // The reason is read here, not when the task started, so it must not change while a
            // listing runs.
            switch (BackupRestoreActivity.mListFileReason) {
                case REASON_SHOW_LIST:
                    if (result) {
                        if (mIsNotFound) {
                            // On success the selector fragment is added over this one and pushed
                            // onto the back stack, so Back returns to this screen.
                            Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_LONG).show();
                        } else {
                            ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frameLayout_BackupRestoreFragment, BackupRestoreSelectorFragment.newInstance()).addToBackStack(null).commit();
                        }
                    } else {
                        // -7 gets an alert that needs OK to close, with the cloud folder path in
                        // its message. Every other failure, including not being logged in, gets a
                        // toast.
                        if (mReturnCode == -7) {
                            new AlertDialog.Builder(mActivity).setMessage(String.format(BackupRestoreFragment.this.getString(R.string.Tip_cloud_fail_to_get_file_list), mListFilePath))
                                    .setPositiveButton(R.string.Com_Button_OK, null).setCancelable(false).show();
                        } else {
                            Toast.makeText(mActivity, R.string.Tip_ListFilesFailed, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case REASON_SHOW_EDITOR:
                    // The editor opens only when the listing succeeded and found files. Otherwise
                    // nothing is shown, since UploadTask has already shown the storage tip.
                    if (result && !mIsNotFound) {
                        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                                .add(R.id.frameLayout_BackupRestoreFragment, BackupRestoreEditorFragment.newInstance()).addToBackStack(null).commit();
                    }
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 上傳本機的備份檔到雲端儲存空間
     */
    public class UploadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Holds the final code of an upload of the temp file BackupTask left in TEMP_PATH to
         * WorldCard/Backup. -1 covers local failures: not logged in, a createFolder code other
         * than 0 or -6, or an uploadFile call that returned false.
         */
        int mReturnCode = -1;
        /**
         * Cleared by the callbacks and polled by doInBackground's wait loop.
         */
        boolean mIsCreatingFolder = false;
        boolean mIsUploadingFile = false;
        /**
         * The share the local phase has already filled: 1 - 0.7 = 0.3.
         */
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1 - PERCENTAGE_OF_CLOUD_PROGRESS;

        @Override
        protected Integer doInBackground(Void... params) {
            // The provider is set again because the static setting can be changed by other
            // handlers between the backup tap and this run.
            CloudStorageManager.setServiceProvider(BackupRestoreActivity.mCheckedPosition == 1 ? ServiceProvider.DROPBOX_V2 : ServiceProvider.GOOGLE_DRIVE);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                mIsCreatingFolder = true;
                // createFolder hands the Backup folder entry to its callback, which then uses it
                // as the upload target.
                if (!CloudStorageManager.getInstance().createFolder(mActivity, "WorldCard", "Backup", 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);

                        // 0: 建立成功, -6: 資料夾已存在
                        if (returnCode == 0 || returnCode == -6) {
                            String displayTime = "";
                            try {
                                // mRecordBackupTime was set by BackupTask just before, so the
                                // cloud file name carries the same instant as the stored backup
                                // time, in local time as yyyyMMdd_HHmmss. If parsing fails, the
                                // stamp stays empty and the name becomes android_.zip or
                                // android_.wcbk.
                                displayTime = DateTimeUtil.changeDateFormat(BackupRestoreActivity.mRecordBackupTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"),
                                        "yyyyMMdd_HHmmss", TimeZone.getDefault());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String sourceFile = FileManager.TEMP_PATH + "cloud_upload.zip";
                            String targetFile = "android_" + displayTime + ".zip";
                            // Any format other than LOCAL means exchange: cloud_upload.wcbk is
                            // uploaded under a .wcbk name instead of the zip.
                            if (AppPreferenceManager.getInstance().getBackupFormat(getActivity()) != CardDefs.BACKUP_FORMAT.LOCAL) {
                                sourceFile = FileManager.TEMP_PATH + "cloud_upload.wcbk";
                                targetFile = "android_" + displayTime + ".wcbk";
                            }

                            // The flag takes uploadFile's return value, so a false return lets the
                            // wait loop end with mReturnCode still -1.
                            mIsUploadingFile = CloudStorageManager.getInstance().uploadFile(mActivity, (CloudEntry) object, targetFile, sourceFile, 0, new CloudListener() {
                                @Override
                                public void onReturn(int id, int returnCode, String message, Object object) {
                                    Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);

                                    mReturnCode = returnCode;
                                    mIsUploadingFile = false;
                                }

                                @Override
                                public void onProgress(int id, long numerator, long denominator) {
                                    if (null != mBackupProgressDialog) {
                                        // The upload fills the remaining 70 percent. Halfway
                                        // through, (0.3 + 0.7 * 0.5) * 100 = 65.
                                        mBackupProgressDialog.setProgress((int) ((PERCENTAGE_OF_LOCAL_PROGRESS + PERCENTAGE_OF_CLOUD_PROGRESS * numerator / denominator) * 100));
                                    }
                                }
                            });
                        } else {
                            mReturnCode = -1;
                        }
                        // Cleared only after the upload has been started, so the wait loop already
                        // sees mIsUploadingFile before this flag drops.
                        mIsCreatingFolder = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {
                    }
                })) {
                    mIsCreatingFolder = false;
                }

                // Waits in 10 ms steps until the folder and upload callbacks have both finished.
                while (mIsCreatingFolder || mIsUploadingFile) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mReturnCode = -1;
            }
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mBackupProgressDialog != null && mBackupProgressDialog.isShowing()) {
                mBackupProgressDialog.dismiss();
            }
            // Code 0 records the backup in history with the current provider and its username,
            // then deletes the temp file for the current format.
            switch (result) {
                case 0:
                    AppPreferenceManager.getInstance().setLastBackupTime(mActivity, BackupRestoreActivity.mRecordBackupTime);
                    AppPreferenceManager.getInstance().setLastBackupFileSize(mActivity, BackupRestoreActivity.mRecordBackupFileSize);
                    AppPreferenceManager.getInstance().setLastBackupStorage(mActivity, CloudStorageManager.getServiceProvider());
                    String usernameToRecord;
                    // The username comes from the name the matching info task stored. Any other
                    // provider records an empty name.
                    switch (CloudStorageManager.getServiceProvider()) {
                        case ServiceProvider.DROPBOX_V2:
                            usernameToRecord = AppPreferenceManager.getInstance().getUsernameDropbox(mActivity);
                            break;
                        case ServiceProvider.GOOGLE_DRIVE:
                            usernameToRecord = AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity);
                            break;
                        default:
                            usernameToRecord = "";
                            break;
                    }
                    AppPreferenceManager.getInstance().setLastBackupStorageUsername(mActivity, usernameToRecord);
                    refreshHistoryInfo();
                    Toast.makeText(mActivity, R.string.Tip_BackupFinished, Toast.LENGTH_SHORT).show();
                    //刪除暫存備份檔;
                    if (AppPreferenceManager.getInstance().getBackupFormat(getActivity()) != CardDefs.BACKUP_FORMAT.LOCAL) {
                        FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_upload.wcbk");
                    } else {
                        FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_upload.zip");
                    }

                    break;
                case -4:
                    // -4 shows the not-enough-storage tip and then lists the cloud backups in
                    // editor mode. The reason is set before the task starts, because ListFilesTask
                    // reads it when it finishes.
                    Toast.makeText(mActivity, R.string.Tip_NotEnoughStorage, Toast.LENGTH_SHORT).show();
                    BackupRestoreActivity.mListFileReason = ListFilesTask.REASON_SHOW_EDITOR;
                    new ListFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                default:
                    // Any other code, including -1, shows the generic failure toast, and the temp
                    // upload file is left in place.
                    Toast.makeText(mActivity, R.string.Tip_BackupFailed, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 將資料庫備份到本機裝置端或雲端儲存空間
     */
    public class BackupTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Created in onPreExecute and handed to FileUtil.zipFiles or WCXF_IO.exportWCXF. The
         * messages it handles carry the progress in arg1.
         */
        Handler mHandler = null;
        /**
         * The local phase's share of the bar when the backup goes to the cloud: 1 - 0.7 = 0.3.
         */
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1 - PERCENTAGE_OF_CLOUD_PROGRESS;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A horizontal bar with the numeric text blanked. The default 0 to 100 range is kept,
            // which the progress math here and in UploadTask relies on.
            mBackupProgressDialog = new ProgressDialog(mActivity);
            mBackupProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mBackupProgressDialog.setProgressNumberFormat("");
            mBackupProgressDialog.setCancelable(false);
            mBackupProgressDialog.setCanceledOnTouchOutside(false);
            mBackupProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mBackupProgressDialog.show();

            // Created here so it binds to the UI thread's looper. A Handler built in
            // doInBackground would have no looper to bind to.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (mBackupProgressDialog != null) {
                        // Local backups map arg1 straight onto the bar. Cloud backups scale it to
                        // the 30 percent local share, so arg1 50 becomes (int)(50 * 0.3) = 15. The
                        // exchange branch applies the same mapping to any position other than 0.
                        if (AppPreferenceManager.getInstance().getBackupFormat(getActivity()) == CardDefs.BACKUP_FORMAT.LOCAL) {
                            switch (BackupRestoreActivity.mCheckedPosition) {
                                case 0:
                                    mBackupProgressDialog.setProgress(msg.arg1);
                                    break;
                                case 1:
                                case 2:
                                    mBackupProgressDialog.setProgress((int) (msg.arg1 * (PERCENTAGE_OF_LOCAL_PROGRESS)));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            mBackupProgressDialog.setProgress(BackupRestoreActivity.mCheckedPosition == 0 ? msg.arg1 : (int) (msg.arg1 * (PERCENTAGE_OF_LOCAL_PROGRESS)));
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccessful = true;
            // LOCAL format copies the database beside the images and zips the image, bitmap and
            // thumbnail folders. The other format exports every card through WCXF_IO.
            if (AppPreferenceManager.getInstance().getBackupFormat(getActivity()) == CardDefs.BACKUP_FORMAT.LOCAL) {
                String pathSrc = FileManager.PRIVATE_DB_PATH + "worldcard.sqlite";
                String pathTmp = FileManager.IMAGES_PATH + "worldcard_tmp.sqlite";
                String pathDst = FileManager.IMAGES_PATH + "worldcard.sqlite";
                File fileTmp = new File(pathTmp);
                File fileDst = new File(pathDst);

                // An existing worldcard.sqlite in IMAGES_PATH is first renamed to
                // worldcard_tmp.sqlite, so a failed copy can restore it. A successful copy deletes
                // the saved file.
                if (FileUtil.isFileExists(fileDst)) {
                    FileUtil.deleteFile(fileTmp);
                    if (!fileDst.renameTo(fileTmp)) {
                        isSuccessful = false;
                    }
                }
                if (isSuccessful) {
                    if (FileUtil.copyFile(pathSrc, pathDst)) {
                        FileUtil.deleteFile(fileTmp);
                    } else {
                        // The copy failed: the partial copy is removed and the saved file is
                        // renamed back.
                        isSuccessful = false;
                        FileUtil.deleteFile(fileDst);
                        fileTmp.renameTo(fileDst);
                    }
                }
                if (isSuccessful) {
                    ArrayList<String> pathList = new ArrayList<String>();
                    pathList.add(FileManager.IMAGES_PATH);
                    pathList.add(FileManager.BITMAPS_PATH);
                    pathList.add(FileManager.THUMBNAILS_PATH);
                    // The backup time is recorded in UTC before zipping, and onPostExecute and
                    // UploadTask read it later. The file name uses the same instant in local time.
                    BackupRestoreActivity.mRecordBackupTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                    String displayTime = "";
                    try {
                        displayTime = DateTimeUtil.changeDateFormat(BackupRestoreActivity.mRecordBackupTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyyMMdd_HHmmss",
                                TimeZone.getDefault());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Position 0 writes android_<stamp>.zip straight into BACKUP_PATH, while cloud
                    // positions write TEMP_PATH/cloud_upload.zip for UploadTask. A failed zip is
                    // deleted, and the size is recorded only on success.
                    switch (BackupRestoreActivity.mCheckedPosition) {
                        case 0:
                            if (FileUtil.zipFiles(pathList, FileManager.BACKUP_PATH, "android_" + displayTime + ".zip", mHandler)) {
                                BackupRestoreActivity.mRecordBackupFileSize = FileUtil.getFileSize(FileManager.BACKUP_PATH + "android_" + displayTime + ".zip");
                            } else {
                                isSuccessful = false;
                            }
                            if (!isSuccessful) {
                                FileUtil.deleteFile(FileManager.BACKUP_PATH + "android_" + displayTime + ".zip");
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            if (FileUtil.zipFiles(pathList, FileManager.TEMP_PATH, "cloud_upload.zip", mHandler)) {
                                BackupRestoreActivity.mRecordBackupFileSize = FileUtil.getFileSize(FileManager.TEMP_PATH + "cloud_upload.zip");
                            } else {
                                isSuccessful = false;
                            }
                            if (!isSuccessful) {
                                FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_upload.zip");
                            }
                            break;
                        default:
                            break;
                    }
                    // The database copy is needed only inside the zip, so it is removed afterwards
                    // whichever branch ran.
                    FileUtil.deleteFile(pathDst);
                }
            } else {
                BackupRestoreActivity.mRecordBackupTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                String fileName = "android_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".wcbk";
                // Exchange format writes android_<local stamp>.wcbk into BACKUP_PATH for local
                // storage. Any other position redirects it to TEMP_PATH/cloud_upload.wcbk, which
                // UploadTask sends.
                String filePath = FileManager.BACKUP_PATH + fileName;
                // local backup
                if (BackupRestoreActivity.mCheckedPosition != 0) {
                    // cloud backup (google drive, dropbox, etc...)
                    filePath = FileManager.TEMP_PATH + "cloud_upload.wcbk";
                }
                LinkedList<CardModel> cardModels = Card.querySimpleCardList(getActivity(), 1, false);
                ArrayList<String> cardIDs = new ArrayList<String>();
                // Every card the query returns is exported by its ID.
                for (CardModel cardModel : cardModels) {
                    cardIDs.add(cardModel.mID);
                }

                // The export reports progress through mHandler. The size of the written file is
                // then recorded for the history.
                WCXF_IO.exportWCXF(getActivity(), cardIDs, false, mHandler, filePath);
                BackupRestoreActivity.mRecordBackupFileSize = FileUtil.getFileSize(filePath);

            }
            return isSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Local success dismisses the bar and records history with storage -1. Cloud success
            // keeps the bar open and chains UploadTask, which records history only when the upload
            // returns 0.
            if (result) {
                switch (BackupRestoreActivity.mCheckedPosition) {
                    case 0:
                        if (mBackupProgressDialog != null && mBackupProgressDialog.isShowing()) {
                            mBackupProgressDialog.dismiss();
                        }
                        AppPreferenceManager.getInstance().setLastBackupTime(mActivity, BackupRestoreActivity.mRecordBackupTime);
                        AppPreferenceManager.getInstance().setLastBackupFileSize(mActivity, BackupRestoreActivity.mRecordBackupFileSize);
                        // -1 is the local-storage id that refreshHistoryInfo and onCreateView's
                        // switch recognise.
                        AppPreferenceManager.getInstance().setLastBackupStorage(mActivity, -1);

                        refreshHistoryInfo();
                        Toast.makeText(mActivity, R.string.Tip_BackupFinished, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                    case 2:
                        // Started from onPostExecute, so it begins only after the temp file is
                        // fully written.
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    default:
                        break;
                }
            } else {
                if (mBackupProgressDialog != null && mBackupProgressDialog.isShowing()) {
                    mBackupProgressDialog.dismiss();
                }
                Toast.makeText(mActivity, R.string.Tip_BackupFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * 取得通過Google Drive認證與授權的帳戶資訊
     */
    public class GoogleDriveInfoTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Fetches the Drive account's display name and stores it. On success it also saves the
         * account and token, so the Drive row can restore the session by hand, and it selects
         * Drive as the storage. On failure it logs out of Drive and shows the login-failed toast.
         */
        ProgressDialog mProgressDialog = null;
        /**
         * Stays -1 when there is no session, because no callback ever runs; onPostExecute treats
         * that as a failure.
         */
        int mReturnCode = -1;
        volatile boolean mIsGettingDriveInfo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The provider is set again, since other handlers can change the static setting
            // between the tap and this run.
            CloudStorageManager.setServiceProvider(ServiceProvider.GOOGLE_DRIVE);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {

                // Set before the call so the wait loop sees it. A false return from getDriveInfo
                // clears it, because no callback will come.
                mIsGettingDriveInfo = true;
                if (!CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        mReturnCode = returnCode;

                        if (mReturnCode == 0) {
                            // The display name is saved from the callback so onPostExecute can
                            // show it.
                            AppPreferenceManager.getInstance().setUsernameGoogleDrive(mActivity, ((CloudInfo) object).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {
                    }
                })) {
                    mIsGettingDriveInfo = false;
                }
            }
            // Polls every 10 ms until the callback has stored its code.
            while (mIsGettingDriveInfo) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }

            if (mReturnCode == 0) {
                // The returned pair is stored as account (index 0) and token (index 1). The Drive
                // row's click handler reads them back.
                String[] accountInfo = CloudStorageManager.getInstance().getAccessToken(mActivity);
                if (accountInfo != null) {
                    String account = accountInfo[0];
                    String token = accountInfo[1];

                    AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, account);
                    AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, token);
                }

                // Shows the name stored by doInBackground. Unchecking everything and then checking
                // Drive keeps a single storage selected, and position 2 matches the Drive radio
                // button.
                mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));

                mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);

                uncheckAllRadioButton();
                mRadioButtonGoogleDrive.setChecked(true);

                BackupRestoreActivity.mCheckedPosition = 2;

                enableBottomButtons();
            } else {
                // Failure clears the Drive session, so the next tap starts afresh; the current
                // selection is left unchanged.
                CloudStorageManager.setServiceProvider(ServiceProvider.GOOGLE_DRIVE);
                CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {
                    }
                });

                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * 取得通過Dropbox認證與授權的帳戶資訊
     */
    public class DropboxInfoTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Same flow as GoogleDriveInfoTask but for Dropbox, selecting position 1 on success. It
         * saves no token and does not log out on failure.
         */
        ProgressDialog mProgressDialog = null;
        int mReturnCode = -1;
        volatile boolean mIsGettingDriveInfo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The provider is set again for the same reason as in the Drive task: the static
            // setting is shared by every handler.
            CloudStorageManager.setServiceProvider(ServiceProvider.DROPBOX_V2);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {

                mIsGettingDriveInfo = true;
                if (!CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        mReturnCode = returnCode;

                        if (mReturnCode == 0) {
                            AppPreferenceManager.getInstance().setUsernameDropbox(mActivity, ((CloudInfo) object).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {
                    }
                })) {
                    mIsGettingDriveInfo = false;
                }
            }
            // Polls every 10 ms until the Dropbox callback has stored its code.
            while (mIsGettingDriveInfo) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }

            // On success the row shows the stored username and the logout button, and Dropbox
            // becomes the only checked storage.
            if (mReturnCode == 0) {
                mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));

                mButtonLogoutDropbox.setVisibility(View.VISIBLE);

                uncheckAllRadioButton();
                mRadioButtonDropbox.setChecked(true);

                BackupRestoreActivity.mCheckedPosition = 1;

                enableBottomButtons();
            } else {
                // Failure only shows a toast. The Dropbox session and the current selection stay
                // as they were.
                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
