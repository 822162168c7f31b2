/*
 * Round-trips a card through the device contacts. The card is exported by Contact_IO into the
 * contacts provider registered in setUp, and the Data rows are read back by MIME type. The card is
 * then deleted from the app's database and imported again through ImportContactCategory. The final
 * description must equal the exported fields, and only one card may exist, so the import rebuilt
 * the card without duplicating it.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactCategory;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.device.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Contact_IOTest {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider class for the contacts authority, so the export and the queries
        // below both reach it through the content resolver.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void cardExportedToPhoneContactsImportsBackThroughTheCategoryScreen() throws Exception {
        String id = ExchangeFixture.addCard(mContext, "John", "Smith", "+1 555 0100", "john@example.com", "Acme", "Manager", false);

        // As ExportFragment's phone-contacts row exports (to the local contacts).
        assertTrue(Contact_IO.exportContact(mContext, new ArrayList<String>(Arrays.asList(id)), null, true) >= 0);

        Map<String, String> rows = new HashMap<String, String>();
        String rawContactID = null;
        // Column indexes: 0 is the raw contact id, 1 the MIME type, and 2 to 5 are DATA1 to DATA4.
        try (Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Only one contact was exported, so the id on the last row read is taken as that
                // contact's.
                rawContactID = cursor.getString(0);
                String mimeType = cursor.getString(1);
                // Names use DATA2 and DATA3 (given and family name), organizations DATA1 and DATA4
                // (company and title), and other kinds DATA1. Only the last row seen for each MIME
                // type is kept.
                rows.put(mimeType, mimeType.equals(StructuredName.CONTENT_ITEM_TYPE) ? cursor.getString(3) + " " + cursor.getString(4)
                        : mimeType.equals(Organization.CONTENT_ITEM_TYPE) ? cursor.getString(2) + "|" + cursor.getString(5) : cursor.getString(2));
            }
        }
        assertEquals("John Smith", rows.get(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals("+1 555 0100", rows.get(Phone.CONTENT_ITEM_TYPE));
        // Unlicensed (lite), e-mail addresses are not exported.
        assertNull(rows.get(Email.CONTENT_ITEM_TYPE));
        assertEquals("Acme|Manager", rows.get(Organization.CONTENT_ITEM_TYPE));

        // Deleting the card from the app first means the single card counted after the import can
        // only have come from it.
        DBManager.mCard.deleteCompletedCard(id);

        // The import menu (ImportActivity) leads through the contact list to ImportContactCategory with the ticked ids.
        Robolectric.buildActivity(ImportActivity.class).setup();
        Intent picked = new Intent(mContext, ImportContactCategory.class)
                .putExtra("CONTACT_ID", new String[]{rawContactID}).putExtra("RAW_CONTACT_ID", new String[]{rawContactID});
        final ImportContactCategory category = Robolectric.buildActivity(ImportContactCategory.class, picked).setup().get();
        category.findViewById(R.id.frameLayout_ImportButton).performClick();
        // The category screen finishes when the import is done, so the wait ends there before the
        // database is read.
        ExchangeFixture.waitFor(() -> category.isFinishing());

        List<CardModel> cards = DBManager.mCard.querySimpleCardList(mContext, 1, false);
        assertEquals(1, cards.size());
        // The empty slot sits where the e-mail address comes in addCard's arguments, matching the
        // export that left e-mail out.
        assertEquals("John Smith|+1 555 0100||Acme|Manager", ExchangeFixture.describe(mContext, cards.get(0).mID));
    }
}
