package com.zenvetia.bcr.worldcard;

import android.app.Activity;

import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;

import java.util.ArrayList;

/**
 * The Exchange account picker's list: one row per account, its name over its type, with no
 * category rows under it.
 */
public class DroidAdapter extends InfoDetailsAdapter {

	public DroidAdapter(Activity aActivity, ArrayList<String> name, ArrayList<String> type) {
		super(aActivity, name, type, new ArrayList<ArrayList<String>>(),
				aActivity.getResources().getDisplayMetrics().density);
	}
}
