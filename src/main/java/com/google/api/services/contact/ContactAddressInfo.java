package com.google.api.services.contact;

/**
 * One postal address; mType is 301 work, 302 home, 303 other. mFormat holds the address format ID as text.
 */
public class ContactAddressInfo
{
    public int mType                    = 0;
    public String mStreet               = "";
    public String mCity                 = "";
    public String mRegion               = "";
    public String mPostCode             = "";
    public String mCountryName          = "";
    public String mCountryCode          = "";
    public String mGPS                  = "";
    public String mFormat               = "";

    public ContactAddressInfo() { }
};
