/*
 * Hosts the card-viewing pager. Once the pager has been laid out with a nonzero height, a
 * background task copies the static card list held by CardViewerActivity, builds the adapter on
 * the child fragment manager and opens the page taken from CardViewerActivity.mPagerPosition.
 * After a later layout pass, a page change listener writes each selected position back to that
 * same static field, which newInstance reads, so a new pager opens on the last selected page. A
 * spinner dialog covers the load unless the host is MainActivity.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerPagerFragment extends Fragment
{
    private final static String TAG = "CardViewerPagerFragment";
    
    /**
     * One of the CardViewerActivity.QUERY_LIST_TYPE values; it decides whether the task copies the
     * shared list and is passed on to every page.
     */
    private int mQueryListType;
    /**
     * Page to open after loading, read from the static pager position when the instance is made
     * and not updated as pages change.
     */
    private int mCurrentPosition;
    /**
     * Starts empty and is replaced by a copy in the background task; for a query type other than
     * the four handled ones it stays empty and the pager has no pages.
     */
    private LinkedList<CardModel> mSimpleCardList = new LinkedList<CardModel>();
    
    /**
     * Set in onAttach and used for the dialog, its message and the alive check.
     */
    private Activity mActivity;
    
    public CustomViewPager mViewPager;
    public CardViewerPagerAdapter mCardViewerPagerAdapter;
    
    /**
     * Fields are assigned directly on the new instance, and the start page is captured from the
     * static field at this moment.
     */
    public static synchronized CardViewerPagerFragment newInstance(int aQueryListType)
    {
        CardViewerPagerFragment lCardViewerPagerFragment = new CardViewerPagerFragment();

        lCardViewerPagerFragment.mQueryListType = aQueryListType;
        lCardViewerPagerFragment.mCurrentPosition = CardViewerActivity.mPagerPosition;

        return lCardViewerPagerFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");
        
        View rootView = inflater.inflate(R.layout.fragment_cardviewerpager, container, false);
        // The layout must contain a CustomViewPager with this id, or the cast fails.
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager_CardViewer);
        
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d(TAG, "onActivityCreated");
        
        super.onActivityCreated(savedInstanceState);
        
        // Loading waits for a layout pass that gives the pager a real height, so it is measured
        // before its adapter is set; the listener removes itself so the load starts only once.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (mViewPager.getHeight() > 0)
                {
                    // removeOnGlobalLayoutListener exists only from API 16 on; older devices use
                    // the older spelling, which has the same effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    
                    // Tips are not requested on this first load.
                    loadSimpleCardListTask(false);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.d(TAG, "onAttach");
        
        super.onAttach(activity);
        
        mActivity = activity;
    }
    
    @Override
    public void onDestroyView()
    {
        Log.d(TAG, "onDestroyView");
        
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        
        super.onDestroy();
    }

    /*
     * Loads the card list copied from CardViewerActivity into the pager.
     */
    public void loadSimpleCardListTask(boolean toShowTips)
    {
        // Runs on the thread pool executor rather than the default serial one, so it does not wait
        // behind other AsyncTasks.
        LoadSimpleCardListTask lLoadSimpleCardListTask = new LoadSimpleCardListTask(toShowTips);
        lLoadSimpleCardListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    public class LoadSimpleCardListTask extends AsyncTask<Integer, Integer, Boolean>
    {
        /**
         * Stays null when no dialog is shown; both dismiss paths check for that.
         */
        private ProgressDialog mProgressDialog = null;
        /**
         * Whether to call showTips on the adapter's most recently created page after loading.
         */
        private boolean mToShowTips;

        LoadSimpleCardListTask(boolean toShowTips)
        {
            mToShowTips = toShowTips;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog needs a live activity window; isFragmentAlive also rules out a finishing
            // activity and a removed or detached fragment.
            if (!(mActivity instanceof MainActivity) && isFragmentAlive())
            {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            switch (mQueryListType)
            {
                case CardViewerActivity.QUERY_LIST_TYPE.NORMAL:
                case CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE:
                case CardViewerActivity.QUERY_LIST_TYPE.READ_ONLY:
                case CardViewerActivity.QUERY_LIST_TYPE.ACTION_ONLY:
                    // The copy is taken off the main thread; all four listed types copy the same
                    // source list.
                    mSimpleCardList = (LinkedList<CardModel>) CardViewerActivity.mCustomSimpleCardList.clone();
                    break;

                default:
                    break;
            }
            
            // The result is always true, and onPostExecute does not act on it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aIsSuccessful)
        {
            if (!(mActivity instanceof MainActivity) && mProgressDialog != null)
            {
                // The dialog is dismissed only while its window is still attached, which the
                // window token shows, because dismissing a detached dialog can throw.
                if (mProgressDialog.isShowing() && mProgressDialog.getWindow().getDecorView().getWindowToken() != null)
                {
                    mProgressDialog.dismiss();
                }
            }

            // If the fragment is no longer added, the child fragment manager and the pager are
            // left untouched.
            if (!isAdded())
            {
                super.onPostExecute(aIsSuccessful);
                return;
            }

            // The child fragment manager ties the page fragments to this fragment's lifecycle.
            mCardViewerPagerAdapter = new CardViewerPagerAdapter(getChildFragmentManager(), mQueryListType, mSimpleCardList);

            if (mViewPager != null)
            {
                mViewPager.setAdapter(mCardViewerPagerAdapter);
                
                // This first jump happens before the page listener exists, so it is not written
                // back; mCurrentPosition itself came from that static field.
                mViewPager.setCurrentItem(mCurrentPosition);
                
                // A second one-shot layout listener adds the page change listener only after the
                // pager has a height with its adapter in place.
                mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (mViewPager.getHeight() > 0)
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            {
                                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            else
                                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            
                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                            {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                                {
                                }

                                @Override
                                public void onPageSelected(int position)
                                {
                                    // This is shared static state; newInstance reads it, so the
                                    // next pager opens on this page.
                                    CardViewerActivity.mPagerPosition = position;
                                }

                                @Override
                                public void onPageScrollStateChanged(int state)
                                {
                                }
                            });
                        }
                    }
                });
                
                // mCurrentCardViewerFragment is whichever page the adapter created last, and it is
                // null if none has been created yet, in which case no tips are shown.
                if (mToShowTips && mCardViewerPagerAdapter.mCurrentCardViewerFragment != null)
                {
                    mCardViewerPagerAdapter.mCurrentCardViewerFragment.showTips();
                }
            }
            
            super.onPostExecute(aIsSuccessful);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task skips onPostExecute, so the dialog must also be dismissed here.
            if (!(mActivity instanceof MainActivity) && mProgressDialog != null)
            {
                if (mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
            }

            super.onCancelled();
        }
    }

    /**
     * Return whether the fragment could access the activity and resources.
     */
    private boolean isFragmentAlive()
    {
        // mActivity is tested first, so isFinishing is never called on null; every one of the five
        // conditions must hold.
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }
}
