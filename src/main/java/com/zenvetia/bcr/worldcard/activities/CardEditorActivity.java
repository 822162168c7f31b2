/*
 * Runs the card editor screen. onCreate builds a new card or loads an existing one into the static
 * mCard, using the edit mode from the launching intent or from saved state, and then attaches a
 * CardEditorFragment. Results from child screens change mCard and set two dirty flags,
 * mIsContentsEdited and mIsImageEdited. On back, finishAsking uses those flags, whether the card
 * is new and whether it is empty to choose between deleting, discarding, reporting an image-only
 * change or asking to save. Saving runs SaveCardTask on a pool thread, which writes the card, may
 * export it to device contacts, broadcasts the card ID and finishes the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardEditorFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;

/**
 * The card being edited lives in the static mCard, so it outlives a recreation of this activity
 * within the same process. onCreate relies on this when it compares mCard.mID with the restored ID
 * to decide whether to keep the in-memory model with its unsaved edits or rebuild it.
 */
public class CardEditorActivity extends FragmentActivity {
    /**
     * Writes mCard to the database on a pool thread behind a spinner that the user cannot dismiss.
     * Its onPostExecute always closes the activity with RESULT_OK, so start it only after the
     * card's fields and groups are in their final state.
     */
    public class SaveCardTask extends AsyncTask<Void, Integer, Object> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog can be built and shown here
            // before the background work starts.
            mProgressDialog = new ProgressDialog(CardEditorActivity.this);
            // Not cancelable, so the user cannot dismiss the spinner and touch the editor while
            // the database writes are still running.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Brings favorite membership in line with the static mIsFavorites: it is removed when
            // the card is a favorite but the flag is false, added when the card is not a favorite
            // but the flag is true, and left alone otherwise. This runs before the insert or
            // update, so the written groups include the change.
            if (CardModelManager.isFavorite(mCard.mGroups)) {
                if (!mIsFavorites) CardModelManager.removeFavorite(mCard.mGroups);
            }else if(mIsFavorites) {
                CardModelManager.addFavorite(mCard.mGroups);
            }
            // New cards are inserted and get a fresh sync record. Existing cards are updated, and
            // their sync record is updated with false instead.
            if (mIsNewCard) {
                // DB: add new card.
                DBManager.mCard.insertCompletedCard(CardEditorActivity.this, mCard, false, true, false);

                // DB: Sync:add new Sync recored.
                DBManager.mSync.insertSyncContact(mCard.mID);
            } else {
                // DB: update exist card.
                DBManager.mCard.updateCompletedCard(CardEditorActivity.this, mCard);

                // DB: Set Sync.
                DBManager.mSync.updateSyncContact(mCard.mID, false);
            }

            // Export current contact to device contact list.
            if (AppPreferenceManager.getExportToContact(CardEditorActivity.this)) {
                // exportContact takes a list of IDs, so this card's ID is wrapped in a one-element
                // list.
                ArrayList<String> saveCardID = new ArrayList<String>();
                saveCardID.add(mCard.mID);
                String getAccountName = AppPreferenceManager.getInstance().getTargetAccountName(CardEditorActivity.this);
                // An empty target account name selects a local export, and any other name exports
                // into that account.
                boolean aIsLocal = getAccountName.length() == 0;
                int result = Contact_IO.exportContact(CardEditorActivity.this, saveCardID, null, aIsLocal);
                // A non-negative return is taken as the raw contact ID and stored both on the
                // model and in the card row. A negative return leaves the previous mRawContactID
                // unchanged.
                if (result >= 0) {
                    mCard.mRawContactID = String.valueOf(result);
                    DBManager.mCard.updateCardRawContactID(mCard.mID, mCard.mRawContactID);
                }
            }

            // Receivers of "com.zenvetia.update" get a one-element card_modified array holding
            // this card's ID. finishAsking sends the same action with card_deleted when it deletes
            // a card.
            String[] modifiedCard = {mCard.mID};
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("card_modified", modifiedCard);
            sendBroadcast(intent);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The dialog is only dismissed if it is still showing, which avoids a second dismiss
            // on a dialog that is already gone.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            }

            String[] modifiedCategory = new String[mCard.mGroups.size()];
            int index = 0;
            for (GroupModel group : mCard.mGroups) {
                modifiedCategory[index++] = String.valueOf(group.mID);
            }

            // Clears the flag that finishSaving set, so onKeyDown stops treating the back key as
            // pressed during a save.
            mIsSaving = false;

            Toast.makeText(CardEditorActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();

            // The result is set before finish, so the caller's onActivityResult receives
            // RESULT_OK.
            setResult(RESULT_OK);
            CardEditorActivity.this.finish();

            super.onPostExecute(o);
        }

    }

    /**
     * Extra keys read in onCreate on a fresh launch: the card ID, a CARD_EDIT_MODE value, one
     * serialized PARSER_PARAM per card side, and a string copied into field list 11 of a new card
     * when that list is empty.
     */
    public static final String INTENT_ID_CARD_ID = "card_id";
    public static final String INTENT_ID_NEW_MODE = "new_mode";
    public static final String INTENT_ID_PARSER_PARAM_FRONT = "parser_param_front";
    public static final String INTENT_ID_PARSER_PARAM_REAR = "parser_param_rear";
    public static final String INTENT_ID_E_SIGNATURE_STRING = "e_signature_string";
    /**
     * Set to true in the result intent only when the user confirms deleting an empty existing card
     * in finishAsking.
     */
    public static final String INTENT_ID_RETURN_TO_MAIN = "return_to_main";
    /**
     * Base name of a jpg under FileManager.TEMP_PATH. It holds the intermediate copy of a picked
     * image and is deleted when image results come back or when a child screen returns anything
     * other than RESULT_OK.
     */
    public static final String TEMP_IMAGE_NAME = "temp_image";
    public static final int REQUEST_CODE_EDITOR = 9002;
    /**
     * Static and shared. It is set by onCreate for the new-card and stored-card modes, while
     * VCARD_CONTACT and RE_RECOGNIZE_CONTACT use whatever model is already in it.
     */
    public static CardModel mCard;
    private ParserUtil.PARSER_PARAM mParserParamFront;
    private ParserUtil.PARSER_PARAM mParserParamRear;
    private String mCardID;
    /**
     * True for the NEW_CONTACT, EXPORT_CONTACT and VCARD_CONTACT modes. It selects insert or
     * update in SaveCardTask and decides which branch finishAsking takes.
     */
    private boolean mIsNewCard;
    // Is edited editor contents that cause is need to save a revision.
    public boolean mIsContentsEdited;
    // Is edited card image.
    public boolean mIsImageEdited;
    private CardEditorFragment mCardEditorFragment;
    /**
     * Public and set to true only for the new-card modes in onCreate. It is saved and restored
     * with the instance state.
     */
    public boolean mToFocusFirstNameIfNull;
    /**
     * Read from the intent or the saved state, then passed to the fragment through setEditMode.
     */
    private int mEditMode = CARD_EDIT_MODE.GENERAL;
    /**
     * Static, reset to false in every onCreate and not saved in the instance state. SaveCardTask
     * adds or removes favorite membership according to its value at save time, so anything that
     * sets it must do so after onCreate.
     */
    public static boolean mIsFavorites = false;
    /**
     * True from finishSaving until SaveCardTask's onPostExecute runs. While it is true, the back
     * key does not open finishAsking.
     */
    private boolean mIsSaving = false;
    /**
     * Stays empty until a result with request code 1000 arrives or ChangeImageTask runs. Each of
     * those first deletes any old file at the path.
     */
    private String mTempImagePath = "";

    /**
     * In onCreate, NEW_CONTACT, EXPORT_CONTACT and VCARD_CONTACT start a new card, and
     * RE_RECOGNIZE_CONTACT reloads batch fields into the existing mCard. Every other value,
     * including GENERAL and UNVERIFIED, loads a stored card by ID.
     */
    public static final class CARD_EDIT_MODE {
        public static final int GENERAL = 0;
        public static final int UNVERIFIED = 1;
        public static final int NEW_CONTACT = 2;
        public static final int EXPORT_CONTACT = 3;
        public static final int VCARD_CONTACT = 4;
        public static final int RE_RECOGNIZE_CONTACT = 5;
    }

    /**
     * Values for mFileExplorerResultType. ChangeImageTask uses them to decide whether a picked
     * file becomes the profile image, the front image or the rear image.
     */
    public static final class FILE_EXPLORER_RESULT_TYPE {
        public static final int PROFILE = 0;
        public static final int FRONT_IMAGE = 1;
        public static final int REAR_IMAGE = 2;
    }

    /**
     * Public static and read by ChangeImageTask in both doInBackground and onPostExecute.
     * doInBackground may change it from REAR_IMAGE to FRONT_IMAGE, and onPostExecute then sees the
     * new value.
     */
    public static int mFileExplorerResultType;

    /**
     * mCard is static and not written here, nor are mIsFavorites and mIsSaving. On recreation the
     * card is rebuilt or reloaded from the saved ID and mode, unless mCard still holds that card.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each key matches the name onCreate uses to read the value back when savedInstanceState
        // is not null.
        outState.putString("mCardID", mCardID);
        outState.putInt("mEditMode", mEditMode);
        // Stored with putSerializable and cast back in onCreate, so PARSER_PARAM must stay
        // Serializable.
        outState.putSerializable("mParserParamFront", mParserParamFront);
        outState.putSerializable("mParserParamRear", mParserParamRear);
        outState.putBoolean("mIsNewCard", mIsNewCard);
        outState.putBoolean("mIsContentsEdited", mIsContentsEdited);
        outState.putBoolean("mIsImageEdited", mIsImageEdited);
        outState.putBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardeditor);

        // Every field starts from a known default, including the static mIsFavorites. Values
        // missing from the intent or bundle then fall back to these defaults, such as GENERAL for
        // the mode.
        mCardID = null;
        mEditMode = CARD_EDIT_MODE.GENERAL;
        mParserParamFront = null;
        mParserParamRear = null;
        mIsNewCard = false;
        mIsContentsEdited = false;
        mIsImageEdited = false;
        mToFocusFirstNameIfNull = false;
        mIsFavorites = false;

        // A null bundle means a fresh launch, so state comes from the intent. Otherwise the
        // activity is being recreated, and state comes from the bundle plus whatever is still in
        // the static mCard.
        if (savedInstanceState == null) {
            // Called from another Activity.
            if (getIntent() != null) {
                mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
                // If the mode extra is missing, the mode stays GENERAL and the card is loaded from
                // the database by ID.
                mEditMode = getIntent().getIntExtra(INTENT_ID_NEW_MODE, mEditMode);
                mParserParamFront = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(INTENT_ID_PARSER_PARAM_FRONT);
                mParserParamRear = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(INTENT_ID_PARSER_PARAM_REAR);

                // The default label is listed first, but Java still tries the case labels first,
                // so default only catches modes without a case of their own.
                switch (mEditMode) {
                    default: {
                        mIsNewCard = false;
                        mIsContentsEdited = false;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = false;

                        // When data unable load card data, close the activity.
                        if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                            mCard = DBManager.mCard.queryCompletedCard(CardEditorActivity.this, mCardID);
                            // Batch fields are loaded into the card after the completed card is
                            // read, so they apply to the fresh model.
                            DBManager.mBatch.querytBatchCardField(CardEditorActivity.this.mCard);
                        } else {
                            Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                            CardEditorActivity.this.finish();
                            return;
                        }
                        break;
                    }
                    case CARD_EDIT_MODE.NEW_CONTACT:
                    case CARD_EDIT_MODE.EXPORT_CONTACT:
                    case CARD_EDIT_MODE.VCARD_CONTACT: {
                        mIsNewCard = true;
                        mIsContentsEdited = false;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = true;

                        // VCARD_CONTACT skips the construction below and keeps whatever mCard
                        // already holds. The filtering and flag logic after this block then runs
                        // on that existing model.
                        if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {
                            // New a instance of CardModel, and parse data of recognition.
                            mCard = new CardModel();

                            // A non-empty ID from the intent is reused. Otherwise createUniqueID
                            // is called with 10, and the new ID becomes both mCardID and the card
                            // ID.
                            if (mCardID == null || mCardID.length() == 0)
                                mCardID = CardModelManager.createUniqueID(10);
                            mCard.mID = mCardID;

                            // The current time is formatted with literal T and Z separators and
                            // used as both the created time and the recognized time.
                            String createdTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            mCard.mCreatedTime = createdTime;
                            mCard.mRecognizedTime = createdTime;
                            // The recognition language is stored as the decimal string of
                            // mRecogLang, so a value of 3 becomes "3". Each side is only set when
                            // its parameters exist.
                            if (mParserParamFront != null)
                                mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                            if (mParserParamRear != null)
                                mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);

                            // A new card starts in exactly one group, MainActivity.mGroupID,
                            // except that a value of 1 is replaced by 100. For example, mGroupID 7
                            // gives group 7, and mGroupID 1 gives group 100.
                            GroupModel groupModel = new GroupModel();
                            if (MainActivity.mGroupID == 1)
                                groupModel.mID = 100;
                            else groupModel.mID = MainActivity.mGroupID;
                            mCard.mGroups.add(groupModel);

                            // The front result is parsed first and the rear result second, both
                            // into the same mCard, so fields from the two sides add up. A null or
                            // empty result array is skipped.
                            if (mParserParamFront != null) {
                                if (mParserParamFront.mResult != null && mParserParamFront.mResult.length > 0) {
                                    ParserUtil.parseKernelResult(CardEditorActivity.this, mCard, mParserParamFront.mResult, mParserParamFront);
                                }
                            }
                            if (mParserParamRear != null) {
                                if (mParserParamRear.mResult != null && mParserParamRear.mResult.length > 0) {
                                    ParserUtil.parseKernelResult(CardEditorActivity.this, mCard, mParserParamRear.mResult, mParserParamRear);
                                }
                            }

                            // The signature string is only written when field list 11 is still
                            // empty after parsing. A value recognized from the card is never
                            // overwritten.
                            if (getIntent().hasExtra(INTENT_ID_E_SIGNATURE_STRING)) {
                                if (mCard.mNormalizedFields.get(11).size() == 0) {
                                    mCard.mNormalizedFields.get(11).add(CardModelManager.createDefaultNormalizedField(11));
                                    mCard.mNormalizedFields.get(11).get(0).mValue = getIntent().getStringExtra(INTENT_ID_E_SIGNATURE_STRING);
                                }
                            }
                        }
                        // The null check covers VCARD_CONTACT, where no model was built here.
                        // Empty or duplicate fields are removed first, and then the dirty flags
                        // are derived: an existing front image file sets both flags, a non-empty
                        // card sets only the contents flag, and an empty card without an image
                        // leaves both false, so backing out discards it without a prompt.
                        if (mCard != null) {
                            CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);
                            if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                                mIsImageEdited = true;
                                mIsContentsEdited = true;
                            } else {
                                if (!CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
                                    mIsImageEdited = false;
                                    mIsContentsEdited = true;
                                } else {
                                    mIsImageEdited = false;
                                    mIsContentsEdited = false;
                                }
                            }
                        }

                        break;
                    }
                    // Expects mCard to already hold the card. It only reloads batch fields and
                    // marks the contents as edited, so leaving the screen asks whether to save.
                    case CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT: {
                        mIsNewCard = false;
                        mIsContentsEdited = true;
                        mIsImageEdited = false;
                        mToFocusFirstNameIfNull = false;
                        DBManager.mBatch.querytBatchCardField(CardEditorActivity.this.mCard);
                        break;
                    }
                }
            }
        } else {
            // Recover instance state.
            mCardID = savedInstanceState.getString("mCardID", mCardID);
            mEditMode = savedInstanceState.getInt("mEditMode", mEditMode);
            mParserParamFront = (ParserUtil.PARSER_PARAM) savedInstanceState.getSerializable("mParserParamFront");
            mParserParamRear = (ParserUtil.PARSER_PARAM) savedInstanceState.getSerializable("mParserParamRear");
            mIsNewCard = savedInstanceState.getBoolean("mIsNewCard", mIsNewCard);
            mIsContentsEdited = savedInstanceState.getBoolean("mIsContentsEdited", mIsContentsEdited);
            mIsImageEdited = savedInstanceState.getBoolean("mIsImageEdited", mIsImageEdited);
            mToFocusFirstNameIfNull = savedInstanceState.getBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);

            switch (mEditMode) {
                case CARD_EDIT_MODE.NEW_CONTACT:
                case CARD_EDIT_MODE.EXPORT_CONTACT:
                case CARD_EDIT_MODE.VCARD_CONTACT: {
                    // A new model is built only when the mode is not VCARD_CONTACT and the static
                    // mCard is missing or belongs to another ID. If the process survived, for
                    // example across a rotation, mCard.mID equals mCardID and the edited model is
                    // kept.
                    if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT
                            && (mCard == null || mCardID == null || !mCardID.equals(mCard.mID))) {
                        // New a instance of CardModel, and parse data of recognition.
                        mCard = new CardModel();

                        if (mCardID == null || mCardID.length() == 0)
                            mCardID = CardModelManager.createUniqueID(10);
                        mCard.mID = mCardID;

                        String createdTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
                                "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        mCard.mCreatedTime = createdTime;
                        mCard.mRecognizedTime = createdTime;
                        if (mParserParamFront != null)
                            mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                        if (mParserParamRear != null)
                            mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);

                        GroupModel groupModel = new GroupModel();
                        if (MainActivity.mGroupID == 1)
                            groupModel.mID = 100;
                        else groupModel.mID = MainActivity.mGroupID;
                        mCard.mGroups.add(groupModel);

                        if (mParserParamFront != null) {
                            if (mParserParamFront.mResult != null && mParserParamFront.mResult.length > 0) {
                                ParserUtil.parseKernelResult(CardEditorActivity.this, mCard, mParserParamFront.mResult, mParserParamFront);
                            }
                        }
                        if (mParserParamRear != null) {
                            if (mParserParamRear.mResult != null && mParserParamRear.mResult.length > 0) {
                                ParserUtil.parseKernelResult(CardEditorActivity.this, mCard, mParserParamRear.mResult, mParserParamRear);
                            }
                        }

                        // getIntent still returns the intent that started the activity after
                        // recreation, so the signature extra is still available here.
                        if (getIntent().hasExtra(INTENT_ID_E_SIGNATURE_STRING)) {
                            if (mCard.mNormalizedFields.get(11).size() == 0) {
                                mCard.mNormalizedFields.get(11).add(CardModelManager.createDefaultNormalizedField(11));
                                mCard.mNormalizedFields.get(11).get(0).mValue = getIntent().getStringExtra(INTENT_ID_E_SIGNATURE_STRING);
                            }
                        }
                    }
                    // The dirty flags are recomputed from the model and the image file, which
                    // overrides the values just restored from the bundle.
                    if (mCard != null) {
                        CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);
                        if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                            mIsImageEdited = true;
                            mIsContentsEdited = true;
                        } else {
                            if (!CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
                                mIsImageEdited = false;
                                mIsContentsEdited = true;
                            } else {
                                mIsImageEdited = false;
                                mIsContentsEdited = false;
                            }
                        }
                    }
                    break;
                }
                case CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT: {
                    // Runs on every recreation in this mode, reloading batch fields into the
                    // existing static model.
                    DBManager.mBatch.querytBatchCardField(CardEditorActivity.this.mCard);
                    break;
                }
                // As on a fresh launch, a missing card row closes the activity. An existing card
                // is only reloaded when mCard is empty or holds another ID, so unsaved edits
                // survive recreation.
                default: {
                    // When data unable load card data, close the activity.
                    if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                        if (mCard == null || !mCardID.equals(mCard.mID)) {
                            mCard = DBManager.mCard.queryCompletedCard(CardEditorActivity.this, mCardID);
                            DBManager.mBatch.querytBatchCardField(CardEditorActivity.this.mCard);
                        }
                    } else {
                        Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                        CardEditorActivity.this.finish();
                        return;
                    }
                    break;
                }
            }
        }

        // Prepare Fragment.
        mCardEditorFragment = (CardEditorFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_CardEditorFragment);
        if (mCardEditorFragment == null) {
            mCardEditorFragment = CardEditorFragment.newInstance();
            mCardEditorFragment.setEditMode(mEditMode);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardEditorFragment
                    , mCardEditorFragment).commit();
        } else {
            mCardEditorFragment.setEditMode(mEditMode);
        }
    }

    /**
     * Called instead of a restart for configuration changes the activity declares it handles. The
     * card image is redrawn for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCardEditorFragment != null) mCardEditorFragment.refreshCardImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outer switch is on resultCode. Any result other than RESULT_OK only deletes the temp
        // image.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    // Rebuilds the group list from scratch. Group 2 is kept if isFavorite reports
                    // true for the current groups, group 3 is kept if isUnverified does, and then
                    // each picked ID follows, each with its name filled in by updateGroupName. For
                    // example, with isFavorite true and a pick of [5, 8], the list becomes 2, 5,
                    // 8.
                    case CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER: {
                        if (data != null && data.hasExtra("category_id_list")) {
                            mIsContentsEdited = true;
                            ArrayList<GroupModel> toInsertCategoryList = new ArrayList<GroupModel>();
                            if (CardModelManager.isFavorite(mCard.mGroups)) {
                                GroupModel newGroup = new GroupModel();
                                newGroup.mID = 2;
                                GroupManager.updateGroupName(CardEditorActivity.this, newGroup);
                                toInsertCategoryList.add(newGroup);
                            }
                            if (CardModelManager.isUnverified(mCard.mGroups)) {

                                GroupModel newGroup = new GroupModel();
                                newGroup.mID = 3;
                                GroupManager.updateGroupName(CardEditorActivity.this, newGroup);
                                toInsertCategoryList.add(newGroup);
                            }
                            ArrayList<Integer> categoryIDList = data.getIntegerArrayListExtra("category_id_list");
                            for (int categoryID : categoryIDList) {
                                GroupModel newGroup = new GroupModel();
                                newGroup.mID = categoryID;
                                GroupManager.updateGroupName(CardEditorActivity.this, newGroup);
                                toInsertCategoryList.add(newGroup);
                            }

                            // The list is only cleared after the replacement is built, because
                            // isFavorite and isUnverified must read the old groups.
                            mCard.mGroups.clear();
                            mCard.mGroups.addAll(toInsertCategoryList);

                            // The field layouts are reloaded so the editor shows the new groups.
                            if (mCardEditorFragment != null) mCardEditorFragment.loadFieldListLayouts();
                        }
                        break;
                    }
                    // The note goes into the first entry of field list 11, and a default entry is
                    // created first if the list is empty.
                    case NoteActivity.REQUEST_CODE_NOTE: {
                        String noteContent = data.getExtras().getString("note_content");
                        if (mCard.mNormalizedFields.get(11).size() == 0) {
                            mCard.mNormalizedFields.get(11).add(CardModelManager.createDefaultNormalizedField(11));
                        }
                        mCard.mNormalizedFields.get(11).get(0).mValue = noteContent;
                        mIsContentsEdited = true;
                        break;
                    }
                    // Request code 1000 is the one this activity uses when it starts
                    // ImageProcessMain, both for camera crops and in ChangeImageTask. The temp
                    // file and the thumbnail are deleted whatever the judge code is.
                    case 1000: {
                        if (data != null && data.hasExtra("JUDGE_CODE_ID")) {
                            int judgeID = data.getExtras().getInt("JUDGE_CODE_ID");
                            mTempImagePath = FileManager.TEMP_PATH + TEMP_IMAGE_NAME + ".jpg";
                            FileUtil.deleteFile(mTempImagePath);
                            ImageManager.deleteThumbnail(mCard.mID);
                            switch (judgeID) {
                                // For judge code 0, the sync state and modified time are updated,
                                // the profile frame is redrawn and the image is counted as edited.
                                case 0: {
                                    // DB: Set Sync.
                                    DBManager.mSync.updateSyncContact(mCardID, true);

                                    updateModifiedAttribute(false);

                                    if (mCardEditorFragment != null) mCardEditorFragment.refreshProfileFrame();

                                    mIsImageEdited = true;
                                    break;
                                }
                                // For these judge codes, only the temp file is deleted, again.
                                case 1:
                                case 2:
                                case 4:
                                case 5:
                                case 6: {
                                    FileUtil.deleteFile(mTempImagePath);
                                    break;
                                }
                                // For judge code 3, the result carries a recognized char array. It
                                // is parsed into the current card with freshly built parser
                                // parameters, using the language, side and selected field extras.
                                case 3: {
                                    char[] result = data.getExtras().getCharArray("IDENT_RESULT");
                                    if (result != null && result.length > 0) {
                                        int result_status;
                                        byte language = data.getExtras().getByte("LANGUAGE");
                                        int cardDirection = data.getExtras().getInt("CARD_DIRECTIONT");
                                        int selectedFieldType = data.getExtras().getInt("FILED");
                                        ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                                        parserParam.mUILanguage = VersionManager.getUILanguage(CardEditorActivity.this);
                                        // CARD_DIRECTIONT equal to 1 maps to card side 1. Any
                                        // other value, including a missing extra, maps to side 0.
                                        if (cardDirection == 1) {
                                            parserParam.mCardSide = 1;
                                        } else {
                                            parserParam.mCardSide = 0;
                                        }
                                        parserParam.mCardType = 1;
                                        parserParam.mRecogLang = language;
                                        parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(CardEditorActivity.this);
                                        parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(CardEditorActivity.this);
                                        // The parse status decides the feedback: -3 shows the
                                        // field-limit toast, 0 moves the editor focus, and every
                                        // other status shows the recognition-failed toast.
                                        result_status = ParserUtil.parseKernelResult(CardEditorActivity.this, CardEditorActivity.mCard, result, parserParam);
                                        switch (result_status) {
                                            case -3: {
                                                Toast.makeText(CardEditorActivity.this, R.string.Tip_ReachFieldSizeLimitation, Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                            case 0: {
                                                if (mCardEditorFragment != null) {
                                                    // The selected field maps to a CardFieldDefs type
                                                    // and to the last index of that type's field list.
                                                    // For example, FILED 7 with two email entries
                                                    // focuses EMAIL at index 1. Codes 1 to 3 share list
                                                    // 3, codes 4 to 6 share list 1, and an unknown code
                                                    // keeps NONE with index 0.
                                                    int fieldType = CardFieldDefs.TYPE.NONE;
                                                    int indexOfFieldToFocus = 0;
                                                    switch (selectedFieldType) {
                                                        case 0:
                                                            fieldType = CardFieldDefs.TYPE.NAME;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(0).size() - 1;
                                                            break;
                                                        case 1:
                                                            fieldType = CardFieldDefs.TYPE.ORGANIZATION;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(3).size() - 1;
                                                            break;
                                                        case 2:
                                                            fieldType = CardFieldDefs.TYPE.DEPARTMENT;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(3).size() - 1;
                                                            break;
                                                        case 3:
                                                            fieldType = CardFieldDefs.TYPE.JOB_TITLE;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(3).size() - 1;
                                                            break;
                                                        case 4:
                                                        case 5:
                                                        case 6:
                                                            fieldType = CardFieldDefs.TYPE.PHONE;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(1).size() - 1;
                                                            break;
                                                        case 7:
                                                            fieldType = CardFieldDefs.TYPE.EMAIL;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(2).size() - 1;
                                                            break;
                                                        case 8:
                                                            fieldType = CardFieldDefs.TYPE.WEB;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(5).size() - 1;
                                                            break;
                                                        case 9:
                                                            fieldType = CardFieldDefs.TYPE.ADDRESS;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(4).size() - 1;
                                                            break;
                                                        case 10:
                                                            fieldType = CardFieldDefs.TYPE.INSTANT_MESSAGE;
                                                            indexOfFieldToFocus = mCard.mNormalizedFields.get(6).size() - 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // The focus target is assigned before
                                                    // loadFieldListLayouts is called.
                                                    mCardEditorFragment.mTypeToFocus = fieldType;
                                                    mCardEditorFragment.mIndexOfFieldToFocus = indexOfFieldToFocus;
                                                    mCardEditorFragment.loadFieldListLayouts();
                                                }
                                                mIsContentsEdited = true;
                                                break;
                                            }
                                            default: {
                                                Toast.makeText(CardEditorActivity.this, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Only the first selected path is used, because ChangeImageTask reads
                    // params[0]. Nothing runs when the selection is empty.
                    case 2000 : {
                        if (data != null && data.getExtras() != null) {
                            FEResult result = (FEResult) data.getSerializableExtra("FERESULT");
                            String[] selectedPaths = result.mAllPath;
                            if (selectedPaths != null && selectedPaths.length > 0) {
                                // Running on the thread pool keeps this task from waiting behind
                                // other AsyncTasks on the default serial executor.
                                new ChangeImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedPaths);
                            }
                        }
                        break;
                    }
                    // Handled only when JUDGE_CODE_ID is 0. The thumbnail is deleted first, and
                    // then the image is routed according to result_camera_mode.
                    case 2003: {
                        if (data != null && data.hasExtra("JUDGE_CODE_ID") && (data.getExtras().getInt("JUDGE_CODE_ID") == 0)) {
                            ImageManager.deleteThumbnail(mCard.mID);
                            if (mCardEditorFragment != null) {
                                int camera_mode = data.getExtras().getInt("result_camera_mode");
                                String getImagePath = data.getExtras().getString("result_image_path");
                                // Mode 2 sends the returned image to ImageProcessMain, with the
                                // profile image path as the target. The outcome comes back under
                                // request code 1000.
                                if (camera_mode == 2) {
                                    ArrayList<String> pathsCrop = new ArrayList<String>();
                                    pathsCrop.add(getImagePath);
                                    pathsCrop.add(ImageManager.getProfileImagePath(mCard.mID));
                                    ImageProcessPref imageProcessPref = new ImageProcessPref(pathsCrop, 1, getApplicationInfo().dataDir + File.separator);

                                    Bundle bundleCrop = new Bundle();
                                    bundleCrop.putSerializable("ImageProcessPref", imageProcessPref);
                                    Intent intentCrop = new Intent();
                                    intentCrop.putExtras(bundleCrop);
                                    intentCrop.setClass(this, ImageProcessMain.class);
                                    startActivityForResult(intentCrop, 1000);
                                } else if (camera_mode == 3) {
                                    // In mode 3 the file name decides the side: a path ending in
                                    // "Front.jpg" is the front, and any other path is the rear.
                                    // Fields tied to that side's image are removed.
                                    if (getImagePath.endsWith("Front.jpg")) {
                                        CardModelManager.removeRectFields(mCard.mNormalizedFields, true);
                                        mCardEditorFragment.mIsFrontImage = true;
                                    } else {
                                        mCardEditorFragment.mIsFrontImage = false;
                                        CardModelManager.removeRectFields(mCard.mNormalizedFields, false);

                                        // Although card can only with back image, but we need to move the image to front.
                                        String imagePath = ImageManager.getCardImagePath(mCard.mID, true);
                                        if (!FileUtil.isFileExists(imagePath)) {
                                            mCardEditorFragment.mIsFrontImage = true;
                                            FileUtil.renameFile(ImageManager.getCardImagePath(mCard.mID, false), imagePath);
                                        }
                                    }

                                    updateModifiedAttribute(false);

                                    if (mCardEditorFragment != null) mCardEditorFragment.refreshCardImage();

                                    // DB: Set Sync.
                                    DBManager.mSync.updateSyncContactImage(mCardID, true);
                                    DBManager.mSync.updateSyncContactImage(mCardID, false);
                                }
                            }
                            // Set for every result with judge code 0, whatever the camera mode
                            // was.
                            mIsImageEdited = true;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                FileUtil.deleteFile(mTempImagePath);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key is consumed, which is the default unless another branch below says
        // otherwise.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Press 'back' keys
                if (!mIsSaving) finishAsking();
                else {
                    if (!mIsNewCard) {
                        if (!DBManager.mCard.queryCardExist(mCardID, 1))
                            ImageManager.deleteCardAllImage(mCard.mID);
                    }

                    result = false;
                }
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    public void finishAsking() {
        // The emptiness check is done once and feeds every branch below.
        boolean isEmptyCard = CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields);

        // Branches, in order: an existing card that is now empty offers to delete it. An unedited
        // existing card or an empty new card closes without saving. An existing card with only
        // image edits reports the change and closes. Anything else asks whether to save.
        if (!mIsNewCard && isEmptyCard) {
            // For general contact, ask if delete contact or not.
            new AlertDialog.Builder(CardEditorActivity.this).setCancelable(false)
                    .setMessage(R.string.Tip_AskDeleteCardOrNot)
                    .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The card row, its sync record and all of its images are deleted
                            // before the result is set, the card_deleted broadcast is sent and the
                            // activity finishes.
                            DBManager.mCard.deleteCompletedCard(mCard.mID);
                            DBManager.mSync.deleteSyncContact(mCard.mID);
                            ImageManager.deleteCardAllImage(mCard.mID);
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_ID_RETURN_TO_MAIN, true);
                            setResult(RESULT_OK, intent);

                            String[] modifiedCard = {mCard.mID};
                            intent = new Intent();
                            intent.setAction("com.zenvetia.update");
                            intent.putExtra("card_deleted", modifiedCard);
                            sendBroadcast(intent);

                            CardEditorActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel leaves the activity open. It only cleans up images if the
                            // card row has disappeared meanwhile.
                            if (!DBManager.mCard.queryCardExist(mCard.mID, 1)) {
                                ImageManager.deleteCardAllImage(mCard.mID);
                                Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .show();
        } else if ((!mIsNewCard && (!mIsContentsEdited && !mIsImageEdited)) || (mIsNewCard && isEmptyCard)) {
            // Returned without recover.
            if (!mIsNewCard) {
                // An existing card whose row has vanished has its leftover images deleted and
                // shows the deleted-card toast.
                if (!DBManager.mCard.queryCardExist(mCard.mID, 1)) {
                    ImageManager.deleteCardAllImage(mCard.mID);
                    Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                }
            }

            setResult(RESULT_CANCELED);
            finish();
        } else if (!mIsNewCard && (!mIsContentsEdited && mIsImageEdited)) {
            // Image changes are written to files as they arrive, so no save runs here. Only a
            // card_modified broadcast goes out, or a cleanup if the row is gone.
            if (DBManager.mCard.queryCardExist(mCard.mID, 1)) {
                String[] modifiedCard = {mCard.mID};
                Intent intent = new Intent();
                intent.setAction("com.zenvetia.update");
                intent.putExtra("card_modified", modifiedCard);
                sendBroadcast(intent);
            } else {
                ImageManager.deleteCardAllImage(mCard.mID);
                Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }
            setResult(RESULT_OK);
            finish();
        } else {
            // Save or not save the recover.
            new AlertDialog.Builder(CardEditorActivity.this).setCancelable(true)
                    .setMessage(R.string.Tip_AskSaveRevisionOrNot)
                    .setPositiveButton(R.string.Data_Save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving a new card is blocked when there is no license and GetCount
                            // returns 0 or less, and the lite warning is shown instead. With a
                            // count of 5, for example, the save proceeds.
                            int cardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                            if (mIsNewCard && (!ProtectionUtil.checkLicense(CardEditorActivity.this) && cardCount <= 0))
                                VersionManager.showDialogLiteWarning(CardEditorActivity.this, false);
                            else {
                                // Prepare data.
                                CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);

                                // If has already been removed from the Unverified category,
                                // the unverified category data can not be added.
                                int indexOfUnverified = -1;
                                // The loop records the last index with group ID 3, so only that
                                // one entry is removed. For example, groups [5, 3] become [5].
                                for (int i = 0; i < mCard.mGroups.size(); ++i) {
                                    if (mCard.mGroups.get(i).mID == 3) {
                                        indexOfUnverified = i;
                                    }
                                }

                                if (indexOfUnverified >= 0) {
                                    mCard.mGroups.remove(indexOfUnverified);
                                }

                                new SaveCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Data_DoNotSave, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A new card has never been stored, so discarding deletes every image
                            // written for it during editing.
                            if (mIsNewCard) {
                                ImageManager.deleteCardImage(mCard.mID, true);
                                ImageManager.deleteCardImage(mCard.mID, false);
                                ImageManager.deleteProfileImage(mCard.mID);
                                ImageManager.deleteThumbnail(mCard.mID);
                            } else {
                                if (!DBManager.mCard.queryCardExist(mCard.mID, 1)) {
                                    ImageManager.deleteCardAllImage(mCard.mID);
                                    Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                            }
                            setResult(RESULT_CANCELED);
                            CardEditorActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    public void finishSaving() {
        // An empty card is never saved. A dialog explains this and the activity stays open.
        if (CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
            // Tips that a card without content can not be saved.
            new AlertDialog.Builder(CardEditorActivity.this)
                    .setCancelable(false).setMessage(R.string.Tip_CanNotSaveWithoutContent)
                    .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            int cardCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
            // The same license and count gate as in finishAsking applies to new cards.
            if (mIsNewCard && (!ProtectionUtil.checkLicense(CardEditorActivity.this) && cardCount <= 0))
                VersionManager.showDialogLiteWarning(CardEditorActivity.this, false);
            else {
                // Prepare data.
                CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);

                // If has already been removed from the Unverified category,
                // the unverified category data can not be added.
                int indexOfUnverified = -1;
                // As in finishAsking, the last group with ID 3 is removed before the card is
                // written.
                for (int i = 0; i < mCard.mGroups.size(); ++i) {
                    if (mCard.mGroups.get(i).mID == 3) {
                        indexOfUnverified = i;
                    }
                }

                if (indexOfUnverified >= 0) {
                    mCard.mGroups.remove(indexOfUnverified);
                }

                // Set before the task starts, so a back press during the save does not open
                // finishAsking.
                mIsSaving = true;
                new SaveCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Stamps the current time on both the model and the card row through mCardID, and always marks
     * the sync state with true. When aIsRemoveUnverified is true, the last group with ID 3 is
     * removed and the group list is written, but only if such a group was found. Every caller
     * shown here passes false.
     */
    void updateModifiedAttribute(boolean aIsRemoveUnverified) {
        String modifiedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        mCard.mModifiedTime = modifiedTime;
        DBManager.mCard.updateCardModifiedTime(mCardID, modifiedTime);
        if (aIsRemoveUnverified) {
            int indexOfUnverified = -1;
            for (int i = 0; i < mCard.mGroups.size(); ++i) {
                if (mCard.mGroups.get(i).mID == 3) {
                    indexOfUnverified = i;
                }
            }
            if (indexOfUnverified >= 0) {
                mCard.mGroups.remove(indexOfUnverified);
                DBManager.mCard.updateGroupsOfCard(mCard, mCard.mGroups);
            }
        }
        // DB: Set Sync.
        DBManager.mSync.updateSyncContact(mCardID, true);
    }

    /**
     * Applies a picked image file on a pool thread according to mFileExplorerResultType. It
     * returns whether a card image was replaced, and onPostExecute either starts the profile crop
     * or redraws the editor.
     */
    private class ChangeImageTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mProgressDialog = null;
        private Intent mIntent = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(CardEditorActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean toRefresh = false;
            // The old temp copy and the thumbnail are removed before any new copy is made.
            mTempImagePath = FileManager.TEMP_PATH + TEMP_IMAGE_NAME + ".jpg";
            FileUtil.deleteFile(mTempImagePath);
            ImageManager.deleteThumbnail(mCard.mID);
            // A rear pick becomes a front pick when the card has no front image yet. Because the
            // static type is changed, onPostExecute takes the front branch too.
            if (CardEditorActivity.mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE) {
                // Although card can only with back image, but we need to move the image to front.
                String imagePath = ImageManager.getCardImagePath(mCard.mID, true);
                if (!FileUtil.isFileExists(imagePath))
                    CardEditorActivity.mFileExplorerResultType = FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE;
            }
            switch (CardEditorActivity.mFileExplorerResultType) {
                case FILE_EXPLORER_RESULT_TYPE.PROFILE: {

                    // The picked file is copied resized to the temp path, and a crop request from
                    // the temp file to the profile path is built. It is launched in onPostExecute
                    // and returns under request code 1000. If the copy fails, mIntent stays null
                    // and nothing starts.
                    if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
                        ArrayList<String> pathsCrop = new ArrayList<String>();
                        pathsCrop.add(mTempImagePath);
                        pathsCrop.add(ImageManager.getProfileImagePath(mCard.mID));
                        ImageProcessPref imageProcessPref = new ImageProcessPref(pathsCrop, 1, getApplicationInfo().dataDir + File.separator);
                        Bundle bundleCrop = new Bundle();
                        bundleCrop.putSerializable("ImageProcessPref", imageProcessPref);
                        // DB: Set Sync.
                        DBManager.mSync.updateSyncContact(mCardID, true);
                        mIntent = new Intent();
                        mIntent.putExtras(bundleCrop);
                        mIntent.setClass(CardEditorActivity.this, ImageProcessMain.class);
                    }
                    break;
                }
                case FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE: {
                    // The front image is replaced in two steps, a resized copy to the temp path
                    // and then a copy from temp to the front path. Fields tied to the front image
                    // are cleared and the old front file is deleted first. Only a successful final
                    // copy updates the timestamps and sync state and asks for a refresh.
                    if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
                        mCardEditorFragment.mIsFrontImage = true;
                        CardModelManager.removeRectFields(mCard.mNormalizedFields, true);
                        String imagePath = ImageManager.getCardImagePath(mCard.mID, true);
                        FileUtil.deleteFile(imagePath);
                        if (FileUtil.copyFileForResize(mTempImagePath, imagePath)) {
                            updateModifiedAttribute(false);
                            // DB: Set Sync.
                            DBManager.mSync.updateSyncContactImage(mCardID, true);
                            mIsImageEdited = true;
                            toRefresh = true;
                        }
                    }
                    break;
                }
                case FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE: {
                    // The first copy only checks that the picked file can be copied. The rear path
                    // is then filled straight from params[0], and image sync is marked with false
                    // for the rear side.
                    if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
                        mCardEditorFragment.mIsFrontImage = false;
                        CardModelManager.removeRectFields(mCard.mNormalizedFields, false);
                        String imagePath = ImageManager.getCardImagePath(mCard.mID, false);
                        FileUtil.deleteFile(imagePath);
                        if (FileUtil.copyFileForResize(params[0], imagePath)) {
                            updateModifiedAttribute(false);
                            // DB: Set Sync.
                            DBManager.mSync.updateSyncContactImage(mCardID, false);
                            mIsImageEdited = true;
                            toRefresh = true;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // true only when a front or rear card image was actually replaced. The profile branch
            // always returns false.
            return toRefresh;
        }

        @Override
        protected void onPostExecute(Boolean toRefresh) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            }

            // Reads the static type again, possibly changed from rear to front in doInBackground.
            // The profile branch only launches the crop when the intent was built.
            switch (CardEditorActivity.mFileExplorerResultType) {
                case FILE_EXPLORER_RESULT_TYPE.PROFILE: {
                    if (mIntent != null)
                        startActivityForResult(mIntent, 1000);
                    break;
                }
                case FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE:
                case FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE: {
                    if (toRefresh && mCardEditorFragment != null) {
                        mCardEditorFragment.refreshCardImage();
                        mCardEditorFragment.refreshProfileFrame();
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            super.onPostExecute(toRefresh);
        }
    }
}
