package com.google.api.services.contact;

/**
 * One e-mail address; mType is 701 work, 702 home, 703 other.
 */
public class ContactEmailInfo
{
    public int mType                    = 0;
    public String mValue                = "";

    public ContactEmailInfo() { }
};
