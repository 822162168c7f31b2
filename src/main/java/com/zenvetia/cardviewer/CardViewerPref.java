/*
 * Serializable wrapper that stores the given CardCount list reference without copying it.
 */
package com.zenvetia.cardviewer;

import java.io.Serializable;
import java.util.ArrayList;

public class CardViewerPref implements Serializable{

	public ArrayList<CardCount> mPath;
	
	public CardViewerPref(ArrayList<CardCount> aPath) {
        mPath = aPath;
    }
}
