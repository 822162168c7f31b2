package com.google.api.services.contact;

/**
 * One user-defined field (label and value).
 */
public class ContactCustom
{
    public String mName                 = "";
    public String mValue                = "";

    public ContactCustom() { }
};
