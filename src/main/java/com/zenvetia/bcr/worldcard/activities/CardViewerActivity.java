/*
 * Shows a pager over the static mCustomSimpleCardList, starting at the clicked position, and
 * closes when the card at mPagerPosition no longer exists. The caller must fill the list before
 * starting this activity; onCreate takes the query type and position from the intent, or from
 * saved state after recreation, and only then adds CardViewerPagerFragment. onActivityResult
 * rechecks the current card after editor, category and note screens return, then refreshes the
 * pager or finishes.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerActivity extends FragmentActivity {
	
	private static final String TAG = "CardViewerActivity";
	public static final String INTENT_ID_QUERY_LIST_TYPE = "query_list_type";
	public static final String INTENT_ID_CLICK_POSITION = "click_position";
	public static final String INTENT_ID_GROUP_ID = "group_id";
	public static final int REQUEST_CODE_CARD_VIEWER = 9001;
	
	public static final class QUERY_LIST_TYPE {
		public static final int NORMAL = 0;
		public static final int TRANSLATE = 1;
		public static final int READ_ONLY = 2;
		public static final int ACTION_ONLY = 3;
	}
	
	/**
	 * Static so the caller can hand over the card list without putting it in the intent;
	 * mPagerPosition indexes into it.
	 */
	public static LinkedList<CardModel> mCustomSimpleCardList = new LinkedList<CardModel>();
	public static int mPagerPosition = -1;
	
	private int mQueryListType;
	private CardViewerPagerFragment mCardViewerPagerFragment = null;
	
	@Override  
	protected void onSaveInstanceState(Bundle outState) { 
		Log.d(TAG, "CardViewerActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);   
		// Saved so a recreated activity resumes at the same page and type instead of rereading the
		// intent.
		outState.putInt("mQueryListType", mQueryListType);
		outState.putInt("mPagerPosition", mPagerPosition);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "CardViewerActivity onCreate");

		setContentView(R.layout.activity_cardviewer);

		// Defaults used when the intent carries no extras.
		mQueryListType = QUERY_LIST_TYPE.NORMAL;
		mPagerPosition = 0;
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mQueryListType = getIntent().getIntExtra(INTENT_ID_QUERY_LIST_TYPE, mQueryListType);
				mPagerPosition = getIntent().getIntExtra(INTENT_ID_CLICK_POSITION, mPagerPosition);
			}
		} else {
			mQueryListType = savedInstanceState.getInt("mQueryListType");
			mPagerPosition = savedInstanceState.getInt("mPagerPosition");
		}
		
		// A position at or past the list size, for example 5 with a five-card list, finishes at
		// once; the deleted-card toast shows only on a first start, not on recreation.
		if (mPagerPosition < mCustomSimpleCardList.size()) {
			if (!Card.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
				if (savedInstanceState == null)
					Toast.makeText(this, R.string.Tip_NoCard_Deleted,Toast.LENGTH_LONG).show();
				finish();
			} else {
				mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(mQueryListType);
				getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
			}
		} else
			finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports RESULT_OK to the caller instead of the default cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(Activity.RESULT_OK);
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
		switch (resultCode) {
			case Activity.RESULT_CANCELED:
				// On cancel, only a return from the editor for a card that still exists refreshes
				// the adapter.
				if (Card.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1) && requestCode == CardEditorActivity.REQUEST_CODE_EDITOR
						&& mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null)
					mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
				break;
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 2001:
					case CardEditorActivity.REQUEST_CODE_EDITOR:
					case CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER:
						// A true return_to_main extra closes this viewer with RESULT_OK as well,
						// handing the request on to its own caller.
						if (data != null && data.hasExtra("return_to_main") 
								&& data.getBooleanExtra("return_to_main", false)) {
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							if (Card.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
								// Request 2001 reruns the fragment's onResume instead of notifying
								// the adapter.
								if (requestCode == 2001) {
									if (mCardViewerPagerFragment != null)
										mCardViewerPagerFragment.onResume();
								} else if (mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null)
									mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
                            } else
                                finish();
						}
						break;
					case NoteActivity.REQUEST_CODE_NOTE:
						// After a note screen returns OK, the viewer closes only if the current
						// card was deleted.
						if (!Card.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1))
							finish();
						break;
					default :
						break;
				}
				break;
		}
	}
}
