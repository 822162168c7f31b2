/*
 * Hosts the recent contacts list screen: it inflates the layout, wires the back button to finish
 * the hosting activity with RESULT_OK, and gives the RecyclerView a vertical linear layout. The
 * adapter is not created here. onActivityCreated attaches the one held in
 * RecentContactsActivity.mCardAdapter, which has to be set before that point.
 */
package com.zenvetia.bcr.worldcard.interfaces.recentcontacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.RecentContactsActivity;

public class RecentContactsFragment extends Fragment {

    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    public static synchronized RecentContactsFragment newInstance() {
        return new RecentContactsFragment();
    }

    @Override
    public void onAttach(Activity aActivity){
        super.onAttach(aActivity);
        // Kept for building the layout manager in onCreateView, which runs after attach.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_recentcontacts, container, false);
        FrameLayout buttonBack = (FrameLayout)rootView.findViewById(R.id.frameLayout_BackButton);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecentContactsFragment.this.getActivity().setResult(Activity.RESULT_OK);
                RecentContactsFragment.this.getActivity().finish();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerViewCardList = (RecyclerView)rootView.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has assigned mRecyclerViewCardList; the list starts at its first
        // row before the shared adapter is attached.
        mRecyclerViewCardList.scrollToPosition(0);

        mRecyclerViewCardList.setAdapter(RecentContactsActivity.mCardAdapter);
    }
}
