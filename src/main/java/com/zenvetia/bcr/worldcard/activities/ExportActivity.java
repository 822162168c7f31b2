/*
 * Opens the export screen for the card IDs passed in the intent, but first stops any running sync.
 * It raises MainActivity.mIsStopSync, and if MainActivity.mSyncService is syncing it shows a
 * non-cancelable spinner while a worker thread asks the service to stop and waits on
 * MainActivity.mSignal. The ExportFragment is attached only after that wait, or at once when
 * nothing is syncing.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.exportPage.ExportFragment;

public class ExportActivity extends FragmentActivity
{

    public static final int REQUEST_CODE_EXPORT = 9017;

    public static final String INTENT_ID_CARD_ID_LIST = "card_id_list";
    public static int mClickedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        MainActivity.mIsStopSync = true;

        if (MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing())
        {
            final ProgressDialog progressDialog = new ProgressDialog(ExportActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
            progressDialog.setCancelable(false);
            progressDialog.show();

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (MainActivity.mSyncService != null && MainActivity.mSyncService.isSyncing())
                    {
                        // Stop the running sync and wait until it signals that it has ended
                        MainActivity.mSyncService.setDestroy(true);
                        // isSyncing is checked again under the lock, so the thread waits only if
                        // the service still reports syncing at that moment.
                        synchronized (MainActivity.mSignal)
                        {
                            try
                            {
                                if (MainActivity.mSyncService.isSyncing())
                                {
                                    MainActivity.mSignal.wait();
                                }
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Clears the stop request once the wait ends; the notifyAll below then
                        // wakes any other thread waiting on mSignal.
                        MainActivity.mSyncService.setDestroy(false);
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }

                        synchronized (MainActivity.mSignal)
                        {
                            MainActivity.mSignal.notifyAll();
                        }
                    }

                    if (getIntent() != null)
                    {
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity saved its state during the wait; the fragment gets null if the
                        // card_id_list extra is absent.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frameLayout_ExportFragment, ExportFragment.newInstance(getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST))).commitAllowingStateLoss();
                    }
                }
            }).start();
        }
        else
        {
            if (getIntent() != null)
            {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_ExportFragment, ExportFragment.newInstance(getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST))).commit();
            }
        }
    }
}
