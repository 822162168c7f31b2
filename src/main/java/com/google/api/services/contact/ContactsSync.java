/*
 * Connects to the contacts and groups feeds through the GData client, pages through them, and
 * converts each contact between the app's ContactInfo model and a GData ContactEntry in both
 * directions. setContactEntry turns a ContactInfo into an entry that createContact inserts and
 * updateContact sends, while parserContactEntry turns a fetched entry back into a ContactInfo for
 * queryContact. Both converters use the same bracketed tags in custom keys and labels, such as
 * "[fn2]", "[csn]", "[ciid]" and "[fci]", so extra names, image IDs and card image links come back
 * intact. Every feed URL starts with the base from feedsUrl(). The static methods that take a
 * ContactsService expect one already built by authenticateId or setAuthToken.
 */
package com.google.api.services.contact;

import android.content.Context;
import android.util.Log;

import com.google.api.services.model.PPContactEntry;
import com.google.api.services.model.SyncEntry;
import com.google.gdata.client.Query;
import com.google.gdata.client.Service;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Link;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.contacts.Birthday;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.ContactGroupEntry;
import com.google.gdata.data.contacts.ContactGroupFeed;
import com.google.gdata.data.contacts.Event;
import com.google.gdata.data.contacts.GroupMembershipInfo;
import com.google.gdata.data.contacts.Nickname;
import com.google.gdata.data.contacts.UserDefinedField;
import com.google.gdata.data.contacts.Website;
import com.google.gdata.data.extensions.AdditionalName;
import com.google.gdata.data.extensions.City;
import com.google.gdata.data.extensions.Country;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.ExtendedProperty;
import com.google.gdata.data.extensions.FamilyName;
import com.google.gdata.data.extensions.FullName;
import com.google.gdata.data.extensions.GivenName;
import com.google.gdata.data.extensions.Im;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.NamePrefix;
import com.google.gdata.data.extensions.NameSuffix;
import com.google.gdata.data.extensions.OrgDepartment;
import com.google.gdata.data.extensions.OrgName;
import com.google.gdata.data.extensions.OrgTitle;
import com.google.gdata.data.extensions.Organization;
import com.google.gdata.data.extensions.PhoneNumber;
import com.google.gdata.data.extensions.PostCode;
import com.google.gdata.data.extensions.Region;
import com.google.gdata.data.extensions.Street;
import com.google.gdata.data.extensions.StructuredPostalAddress;
import com.google.gdata.data.extensions.When;
import com.google.gdata.util.ContentType;
import com.google.gdata.util.InvalidEntryException;
import com.google.gdata.util.PreconditionFailedException;
import com.google.gdata.util.ResourceNotFoundException;
import com.google.gdata.util.ServiceException;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ContactsSync {
	/**
	 * Page size for the contact paging loops. Each loop asks for start index index * MAX_RESULT +
	 * 1 (1, 1001, 2001, ...) and stops after the first page that holds fewer than this many
	 * entries.
	 */
	static public final int MAX_RESULT = 1000;
	/**
	 * System property with the feeds' base URL of a replacement server (e.g.
	 * "http://127.0.0.1:8080/m8/feeds/"); unset means Google.
	 */
	public static final String PROPERTY_FEEDS_URL = "zenvetia.contacts.url";

	/**
	 * The property is read on every call, so a value set at run time affects all later requests.
	 * Callers append paths such as "contacts/default/full" directly, so a replacement base must
	 * end with "/" as the default does.
	 */
	private static String feedsUrl() {
		return System.getProperty(PROPERTY_FEEDS_URL, "https://www.google.com/m8/feeds/");
	}
	
	/**
	 * Each call builds a new service with the given connect and read timeout, then logs in with
	 * the user ID and password. Any exception from login is printed and swallowed, so the caller
	 * may get a service object whose login failed. Null is returned only if the constructor itself
	 * throws.
	 */
	public ContactsService authenticateId(String aUserID, String aPassword, int aTimeout) {
		ContactsService contactService = null;
		try {	
			// The string passed to the constructor is the application name the client library
			// attaches to its requests.
			contactService = new ContactsService("cardsync_contact_sync");
			contactService.setConnectTimeout(aTimeout);
			contactService.setReadTimeout(aTimeout);
			  
    		contactService.setUserCredentials(aUserID, aPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return contactService;
	}
	
	/**
	 * Works like authenticateId but authorizes with an AuthSub token instead of a password login.
	 * A failure is handled the same way: it is printed and swallowed, and the returned service may
	 * be unusable.
	 */
	public ContactsService setAuthToken(String aAuthToken, int aTimeout) {
		ContactsService contactService = null;
		
		try {
			contactService = new ContactsService("cardsync_contact_sync");
			contactService.setConnectTimeout(aTimeout);
			contactService.setReadTimeout(aTimeout);
		  
			contactService.setAuthSubToken(aAuthToken);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return contactService; 	
	}
	/**
	 * Builds the full sync table for every contact, one ContactSyncInfo per entry, holding its
	 * self link as ID, its ETag, its edited time and its image ID. isDelete is always false
	 * because this query does not request deleted entries. Example: 2350 contacts take pages
	 * starting at 1, 1001 and 2001, and the third page returns 350 entries, which ends the loop.
	 * If the total is an exact multiple of 1000, one more request returns an empty page, and that
	 * ends the loop.
	 */
	static public ArrayList<ContactSyncInfo> queryAllContactsSyncTable(ContactsService aService) throws ServiceException, IOException {
		URL getFeedUrl = new URL(feedsUrl() + "contacts/default/full");
		Query myQuery = new Query(getFeedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		ArrayList<ContactSyncInfo> getSyncTable = new ArrayList<ContactSyncInfo>();
		ContactFeed resultFeed;
		int index = 0;
		do {			
			myQuery.setStartIndex(index * MAX_RESULT + 1);
			resultFeed = aService.getFeed(myQuery, ContactFeed.class);
			
			for (ContactEntry ptrEntry : resultFeed.getEntries()) {
				ContactSyncInfo getSyncInfo = new ContactSyncInfo();
				// Looks for the image-ID extended property. The break means only the first
				// property with that exact name is used. If that property has a null value, the
				// image info is simply left unset.
				for (ExtendedProperty property : ptrEntry.getExtendedProperties()) {
					if (property.getName() != null) {
						if (property.getName().equals("CardImageID[ciid]") == true) {
							
							if (property.getValue() != null) {
								getSyncInfo.setImageInfo(property.getValue());
							}				
							break;
						}
					}
				}
				getSyncInfo.setIsDelete(false);
				// The self link becomes the contact ID. queryContact, deleteContact and
				// updateContact later turn this string back into a URL.
				getSyncInfo.setContactID(ptrEntry.getSelfLink().getHref());
				getSyncInfo.setContactETag(ptrEntry.getEtag());
				getSyncInfo.setModifiedTime(ptrEntry.getEdited());
				getSyncTable.add(getSyncInfo);
			}
			index++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);
		return getSyncTable;
	}
	
	/**
	 * Same paging as queryAllContactsSyncTable, but limited to entries updated at or after
	 * aLastDate. The showdeleted parameter makes removed contacts come back as entries that carry
	 * a deleted marker, so the caller can mirror deletions.
	 */
	static public ArrayList<ContactSyncInfo> queryPartialContactsSyncTable(ContactsService aService, DateTime aLastDate) throws ServiceException, IOException {
		URL getFeedUrl = new URL(feedsUrl() + "contacts/default/full");
		Query myQuery = new Query(getFeedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		myQuery.setUpdatedMin(aLastDate);
		myQuery.setStringCustomParameter("showdeleted", "true");
		
		ArrayList<ContactSyncInfo> getSyncTable = new ArrayList<ContactSyncInfo>();
		ContactFeed resultFeed;
		int index = 0;
		do {
			myQuery.setStartIndex(index * MAX_RESULT + 1);
			resultFeed = aService.getFeed(myQuery, ContactFeed.class);
			for (ContactEntry ptrEntry : resultFeed.getEntries()) {
				ContactSyncInfo getSyncInfo = new ContactSyncInfo();
				for (ExtendedProperty property : ptrEntry.getExtendedProperties()) {
					if (property.getName() != null) {
						if (property.getName().equals("CardImageID[ciid]") == true) {
							
							if (property.getValue() != null) {
								getSyncInfo.setImageInfo(property.getValue());
							}				
							break;
						}
					}
				}
				// A contact counts as deleted only when its deleted extension exists and its local
				// name is "deleted", compared without regard to case. Every other entry is flagged
				// as present.
				if (ptrEntry.getDeleted() != null && ptrEntry.getDeleted().getExtensionLocalName().compareToIgnoreCase("deleted") == 0) {
					getSyncInfo.setIsDelete(true);
				}
				else {
					getSyncInfo.setIsDelete(false);
				}
				getSyncInfo.setContactID(ptrEntry.getSelfLink().getHref());
				getSyncInfo.setContactETag(ptrEntry.getEtag());
				getSyncInfo.setModifiedTime(ptrEntry.getEdited());
				getSyncTable.add(getSyncInfo);
			}
			index++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);
		
		return getSyncTable;

	}

	/**
	 * Pages through the whole feed like queryAllContactsSyncTable, but returns a map keyed by each
	 * entry's atom ID rather than a list. isDelete is not set here. If two entries share an ID,
	 * the later one replaces the earlier in the map.
	 */
	public HashMap<String, ContactSyncInfo> downloadContactsSyncTable(ContactsService aService) throws ServiceException, IOException {
		HashMap<String, ContactSyncInfo> getContactInfoMap = new HashMap<String, ContactSyncInfo>();
		URL getFeedUrl = new URL(feedsUrl() + "contacts/default/full");
		Query myQuery = new Query(getFeedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		int index = 0;
		ContactFeed resultFeed;
		do {
			myQuery.setStartIndex(index * MAX_RESULT + 1);
			resultFeed = aService.getFeed(myQuery, ContactFeed.class);
			for (ContactEntry ptrEntry : resultFeed.getEntries()) {
				ContactSyncInfo getSyncInfo = new ContactSyncInfo();
				for (ExtendedProperty property : ptrEntry.getExtendedProperties()) {
					if (property.getName() != null) {
						if (property.getName().equals("CardImageID[ciid]") == true) {
							if (property.getValue() != null) {
								getSyncInfo.setImageInfo(property.getValue());
							}				
							break;
						}
					}
				}
				getSyncInfo.setContactID(ptrEntry.getSelfLink().getHref());
				getSyncInfo.setContactETag(ptrEntry.getEtag());
				getSyncInfo.setModifiedTime(ptrEntry.getEdited());
				getContactInfoMap.put(ptrEntry.getId(), getSyncInfo);
			}
			index++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);

		return getContactInfoMap;
	}	

	/**
	 * aContactID must be a full entry URL, such as a self link stored by the sync table queries.
	 * The fetched entry is converted with parserContactEntry. The result is null only when
	 * getEntry returns null; a missing contact is reported by the exception the service throws.
	 */
	static public ContactInfo queryContact(ContactsService aService, String aContactID) throws ServiceException, IOException {
		ContactInfo getInfo = null;
		URL getFeedUrl = new URL(aContactID);
		
     	ContactEntry resultEntry = aService.getEntry(getFeedUrl, ContactEntry.class);
    	if (resultEntry != null) {
    		getInfo = parserContactEntry(resultEntry);
    	}
		return getInfo;
	}
	
	/**
	 * Builds a new ContactEntry from the model, section by section, copying the model's ETag onto
	 * it first. Names, organizations, phones, addresses, emails, websites, IM addresses, events,
	 * birthday, nickname, note, image ID, hidden fields, custom fields, company SN, image links
	 * and group memberships each map to the matching GData element or to a tagged user-defined
	 * field or extended property. parserContactEntry reverses each of these mappings.
	 */
	private static ContactEntry setContactEntry(ContactInfo aContactInfo) {
		ContactEntry getContactEntry = new ContactEntry();
		getContactEntry.setEtag(aContactInfo.getContactETag());
		// Stays true until a section with content is seen. Names, phones, addresses, emails, URLs,
		// IMs and dates clear it for any list item, even one whose value is empty. Birthday,
		// nickname, note, custom fields, company SN and image links clear it only when they hold a
		// value. Organizations, image ID, hidden fields and group memberships never clear it.
		boolean hasEmpty = true;
		// Name fields
		ArrayList<ContactNameInfo> getNameFields = aContactInfo.getNameFields();
		if (getNameFields != null && getNameFields.size() > 0) {
			// Counts the names in list order. Name 1 becomes the entry's structured Name. Names 2
			// to 4 become user-defined fields whose keys carry the index. A fifth or later name is
			// skipped, and only the counter moves on.
			int index = 1; 
			for (ContactNameInfo ptrNameInfo : getNameFields) {
				hasEmpty = false;
				Name getName = new Name();
				if (index == 1) {
					// For the first name, every string field must be non-null, because length() is
					// called on each one directly. Empty strings are allowed and leave the
					// matching Name part unset.
					String getFullName = ptrNameInfo.getFullName(0);
					if (getFullName.length() > 0) {
						getName.setFullName(new FullName(getFullName, ptrNameInfo.getFullNamePhonetic(0)));
					}
					if (ptrNameInfo.mFirst.length() > 0) {
						getName.setGivenName(new GivenName(ptrNameInfo.mFirst, ptrNameInfo.mFirstPhonetic));
					}
					if (ptrNameInfo.mLast.length() > 0) {
						getName.setFamilyName(new FamilyName(ptrNameInfo.mLast, ptrNameInfo.mLastPhonetic));
					}
					if (ptrNameInfo.mPrefix.length() > 0) {
						getName.setNamePrefix(new NamePrefix(ptrNameInfo.mPrefix));
					}
					if (ptrNameInfo.mSuffix.length() > 0) {
						getName.setNameSuffix(new NameSuffix(ptrNameInfo.mSuffix));
					}
					if (ptrNameInfo.mMiddle.length() > 0) {
						getName.setAdditionalName(new AdditionalName(ptrNameInfo.mMiddle, null));
					}
				
					getContactEntry.setName(getName);
				}
				else if (index <= 4) {
					// Extra names 2..4 are stored as user defined fields
					if (ptrNameInfo.mFirst != null && ptrNameInfo.mFirst.length() > 0) {
						// Example: index 2 gives the key "First Name2[fn2]". parserContactEntry
						// matches only the bracketed part "[fn2]", so the text before the bracket
						// can change without breaking the round trip, but the bracket tags must
						// stay in step with that method.
						String getFieldLabel = String.format("First Name%d[fn%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mFirst);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					if (ptrNameInfo.mFirstPhonetic != null && ptrNameInfo.mFirstPhonetic.length() > 0) {
						String getFieldLabel = String.format("Phonetic First%d[pfn%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mFirstPhonetic);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					
					if (ptrNameInfo.mLast != null && ptrNameInfo.mLast.length() > 0) {
						String getFieldLabel = String.format("Last Name%d[ln%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mLast);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					if (ptrNameInfo.mLastPhonetic != null && ptrNameInfo.mLastPhonetic.length() > 0) {
						String getFieldLabel = String.format("Phonetic Last%d[pln%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mLastPhonetic);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					if (ptrNameInfo.mMiddle != null && ptrNameInfo.mMiddle.length() > 0) {
						String getFieldLabel = String.format("Middle Name%d[mn%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mMiddle);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					if (ptrNameInfo.mPrefix != null && ptrNameInfo.mPrefix.length() > 0) {
						String getFieldLabel = String.format("Prefix%d[pf%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mPrefix);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					if (ptrNameInfo.mSuffix != null && ptrNameInfo.mSuffix.length() > 0) {
						String getFieldLabel = String.format("Suffix%d[sf%d]",index,index);
						UserDefinedField getUserDefinedField = new UserDefinedField();
						getUserDefinedField.setKey(getFieldLabel);
						getUserDefinedField.setValue(ptrNameInfo.mSuffix);
						getContactEntry.addUserDefinedField(getUserDefinedField);						
					}
					
				}
				index++;
			}
		}
        // Contact Organization
		ArrayList<ContactOrganizationInfo> getOrgFields = aContactInfo.getContactOrganizationInfo();
		// Every organization is sent with the work rel, and parserContactEntry does not read the
		// rel back. Name, department and title are attached only when non-empty. An Organization
		// is still added when all three are empty.
		if (getOrgFields != null && getOrgFields.size() > 0) {
			for (ContactOrganizationInfo ptrOrgInfo : getOrgFields) {
				Organization getOrganization = new Organization();
				if (ptrOrgInfo.mCompany != null && ptrOrgInfo.mCompany.length() > 0) {
					OrgName getOrgName = new OrgName();
					getOrgName.setValue(ptrOrgInfo.mCompany);
					if (ptrOrgInfo.mCompanyPhonetic != null && ptrOrgInfo.mCompanyPhonetic.length() > 0) {
						getOrgName.setYomi(ptrOrgInfo.mCompanyPhonetic);
					}
					getOrganization.setOrgName(getOrgName);
				}
				if (ptrOrgInfo.mDepartment != null && ptrOrgInfo.mDepartment.length() > 0) {
					OrgDepartment getOrgDepartment = new OrgDepartment();
					getOrgDepartment.setValue(ptrOrgInfo.mDepartment);
					getOrganization.setOrgDepartment(getOrgDepartment);
				}
				if (ptrOrgInfo.mJobTitle != null && ptrOrgInfo.mJobTitle.length() > 0) {
					OrgTitle getJobTitle = new OrgTitle();
					getJobTitle.setValue(ptrOrgInfo.mJobTitle);
					getOrganization.setOrgTitle(getJobTitle);
				}
				getOrganization.setRel("http://schemas.google.com/g/2005#work");
				getContactEntry.addOrganization(getOrganization);
			}
		}
		// Phone numbers
		ArrayList<ContactPhoneInfo> getPhoneFields = aContactInfo.getPhoneFields();
        if (getPhoneFields != null && getPhoneFields.size() > 0) {
    		for (ContactPhoneInfo ptrPhoneInfo : getPhoneFields) {
    			hasEmpty = false;
    			if (ptrPhoneInfo.mValue != null && ptrPhoneInfo.mValue.length() > 0) {
	    	        PhoneNumber getPhoneNumber = new PhoneNumber();
	    	        getPhoneNumber.setPhoneNumber(ptrPhoneInfo.mValue);
	    	        // Type codes map to standard rels; for example 603 is sent as mobile and 609
	    	        // as other. Codes 605 and 611 are sent as labels instead, because an element
	    	        // carries either a rel or a label. Any unknown code falls back to work.
	    	        // parserContactEntry maps these rels and labels back to the same codes, so a
	    	        // change here needs the matching change there.
	    	        switch (ptrPhoneInfo.mType) {
	    	        case 601:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#work");
	        	        break;
	    	        case 607:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#work_fax");
	        	        break;	        	        
	    	        case 602:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#home");
	        	        break;	    	        	
	    	        case 608:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#home_fax");
	        	        break;	
	    	        case 603:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#mobile");
	        	        break;	    	        	
	    	        case 604:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#main");
	        	        break;	    	        	
	    	        case 605:
	        	        getPhoneNumber.setLabel("iPhone");
	        	        break;	 
	    	        case 606:
	    	        	getPhoneNumber.setRel("http://schemas.google.com/g/2005#pager");
	        	        break;	    	        	
	    	        case 611:
	    	            getPhoneNumber.setLabel("grandcentral");
	        	        break;	    	        	
	    	        case 609:
	        	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#other");
	        	        break;	    	        	
	    	        default:
		    	        getPhoneNumber.setRel("http://schemas.google.com/g/2005#work");
		    	        break;
	    	        }
	    	    	getContactEntry.addPhoneNumber(getPhoneNumber);            
    			}
    		}
        }		
        // Address
		ArrayList<ContactAddressInfo> getAddressFields = aContactInfo.getAddressFields();
        if (getAddressFields != null && getAddressFields.size() > 0) {
    		for (ContactAddressInfo ptrAddressInfo : getAddressFields) {
    			hasEmpty = false;
    			// Tracks whether any address part is non-empty, so that an address with no content
    			// is not added. The country code is attached only when a country name is present.
    			boolean hasValue = false;
	    		StructuredPostalAddress getAddress = new StructuredPostalAddress();
	    	
	            if (ptrAddressInfo.mStreet != null && ptrAddressInfo.mStreet.length() > 0) {
	        	    Street getStreet = new Street();
	        	    getStreet.setValue(ptrAddressInfo.mStreet);
	        	    getAddress.setStreet(getStreet);
	        	    hasValue = true;
	            }
	            if (ptrAddressInfo.mCity != null && ptrAddressInfo.mCity.length() > 0) {
					City getCity = new City();
					getCity.setValue(ptrAddressInfo.mCity);
					getAddress.setCity(getCity);
	        	    hasValue = true;
	    	    }
	            if (ptrAddressInfo.mCountryName != null && ptrAddressInfo.mCountryName.length() > 0) {
					Country getCountry = new Country();
					getCountry.setValue(ptrAddressInfo.mCountryName);
		            if (ptrAddressInfo.mCountryCode != null && ptrAddressInfo.mCountryCode.length() > 0) {
		            	getCountry.setCode(ptrAddressInfo.mCountryCode);
		            }
					getAddress.setCountry(getCountry);
	        	    hasValue = true;
	    	    }
	            if (ptrAddressInfo.mPostCode != null && ptrAddressInfo.mPostCode.length() > 0) {
					PostCode getPostCode = new PostCode();
					getPostCode.setValue(ptrAddressInfo.mPostCode);
					getAddress.setPostcode(getPostCode);
	        	    hasValue = true;
	    	    }
	            if (ptrAddressInfo.mRegion != null && ptrAddressInfo.mRegion.length() > 0) {
					Region getRegion = new Region();
					getRegion.setValue(ptrAddressInfo.mRegion);
					getAddress.setRegion(getRegion);
	        	    hasValue = true;
	    	    }
	    	    
	            if (hasValue == true) {
	    	        // Codes 301, 302 and 303 map to work, home and other. Any other code is sent
	    	        // as work, so on the next parse it comes back as 301.
	    	        switch (ptrAddressInfo.mType) {
	    	        case 301:
	        	        getAddress.setRel("http://schemas.google.com/g/2005#work");
	        	        break;
	    	        case 302:
	        	        getAddress.setRel("http://schemas.google.com/g/2005#home");
	        	        break;	    	        	
	    	        case 303:
	        	        getAddress.setRel("http://schemas.google.com/g/2005#other");
	        	        break;	    	        	
	    	        default:
		    	        getAddress.setRel("http://schemas.google.com/g/2005#work");
		    	        break;
	    	        }
	    	    	getContactEntry.addStructuredPostalAddress(getAddress);        
	            }
    		}
        }	    
		// Email
		ArrayList<ContactEmailInfo> getEmailFields = aContactInfo.getEmailFields();
        if (getEmailFields != null && getEmailFields.size() > 0) {
    		for (ContactEmailInfo ptrEmailInfo : getEmailFields) {
    			hasEmpty = false;
    			if (ptrEmailInfo.mValue != null && ptrEmailInfo.mValue.length() > 0) {
	    			Email getEmail = new Email();
	    			getEmail.setAddress(ptrEmailInfo.mValue);
	    	        // Codes 701, 702 and 703 map to work, home and other. An unknown code is sent
	    	        // as work and comes back as 701.
	    	        switch (ptrEmailInfo.mType) {
	    	        case 701:
	        	        getEmail.setRel("http://schemas.google.com/g/2005#work");
	        	        break;
	    	        case 702:
	        	        getEmail.setRel("http://schemas.google.com/g/2005#home");
	        	        break;	    	        	
	    	        case 703:
	        	        getEmail.setRel("http://schemas.google.com/g/2005#other");
	        	        break;	    	        	
	    	        default:
		    	        getEmail.setRel("http://schemas.google.com/g/2005#work");
		    	        break;
	    	        }
	    	    	getContactEntry.addEmailAddress(getEmail);  					
    			}
			}
        }		
		// Url
		ArrayList<ContactUrlInfo> getUrlFields = aContactInfo.getUrlFields();
        if (getUrlFields != null && getUrlFields.size() > 0) {
    		for (ContactUrlInfo ptrUrlInfo : getUrlFields) {
    			hasEmpty = false;
    			if (ptrUrlInfo.mValue != null && ptrUrlInfo.mValue.length() > 0) {
	    			Website getWebsite = new Website();
	    			getWebsite.setHref(ptrUrlInfo.mValue);
	    			// Each URL code maps to a Website.Rel, and unknown codes become WORK. These
	    			// websites always carry a rel. That is how parserContactEntry tells them apart
	    			// from the front and back image links, which carry only a label.
	    			switch (ptrUrlInfo.mType) {
	    	        case 801:
	        	        getWebsite.setRel(Website.Rel.HOME_PAGE);
	        	        break;
	    	        case 803:
	        	        getWebsite.setRel(Website.Rel.HOME);
	        	        break;	    	        	
	    	        case 802:
	        	        getWebsite.setRel(Website.Rel.WORK);
	        	        break;	    	        	
	    	        case 809:
	        	        getWebsite.setRel(Website.Rel.BLOG);
	        	        break;	    	        	
	    	        case 810:
	        	        getWebsite.setRel(Website.Rel.PROFILE);
	        	        break;	    	        	
	    	        case 804:
	        	        getWebsite.setRel(Website.Rel.OTHER);
	        	        break;
	    	        default:
	    	        	getWebsite.setRel(Website.Rel.WORK);
		    	        break;
	    	        }
	    	    	getContactEntry.addWebsite(getWebsite);		
    			}
    		}
        }
        // IM Address
		ArrayList<ContactImInfo> getImFields = aContactInfo.getIMFields();
        if (getImFields != null && getImFields.size() > 0) {
    		for (ContactImInfo ptrImInfo : getImFields) {
    			hasEmpty = false;
    			if (ptrImInfo.mValue != null && ptrImInfo.mValue.length() > 0) {
    				Im getIm = new Im();
    				getIm.setAddress(ptrImInfo.mValue);
    	        
    				// Every IM address gets the other rel, and its protocol is chosen from the
    				// type code. A code outside 901 to 908 reaches the default branch, which adds
    				// nothing, so that address is dropped. parserContactEntry reads back only IMs
    				// with the other rel.
    				switch (ptrImInfo.mType) {
	    	        case 908:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#AIM");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;
	    	        case 907:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#GOOGLE_TALK");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;	    	        	
	    	        case 904:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#ICQ");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;	    	        	
	    	        case 906:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#JABBER");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;	    	        	
	    	        case 902:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#MSN");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;
	    	        case 905:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#QQ");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;
	    	        case 901:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#SKYPE");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;
	    	        case 903:
	        	        getIm.setRel("http://schemas.google.com/g/2005#other");
	        	        getIm.setProtocol("http://schemas.google.com/g/2005#YAHOO");
	        	        getContactEntry.addImAddress(getIm);
	        	        break;	 
	    	        default:
		    	        break;
	    	        }
    			}
	        }
        }
        // Date & Time
		ArrayList<ContactDateTimeInfo> getDateTimeFields = aContactInfo.getDateTimeFields();
        if (getDateTimeFields != null && getDateTimeFields.size() > 0) {
    		for (ContactDateTimeInfo ptrDateTimeInfo : getDateTimeFields) {
    			hasEmpty = false;
    			// Values of 0 or less are skipped. The time is formatted as yyyy-MM-dd in the
    			// default time zone and then parsed back as a date-only DateTime, which drops the
    			// time of day. Code 1002 is sent as an anniversary. Every other code is sent as
    			// other, which parserContactEntry reads back as 1003.
    			if (ptrDateTimeInfo.mValue != null && ptrDateTimeInfo.mValue.getValue() > 0) {
    				Date getDate = new Date(ptrDateTimeInfo.mValue.getValue()); 
    				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    				String getDateString = formatter.format(getDate);
    				When getWhen = new When();
    				getWhen.setStartTime(DateTime.parseDate(getDateString));
    				getWhen.setEndTime(null);
    				if (ptrDateTimeInfo.mType == 1002) {
    					Event getEvent = new Event();
    					getEvent.setWhen(getWhen);
    					getEvent.setRel("anniversary");
    					getContactEntry.addEvent(getEvent);            				
    				}
    				else {
    					Event getEvent = new Event();
    					getEvent.setWhen(getWhen);
    					getEvent.setRel("other");
    					getContactEntry.addEvent(getEvent);            				
    				}
    			}
    		}
        }
        // Birthday
        ContactDateTimeInfo getBirthday = aContactInfo.getBirthday();
        if (getBirthday != null) {
			if (getBirthday.mValue != null && getBirthday.mValue.getValue() > 0) {
				hasEmpty = false;
				// The birthday is sent as a plain "yyyy-MM-dd" string taken in the default time
				// zone, always with a year. For example, a value on 17 May 1990 sends
				// "1990-05-17". A value of 0 or less is skipped without clearing hasEmpty.
				Date getDate = new Date(getBirthday.mValue.getValue()); 
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String getDateString = formatter.format(getDate);
				When getWhen = new When();
				getWhen.setStartTime(DateTime.parseDate(getDateString));
				getWhen.setEndTime(null);
				getContactEntry.setBirthday(new Birthday(getDateString));
			}        	
        }
        // Nick Name
        String getNickName = aContactInfo.getNickName();
        if (getNickName != null && getNickName.length() > 0) {
        	hasEmpty = false;
        	getContactEntry.setNickname(new Nickname(getNickName));
        }
        // Note
        String getNote = aContactInfo.getNote();
        if (getNote != null && getNote.length() > 0) {
        	hasEmpty = false;
        	getContactEntry.setContent(new PlainTextConstruct(getNote));            	
        }
        // Image ID
		String getFieldValue = aContactInfo.getImageID();
		// The image ID goes into an extended property whose name and realm are both the tag. The
		// sync table queries look for this exact name.
		if (getFieldValue != null && getFieldValue.length() > 0) {
			ExtendedProperty imageProperty = new ExtendedProperty();
			imageProperty.setName("CardImageID[ciid]");
			imageProperty.setRealm("CardImageID[ciid]");
			imageProperty.setValue(getFieldValue);
			getContactEntry.addExtendedProperty(imageProperty);
		}
		// Contact Hide Field
		ArrayList<ContactHideField> duplicateFields = new ArrayList<ContactHideField>();
		for (int i = 0; i < aContactInfo.getHideField().size(); i++) {
			ContactHideField ptr1 = aContactInfo.getHideField().get(i);
			for (int j = i + 1; j < aContactInfo.getHideField().size(); j++) {
				ContactHideField ptr2 = aContactInfo.getHideField().get(j);
				if (ptr1.mName.compareTo(ptr2.mName) == 0) {
					if (duplicateFields.contains(ptr2) == false) {
						duplicateFields.add(ptr2);
					}
				}
			}
		}
		// Each hidden field with a non-empty name that duplicateFields does not contain is sent as
		// an extended property, with its name used as both name and realm. parserContactEntry
		// routes tagged names to parserHideFieldInfo and keeps every other name as a raw hidden
		// field again.
		for (ContactHideField ptr : aContactInfo.getHideField()) {
			ExtendedProperty imageProperty = new ExtendedProperty();
			if (ptr.mName != null && ptr.mName.length() > 0) {
				boolean isDuplicate = false;
				if (duplicateFields.size() > 0) {
					if (duplicateFields.contains(ptr) == true) {
						isDuplicate = true;
					}
				}
				if (isDuplicate == false) {
					imageProperty.setName(ptr.mName);
					imageProperty.setRealm(ptr.mName);
					imageProperty.setValue(ptr.mValue);
					getContactEntry.addExtendedProperty(imageProperty);	
				}				
			}
		}
		
		// Custom Fields
		ArrayList<ContactCustom> getCustomFields = aContactInfo.getCustomFields();
		// Custom fields are sent as user-defined fields under their own keys. On parse, any key
		// without a name tag or "[csn]" comes back as a custom field.
		if (getCustomFields != null && getCustomFields.size() > 0) {
			for (ContactCustom ptrField : getCustomFields) {
				hasEmpty = false;
				UserDefinedField getUserDefinedField = new UserDefinedField();
				getUserDefinedField.setKey(ptrField.mName);
				getUserDefinedField.setValue(ptrField.mValue);
				getContactEntry.addUserDefinedField(getUserDefinedField);	
			}
		}	
		// CompanySN
		getFieldValue = aContactInfo.getCompanySN();
		if (getFieldValue != null && getFieldValue.length() > 0) {
			hasEmpty = false;
			UserDefinedField getUserDefinedField = new UserDefinedField();
			getUserDefinedField.setKey("Company SN[csn]");
			getUserDefinedField.setValue(getFieldValue);
			getContactEntry.addUserDefinedField(getUserDefinedField);	
		}
		
		// Image Link
		// Front Image Link
		String getFrontImageLink = aContactInfo.getImageLink(true);
		// The front and back card image links are sent as websites that have a label but no rel.
		// parserContactEntry finds them by "[fci]" or "[rci]" in the label, and only for websites
		// without a rel.
		if (getFrontImageLink != null && getFrontImageLink.length() > 0) {
			hasEmpty = false;
			Website getWebsite = new Website();
			getWebsite.setLabel("Front Side Image[fci]");
			getWebsite.setHref(getFrontImageLink);
			getContactEntry.addWebsite(getWebsite);
		}
		// Rear Link
		String getRearImageLink = aContactInfo.getImageLink(false);
		if (getRearImageLink != null && getRearImageLink.length() > 0) {
			hasEmpty = false;
			Website getWebsite = new Website();
			getWebsite.setLabel("Back Side Image[rci]");
			getWebsite.setHref(getRearImageLink);
			getContactEntry.addWebsite(getWebsite);
		}
		
		// Group Membership
		ArrayList<String> getGroupMembership = aContactInfo.getGroupMembership();
		// Group membership strings are passed through unchanged as hrefs, so they must be full
		// group IDs as the server returns them.
		if (getGroupMembership != null && getGroupMembership.size() > 0) {
			for (String ptrGroupMembership : getGroupMembership) {
				GroupMembershipInfo getGroupInfo = new GroupMembershipInfo();
				getGroupInfo.setHref(ptrGroupMembership);
				getContactEntry.addGroupMembershipInfo(getGroupInfo);
			}
		}

        // When no section cleared hasEmpty, the entry is given empty plain-text content, so it is
        // never built without any body.
        if (hasEmpty == true) {
        	hasEmpty = false;
        	getContactEntry.setContent(new PlainTextConstruct(""));        	
        }
    	if (hasEmpty == true) {
    		getContactEntry = null;
    	}        
    	return getContactEntry;
	}
	
	/**
	 * Converts the model and, when an entry results, inserts it into the default contacts feed.
	 * The returned holder reports whether the entry was empty, whether the insert succeeded, and
	 * the photo result: 0 when there is no logo, otherwise the code from insertContactPhoto. The
	 * call blocks for at least 8.5 seconds whenever a logo is present, so it must not run on a
	 * thread that has to stay responsive.
	 */
	public static PPContactEntry createContact(Context aContext, SyncEntry aEntry, ContactsService aService, ContactInfo aContactInfo) throws ServiceException, IOException, Exception, InvalidEntryException {
		PPContactEntry getPPEntry = new PPContactEntry();
        getPPEntry.mContactEntry = setContactEntry(aContactInfo);
        if (getPPEntry.mContactEntry != null) {
        	getPPEntry.mIsEmpty = false;
    		URL postUrl = new URL(feedsUrl() + "contacts/default/full");
    		getPPEntry.mContactEntry = aService.insert(postUrl, getPPEntry.mContactEntry);				       
    		if (getPPEntry.mContactEntry != null) {
    			getPPEntry.mIsSuccessPhoto = 0;
    			getPPEntry.mIsSuccessContact = true;
			
				if (aContactInfo.getLogo() != null) {
			        // Logs the inserted entry's edited time and ETag through LogUtil. getEdited()
			        // must be non-null at this point, because toString() is called on it.
			        LogUtil.writeToLogFile(aContext, "1.getEdited()=" + getPPEntry.mContactEntry.getEdited().toString() + "\n");			        
			        LogUtil.writeToLogFile(aContext, "1.getEtag()=" + getPPEntry.mContactEntry.getEtag() + "\n");
			        LogUtil.writeToLogFile(aContext, "--------------------------------------------\n");
			        try {
						Thread.currentThread();
						// Waits 8500 ms before uploading the photo. An interrupt only prints a
						// stack trace, and the upload then goes ahead.
						Thread.sleep(8500);

				      } catch (InterruptedException e) {
				        e.printStackTrace();
				      }
				      // Stores the new contact's self link in the sync entry before the photo
				      // upload, so it is kept even if the photo fails.
				      aEntry.mGoogleID = getPPEntry.mContactEntry.getSelfLink().getHref();
					getPPEntry.mIsSuccessPhoto = insertContactPhoto(aContext, aEntry, getPPEntry.mContactEntry, aService, aContactInfo.getLogo());
				}	
    		}
    		else {
    			getPPEntry.mIsSuccessContact = false;
    		}
        }
        else {
        	getPPEntry.mIsEmpty = true;
        }
		return getPPEntry;
	}

	
	/**
	 * Rebuilds the entry from the model and fetches the server copy at aGoogleID to take its
	 * current ETag, so the update carries the server's latest version tag. The update is sent to
	 * the model's contact ID URL. When the server copy cannot be read as non-null, nothing is
	 * sent. After the photo is uploaded or deleted, the method polls until the photo change shows
	 * up, so the returned entry reflects it.
	 */
	public static PPContactEntry updateContact(Context aContext, SyncEntry aEntry, ContactsService aService, String aGoogleID, ContactInfo aContactInfo) throws ServiceException, IOException, Exception, InvalidEntryException {
		PPContactEntry getPPEntry = new PPContactEntry();
		getPPEntry.mContactEntry = setContactEntry(aContactInfo);
		
        if (getPPEntry.mContactEntry != null) {
        	getPPEntry.mIsEmpty = false;
			ContactInfo getCurrentContact = queryContact(aService, aGoogleID); 
			if (getCurrentContact != null) {
			    getPPEntry.mContactEntry.setEtag(getCurrentContact.getContactETag());
	    	    String getURL = aContactInfo.getContactID();
	    			// Send the request and receive the response:
	    			getPPEntry.mContactEntry = aService.update(new URL(getURL), getPPEntry.mContactEntry);
	        		
	        		// Records the photo ETag as it stood right after the update, before the photo
	        		// changes, so the poll below has a baseline. The updated entry must have a
	        		// photo link.
	        		String getOrgEtag = getPPEntry.mContactEntry.getContactPhotoLink().getEtag();
					
			    	// With a logo, the photo is uploaded and its result code is kept. Without one,
			    	// any existing photo is deleted and the result is 0.
			    	if (aContactInfo.getLogo() != null) {
			    		getPPEntry.mIsSuccessPhoto = insertContactPhoto(aContext, aEntry, getPPEntry.mContactEntry, aService, aContactInfo.getLogo());
			    	}
			    	else {
			    		deleteContactPhoto(aService, getPPEntry.mContactEntry);
			    		getPPEntry.mIsSuccessPhoto = 0;
			    	}				 
	        		
			    	// Poll until the photo etag reflects the change
			    	URL getFeedUrl = new URL(aGoogleID);
			     	// Fetches the entry again up to 40 times, 200 ms apart, until its photo ETag
			     	// has appeared, vanished or changed. For example, a baseline of null and a
			     	// fetched "abc" ends the loop at once. If nothing changes after 40 tries, the
			     	// loop simply ends. In both cases mContactEntry holds the last fetched entry.
			     	for (int i = 0; i < 40; i++) {
			    		getPPEntry.mContactEntry = aService.getEntry(getFeedUrl, ContactEntry.class);
			    		String getNowEtag = getPPEntry.mContactEntry.getContactPhotoLink().getEtag();
				        if ((((getOrgEtag == null && getNowEtag != null && getNowEtag.length() > 0)) 
				        		|| ((getOrgEtag != null && getOrgEtag.length() > 0 && getNowEtag == null)) 
				        		|| ((getOrgEtag != null && getNowEtag != null && getOrgEtag.equals(getNowEtag) == false)))) {
				        	break;
				        }
				        else {
				        	try {
								Thread.currentThread();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				        }
			     	}
			}
        }
        else {
        	getPPEntry.mIsEmpty = true;
        }
		return getPPEntry;
	}
	
	
	
	/**
	 * Sends aPhotoData as an image/jpeg body in an UPDATE request to the entry's photo link.
	 * Returns 0 on success, -2 for a ServiceException of any other kind, and -1 for a precondition
	 * failure, a missing resource, an I/O error or any other exception.
	 * PreconditionFailedException and ResourceNotFoundException are caught before ServiceException
	 * because they are its subclasses. aPhotoData must be non-null.
	 */
	public static int insertContactPhoto(Context aContext, SyncEntry aEntry, ContactEntry aContactEntry, ContactsService aService, byte[] aPhotoData) throws ServiceException, IOException, ResourceNotFoundException, Exception {				
		int i = 0;
		Service.GDataRequest request = null;
		try {
			Link photoLink = aContactEntry.getContactPhotoLink();
			URL photoUrl = new URL(photoLink.getHref());
			request = aService.createRequest(Service.GDataRequest.RequestType.UPDATE, photoUrl, new ContentType("image/jpeg"));
			// Sets 30-second timeouts on the request and also on the shared service. The service
			// setting stays in effect for every later call made through that service.
			aService.setConnectTimeout(30000);
			aService.setReadTimeout(30000);
			request.setConnectTimeout(30000);
			request.setReadTimeout(30000);
			// Uses the photo's ETag as the version to match when one exists. Otherwise it uses
			// "*", which matches whatever photo resource exists.
			if(photoLink.getEtag() != null) {
				request.setEtag(photoLink.getEtag());
			}
			else {
				request.setEtag("*");
			}
			// The body must be fully written and the stream closed before execute() sends the
			// request.
			OutputStream requestStream = request.getRequestStream();
			requestStream.write(aPhotoData, 0, aPhotoData.length);
			requestStream.close();
			LogUtil.writeToFile(aContext, "=====>execute start\n");
			request.execute();
			LogUtil.writeToFile(aContext, "=====>execute end\n");
	
		} catch (PreconditionFailedException e) {
			LogUtil.writeToFile(aContext, "insertContactPhoto PreconditionFailedException\n");
			i = -1;
	    } catch (ResourceNotFoundException e) {
	    	LogUtil.writeToFile(aContext, "insertContactPhoto ResourceNotFoundException="+e.getCodeName()+"\n");
	    	i = -1;
	    } catch (ServiceException e) {
	    	LogUtil.writeToFile(aContext, "insertContactPhoto ServiceException="+e.getMessage()+"\n");
	    	i = -2;
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	LogUtil.writeToFile(aContext, "insertContactPhoto IOException="+e.getMessage()+"\n");
			e.printStackTrace();
			i = -1;
		} catch (Exception e) {
	    	LogUtil.writeToFile(aContext, "insertContactPhoto Exception="+e.getMessage()+"\n");
			e.printStackTrace();
			i = -1;
	    }
		finally {
			// end() releases the request's connection whether execute succeeded or threw.
			if (request != null) {
				request.end();
			}
		}
		return i;
	}
	/**
	 * Deletes the photo only when the entry has a photo link with a non-empty href, passing the
	 * photo's ETag. A precondition failure is ignored, while other service and I/O errors reach
	 * the caller.
	 */
	public static void deleteContactPhoto(ContactsService aService, ContactEntry aContactEntry) throws ServiceException, IOException {
		Link photoLink = aContactEntry.getContactPhotoLink();
		if (photoLink != null && photoLink.getHref() != null && photoLink.getHref().length() > 0) {
			try {
				aService.delete(new URL(photoLink.getHref()), photoLink.getEtag());
			} catch (PreconditionFailedException e) {
			}
		}
	}
	
	/**
	 * Fetches the entry at aContactURL and then deletes the fetched entry. A precondition failure
	 * is written to the Android log and swallowed. Other service and I/O errors, including a
	 * missing contact, reach the caller.
	 */
	public static void deleteContact(ContactsService aService, URL aContactURL) throws ServiceException, IOException {
		try {
			ContactEntry getContactEntry = aService.getEntry(aContactURL, ContactEntry.class);
			getContactEntry.delete();
		} catch (PreconditionFailedException e) {
			
			Log.i("CardSync", "PreconditionFailedException=" + e.getMessage());
		}
	}
	
	/**
	 * Adds a membership element with the deleted flag set to aIsDeleteGroup and the href set to
	 * aGroupAtomId, then sends the whole entry to its edit link. Returns the updated entry, or
	 * null when the server reports a precondition failure.
	 */
	public static ContactEntry changeGroupMembership(ContactsService aService, URL aContactURL, String aGroupAtomId, boolean aIsDeleteGroup) throws IOException, ServiceException {
		ContactEntry ptrContactEntry = aService.getEntry(aContactURL, ContactEntry.class);
		ptrContactEntry.addGroupMembershipInfo(new GroupMembershipInfo(aIsDeleteGroup, aGroupAtomId));
		URL editUrl = new URL(ptrContactEntry.getEditLink().getHref());
		
	      // Send the request and receive the response:
		ContactEntry entry = null;
		try {
			entry = aService.update(editUrl, ptrContactEntry);
	    } catch (PreconditionFailedException e) {
	    }
	    return entry;
	}
	
	/**
	 * Returns every group, using a page size of 100 instead of MAX_RESULT. Example: 250 groups
	 * take pages starting at 1, 101 and 201, and the last page returns 50 entries, which ends the
	 * loop.
	 */
	public static ArrayList<ContactGroupEntry> queryGroups(ContactsService aContactsService) throws ServiceException, IOException {
		URL getFeedUrl = new URL(feedsUrl() + "groups/default/full");
		Query myQuery = new Query(getFeedUrl);
		myQuery.setMaxResults(100);
		ArrayList<ContactGroupEntry> getSyncTable = new ArrayList<ContactGroupEntry>();
		ContactGroupFeed resultFeed;
		int index = 0;
		do {			
			myQuery.setStartIndex(index * 100 + 1);
			resultFeed = aContactsService.getFeed(myQuery, ContactGroupFeed.class);
			for (ContactGroupEntry ptrEntry : resultFeed.getEntries()) {
				getSyncTable.add(ptrEntry);
			}
			index++;
		} while (resultFeed.getEntries().size() == 100);
		return getSyncTable;
	}
	
	public static ArrayList<ContactGroupEntry> queryPartialGroups(ContactsService aContactsService, DateTime aLastDate) throws ServiceException, IOException {
		if (aContactsService == null || aContactsService.getAuthTokenFactory() == null || aContactsService.getAuthTokenFactory().getAuthToken() == null) {
			aContactsService.getAuthTokenFactory().getAuthToken();
		}
 
	
		// Pages through the groups feed in MAX_RESULT pages, sorted ascending, adding every group
		// entry to the list.
		URL getFeedUrl = new URL(feedsUrl() + "groups/default/full");
		Query myQuery = new Query(getFeedUrl);
		myQuery.setMaxResults(MAX_RESULT);
		myQuery.setStringCustomParameter("sortorder", "ascending");
		ArrayList<ContactGroupEntry> getSyncTable = new ArrayList<ContactGroupEntry>();
		ContactGroupFeed resultFeed;
		int index = 0;
		do {
			myQuery.setStartIndex(index * MAX_RESULT + 1);
			resultFeed = aContactsService.getFeed(myQuery, ContactGroupFeed.class);
			for (ContactGroupEntry ptrEntry : resultFeed.getEntries()) {
				getSyncTable.add(ptrEntry);
			}
			index++;
		} while (resultFeed.getEntries().size() == MAX_RESULT);
		return getSyncTable;
	}
	/**
	 * Inserts a new group titled aGroupName into the default groups feed and returns the server's
	 * copy, which carries the assigned ID and links.
	 */
	static public ContactGroupEntry createContactGroup(String aGroupName, ContactsService aContactsService) throws ServiceException, IOException {
		ContactGroupEntry newGroup = new ContactGroupEntry();
		newGroup.setTitle(new PlainTextConstruct(aGroupName));
		URL postUrl = new URL(feedsUrl() + "groups/default/full");
		
		return aContactsService.insert(postUrl, newGroup);
	}
	/**
	 * aGroupID is only the trailing ID appended to the groups feed URL. updateContactGroup and
	 * deleteContactGroup take a full self link instead.
	 */
	static public ContactGroupEntry retrieveContactGroup(String aGroupID, ContactsService aContactsService) throws ServiceException, IOException {
		return aContactsService.getEntry(new URL(feedsUrl() + "groups/default/full/" + aGroupID), ContactGroupEntry.class);
	}		
	/**
	 * Fetches the group by its self link, replaces its title, and sends it to the edit link the
	 * server returned. The result is null when the server reports a precondition failure.
	 */
	static public ContactGroupEntry updateContactGroup(String aSelfLink, String aNewGroupName, ContactsService aContactsService) throws ServiceException, IOException {
	    URL contactGroupURL = new URL(aSelfLink);
	    // Retrieve the contact group
	    ContactGroupEntry entryToUpdate = aContactsService.getEntry(contactGroupURL, ContactGroupEntry.class);
	    entryToUpdate.setTitle(new PlainTextConstruct(aNewGroupName));
		URL editUrl = new URL(entryToUpdate.getEditLink().getHref());
		  
		// Send the request and receive the response:
		ContactGroupEntry entry = null;
		try {
			entry = aContactsService.update(editUrl, entryToUpdate);
		} catch (PreconditionFailedException e) {
		}
		return entry;
	}
	
	/**
	 * Fetches the group first and then deletes the fetched entry. Precondition failures are
	 * swallowed; other errors reach the caller.
	 */
	static public void deleteContactGroup(String aSelfLink, ContactsService aContactsService) throws ServiceException, IOException {
		URL contactGroupURL = new URL(aSelfLink);
		// Retrieve the contact group
		ContactGroupEntry getGroupEntry = aContactsService.getEntry(contactGroupURL, ContactGroupEntry.class);
		try {
			getGroupEntry.delete();
		} catch (PreconditionFailedException pfe) {
		}
	}
	
	// Debug code
	static public void LogContactEntry(ContactEntry aContactEntry) {
        // Writes initials, photo link details, name parts and websites to the Android log under
        // the CardSync tag. The entry must have a photo link, because its fields are read without
        // a null check.
        Log.i("CardSync", "aContactEntry.hasInitials()=" + aContactEntry.hasInitials());
        if (aContactEntry.hasInitials() == true) {
	        Log.i("CardSync", "aContactEntry.hasInitials().getValue=" + aContactEntry.getInitials().getValue());
	        Log.i("CardSync", "aContactEntry.hasInitials().isRequired=" + aContactEntry.getInitials().isRequired());
	        Log.i("CardSync", "aContactEntry.hasInitials().getExtensionLocalName="+ aContactEntry.getInitials().getExtensionLocalName());
        }
        
        Log.i("CardSync", "getContactPhotoLink getHref=" + aContactEntry.getContactPhotoLink().getHref());
        Log.i("CardSync", "getContactPhotoLink getRel=" + aContactEntry.getContactPhotoLink().getRel());
        Log.i("CardSync", "getContactPhotoLink getTitle=" + aContactEntry.getContactPhotoLink().getTitle());
        Log.i("CardSync", "getContactPhotoLink getType=" + aContactEntry.getContactPhotoLink().getType());
        Log.i("CardSync", "getContactPhotoLink getEtag=" + aContactEntry.getContactPhotoLink().getEtag());
        Log.i("CardSync", "getContactPhotoLink getExtensionLocalName=" + aContactEntry.getContactPhotoLink().getExtensionLocalName());
        Log.i("CardSync", "getContactPhotoLink getHrefLang=" + aContactEntry.getContactPhotoLink().getHrefLang());
        
        Log.i("CardSync", "aContactEntry.hasName()=" + aContactEntry.hasName());
        if (aContactEntry.hasName() == true) {
            Log.i("CardSync", "FullName="+aContactEntry.getName().getFullName());
            Log.i("CardSync", "FamilyName="+aContactEntry.getName().getFamilyName());
            Log.i("CardSync", "GivenName="+aContactEntry.getName().getGivenName());
        }

		Log.i("CardSync", "aContactEntry.hasWebsites()=" + aContactEntry.hasWebsites());

        if (aContactEntry.hasWebsites() == true) {
			for (Website ptr : aContactEntry.getWebsites()) {
			    Log.i("CardSync", "Href()="+ptr.getHref());
			    Log.i("CardSync", "Label()="+ptr.getLabel());
			    Log.i("CardSync", "Rel()="+ptr.getRel());
			    Log.i("CardSync", "ExtensionLocalName()="+ptr.getExtensionLocalName());
			 }
        }

		
	}
	
	/**
	 * Builds a ContactInfo from one entry, reversing setContactEntry. It reads the structured
	 * name, typed emails, IMs, websites, phones, addresses, organizations, birthday, events, note,
	 * groups, extended properties and user-defined fields, then the photo link and the version and
	 * time stamps. The entry must have a self link, which becomes the contact ID. Full names are
	 * not read back.
	 */
	public static ContactInfo parserContactEntry(ContactEntry aContactEntry) {
    	ContactInfo getContactInfo = new ContactInfo();

       	getContactInfo.setContactID(aContactEntry.getSelfLink().getHref());
       	
    	if (aContactEntry.hasNickname() == true && aContactEntry.getNickname().hasValue() == true) {
        	getContactInfo.setNickName(aContactEntry.getNickname().getValue());
        }
    
    	// Name Info
    	if (aContactEntry.hasName() == true) {
    		// The structured name is added first. Names 2 to 4 rebuilt from user-defined fields
    		// are appended after it, so the list order follows setContactEntry's index.
    		ContactNameInfo getNameInfo = new ContactNameInfo();
    		Name getName = aContactEntry.getName();
            if (getName.hasNamePrefix() == true) {
            	getNameInfo.mPrefix = getName.getNamePrefix().getValue();
            }
            if (getName.hasGivenName() == true) {
            	getNameInfo.mFirst =  getName.getGivenName().getValue();
            	if (getName.getGivenName().hasYomi() == true) {
            		getNameInfo.mFirstPhonetic = getName.getGivenName().getYomi();
            	}
            }
            if (getName.hasAdditionalName() == true) {
            	getNameInfo.mMiddle = getName.getAdditionalName().getValue();
            }
            if (getName.hasFamilyName() == true) {
            	getNameInfo.mLast = getName.getFamilyName().getValue();
            	if (getName.getFamilyName().hasYomi() == true) {
            		getNameInfo.mLastPhonetic = getName.getFamilyName().getYomi();
            	}
            }
            if (getName.hasNameSuffix() == true) {
            	getNameInfo.mSuffix = getName.getNameSuffix().getValue();
            }
            getContactInfo.addNameFields(getNameInfo);
    	}

       	// Email
    	if (aContactEntry.hasEmailAddresses() == true) {
    		for (Email ptrEmail : aContactEntry.getEmailAddresses()) {
    			ContactEmailInfo getEmailInfo = new ContactEmailInfo();
    			getEmailInfo.mValue = ptrEmail.getAddress();
    			// Work maps to 701 and home to 702. Any other rel, including a missing one,
    			// becomes 703.
    			if (ptrEmail.getRel() != null && ptrEmail.getRel().equals("http://schemas.google.com/g/2005#work") == true) {
    				getEmailInfo.mType = 701;
    			}
    			else if (ptrEmail.getRel() != null && ptrEmail.getRel().equals("http://schemas.google.com/g/2005#home") == true) {
    				getEmailInfo.mType = 702;
    			}
    			else {
    				getEmailInfo.mType = 703;
    			}
    			getContactInfo.addEmailFields(getEmailInfo);
	        }
    	}
        // IM Address
    	if (aContactEntry.hasImAddresses() == true) {
    		for (Im ptrIM : aContactEntry.getImAddresses()) {
    			// Only IMs with the other rel are read, and only the eight protocols listed here
    			// are kept. Any other protocol leaves the built ContactImInfo unadded.
    			if (ptrIM.hasRel() == true && ptrIM.getRel().equals("http://schemas.google.com/g/2005#other") == true) {
    				ContactImInfo getImInfo = new ContactImInfo();
           			getImInfo.mValue = ptrIM.getAddress();
    		 	    if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#AIM") == true) {
    		 	    	getImInfo.mType = 908;
       			    	getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 		else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#GOOGLE_TALK") == true) {
	           			getImInfo.mType = 907;
	           			getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	    else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#ICQ") == true) {
	           			getImInfo.mType = 904;
	           			getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	    else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#JABBER") == true) {
	           			getImInfo.mType = 906;
	           			getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	    else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#MSN") == true) {
	           			getImInfo.mType = 902;
	           			getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	    else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#QQ") == true) {
	           			getImInfo.mType = 905;
	           			getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	    else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#SKYPE") == true) {
    		 	    	getImInfo.mType = 901;
       			        getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	    else if (ptrIM.getProtocol() != null && ptrIM.getProtocol().equals("http://schemas.google.com/g/2005#YAHOO") == true) {
	           			getImInfo.mType = 903;
	           			getContactInfo.addIMFields(getImInfo);
    		 	    }
    		 	 }
    		 }
    	 }
    	// Urls
    	if (aContactEntry.hasWebsites() == true) {
    		for (Website ptrWebsite : aContactEntry.getWebsites()) {
    			// Websites with a rel become URL fields. A rel outside the six checked leaves
    			// mType at the ContactUrlInfo default, but the URL is still added. Websites
    			// without a rel are read only for the front and back image tags; any other
    			// label-only website is dropped.
    			if (ptrWebsite.hasRel() == true) {
    				ContactUrlInfo getUrlInfo = new ContactUrlInfo();
    	    		getUrlInfo.mValue = ptrWebsite.getHref();
    	    		if (ptrWebsite.getRel() != null && ptrWebsite.getRel().equals(Website.Rel.WORK)) {
    	    			getUrlInfo.mType = 802;
    	    		}
    	    		else if (ptrWebsite.getRel() != null && ptrWebsite.getRel().equals(Website.Rel.HOME)) {
    	    			getUrlInfo.mType = 803;
    	    		}
    	    		else if (ptrWebsite.getRel() != null && ptrWebsite.getRel().equals(Website.Rel.OTHER)) {
    	    			getUrlInfo.mType = 804;
    	    		}
    	    		else if (ptrWebsite.getRel() != null && ptrWebsite.getRel().equals(Website.Rel.HOME_PAGE)) {
    	    			getUrlInfo.mType = 801;
    	    		}
    	    		else if (ptrWebsite.getRel() != null && ptrWebsite.getRel().equals(Website.Rel.BLOG)) {
    	    			getUrlInfo.mType = 809;
    	    		}
    	    		else if (ptrWebsite.getRel() != null && ptrWebsite.getRel().equals(Website.Rel.PROFILE)) {
    	    			getUrlInfo.mType = 810;
    	    		}
    				
    				
        			getContactInfo.addUrlFields(getUrlInfo);
    			}
    			// Front & Rear side Image
    			else if (ptrWebsite.hasLabel() == true) {
    			
    				if (ptrWebsite.getLabel().contains("[fci]") == true) {
    					getContactInfo.setImageLink(ptrWebsite.getHref(), true);
    				}
    				else if (ptrWebsite.getLabel().contains("[rci]") == true) {
    					getContactInfo.setImageLink(ptrWebsite.getHref(), false);
    				}
    			
    			}  
    	    }
    	}

        // Phone
    	if (aContactEntry.hasPhoneNumbers() == true) {
	        for (PhoneNumber ptrPhoneNumber : aContactEntry.getPhoneNumbers()) {
	        	ContactPhoneInfo getPhoneInfo = new ContactPhoneInfo();
	        	getPhoneInfo.mValue = ptrPhoneNumber.getPhoneNumber();
	        	
	        	// A phone with a rel is always added; an unmatched rel keeps the default type. A
	        	// phone with only a label is added with 605, 611 or the default type. A phone with
	        	// neither a rel nor a label is dropped.
	        	if (ptrPhoneNumber.getRel() != null) {
	        		if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#work") == true) {
	        			getPhoneInfo.mType = 601;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#work_fax") == true) {
	        			getPhoneInfo.mType = 607;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#home") == true) {
	        			getPhoneInfo.mType = 602;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#home_fax") == true) {
	        			getPhoneInfo.mType = 608;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#mobile") == true) {
	        			getPhoneInfo.mType = 603;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#main") == true) {
	        			getPhoneInfo.mType = 604;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#other") == true) {
	        			getPhoneInfo.mType = 609;
	        		}
	        		else if (ptrPhoneNumber.getRel().equals("http://schemas.google.com/g/2005#pager") == true) {
	        			getPhoneInfo.mType = 606;
	        		}
	        		getContactInfo.addPhoneFields(getPhoneInfo);
	        	}
	        	else if (ptrPhoneNumber.getLabel() != null) {
					if (ptrPhoneNumber.getLabel().equals("iPhone") == true) {
						getPhoneInfo.mType = 605;
					}
					else if (ptrPhoneNumber.getLabel().equals("grandcentral") == true) {
						getPhoneInfo.mType = 611;
					}
					getContactInfo.addPhoneFields(getPhoneInfo);
	        	}
	        }
	    }
    	// Address
    	if (aContactEntry.hasStructuredPostalAddresses() == true) {
	        for (StructuredPostalAddress ptrStructuredPostalAddress : aContactEntry.getStructuredPostalAddresses()) {
	        	ContactAddressInfo getAddressInfo = new ContactAddressInfo();
	        	if (ptrStructuredPostalAddress.getStreet() != null) {
	        		getAddressInfo.mStreet = ptrStructuredPostalAddress.getStreet().getValue();
	        	}
	        	if (ptrStructuredPostalAddress.getCity() != null) {
	        		getAddressInfo.mCity = ptrStructuredPostalAddress.getCity().getValue();
	        	}
	        	if (ptrStructuredPostalAddress.getCountry() != null) {
	        		getAddressInfo.mCountryName = ptrStructuredPostalAddress.getCountry().getValue();
	        		getAddressInfo.mCountryCode = ptrStructuredPostalAddress.getCountry().getCode();
	        	}
	        	if (ptrStructuredPostalAddress.getPostcode() != null) {
	        		getAddressInfo.mPostCode = ptrStructuredPostalAddress.getPostcode().getValue();
	        	}
	        	
	        	if (ptrStructuredPostalAddress.getRegion() != null) {
	        		getAddressInfo.mRegion = ptrStructuredPostalAddress.getRegion().getValue();
	        	}
	        	
	        	// Only addresses with a rel are added. A rel other than work, home or other keeps
	        	// the ContactAddressInfo default type.
	        	if (ptrStructuredPostalAddress.getRel() != null) {
	        		if (ptrStructuredPostalAddress.getRel().equals("http://schemas.google.com/g/2005#work") == true) {
		        		getAddressInfo.mType = 301;
		        	}
		        	else if (ptrStructuredPostalAddress.getRel().equals("http://schemas.google.com/g/2005#home") == true) {
		        		getAddressInfo.mType = 302;
		        	}
		        	else if (ptrStructuredPostalAddress.getRel().equals("http://schemas.google.com/g/2005#other") == true) {
		        		getAddressInfo.mType = 303;
		        	}
		        	getContactInfo.addAddressFields(getAddressInfo);
	        	}
	        }
	    }
    	// Org
    	if (aContactEntry.hasOrganizations() == true) {
	        // Every organization is added, even one with no name, department or title. Its rel is
	        // not read.
	        for (Organization ptrOrganization : aContactEntry.getOrganizations()) {
	        	ContactOrganizationInfo getOrgInfo = new ContactOrganizationInfo();
	        	if (ptrOrganization.getOrgName() != null) {
	        		if (ptrOrganization.getOrgName().hasValue() == true) {
	        			getOrgInfo.mCompany = ptrOrganization.getOrgName().getValue();
	        		}
	        		if (ptrOrganization.getOrgName().hasYomi() == true) {
	        			getOrgInfo.mCompanyPhonetic = ptrOrganization.getOrgName().getYomi();
	        		}
	        	}	        	
	        	if (ptrOrganization.getOrgDepartment() != null) {
	        		if (ptrOrganization.getOrgDepartment().hasValue() == true) {
	        			getOrgInfo.mDepartment = ptrOrganization.getOrgDepartment().getValue();
	        		}
	        	}
	        	
	        	if (ptrOrganization.getOrgTitle() != null) {
	        		if (ptrOrganization.getOrgTitle().hasValue() == true) {
	        			getOrgInfo.mJobTitle = ptrOrganization.getOrgTitle().getValue();
	        		}
	        	}	        	
	
	           	getContactInfo.addOrganizationFields(getOrgInfo);
	        }
	    }
		// Date & Time
    	if (aContactEntry.hasBirthday() == true) {
    		if (aContactEntry.getBirthday() != null) {
    			if (aContactEntry.getBirthday().getWhen() != null) {
    				// Birthdays use type 1001. A year-less value goes through convertDate, which
    				// can return null, so mValue may be null after this step.
    				ContactDateTimeInfo getBirthday = new ContactDateTimeInfo();
    				String getWhen = aContactEntry.getBirthday().getWhen();
    				// A birthday without a year is given as "--MM-dd"
    				if (getWhen.startsWith("--") == true) {
    					getBirthday.mValue = convertDate(getWhen);
    				}
    				else {
    					getBirthday.mValue = DateTime.parseDate(getWhen);
    				}
    	    		getBirthday.mType = 1001;
    	    		
    				getContactInfo.setBirthday(getBirthday);
    			}
    		}
    	}
    	if (aContactEntry.hasEvents() == true) {
	        // Each event must have a When, because its start time is read directly. Events without
	        // a rel are dropped. Anniversary maps to 1002, and any other rel maps to 1003.
	        for (Event ptrEvent : aContactEntry.getEvents()) {
	        	ContactDateTimeInfo getEvent = new ContactDateTimeInfo();
	        	getEvent.mValue = ptrEvent.getWhen().getStartTime();
	        	if (ptrEvent.getRel() != null) {
		        	if (ptrEvent.getRel().equals("anniversary") == true) {
		        		getEvent.mType = 1002;
		        	}
		        	else {
		        		getEvent.mType = 1003;
		        	}
		        	getContactInfo.addDateTimeFields(getEvent);
	        	}
	        }
	    }
    	// The note is read as plain text whenever the entry has any content, so the empty content
    	// set by setContactEntry comes back as an empty note.
    	if (aContactEntry.getContent() != null) {
    		getContactInfo.setNote(aContactEntry.getPlainTextContent());
    	}
    	
    	if (aContactEntry.hasGroupMembershipInfos() == true) {
    		for (GroupMembershipInfo ptrGroup : aContactEntry.getGroupMembershipInfos()) {
    			if (ptrGroup.hasHref() == true) {
    				getContactInfo.addGroupMembership(ptrGroup.getHref());
    			}	
    		}
    	}

   
    	
    	// ExtendProperty
    	if (aContactEntry.hasExtendedProperties() == true) {
    		// Properties with no value or no name are skipped. A name containing "[ciid]" goes to
    		// parserImageInfo. The five other tags send their value to parserHideFieldInfo. Any
    		// other name is kept as a raw hidden field, which setContactEntry later sends back
    		// unchanged.
    		for (ExtendedProperty property : aContactEntry.getExtendedProperties()) {
    			
    			if (property.hasValue() == true && property.getName() != null) {
	    			if (property.getName().contains("[ciid]") == true) {
	        			getContactInfo.parserImageInfo(property.getValue());
	        		}
	    			else if (property.getName().contains("[lang]") == true) {
	        			getContactInfo.parserHideFieldInfo(property.getValue());
	        		}
	    			else if (property.getName().contains("[unver]") == true) {
	        			getContactInfo.parserHideFieldInfo(property.getValue());
	        		}
	    			else if (property.getName().contains("[favor]") == true) {
	        			getContactInfo.parserHideFieldInfo(property.getValue());
	        		}
	    			else if (property.getName().contains("[paid]") == true) {
	        			getContactInfo.parserHideFieldInfo(property.getValue());
	        		}
	    			else if (property.getName().contains("[ppext2]") == true) {
	        			getContactInfo.parserHideFieldInfo(property.getValue());
	        		}
	        		else
	        		{
	        			ContactHideField getFieldValue = new ContactHideField();
	            		getFieldValue.mName = property.getName();
	            		getFieldValue.mValue = property.getValue();
	            		getContactInfo.addHideField(getFieldValue);
	        		}
    			}	        	
    		}	
    	}

    	// Custom field
    	if (aContactEntry.hasUserDefinedFields() == true) {
    		// One holder for each of names 2 to 4. A holder is added only when at least one of its
    		// keys had a value. Holders are appended in order 2, 3, 4, so a contact whose only
    		// extra key is "[fn3]" gets that name at the second list position.
    		boolean hasName2 = false;
    		boolean hasName3 = false;
			boolean hasName4 = false;
    		ContactNameInfo getNameInfo2 = new ContactNameInfo();
			ContactNameInfo getNameInfo3 = new ContactNameInfo();
			ContactNameInfo getNameInfo4 = new ContactNameInfo();
    		for (UserDefinedField property : aContactEntry.getUserDefinedFields()) {
    			if (property.hasKey() == true) {
    				// Keys are matched with contains in this else-if order, and the first tag
    				// found wins. A key with no value changes nothing.
    				if (property.getKey().contains("[fn2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mFirst = property.getValue();
    	    			}
    	    		}
    				else if (property.getKey().contains("[pfn2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mFirstPhonetic = property.getValue();
    	    			}
    	    		}
    	    		else if (property.getKey().contains("[ln2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mLast = property.getValue();
    	    			}
    	    		}
    	    		else if (property.getKey().contains("[pln2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mLastPhonetic = property.getValue();
    	    			}
    	    		}
    	    		else if (property.getKey().contains("[mn2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mMiddle = property.getValue();
    	    			}
    	    		}
    	    		else if (property.getKey().contains("[pf2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mPrefix = property.getValue();
    	    			}
    	    		}
    	    		else if (property.getKey().contains("[sf2]") == true) {
    	    			if (property.hasValue() == true) {
    	    				hasName2 = true;
    	    				getNameInfo2.mSuffix = property.getValue();
    	    			}
    	    		}
					else if (property.getKey().contains("[fn3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mFirst = property.getValue();
						}
					}
					else if (property.getKey().contains("[pfn3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mFirstPhonetic = property.getValue();
						}
					}
					else if (property.getKey().contains("[ln3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mLast = property.getValue();
						}
					}
					else if (property.getKey().contains("[pln3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mLastPhonetic = property.getValue();
						}
					}
					else if (property.getKey().contains("[mn3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mMiddle = property.getValue();
						}
					}
					else if (property.getKey().contains("[pf3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mPrefix = property.getValue();
						}
					}
					else if (property.getKey().contains("[sf3]") == true) {
						if (property.hasValue() == true) {
							hasName3 = true;
							getNameInfo3.mSuffix = property.getValue();
						}
					}

					else if (property.getKey().contains("[fn4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mFirst = property.getValue();
						}
					}
					else if (property.getKey().contains("[pfn4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mFirstPhonetic = property.getValue();
						}
					}
					else if (property.getKey().contains("[ln4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mLast = property.getValue();
						}
					}
					else if (property.getKey().contains("[pln4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mLastPhonetic = property.getValue();
						}
					}
					else if (property.getKey().contains("[mn4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mMiddle = property.getValue();
						}
					}
					else if (property.getKey().contains("[pf4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mPrefix = property.getValue();
						}
					}
					else if (property.getKey().contains("[sf4]") == true) {
						if (property.hasValue() == true) {
							hasName4 = true;
							getNameInfo4.mSuffix = property.getValue();
						}
					}
					else if (property.getKey().contains("[csn]") == true) {
    	    			// A "[csn]" key sets the company SN. Any key without a known tag that has
    	    			// a value becomes a custom field under its full key.
    	    			if (property.hasValue() == true) {
    	    				getContactInfo.setCompanySN(property.getValue());
    	    			}
    	    		}
    	    		else {
    	    			if (property.hasValue() == true) {
    	    				ContactCustom obj = new ContactCustom();
    	        			obj.mName = property.getKey();
    	        			obj.mValue  = property.getValue();
        
    	        			getContactInfo.addCustomField(obj);
    	    			}
    	    		}
    			}
    		}
    		if (hasName2 == true) {
    			getContactInfo.addNameFields(getNameInfo2);
    		}
			if (hasName3 == true) {
				getContactInfo.addNameFields(getNameInfo3);
			}
			if (hasName4 == true) {
				getContactInfo.addNameFields(getNameInfo4);
			}
    	}

    	// Photo
       	Link photoLink = aContactEntry.getContactPhotoLink();
       	
       	// Stores the photo link and its ETag as they are at parse time. updateContact takes its
       	// own ETag baseline from the entry instead.
       	if (photoLink != null && photoLink.getHref() != null) {
    		getContactInfo.setPhotoLink(photoLink.getHref());
       	}
       	if (photoLink != null && photoLink.getEtag() != null) {
       		getContactInfo.setPhotoETag(photoLink.getEtag());
       	}
       	
       	// The entry ETag is copied so that a later setContactEntry call carries it back in an
       	// update. The published and edited times are copied only when present.
       	if (aContactEntry.getEtag() != null) {
       		getContactInfo.setContactETag(aContactEntry.getEtag());
       	}
       	
       	if (aContactEntry.getPublished() != null) {
       		getContactInfo.setCreateTime(aContactEntry.getPublished());
       	}
       	
       	if (aContactEntry.getEdited() != null) {
       		getContactInfo.setModifiedTime(aContactEntry.getEdited());
       	}
    	return getContactInfo;
    }
	
	/**
	 * Parses a year-less "--MM-dd" birthday in the default time zone. SimpleDateFormat fills the
	 * missing year with 1970, so "--05-17" gives 17 May 1970. On a parse failure the stack trace
	 * is printed and null is returned.
	 */
	static private DateTime convertDate(String aDataString) {
		SimpleDateFormat sdf;
		DateTime retBirthDay;
		sdf = new SimpleDateFormat("--MM-dd");
		try {
			Date getDate = sdf.parse(aDataString);
			retBirthDay = new DateTime(getDate, TimeZone.getDefault());
		} catch (ParseException e) {
			e.printStackTrace();
			retBirthDay = null;
		}
		return retBirthDay;
	}
	
	
}
