/*
 * Opens one card by ID in a CoverFlowViewerFragment, or closes at once if the card no longer
 * exists in the database. The ID comes from the intent on first creation and from the saved state
 * after recreation, under the key that onSaveInstanceState writes.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowViewerFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;

public class CoverFlowViewerActivity extends FragmentActivity
{

    public static final String INTENT_ID_CARD_ID = "card_id";

    public String mCardId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverflowviewer);

        mCardId = null;

        if (savedInstanceState == null)
        {
            if (getIntent() != null)
            {
                mCardId = getIntent().getStringExtra(INTENT_ID_CARD_ID);
            }
        }
        else
        {
            mCardId = savedInstanceState.getString("mCardID");
        }

        // The toast appears only on first creation, so a rotation after the card was deleted
        // closes the screen without repeating it.
        if (!DBManager.mCard.queryCardExist(mCardId, 1))
        {
            if (savedInstanceState == null)
            {
                Toast.makeText(CoverFlowViewerActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }

            finish();
        }
        else
        {
            CoverFlowViewerFragment coverFlowViewerFragment = CoverFlowViewerFragment.newInstance(mCardId);
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_CoverFlowViewerFragment, coverFlowViewerFragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate, or a recreated screen gets a null ID.
        outState.putString("mCardID", mCardId);
    }
}
