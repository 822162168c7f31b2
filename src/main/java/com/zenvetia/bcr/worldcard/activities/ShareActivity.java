/*
 * Hosts a ShareFragment for the card IDs passed in the "card_id_list" extra, and removes temporary
 * share files when control returns. Paths put in mSharedFilePathShouldBeDelete are deleted on
 * every activity result, and a result for REQUEST_CODE_URI also closes this screen.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

public class ShareActivity extends FragmentActivity {

	public static final String 	INTENT_ID_CARD_ID_LIST		= "card_id_list";	
	
	public static final int		REQUEST_CODE_SHARE 			= 9016;
	public static final int		REQUEST_CODE_URI 			= 9966;
	
	/**
	 * Public so that other code can register files for deletion; it is emptied after each result,
	 * so each path is deleted once.
	 */
	public ArrayList<String> mSharedFilePathShouldBeDelete = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		// Without the extra, no fragment is added and the screen stays empty; the fragment starts
		// at index 0 of the list.
		if (getIntent() != null && getIntent().hasExtra(INTENT_ID_CARD_ID_LIST)) {
    		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_ShareFragment,
					ShareFragment.newInstance(getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST), 0)).commit();
    	}
	}
	
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// 偵測back鍵
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			// There is no setResult call, so the caller receives RESULT_CANCELED.
			finish();
			return true;
		
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs before the request-code check and ignores resultCode, so the files are removed even
		// when the started activity was cancelled.
		for (String filePath : mSharedFilePathShouldBeDelete) {
			FileUtil.deleteFile(filePath);
		}
		mSharedFilePathShouldBeDelete.clear();
		
		switch (requestCode) {
		case REQUEST_CODE_URI:
			finish();
			break;				

		default:
			break;
		}
	}
}
