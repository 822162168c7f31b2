/*
 * Shows the delete-duplicates list in a RecyclerView with a vertical linear layout. Its adapter is
 * the static DuplicatedContactsActivity.mDeleteCardAdapter. onCreateView builds the view with the
 * activity saved in onAttach, and onActivityCreated attaches the adapter, so the activity must
 * have created that adapter by then.
 */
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

public class DeleteContactsFragment extends Fragment {
	private Activity mActivity;
	private RecyclerView mRecyclerViewCardList;

	/**
	 * 建立新的DeleteContactsFragment實體
	 * 
	 * @return 新的DeleteContactsFragment
	 */
	public static synchronized DeleteContactsFragment newInstance() {
		return new DeleteContactsFragment();
	}

	@Override
	public void onAttach(Activity aActivity){
		super.onAttach(aActivity);
		mActivity = aActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_duplicatedcontacts, container, false);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);

		mRecyclerViewCardList = (RecyclerView)rootView.findViewById(R.id.recyclerView_CardList);
		mRecyclerViewCardList.setLayoutManager(layoutManager);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Scrolls to the top and then attaches the shared adapter, so every new instance of this
		// fragment reuses the same adapter object and its check states.
		mRecyclerViewCardList.scrollToPosition(0);
		mRecyclerViewCardList.setAdapter(DuplicatedContactsActivity.mDeleteCardAdapter);
	}
}
