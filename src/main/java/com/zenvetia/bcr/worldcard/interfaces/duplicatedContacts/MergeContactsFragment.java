package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.DuplicatedContactsActivity;

/**
 * Shows the merge list. The fragment has no adapter of its own and binds the activity's static
 * mMergeCardAdapter instead.
 */
public class MergeContactsFragment extends Fragment
{
    private RecyclerView mRecyclerViewCardList;
    private Activity mActivity;

    /**
     * Built the new object.
     *
     * @return New fragment object.
     */
    public static synchronized MergeContactsFragment newInstance()
    {
        return new MergeContactsFragment();
    }

    @Override
    public void onAttach(Activity aActivity)
    {
        super.onAttach(aActivity);
        // Stored for the layout manager created in onCreateView, which runs after onAttach.
        mActivity = aActivity;
    }

    /**
     * Create UI and instantiates views.
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(com.zenvetia.bcr.worldcard.R.layout.fragment_duplicatedcontacts, container, false);
         
        // Use a linear layout manager
        RecyclerView.LayoutManager lLayoutManager= new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);

        // Use recyclerViewCardList setLayoutManager to set the layout manager to linear way
        mRecyclerViewCardList.setLayoutManager(lLayoutManager);

        return rootView;
    }

    /**
     * Bind the list view to the shared merge adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Bind the list view to the adapter
        mRecyclerViewCardList.scrollToPosition(0);
        // All instances bind the same static adapter, so they show and edit the same items. A null
        // adapter leaves the list empty.
        mRecyclerViewCardList.setAdapter(DuplicatedContactsActivity.mMergeCardAdapter);
    }
}
