/*
 * Checks NoteActivity in the two edit modes that the intents set. With edit_mode 0 and a card_id,
 * it loads the note from the database and saves it there itself. With edit_mode 1, it takes
 * note_content from the caller, hides Save and returns the edited text in its result intent
 * without touching the database. A shown note begins with the system line separator before the
 * stored text, and the assertions include it. open builds a mode-0 activity for one card.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void savesTheNoteAndDeletesItWhenCleared() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel card = AppTesting.addCard(main, "Anna", "Alder", null);

        // The card viewer's note button: edit_mode 0 reads and writes the database itself.
        NoteActivity note = open(main, card.mID);
        ((EditText) note.findViewById(R.id.editText_Note)).setText("met at the fair");
        note.findViewById(R.id.frameLayout_SaveButton).performClick();
        AppTesting.idleUntil(note::isFinishing);
        // Saving finishes the activity with RESULT_OK as well as writing the note.
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        assertEquals("met at the fair", Card.queryCardNote(card.mID));

        // Reopened, the note is shown (after an empty first line); cleared and saved, it is gone.
        note = open(main, card.mID);
        EditText text = (EditText) note.findViewById(R.id.editText_Note);
        // The stored note has no leading separator, as the first save shows. Only the shown text
        // has one, so the prefix is added on display.
        assertEquals(System.getProperty("line.separator") + "met at the fair", text.getText().toString());
        text.setText("");
        note.findViewById(R.id.frameLayout_SaveButton).performClick();
        AppTesting.idleUntil(note::isFinishing);
        // Saving an empty text stores an empty note but leaves the card in place.
        assertEquals("", Card.queryCardNote(card.mID));
        assertTrue(Card.queryCardExist(card.mID, 1));
    }

    @Test
    public void turningTheScreenKeepsShowingTheNote() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel card = AppTesting.addCard(main, "Anna", "Alder", null);
        // The note is written straight to the database so the activity has something to load.
        Card.insertCardNote(card.mID, "met at the fair");
        Intent intent = new Intent(main, NoteActivity.class).putExtra("edit_mode", 0).putExtra("card_id", card.mID);

        // The restored note page is created again with the activity, before the new one replaces it.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().recreate().get();

        EditText text = (EditText) note.findViewById(R.id.editText_Note);
        assertEquals(System.getProperty("line.separator") + "met at the fair", text.getText().toString());
    }

    @Test
    public void fromTheEditorTheNoteGoesBackToItUnsaved() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel card = AppTesting.addCard(main, "Anna", "Alder", null);
        // The editor hands its note text in (edit_mode 1) and saves the card itself later.
        Intent intent = new Intent(main, NoteActivity.class).putExtra("edit_mode", 1).putExtra("note_content", "old");
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        // With edit_mode 1 the save button is hidden, so Back is the way out.
        assertEquals(View.INVISIBLE, note.findViewById(R.id.frameLayout_SaveButton).getVisibility());
        ((EditText) note.findViewById(R.id.editText_Note)).setText("new text");

        // Back is sent through onKeyDown directly, and that is what returns the text.
        note.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        // The edited text comes back under note_content, while the card's stored note stays empty.
        assertEquals("new text", shadowOf(note).getResultIntent().getStringExtra("note_content"));
        assertEquals("", Card.queryCardNote(card.mID));
    }

    /**
     * Builds NoteActivity the way the card viewer's note button does in these tests, with
     * edit_mode 0 and the card's ID.
     */
    private static NoteActivity open(MainActivity aMain, String aCardID) {
        Intent intent = new Intent(aMain, NoteActivity.class).putExtra("edit_mode", 0).putExtra("card_id", aCardID);
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }
}
