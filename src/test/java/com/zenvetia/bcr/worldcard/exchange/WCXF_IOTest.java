/*
 * Exercises WCXF export and import. Cards stored by the fixture are exported to one file, deleted
 * along with the front image, imported back with importWCXF, and then compared by describe strings
 * and image bytes. A second import with the duplicate filter on must not add cards. Other tests
 * check that a home-fax subtype survives the trip, and that filterDuplicateCard matches a record
 * with no modification time to a stored card with the same name and email.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.wcxf.WCXFModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WCXF_IOTest {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void exportedCardsWithImagesImportBack() throws Exception {
        // Only the first card gets a front image, so after import exactly one card should have an
        // image file.
        String first = ExchangeFixture.addCard(mContext, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", true);
        String second = ExchangeFixture.addCard(mContext, "Wei", "Chen", "02-2345-6789", "wei@example.com.tw", "Initech", "Engineer", false);
        // The image bytes are read before export, so the check after import compares against what
        // was on disk.
        byte[] image = Files.readAllBytes(new File(ImageManager.getCardImagePath(first, true)).toPath());
        List<String> before = Arrays.asList(ExchangeFixture.describe(mContext, first), ExchangeFixture.describe(mContext, second));
        String path = CardModelManager.exportWCXFAndGetPath(mContext, new ArrayList<String>(Arrays.asList(first, second)), null);
        DBManager.mCard.deleteCompletedCard(first);
        DBManager.mCard.deleteCompletedCard(second);
        // The image file is deleted by hand, so any image found after import was written by the
        // import itself.
        new File(ImageManager.getCardImagePath(first, true)).delete();

        // As ImportCategoryFragment.ImportFileTask imports a .wcxf kept in its own categories.
        assertTrue(WCXF_IO.importWCXF(mContext, null, path, -1, true, true) >= 0);

        List<String> after = new ArrayList<String>();
        String withImage = null;
        for (CardModel card : DBManager.mCard.querySimpleCardList(mContext, 1, false)) {
            after.add(ExchangeFixture.describe(mContext, card.mID));
            // If several cards had image files the last would win; only Mary's should have one.
            if (new File(ImageManager.getCardImagePath(card.mID, true)).exists()) {
                withImage = card.mID;
            }
        }
        Collections.sort(after);
        List<String> expected = new ArrayList<String>(before);
        Collections.sort(expected);
        assertEquals(expected, after);
        // This ties the image to the right card: the card with an image file must describe as
        // Mary's.
        assertEquals(before.get(0), ExchangeFixture.describe(mContext, withImage));
        assertArrayEquals(image, Files.readAllBytes(new File(ImageManager.getCardImagePath(withImage, true)).toPath()));

        // Imported again with the duplicate filter on, the same cards are not added twice.
        assertTrue(WCXF_IO.importWCXF(mContext, null, path, -1, true, true) >= 0);
        // The count stays at 2, so neither card was added a second time.
        assertEquals(2, DBManager.mCard.querySimpleCardList(mContext, 1, false).size());
    }

    @Test
    public void aHomeFaxImportsBackAsAHomeFax() throws Exception {
        CardFieldModel fax = CardModelManager.createDefaultNormalizedField(1);
        // 608 is the home-fax subtype; it goes into the phone list through the ordinal 1 overload
        // of addCard.
        fax.mSubtype = 608;
        fax.mValue = "+1 555 0199";
        String card = ExchangeFixture.addCard(mContext, "Ann", 1, fax);
        String path = CardModelManager.exportWCXFAndGetPath(mContext, new ArrayList<String>(Arrays.asList(card)), null);
        DBManager.mCard.deleteCompletedCard(card);

        assertTrue(WCXF_IO.importWCXF(mContext, null, path, -1, true, true) >= 0);

        // After the delete and the import, the database holds only this one card, so get(0) is it.
        String id = DBManager.mCard.querySimpleCardList(mContext, 1, false).get(0).mID;
        assertEquals(608, DBManager.mCard.queryCompletedCard(mContext, id).mNormalizedFields.get(1).get(0).mSubtype);
    }

    @Test
    public void aRecordWithoutAModificationTimeIsMatchedToTheStoredCard() throws Exception {
        ExchangeFixture.addCard(mContext, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", false);
        WCXFModel model = new WCXFModel("Front", "Back", "Photo");
        // The record gets its own new ID, not the stored card's.
        model.mWCCardRecord.mUniqueID = CardModelManager.createUniqueID(10);
        model.mWCCardRecord.mModifiedTime = null;
        WCXFModel.WCCardName name = new WCXFModel.WCCardName();
        name.mFirst = "Mary";
        name.mLast = "Major";
        model.mWCCardRecord.mNameArray.add(name);
        // The work email matches the one the fixture stored for Mary.
        model.mWCCardRecord.mEmail.mWorkArray.add("mary@example.org");

        // As importWCXF filters each record with the duplicate filter on: the stored card is kept.
        assertEquals(WCXF.DUPLICATE_STATUS.DUPLICATE_CANCEL, WCXF_IO.filterDuplicateCard(mContext, model, -1,
                DBManager.mCard.querySimpleCardList(mContext, 1, false)));

        // With the filter off the record goes straight to the save, which stamps it with the time.
        model.mWCCardRecord.mModifiedTime = null;
        GroupModel group = new GroupModel();
        group.mID = 100;
        // Group 100 matches the group the fixture gives its cards.
        assertTrue(DBManager.mWcxf.saveWCXFModel(mContext, model, new ArrayList<GroupModel>(Arrays.asList(group))));
    }
}
