package com.google.api.services.contact;

/**
 * One instant-messaging address; mType is 901-908, the card field subtype.
 */
public class ContactImInfo
{
    public int mType                    = 0;
    public String mValue                = "";

    public ContactImInfo() { }
};
