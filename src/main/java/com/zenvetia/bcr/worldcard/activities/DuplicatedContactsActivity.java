/*
 * Finds groups of duplicate contact cards on a background thread, shows them in two pager tabs
 * (merge on page 0, delete on page 1) and applies the chosen action to the checked cards.
 * FindDuplicatedThread fills the shared static group list and posts to mHandler, which hands the
 * list to both adapters. The Done button opens a confirm dialog whose OK button runs
 * HandleActionTask. That task either deletes the checked cards or calls doMergeCards once per
 * group, then broadcasts the changed IDs and posts to mActionHandler, which returns RESULT_OK and
 * finishes. On layouts with a card viewer frame, loadCardViewerIfExist shows the selected card in
 * an embedded fragment; otherwise a click opens CardViewerActivity through its static card list.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.DateComparator;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.DeleteContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.DuplicatedFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.MergeContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Most of its state lives in static fields, which outlive any single instance of the activity and
 * are shared by every instance.
 */
public class DuplicatedContactsActivity extends FragmentActivity {

    /**
     * Values of mMode; the pager scroll listener sets them and the Done button and confirm dialog
     * read them.
     */
    public static final int MODE_DELETE = 0;
    public static final int MODE_MERGE = 1;

    public static final int REQUEST_CODE_DUPLICATED_CONTACTS = 9020;

    /**
     * Message codes: FindDuplicatedThread posts the first to mHandler, and the action threads post
     * the second to mActionHandler.
     */
    private static final int FIND_DUPLICATED_FINISH = 100;
    private static final int ACTION_DUPLICATED_FINISH = 101;

    /**
     * Static, so the mode is shared by every instance and outlives the activity; it starts as
     * merge because page 0 is the merge tab.
     */
    public static int mMode = MODE_MERGE;
    /**
     * Groups of cards judged duplicates, one inner list per group. FindDuplicatedThread replaces
     * it wholesale, so anything built with the old reference, such as the adapters made in
     * onCreate, must get the new list through putItems. It is cleared on hardware back and after
     * an action.
     */
    private static ArrayList<ArrayList<CardModel>> mDuplicatedContacts = new ArrayList<ArrayList<CardModel>>();

    /**
     * Shown in onCreate while the search runs; mHandler dismisses it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Done button icon; it switches between the merge and delete drawables as the pager moves.
     */
    private ImageView mDoneImageView = null;

    /**
     * Embedded viewer; the first loadCardViewerIfExist call on a layout with the viewer frame
     * creates it, and later calls reuse it.
     */
    private CardViewerPagerFragment mCardViewerPagerFragment;
    /**
     * Set in the global layout callback when the layout contains the card viewer frame; it decides
     * whether a click uses the embedded viewer or opens a new activity.
     */
    public boolean mIsCardViewerLayoutExist = false;
    /**
     * ID and modified time of the card the embedded viewer last showed, kept so the same unchanged
     * card is not reloaded.
     */
    private String mLastSelectedGroupCardID, mLastSelectedGroupCardModifiedTime;
    /**
     * ID of the last clicked card; an invalid value makes loadCardViewerIfExist fall back to the
     * first card of the first group.
     */
    public String mSelectedGroupCardID;

    /**
     * Static adapters for the two tabs; the action threads also read them to find the checked
     * entries.
     */
    public static MergeContactsAdapter mMergeCardAdapter;
    public static DeleteContactsAdapter mDeleteCardAdapter;

    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there even
     * though the finder thread posts to it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message aMessage) {
            if (aMessage.what == FIND_DUPLICATED_FINISH) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                // obj carries the Boolean from FindDuplicatedThread; true means at least one group
                // was found.
                if ((Boolean) aMessage.obj) {
                    // Shows the default card in the embedded viewer, if there is one, before the
                    // adapters receive the new list.
                    loadCardViewerIfExist();
                    // The adapters were built with the list reference from before the search, so
                    // the freshly queried list is handed to them here.
                    mDeleteCardAdapter.putItems(mDuplicatedContacts);
                    mDeleteCardAdapter.notifyDataSetChanged();
                    mMergeCardAdapter.putItems(mDuplicatedContacts);
                    mMergeCardAdapter.notifyDataSetChanged();
                }
                else {
                    // With no duplicates, the "warning" tag makes WarningFragment finish the
                    // activity once OK is pressed.
                    DialogFragment warningDialog = new WarningFragment();
                    (warningDialog).show(getFragmentManager(), "warning");
                }
            }
        }
    };

    /**
     * Receives the finish message from the action thread, refreshes both adapters and closes the
     * activity with RESULT_OK.
     */
    private Handler mActionHandler = new Handler() {

        @Override
        public void handleMessage(Message aMessage) {
            if (aMessage.what == ACTION_DUPLICATED_FINISH) {
                mDeleteCardAdapter.notifyDataSetChanged();
                mMergeCardAdapter.notifyDataSetChanged();
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Pager, pager adapter and tab strip are static; loadViewerPagerAndSlidingTab rebinds them
     * each time it runs.
     */
    public static DuplicatedFragmentPagerAdapter mMainFragmentPagerAdapter;
    public static ViewPager mMainViewPager;
    public static SlidingTabLayout mSlidingTabLayout;

    /**
     * Builds the toolbar buttons and both adapters, binds the pager, then starts the background
     * search behind a progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicatedcontacts);

        // Button "Back"
        FrameLayout buttonBack = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
        // The toolbar back button leaves with RESULT_CANCELED and, unlike the hardware back key,
        // keeps the duplicate list.
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View aView) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Button "Done"
        mDoneImageView = (ImageView) findViewById(R.id.imageView_doneButton);
        mDoneImageView.setBackgroundResource(R.drawable.selector_toolbar_button_done);
        FrameLayout buttonDone = (FrameLayout) findViewById(R.id.frameLayout_doneButton);
        buttonDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View aView) {
                // Checks the adapter of the current tab. With nothing checked, a "not_selected"
                // warning appears, and its OK button leaves the activity open.
                if(mMode == MODE_MERGE) {
                    if (mMergeCardAdapter.hasSelectedItem()) {
                        showComfirmDialog(mMode);
                    } else {
                        DialogFragment warningDialog = new WarningFragment();
                        (warningDialog).show(getFragmentManager(), "not_selected");
                    }
                } else {
                    if (mDeleteCardAdapter.hasSelectedItem()) {
                        showComfirmDialog(mMode);
                    } else {
                        DialogFragment warningDialog = new WarningFragment();
                        (warningDialog).show(getFragmentManager(), "not_selected");
                    }
                }
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The adapters are built over the current static list, which FindDuplicatedThread later
        // replaces; mHandler passes them the new one.
        mMainFragmentPagerAdapter = new DuplicatedFragmentPagerAdapter(fragmentManager);
        mMergeCardAdapter = new MergeContactsAdapter(this, mDuplicatedContacts);
        mMergeCardAdapter.setOnItemClickListener(new MergeContactsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int type, int entryPosition, int typePosition,
                                    int positionInType) {

                // Only entry rows react; typePosition picks the group and positionInType the card
                // within it.
                if (type == MergeContactsAdapter.TYPE_ENTRY) {
                    mSelectedGroupCardID = mDuplicatedContacts.get(typePosition).get(positionInType).mID;
                    // On a single-pane layout, loadCardViewerIfExist returns false, so the whole
                    // group is copied into CardViewerActivity's static list and a read-only viewer
                    // opens at the clicked card. On a layout with the embedded viewer, the card is
                    // already shown and only the adapters are refreshed.
                    if(!loadCardViewerIfExist()) {
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        for(CardModel card: mDuplicatedContacts.get(typePosition)) {
                            CardViewerActivity.mCustomSimpleCardList.add(card);
                        }
                        Intent i = new Intent(DuplicatedContactsActivity.this,
                                CardViewerActivity.class);
                        i.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.READ_ONLY);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("click_position", positionInType);
                        startActivity(i);
                    } else {
                        mMergeCardAdapter.notifyDataSetChanged();
                        mDeleteCardAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int type, int entryPosition, int typePosition,
                                           int positionInType) {
                // Long clicks are not consumed.
                return false;
            }
        });
        // Same click handling as the merge adapter, applied to the delete adapter's rows.
        mDeleteCardAdapter = new DeleteContactsAdapter(this, mDuplicatedContacts);
        mDeleteCardAdapter.setOnItemClickListener(new DeleteContactsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int type, int entryPosition, int typePosition,
                                    int positionInType) {

                if (type == DeleteContactsAdapter.TYPE_ENTRY) {
                    mSelectedGroupCardID = mDuplicatedContacts.get(typePosition).get(positionInType).mID;
                    // Same branching as in the merge listener: embedded viewer, or a read-only
                    // CardViewerActivity over the clicked group.
                    if(!loadCardViewerIfExist()) {
                        CardViewerActivity.mCustomSimpleCardList.clear();
                        for(CardModel card: mDuplicatedContacts.get(typePosition)) {
                            CardViewerActivity.mCustomSimpleCardList.add(card);
                        }
                        Intent i = new Intent(DuplicatedContactsActivity.this,
                                CardViewerActivity.class);
                        i.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.READ_ONLY);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("click_position", positionInType);
                        startActivity(i);
                    } else {
                        mMergeCardAdapter.notifyDataSetChanged();
                        mDeleteCardAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int type, int entryPosition, int typePosition,
                                           int positionInType) {
                return false;
            }
        });

        // Binds the pager now; the tab strip and viewer detection wait for the first full-width
        // layout pass.
        loadViewerPagerAndSlidingTab();

        // Find duplicated contacts background.
        mProgressDialog = ProgressDialog.show(DuplicatedContactsActivity.this, null,
                getString(R.string.Tip_find_duplicate_message_wait), true);
        // Runs the search on its own thread; its result reaches mHandler on the UI thread.
        FindDuplicatedThread duplicatedThread = new FindDuplicatedThread();
        if (duplicatedThread != null)
            duplicatedThread.start();
    }

    /**
     * Rebinds the pager after a configuration change that the activity handles itself; each call
     * adds another page-change listener and another layout listener.
     */
    @Override
    public void onConfigurationChanged(Configuration aNewConfiguration) {
        super.onConfigurationChanged(aNewConfiguration);
        loadViewerPagerAndSlidingTab();
    }

    @Override
    public boolean onKeyDown (int aKeyCode, KeyEvent aEvent) {
        boolean result = false;

        // Hardware back clears the shared duplicate list, so a later instance starts empty until
        // its own search completes, and it returns RESULT_OK rather than RESULT_CANCELED.
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mDuplicatedContacts != null) {
                mDuplicatedContacts.clear();
            }

            setResult(RESULT_OK);
            finish();

            result = true;
        } else
            result = super.onKeyDown(aKeyCode, aEvent);

        return result;
    }

    /**
     * Merges one group. It loads each given card, keeps the first after DateComparator sorting as
     * the target, folds the other cards' field groups into it, removes the others from the card
     * and sync tables, and moves or deletes their images. It then trims each field group to a
     * fixed size, writes the overflow as text into the note, recomputes the target's display
     * fields and saves it. With an empty list or no loadable card, nothing happens; with one card,
     * nothing is removed but trimming and saving still run.
     */
    private void doMergeCards(ArrayList<String> aCardIDs) {
        ArrayList<CardModel> models = new ArrayList<CardModel>();
        for(String cardID: aCardIDs) {
            // IDs that no longer resolve to a card are skipped.
            CardModel mCard = Card.queryCompletedCard(DuplicatedContactsActivity.this, cardID);
            if(mCard != null) {
                models.add(mCard);
            }
        }

        // Merge all fields into the first card after sorting by date.
        if(models.size() > 0) {
            // The comparator decides which card survives; every other card is merged into
            // models.get(0).
            Collections.sort(models, new DateComparator());
            CardModel model = models.get(0);
            // For each image, whether the target already has it decides if a later card's file is
            // moved over or deleted. A flag turns true once a file is moved, so at most one card
            // supplies each image.
            boolean tmpFrontCardImageExist = FileUtil.isFileExists(ImageManager.getCardImagePath(model.mID, true));
            boolean tmpRearCardImageExist = FileUtil.isFileExists(ImageManager.getCardImagePath(model.mID, false));
            boolean tmpProfileImageExist = FileUtil.isFileExists(ImageManager.getProfileImagePath(model.mID));
            for(int i = 1; i < models.size(); i++) {
                CardModel mCard = models.get(i);
                if(mCard != null) {
                    // Groups 0 to 12 are appended in full; group 7 is appended last, but each list
                    // is independent, so the order does not change the result. Duplicates and
                    // empty fields are dropped later by filterEmptyOrDuplicateFields.
                    model.mNormalizedFields.get(0).addAll(mCard.mNormalizedFields.get(0));
                    model.mNormalizedFields.get(1).addAll(mCard.mNormalizedFields.get(1));
                    model.mNormalizedFields.get(2).addAll(mCard.mNormalizedFields.get(2));
                    model.mNormalizedFields.get(3).addAll(mCard.mNormalizedFields.get(3));
                    model.mNormalizedFields.get(4).addAll(mCard.mNormalizedFields.get(4));
                    model.mNormalizedFields.get(5).addAll(mCard.mNormalizedFields.get(5));
                    model.mNormalizedFields.get(6).addAll(mCard.mNormalizedFields.get(6));
                    model.mNormalizedFields.get(8).addAll(mCard.mNormalizedFields.get(8));
                    model.mNormalizedFields.get(9).addAll(mCard.mNormalizedFields.get(9));
                    model.mNormalizedFields.get(10).addAll(mCard.mNormalizedFields.get(10));
                    model.mNormalizedFields.get(11).addAll(mCard.mNormalizedFields.get(11));
                    model.mNormalizedFields.get(12).addAll(mCard.mNormalizedFields.get(12));
                    model.mNormalizedFields.get(7).addAll(mCard.mNormalizedFields.get(7));
                    // Take these fields from the other card only if the target has none.
                    if(model.mNormalizedFields.get(14).size() == 0) {
                        model.mNormalizedFields.get(14).addAll(mCard.mNormalizedFields.get(14));
                    }
                    if(model.mNormalizedFields.get(13).size() == 0) {
                        model.mNormalizedFields.get(13).addAll(mCard.mNormalizedFields.get(13));
                    }
                    // Delete Card Table.
                    Card.deleteCompletedCard(mCard.mID);
                    // Delete Sync Table.
                    Sync.deleteSyncContact(mCard.mID);
                    // Move Image file.
                    if (tmpFrontCardImageExist && tmpRearCardImageExist && tmpProfileImageExist) {
                        // When the target already has all three images, every image of this card
                        // is dropped in one call.
                        ImageManager.deleteCardAllImage(mCard.mID);
                    } else {
                        // Otherwise each image is handled on its own: it is moved to the target's
                        // path if the target lacks it, else deleted, and the cached bitmap follows
                        // its image file.
                        if (!tmpFrontCardImageExist) {
                            if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                                tmpFrontCardImageExist = true;
                                FileUtil.renameFile(ImageManager.getCardImagePath(mCard.mID, true), ImageManager.getCardImagePath(model.mID, true));
                                FileUtil.renameFile(ImageManager.getCardBitmapPath(mCard.mID, true), ImageManager.getCardBitmapPath(model.mID, true));
                            }
                        } else {
                            FileUtil.deleteFile(ImageManager.getCardImagePath(mCard.mID, true));
                            FileUtil.deleteFile(ImageManager.getCardBitmapPath(mCard.mID, true));
                        }

                        if (!tmpRearCardImageExist) {
                            if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, false))) {
                                tmpRearCardImageExist = true;
                                FileUtil.renameFile(ImageManager.getCardImagePath(mCard.mID, false), ImageManager.getCardImagePath(model.mID, false));
                                FileUtil.renameFile(ImageManager.getCardBitmapPath(mCard.mID, false), ImageManager.getCardBitmapPath(model.mID, false));
                            }
                        } else {
                            FileUtil.deleteFile(ImageManager.getCardImagePath(mCard.mID, false));
                            FileUtil.deleteFile(ImageManager.getCardBitmapPath(mCard.mID, false));
                        }

                        // The profile image has no bitmap companion here; a surplus copy goes
                        // through deleteProfileImage.
                        if (!tmpProfileImageExist) {
                            if (FileUtil.isFileExists(ImageManager.getProfileImagePath(mCard.mID))) {
                                tmpProfileImageExist = true;
                                FileUtil.renameFile(ImageManager.getProfileImagePath(mCard.mID), ImageManager.getProfileImagePath(model.mID));
                            }
                        } else {
                            ImageManager.deleteProfileImage(mCard.mID);
                        }
                        // The thumbnail is deleted only on this branch.
                        ImageManager.deleteThumbnail(mCard.mID);
                    }
                }
            }

            // Filter same field and empty field.
            CardModelManager.filterEmptyOrDuplicateFields(model.mNormalizedFields);

            // Collects text for entries beyond each group's kept count. Each group keeps a fixed
            // number of leading entries: group 0 keeps 4, group 1 keeps 16, groups 2 to 5 keep 6,
            // group 6 keeps 10, groups 7, 9, 10 and 11 keep 1, group 8 keeps 4, and group 12 keeps
            // 16. Later entries are written as "label:value" lines and then removed.
            String lMergeNote = "";
            // Group 0 keeps four entries; for each extra entry, the non-empty parts at mData
            // indexes 0, 1, 3, 5, 7 and 4 are appended under their name labels.
            if(model.mNormalizedFields.get(0).size() > 4) {
                for(int i = 4; i < model.mNormalizedFields.get(0).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(0).get(i);
                    if(cardFieldModel.mData[0] != null && cardFieldModel.mData[0].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_PrefixName) + ":" + cardFieldModel.mData[0] + "\n";
                    }
                    if(cardFieldModel.mData[1] != null && cardFieldModel.mData[1].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_FirstName) + ":" + cardFieldModel.mData[1] + "\n";
                    }
                    if(cardFieldModel.mData[3] != null && cardFieldModel.mData[3].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_LastName) + ":" + cardFieldModel.mData[3] + "\n";
                    }
                    if(cardFieldModel.mData[5] != null && cardFieldModel.mData[5].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_FirstPhoneticName) + ":" + cardFieldModel.mData[5] + "\n";
                    }
                    if(cardFieldModel.mData[7] != null && cardFieldModel.mData[7].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_LastPhoneticName) + ":" + cardFieldModel.mData[7] + "\n";
                    }
                    if(cardFieldModel.mData[4] != null && cardFieldModel.mData[4].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_SuffixName) + ":" + cardFieldModel.mData[4] + "\n";
                    }
                }
                // Removes from the end until four entries remain, rereading the size each pass.
                // With six entries, index 5 is removed, then index 4, then the size is 4 and the
                // loop stops.
                for(int i = model.mNormalizedFields.get(0).size(); i > 4; i = model.mNormalizedFields.get(0).size()) {
                    model.mNormalizedFields.get(0).remove(i - 1);
                }
            }
            // Group 1 keeps 16 entries; each extra non-empty value is labelled by its subtype as
            // the switch maps it, and any unlisted subtype gets the Other label.
            if(model.mNormalizedFields.get(1).size() > 16) {
                for(int i = 16; i < model.mNormalizedFields.get(1).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(1).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        switch(cardFieldModel.mSubtype) {
                            case 602:
                                lMergeNote += getString(R.string.Com_FieldSubType_Home) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 608:
                                lMergeNote += getString(R.string.Com_FieldSubType_HomeFax) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 603:
                                lMergeNote += getString(R.string.Com_FieldSubType_Mobile) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 611:
                                lMergeNote += getString(R.string.Com_FieldSubType_GoogleVoice) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 605:
                                lMergeNote += getString(R.string.Com_FieldSubType_IPhone) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 604:
                                lMergeNote += getString(R.string.Com_FieldSubType_Main) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 606:
                                lMergeNote += getString(R.string.Com_FieldSubType_Pager) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 607:
                                lMergeNote += getString(R.string.Com_FieldSubType_WorkFax) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 601:
                                lMergeNote += getString(R.string.Com_FieldSubType_Work) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            default:
                                lMergeNote += getString(R.string.Com_FieldSubType_Other) + ":" + cardFieldModel.mValue + "\n";
                                break;
                        }
                    }
                }
                for(int i = model.mNormalizedFields.get(1).size(); i > 16; i = model.mNormalizedFields.get(1).size()) {
                    model.mNormalizedFields.get(1).remove(i - 1);
                }
            }
            // Group 2 keeps six; subtypes 702 and 701 get the Home and Work labels, and all others
            // get Other.
            if(model.mNormalizedFields.get(2).size() > 6) {
                for(int i = 6; i < model.mNormalizedFields.get(2).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(2).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        switch(cardFieldModel.mSubtype) {
                            case 702:
                                lMergeNote += getString(R.string.Com_FieldSubType_Home) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 701:
                                lMergeNote += getString(R.string.Com_FieldSubType_Work) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            default:
                                lMergeNote += getString(R.string.Com_FieldSubType_Other) + ":" + cardFieldModel.mValue + "\n";
                                break;
                        }
                    }
                }
                for(int i = model.mNormalizedFields.get(2).size(); i > 6; i = model.mNormalizedFields.get(2).size()) {
                    model.mNormalizedFields.get(2).remove(i - 1);
                }
            }
            // Group 3 keeps six; extra entries add their mData 1, 2, 4 and 6 under the company,
            // phonetic company, department and job title labels.
            if(model.mNormalizedFields.get(3).size() > 6) {
                for(int i = 6; i < model.mNormalizedFields.get(3).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(3).get(i);
                    if(cardFieldModel.mData[1] != null && cardFieldModel.mData[1].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_CompanyName) + ":" + cardFieldModel.mData[1] + "\n";
                    }
                    if(cardFieldModel.mData[2] != null && cardFieldModel.mData[2].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_CompanyPhoneticName) + ":" + cardFieldModel.mData[2] + "\n";
                    }
                    if(cardFieldModel.mData[4] != null && cardFieldModel.mData[4].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_Department) + ":" + cardFieldModel.mData[4] + "\n";
                    }
                    if(cardFieldModel.mData[6] != null && cardFieldModel.mData[6].length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldData_JobTitle) + ":" + cardFieldModel.mData[6] + "\n";
                    }
                }
                for(int i = model.mNormalizedFields.get(3).size(); i > 6; i = model.mNormalizedFields.get(3).size()) {
                    model.mNormalizedFields.get(3).remove(i - 1);
                }
            }
            // Group 4 keeps six; extras are joined with getCombinedFullAddress and written without
            // an emptiness check, so an empty address still adds a labelled line.
            if(model.mNormalizedFields.get(4).size() > 6) {
                for(int i = 6; i < model.mNormalizedFields.get(4).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(4).get(i);
                    String lCombineAddress = CardModelManager.getCombinedFullAddress(cardFieldModel.mData);
                    switch(cardFieldModel.mSubtype) {
                        case 302:
                            lMergeNote += getString(R.string.Com_FieldSubType_Home) + ":" + lCombineAddress + "\n";
                            break;
                        case 301:
                            lMergeNote += getString(R.string.Com_FieldSubType_Work) + ":" + lCombineAddress + "\n";
                            break;
                        default:
                            lMergeNote += getString(R.string.Com_FieldSubType_Other) + ":" + lCombineAddress + "\n";
                            break;
                    }
                }
                for(int i = model.mNormalizedFields.get(4).size(); i > 6; i = model.mNormalizedFields.get(4).size()) {
                    model.mNormalizedFields.get(4).remove(i - 1);
                }
            }
            // Group 5 keeps six; extras are labelled by subtype as the switch maps them.
            if(model.mNormalizedFields.get(5).size() > 6) {
                for(int i = 6; i < model.mNormalizedFields.get(5).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(5).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        switch(cardFieldModel.mSubtype) {
                            case 809:
                                lMergeNote += getString(R.string.Com_FieldSubType_Blog) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 801:
                                lMergeNote += getString(R.string.Com_FieldSubType_Homepage) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 803:
                                lMergeNote += getString(R.string.Com_FieldSubType_Home) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 810:
                                lMergeNote += getString(R.string.Com_FieldSubType_Profile) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 802:
                                lMergeNote += getString(R.string.Com_FieldSubType_Work) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            default:
                                lMergeNote += getString(R.string.Com_FieldSubType_Other) + ":" + cardFieldModel.mValue + "\n";
                                break;
                        }
                    }
                }
                for(int i = model.mNormalizedFields.get(5).size(); i > 6; i = model.mNormalizedFields.get(5).size()) {
                    model.mNormalizedFields.get(5).remove(i - 1);
                }
            }
            // Group 6 keeps ten; extras are labelled by subtype, with Other for unlisted values.
            if(model.mNormalizedFields.get(6).size() > 10) {
                for(int i = 10; i < model.mNormalizedFields.get(6).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(6).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        switch(cardFieldModel.mSubtype) {
                            case 908:
                                lMergeNote += getString(R.string.Com_FieldSubType_AIM) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 907:
                                lMergeNote += getString(R.string.Com_FieldSubType_GoogleTalk) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 904:
                                lMergeNote += getString(R.string.Com_FieldSubType_ICQ) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 906:
                                lMergeNote += getString(R.string.Com_FieldSubType_Jabber) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 902:
                                lMergeNote += getString(R.string.Com_FieldSubType_MSN) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 905:
                                lMergeNote += getString(R.string.Com_FieldSubType_QQ) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 901:
                                lMergeNote += getString(R.string.Com_FieldSubType_Skype) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            case 903:
                                lMergeNote += getString(R.string.Com_FieldSubType_Yahoo) + ":" + cardFieldModel.mValue + "\n";
                                break;
                            default:
                                lMergeNote += getString(R.string.Com_FieldSubType_Other) + ":" + cardFieldModel.mValue + "\n";
                                break;
                        }
                    }
                }
                for(int i = model.mNormalizedFields.get(6).size(); i > 10; i = model.mNormalizedFields.get(6).size()) {
                    model.mNormalizedFields.get(6).remove(i - 1);
                }
            }
            // Group 7 keeps one entry; extras are written under the Birthday label after
            // convertViewerDateToString.
            if(model.mNormalizedFields.get(7).size() > 1) {
                for(int i = 1; i < model.mNormalizedFields.get(7).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(7).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldSubType_Birthday) + ":" + DateTimeUtil.convertViewerDateToString(cardFieldModel.mValue) + "\n";
                    }
                }
                for(int i = model.mNormalizedFields.get(7).size(); i > 1; i = model.mNormalizedFields.get(7).size()) {
                    model.mNormalizedFields.get(7).remove(i - 1);
                }
            }
            // Group 8 keeps four; subtype 1002 gets the Anniversary label and all others get
            // Other, with dates converted the same way.
            if(model.mNormalizedFields.get(8).size() > 4) {
                for(int i = 4; i < model.mNormalizedFields.get(8).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(8).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        switch(cardFieldModel.mSubtype) {
                            case 1002:
                                lMergeNote += getString(R.string.Com_FieldSubType_Anniversary) + ":" + DateTimeUtil.convertViewerDateToString(cardFieldModel.mValue) + "\n";
                                break;
                            default:
                                lMergeNote += getString(R.string.Com_FieldSubType_Other) + ":" + DateTimeUtil.convertViewerDateToString(cardFieldModel.mValue) + "\n";
                                break;
                        }
                    }
                }
                for(int i = model.mNormalizedFields.get(8).size(); i > 4; i = model.mNormalizedFields.get(8).size()) {
                    model.mNormalizedFields.get(8).remove(i - 1);
                }
            }
            // Groups 9 and 10 each keep one entry and write their extras under the Nickname and
            // Company Registration Number labels.
            if(model.mNormalizedFields.get(9).size() > 1) {
                for(int i = 1; i < model.mNormalizedFields.get(9).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(9).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldType_Nickname) + ":" + cardFieldModel.mValue + "\n";
                    }
                }
                for(int i = model.mNormalizedFields.get(9).size(); i > 1; i = model.mNormalizedFields.get(9).size()) {
                    model.mNormalizedFields.get(9).remove(i - 1);
                }
            }
            if(model.mNormalizedFields.get(10).size() > 1) {
                for(int i = 1; i < model.mNormalizedFields.get(10).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(10).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldType_CompanyRegistrationNumber) + ":" + cardFieldModel.mValue + "\n";
                    }
                }
                for(int i = model.mNormalizedFields.get(10).size(); i > 1; i = model.mNormalizedFields.get(10).size()) {
                    model.mNormalizedFields.get(10).remove(i - 1);
                }
            }
            // Group 12 keeps 16; instead of a resource string, each extra entry is labelled with
            // its own mData[0].
            if(model.mNormalizedFields.get(12).size() > 16) {
                for(int i = 16; i < model.mNormalizedFields.get(12).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(12).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        // mData[0] is Custom Label.
                        lMergeNote += cardFieldModel.mData[0] + ":" + cardFieldModel.mValue + "\n";
                    }
                }
                for(int i = model.mNormalizedFields.get(12).size(); i > 16; i = model.mNormalizedFields.get(12).size()) {
                    model.mNormalizedFields.get(12).remove(i - 1);
                }
            }
            // Group 11 is trimmed last, so its surplus entries join the collected text before that
            // text is attached to the one kept entry.
            if(model.mNormalizedFields.get(11).size() > 1) {
                for(int i = 1; i < model.mNormalizedFields.get(11).size(); i++) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(11).get(i);
                    if(cardFieldModel.mValue != null && cardFieldModel.mValue.length() > 0) {
                        lMergeNote += getString(R.string.Com_FieldType_Note) + ":" + cardFieldModel.mValue + "\n";
                    }
                }
                for(int i = model.mNormalizedFields.get(11).size(); i > 1; i = model.mNormalizedFields.get(11).size()) {
                    model.mNormalizedFields.get(11).remove(i - 1);
                }
            }

            // Runs only when some overflow was written: the text gets a dated title line and is
            // either prepended to the kept note or stored in a new note field.
            if(lMergeNote != null && lMergeNote.length() > 0) {
                String lDateString = DateTimeUtil.getNoteDate();
                lMergeNote = String.format(getString(R.string.Tip_find_duplicate_merge_title), lDateString) + "\n" + lMergeNote;
                if(model.mNormalizedFields.get(11).size() > 0) {
                    CardFieldModel cardFieldModel = model.mNormalizedFields.get(11).get(0);
                    cardFieldModel.mValue = lMergeNote + "\n" + cardFieldModel.mValue;
                } else {
                    // The new note field takes the next ID after Card.getMaxFieldID, the
                    // user-created source, order 0 and the main flag, and belongs to the target
                    // card.
                    CardFieldModel cardFieldModel = new CardFieldModel();
                    cardFieldModel.mCardID = model.mID;
                    cardFieldModel.mID = Card.getMaxFieldID() + 1;
                    cardFieldModel.mSource = CardFieldDefs.SOURCE.USER_CREATED;
                    cardFieldModel.mType = CardFieldDefs.TYPE.NOTE;
                    cardFieldModel.mOrder = 0;
                    cardFieldModel.mIsMain = true;
                    cardFieldModel.mValue = lMergeNote;
                    model.mNormalizedFields.get(11).add(cardFieldModel);
                }
            }

            //region UpdateCardModelByNormalizedFields
            if(model.mNormalizedFields.get(0).size() > 0) {
                // Display fields are recomputed from the first entry of each group, since merging
                // and trimming may have changed it.
                model.mFirstName = model.mNormalizedFields.get(0).get(0).mData[1];
                model.mLastName = model.mNormalizedFields.get(0).get(0).mData[3];
                model.mDisplayName = CardModelManager.getCombinedFullName(DuplicatedContactsActivity.this, model.mFirstName,
                    model.mNormalizedFields.get(0).get(0).mData[2], model.mLastName);
                if (model.mFirstName != null && model.mFirstName.length() > 0) {
                    CardFieldModel lCompositeNameModel = model.mNormalizedFields.get(0).get(0);

                    // When the phonetic part is empty, 0xffff is passed to doPhoneticSection in
                    // place of a phonetic character.
                    char phoneticChar = 0xffff;
                    if(lCompositeNameModel.mData[5] != null && lCompositeNameModel.mData[5].length() > 0) {
                        phoneticChar = lCompositeNameModel.mData[5].charAt(0);
                    }
                    model.mFirstNameSectionTitle = WCXF.doPhoneticSection(
                            DuplicatedContactsActivity.this, model.mFirstName.charAt(0), phoneticChar);
                }
                if (model.mLastName != null && model.mLastName.length() > 0) {
                    CardFieldModel lCompositeNameModel = model.mNormalizedFields.get(0).get(0);

                    char phoneticChar = 0xffff;
                    if(lCompositeNameModel.mData[7] != null && lCompositeNameModel.mData[7].length() > 0) {
                        phoneticChar = lCompositeNameModel.mData[7].charAt(0);
                    }
                    model.mLastNameSectionTitle = WCXF.doPhoneticSection(
                            DuplicatedContactsActivity.this,
                            model.mLastName.charAt(0), phoneticChar);
                }
            }
            // The company display text and its section come from the first company entry's
            // mData[1] and mData[2].
            if(model.mNormalizedFields.get(3).size() > 0) {
                model.mDisplayCompany = model.mNormalizedFields.get(3).get(0).mData[1];
                if (model.mDisplayCompany != null && model.mDisplayCompany.length() > 0) {
                    CardFieldModel lCompanyModel = model.mNormalizedFields.get(3).get(0);

                    char phoneticChar = 0xffff;
                    if(lCompanyModel.mData[2] != null && lCompanyModel.mData[2].length() > 0) {
                        phoneticChar = lCompanyModel.mData[2].charAt(0);
                    }
                    model.mCompanySectionTitle = WCXF.doPhoneticSection(DuplicatedContactsActivity.this, model.mDisplayCompany.charAt(0), phoneticChar);
                }
            }
            // The display address comes from getMapSearchableAddress; GPS and mReserved1 are reset
            // to "0", and mReserved2 takes mData[5].
            if(model.mNormalizedFields.get(4).size() > 0) {
                CardFieldModel lAddressModel = model.mNormalizedFields.get(4).get(0);
                model.mDisplayAddress = CardModelManager.getMapSearchableAddress(lAddressModel.mData);
                model.mDisplayGPS = String.valueOf(0);
                model.mReserved1 = String.valueOf(0);
                model.mReserved2 = lAddressModel.mData[5];
            }
            //endregion

            // Update Card Table.
            Card.updateCompletedCard(DuplicatedContactsActivity.this, model);
            // Update Sync Table.
            Sync.updateSyncContact(model.mID, false);
        }
    }

    /**
     * Asks for confirmation with merge or delete wording. OK starts HandleActionTask with the
     * mMode field rather than aMode; both hold the same value when the Done button calls this
     * method.
     */
    private void showComfirmDialog(int aMode) {
        String lMessage = getResources().getString(R.string.Tip_find_duplicate_delete_message);
        int lButtonTextResID = R.string.Com_find_duplicate_done_delete;

        if(aMode == MODE_MERGE) {
            lMessage = getResources().getString(R.string.Tip_find_duplicate_merge_message);
            lButtonTextResID = R.string.Com_find_duplicate_done_merge;
        }
        new AlertDialog.Builder(this).setMessage(lMessage)
                .setPositiveButton(lButtonTextResID, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        aDialog.dismiss();

                        HandleActionTask task = new HandleActionTask();
                        task.execute(mMode);
                    }
                }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        aDialog.dismiss();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {

                        boolean ret = true;
                        switch (aKeyCode) {
                            // Back in this dialog leaves the whole activity with RESULT_CANCELED;
                            // menu and search keys are swallowed, and other keys pass through.
                            case KeyEvent.KEYCODE_BACK:
                                aDialog.dismiss();
                                setResult(RESULT_CANCELED);
                                finish();
                                break;
                            case KeyEvent.KEYCODE_MENU:
                            case KeyEvent.KEYCODE_SEARCH:
                                break;
                            default:
                                ret = false;
                                break;
                        }

                        return ret;
                    }

                }).create().show();
    }

    /**
     * On layouts with a viewer frame, shows mSelectedGroupCardID in the embedded viewer and
     * returns true. Otherwise it does nothing and returns false, which tells the click handlers to
     * launch CardViewerActivity.
     */
    private boolean loadCardViewerIfExist() {
        boolean result = false;

        if(mIsCardViewerLayoutExist) {
            // Stays an empty CardModel when the list is empty or no card matches the selected ID.
            CardModel loadedCard = new CardModel();
            if (mDuplicatedContacts != null && mDuplicatedContacts.size() > 0 && mDuplicatedContacts.get(0) != null && mDuplicatedContacts.get(0).size() > 0) {
                // With no valid selection yet, the first card of the first group becomes the
                // default, and the record of what was shown is cleared so the viewer reloads.
                if (!StringUtil.isValid(mSelectedGroupCardID)) {
                    mSelectedGroupCardID = mDuplicatedContacts.get(0).get(0).mID;
                    mLastSelectedGroupCardID = null;
                    mLastSelectedGroupCardModifiedTime = null;
                }
                // The break only leaves the inner loop, so if an ID appears in several groups, the
                // match in the last such group wins.
                for (ArrayList<CardModel> cards : mDuplicatedContacts) {
                    for (CardModel card : cards) {
                        if (card.mID.equals(mSelectedGroupCardID)) {
                            loadedCard = card;
                            break;
                        }
                    }
                }
            } else {
                mLastSelectedGroupCardID = null;
                mLastSelectedGroupCardModifiedTime = null;
            }

            // The first call creates the fragment over a one-card list at position 0.
            if (mCardViewerPagerFragment == null) {
                CardViewerActivity.mCustomSimpleCardList.clear();
                CardViewerActivity.mCustomSimpleCardList.add(loadedCard);
                CardViewerActivity.mPagerPosition = 0;
                mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_CardViewerFragment,
                                mCardViewerPagerFragment).commit();
            } else {
                // Later calls reload only when the card ID or its modified time differs from what
                // was last shown, or when either was never recorded.
                if (!StringUtil.isValid(mLastSelectedGroupCardID) || !mLastSelectedGroupCardID.equals(loadedCard.mID)
                        || !StringUtil.isValid(mLastSelectedGroupCardModifiedTime) || !mLastSelectedGroupCardModifiedTime.equals(loadedCard.mModifiedTime)) {
                    CardViewerActivity.mCustomSimpleCardList.clear();
                    CardViewerActivity.mCustomSimpleCardList.add(loadedCard);
                    CardViewerActivity.mPagerPosition = 0;
                    mCardViewerPagerFragment.loadSimpleCardListTask(true);
                }
            }

            // Records what is now shown for the next comparison.
            mLastSelectedGroupCardID = loadedCard.mID;
            mLastSelectedGroupCardModifiedTime = loadedCard.mModifiedTime;
            result = true;
        }

        return result;
    }

    /**
     * Binds the static pager to its adapter on page 0 and, once laid out, sets up the tab strip
     * and the embedded viewer.
     */
    private void loadViewerPagerAndSlidingTab() {
        mMainViewPager = (ViewPager) findViewById(R.id.viewPager_Main);
        mMainViewPager.setAdapter(mMainFragmentPagerAdapter);
        mMainViewPager.setCurrentItem(0);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int aState) {
                /* DO NOTHING */
            }

            @Override
            public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
                // aPosition is the first page currently shown, so the mode switches to delete only
                // when page 1 fills the pager, and back to merge as soon as page 0 starts to show.
                switch (aPosition) {
                    case 0:
                        mMode = MODE_MERGE;
                        mDoneImageView.setBackgroundResource(R.drawable.selector_toolbar_button_done);
                        break;
                    case 1:
                        mMode = MODE_DELETE;
                        mDoneImageView.setBackgroundResource(R.drawable.actionbar_delete_contact);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(int aPosition) {
                /* DO NOTHING */
            }
        });
        mMainViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // onGlobalLayout may be called multiple times; remove the listener once the pager is laid out.
                        if (mMainViewPager.getWidth() == getResources().getDisplayMetrics().widthPixels) {
                            // removeOnGlobalLayoutListener exists from Jelly Bean on; older
                            // versions use removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mMainViewPager.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                mMainViewPager.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            // Each tab uses the item_duplicate_tab layout, and the strip is bound
                            // to the pager only after the pager has its full width.
                            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTab_Main);
                            mSlidingTabLayout.setCustomTabView(
                                    R.layout.item_duplicate_tab,
                                    R.id.textView_Tab);
                            mSlidingTabLayout.setViewPager(mMainViewPager);
                            mSlidingTabLayout.setDividerColors(getResources().getColor(
                                    R.color.transparent));
                            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
                                    R.color.background_slidingtab_selectedindicator));
                            mSlidingTabLayout.setBackgroundColor(getResources().getColor(
                                    R.color.background_toolbar));

                            // The viewer frame exists only in some layouts; its presence switches
                            // clicks to the embedded viewer.
                            FrameLayout frameLayoutCardViewer = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
                            mIsCardViewerLayoutExist = (frameLayoutCardViewer != null);
                            loadCardViewerIfExist();
                        }
                    }
                });
    }

    /**
     * Queries duplicate groups off the UI thread and replaces the static list with the result. It
     * sorts each group with DateComparator and the groups with NameComparator, then posts whether
     * any group was found.
     */
    public class FindDuplicatedThread extends Thread {

        FindDuplicatedThread() {}

        @Override
        public void run() {
            boolean hasDuplicatedContact = false;
            // Writes the shared static field from this thread; mHandler reads it on the UI thread
            // after the message arrives.
            mDuplicatedContacts = Card.queryDuplicatedCardList(DuplicatedContactsActivity.this);
            if (mDuplicatedContacts.size() > 0) {
                hasDuplicatedContact = true;

                for(ArrayList<CardModel> list : mDuplicatedContacts) {
                    Collections.sort(list, new DateComparator());
                }
                Collections.sort(mDuplicatedContacts, new NameComparator());
            }

            if (mHandler != null) {
                Message message = new Message();
                message.what = FIND_DUPLICATED_FINISH;
                message.obj = hasDuplicatedContact;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Non-cancelable message dialog whose text and OK behaviour depend on its tag. "not_selected"
     * asks the user to pick cards and leaves the activity open; any other tag reports that no
     * duplicates were found and finishes the activity.
     */
    public static class WarningFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle aSaveInstanceState) {
            setCancelable(false);
            int warningMsgID = R.string.Tip_find_duplicate_message_not_found_duplicate_contact;

            if(getTag() != null && getTag().equalsIgnoreCase("not_selected")) {
                warningMsgID = R.string.Tip_find_duplicate_message_not_selected_duplicate_contact;
            }
            return (new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(warningMsgID)
                    .setPositiveButton(R.string.Com_Button_OK,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface aDialog, int aWhich) {
                                    aDialog.dismiss();

                                    // RESULT_OK is set in both cases; only tags other than
                                    // "not_selected" finish the activity.
                                    getActivity().setResult(RESULT_OK);
                                    if(getTag() != null && !getTag().equalsIgnoreCase("not_selected")) {
                                        getActivity().finish();
                                    }
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                            boolean ret = true;
                            // Back, menu and search are consumed without closing the dialog, so OK
                            // is the only way out.
                            switch (aKeyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    break;
                                case KeyEvent.KEYCODE_MENU:
                                case KeyEvent.KEYCODE_SEARCH:
                                    break;
                                default:
                                    ret = false;
                                    break;
                            }
                            return ret;
                        }
                    })).create();
        }
    }

    /**
     * Runs the chosen action behind a non-cancelable progress dialog.
     */
    private class HandleActionTask extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog mActionProgressDialog;

        @Override
        protected void onPreExecute() {
            mActionProgressDialog = new ProgressDialog(DuplicatedContactsActivity.this);
            mActionProgressDialog
                    .setMessage(getString(R.string.Tip_find_duplicate_message_action_wait));
            mActionProgressDialog.setIndeterminate(true);
            mActionProgressDialog.setCancelable(false);
            mActionProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // handleAction calls run() on its Thread objects directly, so the work executes
            // synchronously on this worker thread; the return value is always 0.
            handleAction(params[0]);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (mActionProgressDialog != null) {
                mActionProgressDialog.dismiss();
            }
        }

        /**
         * Delete mode removes every checked entry from the card and sync tables along with its
         * images. Merge mode collects the checked card IDs of each group and passes them to
         * doMergeCards. Both modes broadcast the affected IDs, clear the shared list and post
         * ACTION_DUPLICATED_FINISH.
         */
        private void handleAction(int aMode) {

            if (aMode == MODE_DELETE) {
                new Thread() {

                    @Override
                    public void run() {

                        ArrayList<DeleteContactsAdapter.Item> items = mDeleteCardAdapter.getItems();
                        if (items != null) {
                            // Counts every entry row, checked or not, to size the ID array; when
                            // fewer rows are checked, the trailing slots stay null in the
                            // broadcast.
                            int size = 0;
                            // Count entry items.
                            for (DeleteContactsAdapter.Item item : items) {
                                if (item.mViewType == DeleteContactsAdapter.TYPE_ENTRY) {
                                    size++;
                                }
                            }
                            String[] deleteedCard = new String[size];
                            int index = 0;

                            for (DeleteContactsAdapter.Item item : items) {

                                if (item.mViewType == DeleteContactsAdapter.TYPE_ENTRY && ((DeleteContactsAdapter.EntryItem) item).mIsChecked) {
                                    String cardID = ((DeleteContactsAdapter.EntryItem) item).mCardID;
                                    deleteedCard[index++] = cardID;

                                    // Each checked card is removed from the card and sync tables,
                                    // and its images are deleted, one card at a time.
                                    Card.deleteCompletedCard(cardID);
                                    Sync.deleteSyncContact(cardID);
                                    ImageManager.deleteCardAllImage(cardID);
                                }
                            }

                            // Send receiver to refresh.
                            Intent i = new Intent();
                            // Receivers get the deleted IDs under the card_deleted extra.
                            i.setAction("com.zenvetia.update");
                            i.putExtra("card_deleted", deleteedCard);
                            sendBroadcast(i);
                        }

                        if (mDuplicatedContacts != null) {
                            mDuplicatedContacts.clear();
                        }
                        mActionHandler.sendEmptyMessage(ACTION_DUPLICATED_FINISH);
                    }
                }.run();
            }
            else {
                new Thread() {

                    @Override
                    public void run() {

                        ArrayList<MergeContactsAdapter.Item> items = mMergeCardAdapter.getItems();
                        if (items != null) {
                            // The first pass counts the cards in all groups whose ID matches a
                            // checked entry, ignoring case, and the break counts each card once.
                            // For example, groups [A,B] and [C,D] with A, B and D checked give 3.
                            int size = 0;
                            // Get merged items number.
                            for (ArrayList<CardModel> cards : mDuplicatedContacts) {
                                for (CardModel model : cards) {
                                    for (MergeContactsAdapter.Item item : items) {
                                        if (item.mViewType == MergeContactsAdapter.TYPE_ENTRY && ((MergeContactsAdapter.EntryItem) item).mIsChecked) {
                                            String cardID = ((MergeContactsAdapter.EntryItem) item).mCardID;
                                            if (model.mID.equalsIgnoreCase(cardID)) {
                                                size++;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            String[] mergedCard = new String[size];
                            int index = 0;
                            ArrayList<String> selectedCardIDs = new ArrayList<String>();

                            // Merge all cards.
                            for (ArrayList<CardModel> cards : mDuplicatedContacts) {
                                // The second pass rebuilds the checked IDs for each group and
                                // merges them. A group with no checked card gives an empty list,
                                // which doMergeCards ignores; a group with one checked card is
                                // only trimmed and saved.
                                selectedCardIDs.clear();
                                for (CardModel model : cards) {
                                    for (MergeContactsAdapter.Item item : items) {
                                        if (item.mViewType == MergeContactsAdapter.TYPE_ENTRY && ((MergeContactsAdapter.EntryItem) item).mIsChecked) {
                                            String cardID = ((MergeContactsAdapter.EntryItem) item).mCardID;
                                            if (model.mID.equalsIgnoreCase(cardID)) {
                                                selectedCardIDs.add(model.mID);
                                                // The broadcast list includes the surviving target
                                                // card as well as the cards merged into it.
                                                mergedCard[index++] = cardID;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Merge field data.
                                doMergeCards(selectedCardIDs);
                            }

                            // Send receiver to refresh.
                            Intent i = new Intent();
                            i.setAction("com.zenvetia.update");
                            // Receivers get every checked ID under the card_modified extra.
                            i.putExtra("card_modified", mergedCard);
                            sendBroadcast(i);
                        }

                        // Clears the shared list before the finish message, so a later instance
                        // starts from an empty list.
                        if (mDuplicatedContacts != null) {
                            mDuplicatedContacts.clear();
                        }
                        mActionHandler.sendEmptyMessage(ACTION_DUPLICATED_FINISH);
                    }
                }.run();
            }
        }
    }
}
