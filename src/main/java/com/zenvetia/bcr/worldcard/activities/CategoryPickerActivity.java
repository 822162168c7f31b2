package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.categorypicker.CategoryPickerFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;

/**
 * Hosts CategoryPickerFragment. The caller picks the fragment's mode and its starting category IDs
 * through the two intent extras below.
 */
public class CategoryPickerActivity extends FragmentActivity {
    /** Intent Extra ID(s) **/

    public static final int REQUEST_CODE_CATEGORY_PICKER = 9022;

    public static final String INTENT_ID_MODE = "mode";
    public static final String INTENT_ID_CATEGORY_ID_LIST = "category_id_list";

    public static final class MODE {
        public static final int RETURN_CATEGORY_ID_LIST = 0;
        public static final int SAVE_TO_DB_AFTER_PRESS_DONE = 1;
    }

    /**
     * Static so that other classes can read it. It is reset to false when a new picker starts, so it only
     * reflects the current picker session.
     */
    public static boolean mIsEdited = false;
    public static ArrayList<CardModel> mCardList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorypicker);

        if (savedInstanceState == null) {
            mIsEdited = false;
        }

        // A missing extra falls back to mode 0 (RETURN_CATEGORY_ID_LIST) and an empty list rather
        // than null.
        int mode = MODE.RETURN_CATEGORY_ID_LIST;
        ArrayList<Integer> categoryIDList = new ArrayList<Integer>();

        if (getIntent() != null) {
            if (getIntent().hasExtra(INTENT_ID_MODE)) {
                mode = getIntent().getIntExtra(INTENT_ID_MODE, MODE.RETURN_CATEGORY_ID_LIST);
            }
            if (getIntent().hasExtra(INTENT_ID_CATEGORY_ID_LIST)) {
                categoryIDList = getIntent().getIntegerArrayListExtra(INTENT_ID_CATEGORY_ID_LIST);
            }

            // The fragment is attached only when an intent is present. Otherwise the layout stays
            // empty. After a rotation the restored fragment stays, with the user's checks.
            if (savedInstanceState == null) {
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_CategoryPickerFragment, CategoryPickerFragment.newInstance(mode, categoryIDList)).commit();
            }
        }
    }


    /**
     * Override BACK key so that pressing it closes the picker with a
     * cancelled result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
