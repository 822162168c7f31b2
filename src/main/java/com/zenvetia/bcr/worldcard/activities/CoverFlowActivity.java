/*
 * Shows the cards of MainActivity.mGroupCardList in a landscape cover-flow carousel and opens the
 * card viewer on the tapped card. The view and its adapter are static so that refreshCoverFlow can
 * push the current list without an instance; both are set in onCreate, the view first. Turning the
 * device to portrait closes the screen, and the back key is swallowed.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

public class CoverFlowActivity extends FragmentActivity
{

    public static CoverFlowAdapter mCoverFlowAdapter;
    public static FeatureCoverFlow mCoverFlow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverflow);

        mCoverFlow = (FeatureCoverFlow) findViewById(R.id.coverFlow);

        mCoverFlowAdapter = new CoverFlowAdapter(this);

        mCoverFlow.setAdapter(mCoverFlowAdapter);

        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The viewer reads its list from the shared static mCustomSimpleCardList, so the
                // group list is copied into it before launch; click_position indexes that copy, so
                // tapping the third cover opens position 2.
                CardViewerActivity.mCustomSimpleCardList.clear();

                for (CardModel ptr : MainActivity.mGroupCardList)
                {
                    CardViewerActivity.mCustomSimpleCardList.add(ptr);
                }

                Intent intentNormal = new Intent(CoverFlowActivity.this, CardViewerActivity.class);
                intentNormal.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                intentNormal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentNormal.putExtra("click_position", position);
                startActivityForResult(intentNormal, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
            }
        });

        refreshCoverFlow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rotating back to portrait finishes the activity, so this carousel is shown only while
        // the device is in landscape.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {

            // Consumes back without finishing, so back does nothing on this screen.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing before onCreate has set mCoverFlow, or when the group list is null or empty; in
     * the empty case the adapter keeps whatever items it already had.
     */
    public static void refreshCoverFlow()
    {
        if (mCoverFlow != null)
        {
            if (MainActivity.mGroupCardList != null && MainActivity.mGroupCardList.size() > 0)
            {
                mCoverFlowAdapter.putItem(MainActivity.mGroupCardList);

            }

        }
    }

}
