/*
 * Adapter that lists languages given as string resource ids, showing each id's localized text in
 * one TextView per row. Rows are recycled through a ViewTag stored as each view's tag, and every
 * row gets the same minimum height from a dimension resource.
 */
package com.zenvetia.imageprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter
{
	private ArrayList<Integer> mLanguage;
	private Context mContext;
	private LayoutInflater mInflater;
    /**
     * Scratch holder reassigned on every getView call; it carries no state between rows.
     */
    private ViewTag mViewTag;
    
	public LanguageAdapter(Context aContext, ArrayList<Integer> aLanguage)
	{
	    mContext = aContext;
	    mLanguage = aLanguage;
	    mInflater = LayoutInflater.from(aContext);
	}
    @Override
    public int getCount()
    {
        return mLanguage.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed resource id, not the displayed text.
        return mLanguage.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated without a parent, so layout parameters on the row's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.language_layout, null);
            convertView.setMinimumHeight((int)mContext.getResources().getDimension(R.dimen.imageprocess_language_listview_size_5dp));
            mViewTag = new ViewTag((TextView)convertView.findViewById(R.id.textview_language));
            convertView.setTag(mViewTag);
        }
        else
        {
            convertView.setMinimumHeight((int)mContext.getResources().getDimension(R.dimen.imageprocess_language_listview_size_5dp));
            mViewTag = (ViewTag) convertView.getTag();
        }
        
        // Each stored Integer must be a valid string resource id for getString.
        mViewTag.languageText.setText(mContext.getString(mLanguage.get(position)));
        
        return convertView;
    }

    class ViewTag{
        
        TextView languageText;
        public ViewTag(TextView aCategoryTexts) {

            languageText =aCategoryTexts ;
        }
    }

}
