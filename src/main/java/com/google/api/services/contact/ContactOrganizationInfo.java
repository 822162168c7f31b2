package com.google.api.services.contact;

/**
 * One organisation of the contact: company (and its reading), department and job title.
 */
public class ContactOrganizationInfo
{
    public String mCompany              = "";
    public String mCompanyPhonetic      = "";
    public String mDepartment           = "";
    public String mJobTitle             = "";

    public ContactOrganizationInfo() { }
};
