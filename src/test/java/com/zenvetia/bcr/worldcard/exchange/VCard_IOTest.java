/*
 * Checks vCard exchange in two ways. The round trip stores two cards and a profile photo, records
 * each card's describe string, exports each card to its own file and deletes it, then imports the
 * files and compares the sorted strings and the photo bytes. The parser test feeds hand-written
 * text that mixes vCard 2.1 and 3.0 features and checks the field each value lands in, then checks
 * that two malformed inputs give null.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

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
public class VCard_IOTest {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void exportedCardsImportBackWithTheSameFields() throws Exception {
        // A western name in ASCII and a CJK one (written with CHARSET=UTF-8 and without spaces).
        List<String> ids = Arrays.asList(
                ExchangeFixture.addCard(mContext, "John", "Smith", "+1 555 0100", "john@example.com", "Acme", "Manager", false),
                ExchangeFixture.addCard(mContext, "小明", "王", "02-2345-6789", "wang@example.com.tw", "台北公司", "經理", false));
        // Each byte is i*7 cut to 8 bits, e.g. i = 37 gives 259, stored as 3. Because 7 shares no
        // factor with 256, the first 256 bytes are all different, and 3000 bytes take many base64
        // lines.
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        // The photo is written straight to the first card's profile path before export. Only the
        // import-side assertion shows that the export carried it.
        Files.write(new File(ImageManager.getProfileImagePath(ids.get(0))).toPath(), photo);
        List<String> expected = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < ids.size(); i++) {
            // The expected string is taken before export and delete, because describe reads from
            // the database.
            expected.add(ExchangeFixture.describe(mContext, ids.get(i)));
            paths.add(CardModelManager.exportVCardAndGetPath(mContext, ids.get(i), i));
            // With the originals deleted, the later query returns only the imported cards.
            DBManager.mCard.deleteCompletedCard(ids.get(i));
        }

        List<String> imported = new ArrayList<String>();
        for (String path : paths) {
            assertTrue(VCard_IO.importVCard(mContext, null, path, 100, false));
        }
        // The John card is picked out by its description, not by its old ID.
        for (CardModel card : DBManager.mCard.querySimpleCardList(mContext, 1, false)) {
            imported.add(ExchangeFixture.describe(mContext, card.mID));
            if (ExchangeFixture.describe(mContext, card.mID).startsWith("John")) {
                // The photo goes out as base64 over the lines after PHOTO and comes back whole.
                assertArrayEquals(photo, Files.readAllBytes(new File(ImageManager.getProfileImagePath(card.mID)).toPath()));
            }
        }
        // Both lists are sorted, so the order in which the database returns cards does not matter.
        Collections.sort(expected);
        Collections.sort(imported);
        assertEquals(expected, imported);
    }

    @Test
    public void parserReadsQuotedPrintableCharsetFoldingAndSeveralCards() {
        // The first card is 2.1 with CRLF endings and quoted-printable values in two charsets, one
        // with a soft line break. The second is 3.0 with bare LF, a folded EMAIL line, a grouped
        // item1.URL and an ORG with an escaped comma.
        String text = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=ISO-8859-1;ENCODING=QUOTED-PRINTABLE:M=FCller;J=FCrgen;;;\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Caf=C3=A9 =\r\nau lait\r\n"
                + "TEL;CELL:+49 30 1234\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Anna;;;\nEMAIL;TYPE=INTERNET:anna@exa\n mple.com\n"
                + "item1.URL:http://example.com\nORG:Lee\\, Wu & Co;Sales\nEND:VCARD\n";
        ArrayList<CardModel> cards = VCard_IO.parserVCard(mContext, text);

        assertEquals(2, cards.size());
        // N lists last name before first, so "M=FCller;J=FCrgen" fills slot 3 with Müller and slot
        // 1 with Jürgen.
        assertEquals("Jürgen Müller", cards.get(0).mNormalizedFields.get(0).get(0).mData[1] + " " + cards.get(0).mNormalizedFields.get(0).get(0).mData[3]);
        // The trailing "=" joins "Caf=C3=A9 " to "au lait" without a line break but keeps the
        // space, and the UTF-8 bytes decode to "Café".
        assertEquals("Café au lait", cards.get(0).mNormalizedFields.get(11).get(0).mValue);
        // TEL;CELL becomes subtype 603 in the phone list.
        assertEquals(603, cards.get(0).mNormalizedFields.get(1).get(0).mSubtype);
        // The continuation line loses its one leading space, so "anna@exa" and " mple.com" join
        // into one address.
        assertEquals("anna@example.com", cards.get(1).mNormalizedFields.get(2).get(0).mValue);
        assertEquals("example.com", cards.get(1).mNormalizedFields.get(5).get(0).mValue);
        // "\," becomes a plain comma, while the bare ";" splits the company (slot 1) from the
        // department (slot 4).
        assertEquals("Lee, Wu & Co", cards.get(1).mNormalizedFields.get(3).get(0).mData[1]);
        assertEquals("Sales", cards.get(1).mNormalizedFields.get(3).get(0).mData[4]);

        // Text without a card, and a card that never ends, give no cards.
        assertNull(VCard_IO.parserVCard(mContext, "hello\nworld\n"));
        // A card with no END:VCARD gives null, not a partial card.
        assertNull(VCard_IO.parserVCard(mContext, "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Anna;;;\n"));
    }
}
