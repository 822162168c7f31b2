/*
 * Hosts an ImportAccountFragment and passes its outcome back to whoever started this screen. The
 * back frame always cancels. A RESULT_OK reply to ImportAccountFragment.ACTIVITY_REQUSET_CODE
 * finishes this activity with RESULT_OK as well.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.exchange.ImportAccountFragment;

public class ImportContactMain extends FragmentActivity {
    /**
     * Callers start this activity for a result with this code. It has the same value, 9020, as
     * NotifyActivity.REQUEST_CODE_NOTIFY.
     */
    public final static int REQUEST_CODE_IMPORT = 9020;

    public static String ACCOUNT_NAME = "ACCOUNT_NAME";
    public static String ACCOUNT_CATEGORY = "ACCOUNT_CATEGORY";

    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);
        setContentView(R.layout.import_phone_contact);

        FrameLayout backButton = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ImportAccountFragment account = new ImportAccountFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, rather than add, first removes whatever fragment the container already holds,
        // then puts in a fresh ImportAccountFragment.
        transaction.replace(R.id.linearLayout_container, account);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result that is not OK, leaves this screen open.
        if (requestCode == ImportAccountFragment.ACTIVITY_REQUSET_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }
}
