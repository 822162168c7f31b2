/*
 * Lets the user reorder favorite cards by dragging them, then saves the new order to the database.
 * onCreateView loads the ordered favorites into a static list that the adapter reads, and a drop
 * rearranges that list in memory and refreshes the rows. It then posts a DragSortTask, which
 * copies the list and writes that copy to the database in the background while a progress dialog
 * is shown. The back button returns RESULT_OK to the calling activity and finishes it.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.normals.dragsort.DragSortListView;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class FavoritesEditorFragment extends Fragment {

	private static final String TAG = FavoritesEditorFragment.class.getSimpleName();

	/**
	 * Static and shared with FavoritesEditorAdapter; it is replaced on each onCreateView and
	 * reordered only on the main thread by drops.
	 */
	public static LinkedList<CardModel> mFavoritesList = new LinkedList<>();

	private FavoritesEditorAdapter mFavoritesEditorAdapter;

	private Activity mActivity;

	public static synchronized FavoritesEditorFragment newInstance() {
		return new FavoritesEditorFragment();
	}

	public FavoritesEditorFragment() {
		// Do nothing
	}

	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);

		mActivity = aActivity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favoriteseditor, container, false);

		FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});

		// Get favorites list in order
		mFavoritesList = Card.queryFavoritesInOrder(mActivity);
		// Must come after the list is assigned, because the adapter reads mFavoritesList directly.
		mFavoritesEditorAdapter = new FavoritesEditorAdapter(mActivity);

		final DragSortListView listViewItemList = (DragSortListView) rootView.findViewById(R.id.listView_ItemList);
		listViewItemList.setAdapter(mFavoritesEditorAdapter);
		listViewItemList.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {

				// Switch item
				if (from < to) {
					CardModel card = mFavoritesList.get(from);
					mFavoritesList.add(to + 1, card);
					mFavoritesList.remove(from);
				} else {
					CardModel card = mFavoritesList.get(from);
					mFavoritesList.remove(from);
					mFavoritesList.add(to, card);
				}

				mFavoritesEditorAdapter.notifyDataSetChanged();

				// Reorder
				listViewItemList.post(new Runnable() {

					@Override
					public void run() {
						// Runs on the serial executor, so tasks from quick successive drops are
						// queued behind one another.
						new DragSortTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
					}
				});

			}
		});
		// Single choice mode lets at most one row be checked at a time.
		listViewItemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return rootView;

	}

	// AsyncTask for drag-and-drop
	public class DragSortTask extends AsyncTask<Void, Integer, Void> {

		ProgressDialog mProgressDialog = null;

		/**
		 * Copied when the task is constructed on the main thread, just after the drop, so the
		 * background write sees a fixed order even if later drops change the live list.
		 */
		private final LinkedList<CardModel> mOrderSnapshot = new LinkedList<>(mFavoritesList);

		public DragSortTask() {
			super();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created only while the fragment is alive; otherwise mProgressDialog
			// stays null, and onPostExecute checks for that.
			if (isFragmentAlive()) {

				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the main thread, so the database update does not block the UI; on the
			// serial executor, each snapshot is written in drop order.
			Card card = DBManager.mCard;
			card.updateFavoritesOrder(mOrderSnapshot);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed while it is still showing and the fragment is attached, even when the
			// activity is finishing; after the activity is destroyed its window is gone.
			if (mProgressDialog != null && mProgressDialog.isShowing() && isAdded()) {
				mProgressDialog.dismiss();
			}

			// Redraws the rows from the live list after the write finishes.
			mFavoritesEditorAdapter.notifyDataSetChanged();

			super.onPostExecute(result);

		}
	}

	/**
	 * Alive means the activity is attached and not finishing, and the fragment is added, not being
	 * removed, and not detached.
	 */
	private boolean isFragmentAlive() {
		return ((mActivity != null) && (!mActivity.isFinishing()) && (isAdded()) && (!isRemoving()) && (!isDetached()));
	}
}
