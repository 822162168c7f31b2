/*
 * Shows the card list in a RecyclerView, with a pull-to-refresh layout, a letter index bar beside
 * it, a search button, a camera button and an add menu. The fragment shares its state with
 * MainActivity through static fields: the adapter, the current letter, the selected index
 * position, the selected card ID and the reload flag. Scrolling the list picks the current letter
 * and repaints the bar's highlight. Touching the bar maps the touch to a letter and scrolls the
 * list to that letter's section header. redrawIndexBar picks a label table from the sort settings
 * and moves the selection to a letter that has a section; drawIndexBar then either rebuilds the
 * label views or only recolours them. onCreateView must run before onActivityCreated, which
 * attaches the adapter to the list it created.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGANormalRefreshViewHolder;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGARefreshLayout;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionMenu;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.emailsignaturecomponent.EmailSignatureMain;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.lite.JNISDK_LITE;

import java.util.ArrayList;

public class CardHolderFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Host activity, set in onAttach. It serves as the Context for views and is cast to
     * MainActivity to read mGroupCardList.
     */
    private Activity mActivity = null;
    public RecyclerView mRecyclerViewCardList = null;
    public BGARefreshLayout mRefreshCardList = null;
    public LinearLayout mIndexBar = null;
    public FloatingActionButton mFabCamera = null;
    public FloatingActionMenu mFabAdd = null;
    /**
     * Labels the bar can select, taken from one UIDefs table chosen by the sort language;
     * MainActivity.mSelectedIndexLetterPosition indexes into it.
     */
    private String[] mIndexBarTable = new String[]{};
    /**
     * Positions in mIndexBarTable of the labels actually drawn, one view slot per entry. Entries
     * are read as ascending range starts: slot i covers table positions from entry i up to, but
     * not including, entry i+1.
     */
    private int[] mIndexBarTableInterval = new int[]{};
    /**
     * Pixel height of one slot, the bar height divided by the interval count, computed in
     * drawIndexBar. It stays 0 until a rebuild runs on a measured bar, and touch mapping is
     * skipped while it is 0.
     */
    private int mSubHeight = 0;
    /**
     * Letter last passed to drawIndexBar. Unforced redraws with the same letter are skipped.
     */
    private String mLastIndexLetter = "";
    private TextView mTextViewNoData = null;
    private TextView mTextViewSelectedIndex = null;
    /**
     * Layout listener kept so onPause can remove it; null means none is registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListenerIndex = null;
    /**
     * Largest list height seen since the listener was registered; only growth past it forces a
     * redraw.
     */
    private int mLastCardListHeight = 0;

    public CardHolderFragment() {
    }

    public static synchronized CardHolderFragment newInstance() {
        return new CardHolderFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, so the views and buttons built there can use it as
        // their Context.
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("AppLog", "CardHolderFragment onActivityCreated()");
        // The adapter is the shared static owned by MainActivity; mRecyclerViewCardList must
        // already exist from onCreateView.
        mRecyclerViewCardList.setAdapter(MainActivity.mGroupCardAdapter);
        // The "no data" text shows only when the activity's group card list is empty.
        mTextViewNoData.setVisibility(((MainActivity) mActivity).mGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Empty body, so this fragment adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AppLog", "CardHolderFragment onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("AppLog", "CardHolderFragment onCreateView()");
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_cardholder, container, false);

        // ------------------------------------------------------------------
        // add delegates
        // ------------------------------------------------------------------
        mRefreshCardList = (BGARefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        // With the fragment as delegate, a pull gesture calls onBGARefreshLayoutBeginRefreshing.
        mRefreshCardList.setDelegate(this);
        mRefreshCardList.setRefreshViewHolder(new BGANormalRefreshViewHolder(mActivity));

        // ------------------------------------------------------------------
        // add recyclerView for card list
        // ------------------------------------------------------------------
        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        // Must stay a LinearLayoutManager: the scroll listener and the index touch handler both
        // cast to it.
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        // After each scroll, the first visible item decides the current letter and, for entries,
        // the selected card.
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll collapses the add menu.
                closeFloatingActionMenu();
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns NO_POSITION when nothing is shown, and the
                // position can exceed the adapter count while the data changes.
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION && firstVisibleItemPosition < MainActivity.mGroupCardAdapter.getItemCount()) {
                    CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(firstVisibleItemPosition);
                    // An entry gives its own letter. Its card becomes the selection only when no
                    // card viewer layout is present, so an open viewer keeps its card.
                    if (item instanceof CardHolderAdapter.EntryItem) {
                        MainActivity.mFinalLetter = ((CardHolderAdapter.EntryItem) MainActivity.mGroupCardAdapter.getItem(firstVisibleItemPosition)).mLetter;
                        if (!MainActivity.mIsCardViewerLayoutExist) {
                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) MainActivity.mGroupCardAdapter.getItem(firstVisibleItemPosition)).mCardID;
                        }
                    } else if (item instanceof CardHolderAdapter.SectionItem) {
                        // A section header's text is itself the letter.
                        MainActivity.mFinalLetter = ((CardHolderAdapter.SectionItem) MainActivity.mGroupCardAdapter.getItem(firstVisibleItemPosition)).mText;
                    } else {
                        // For any other item type, fall back to the first table label, or to an
                        // empty letter if no table has been loaded, and clear the selected card
                        // when no viewer is present.
                        MainActivity.mSelectedIndexLetterPosition = 0;
                        if (mIndexBarTable.length > 0) {
                            MainActivity.mFinalLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        } else
                            MainActivity.mFinalLetter = "";
                        if (!MainActivity.mIsCardViewerLayoutExist)
                            MainActivity.mSelectedGroupCardID = null;
                    }
                    // The redraw is posted, so it runs after this scroll callback returns, and
                    // only when the letter changed.
                    if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                        mIndexBar.post(new Runnable() {
                            @Override
                            public void run() {
                                drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                            }
                        });
                    }
                }
            }
        });
        // Returns false, so the RecyclerView still gets the touch for scrolling after the menu
        // closes.
        mRecyclerViewCardList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeFloatingActionMenu();
                return false;
            }
        });
        // Registers here so the list's first measured layout forces an index bar build. The
        // onResume call that follows does nothing, because the listener is already non-null.
        addIndexGlobalLayoutListener();
        // ------------------------------------------------------------------
        // add textview about no data
        // ------------------------------------------------------------------
        mTextViewNoData = (TextView) rootView.findViewById(R.id.textView_NoData);

        // ------------------------------------------------------------------
        // show selected index
        // ------------------------------------------------------------------
        mTextViewSelectedIndex = (TextView) rootView.findViewById(R.id.textView_SelectedIndexLetter);
        // An empty string hides the large letter overlay until the index bar is touched.
        setSelectedIndex("");

        // ------------------------------------------------------------------
        // add index keys on indexbar at right and touch listener
        // ------------------------------------------------------------------
        mIndexBar = (LinearLayout) rootView.findViewById(R.id.linearLayout_IndexBar);
        // DOWN and MOVE track the finger live. UP settles on a letter that has a section in the
        // list. After every event the bar's highlight is repainted.
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeFloatingActionMenu();

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Once slot heights are known, drawIndexBar is switched to recolour-only mode,
                    // so dragging does not rebuild the label views.
                    if (mSubHeight > 0)
                        MainActivity.mIsIndexBarReload = false;
                    if (mIndexBarTableInterval.length > 0) {
                        int y = (int) event.getY();
                        if (mSubHeight > 0) {
                            // Example: mSubHeight 40 and y 130 give slot 3. A negative y clamps to
                            // slot 0, and a y below the bar clamps to the last slot.
                            int indexOfInterval = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y / mSubHeight));
                            int indexOfTable = mIndexBarTableInterval[indexOfInterval];
                            // (1) if event is ACTION_MOVE
                            if (event.getAction() == MotionEvent.ACTION_MOVE && indexOfInterval < mIndexBarTableInterval.length - 1) {
                                // For negative y the remainder is negative, so Math.max keeps the
                                // ratio at 0.
                                float ratio = Math.max(0, (float) (y % mSubHeight) / mSubHeight);
                                indexOfTable += (int) ((mIndexBarTableInterval[indexOfInterval + 1] - mIndexBarTableInterval[indexOfInterval]) * ratio);
                            }
                            // Clamped so an interpolated position never runs past the end of the
                            // table.
                            MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, indexOfTable);
                            String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            setSelectedIndex(letter);
                            // Scans for the section header with this exact text and scrolls it to
                            // the top. The card right after it becomes the selection if it is an
                            // entry. When no header matches, the list does not move.
                            for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); ++i) {
                                CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                                if (item.mViewType == CardHolderAdapter.TYPE_SECTION && ((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                    ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                    if (i + 1 < MainActivity.mGroupCardAdapter.getItemCount()) {
                                        CardHolderAdapter.Item itemNext = MainActivity.mGroupCardAdapter.getItem(i + 1);
                                        if (itemNext.mViewType == CardHolderAdapter.TYPE_ENTRY)
                                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) itemNext).mCardID;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // UP does the settling search only when intervals exist and the adapter has more
                // than one item; otherwise the else branch resets to the first label.
                case MotionEvent.ACTION_UP:
                    if (mIndexBarTableInterval.length > 0 && MainActivity.mGroupCardAdapter.getItemCount() > 1) {
                        int y = (int) event.getY();
                        if (mSubHeight > 0) {
                            int indexOfInterval = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y / mSubHeight));
                            int indexOfTable = mIndexBarTableInterval[indexOfInterval];
                            // The letter comes from the position left by the last DOWN or MOVE.
                            // indexOfTable, worked out from the lift point, is used only as the
                            // start of the forward search.
                            String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            setSelectedIndex(letter);
                            // The search first walks backward from the current position. After
                            // reaching position 0 it walks forward from indexOfTable + 1.
                            boolean isDirectionBefore = true;
                            // At most two passes: if the inner search finds a letter, the next
                            // pass matches it at once and breaks; if not, the loop exits.
                            while (true) {
                                // (1) find the match letter
                                boolean isFindit = false;
                                for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); ++i) {
                                    CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                                    if (item.mViewType == CardHolderAdapter.TYPE_SECTION && ((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                        ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                        isFindit = true;
                                        if (i + 1 < MainActivity.mGroupCardAdapter.getItemCount()) {
                                            CardHolderAdapter.Item itemNext = MainActivity.mGroupCardAdapter.getItem(i + 1);
                                            if (itemNext.mViewType == CardHolderAdapter.TYPE_ENTRY)
                                                MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) itemNext).mCardID;
                                        }
                                        break;
                                    }
                                }
                                // (2) adjust index letter
                                if (isFindit) {
                                    setSelectedIndex(letter);
                                    break;
                                } else if (MainActivity.mGroupCardAdapter.getItemCount() == 1) {
                                    MainActivity.mSelectedIndexLetterPosition = 0;
                                    setSelectedIndex(letter);
                                    break;
                                } else {
                                    // Example: start at position 5 with no section for labels 5 to
                                    // 0. The walk tests 4, 3, 2, 1 and 0, then jumps to
                                    // indexOfTable + 1 and steps forward. Passing the last label,
                                    // or having nothing after indexOfTable, resets the position to
                                    // 0 and stops.
                                    while (!isFindit) {
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            // Walking forward past the last table label ends the
                                            // inner search and resets the position to 0.
                                            if (!isDirectionBefore && MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                            if (isDirectionBefore)
                                                MainActivity.mSelectedIndexLetterPosition--;
                                            else
                                                MainActivity.mSelectedIndexLetterPosition++;
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                        } else {
                                            isDirectionBefore = false;
                                            if (indexOfTable + 1 >= mIndexBarTable.length) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                            MainActivity.mSelectedIndexLetterPosition = indexOfTable + 1;
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                        }
                                        // Same header scan as above, run on each candidate letter
                                        // until one has a section.
                                        for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); ++i) {
                                            CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                                            if (item.mViewType == CardHolderAdapter.TYPE_SECTION && ((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                                ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                isFindit = true;
                                                if (i + 1 < MainActivity.mGroupCardAdapter.getItemCount()) {
                                                    CardHolderAdapter.Item itemNext = MainActivity.mGroupCardAdapter.getItem(i + 1);
                                                    if (itemNext.mViewType == CardHolderAdapter.TYPE_ENTRY)
                                                        MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) itemNext).mCardID;
                                                }
                                                break;
                                            }
                                        }
                                    } // while (!isFindit){
                                    // The inner loop ends unfound only through the branches that
                                    // set position 0, so the outer loop stops there.
                                    if (!isFindit)
                                        break;
                                } // else of "if (isFindit)"
                            } // while (true){
                        }
                    } else {
                        // Reached when no intervals are loaded or the list has at most one item.
                        MainActivity.mSelectedIndexLetterPosition = 0;
                        drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                    }

                    // (3) hide the selected index
                    setSelectedIndex("");
                    break;
                default:
                    break;
                } // switch

                // (4) draw the string on the index bar
                if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                }
                // Consuming DOWN keeps MOVE and UP coming to this view.
                return true;
            }
        });

        // ------------------------------------------------------------------
        // initialize FloatingActionButton for search contacts
        // ------------------------------------------------------------------
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Search);
        // Only this search button is built here without a field; closeFloatingActionMenu and the
        // others do not reach it.
        fab.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fab.setImageResource(R.drawable.selector_fab_search);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
                // Search opens only when cards exist, with the current group ID passed as
                // category_id. startActivityForResult is called on the activity, so the result
                // goes to the activity's onActivityResult.
                if (((MainActivity) mActivity).mGroupCardList.size() > 0) {
                    Intent searchIntent = new Intent();
                    searchIntent.putExtra("category_id", MainActivity.mGroupID);
                    searchIntent.setClass(mActivity, SearchContactsActivity.class);
                    mActivity.startActivityForResult(searchIntent, SearchContactsActivity.REQUEST_CODE_SEARCH_CONTACTS);
                } else
                    Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
            }
        });

        // ------------------------------------------------------------------
        // initialize FloatingActionButton for Camera
        // ------------------------------------------------------------------
        mFabCamera = (FloatingActionButton) rootView.findViewById(R.id.floatingActionButton_Camera);
        mFabCamera.setColorNormal(getResources().getColor(R.color.background_toolbar));
        mFabCamera.setImageResource(R.drawable.selector_fab_camera);
        mFabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                // Capture is allowed when ProtectionUtil.checkLicense returns true or
                // JNISDK_LITE.GetCount reports a positive count; otherwise the warning dialog is
                // shown.
                int limitCardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || limitCardCount > 0) {
                    // Front and back image file names share one 10-character ID from
                    // createUniqueID. The same ID is also passed as the fourth entry, with "1" as
                    // the third.
                    String[] autoSavePath = new String[4];
                    String tempImageUUID = CardModelManager.createUniqueID(10);
                    autoSavePath[0] = tempImageUUID + "Front.jpg";
                    autoSavePath[1] = tempImageUUID + "Back.jpg";
                    autoSavePath[2] = "1";
                    autoSavePath[3] = tempImageUUID;
                    ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    // Recognition language 0 is passed here, while the photo path reads the
                    // language from preferences.
                    byte recognitionLanguage = 0;
                    CameraPref pref = new CameraPref(FileManager.IMAGES_PATH, autoSavePath, CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs),
                            languageKernelIDs, recognitionLanguage, CardModelManager.getResIDFromKernelID(recognitionLanguage), 0, false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CAMERA_PREF", pref);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(mActivity, Camera.class);
                    // Started without a request code, so nothing comes back to onActivityResult
                    // from the camera.
                    mActivity.startActivity(intent);
                } else
                    VersionManager.showDialogLiteWarning(mActivity, false);
            }
        });

        // ------------------------------------------------------------------
        // initialize FloatingActionButton for Add
        // ------------------------------------------------------------------
        mFabAdd = (FloatingActionMenu) rootView.findViewById(R.id.floatingActionMenu_Add);
        // closeFloatingActionMenu sets this same resource when it collapses the menu.
        mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);

        // Four small buttons join the menu in this order: import, manual input, email signature,
        // photo. Each closes the menu first and each passes through the same check before
        // launching.
        FloatingActionButton fabSmall1 = new FloatingActionButton(mActivity);
        fabSmall1.setButtonSize(1);
        fabSmall1.setLabelText(getResources().getString(R.string.Data_AddFromImport));
        fabSmall1.setImageResource(R.drawable.selector_fab_add_import);
        fabSmall1.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabSmall1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
                // Import passes 2 to GetCount; the other add actions pass 1.
                int limitCardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
                if (ProtectionUtil.checkLicense(mActivity) || limitCardCount > 0) {
                    Intent intent = new Intent(mActivity, ImportActivity.class);
                    mActivity.startActivityForResult(intent, ImportActivity.REQUEST_CODE_IMPORT);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabSmall1);

        FloatingActionButton fabSmall2 = new FloatingActionButton(mActivity);
        fabSmall2.setButtonSize(1);
        fabSmall2.setLabelText(getResources().getString(R.string.Data_AddFromManuallyInput));
        fabSmall2.setImageResource(R.drawable.selector_fab_add_manually);
        fabSmall2.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabSmall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
                int limitCardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || limitCardCount > 0) {
                    Intent intent = new Intent(mActivity, CardEditorActivity.class);
                    // The editor is told to open in new-contact mode and reports back under
                    // REQUEST_CODE_EDITOR.
                    intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
                    mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabSmall2);

        FloatingActionButton fabSmall3 = new FloatingActionButton(mActivity);
        fabSmall3.setButtonSize(1);
        fabSmall3.setLabelText(getResources().getString(R.string.Data_AddFromEmailSignature));
        fabSmall3.setImageResource(R.drawable.selector_fab_add_esignature);
        fabSmall3.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabSmall3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
                int limitCardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || limitCardCount > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("DATABASEPATH", FileManager.PRIVATE_ROOT_PATH);
                    // The current first-open flag is passed and then cleared before launch, so
                    // only the first launch after it was set sees true.
                    intent.putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, AppPreferenceManager.getInstance().getIsFirstOpenESignature(mActivity));
                    intent.setClass(mActivity, EmailSignatureMain.class);
                    AppPreferenceManager.getInstance().setIsFirstOpenESignature(mActivity, false);
                    mActivity.startActivityForResult(intent, ESDefine.Pref.REQUESTCODE);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabSmall3);

        FloatingActionButton fabSmall4 = new FloatingActionButton(mActivity);
        fabSmall4.setButtonSize(1);
        fabSmall4.setLabelText(getResources().getString(R.string.Data_AddFromPhoto));
        fabSmall4.setImageResource(R.drawable.selector_fab_add_photo);
        fabSmall4.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabSmall4.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
                int limitCardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || limitCardCount > 0) {
                    // FEPref takes these values by position, so their order in the constructor
                    // call below must match its parameters.
                    final int selectionMode = 0;
                    final int openTypeMode = 0;
                    final int frontPageCount = 999;
                    final String selectedImageType = "jpg";
                    final int layoutType = R.layout.mobile_file_explorer_main_layout;
                    final int backgroundResID = 0;
                    final int backgroundResID100 = 0;
                    final int iconFileByModifyType = 0;
                    final int iconFileByLogoType = R.drawable.cardviewer_sort_selector;
                    final int iconFolderResID = 0;
                    final int iconImageViewResID = 0;
                    final int iconFileSelectAllResID = R.drawable.file_explorer_select_all;
                    final int iconFileUnSelectAllResID = R.drawable.file_explorer_un_select_all;
                    final int iconFileViewModeResID = R.drawable.zoom_view_selector;
                    final int iconFileViewModePlayResID = R.drawable.zoom_view_open_selector;
                    byte recognitionLanguage;
                    boolean isBusinessCardOnly = false;
                    boolean isAutoDelete = true;
                    final boolean isAutoExitAPP = true;
                    int snapshotMaxCount = 2000;
                    ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);

                    // Unlike the camera path, the recognition language here comes from the stored
                    // preference.
                    recognitionLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);

                    FEPref pref = new FEPref(selectionMode, openTypeMode, frontPageCount,
                            FileManager.DCIM_PATH, selectedImageType, layoutType, backgroundResID, backgroundResID100,
                            iconFileByLogoType, iconFileByModifyType, iconFolderResID, iconImageViewResID,
                            iconFileSelectAllResID, iconFileUnSelectAllResID,
                            iconFileViewModeResID, iconFileViewModePlayResID,
                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs),
                            languageKernelIDs, CardModelManager.getResIDFromKernelID(Byte.valueOf(recognitionLanguage)),
                            recognitionLanguage, isAutoExitAPP, snapshotMaxCount, isBusinessCardOnly, isAutoDelete);

                    Bundle bundlePhoto = new Bundle();
                    bundlePhoto.putSerializable("FILE_EXPLORER_PREF", pref);
                    Intent intentPhoto = new Intent();
                    intentPhoto.putExtras(bundlePhoto);
                    intentPhoto.setClass(mActivity, FileExplorerMainActivity.class);
                    // The result comes back to the activity's onActivityResult under request code
                    // 9006.
                    mActivity.startActivityForResult(intentPhoto, 9006);

                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabSmall4);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause removed the listener this adds it again; on the first resume the listener
        // added in onCreateView already exists.
        addIndexGlobalLayoutListener();
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, so the listener cannot trigger a redraw while the fragment
        // is paused.
        removeIndexGlobalLayoutListener();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("AppLog", "CardHolderFragment onDestroyView()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("AppLog", "CardHolderFragment onViewCreated()");
        // Only a fresh creation gets this one-shot listener; a restored fragment relies on the
        // index layout listener for its first draw.
        if (savedInstanceState == null) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the redraw below
                    // runs once.
                    if (observer != null && observer.isAlive()) {
                        // The method name changed at API 16, so the older name is used below
                        // JELLY_BEAN.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                            observer.removeOnGlobalLayoutListener(this);
                        else
                            observer.removeGlobalOnLayoutListener(this);
                    }
                    // Position 0 also scrolls the list to the top.
                    if (MainActivity.mGroupCardAdapter != null)
                        redrawIndexBar(0);
                }
            });
        }
    }

    /**
     * Rebuilds the index bar after a sort or data change. A negative position skips the scroll at
     * the end.
     */
    public void redrawIndexBar(int position){
        if (mActivity != null) {
            // Re-draw the index bar
            String currentLetter = "";
            // Sort fields 0 and 1 use the index bar; 2 to 5 hide it. Any other value leaves the
            // letter empty.
            switch(AppPreferenceManager.getSortField(mActivity)) {
                case 0:
                case 1:
                    switch (CardModelManager.getSortLangFromIndexMode(mActivity)) {
                        case 1:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            break;
                        case 2:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            break;
                        case 3:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            break;
                        case 4:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            break;
                        case 5:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            break;
                        default:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            break;
                    }
                    // (1) check the selected index
                    if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length)
                        MainActivity.mSelectedIndexLetterPosition = 0;
                    currentLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                    // (2) look for a valid index near the selected index and remap the position
                    boolean isNextValid = true;
                    // Example: position 3 with no section for labels 3 to 0. The walk steps down
                    // through 2, 1 and 0, then moves forward from 1 until a label matches.
                    // Reaching the last label falls back to label 0. An adapter with no sections
                    // ends on label 0.
                    while (true) {
                        boolean isFinding = false;
                        for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); ++i) {
                            CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                            if (item.mViewType == CardHolderAdapter.TYPE_SECTION && ((CardHolderAdapter.SectionItem) item).mText.equals(currentLetter)) {
                                isFinding = true;
                                break;
                            }
                        }
                        if (isFinding)
                            break;
                        // Walking forward past the last label stops the search and falls back to
                        // the first label.
                        else if (!isNextValid && MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            currentLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            break;
                        }
                        else if (MainActivity.mSelectedIndexLetterPosition > 0) {
                            if (isNextValid)
                                MainActivity.mSelectedIndexLetterPosition--;
                            else
                                MainActivity.mSelectedIndexLetterPosition++;
                            currentLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        } else {
                            isNextValid = false;
                            MainActivity.mSelectedIndexLetterPosition++;
                            currentLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }
                    } // while(true){}
                    // The table may have changed, so drawIndexBar is told to rebuild the label
                    // views instead of only recolouring them.
                    MainActivity.mIsIndexBarReload = true; // set to be true for redrawing the index bar
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    mIndexBar.setVisibility(View.GONE);
                    mIndexBar.setClickable(false);
                    break;
            }
            // This call does nothing when currentLetter equals the last drawn letter. For sort
            // fields 2 to 5 the letter is empty.
            drawIndexBar(mActivity, currentLetter, false);
            if (position >= 0) {
                mRecyclerViewCardList.scrollToPosition(position);
            }
        }
    }

    /**
     * With reload set, the bar's child views are rebuilt from the table and intervals; otherwise
     * only each label's colours are updated. Both paths first map currentLetter to its table
     * position.
     */
    public void drawIndexBar(Context context, String currentLetter, boolean isForceUpdate) {
        if (isForceUpdate || !currentLetter.equals(mLastIndexLetter)) {
            mLastIndexLetter = currentLetter;
            // A hidden bar (after a non-index sort) must be rebuilt to show again.
            if (mIndexBar.getVisibility() == View.GONE)
                MainActivity.mIsIndexBarReload = true;
            switch(AppPreferenceManager.getSortField(context)) {
                case 0:
                case 1:
                    if (MainActivity.mIsIndexBarReload) {
                        mIndexBar.setVisibility(View.VISIBLE);
                        mIndexBar.setClickable(true);
                        mIndexBar.removeAllViews();
                        // (1) load the specific table of the index bar and its intervals
                        boolean hasDotSign = true;
                        switch (CardModelManager.getSortLangFromIndexMode(context)) {
                            case 1:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                                break;
                            case 2:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                                break;
                            case 3:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                                break;
                            case 4:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                                hasDotSign = false;
                                break;
                            case 5:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                                break;
                            default:
                                mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                                mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                                hasDotSign = false;
                                break;
                        }
                        // (2) draw the index bar
                        if (mIndexBarTable != null && mIndexBarTable.length > 0 && mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {
                            // A letter missing from the table leaves the selected position
                            // unchanged.
                            int i = 0;
                            for (i = 0; i < mIndexBarTable.length; ++i) {
                                if (mIndexBarTable[i].equals(currentLetter)) {
                                    MainActivity.mSelectedIndexLetterPosition = i;
                                    break;
                                }
                            }
                            // Example: a 520 px bar with 26 intervals gives 20 px slots. An
                            // unmeasured bar gives 0, which the index layout listener later
                            // corrects by forcing a rebuild.
                            mSubHeight = mIndexBar.getHeight() / mIndexBarTableInterval.length;
                            for (i = 0; i < mIndexBarTableInterval.length; ++i) {
                                TextView textViewIndexLabel = new TextView(context);
                                textViewIndexLabel.setText(mIndexBarTable[mIndexBarTableInterval[i]]);
                                // The slot whose range holds the selected position is highlighted.
                                // Example: intervals {0,3,6} with position 4 highlight slot 1; the
                                // last slot covers every position from its start to the end.
                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] && (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                                    textViewIndexLabel.setTextColor(context.getResources().getColor(R.color.white));
                                    textViewIndexLabel.setBackgroundResource(R.drawable.indexbar_selected_background);
                                } else {
                                    textViewIndexLabel.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                    textViewIndexLabel.setBackgroundResource(R.color.index_bar_background_color);
                                }
                                textViewIndexLabel.setGravity(Gravity.CENTER);
                                // With dots, a label and its dot each take half a slot, so the
                                // pair spans one mSubHeight and the touch maths stays aligned.
                                textViewIndexLabel.setLayoutParams(new ViewGroup.LayoutParams(hasDotSign ? mSubHeight / 2 : mSubHeight, hasDotSign ? mSubHeight / 2 : mSubHeight));
                                // The default text size shrinks only when it is too big for the
                                // slot: the test is a third of the slot for modes 2 and 5 and half
                                // for the rest. The new size is half the slot, or 0.4 of it with
                                // dots. Example: slot 20 and size 36 give 10 px, or 8 px with
                                // dots.
                                float ts = textViewIndexLabel.getTextSize();
                                switch (CardModelManager.getSortLangFromIndexMode(context)){
                                    case 2:
                                    case 5:
                                        if (mSubHeight / 3 < ts){
                                            ts = mSubHeight * 0.5f;
                                            if (hasDotSign)
                                                ts = mSubHeight * 0.4f;
                                        }
                                        break;
                                    default:
                                        if (mSubHeight / 2 < ts){
                                            ts = mSubHeight * 0.5f;
                                            if (hasDotSign)
                                                ts = mSubHeight * 0.4f;
                                        }
                                        break;
                                }
                                textViewIndexLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
                                LinearLayout indexLayout = new LinearLayout(context);
                                indexLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, hasDotSign ? mSubHeight / 2 : mSubHeight));
                                indexLayout.setGravity(Gravity.CENTER);
                                indexLayout.addView(textViewIndexLabel);
                                mIndexBar.addView(indexLayout);
                                if (hasDotSign) {
                                    TextView textViewDot = new TextView(context);
                                    // The last slot gets a blank instead of a dot, so the bar ends
                                    // on a label.
                                    textViewDot.setText((i == mIndexBarTableInterval.length - 1) ? " " : "\u2027");
                                    textViewDot.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                    textViewDot.setLayoutParams(new ViewGroup.LayoutParams(mSubHeight / 2, mSubHeight / 2));
                                    textViewDot.setGravity(Gravity.CENTER);
                                    textViewDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
                                    LinearLayout indexLayout1 = new LinearLayout(context);
                                    indexLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mSubHeight / 2));
                                    indexLayout1.setGravity(Gravity.CENTER);
                                    indexLayout1.addView(textViewDot);
                                    mIndexBar.addView(indexLayout1);
                                }
                            }
                        }
                    } else {
                        // Recolour-only mode, used while dragging so no child views are created.
                        int i = 0;
                        for (i = 0; i < mIndexBarTable.length; ++i) {
                            if (mIndexBarTable[i].equals(currentLetter)) {
                                MainActivity.mSelectedIndexLetterPosition = i;
                                break;
                            }
                        }
                        // (3) show the result only
                        int textBarIndex = 0;
                        // Dot and blank spacer rows are skipped by their text, so textBarIndex
                        // counts only label slots and lines up with the intervals.
                        for (i = 0; i < mIndexBar.getChildCount(); ++i) {
                            LinearLayout childLayout = (LinearLayout) mIndexBar.getChildAt(i);
                            TextView getTextView = (TextView) childLayout.getChildAt(0);
                            if (getTextView.getText().equals(" ") || getTextView.getText().equals("\u2027"))
                                continue;
                            // The bound check guards against having more label children than
                            // intervals after a table change without a rebuild.
                            if (textBarIndex < mIndexBarTableInterval.length && MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[textBarIndex] && (textBarIndex == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[textBarIndex + 1])) {
                                getTextView.setTextColor(context.getResources().getColor(R.color.white));
                                getTextView.setBackgroundResource(R.drawable.indexbar_selected_background);
                            } else {
                                getTextView.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                getTextView.setBackgroundResource(R.color.index_bar_background_color);
                            }
                            ++textBarIndex;
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    mIndexBar.setVisibility(View.GONE);
                    mIndexBar.setClickable(false);
                    break;
            }
        }
    }

    /**
     * Shows the large overlay letter when StringUtil.isValid accepts it; otherwise clears and
     * hides the overlay.
     */
    public void setSelectedIndex(String index) {
        if (mTextViewSelectedIndex != null) {
            if (StringUtil.isValid(index)) {
                mTextViewSelectedIndex.setText(index);
                mTextViewSelectedIndex.setVisibility(View.VISIBLE);
            } else {
                mTextViewSelectedIndex.setText("");
                mTextViewSelectedIndex.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the refresh layout when a pull starts.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // When the stored account setting is null or empty, the spinner is stopped after 3000 ms;
        // otherwise it keeps running until setRefreshUI(false) is called.
        String getAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        // When Account is empty, force to end refresh after a delay
        if (getAccount == null || getAccount.length() == 0) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshCardList.endRefreshing();
                }
            }, 3000);
        }
    }

    /**
     * Called before every button action and on list touch or scroll; restores the menu's icon once
     * the menu is collapsed.
     */
    public void closeFloatingActionMenu() {
        // Floating Action Buttons
        if (mFabAdd != null && mFabAdd.isOpened()) {
            mFabAdd.close(false);
            mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
        }
    }

    /**
     * The null check allows calls before onCreateView has built the refresh layout.
     */
    public void setRefreshUI(boolean isOpened) {
        if (mRefreshCardList != null) {
            if (isOpened) {
                mRefreshCardList.beginRefreshing();
            } else {
                mRefreshCardList.endRefreshing();
            }
        }
    }

    /**
     * Repeats the empty-list check from onActivityCreated for use after the card list changes.
     */
    public void setCardListUI(){
        if (mTextViewNoData != null) {
            mTextViewNoData.setVisibility(((MainActivity) mActivity).mGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns the refresh layout view's handler, which is null while the view is not attached to a
     * window.
     */
    public Handler getHandler(){
        return mRefreshCardList.getHandler();
    }

    /**
     * Registers at most once. Resetting the height makes the first positive measurement force a
     * rebuild.
     */
    private void addIndexGlobalLayoutListener(){
        if (mGlobalLayoutListenerIndex == null) {
            mLastCardListHeight = 0;
            mGlobalLayoutListenerIndex = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only a taller list forces a rebuild, so mSubHeight is recomputed from the
                    // new bar height; shrinking keeps the old slots.
                    int height = mRecyclerViewCardList.getHeight();
                    if (height > 0 && height > mLastCardListHeight){
                        mLastCardListHeight = height;
                        drawIndexBar(mActivity, mLastIndexLetter, true);
                    }
                }
            };
            mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
        }
    }

    /**
     * Clearing the field and the height lets the next addIndexGlobalLayoutListener register afresh
     * and force a redraw.
     */
    private void removeIndexGlobalLayoutListener(){
        if (mGlobalLayoutListenerIndex != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
            else
                mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListenerIndex);
            mGlobalLayoutListenerIndex = null;
            mLastCardListHeight = 0;
        }
    }
}
