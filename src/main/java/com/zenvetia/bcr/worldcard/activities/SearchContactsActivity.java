/*
 * Searches the cards of one category as the user types and shows the matches, either next to an
 * embedded card viewer pane or by opening other screens. Keystrokes post mSearchRunnable to
 * mSearchHandler after a delay. It starts a SearchTask that queries in the background and reports
 * to mHandler on the main thread, which shows the results or starts another search if the keyword
 * changed meanwhile. mIsSearchRunning and mIsNewKeyword keep searches running one at a time.
 * Leaving during a search waits on mSignal until SearchTask.onPostExecute increments
 * mSearchFinishCount.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Shares lists with other screens through static fields. It fills
 * SelectingActivity.mSelectingCardList and CardViewerActivity.mCustomSimpleCardList before
 * starting them, and reads copies of MainActivity's lists.
 */
public class SearchContactsActivity extends FragmentActivity {

    // Search keyword
    private String mKeyword = "";

    // Handler
    public static final int FIND_SEARCH_FINISH = 0x0064;  // 100

    // Request/Result Code
    public static final int REQUEST_CODE_SEARCH_CONTACTS = 9021;

    // Clear button
    private FrameLayout mClearButton;

    // Search
    private boolean mIsSearchRunning = false;
    /**
     * Set when the keyword changes, the clear button is pressed or a result screen returns while a
     * search is running. The finish handler then checks whether the finished search is stale
     * instead of showing it at once.
     */
    private boolean mIsNewKeyword = false;

    // Search task and handler
    private SearchTask mSearchTask;
    /**
     * Delays and starts mSearchRunnable. The typing and clear paths call removeCallbacks before
     * posting, so a later keystroke replaces a start that is still waiting.
     */
    private Handler mSearchHandler = null;
    /**
     * Lock and condition shared by the waiting threads of the back paths and by onPostExecute.
     * Each waiter holds it while it checks mSearchFinishCount, so a notifyAll cannot slip in
     * between the check and the wait.
     */
    private Object mSignal = new Object();
    /**
     * Number of searches that have reached onPostExecute. Guarded by mSignal.
     */
    private int mSearchFinishCount = 0;

    // The adapter for cards
    public static SearchContactsAdapter mCardAdapter;

    // Category info
    public static final String INTENT_ID_CATEGORY_ID = "category_id";
    /**
     * Stays 1 unless the intent carries category_id. The search uses MainActivity.mFavoritesList
     * when the value is 2 and MainActivity.mGroupCardList for any other value.
     */
    private int mCategoryID = 1;

    // The word keyed in EditBar
    private EditText mSearchEditText;

    // The list for all unverified and card
    public static LinkedList<CardModel> mUnverifiedContactsList;

    // The resultant list of searching
    private ArrayList<CardModel> mSearchContacts = new ArrayList<>();

    // The list the adapter currently shows
    private ArrayList<CardModel> mShownContacts = mSearchContacts;

    // CardViewer
    public boolean mIsCardViewerLayoutExist = false;
    /**
     * Created on the first loadCardViewerIfExist call that finds the pane; later calls only ask it
     * to reload.
     */
    private CardViewerPagerFragment mCardViewerPagerFragment;
    /**
     * ID of the card shown in the embedded viewer. Item clicks set it, and loadCardViewerIfExist
     * sets it to the first result when it is not valid.
     */
    public String mSelectedGroupCardID;

    /**
     * ID and modified time of the card last handed to the viewer. loadCardViewerIfExist compares
     * against them so the viewer reloads only when the card or its edit time changes; setting them
     * to null makes the next comparison fail and forces a reload.
     */
    private String mLastSelectedGroupCardID;
    private String mLastSelectedGroupCardModifiedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchcontacts);

        FrameLayout cardViewerContainer = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
        // Only layouts that contain this container get the embedded viewer; later code branches on
        // this flag instead of looking the view up again.
        mIsCardViewerLayoutExist = cardViewerContainer != null;

        if(this.getIntent() != null) {
            if (this.getIntent().hasExtra(INTENT_ID_CATEGORY_ID))
                mCategoryID = this.getIntent().getExtras().getInt(INTENT_ID_CATEGORY_ID, 1);
        }

        // Created on the main thread, so posted starts run there, which is where an AsyncTask has
        // to be started.
        mSearchHandler = new Handler();

        FrameLayout backButton = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SearchContactsActivity.this.mIsSearchRunning) {
                    final ProgressDialog progressDialog = new ProgressDialog(SearchContactsActivity.this);
                    // Snapshot of the finish count at the press. The thread below waits until the
                    // count moves past it, that is, until the running search reaches
                    // onPostExecute. Example: the count is 3 at the press, and the wait ends when
                    // it becomes 4.
                    final int finishCount = mSearchFinishCount;
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
                    // Not cancelable, so the spinner stays up and blocks the screen for the whole
                    // wait.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new Thread(new Runnable() {
                        public void run() {
                            synchronized (mSignal) {
                                try {
                                    // Loops because wait can return without a notify; the count
                                    // comparison, not the wakeup, decides when to stop.
                                    while (mSearchFinishCount == finishCount) {
                                        mSignal.wait();
                                    }
                                } catch (InterruptedException e) {
                                    // On interrupt the thread stops waiting and still closes the
                                    // screen below.
                                    e.printStackTrace();
                                }
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // The caller gets RESULT_CANCELED whether or not a search had to be
                            // waited for.
                            SearchContactsActivity.this.setResult(RESULT_CANCELED);
                            SearchContactsActivity.this.finish();
                        }
                    }).start();

                } else {
                    SearchContactsActivity.this.setResult(RESULT_CANCELED);
                    SearchContactsActivity.this.finish();
                }
            }
        });

        FrameLayout selectButton = (FrameLayout) findViewById(R.id.frameLayout_SelectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // With a null or empty shown list nothing opens and a toast is shown instead.
                if(mShownContacts != null && mShownContacts.size() > 0) {
                    // Set the selecting list to be all searched cards
                    LinkedList<CardModel> selectingCardList = new LinkedList<>();
                    // Copies into a new list, so SelectingActivity gets a list object separate
                    // from the one the adapter shows.
                    for (CardModel card : mShownContacts) {
                        selectingCardList.add(card);
                    }

                    SelectingActivity.mSelectingCardList = selectingCardList;
                    Intent intent = new Intent(SearchContactsActivity.this, SelectingActivity.class);

                    startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
                }
                else {
                    Toast.makeText(SearchContactsActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Clear the word keyed in
        mClearButton = (FrameLayout) findViewById(R.id.button_clear);
        mClearButton.setVisibility(View.GONE);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mKeyword is cleared before setText, so the text watcher sees an unchanged
                // keyword and returns early. This handler therefore starts the reload itself.
                SearchContactsActivity.this.mKeyword = "";
                SearchContactsActivity.this.mSearchEditText.setText("");
                SearchContactsActivity.this.mClearButton.setVisibility(View.GONE);
                // Reload the search data
                if (!mIsSearchRunning) {
                    if (SearchContactsActivity.this.mSearchHandler != null) {
                        SearchContactsActivity.this.mSearchHandler.removeCallbacks(mSearchRunnable);
                        // Marked as running at once, unlike the typing path, so any change before
                        // the runnable fires sets mIsNewKeyword instead of posting again.
                        SearchContactsActivity.this.mIsSearchRunning = true;
                        SearchContactsActivity.this.mSearchHandler.post(mSearchRunnable);
                    }
                } else {
                    // The finish handler sees this flag and runs another search for the now empty
                    // keyword.
                    SearchContactsActivity.this.mIsNewKeyword = true;
                }
            }
        });

        mSearchEditText = (EditText) findViewById(R.id.search_context);
        // Watch if the keyword changed
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String getKeyword = String.valueOf(s);
                // Returns when the text did not really change, which also covers the setText call
                // from the clear button.
                if (getKeyword.equals(mKeyword))
                    return;

                // Set keyword
                SearchContactsActivity.this.mKeyword = String.valueOf(s);

                if (SearchContactsActivity.this.mKeyword.length() > 0) {
                    SearchContactsActivity.this.mClearButton.setVisibility(View.VISIBLE);
                    SearchContactsActivity.this.mClearButton.bringToFront();
                } else {
                    SearchContactsActivity.this.mClearButton.setVisibility(View.GONE);
                    SearchContactsActivity.this.mClearButton.clearFocus();
                }

                if (!mIsSearchRunning) {
                    if (SearchContactsActivity.this.mSearchHandler != null) {
                        SearchContactsActivity.this.mSearchHandler.removeCallbacks(mSearchRunnable);
                        SearchContactsActivity.this.mIsNewKeyword = false;

                        // Debounce: an empty keyword searches at once, one character waits 1000 ms
                        // and longer text waits 500 ms. Example: typing a then b quickly posts a
                        // 1000 ms start for a, then removes it and posts 500 ms for ab, so only
                        // one search runs.
                        if (SearchContactsActivity.this.mKeyword.length() == 0) {
                            SearchContactsActivity.this.mSearchHandler.postDelayed(mSearchRunnable, 0);
                        } else if (SearchContactsActivity.this.mKeyword.length() == 1) {
                            SearchContactsActivity.this.mSearchHandler.postDelayed(mSearchRunnable, 1000);
                        } else {
                            SearchContactsActivity.this.mSearchHandler.postDelayed(mSearchRunnable, 500);
                        }
                    }
                } else {
                    // A search is already in progress, so the change is only flagged; the finish
                    // handler decides whether to search again with the latest text.
                    SearchContactsActivity.this.mIsNewKeyword = true;
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Add fragment to host SearchContactsFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_SearchContactsFragment, SearchContactsFragment.newInstance()).commit();

        // The adapter starts with the empty mSearchContacts; later results reach it through
        // putItems in mHandler.
        mCardAdapter = new SearchContactsAdapter(this, mSearchContacts);
        mCardAdapter.setOnItemClickListener(new SearchContactsAdapter.OnItemClickListener() {
            // The method is invoked on item click.
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Get the data for checking unverified
                CardModel card = SearchContactsActivity.this.mShownContacts.get(aTypePosition);

                // The card comes from mShownContacts, which only mHandler replaces on the main
                // thread, so a search finishing in the background does not shift positions under a
                // click.
                boolean isUnverified = false;

                // Check the card is verified or unverified
                for (CardModel cardUnverified : SearchContactsActivity.mUnverifiedContactsList) {
                    // Matches by ID against the copy SearchTask took of
                    // MainActivity.mUnverifiedCardList.
                    if (card.mID.equals(cardUnverified.mID)) {
                        isUnverified = true;
                        break;
                    }
                }

                if (isUnverified) { // If the data is unverified, go to CardEditorActivity showing edit mode.
                    Intent intentUnverified = new Intent(SearchContactsActivity.this, CardEditorActivity.class);
                    intentUnverified.putExtra("card_id", card.mID);
                    intentUnverified.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
                    // Both branches use request code 9002, which onActivityResult answers with
                    // RESULT_OK by rerunning the search.
                    SearchContactsActivity.this.startActivityForResult(intentUnverified, 9002);
                } else { // If the data is verified, go to CardViewer showing view mode.
                    mSelectedGroupCardID = card.mID;

                    // With the embedded pane, the viewer switches to the clicked card in place and
                    // the list redraws. Without the pane, the whole shown list is copied for
                    // CardViewerActivity, which opens at aPosition.
                    if(loadCardViewerIfExist()){
                        SearchContactsActivity.mCardAdapter.notifyDataSetChanged();
                    } else{
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        for (CardModel cardModel : SearchContactsActivity.this.mShownContacts) {
                            CardViewerActivity.mCustomSimpleCardList.add(cardModel);
                        }

                        Intent intent = new Intent(SearchContactsActivity.this, CardViewerActivity.class);
                        intent.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("click_position", aPosition);
                        intent.putExtra("new_mode", 0);

                        SearchContactsActivity.this.startActivityForResult(intent, 9002);
                    }
                }
            }

            // The method is invoked on item long click.
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                // Set the selecting list
                SelectingActivity.mSelectingCardList.clear();
                // Clears and refills the existing static list, whereas the select button hands
                // over a new one.
                for (CardModel card : SearchContactsActivity.this.mShownContacts) {
                    SelectingActivity.mSelectingCardList.add(card);
                }

                Intent intentGroup = new Intent(SearchContactsActivity.this, SelectingActivity.class);
                intentGroup.putExtra("click_position", aPosition);
                startActivityForResult(intentGroup, SelectingActivity.REQUEST_CODE_SELECTING);

                return true;
            }
        });

        // Creates the viewer fragment before any search has run; mSearchContacts is still empty,
        // so it gets a new CardModel.
        loadCardViewerIfExist();
    }

    // Invoke on key pressed
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Same wait-then-finish as the back button, for the hardware back key. Returning true
        // keeps the superclass from handling the key; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsSearchRunning) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                final int finishCount = mSearchFinishCount;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    public void run() {
                        synchronized (mSignal) {
                            try {
                                while (mSearchFinishCount == finishCount) {
                                    mSignal.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        SearchContactsActivity.this.setResult(RESULT_CANCELED);
                        SearchContactsActivity.this.finish();
                    }
                }).start();

            } else {
                this.setResult(RESULT_CANCELED);
                this.finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // Receive results from CardViewerActivity and SelectingActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the incoming results
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK returns trigger anything. Both request codes rerun the current search
            // so that changes made on those screens show up.
            switch (requestCode) {
                // Just reload the data when returned
                case 9002:
                case SelectingActivity.REQUEST_CODE_SELECTING:
                    // Reload the searching data
                    if (!mIsSearchRunning) {
                        if (mSearchHandler != null) {
                            // Marked as running before posting, so edits made before it starts are
                            // flagged rather than posted twice.
                            mIsSearchRunning = true;
                            mIsNewKeyword = false;
                            mSearchHandler.postDelayed(mSearchRunnable, 0);
                        }
                    } else {
                        mIsNewKeyword = true;
                    }
                    break;
            }
        }
    }

    private Runnable mSearchRunnable = new Runnable() {
        public void run() {
            // Set here as well because the typing path posts without setting it.
            mIsSearchRunning = true;
            mSearchTask = new SearchTask(); // Execute asynchronous task
            // Uses the thread pool executor, so the search is not queued behind other AsyncTasks
            // on the default serial executor.
            mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private class SearchTask extends AsyncTask<Void, Void, Void> {  // No progress and result

        // The keyword taken when this search starts
        private String mSearchKeyword;

        protected void onPreExecute() {
            super.onPreExecute();

            // Get keyword
            mKeyword = StringUtil.filterNull(mKeyword);
            // filterNull is applied to mKeyword itself. This copy travels in the finish message so
            // the handler can tell whether the text changed since the search started.
            mSearchKeyword = mKeyword;
        }

        /**
         * Runs off the main thread. It first replaces mUnverifiedContactsList with a clone of
         * MainActivity.mUnverifiedCardList, which onItemClick later scans, then searches a clone
         * of the category list.
         */
        protected Void doInBackground(Void... params) {
            // Clone a list for unverified and card
            mUnverifiedContactsList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();

            try {
                // Query cards by the keyed word
                if (CardModelManager.containsJapaneseWord(mKeyword)) {
                    String keywordHiragana = CardModelManager.covertKatakana2Hiragana(mKeyword); // Get Hiragana string
                    String keywordKatakana = CardModelManager.covertHiragana2Katakana(mKeyword); // Get Katakana string

                    boolean isOriginEqualHiragana = mKeyword.equalsIgnoreCase(keywordHiragana);
                    boolean isOriginEqualKatakana = mKeyword.equalsIgnoreCase(keywordKatakana);

                    if (isOriginEqualHiragana && !isOriginEqualKatakana) {
                        // Category 2 searches the favorites, and every other category searches the
                        // group card list, each through a fresh clone.
                        if (mCategoryID == 2) {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordHiragana, keywordKatakana, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
                        } else {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordHiragana, keywordKatakana, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
                        }
                    } else if (!isOriginEqualHiragana && isOriginEqualKatakana) {
                        if (mCategoryID == 2) {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordKatakana, keywordHiragana, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
                        } else {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordKatakana, keywordHiragana, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
                        }
                    } else {
                        if (mCategoryID == 2) {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
                        } else {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
                        }
                    }
                } else {
                    // Same choice for Chinese. When exactly one of the two conversions equals the
                    // keyword, that form is passed first and the other second; otherwise the raw
                    // keyword is searched alone.
                    String keywordChs = JChineseConvertor.getInstance().t2s(mKeyword);  // Traditional to Simplified
                    String keywordCht = JChineseConvertor.getInstance().s2t(mKeyword);  // Simplified to Traditional

                    boolean isOriginEqualChs = mKeyword.equalsIgnoreCase(keywordChs);
                    boolean isOriginEqualCht = mKeyword.equalsIgnoreCase(keywordCht);

                    if (isOriginEqualChs && !isOriginEqualCht) {
                        if (mCategoryID == 2) {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordChs, keywordCht, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
                        } else {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordChs, keywordCht, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
                        }
                    } else if (!isOriginEqualChs && isOriginEqualCht) {
                        if (mCategoryID == 2) {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordCht, keywordChs, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
                        } else {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(keywordCht, keywordChs, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
                        }
                    } else {
                        if (mCategoryID == 2) {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
                        } else {
                            mSearchContacts = DBManager.mCard.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed query gives an empty list, so the finish message is still sent,
                // onPostExecute still releases any waiter, and the screen shows no results.
                mSearchContacts = new ArrayList<>();
            }

            // Sent from the background thread to mHandler, which was created with the activity on
            // the main thread, so the results are applied there. The keyword sent is the one
            // captured in onPreExecute.
            Message message = new Message();
            message.obj = mSearchKeyword;
            message.what = FIND_SEARCH_FINISH;
            mHandler.sendMessage(message);

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Counts the finish under mSignal and wakes every waiter; each waiter compares the
            // count with the value it saw at its back press.
            synchronized (mSignal) {
                mSearchFinishCount++;
                mSignal.notifyAll();
            }
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message aMessage) {
            // Clears mIsSearchRunning first. With no pending change, the results are shown. With
            // one, they are shown only if the searched keyword still equals mKeyword; otherwise
            // another search starts at once. Example: a search for ab finishes after the text
            // became abc, so abc is searched before anything is shown.
            if (aMessage.what == FIND_SEARCH_FINISH) {  // handle msg from SearchTask
                SearchContactsActivity.this.mIsSearchRunning = false;
                String searchKeyword = (String) aMessage.obj;
                if (SearchContactsActivity.this.mIsNewKeyword) {
                    if (searchKeyword.equals(mKeyword)) {
                        SearchContactsActivity.this.mIsNewKeyword = false;
                        // Updates the embedded viewer from the new results before the shown list
                        // and the adapter switch to them, so clicks and display index the same
                        // list.
                        loadCardViewerIfExist();
                        SearchContactsActivity.this.mShownContacts = SearchContactsActivity.this.mSearchContacts;
                        SearchContactsActivity.mCardAdapter.putItems(SearchContactsActivity.this.mSearchContacts);
                        SearchContactsActivity.mCardAdapter.notifyDataSetChanged();
                    } else if (mSearchHandler != null) {
                        // Marked as running again, so edits made before the new search starts are
                        // flagged rather than posted.
                        SearchContactsActivity.this.mIsSearchRunning = true;
                        SearchContactsActivity.this.mIsNewKeyword = false;
                        SearchContactsActivity.this.mSearchHandler.postDelayed(mSearchRunnable, 0);
                    }
                } else {
                    SearchContactsActivity.this.mIsNewKeyword = false;
                    loadCardViewerIfExist();
                    SearchContactsActivity.this.mShownContacts = SearchContactsActivity.this.mSearchContacts;
                    SearchContactsActivity.mCardAdapter.putItems(SearchContactsActivity.this.mSearchContacts);
                    SearchContactsActivity.mCardAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Returns false and changes nothing when the layout has no viewer pane. Otherwise it makes the
     * pane show the selected card and returns true.
     */
    private boolean loadCardViewerIfExist(){
        if(mIsCardViewerLayoutExist){
            // Stays a new CardModel when there are no results or the selected ID is not among
            // them, and that model is what the viewer then gets.
            CardModel selectedCard = new CardModel();

            if (mSearchContacts == null || mSearchContacts.size() <= 0) {
                mLastSelectedGroupCardID = null;
                mLastSelectedGroupCardModifiedTime = null;
            } else {
                // With no valid selection, the first result becomes the selection and the
                // last-shown markers are cleared, so the reload branch below runs.
                if (!StringUtil.isValid(mSelectedGroupCardID)) {
                    mSelectedGroupCardID = mSearchContacts.get(0).mID;
                    mLastSelectedGroupCardID = null;
                    mLastSelectedGroupCardModifiedTime = null;
                }

                for (CardModel cardModel : mSearchContacts) {
                    if (cardModel.mID.equals(mSelectedGroupCardID)) {
                        selectedCard = cardModel;
                        break;
                    }
                }
            }

            // The single-card list and pager position 0 are placed in CardViewerActivity's static
            // fields before the fragment is created or reloaded.
            if (mCardViewerPagerFragment == null) { // First load of the card viewer
                CardViewerActivity.mCustomSimpleCardList.clear();
                CardViewerActivity.mCustomSimpleCardList.add(selectedCard);

                CardViewerActivity.mPagerPosition = 0;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
                fragmentTransaction.replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment);

                fragmentTransaction.commit();
            } else if (!StringUtil.isValid(mLastSelectedGroupCardID) || !mLastSelectedGroupCardID.equals(selectedCard.mID) || !StringUtil.isValid(mLastSelectedGroupCardModifiedTime) || !mLastSelectedGroupCardModifiedTime.equals(selectedCard.mModifiedTime)) {
                // Reload data when the selected card or its modified time changed
                CardViewerActivity.mCustomSimpleCardList.clear();
                CardViewerActivity.mCustomSimpleCardList.add(selectedCard);

                CardViewerActivity.mPagerPosition = 0;

                mCardViewerPagerFragment.loadSimpleCardListTask(true);

            }

            // Recorded after either branch, so the next call can skip the reload when neither the
            // card nor its modified time changed.
            mLastSelectedGroupCardID = selectedCard.mID;
            mLastSelectedGroupCardModifiedTime = selectedCard.mModifiedTime;

            return true;

        }
        return false;
    }
}
