/*
 * Round-trips the sync account value through MySetting on a freshly opened database: update,
 * query, delete, then query again.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
    @After
    public void tearDown() {
        // Closes the database the test opened, whatever the test's outcome.
        DatabaseBase.closeDatabase();
    }

    @Test
    public void keepsTheSyncAccountInTheSettingTable() {
        DatabaseBase.openDatabase(RuntimeEnvironment.getApplication());
        MySetting.init();
        // Update and delete each return 1 here, and once the value is deleted the query returns an
        // empty string.
        assertEquals(1, MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "someone@example.com"));
        assertEquals("someone@example.com", MySetting.queryData(MySetting.GOOGLE_ACCOUNT));
        assertEquals(1, MySetting.deleteData(MySetting.GOOGLE_ACCOUNT));
        assertEquals("", MySetting.queryData(MySetting.GOOGLE_ACCOUNT));
    }
}
