/*
 * Shows the notification screen, with back and delete-all buttons above a card list. Both buttons
 * set RESULT_OK and finish the host activity; delete first removes every notification through
 * Notify. The list's adapter is the static NotifyActivity.mNotifyAdapter, attached in
 * onActivityCreated, so the activity must create it before then.
 */
package com.zenvetia.bcr.worldcard.interfaces.notify;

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
import com.zenvetia.bcr.worldcard.activities.NotifyActivity;
import com.zenvetia.bcr.worldcard.managers.database.Notify;

public class NotifyFragment extends Fragment
{
  private RecyclerView     mRecyclerViewCardList;
  private Activity         mActivity;

  /**
   * Takes no arguments; the fragment reads all its data from NotifyActivity.
   */
  public static synchronized NotifyFragment newInstance()
  {
    return new NotifyFragment();
  }

  @Override
  public void onAttach(Activity aActivity)
  {
    super.onAttach(aActivity);
    // Kept so the layout manager can be built from the activity in onCreateView.
    mActivity = aActivity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
	    View rootView = inflater.inflate(R.layout.fragment_notify, container, false);

	    FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
	    buttonBack.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        getActivity().setResult(Activity.RESULT_OK);
	        getActivity().finish();
	      }
	    });

	    FrameLayout buttonDelete = (FrameLayout) rootView.findViewById(R.id.frameLayout_DeleteButton);
	    buttonDelete.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	// Removes every record, not only those shown, before returning to the caller.
	    	Notify.deleteAllNotify();
	    	getActivity().setResult(Activity.RESULT_OK);
	        getActivity().finish();
	      }
	    });

	    // Set up the layout manager of the card list
	    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
	    // The layout manager is set here, but the adapter is set only once the activity exists.
	    mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
	    mRecyclerViewCardList.setLayoutManager(layoutManager);

	    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // Runs after onCreateView, so mRecyclerViewCardList is already set.
    super.onActivityCreated(savedInstanceState);

    // Attach the activity's adapter to the recycler view
    mRecyclerViewCardList.scrollToPosition(0);
    mRecyclerViewCardList.setAdapter(NotifyActivity.mNotifyAdapter);
  }
}
