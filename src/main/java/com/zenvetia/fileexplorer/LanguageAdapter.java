/*
 * Shows a list of string resource ids as text rows, inflating a row only when no recycled one is
 * given and caching its TextView in a ViewTag. Each bind sets the minimum height, optionally a
 * fixed pixel text size, and the text resolved from the id.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Integer> mLanguage;
	private ViewTag mViewTag;

	private boolean mDynamicTextSize;

	public LanguageAdapter(Context aContext, ArrayList<Integer> aLanguage, boolean aDynamicTextSize) {
		mContext = aContext;
		mLanguage = aLanguage;
		mInflater = LayoutInflater.from(aContext);

		mDynamicTextSize = aDynamicTextSize;
	}
	
	@Override
	public int getCount() {
		return mLanguage.size();
	}

	@Override
	public Object getItem(int aPosition) {
		// Returns the string resource id, not the text.
		return mLanguage.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {

		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {

		
		if (aConvertView == null) {
			aConvertView = mInflater.inflate(R.layout.file_explorer_language_layout, null);
			// Minimum height is set on both paths so new and reused rows get the same height.
			aConvertView.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.filexeplorer_language_listview_size_5dp));
			mViewTag = new ViewTag((TextView) aConvertView.findViewById(R.id.textview_language));
			aConvertView.setTag(mViewTag);
		} else {
			aConvertView.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.filexeplorer_language_listview_size_5dp));
			mViewTag = (ViewTag) aConvertView.getTag();
		}

		// When dynamic sizing is off, the size comes from a dimension in pixels, overriding the
		// layout's size.
		if ( !mDynamicTextSize ) {
			mViewTag.languageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_language_text_size_15dp));
		}

		mViewTag.languageText.setText(mContext.getString(mLanguage.get(aPosition)));

		return aConvertView;
	}
	
	class ViewTag {
		TextView languageText;

		public ViewTag(TextView aCategoryTexts) {
			this.languageText = aCategoryTexts;
		}
	}
}
