/*
 * Follows a copied e-mail signature from MainActivity to a new card. The clipboard is filled
 * before MainActivity starts. The add-from-signature menu button then opens EmailSignatureMain,
 * which shows the copied text. Its recognise control finishes with a success code and the text.
 * Handing that result back to MainActivity opens CardEditorActivity with parser parameters, and
 * parsing those into a CardModel must give the phone, e-mail and web address.
 */
package com.zenvetia.emailsignaturecomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;

@RunWith(RobolectricTestRunner.class)
public class EmailSignatureMainTest {
    /**
     * Both controllers are kept so tearDown can reset them, with the signature screen first.
     */
    private ActivityController<MainActivity> mMain;
    private ActivityController<EmailSignatureMain> mSignature;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mSignature, mMain);
    }

    @Test
    public void aCopiedSignatureComesBackAsTheFieldsOfANewCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Put on the clipboard before the start, one field per line, so it is there when
        // EmailSignatureMain opens.
        String text = "Bob Carter\nbob@example.com\nTel: +44 20 7946 0958\nwww.example.com";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        mMain = AppTesting.startMain();
        MainActivity main = mMain.get();
        // Drops the activities the start itself launched, so the next started activity is the
        // signature screen.
        shadowOf(main).clearNextStartedActivities();

        // The card holder's "add from e-mail signature" menu button.
        ViewGroup menu = (ViewGroup) main.findViewById(com.zenvetia.bcr.worldcard.R.id.floatingActionMenu_Add);
        String label = main.getString(com.zenvetia.bcr.worldcard.R.string.Data_AddFromEmailSignature);
        // The button is matched by label text, because the menu holds several buttons and other
        // children.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton
                    && label.equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText())) {
                menu.getChildAt(i).performClick();
            }
        }
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(EmailSignatureMain.class.getName(), request.getComponent().getClassName());

        mSignature = Robolectric.buildActivity(EmailSignatureMain.class, request).setup();
        EmailSignatureMain signature = mSignature.get();
        // The screen shows the clipboard text in its edit field.
        assertEquals(text, ((android.widget.EditText) signature.findViewById(R.id.esignature_context)).getText().toString());
        // The recognise control is in the action bar's custom view, not in the content view.
        signature.getActionBar().getCustomView().findViewById(R.id.linearlayout_recognize).performClick();
        // Recognition ends with the screen finishing. The loop drains the main looper until then,
        // for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!signature.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signature.isFinishing());
        Intent result = shadowOf(signature).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        // The default of -1 makes a missing judge code fail this check.
        assertEquals(ESDefine.ReturnCode.SUCCESS, result.getIntExtra(ESDefine.Pref.JUDGECODEID, -1));
        assertEquals(text, result.getStringExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING));

        // The caller opens a new card with the recognised fields.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CardEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the front-side parser parameters as a serializable extra. Parsing
        // them here lets the test check the fields without opening the editor.
        ParserUtil.PARSER_PARAM param = (ParserUtil.PARSER_PARAM) editor.getSerializableExtra(CardEditorActivity.INTENT_ID_PARSER_PARAM_FRONT);
        assertNotNull(param);
        CardModel card = new CardModel();
        ParserUtil.parseKernelResult(main, card, param.mResult, param);
        // Field groups 1, 2 and 5 hold the phone, e-mail and web address, and the first value of
        // each is checked. The phone keeps its spacing and plus sign.
        assertEquals("+44 20 7946 0958", card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals("bob@example.com", card.mNormalizedFields.get(2).get(0).mValue);
        assertEquals("www.example.com", card.mNormalizedFields.get(5).get(0).mValue);
    }
}
