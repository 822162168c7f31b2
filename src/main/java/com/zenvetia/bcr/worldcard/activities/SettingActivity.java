/*
 * Hosts SettingFragment under a title bar with a back button, and both that button and the
 * hardware Back key close the screen with RESULT_OK, so the caller gets the same result whether or
 * not anything changed.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragment;

public class SettingActivity extends FragmentActivity {
	public static final int REQUEST_CODE_SETTING = 9009;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		FrameLayout buttonBack = (FrameLayout)findViewById(R.id.frameLayout_BackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// SettingFragment is added through the framework fragment manager, not through
		// getSupportFragmentManager.
		getFragmentManager().beginTransaction().replace(R.id.frameLayout_SettingFragment, new SettingFragment()).commit();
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
}
