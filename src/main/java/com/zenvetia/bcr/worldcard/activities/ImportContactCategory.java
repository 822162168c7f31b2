package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment;

/**
 * Category choice for the phone contacts picked in ContactListActivity (extras CONTACT_ID and
 * RAW_CONTACT_ID, read by the fragment). ImportCategoryFragment imports them and finishes this
 * screen with RESULT_OK; its back button finishes it too.
 */
public class ImportContactCategory extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_ImportFragment,
                            ImportCategoryFragment.newInstance(ImportCategoryFragment.TYPE_CONTACT, "", false))
                    .commit();
        }
    }
}
