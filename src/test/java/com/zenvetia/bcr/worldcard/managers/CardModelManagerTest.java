/*
 * For each of eleven locale qualifiers, checks the recognition language kernel IDs the camera
 * offers and the string resources named for them: the locale's own language first, 26 IDs with
 * none repeated, and 26 distinct, non-empty names.
 */
package com.zenvetia.bcr.worldcard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class CardModelManagerTest {

    @Test
    public void theCameraOffersEveryRecognitionLanguageOnceWithTheLocalOneFirst() {
        // Locale qualifier, and the kernel language the camera then offers first.
        String[][] locales = {{"en", "3"}, {"zh-rTW", "0"}, {"zh-rCN", "2"}, {"de", "4"}, {"fr", "5"},
                {"it", "6"}, {"es", "7"}, {"nl", "12"}, {"ja", "15"}, {"ko", "16"}, {"pt", "19"}};
        for (String[] locale : locales) {
            // Changing the qualifiers changes the application's locale, so the application is
            // fetched again after each change.
            RuntimeEnvironment.setQualifiers(locale[0]);
            Application app = RuntimeEnvironment.getApplication();
            ArrayList<Byte> kernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(app);
            // The locale's own language must come first; the locale string serves as the failure
            // message.
            assertEquals(locale[0], Byte.valueOf(locale[1]), kernelIDs.get(0));
            // A set size of 26 together with a list size of 26 means 26 entries with no duplicate.
            assertEquals(locale[0], 26, new HashSet<Byte>(kernelIDs).size());
            assertEquals(locale[0], 26, kernelIDs.size());
            ArrayList<Integer> names = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(kernelIDs);
            HashSet<String> shown = new HashSet<String>();
            for (int i = 0; i < names.size(); i++) {
                // A zero resource id means a kernel ID with no name mapped to it; the message
                // names that kernel.
                assertNotEquals(locale[0] + " kernel " + kernelIDs.get(i), 0, names.get(i).intValue());
                shown.add(app.getString(names.get(i)));
            }
            // 26 distinct strings means no two languages share a displayed name.
            assertEquals(locale[0], 26, shown.size());
            assertFalse(shown.contains(""));
        }
    }
}
