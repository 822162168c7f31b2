package com.google.api.services.contact;

/**
 * One web address; mType is 801-810, the card field subtype.
 */
public class ContactUrlInfo
{
    public int mType                    = 0;
    public String mValue                = "";

    public ContactUrlInfo() { }
};
