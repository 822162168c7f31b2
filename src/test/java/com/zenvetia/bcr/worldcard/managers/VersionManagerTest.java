/*
 * Checks that VersionManager.getSystemLang returns the expected language number for six locale
 * qualifiers, setting each qualifier on the Robolectric environment before asking the application.
 */
package com.zenvetia.bcr.worldcard.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    @Test
    public void theSystemLanguageIsFoundByTheLanguageCode() {
        // Locale qualifier, and the language getSystemLang reports for it.
        String[][] locales = {{"cs", "23"}, {"da", "17"}, {"el", "20"}, {"sv", "11"}, {"de", "4"}, {"en", "3"}};
        for (String[] locale : locales) {
            RuntimeEnvironment.setQualifiers(locale[0]);
            // The qualifier serves as the failure message, so a mismatch names its locale.
            assertEquals(locale[0], Integer.parseInt(locale[1]),
                    VersionManager.getSystemLang(RuntimeEnvironment.getApplication()));
        }
    }
}
