/*
 * Holds one instance of each of the six database classes in public static fields, shared across
 * the app. Nothing in this class assigns them, so each stays null until some caller sets it.
 */
package com.zenvetia.bcr.worldcard.managers;

import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;

/**
 * Console manages all database objects.
 */
public class DBManager {

	static public Batch mBatch;
	static public Card mCard;
	static public Group mGroup;
	static public Notify mNotify;
	static public Sync mSync;
	static public WCXF mWcxf;
}
