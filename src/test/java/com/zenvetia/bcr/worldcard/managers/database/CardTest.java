/*
 * Stores pairs of cards through Card.insertCompletedCard and checks which pairs
 * Card.queryDuplicatedCardList groups together. The case comments state the rule being tested: the
 * same name plus a matching e-mail or company (case-insensitive), or two cards that carry nothing
 * but the name, count as duplicates, and differing e-mails or names rule a pair out; nameless
 * cards with the same phone also count. The save helpers build a CardModel whose normalized field
 * lists 0 to 3 hold name, phone, e-mail and company.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void duplicatesShareANameAndAnEmailPhoneOrCompanyOrHaveNoneOfThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the app's storage before any insert.
        AppTesting.openStorage(app);
        // Same name, e-mail differing only in case: duplicates.
        save(app, "A1", "Anna Alder", null, "anna@acme.com", null);
        save(app, "A2", "anna alder", null, "ANNA@ACME.COM", null);
        // Same name and phone, but different e-mails: not duplicates.
        save(app, "B1", "Bert Birch", "222", "b1@birch.org", null);
        save(app, "B2", "Bert Birch", "222", "b2@birch.org", null);
        // Same name, no e-mail, same company: duplicates.
        save(app, "C1", "Carl Cedar", "301", null, "Cedar Ltd");
        save(app, "C2", "Carl Cedar", "302", null, "cedar ltd");
        // Same name, nothing else on either card: duplicates.
        save(app, "D1", "Dora Dunn", null, null, null);
        save(app, "D2", "Dora Dunn", null, null, null);
        // Other names, same e-mail: not duplicates.
        save(app, "E1", "Emil East", null, "east@east.com", null);
        save(app, "E2", "Emma East", null, "east@east.com", null);
        // No name, same phone: duplicates. Past the lite version's ten free cards, so brought in
        // as a vCard import brings them (its own free count).
        save(app, "N1", null, "999", null, null, true);
        save(app, "N2", null, "999", null, null, true);

        List<String> groups = new ArrayList<String>();
        // Ids are sorted within each group and then the groups are sorted, so the result does not
        // depend on query order; a group returned as A2, A1 becomes "A1+A2".
        for (List<CardModel> group : Card.queryDuplicatedCardList(app)) {
            List<String> ids = new ArrayList<String>();
            for (CardModel card : group) {
                ids.add(card.mID);
            }
            ids.sort(null);
            groups.add(String.join("+", ids));
        }
        groups.sort(null);
        // The B and E pairs are absent: their e-mails differ in one case and their first names in
        // the other.
        assertEquals(List.of("A1+A2", "C1+C2", "D1+D2", "N1+N2"), groups);
    }

    private static void save(Application aApp, String aID, String aName, String aPhone, String aEmail, String aCompany) {
        // Cards default to a regular insert rather than the import path.
        save(aApp, aID, aName, aPhone, aEmail, aCompany, false);
    }

    private static void save(Application aApp, String aID, String aName, String aPhone, String aEmail, String aCompany,
                             boolean aIsImport) {
        CardModel card = new CardModel();
        card.mID = aID;
        // The name is split on a space into mData[1] and mData[3], so it needs at least two words.
        if (aName != null) {
            CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
            name.mData[1] = aName.split(" ")[0];
            name.mData[3] = aName.split(" ")[1];
            card.mNormalizedFields.get(0).add(name);
        }
        // Phone and e-mail are stored in mValue through add, while name and company fill mData
        // slots.
        add(card, 1, aPhone);
        add(card, 2, aEmail);
        if (aCompany != null) {
            CardFieldModel company = CardModelManager.createDefaultNormalizedField(3);
            company.mData[1] = aCompany;
            card.mNormalizedFields.get(3).add(company);
        }
        Card.insertCompletedCard(aApp, card, aIsImport, true, false);
    }

    private static void add(CardModel aCard, int aOrdinal, String aValue) {
        if (aValue != null) {
            // createDefaultNormalizedField takes the same ordinal as the list the field is added
            // to.
            CardFieldModel field = CardModelManager.createDefaultNormalizedField(aOrdinal);
            field.mValue = aValue;
            aCard.mNormalizedFields.get(aOrdinal).add(field);
        }
    }
}
