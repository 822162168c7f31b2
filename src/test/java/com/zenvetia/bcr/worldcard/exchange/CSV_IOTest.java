/*
 * Exports cards added through ExchangeFixture to CSV and XLSX files via CardModelManager and
 * checks what is written. CSV output is decoded with the charset its format uses and split by
 * parse, so quoted cells holding commas and doubled quotes come back as single values. The XLSX
 * check reads the shared strings inside the zip. The storage rule wraps each test, and setUp adds
 * two cards; the first card's company holds a comma and quotes, which forces quoting.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;

import org.junit.Before;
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
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class CSV_IOTest {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Ids of the cards setUp adds, in insertion order; every multi-card export uses them.
     */
    private ArrayList<String> mIDs = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mIDs.add(ExchangeFixture.addCard(mContext, "John", "Smith", "+1 555 0100", "john@example.com", "Acme, \"Best\" Ltd", "Manager", false));
        mIDs.add(ExchangeFixture.addCard(mContext, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", false));
    }

    @Test
    public void gmailAndOutlookCsvHoldAHeaderAndOneQuotedRowPerCard() throws Exception {
        // The formats ShareFragment offers: 0 Gmail (UTF-16) and 4 Outlook (the locale's charset, US-ASCII here).
        for (int format : new int[]{0, 4}) {
            String path = CardModelManager.exportCSVAndGetPath(mContext, mIDs, format, null);
            // Moves each export to a name ending in its format number, so each format's output is
            // read from its own file.
            new File(path).renameTo(new File(path + format));
            List<List<String>> rows = parse(new String(Files.readAllBytes(new File(path + format).toPath()), format == 0 ? "UTF-16" : "US-ASCII"));

            // parse keeps a row only when it meets '\n', so 3 rows means the header plus the two
            // cards, each ended by a line break.
            assertEquals("format " + format, 3, rows.size());
            // Equal sizes show that the quoted comma in the first card's company did not split off
            // an extra cell.
            assertEquals("format " + format, rows.get(0).size(), rows.get(1).size());
            assertTrue("format " + format + ": " + rows.get(1), rows.get(1).containsAll(Arrays.asList("John", "Smith", "+1 555 0100",
                    "john@example.com", "Acme, \"Best\" Ltd", "Manager")));
            assertTrue("format " + format + ": " + rows.get(2), rows.get(2).containsAll(Arrays.asList("Mary", "Major", "mary@example.org", "Globex")));
        }
    }

    @Test
    public void outlookCsvWritesTheBirthdayAsADate() throws Exception {
        // A birthday as the card editor stores it.
        CardFieldModel birthday = CardModelManager.createDefaultNormalizedField(7);
        birthday.mValue = "1980-05-17T00:00:00Z";
        String id = ExchangeFixture.addCard(mContext, "Ann", 7, birthday);

        String path = CardModelManager.exportCSVAndGetPath(mContext, new ArrayList<String>(Arrays.asList(id)), 4, null);
        List<List<String>> rows = parse(new String(Files.readAllBytes(new File(path).toPath()), "US-ASCII"));

        // The column is found by its header name, so its position may change; the stored date must
        // come out as month/day/year.
        assertEquals("05/17/1980", rows.get(1).get(rows.get(0).indexOf("Birthday")));
    }

    @Test
    public void xlsxHoldsTheCardsFields() throws Exception {
        String path = CardModelManager.exportXLSXAndGetPath(mContext, mIDs, null);

        StringBuilder strings = new StringBuilder();
        try (ZipFile xlsx = new ZipFile(path)) {
            // An XLSX file is a zip archive whose cell text sits as XML in the shared strings
            // part, so quotes appear escaped as &quot;.
            strings.append(new String(readEntry(xlsx, "xl/sharedStrings.xml"), "UTF-8"));
        }
        // The angle brackets make each value match a whole XML text node rather than part of a
        // longer one; first and last names appear joined.
        for (String value : Arrays.asList(">John Smith<", ">+1 555 0100<", ">john@example.com<", ">Acme, &quot;Best&quot; Ltd<",
                ">Manager<", ">Mary Major<", ">Globex<")) {
            assertTrue(value, strings.indexOf(value) >= 0);
        }
    }

    private static byte[] readEntry(ZipFile aZip, String aName) throws Exception {
        return aZip.getInputStream(aZip.getEntry(aName)).readAllBytes();
    }

    /** RFC 4180 reading: quoted cells may hold commas, line breaks and doubled quotes. */
    private static List<List<String>> parse(String aText) {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        // A leading U+FEFF byte-order mark is dropped so the first header cell compares equal.
        String text = aText.startsWith("\uFEFF") ? aText.substring(1) : aText;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside quotes a doubled quote is one literal quote, and i++ skips its second half;
            // for example "A ""B""" reads as A "B".
            if (quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                cell.append(c);
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == ',' || c == '\n')) {
                row.add(cell.toString());
                cell.setLength(0);
                if (c == '\n') {
                    rows.add(row);
                    row = new ArrayList<String>();
                }
            } else if (quoted || c != '\r') {
                cell.append(c);
            }
        }
        // Only rows ended by '\n' are returned; any text after the last one is left out.
        return rows;
    }
}
