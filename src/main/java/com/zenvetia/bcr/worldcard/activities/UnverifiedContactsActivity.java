/*
 * Lists the cards that DBManager.mCard.querySimpleCardList returns for the arguments 3 and true,
 * loading them first in a background LoadCardListTask behind a spinner dialog. Tapping an entry
 * opens CardEditorActivity for that card, and a long press copies the list into
 * SelectingActivity's static list and opens that screen. When either screen returns RESULT_OK, the
 * list is queried again on the UI thread and the adapter is refreshed; once no cards are left, the
 * screen closes with RESULT_OK. The list and the adapter are static fields shared by the activity
 * and its task.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class UnverifiedContactsActivity extends FragmentActivity {
	public static final int 							REQUEST_CODE_UNVERIFIED_CONTACTS 	= 9008;
	
	/**
	 * Written by the background task and by onActivityResult; the adapter sees it only through
	 * putItems.
	 */
	public static LinkedList<CardModel> 				mUnverifiedContactsList 			= new LinkedList<CardModel>();
	/**
	 * Static, so a new onCreate replaces the adapter that any still-running task will update.
	 */
	public static UnverifiedContactsAdapter 			mCardAdapter						= null;
	private LoadCardListTask 							mLoadCardListTask					= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unverifiedcontacts);
	
		mCardAdapter = new UnverifiedContactsAdapter(this);
		mCardAdapter.setOnItemClickListener(new UnverifiedContactsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View aView, int aType, int aPosition,
									int aTypePosition) {
				// Only TYPE_ENTRY rows open the editor, and aTypePosition, not aPosition, is the
				// index into mUnverifiedContactsList.
				if (aType == UnverifiedContactsAdapter.TYPE_ENTRY) {
					Intent intent = new Intent(UnverifiedContactsActivity.this, CardEditorActivity.class);
					intent.putExtra("card_id", mUnverifiedContactsList.get(aTypePosition).mID);
					intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
					startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(View aView, int aType, int aPosition,
					int aTypePosition) {
				// LinkedList.clone() makes a shallow copy, so SelectingActivity gets its own list
				// while sharing the same CardModel objects; the row position aPosition goes along
				// as the pre-checked index.
				SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) mUnverifiedContactsList.clone();
			
				Intent intentGroup = new Intent(UnverifiedContactsActivity.this, SelectingActivity.class);
				intentGroup.putExtra("click_position", aPosition);
				startActivityForResult(intentGroup, SelectingActivity.REQUEST_CODE_SELECTING);
				
				return true;
			}
		});

		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_UnverifiedContactsFragment, UnverifiedContactsFragment.newInstance()).commit();
    	
		// 在背景讀取未確認的名片列表
    	mLoadCardListTask = new LoadCardListTask();
    	// THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queuing
    	// behind them on the serial default executor.
    	mLoadCardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		// The dialog belongs to this activity's window, so it is dismissed here if the task has
		// not finished before destruction.
		if (mLoadCardListTask != null && mLoadCardListTask.mProgressDialog != null
				&& mLoadCardListTask.mProgressDialog.isShowing()) {
			mLoadCardListTask.mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// 偵測back鍵
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult is called once on every path: before each early return and again
        // at the end.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                	case CardEditorActivity.REQUEST_CODE_EDITOR:
                    case SelectingActivity.REQUEST_CODE_SELECTING: {
                    	// 重新查詢DB
                    	mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(UnverifiedContactsActivity.this, 3, true);
                    	// A null result and an empty list both count as no cards left.
                    	if (mUnverifiedContactsList == null || mUnverifiedContactsList.size() <= 0) {
                    		// 已無名片, 結束動作
                    		setResult(RESULT_OK);
                    		finish();

                    		super.onActivityResult(requestCode, resultCode, data);
                			return;
                    	}
                    	
                		// 在UI thread更新UI
						mCardAdapter.putItems(mUnverifiedContactsList);
						mCardAdapter.notifyDataSetChanged();
						
						super.onActivityResult(requestCode, resultCode, data);
						return;
                    }

                    default:
                        break;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Shows a non-cancelable spinner, runs the query on a worker thread, then hides the spinner
	 * and passes the list to the adapter on the UI thread.
	 */
	public class LoadCardListTask extends AsyncTask<Void, Integer, Void>{

    	private ProgressDialog  mProgressDialog 	= null; 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 顯示讀取資訊
			mProgressDialog = new ProgressDialog(UnverifiedContactsActivity.this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		        
			mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 查詢未確認的名片
    		mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(UnverifiedContactsActivity.this, 3, true);
			
    		return null;
		}
		
		@Override
		protected void onPostExecute(Void aCard) {
			// The check is needed because onDestroy may already have dismissed the dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    		mProgressDialog.dismiss();
	    	}		        

			// 在UI thread更新UI
			mCardAdapter.putItems(mUnverifiedContactsList);
			mCardAdapter.notifyDataSetChanged();
			
			super.onPostExecute(aCard);
		}
    	
    };
}
