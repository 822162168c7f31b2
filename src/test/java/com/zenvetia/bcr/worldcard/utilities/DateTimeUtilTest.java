/*
 * Checks that a contact timestamp is cut to its yyyy-MM-dd date and that null becomes an empty
 * string.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeUtilTest {

    @Test
    public void aContactDateIsWrittenAsYearMonthDayAndAMissingOneAsEmpty() {
        assertEquals("2016-03-10", DateTimeUtil.convertSystemContactDateToString("2016-03-10T08:00:00Z"));
        assertEquals("", DateTimeUtil.convertSystemContactDateToString(null));
    }
}
