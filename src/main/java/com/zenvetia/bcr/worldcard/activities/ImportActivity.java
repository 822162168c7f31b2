/*
 * Starts a card import, either for a file another app opens with ACTION_VIEW or from the in-app
 * import list. A one-shot import flag in AppPreferenceManager picks the path: when set, it is
 * cleared at once and a VIEW intent with data opens ImportCategoryFragment for that file,
 * otherwise ImportFragment. When the flag is not set, any running sync is stopped first, with the
 * same spinner and wait as the export screen, before ImportFragment is attached. mClickedPosition
 * and mImportAdapter are public statics reset on every setup path.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportAdapter;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.cloudstorage.CloudEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImportActivity extends FragmentActivity {

    public static final int REQUEST_CODE_IMPORT = 9019;
    public static final String FILE_TYPE = "FILE_TYPE";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String OPEN_IN_TYPE = "OPEN_IN_TYPE";
    /**
     * Public static lists of cloud and local files by format; they are not cleared here, so their
     * contents persist across activity instances.
     */
    public static List<CloudEntry> mCloudWCXFList = new ArrayList<CloudEntry>();
    public static List<CloudEntry> mCloudVCFList = new ArrayList<CloudEntry>();
    public static List<File> mLocalWCXFList = new ArrayList<File>();
    public static List<File> mLocalVCFList = new ArrayList<File>();
    /**
     * Set to -1 before each fragment is attached, so a position left by an earlier instance does
     * not carry over through this static.
     */
    public static int mClickedPosition = 0;

    public static ImportAdapter mImportAdapter;
    /**
     * When true, any result from a child activity finishes this screen.
     */
    private boolean mIsOpenIn = false;

    @Override
    protected void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);
        Log.d("ZenveTia", "onNewIntent getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
        // The flag is read and cleared in one step, so each set flag is consumed by one onCreate
        // or onNewIntent; a VIEW intent arriving while it is false is ignored and the current
        // fragment stays.
        if (AppPreferenceManager.getInstance().getImportValue(this)) {
            AppPreferenceManager.getInstance().setImportValue(this, false);
            if (aIntent != null) {
                String action = aIntent.getAction();

                if (action != null) {
                    if (action.equals(Intent.ACTION_VIEW) && aIntent.getData() != null) {
                        // The keep-screen-on flag is added but not cleared in this class, so it
                        // lasts as long as the window.
                        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        String path = aIntent.getData().getPath();
                        // 100: vCard file, 101: any other file
                        int type = 100;
                        // The type is chosen by extension, in any case: "card.vcf" or
                        // "card.VCF" give 100, while "list.wcxf" gives 101.
                        if (!path.toLowerCase(Locale.ROOT).endsWith(".vcf")) {
                            type = 101;
                        }

                        this.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(type, path, false)).commit();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        // Directories and the card database are prepared on every creation, before any fragment is
        // attached.
        FileManager.createDirs(this);

        DBManager.mCard.openDatabase(this);

        Log.d("ZenveTia", "onCreate getImportValue=" + AppPreferenceManager.getInstance().getImportValue(this));
        if (AppPreferenceManager.getInstance().getImportValue(this)) {
            AppPreferenceManager.getInstance().setImportValue(this, false);
            // hasImport records whether a file was opened; no intent, another action or no data
            // all fall back to ImportFragment below.
            boolean hasImport = false;
            if (getIntent() != null) {
                String action = getIntent().getAction();
                Log.d("ZenveTia", "onCreate action=" + action);
                if (action != null && action.equals(Intent.ACTION_VIEW)) {
                    Log.d("ZenveTia", "onCreate getIntent().getData()=" + getIntent().getData());
                    if (getIntent().getData() != null) {
                        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        String path = getIntent().getData().getPath();
                        Log.d("ZenveTia", "onCreate getImportFilePath=" + path);
                        hasImport = true;
                        mClickedPosition = -1;
                        // 100: vCard file, 101: any other file
                        int type = 100;
                        if (!path.toLowerCase(Locale.ROOT).endsWith(".vcf")) {
                            type = 101;
                        }

                        // commit only schedules the transaction, so mImportAdapter is assigned on
                        // the next line before the new fragment goes through its lifecycle on the
                        // main thread.
                        this.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(type, path, false)).commit();
                        mImportAdapter = new ImportAdapter(this);

                    }
                }
            }
            Log.d("ZenveTia", "onCreate hasImport=" + hasImport);
            if (!hasImport) {
                mClickedPosition = -1;
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_ImportFragment, ImportFragment.newInstance()).commit();
                mImportAdapter = new ImportAdapter(this);
            }
        } else {
            MainActivity.mIsStopSync = true;
            if (MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing()) {
                final ProgressDialog progressDialog = new ProgressDialog(ImportActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing()) {
                            // Stop the running sync and wait until it signals that it has ended
                            MainActivity.mSyncService.setDestroy(true);
                            synchronized (MainActivity.mSignal) {
                                try {
                                    // The loop rechecks isSyncing after every wake-up, so a
                                    // notifyAll from elsewhere on mSignal does not end the wait
                                    // while the sync still runs.
                                    while (MainActivity.mSyncService.isSyncing()) {
                                        MainActivity.mSignal.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            MainActivity.mSyncService.setDestroy(false);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            synchronized (MainActivity.mSignal) {
                                // notifyAll passes the wake-up on to any other thread waiting on
                                // mSignal.
                                MainActivity.mSignal.notifyAll();
                            }
                        }

                        // Runs on the worker thread whether or not a sync was still running when
                        // it started; commitAllowingStateLoss lets the transaction through even if
                        // the state was saved during the wait.
                        mClickedPosition = -1;
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frameLayout_ImportFragment, ImportFragment.newInstance()).commitAllowingStateLoss();
                        mImportAdapter = new ImportAdapter(ImportActivity.this);
                    }
                }).start();
            } else {
                mClickedPosition = -1;
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_ImportFragment, ImportFragment.newInstance()).commit();
                mImportAdapter = new ImportAdapter(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsOpenIn) {
            finish();
        }
        else {
            // Finishes only for an OK result from the ImportContactMain request, passing RESULT_OK
            // up to the caller; cancelled results and other request codes leave the screen open.
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case ImportContactMain.REQUEST_CODE_IMPORT:
                            setResult(RESULT_OK);
                            finish();
                            break;
                    }
                    break;
            }
        }
    }
}
