/*
 * Shows the unverified contacts screen: a back button that finishes the host activity with
 * RESULT_OK, a select button, and a card list. The select button copies
 * UnverifiedContactsActivity's static contact list into SelectingActivity's static list and starts
 * SelectingActivity for a result, or shows a toast when the list is empty. The list shows the
 * adapter that UnverifiedContactsActivity keeps in a static field, attached in onActivityCreated
 * once the view exists.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivity;

import java.util.LinkedList;

/**
 * Purpose: It is an UI class of unverified contacts list.
 */
public class UnverifiedContactsFragment extends Fragment {

	private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;
	
	/**
	 * Builds a bare fragment with no arguments.
	 */
	public static synchronized UnverifiedContactsFragment newInstance() {
		return new UnverifiedContactsFragment();
	}

	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);

		// Kept so onCreateView can build the layout manager from the attached activity.
		mActivity = aActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_unverifiedcontacts, container, false);

		FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});

		FrameLayout buttonSelect = (FrameLayout) rootView.findViewById(R.id.frameLayout_SelectButton);
		buttonSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check the card List
				if (UnverifiedContactsActivity.mUnverifiedContactsList.size() > 0) {
					// LinkedList.clone is shallow, so SelectingActivity gets its own list
					// structure while the card objects are shared with the source list.
					SelectingActivity.mSelectingCardList = (LinkedList)UnverifiedContactsActivity.mUnverifiedContactsList.clone();
					Intent intentGroup = new Intent(getActivity(), SelectingActivity.class);
					// The request is started on the activity, so the result goes to the activity's
					// onActivityResult rather than this fragment's.
					getActivity().startActivityForResult(intentGroup, SelectingActivity.REQUEST_CODE_SELECTING);
				} else {
					Toast.makeText(getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
				}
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

		// The list is set back to its top before the shared adapter is attached.
		mRecyclerViewCardList.scrollToPosition(0);
		mRecyclerViewCardList.setAdapter(UnverifiedContactsActivity.mCardAdapter);
	}
}
