/*
 * Shows one card image in the pager. The image comes either from a file path stored in the
 * fragment arguments or from a Bitmap set directly. After the view is created, it waits for the
 * container to be laid out with a nonzero height. It then loads the image on the thread-pool
 * executor at the container's size and hands the result to the CardImage view.
 */
package com.zenvetia.cardviewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.R;

public class PageFragment extends Fragment {

	private String mPath;
	private ViewGroup mContainer;
	private CardImage mCardImage = null;

	private Bitmap mBitmap;
	private boolean mIsBitmap = false;

	/**
	 * Stores the path under the "mPath" key, which onCreateView reads back into mPath.
	 */
	public static PageFragment newInstance(String aPath) {
		final PageFragment pageFragment = new PageFragment();
		final Bundle args = new Bundle();
		args.putString("mPath", aPath);
		pageFragment.setArguments(args);

		return pageFragment;
	}

	/**
	 * Sets no arguments, so mPath stays null and only the bitmap in the field is used.
	 */
	public static PageFragment newInstance(Bitmap aBitmap) {
		if(aBitmap != null){
			Log.d("CardViewerLog", "aBitmap != null");
		}else{
			Log.d("CardViewerLog", "aBitmap = null");
		}

		final PageFragment pageFragment = new PageFragment();
		pageFragment.setImageBitmap(aBitmap);

		return pageFragment;
	}


	/**
	 * Setting mIsBitmap makes ReadImageTask return this bitmap instead of loading from mPath.
	 */
	public void setImageBitmap(Bitmap aBitmap){
		mBitmap = aBitmap;
		mIsBitmap = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		super.onCreateView(aInflater, aContainer, aSavedInstanceState);
		// Kept so the layout listener and ReadImageTask can read the pager container's size.
		mContainer = aContainer;
		mPath = getArguments() != null ? getArguments().getString("mPath") : null;

		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		final View rootView = aInflater.inflate(
				R.layout.pages_view_adapter_items_layout, null);

		mCardImage = (CardImage) rootView
				.findViewById(R.id.ImageView_pages_view);
		return rootView;
	}
	

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Until the container has a height, loading is deferred; the listener is removed
				// before starting the task so a later layout pass does not start a second load.
				if(mContainer.getHeight() > 0){
					// The non-deprecated removal method exists only from API 16.
					if(Build.VERSION.SDK_INT >= 16){
						mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}else{
						mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					new ReadImageTask(mCardImage, mContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
        });
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}	

	/**
	 * Takes the card view and container in its constructor, not from execute's params. It reads
	 * mPath, mIsBitmap and mBitmap from the enclosing fragment.
	 */
	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

		private CardImage mCardImage;
		private ViewGroup mContainer;
		private int mWidth = 0;
		private int mHeight = 0;
		
		public ReadImageTask(CardImage aCardImage, ViewGroup aContainer) {
			this.mCardImage = aCardImage;
			this.mContainer = aContainer;
			// The size is captured here on the UI thread so doInBackground does not have to touch
			// the view.
			this.mWidth = mContainer.getWidth();
			this.mHeight = mContainer.getHeight();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(android.widget.ImageView... params) {
			Bitmap getBackbitmap = null;
			
			if(mPath != null){
				Log.d("CardViewerLog", "mPath: " + mPath);
			}else{
				Log.d("CardViewerLog", "mPath = null");
			}
			
			getBackbitmap = mIsBitmap ? mBitmap : BitmapUtils.loadBitmapForLayout(mPath, mWidth, mHeight);
			
			return getBackbitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			mCardImage.setCardImage(result);
			mCardImage.setComponentControl(mCardImage);
		}
	}
}
