package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

/**
 * One date of the contact; mType is 1001-1003, the card field subtype. mValue stays 0 (no date) until set.
 */
public class ContactDateTimeInfo
{
    public int mType                    = 0;
    public DateTime mValue              = new DateTime(0);

    public ContactDateTimeInfo() { }
};
