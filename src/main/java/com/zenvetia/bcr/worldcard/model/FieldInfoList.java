/*
 * Keeps one shared list of recognised contact fields plus one photo, and turns them into Android
 * contacts insert operations. addSort copies each incoming field into the list and keeps it
 * ordered by mGroupType. mID tracks the largest field ID seen through addSort and get. export
 * reads the first NameInfoList entry, may add a photo row, then appends one ContactsContract.Data
 * insert for each exported field to the caller's list; the caller applies the batch. clear drops
 * the shared instance, so the next getInstance builds a fresh one.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class FieldInfoList {
	
	/**
	 * Ordered by ascending mGroupType as long as elements are added only through addSort.
	 */
	private LinkedList<FieldInfo> mList = null;
	private static FieldInfoList mInstance = null;
	/**
	 * A private ARGB_8888 copy owned by this list, not the caller's bitmap.
	 */
	private Bitmap mPhoto = null;
	/**
	 * Largest FieldInfo.mID seen so far; it starts at 0, so negative IDs never raise it.
	 */
	private int mID = 0;
	
	private FieldInfoList() {		
		mID = 0;
		mList = new LinkedList<FieldInfo>();		
	}
	
	/**
	 * The photo must be non-null because copy is called on it; a bitmap obtained earlier from
	 * getBitmap is recycled here once it is replaced.
	 */
	public void setBitmap(Bitmap photo) {
		if (mPhoto != null){
			if (!mPhoto.isRecycled())
				mPhoto.recycle();
		}
		// The copy lets the caller recycle its own bitmap, and the false argument makes the stored
		// copy immutable.
		mPhoto = photo.copy(Bitmap.Config.ARGB_8888, false);		
    }
	
	public Bitmap getBitmap() {
		return mPhoto;
    }
	
	
	public static FieldInfoList getInstance() {
		if (mInstance == null){
			mInstance = new FieldInfoList();
		}
		
		return mInstance;
	}
		
	/**
	 * Inserts before the first element whose group is greater than or equal to the new one, so a
	 * new field goes ahead of existing fields of the same group. For example, with groups
	 * [1,1,3,6], a group 3 field lands at index 2, giving [1,1,3(new),3,6], and a group 7 field
	 * matches nothing and is appended; a null object is ignored.
	 */
	public void addSort(FieldInfo object) {
		FieldInfo itemInfo;
		boolean bInsert = false;
		int groupType;
		int index = 0;
		if(object != null){
			int nSize = mList.size();
            if(nSize > 0){            	
            	for(int i = 0; i < nSize; i++){
            		itemInfo = mList.get(i);
            		groupType = itemInfo.mGroupType;
            		if(groupType >= object.mGroupType)
            		{
            			bInsert = true;
            			index = i;            			
            			break;
            		}	
            	}            	
            }
            
            // The list stores a copy, so the caller may reuse or change its object afterwards; all
            // eight strings must be non-null for new String to succeed, and mIsExpand is not
            // copied, so it stays false.
            FieldInfo clone = new FieldInfo();
			clone.mData1 = new String(object.mData1);
			clone.mData2 = new String(object.mData2);
			clone.mData3 = new String(object.mData3);
			clone.mData4 = new String(object.mData4);
			clone.mData5 = new String(object.mData5);
			clone.mData6 = new String(object.mData6);
			clone.mData7 = new String(object.mData7);
			clone.mLeft = object.mLeft;
			clone.mTop = object.mTop;
			clone.mRight = object.mRight;
			clone.mBottom = object.mBottom;
			
			clone.mLeft2 = object.mLeft2;
			clone.mTop2 = object.mTop2;
			clone.mRight2 = object.mRight2;
			clone.mBottom2 = object.mBottom2;
			
			clone.mLeft3 = object.mLeft3;
			clone.mTop3 = object.mTop3;
			clone.mRight3 = object.mRight3;
			clone.mBottom3 = object.mBottom3;
			
			clone.mKindString = new String(object.mKindString);
			clone.mKindType = object.mKindType;
			clone.mGroupType = object.mGroupType;
			clone.mHaveData = object.mHaveData;
			clone.mIsExport1 = object.mIsExport1;
			clone.mIsExport2 = object.mIsExport2;
			clone.mIsExport3 = object.mIsExport3;
			clone.mID = object.mID;
						
			if(bInsert){
				mList.add(index,clone);
			}
			else{				
				mList.add(clone);
			}							
						
			// Keeps mID at the largest ID added.
			if( mID < object.mID)
				mID = object.mID;
		}
    }
		
    //get the field info at the given position, or null if out of range
    public FieldInfo get(int location){
    	// Returns the live element, not a copy, so edits to it change what export writes; each
    	// call can also raise mID.
    	if(location >= 0 && location < mList.size()){
    		
    		if(mID < mList.get(location).mID )
    			mID = mList.get(location).mID;    		
    		return mList.get(location);    		
    	}
    	else
    		return null;     	
    }    
    //remove the field info at the given position
    public boolean remove(int location){
    	FieldInfo object;
    	boolean result = false;
    	if(location >= 0 && location < mList.size()){    		
    		// The removed element's strings are set to null, so any other reference to it sees
    		// null values afterwards.
    		object = mList.remove(location);
    		object.mData1 = null;
    		object.mData2 = null;
    		object.mData3 = null;
    		object.mData4 = null;
    		object.mData5 = null;
    		object.mData6 = null;
    		object.mData7 = null;
    		object.mKindString = null;
    		
    		result = true;
    	}
    	
    	return result;    	
    }
    
    public void clear(){
    	mID = 0;
    	for(int i=0;i<mList.size();i++){
    		remove(i);    		
    	}
    	// This final clear leaves the list empty whatever the loop above removed.
    	mList.clear();
    	if (mPhoto != null)
    		mPhoto = null;
    	// Clearing the instance field makes the next getInstance build a new list with mID 0 and
    	// no photo.
    	mInstance = null;
    }
    
    public boolean isEmpty(){
    	return mList.isEmpty();
    }
    
    public int size(){
    	return mList.size();
    }
    
    public int getCurrentID(){
    	return mID;
    }
    
    /**
     * When bLocal is set, each row takes its RAW_CONTACT_ID from operation 0 in ops; otherwise it
     * takes it from operation rawContactInsertIndex. That operation must be the raw-contact insert
     * already placed in ops. The method returns true whenever it completes.
     */
    public boolean export(int aLang, ArrayList<ContentProviderOperation> ops, ContentProviderOperation.Builder builderContact, boolean bLocal, 
			final int rawContactInsertIndex) throws RemoteException, OperationApplicationException
    {
    	NameInfo objectClass = null;
		int nNameSize = NameInfoList.getInstance().size();
		if(nNameSize >0){
			objectClass = NameInfoList.getInstance().get(0);
		}
		
		Bitmap photo;
		// A photo row is added whenever mPhoto is set; the name-list terms only matter when mPhoto
		// is null, and then the check below skips the insert.
		if(mPhoto != null || (nNameSize == 0) || (objectClass != null && !objectClass.mHaveData) )
		{   			
			photo = mPhoto;
			if(photo != null)
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Encodes the photo as JPEG at quality 75 into memory, and those bytes become the
				// photo column value.
				photo.compress(Bitmap.CompressFormat.JPEG, 75, os);
				
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				if(bLocal){				
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0); 
				}
				else
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex); 

				// IS_SUPER_PRIMARY of 1 makes this photo the contact's default.
				builder.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
				builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				builder.withValue("data15",  os.toByteArray()); //Photo.PHOTO, byteArray
				ops.add(builder.build());
			}
		}		
			
    	// Reading the size once is enough because the loop never changes the list; each get(i) may
    	// also raise mID.
    	int	size = size(); 
		for(int i=0;i<size;i++)
		{
			FieldInfo fieldinfo = get(i);   			
			// A field with none of its three export flags set adds nothing; for organizations the
			// flags also choose which parts are written.
			if( fieldinfo.mIsExport1 || fieldinfo.mIsExport2 || fieldinfo.mIsExport3  )
		    {   			
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				if(bLocal){				
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0); 
				}
				else
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex); 

		    	// A group type without a case below, such as 0, adds no operation even though a
		    	// builder was created.
		    	switch(fieldinfo.mGroupType)
		    	{
		    	//phone
		    	case 1:

		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, 
		    				fieldinfo.mData1.toString());

		    		// Kind codes 100 to 106 map to built-in phone types, for example 101 gives
		    		// TYPE_MOBILE; any other code, say 150, gives TYPE_CUSTOM with mKindString as
		    		// the label.
		    		switch(fieldinfo.mKindType)
		    		{
		    		case 100:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		    			break;
		    		case 101:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		    			break;
		    		case 102:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		    			break;
		    		case 103:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		    			break;
		    		case 104:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
		    			break;
		    		case 105:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
		    			break;
		    		case 106:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
		    			break;
		    		default:
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, 
		    					fieldinfo.mKindString.toString());
		    			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
		    			break;
		    		}

		    		ops.add(builder.build());
		    		break;

		    		//e-mail
		    	case 2:

		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, 
		    				fieldinfo.mData1.toString());

		    		// Kind codes 300 to 302 map to home, work and other; any other code writes
		    		// mKindString as a custom label.
		    		switch(fieldinfo.mKindType)
		    		{
		    		case 300:
		    			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
		    			break;
		    		case 301:
		    			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		    			break;
		    		case 302:
		    			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
		    			break;
		    		default:
		    			builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, 
		    					fieldinfo.mKindString.toString());
		    			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
		    			break;
		    		}

		    		ops.add(builder.build());
		    		break;

		    		//organization
		    	case 6:

		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		    		// Company comes from mData1 and title from mData2 and mData3. For example,
		    		// mData2 "Manager" and mData3 "Sales" with both flags set give the title
		    		// "Sales, Manager"; with only mIsExport1 set, no title is written.
		    		if(fieldinfo.mIsExport1)
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, 
		    					fieldinfo.mData1.toString());

		    		if(fieldinfo.mIsExport2 && fieldinfo.mIsExport3)
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, 
		    					fieldinfo.mData3.toString() + ", " + fieldinfo.mData2.toString());
		    		else if(fieldinfo.mIsExport2 && !fieldinfo.mIsExport3)
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, 
		    					fieldinfo.mData2.toString());
		    		else if(!fieldinfo.mIsExport2 && fieldinfo.mIsExport3)
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, 
		    					fieldinfo.mData3.toString());

		    		// Kind 500 means work and 501 means other; any other code writes mKindString
		    		// as a custom label.
		    		switch(fieldinfo.mKindType)
		    		{
		    		case 500:
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
		    			break;
		    		case 501:
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_OTHER);
		    			break;
		    		default:
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.LABEL, 
		    					fieldinfo.mKindString.toString());
		    			builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM);
		    			break;
		    		}

		    		ops.add(builder.build());
		    		break;

		    		//note
		    	case 7:
		    		// A note writes only mData1; no type or label is set.
		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE, 
		    				fieldinfo.mData1.toString());

		    		ops.add(builder.build());
		    		break;

		    		//website
		    	case 4:
		    		// The website type is always TYPE_WORK, whatever mKindType holds.
		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.Website.URL, 
		    				fieldinfo.mData1.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK);
		    		ops.add(builder.build());
		    		break;

		    		//imaddress
		    	case 5:

		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.Im.DATA, 
		    				fieldinfo.mData1.toString());

		    		// Kind codes 200 to 207 select built-in IM protocols, and any other code uses
		    		// mKindString as a custom protocol name; no IM type is set.
		    		switch(fieldinfo.mKindType)
		    		{
		    		case 204:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
		    			break;
		    		case 201:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN);
		    			break;
		    		case 203:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
		    			break;
		    		case 205:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
		    			break;
		    		case 200:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM);
		    			break;
		    		case 202:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO);
		    			break;
		    		case 206:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ);
		    			break;
		    		case 207:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
		    			break;
		    		default:
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
		    			builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, 
		    					fieldinfo.mKindString.toString());
		    			break;
		    		}

		    		ops.add(builder.build());
		    		break;

		    		//address
		    	case 3:
		    		// All seven data strings are written, one per postal column, whichever export
		    		// flag caused the field to be exported, so empty strings give empty columns.
		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, 
		    				fieldinfo.mData1.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, 
		    				fieldinfo.mData2.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, 
		    				fieldinfo.mData3.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, 
		    				fieldinfo.mData4.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, 
		    				fieldinfo.mData5.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, 
		    				fieldinfo.mData6.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, 
		    				fieldinfo.mData7.toString());


		    		// Kind codes 400 to 402 map to home, work and other; any other code writes
		    		// mKindString as a custom label.
		    		switch(fieldinfo.mKindType)
		    		{
		    		case 400:
		    			builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
		    			break;
		    		case 401:
		    			builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		    			break;
		    		case 402:
		    			builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
		    			break;
		    		default:
		    			builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, 
		    					fieldinfo.mKindString.toString());
		    			builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
		    			break;
		    		}

		    		ops.add(builder.build());
		    		break;

		    		//nickname
		    	case 8:

		    		// A nickname writes mData1 with TYPE_DEFAULT and ignores mKindType.
		    		builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
		    		builder.withValue(ContactsContract.CommonDataKinds.Nickname.NAME, 
		    				fieldinfo.mData1.toString());
		    		builder.withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);

		    		ops.add(builder.build());
		    		break;

		    	}
		    }   			
		}   			
    	return true;
    }
    
    protected void finalize()
    {
    }
    	
}
