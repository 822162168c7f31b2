package com.zenvetia.bcr.worldcard.model;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Singleton holding the card's names, like FieldInfoList holds its other fields. The first entry
 * is the one the editor shows.
 */
public class NameInfoList {
	
	private LinkedList<NameInfo> mList = null;
	private static NameInfoList mInstance = null;
	
	private NameInfoList() {
		mList = new LinkedList<NameInfo>();
	}
	
	public static NameInfoList getInstance() {
		if (mInstance == null){
			mInstance = new NameInfoList();
		}
		
		return mInstance;
	}
	
	/**
	 * Appends a deep copy, so the caller may clear its object afterwards. Names have no group, so
	 * they keep the order they are added in. A null object is ignored.
	 */
	public void addSort(NameInfo object) {
		if(object != null){
			NameInfo clone = new NameInfo();
			copy(object, clone);
			mList.add(clone);
		}
	}
	
	/**
	 * Overwrites the entry at the given position with a copy of object; out of range does nothing.
	 */
	public void update(int location, NameInfo object) {
		if(object != null && location >= 0 && location < mList.size()){
			copy(object, mList.get(location));
		}
	}
	
	private void copy(NameInfo from, NameInfo to) {
		to.mData1 = new String(from.mData1);
		to.mData2 = new String(from.mData2);
		to.mData3 = new String(from.mData3);
		to.mData4 = new String(from.mData4);
		to.mData5 = new String(from.mData5);
		to.mData6 = new String(from.mData6);
		to.mData7 = new String(from.mData7);
		to.mData9 = new String(from.mData9);
		to.mHaveData = from.mHaveData;
		to.mLeft = from.mLeft;
		to.mTop = from.mTop;
		to.mRight = from.mRight;
		to.mBottom = from.mBottom;
	}
	
	//get the name info at the given position, or null if out of range
	public NameInfo get(int location){
		if(location >= 0 && location < mList.size())
			return mList.get(location);
		else
			return null;
	}
	
	/**
	 * Also drops the singleton, so getInstance() builds a fresh list.
	 */
	public void clear(){
		for(int i=0;i<mList.size();i++){
			mList.get(i).clear();
		}
		mList.clear();
		mInstance = null;
	}
	
	public int size(){
		return mList.size();
	}
	
	/**
	 * Appends one structured-name insert for each name that has data; nothing is applied here.
	 * With bLocal every row back-references operation 0, otherwise rawContactInsertIndex, as
	 * FieldInfoList.export does.
	 */
	public void export(ArrayList<ContentProviderOperation> ops, ContentProviderOperation.Builder builderContact, boolean bLocal,
			final int rawContactInsertIndex)
	{
		for(int i=0;i<mList.size();i++)
		{
			NameInfo nameinfo = mList.get(i);
			if(nameinfo.mHaveData)
			{
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, bLocal ? 0 : rawContactInsertIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, nameinfo.mData3);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameinfo.mData1);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, nameinfo.mData2);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, nameinfo.mData4);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, nameinfo.mData5);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, nameinfo.mData6);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, nameinfo.mData7);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, nameinfo.mData9);
				ops.add(builder.build());
			}
		}
	}
}
