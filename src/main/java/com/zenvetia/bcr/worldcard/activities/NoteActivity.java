/*
 * Edits the note of a card in a NoteFragment, in one of two modes. In IO_DATABASE_DIRECTLY mode
 * the note is read from and written to the card database. In INTENT_CONTENT mode the text arrives
 * as an intent extra and leaves as the activity result. mContentSaved holds the last saved text
 * and mContentEditing holds the current text, and finishChecking and finishSaving compare the two
 * to decide whether anything must happen. The back key leads to finishChecking, which asks the
 * user what to do. When the note is saved, SaveNoteAndFinishTask writes it on a worker thread and
 * then finishes the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.note.NoteFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

public class NoteActivity extends FragmentActivity {
    public final static String INTENT_ID_CARD_ID = "card_id";

    public final static String INTENT_ID_EDIT_MODE = "edit_mode";

    public final static String INTENT_ID_NOTE_CONTENT = "note_content";

    public static final int REQUEST_CODE_NOTE = 9003;

    /**
     * Holds one of the EDIT_MODE values. Any other value makes onCreate return before the fragment
     * is added.
     */
    public int mEditMode;

    public String mCardID;

    /**
     * Both strings start empty, so closing the screen without typing counts as unchanged and
     * cancels.
     */
    public String mContentSaved = "";

    public String mContentEditing = "";

    /**
     * Values for the INTENT_ID_EDIT_MODE extra. A missing extra means IO_DATABASE_DIRECTLY.
     */
    public static final class EDIT_MODE {
        public static final int IO_DATABASE_DIRECTLY = 0;

        public static final int INTENT_CONTENT = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        if (getIntent() != null) {
            mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
            mEditMode = getIntent().getIntExtra(INTENT_ID_EDIT_MODE, EDIT_MODE.IO_DATABASE_DIRECTLY);

            switch (mEditMode) {
                case EDIT_MODE.IO_DATABASE_DIRECTLY:
                    // Without a valid card id, the method returns before adding the NoteFragment,
                    // and the note layout stays empty.
                    if (StringUtil.isValid(mCardID) == false)
                        return;
                    break;
                case EDIT_MODE.INTENT_CONTENT:
                    mContentEditing = getIntent().getStringExtra(INTENT_ID_NOTE_CONTENT);

                    // Add a character to make Editcursor stays at line-head.
                    if (StringUtil.isValid(mContentEditing))
                        mContentEditing = System.getProperty("line.separator")
                                + mContentEditing;

                    // Setting the saved text equal to the prefixed editing text means an untouched
                    // note compares as unchanged in finishChecking.
                    mContentSaved = mContentEditing;
                    break;
                default:
                    return;
            }

            // The card id is passed in both modes. In INTENT_CONTENT mode it is whatever the
            // intent held, possibly null.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_NoteFragment, NoteFragment.newInstance(mCardID))
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // The back key is consumed here, and finishChecking alone decides the result and whether
        // the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishChecking();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * Handles leaving the screen. Unchanged text cancels. In INTENT_CONTENT mode the text is
     * returned without the leading line separator added in onCreate. Otherwise the user is
     * asked to delete an empty card or to save.
     */
    public void finishChecking() {
        // No modify, finishing the activity without action.
        if (mContentSaved.equals(mContentEditing)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Deliver content to parent-Activity and finish activity.
        if (mEditMode == EDIT_MODE.INTENT_CONTENT) {
            Bundle name = new Bundle();
            String content = mContentEditing;
            String separator = System.getProperty("line.separator");
            // This removes the prefix added in onCreate. For example, with a "\n" separator the
            // text "\nabc" is returned as "abc". Text that does not start with the separator is
            // returned as is.
            if (content.startsWith(separator))
                content = content.substring(separator.length());
            name.putString(NoteActivity.INTENT_ID_NOTE_CONTENT, content);
            Intent newNameIntent = new Intent();
            newNameIntent.putExtras(name);
            setResult(RESULT_OK, newNameIntent);
            finish();
        } else {
            // Loads the whole card and writes the edited text into the first entry of normalized
            // field list 11, if that list has one. The emptiness check then sees the new text.
            // Only the in-memory model changes here.
            Card card = DBManager.mCard;
            CardModel cm = card.queryCompletedCard(NoteActivity.this, mCardID);

            if (cm.mNormalizedFields.get(11).size() > 0) {
                cm.mNormalizedFields.get(11).get(0).mValue = mContentEditing;
            }

            // Uses CardModelManager.isEmptyCard, while finishSaving uses isEmptyCardText for the
            // same decision.
            boolean isEmptyCard = CardModelManager.isEmptyCard(mCardID, cm.mNormalizedFields);

            if (isEmptyCard) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                // The dialog cannot be dismissed, so the user must choose Delete or Cancel.
                dialog.setCancelable(false);
                dialog.setMessage(R.string.Tip_AskDeleteCardOrNot);

                dialog.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes in this order: the card record, its sync contact entry, and its
                        // image files. It then sets RESULT_OK with return_to_main, broadcasts
                        // com.zenvetia.update with a one-element card_deleted array, and finishes.
                        Card card = DBManager.mCard;
                        card.deleteCompletedCard(mCardID);
                        Sync sync = DBManager.mSync;
                        sync.deleteSyncContact(mCardID);
                        // Delete the images updated file
                        ImageManager.deleteCardAllImage(mCardID);

                        Intent intent = new Intent();
                        intent.putExtra("return_to_main", true);
                        setResult(RESULT_OK, intent);

                        String[] cards = new String[1];
                        cards[0] = mCardID;

                        Intent iSyncUpdate = new Intent();
                        iSyncUpdate.setAction("com.zenvetia.update");
                        iSyncUpdate.putExtra("card_deleted", cards);
                        sendBroadcast(iSyncUpdate);

                        finish();
                    }
                });

                dialog.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel keeps the activity open. It acts only when the card no longer
                        // exists: it deletes the images for the id held in the static
                        // CardEditorActivity.mCard, not for mCardID, and shows a toast.
                        Card card = DBManager.mCard;
                        boolean isCardExist = card.queryCardExist(mCardID, 1);
                        if (isCardExist == false) {
                            // Delete Image file if card has been deleted.
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                            Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.show();

            } else {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                // The dialog can be dismissed, which leaves the user on the note screen with the
                // edits kept.
                dialog.setCancelable(true);
                dialog.setMessage(R.string.Tip_AskSaveRevisionOrNot);

                dialog.setPositiveButton(R.string.Data_Save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Card card = DBManager.mCard;
                        // Existence is checked before the save task starts. If the card is gone,
                        // only a toast appears and the activity stays open.
                        boolean isExist = card.queryCardExist(mCardID, 1);

                        if (isExist) {
                            new SaveNoteAndFinishTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[] { mContentEditing });

                        } else {

                            Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted,
                                    Toast.LENGTH_LONG).show();

                        }

                    }
                });

                // Discards the edits and returns RESULT_CANCELED without touching the database.
                dialog.setNegativeButton(R.string.Data_DoNotSave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Follows the database branch of finishChecking whatever mEditMode is, but judges emptiness
     * with isEmptyCardText. When the card is not empty, it saves without asking, going straight to
     * SaveNoteAndFinishTask.
     */
    public void finishSaving() {
        // No modify, finishing the activity without action.
        if (mContentSaved.equals(mContentEditing)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else {
            Card card = DBManager.mCard;
            CardModel cm = card.queryCompletedCard(this, mCardID);

            if (cm.mNormalizedFields.get(11).size() > 0) {
                cm.mNormalizedFields.get(11).get(0).mValue = mContentEditing;
            }

            boolean isEmptyCard = CardModelManager.isEmptyCardText(mCardID, cm.mNormalizedFields);

            if (isEmptyCard) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setCancelable(false);
                dialog.setMessage(R.string.Tip_AskDeleteCardOrNot);

                dialog.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Card card = DBManager.mCard;
                        card.deleteCompletedCard(mCardID);
                        Sync sync = DBManager.mSync;
                        sync.deleteSyncContact(mCardID);
                        // Delete the images updated file
                        ImageManager.deleteCardAllImage(mCardID);

                        Intent intent = new Intent();
                        intent.putExtra("return_to_main", true);
                        setResult(RESULT_OK, intent);

                        String[] cards = new String[1];
                        cards[0] = mCardID;

                        Intent iSyncUpdate = new Intent();
                        iSyncUpdate.setAction("com.zenvetia.update");
                        iSyncUpdate.putExtra("card_deleted", cards);
                        sendBroadcast(iSyncUpdate);
                        finish();
                    }
                });

                dialog.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Card card = DBManager.mCard;
                        boolean isCardExist = card.queryCardExist(mCardID, 1);
                        if (isCardExist == false) {
                            // Delete Image file if card has been deleted.
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                            Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.show();

            } else {
                new SaveNoteAndFinishTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[] { mContentEditing });

            }

        }
    }

    /**
     * Replaces the stored note with params[0] on AsyncTask.THREAD_POOL_EXECUTOR. Its Boolean
     * result tells whether the database changed. A progress dialog stays up until onPostExecute,
     * which always sets RESULT_OK and finishes.
     */
    public class SaveNoteAndFinishTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(NoteActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Stays false when the card no longer exists, so nothing is written in that case.
            Boolean isModify = false;

            Card card = DBManager.mCard;
            boolean isExist = card.queryCardExist(mCardID, 1);

            if (isExist) {

                String content = params[0];

                if (StringUtil.isNotEmpty(content) == true) {
                    // Strips the leading separator added for the cursor before storing. An empty
                    // or null note skips this step.
                    if (content.startsWith(System.getProperty("line.separator"))) {
                        content = content.substring(System.getProperty("line.separator").length(),
                                content.length());
                    }
                }
                // The old note is always deleted first, and a new one is inserted only when the
                // text is non-empty. Clearing the text therefore removes the note. The |= makes
                // isModify true if either the delete or the insert reports a change.
                isModify = DBManager.mCard.deleteCardNote(mCardID);
                if (StringUtil.isNotEmpty(content) == true) {
                    Card dbCard = DBManager.mCard;
                    isModify |= dbCard.insertCardNote(mCardID, content);
                }

                // The modified time and the sync contact entry are updated only when the note
                // actually changed in the database.
                if (isModify) {
                    Card cardUpdate = DBManager.mCard;
                    cardUpdate.updateCardModifiedTime(mCardID);
                    Sync syncContact = DBManager.mSync;
                    syncContact.updateSyncContact(mCardID, false);
                }
                // This runs on the worker thread and stores the stripped text, without the leading
                // separator.
                mContentSaved = content;
            }

            return isModify;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed only if it was created and is still showing.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            Card card = DBManager.mCard;
            // Existence is checked again because the card may have been removed while the task
            // ran. The toast differs, but the result is RESULT_OK in both cases.
            boolean isCardExist = card.queryCardExist(mCardID, 1);

            if (isCardExist)
                Toast.makeText(NoteActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG)
                        .show();

            NoteActivity.this.setResult(RESULT_OK);
            finish();
            super.onPostExecute(result);
        }
    }

}
