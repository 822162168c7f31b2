/*
 * Shows the right drawer's list by inflating a RecyclerView with a vertical linear layout. Once
 * the activity is created, it attaches the adapter stored statically in MainActivity. The
 * RecyclerView is kept in a static field, and onDestroyView detaches it only while that field
 * still points to this fragment's list.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;

public class RightDrawerFragment extends Fragment {
	/**
	 * Static, so it is shared by all instances, and each onCreateView overwrites it with the
	 * newest list.
	 */
	public static RecyclerView mRecyclerViewItemList;

	private Activity mActivity;

	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);

		mActivity = aActivity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_cardholder_rightdrawer, container, false);

		mRecyclerViewItemList = (RecyclerView) mRootView.findViewById(R.id.recyclerView_FieldList);
		// Uses the activity saved in onAttach, which runs before onCreateView.
		mRecyclerViewItemList.setLayoutManager(new LinearLayoutManager(mActivity));

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView has set the static list. MainActivity.mRightDrawerAdapter must
		// be assigned before this point, or the list stays empty.
		mRecyclerViewItemList.scrollToPosition(0);
		mRecyclerViewItemList.setAdapter(MainActivity.mRightDrawerAdapter);
	}

	@Override
	public void onDestroyView() {
		View rootView = getView();
		// Compares against this fragment's own view, so a newer fragment's list that has already
		// replaced the static field is not cleared.
		if (rootView != null && mRecyclerViewItemList != null
				&& mRecyclerViewItemList == rootView.findViewById(R.id.recyclerView_FieldList)) {
			mRecyclerViewItemList.setAdapter(null);
			mRecyclerViewItemList = null;
		}
		super.onDestroyView();
	}
}
