package com.google.api.services.contact;

/**
 * One hidden extended field that carries the app's own data (name keyword and value).
 */
public class ContactHideField
{
    public String mName                 = "";
    public String mValue                = "";

    public ContactHideField() { }
};
