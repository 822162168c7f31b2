/*
 * Shows the favorite cards in a list backed by the adapter that MainActivity holds in a static
 * field, and offers two floating buttons, one to search and one to reorder. Views are built in
 * onCreateView, but the adapter is only attached in onActivityCreated, after the host activity
 * exists. While scrolling, the card at the top of the list becomes MainActivity's selected
 * favorite card, unless a card viewer layout is present. Both buttons start activities through the
 * host activity, so their results go to the activity's onActivityResult rather than to this
 * fragment, and both show a toast instead when the favorites list is empty.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.FavoritesEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;

public class FavoritesFragment extends Fragment {

	private static final String TAG = FavoritesFragment.class.getSimpleName();

	/**
	 * Reassigned by every onCreateView call; because it is static, all instances share the most
	 * recent inflater.
	 */
	public static LayoutInflater mLayoutInflater;

	public RecyclerView mRecyclerViewCardList;
	private TextView mTextViewNoData;
	public FloatingActionButton mFabSort;

	private Activity mActivity;

	/**
	 * Request code for the editor that the sort button opens; the result is delivered to the host
	 * activity, which must match this value.
	 */
	public static final int REQUEST_CODE_FAVORITES_EDITOR = 9005;

	public static synchronized FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}

	public FavoritesFragment() {
		// Do nothing
	}

	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);

		// Kept so that onActivityCreated and setCardListUI can cast it to MainActivity and read
		// its favorites list.
		mActivity = aActivity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;

		View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

		// Setup RecyclerView
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
		mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
		mRecyclerViewCardList.setLayoutManager(layoutManager);
		mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int iFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

				// findFirstVisibleItemPosition returns NO_POSITION when nothing is laid out, and
				// the count check prevents reading past the adapter after items are removed.
				if (iFirstVisibleItem != RecyclerView.NO_POSITION && iFirstVisibleItem < MainActivity.mFavoritesAdapter.getItemCount()) {

					FavoritesAdapter.Item item = MainActivity.mFavoritesAdapter.getItem(iFirstVisibleItem);
					if (item instanceof FavoritesAdapter.EntryItem) {
						// Current position is entry
						if (!MainActivity.mIsCardViewerLayoutExist) {
							// Only in single-pane layouts does scrolling move the selection; with
							// a card viewer layout the selection stays where the user tapped.
							MainActivity.mSelectedFavoriteCardID = ((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(iFirstVisibleItem)).mCardID;
						}
					} else {
						// Current position is section
						if (!MainActivity.mIsCardViewerLayoutExist) {
							// A section header at the top clears the selection, so no card is
							// treated as current.
							MainActivity.mSelectedFavoriteCardID = null;
						}
					}
				}
			}
		});

		mTextViewNoData = (TextView) rootView.findViewById(R.id.textView_NoData);

		FloatingActionButton fabSearch = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Search);
		fabSearch.setColorNormal(getResources().getColor(R.color.background_toolbar));
		fabSearch.setImageResource(R.drawable.selector_fab_search);
		fabSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				// An empty list shows the Tip_NoCard toast instead of opening search.
				if (activity.mFavoritesList.size() > 0) {
					Intent intentSearchContactsActivity = new Intent();
					intentSearchContactsActivity.putExtra("category_id", 2);
					intentSearchContactsActivity.setClass(getActivity(), SearchContactsActivity.class);
					// Started from the activity, not the fragment, so the activity's
					// onActivityResult receives REQUEST_CODE_SEARCH_CONTACTS.
					getActivity().startActivityForResult(intentSearchContactsActivity, SearchContactsActivity.REQUEST_CODE_SEARCH_CONTACTS);
				} else {
					Toast.makeText(getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mFabSort = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Sort);
		mFabSort.setColorNormal(getResources().getColor(R.color.background_toolbar));
		mFabSort.setImageResource(R.drawable.selector_fab_sort);
		mFabSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if (activity.mFavoritesList.size() > 0) {
					Intent intentFavoritesEditor = new Intent(getActivity(), FavoritesEditorActivity.class);
					getActivity().startActivityForResult(intentFavoritesEditor, REQUEST_CODE_FAVORITES_EDITOR);
				} else {
					Toast.makeText(getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Done here rather than in onCreateView because the shared adapter lives on MainActivity;
		// scrolling to 0 starts every rebuild at the top.
		mRecyclerViewCardList.setAdapter(MainActivity.mFavoritesAdapter);
		mRecyclerViewCardList.scrollToPosition(0);

		// The "no data" label is visible only when the favorites list is empty, for example size 0
		// gives VISIBLE and size 3 gives GONE.
		mTextViewNoData.setVisibility(((MainActivity) mActivity).mFavoritesList.size() > 0 ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Call after the favorites list changes to refresh the empty label; both null checks let it
	 * run safely before the list is loaded or before onCreateView.
	 */
	public void setCardListUI() {
		if (((MainActivity) mActivity).mFavoritesList != null) {
			int iSize = ((MainActivity) mActivity).mFavoritesList.size();

			if (mTextViewNoData != null) {
				mTextViewNoData.setVisibility(iSize > 0 ? View.GONE : View.VISIBLE);
			}
		}
	}
}
