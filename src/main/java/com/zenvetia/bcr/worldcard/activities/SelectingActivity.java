/*
 * Multi-select screen over a card list that the caller puts in the static mSelectingCardList
 * before starting it, with an optional "click_position" extra naming one entry to pre-check.
 * onCreate builds a SelectingAdapter over that list, fills mCheckedList with check states, and
 * then hosts a SelectingFragment whose title and check-all button are refreshed on every item
 * click. mIsEdited decides whether Back returns RESULT_OK or RESULT_CANCELED, and a successful
 * category pick also ends the screen with RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingAdapter;
import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectingActivity extends FragmentActivity {
    public static final int										REQUEST_CODE_SELECTING 	= 9018;

	/**
	 * Static so the starting activity can hand the list over without an Intent; it keeps its
	 * contents after this screen closes.
	 */
	public static LinkedList<CardModel> mSelectingCardList 								  	= new LinkedList<CardModel>();
	/**
	 * Static and read from the Intent only on a fresh start, so after recreation it still holds
	 * the earlier launch's value; -1 means nothing is pre-checked.
	 */
	public static int 					mPosition												= -1;	
	public SelectingAdapter 			mCardAdapter											= null;
	public ArrayList<Boolean> 			mCheckedList											= null;
	public boolean 						mIsEdited												= false;
	
	private SelectingFragment 	mSelectingFragment										= null;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// mCheckedList is an ArrayList<Boolean>, so it goes into the Bundle as a Serializable, and
		// onCreate casts it back.
		outState.putSerializable("mCheckedList", mCheckedList);
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecting);
		
		if (savedInstanceState == null) {		
			if (getIntent() != null) {
				mPosition = getIntent().getIntExtra("click_position", -1);
			}
		}
		
		mCheckedList = new ArrayList<Boolean>();
	
		mIsEdited = false;
		
		mCardAdapter = new SelectingAdapter(this, mSelectingCardList);
		
		mCardAdapter.setOnItemClickListener(new SelectingAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View aView, int aType, int aPosition,
					int aTypePosition) {
				// Counts checked rows to drive the header. Example: 3 of 5 checked gives a count
				// of 3 and not all checked, so the check-all button is enabled and the title shows
				// 3; 5 of 5 disables it. An empty list counts as all checked.
				int checkAllCount = 0;
				
				for (boolean isCheck : mCheckedList) {
					if (isCheck) {
						checkAllCount++;
					}
				}
				
				boolean isChecked_All = (checkAllCount == mCheckedList.size()) ? true : false;
				
				// The fragment is created at the end of onCreate, so a click before then only
				// skips the header update.
				if (mSelectingFragment != null) {
					mSelectingFragment.setCheckAllButton(isChecked_All ? false : true);
					mSelectingFragment.setTitle(checkAllCount);
				}
				
			}
			
			@Override
			public boolean onItemLongClick(View aView, int aType, int aPosition,
					int aTypePosition) {
				return false;
			}
		});
		
		if (savedInstanceState != null) {
			// The adapter has just refilled mCheckedList unchecked, so the saved check states are
			// put back while they still match the list.
			ArrayList<Boolean> checkedList = (ArrayList<Boolean>) savedInstanceState.getSerializable("mCheckedList");
			// On a size mismatch the fresh, all-unchecked list is kept.
			if (checkedList.size() == mCheckedList.size())
				mCheckedList = checkedList;
		} else if (mPosition != -1) {
			// mCheckedList must already hold more than mPosition entries here, or set() throws
			// IndexOutOfBoundsException.
			mCheckedList.set(mPosition, true);
		}

		mSelectingFragment = SelectingFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_SelectingFragment, mSelectingFragment).commit();
	}
	
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// 偵測back鍵
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_OK tells the caller that something changed; RESULT_CANCELED means nothing
			// did.
			if (mIsEdited) {
				setResult(RESULT_OK);
			}
			else {
				setResult(RESULT_CANCELED);
			}
			
			finish();
			return true;
		
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER:
                    	// A successful category pick counts as an edit, so this screen closes at
                    	// once with RESULT_OK; other requests and non-OK results are ignored.
                    	mIsEdited = true;
                    	setResult(RESULT_OK);
                    	finish();
                        break;

                    default:
                        break;
                }
                break;
            }
        }
    }
}
