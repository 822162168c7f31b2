/*
 * Holds a card id and a title as a plain value with public fields.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

public class GameEntity {

    public String mCardId;
    public String mTitle;

    public GameEntity(String cardId, String title) {
    	mCardId = cardId;
        mTitle = title;
    }
}
