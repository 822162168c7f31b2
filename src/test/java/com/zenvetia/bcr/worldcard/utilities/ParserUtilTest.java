/*
 * Tests ParserUtil.parseKernelResult on char buffers built by kernelResult in the recognition
 * result layout: a field count, then for each field four rectangle coordinates, a type code, a
 * length and the characters. Field i gets the distinct rectangle rect(i), so a test can tell which
 * source field a rectangle was attached to. Assertions read the card's mNormalizedFields lists by
 * index and check the name, organisation, phone, email, web and address parts, the source marks
 * and the return code.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Rect;

import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class ParserUtilTest {

    @Test
    public void readsAWholeCardResultWithFieldRectangles() {
        // As Understanding_BizCard_Batch lays it out: count, then per field l,t,r,b,type,len,chars.
        char[] result = kernelResult(
                5076, "Brown", 5077, "Alice", 5053, "Acme Ltd", 5052, "Engineer",
                5055, "+1 555 0100#12", 5059, "alice@example.com", 5061, "www.acme.example");
        CardModel card = new CardModel();
        card.mID = "card1";
        ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
        // Recognition language 0; the remaining parameters keep their defaults, which select
        // whole-card parsing.
        param.mRecogLang = 0;

        assertEquals(ParserUtil.RESULT.SUCCESS,
                ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card, result, param));

        // List 0 holds names; mData[1] is the given name and mData[3] the family name.
        CardFieldModel name = card.mNormalizedFields.get(0).get(0);
        assertEquals("Alice", name.mData[1]);
        assertEquals("Brown", name.mData[3]);
        CardFieldModel org = card.mNormalizedFields.get(3).get(0);
        assertEquals("Acme Ltd", org.mData[1]);
        // The title is stored in the same organisation entry as the company, in slot 6.
        assertEquals("Engineer", org.mData[6]);
        assertEquals("Acme Ltd", card.mDisplayCompany);
        // The company was the third pair (index 2), hence rect(2); the title was index 3.
        assertEquals(rect(2), org.mRect);
        assertEquals(rect(3), org.mJobTitleRect);
        CardFieldModel phone = card.mNormalizedFields.get(1).get(0);
        // The '#' before the extension in the recognised number is stored as ','.
        assertEquals("+1 555 0100,12", phone.mValue);
        assertEquals(rect(4), phone.mRect);
        assertEquals("alice@example.com", card.mNormalizedFields.get(2).get(0).mValue);
        assertEquals("www.acme.example", card.mNormalizedFields.get(5).get(0).mValue);
        // Every field created from a whole-card result gets the card's ID and source 1.
        for (ArrayList<CardFieldModel> fields : card.mNormalizedFields) {
            for (CardFieldModel field : fields) {
                assertEquals("card1", field.mCardID);
                assertEquals(1, field.mSource);
            }
        }
    }

    @Test
    public void readsAnAreaRecognitionResult() {
        // One field recognised in a marked area (ImageProcessMain IDENT_RESULT), parsed as PARTIAL:
        // a 5063 name is split on ';', and a company, department and title share one entry.
        CardModel card = new CardModel();
        ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
        // PARTIAL together with REAR selects area parsing, which marks the name with source 2
        // instead of 1.
        param.mCardType = ParserUtil.CARD_TYPE.PARTIAL;
        param.mCardSide = ParserUtil.CARD_SIDE.REAR;
        ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card,
                kernelResult(5063, "x;Alice;z;Brown", 5053, "Acme Ltd", 5071, "Sales", 5052, "Engineer"), param);

        CardFieldModel name = card.mNormalizedFields.get(0).get(0);
        assertEquals("Alice", name.mData[1]);
        assertEquals("Brown", name.mData[3]);
        assertEquals(2, name.mSource);
        // Company, department and title merge into one entry rather than three.
        assertEquals(1, card.mNormalizedFields.get(3).size());
        CardFieldModel org = card.mNormalizedFields.get(3).get(0);
        assertEquals("Acme Ltd", org.mData[1]);
        assertEquals("Sales", org.mData[4]);
        assertEquals("Engineer", org.mData[6]);
        // The department was the third pair, hence rect(2).
        assertEquals(rect(2), org.mDepartmentRect);

        // Nothing recognised leaves the card as it was.
        CardModel empty = new CardModel();
        assertEquals(ParserUtil.RESULT.NO_RESULT,
                ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), empty, new char[2048], param));
        for (ArrayList<CardFieldModel> fields : empty.mNormalizedFields) {
            assertTrue(fields.isEmpty());
        }
    }

    @Test
    public void anAddressWithoutACountryKeepsItsPartsAndGetsTheDefaultCountry() {
        CardModel card = new CardModel();
        ParserUtil.parseKernelResult(RuntimeEnvironment.getApplication(), card,
                kernelResult(5066, "1 Main St\nSpringfield\nIL\n"), new ParserUtil.PARSER_PARAM());

        CardFieldModel address = card.mNormalizedFields.get(4).get(0);
        assertEquals("1 Main St", address.mData[0]);
        assertEquals("Springfield", address.mData[1]);
        assertEquals("IL", address.mData[2]);
        // Only three lines were given, so the fourth part stays null.
        assertEquals(null, address.mData[3]);
        // With no country in the text, the country slot takes AddressUtil's default code.
        assertEquals(AddressUtil.getDefaultCountryCode(RuntimeEnvironment.getApplication()), address.mData[5]);
    }

    /** Builds a result buffer from type/text pairs; field i gets the rectangle rect(i). */
    private static char[] kernelResult(Object... aTypesAndTexts) {
        // A fixed 2048-char buffer, so all fields and texts must fit in it.
        char[] out = new char[2048];
        int index = 0;
        // The count is the number of type/text pairs.
        out[index++] = (char) (aTypesAndTexts.length / 2);
        for (int i = 0; i < aTypesAndTexts.length; i += 2) {
            Rect rect = rect(i / 2);
            // Each coordinate is cast to char; the values rect gives are small positive numbers,
            // well within 16 bits.
            out[index++] = (char) rect.left;
            out[index++] = (char) rect.top;
            out[index++] = (char) rect.right;
            out[index++] = (char) rect.bottom;
            String text = (String) aTypesAndTexts[i + 1];
            // The type comes before the length, then the text, which is the order the parser
            // reads.
            out[index++] = (char) ((Integer) aTypesAndTexts[i]).intValue();
            out[index++] = (char) text.length();
            text.getChars(0, text.length(), out, index);
            index += text.length();
        }
        return out;
    }

    private static Rect rect(int aField) {
        // Rows are 30 pixels apart and 20 high; for example rect(2) is (10, 80, 300, 100).
        return new Rect(10, 20 + aField * 30, 300, 40 + aField * 30);
    }
}
