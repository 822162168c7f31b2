/*
 * Keeps one shared, ordered list of CardInfo records, created lazily on the first getInstance
 * call. newObjectToSelf appends a record with a 2048-char result buffer and a card JPEG buffer of
 * the requested size. newPhoto and newPhotoFormPick later allocate the camera or picked-photo
 * buffer of a record already in the list, so that record must be added first. get and remove check
 * bounds, and clear empties the list and drops the shared instance.
 */
package com.zenvetia.bcr.worldcard.model;

import java.util.LinkedList;

public class CardInfoList {
	
	private LinkedList<CardInfo> mList = null;
	private static CardInfoList mInstance = null;
	
	
	private CardInfoList() {		
		mList = new LinkedList<CardInfo>();		
	}
	
	public static CardInfoList getInstance() {
		if (mInstance == null){
			mInstance = new CardInfoList();
		}
		
		return mInstance;
	}
	
	/**
	 * A location past the end is ignored, but a negative one reaches LinkedList.get, which throws
	 * IndexOutOfBoundsException.
	 */
	public void newPhoto(int location, int nJpgSize){
		if(mList.size() > 0 &&  location < mList.size()){
			mList.get(location).jpegCamera = new byte[nJpgSize];					
		}
		
	}
	
	public void newPhotoFormPick(int location, int nJpgSize){
		if(mList.size() > 0 &&  location < mList.size()){
			mList.get(location).jpegPhoto = new byte[nJpgSize];
			
		}
		
	}
	
	public void newObjectToSelf(int nJpgSize){
		CardInfo cardinfo = new CardInfo();
		cardinfo.result = new char[2048];
		cardinfo.jpegCard = new byte[nJpgSize];
		mList.add(cardinfo);
	}
	
    //get the card info at the given position, or null if out of range
    public CardInfo get(int location){    	
    	if(location >= 0 && location < mList.size()){    		
    		return mList.get(location);
    	}
    	else
    		return null;     	
    }    
    //remove the card info at the given position
    public boolean remove(int location){
    	boolean result = false;
    	if(location >= 0 && location < mList.size()){    		
    		mList.remove(location);    		
    		result = true;
    	}    	
    	return result;    	
    }
    
    /**
     * The next getInstance call builds a new instance; any reference kept from before still points
     * at the emptied list.
     */
    public void clear(){
        mList.clear();
        mInstance = null;
    }
    
    public boolean isEmpty(){
    	return mList.isEmpty();
    }
    
    public int size(){
    	return mList.size();
    }
    
    protected void finalize()
    {
    }
}
