package com.google.api.services.contact;

/**
 * One phone number; mType is 601-611, the card field subtype.
 */
public class ContactPhoneInfo
{
    public int mType                    = 0;
    public String mValue                = "";

    public ContactPhoneInfo() { }
};
