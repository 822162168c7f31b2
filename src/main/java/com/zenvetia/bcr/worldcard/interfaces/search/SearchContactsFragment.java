/*
 * Hosts the search-result list. onAttach keeps the activity, onCreateView inflates the layout and
 * gives the RecyclerView a vertical LinearLayoutManager, and onActivityCreated scrolls to the top
 * and attaches the adapter held statically by SearchContactsActivity. The fragment creates no
 * adapter of its own, so that static field must be set before the activity finishes creating.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;

public class SearchContactsFragment extends Fragment {
    private RecyclerView mRecyclerViewCardList;

    private Activity mActivity;

    public static synchronized SearchContactsFragment newInstance() {
        return new SearchContactsFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        // Stored so onCreateView can build the layout manager from the activity.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View rootView = aInflater.inflate(R.layout.fragment_searchcontacts, aContainer, false);

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle aSavedInstanceState) {
        super.onActivityCreated(aSavedInstanceState);

        // onCreateView has already run by this point, so mRecyclerViewCardList is set. A null
        // static adapter would just leave the list empty.
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(SearchContactsActivity.mCardAdapter);
    }
}
