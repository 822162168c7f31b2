/*
 * Opens the app's folders and database around each exchange test, and stores cards through the
 * same DB calls the app uses, so export and import round trips start from real rows. storage()
 * wraps open and close in a JUnit rule. addCard fills a CardModel in memory, can write a JPEG
 * front image to the card's image path, then inserts the card. describe reads a card back from the
 * database as one pipe-separated string, so sets of cards can be compared as plain strings.
 * waitFor polls a condition while draining the Robolectric main looper.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared by the exchange tests: the app's folders and DB, and cards saved as the card editor saves them. */
public final class ExchangeFixture {
    private ExchangeFixture() {
    }

    public static void open(Context aContext) {
        // Directories are created before the database is opened, and both happen before any test
        // writes card or profile images.
        FileManager.createDirs(aContext);
        DatabaseBase.openDatabase(aContext);
    }

    public static void close() {
        DatabaseBase.closeDatabase();
    }

    /** open() before each test and close() after it: {@code @Rule public final TestRule mStorage = ExchangeFixture.storage();} */
    public static TestRule storage() {
        // ExternalResource calls before() ahead of each test and after() once it ends, whether it
        // passed or failed, so the database is closed even after a failed assertion.
        return new ExternalResource() {
            @Override
            protected void before() {
                // The rule has no test instance to take a context from, so it uses the Robolectric
                // application.
                open(RuntimeEnvironment.getApplication());
            }

            @Override
            protected void after() {
                close();
            }
        };
    }

    /** A card as CardEditorActivity.SaveCardTask stores it (card row, then sync row), with a front image if asked. */
    public static String addCard(Context aContext, String aFirst, String aLast, String aPhone, String aEmail,
                                 String aCompany, String aTitle, boolean aWithImage) throws Exception {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        GroupModel group = new GroupModel();
        // Group 100 is also the group the vCard test passes to importVCard.
        group.mID = 100;
        card.mGroups.add(group);
        // Field list 0 holds the name: slot 1 is the first name and slot 3 the last name, the same
        // slots describe reads back.
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        name.mData[1] = aFirst;
        name.mData[3] = aLast;
        card.mNormalizedFields.get(0).add(name);
        // The phone in list 1 and the email in list 2 keep their text in mValue, while the
        // organization in list 3 keeps the company in slot 1 and the title in slot 6.
        CardFieldModel phone = CardModelManager.createDefaultNormalizedField(1);
        phone.mValue = aPhone;
        card.mNormalizedFields.get(1).add(phone);
        CardFieldModel email = CardModelManager.createDefaultNormalizedField(2);
        email.mValue = aEmail;
        card.mNormalizedFields.get(2).add(email);
        CardFieldModel org = CardModelManager.createDefaultNormalizedField(3);
        org.mData[1] = aCompany;
        org.mData[6] = aTitle;
        card.mNormalizedFields.get(3).add(org);
        if (aWithImage) {
            // A 40x24 solid blue bitmap is enough to give a small, non-empty JPEG, and tests
            // compare its bytes rather than its look.
            Bitmap bitmap = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            // try-with-resources closes the stream, so the JPEG is fully written before the card
            // is inserted and later exported.
            try (FileOutputStream out = new FileOutputStream(ImageManager.getCardImagePath(card.mID, true))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        DBManager.mCard.insertCompletedCard(aContext, card, false, true, false);
        DBManager.mSync.insertSyncContact(card.mID);
        return card.mID;
    }

    /** A card named aFirst that holds one more field, in the field list of aOrdinal. */
    public static String addCard(Context aContext, String aFirst, int aOrdinal, CardFieldModel aField) {
        // Unlike the overload above, no group is added, no image is written and no sync row is
        // inserted; only the name and aField are stored.
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        name.mData[1] = aFirst;
        card.mNormalizedFields.get(0).add(name);
        // aOrdinal picks which field list gets aField, e.g. 1 for the home fax in the WCXF test.
        card.mNormalizedFields.get(aOrdinal).add(aField);
        DBManager.mCard.insertCompletedCard(aContext, card, false, true, false);
        return card.mID;
    }

    /** "first last|phone|email|company|title" of a stored card, to compare cards. */
    public static String describe(Context aContext, String aCardID) {
        // Reads the card back from the database, so the string shows what was stored, not what a
        // model in memory holds.
        CardModel card = DBManager.mCard.queryCompletedCard(aContext, aCardID);
        // When list 3 is empty a new CardFieldModel is used, so a card without an organization
        // still describes, with its company and title taken from that empty field.
        CardFieldModel org = card.mNormalizedFields.get(3).isEmpty() ? new CardFieldModel() : card.mNormalizedFields.get(3).get(0);
        return card.mNormalizedFields.get(0).get(0).mData[1] + " " + card.mNormalizedFields.get(0).get(0).mData[3]
                + "|" + value(card, 1) + "|" + value(card, 2)
                + "|" + StringUtil.filterNull(org.mData[1]) + "|" + StringUtil.filterNull(org.mData[6]);
    }

    private static String value(CardModel aCard, int aOrdinal) {
        // An empty list gives "", and only the first field of a list counts.
        return aCard.mNormalizedFields.get(aOrdinal).isEmpty() ? "" : aCard.mNormalizedFields.get(aOrdinal).get(0).mValue;
    }

    /** Runs the main looper until the condition holds, for work that goes back and forth between threads. */
    public static void waitFor(Callable<Boolean> aCondition) throws Exception {
        // The deadline uses wall-clock time: 20 seconds from the first call.
        long end = System.currentTimeMillis() + 20000;
        while (!aCondition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs whatever is queued on the paused main looper, so callbacks posted by
            // background threads run. The sleep gives those threads time to post more before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
