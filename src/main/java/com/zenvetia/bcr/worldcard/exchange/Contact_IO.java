/*
 * Exports the app's stored business cards into the Android contacts provider as raw contacts, each
 * with its data rows. exportContactAPI walks the given card IDs and loads each completed
 * CardModel. It picks the raw contact's account from the detected device model and the target
 * account settings, then builds a fresh ContentProviderOperation list whose first entry is the raw
 * contact insert. doExportContact appends the photo, name, nickname, address, organization, email,
 * phone, web, IM, event and note rows, trimming them by license state and, for EXCHANGE export, by
 * per-subtype caps. Starred-group and category membership rows come last, and each card's list is
 * applied as its own batch, with progress sent to an optional Handler.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every member is static and the class keeps no instance fields; values that outlive a call, such
 * as the saved target category ID, are written through AppPreferenceManager.
 */
public class Contact_IO {

    /**
     * Device classes returned by getDeviceModel; exportContactAPI switches on them to decide how
     * the raw contact's account and sync columns are filled, with MODEL_GENERAL taking the
     * configured target account as is.
     */
    private static final class DEVICE_MODEL_TYPE {
        public static final int MODEL_GENERAL = 0;
        public static final int MODEL_MOTO_DEFY = 1;

        public static final int MODEL_MOTO_DROID = 2;
        public static final int MODEL_MOTO_DROID_PRO = 3;
    }

    /**
     * Account types looked up with findMotoAccount in the MODEL_MOTO_DROID branches: the first
     * picks the account for local export, the second the account for a non-com.google target.
     */
    private final static String MOTO_DROIDX_LOCAL = "com.motorola.android.buacontactadapter";
    private final static String MOTO_DROIDX_EXCHANGE = "com.motorola.blur.provider.activesync";
    /**
     * Group account type whose SYNC1 getMotoDroidExchangeID reads, and the account type after
     * which getMotoDroidAccountID starts counting account positions.
     */
    private final static String MOTO_DROID_TYPE = "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE";
    /**
     * Account type counted with a case-sensitive match by getMotoDroidExchangeCount, and compared
     * ignoring case to decide whether a MODEL_MOTO_DEFY export takes the device account path.
     */
    private final static String MOTO_BLUR_TYPE = "com.motorola.blur";

    /**
     * Compared ignoring case against Build.MODEL, where a match yields MODEL_MOTO_DROID_PRO
     * without looking at accounts; the next two are account types whose presence yields
     * MODEL_MOTO_DEFY and MODEL_MOTO_DROID.
     */
    private final static String SPECIAL_MODEL_TYPE1 = "DROID PRO";
    private final static String SPECIAL_MODEL_TYPE2 = "com.motorola.blur.contacts.DEBLUR_ACCOUNT";
    private final static String SPECIAL_MODEL_TYPE3 = "com.motorola.android.buacontactadapter";
    /**
     * Label stored with TYPE_CUSTOM for address, email and phone subtypes that have no mapping,
     * and only in GOOGLE export; EXCHANGE export drops those fields instead.
     */
    private final static String UNKNOW_LABEL = "Unknow";

    /**
     * Export flavours for doExportContact: GOOGLE writes every mapped subtype plus phonetic names,
     * IMs and events, while EXCHANGE caps addresses, emails and phones per subtype and leaves
     * those other kinds out.
     */
    private static final class EXPORT_TYPE {
        public static final int GOOGLE = 0;
        public static final int EXCHANGE = 1;
    }

    /**
     * Used as Message.what for each progress message; arg1 carries the running count of cards
     * whose batch was applied, starting at 1.
     */
    public static int MESSAGE_CONTACT_STEP_COUNT = 2000;

    /**
     * GROUP_INDEX points into this column order, so adding or moving a column needs the matching
     * index changed there as well.
     */
    private static final String[] GROUP_PROJECTION = new String[]{
            Groups.ACCOUNT_TYPE, // 0 account_type
            Groups.ACCOUNT_NAME, // 1 account_name
            Groups.DELETED, // 2 deleted
            Groups.TITLE, // 3 title
            Groups._ID, // 4 _id
            Groups.SYNC1, // 5 sync1
            Groups.SYNC3, // 6 sync3
    };

    /**
     * Cursor positions in GROUP_PROJECTION for the group lookup helpers; getGmailStarredID uses
     * its own projection and literal indexes instead.
     */
    private static final class GROUP_INDEX {
        public static final int ACCOUNT_TYPE = 0;
        public static final int ACCOUNT_NAME = 1;
        public static final int DELETED = 2;
        public static final int TITLE = 3;
        public static final int _ID = 4;
        public static final int SYNC1 = 5;
        public static final int SYNC3 = 6;
    }

    /**
     * Reads the saved target category ID, account type and account name from AppPreferenceManager
     * and passes them to exportContactAPI, allowing a device-specific branch to save a new
     * category ID back.
     */
    public static int exportContact(Context aContext, ArrayList<String> aCardIDs, Handler aHandler, boolean aIsLocal) {
        Long targetCategoryID = AppPreferenceManager.getInstance().getTargetAccountCategoryID(aContext);
        String targetAccountType = AppPreferenceManager.getInstance().getTargetAccountType(aContext);
        String targetAccountName = AppPreferenceManager.getInstance().getTargetAccountName(aContext);

        return exportContactAPI(aContext, aCardIDs, targetAccountName, targetAccountType,
                targetCategoryID, aHandler, aIsLocal, true);
    }

    /**
     * Returns 0 when at least one card's batch was applied, -2 when no card ID passed the
     * existence and load checks, and -1 otherwise. Example: IDs [a, b] where a does not exist and
     * b's batch throws gives nContactCount 1 and a result of -1. aTargetType is dereferenced with
     * compareToIgnoreCase for each card that reaches export, so it must be non-null once a card
     * qualifies.
     */
    public static int exportContactAPI(Context aContext, ArrayList<String> aCardIDs,
            String aTargetAccountName, String aTargetType, Long aTargetCategoryID, Handler aHandler,
            boolean aIsLocal, boolean aIsSaveCategoryID) {
        LogUtil.writeToLogFile(aContext, "exportContactAPI Start\n");
        boolean bIsFavorites;
        // Progress number sent in arg1; it advances only after a successful batch and only when a
        // Handler is given.
        int nExportCount = 1;
        int nContactCount = 0;
        // Position in ops of the raw contact insert, used by every back reference so the data rows
        // attach to that raw contact; it is reset for each card and set from the still-empty list,
        // so it is 0.
        int rawContactIDBeforeExport = -1;
        // Becomes the result; it stays -1 until some batch is applied and then holds the insert
        // position, 0.
        int rawContactIDAfterExport = -1;
        CardModel cardmodel;
        String targetAccountName = "";
        String targetAccountType = "";
        Account defy_account = null;
        int nCount = 0;

        Iterator<String> ptr;
        for (ptr = aCardIDs.iterator(); ptr.hasNext();) {
            String currentCardID = ptr.next();
            // Cards that fail Card.queryCardExist with flag 1, or for which
            // Card.queryCompletedCard returns null, are skipped without being counted in
            // nContactCount.
            if (Card.queryCardExist(currentCardID, 1) == false) {
                continue;
            }
            cardmodel = Card.queryCompletedCard(aContext, currentCardID);
            if (cardmodel == null) {
                continue;
            }

            // Counted before any export attempt, so a card whose batch later fails still keeps the
            // result away from -2.
            nContactCount++;
            rawContactIDBeforeExport = -1;
            bIsFavorites = false;

            // A card counts as a favorite when any of its groups has mID 2; that sets STARRED on
            // the raw contact and can later add a starred group membership.
            for (GroupModel ptrGroup : cardmodel.mGroups) {
                if (ptrGroup.mID == 2) {
                    bIsFavorites = true;
                    break;
                }
            }

            // Each card gets its own operation list and batch, so a failing card does not undo the
            // cards already applied before it.
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if (rawContactIDBeforeExport < 0) rawContactIDBeforeExport = ops.size();
            targetAccountName = aTargetAccountName;
            targetAccountType = aTargetType;

            // The raw contact insert has to be the first operation, because every data row built
            // afterwards back-references position 0 for its RAW_CONTACT_ID.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI);
            builder.withValue(RawContacts.STARRED, bIsFavorites ? 1 : 0);

            // The device model is detected again for each card, by reading Build.MODEL and
            // scanning the AccountManager accounts.
            switch (getDeviceModel(aContext)) {
                case DEVICE_MODEL_TYPE.MODEL_MOTO_DROID: // moto droid
                case DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO:// moto droid/pro
                    nCount = 0;
                    // Moto's DROID X export local Contact.
                    if (aIsLocal) {
                        // Local export uses the first account of type MOTO_DROIDX_LOCAL; when none
                        // exists index 0 is used, which needs at least one account on the device.
                        int getIndex = findMotoAccount(aContext, MOTO_DROIDX_LOCAL);
                        if (getIndex == -1) {
                            getIndex = 0; // get normal account until we get
                            // the right account;
                        }
                        defy_account = getMotoModelAccount(aContext, getIndex);
                        builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
                        builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
                    } else {
                        // A com.google target, matched ignoring case, is written as the raw
                        // contact's account directly, with no sync columns.
                        if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
                            builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
                            builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
                        } else {
                            // Any other target goes to the first MOTO_DROIDX_EXCHANGE account, or
                            // to account index 1 when none exists, so at least two accounts must
                            // exist in that case.
                            int getIndex = findMotoAccount(aContext, MOTO_DROIDX_EXCHANGE);
                            if (getIndex == -1) {
                                getIndex = 1; // get normal account until we get
                                // the right account;
                            }
                            defy_account = getMotoModelAccount(aContext, getIndex);
                            builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
                            builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
                            Long getGroupID;
                            getGroupID = -1L;
                            // With exactly one MOTO_BLUR_TYPE account the sync ID comes from the
                            // Groups table. With zero or several, it is looked up first in the
                            // saved EAS account settings and, if that gives -1, from the account's
                            // position in AccountManager order.
                            nCount = getMotoDroidExchangeCount(aContext);
                            if (nCount == 1) {
                                // only one blur account: read its ID from the groups table.
                                getGroupID = getMotoDroidExchangeID(aContext);
                            } else {
                                // user has more than 1 exchange account.
                                getGroupID = getMotoDroidAccountID(aContext, targetAccountName,
                                        targetAccountType, true);
                                if (getGroupID == -1) {
                                    getGroupID = getMotoDroidAccountID(aContext,
                                            targetAccountName, targetAccountType, false);
                                }
                            }
                            // The sync ID goes to SYNC1 and, prefixed with EAS:, to SYNC3; a sync
                            // ID of 3 gives SYNC3 EAS:3.
                            builder.withValue(RawContacts.SYNC1, getGroupID);
                            builder.withValue(RawContacts.SYNC3, "EAS:" + getGroupID);
                            // getGroupID is reused for a different value: the _ID of the first
                            // non-deleted group of the chosen account's type, which is what gets
                            // saved as the category ID. The saved value does not replace
                            // aTargetCategoryID within this call.
                            getGroupID = getMotoDroidGroupID(aContext, defy_account.type);
                            if (aIsSaveCategoryID) {
                                AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext,
                                        getGroupID);
                            }
                        }
                    }
                    break;
                case DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY:// Moto Defy
                        boolean isMotoType = false;
                        
                        // The device account path is taken for local export or when the target
                        // type equals MOTO_BLUR_TYPE ignoring case; any other target, com.google
                        // included, is written as configured in the else branch.
                        if(aIsLocal || targetAccountType.compareToIgnoreCase(MOTO_BLUR_TYPE) == 0)
                            isMotoType = true;
                        
                        if(isMotoType) {
                            if (aIsLocal) {
                                // Local export uses account index 0 from AccountManager, which
                                // must exist.
                                defy_account = getMotoModelAccount(aContext, 0);
                                builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
                                builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
                                Long getGroupID;
                                // SYNC1 and the SYNC3 value blur are written only when the lookup
                                // returned 0 or more, but the category ID is saved even when it is
                                // -1.
                                getGroupID = getMotoBlurLocalID(aContext, targetAccountType);
                                if (getGroupID >= 0) {
                                    builder.withValue(RawContacts.SYNC1, getGroupID);
                                    String getaccounttype = "blur";
                                    builder.withValue(RawContacts.SYNC3, getaccounttype);
                                }
                                // save Category ID
                                if(aIsSaveCategoryID)
                                    AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext,
                                            getGroupID);
                            } else {
                                if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
                                    builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
                                    builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
                                } else {
                                    // A non-local MOTO_BLUR_TYPE target also uses account index 0,
                                    // with SYNC1 taken from the group whose title followed by a
                                    // colon starts the target account name.
                                    defy_account = getMotoModelAccount(aContext, 0);
                                    builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
                                    builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);
                                    Long getGroupID;
                                    getGroupID = getMotoDefyGroupID(aContext, targetAccountName);
                                    if (getGroupID >= 0) {
                                        builder.withValue(RawContacts.SYNC1, getGroupID);
                                        builder.withValue(RawContacts.SYNC3, "EAS:" + getGroupID);
                                    }
                                    // save Category ID
                                    if(aIsSaveCategoryID)
                                        AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext,
                                            getGroupID);
                                }
                            }
                        } else {
                            // Targets outside the device account path keep the configured account
                            // type and name.
                            builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
                            builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
                            
                        }
                    break;
                case DEVICE_MODEL_TYPE.MODEL_GENERAL:// other model

                default:
                    // Local export with an empty, non-null target name writes null account type
                    // and name, leaving the raw contact without an account; a null name or a
                    // non-local export writes the configured values.
                    if(aIsLocal && targetAccountName != null && targetAccountName.length() == 0) {
                        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
                        builder.withValue(RawContacts.ACCOUNT_NAME, null);
                    } else {
                        builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
                        builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
                    }
                    break;
            }

            // Built only after the switch so the account and sync values chosen above end up in
            // the first operation.
            ops.add(builder.build());

            boolean isExportSuccess = false;
            try {
                // GOOGLE rules apply to local exports and to com.google targets matched ignoring
                // case; every other target gets the EXCHANGE caps.
                if(targetAccountType.compareToIgnoreCase("com.google") == 0 || aIsLocal == true)
                    isExportSuccess = doExportContact(aContext, cardmodel, ops, builder, aIsLocal,
                        rawContactIDBeforeExport, EXPORT_TYPE.GOOGLE);
                else isExportSuccess = doExportContact(aContext, cardmodel, ops, builder, aIsLocal,
                    rawContactIDBeforeExport, EXPORT_TYPE.EXCHANGE);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

            if(isExportSuccess) {
                // The starred membership is added only on SDK 14 or later, for a non-local export
                // of a favorite card, and only when getGmailStarredID finds a group; for targets
                // not exactly com.google that lookup gives -1 and nothing is added.
                if (getSDKVersionNumber() >= 14
                        && aIsLocal == false // is not local contact
                        && bIsFavorites == true) { // has assigned this contact
                    // is favorites
                    long getStarredID = getGmailStarredID(aContext, targetAccountName, targetAccountType);
                    if (getStarredID != -1) {
                        builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                        // RAW_CONTACT_ID is filled from the result of operation
                        // rawContactIDBeforeExport, the raw contact inserted first in this batch,
                        // and DATA1 of a GroupMembership row holds the group's row ID.
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                                rawContactIDBeforeExport);
                        builder.withValue(Data.DATA1, getStarredID);
                        builder.withValue(Data.MIMETYPE,
                                GroupMembership.CONTENT_ITEM_TYPE);
                        ops.add(builder.build());
                    }
                }

                // The category membership uses the caller's aTargetCategoryID, where -1 means no
                // category; the value is unboxed for this comparison, so it must be non-null.
                if (aTargetCategoryID != -1) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            rawContactIDBeforeExport);
                    builder.withValue(Data.DATA1, aTargetCategoryID);
                    builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                    ops.add(builder.build());
                }

                try {
                    // The whole card is written by one applyBatch on the contacts authority, and
                    // only after it returns are the result and progress updated. RemoteException,
                    // OperationApplicationException and SQLiteException are printed and the loop
                    // goes on to the next card.
                    aContext.getContentResolver().applyBatch("com.android.contacts", ops);
                    rawContactIDAfterExport = rawContactIDBeforeExport;
                    if (aHandler != null) {
                        aHandler.obtainMessage(MESSAGE_CONTACT_STEP_COUNT, nExportCount, 0)
                                .sendToTarget();
                        nExportCount++;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }

        // -2 marks that no card reached export at all, which the caller can tell apart from the -1
        // left when batches were tried but none was applied.
        if (nContactCount == 0) {
            rawContactIDAfterExport = -2;
        }


        LogUtil.writeToLogFile(aContext, "exportContactAPI End\n");
        return rawContactIDAfterExport;
    }

    /**
     * Returns the account at the given position in AccountManager.getAccounts() order; the index
     * must be below the account count, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private static Account getMotoModelAccount(Context aContext, int index) {
        AccountManager accountManager = AccountManager.get(aContext);
        final Account[] accounts = accountManager.getAccounts();

        return accounts[index];
    }

    // blur account query but moto defy/droid to use
    private static Long getMotoBlurLocalID(Context aContext, String blur_type) {

        Cursor getCursor;
        Long getGroupID;

        // Starts at -1, which is returned when the cursor is null or nothing matches. Groups are
        // scanned in _ID order and SYNC1 of the first non-deleted group whose account type equals
        // blur_type, case included, is returned.
        getGroupID = (long) -1;
        getCursor = aContext.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, null,
                null, Groups._ID);
        if (getCursor != null) {
            while (getCursor.moveToNext()) {
                if (getCursor.getString(GROUP_INDEX.ACCOUNT_TYPE) != null
                        && getCursor.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(blur_type) == 0)
                    if (getCursor.getLong(GROUP_INDEX.DELETED) == 0) {
                        getGroupID = getCursor.getLong(GROUP_INDEX.SYNC1);
                        break;
                    }
            }
            getCursor.close();
        }
        return getGroupID;
    }

    // Moto defy: find the SYNC1 of the group whose title prefixes the account name.
    private static Long getMotoDefyGroupID(Context aContext, String blur_name) {

        // Scans every group in _ID order without stopping, so when several non-deleted groups
        // match, the last one wins. A group titled Work matches a blur_name of Work:box and yields
        // its SYNC1, while a name Workbox does not match because the colon is required. Returns -1
        // when none match or the cursor is null.
        Long getGroupID = (long) -1;
        Cursor getCursor = aContext.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION,
                null, null, Groups._ID);
        if (getCursor != null) {
            while (getCursor.moveToNext()) {
                if (getCursor.getLong(GROUP_INDEX.DELETED) == 0) {
                    if (getCursor.getString(GROUP_INDEX.TITLE) != null) {
                        if (blur_name.startsWith(getCursor.getString(GROUP_INDEX.TITLE) + ":")) {
                            getGroupID = getCursor.getLong(GROUP_INDEX.SYNC1);
                        }
                    }
                }
            }
            getCursor.close();
        }
        return getGroupID;
    }

    // Find Moto's defy/droid/X account
    private static int findMotoAccount(Context aContext, String aType) {
        // Returns the index of the first account whose type equals aType ignoring case, or -1; the
        // index is meant for getMotoModelAccount, which reads the same getAccounts() list.
        int nIndex = -1;

        AccountManager getAccountManager = AccountManager.get(aContext);
        final Account[] getAccounts = getAccountManager.getAccounts();
        for (int i = 0; i < getAccounts.length; i++) {
            if (getAccounts[i].type.equalsIgnoreCase(aType)) {
                nIndex = i;
                break;
            }
        }

        return nIndex;
    }

    // Get DroidX account count.
    private static int getMotoDroidExchangeCount(Context aContext) {
        // Counts accounts whose type equals MOTO_BLUR_TYPE exactly, case included, and returns 0
        // when no AccountManager is available.
        int nCount = 0;
        AccountManager getAccountManager = AccountManager.get(aContext);
        if (getAccountManager == null)
            return nCount;

        final Account[] getAccounts = getAccountManager.getAccounts();
        for (Account getAccount : getAccounts) {
            if (getAccount.type.compareTo(MOTO_BLUR_TYPE) == 0) {
                nCount++;
            }
        }
        return nCount;
    }

    // Get DroidX Exchange Account ID
    private static Long getMotoDroidExchangeID(Context aContext) {
        // Defaults to 1 when no group matches or the cursor is null. Each group of account type
        // MOTO_DROID_TYPE, ignoring case, with a non-null SYNC1 overwrites the result, so the last
        // one in _ID order is returned, and deleted groups are not skipped. Long.valueOf throws
        // NumberFormatException for a non-numeric SYNC1.
        Long sync_id = 1L;
        Cursor ptrCursor = null;
        ptrCursor = aContext.getContentResolver()
                .query(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);
        if (ptrCursor != null) {
            while (ptrCursor.moveToNext()) {
                String getType = ptrCursor.getString(GROUP_INDEX.ACCOUNT_TYPE);
                if (getType != null && getType.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
                    if (ptrCursor.getString(GROUP_INDEX.SYNC1) != null) {
                        sync_id = Long.valueOf(ptrCursor.getString(GROUP_INDEX.SYNC1));
                    }
                }
            }
            ptrCursor.close();
        }
        return sync_id;
    }

    // Get DroidX Account Group ID for category
    private static Long getMotoDroidGroupID(Context aContext, String aBlur_type) {
        // Returns the _ID, not SYNC1, of the first non-deleted group whose account type equals
        // aBlur_type exactly, since the caller stores it as a category for group membership rows;
        // -1 when nothing matches.
        Long getGroupID = (long) -1;
        Cursor ptrCursor = aContext.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION,
                null, null, Groups._ID);
        if (ptrCursor != null) {
            while (ptrCursor.moveToNext()) {
                if (ptrCursor.getLong(GROUP_INDEX.DELETED) == 0) {
                    if (ptrCursor.getString(GROUP_INDEX.ACCOUNT_TYPE) != null) {
                        if (aBlur_type.compareTo(ptrCursor.getString(GROUP_INDEX.ACCOUNT_TYPE)) == 0) {
                            getGroupID = ptrCursor.getLong(GROUP_INDEX._ID);
                            break;
                        }
                    }

                }
            }
            ptrCursor.close();
        }
        return getGroupID;
    }

    /**
     * Returns the platform API level from Build.VERSION.SDK_INT, which exportContactAPI compares
     * with 14 before adding the starred membership.
     */
    private static int getSDKVersionNumber() {
        int getSdkVersion;
        try {
            getSdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            getSdkVersion = 0;
        }
        return getSdkVersion;
    }

    /**
     * Two lookup modes. With aIsSetting, saved EAS account slots 0 to 7 are checked and the stored
     * ID of the first slot whose name equals blur_name ignoring case is returned, or -1. Otherwise
     * the AccountManager accounts are walked: once an account of type MOTO_DROID_TYPE has been
     * passed, each later account adds one to a counter starting at -1, and the walk stops at the
     * account whose type and name equal blur_type and blur_name exactly.
     */
    private static Long getMotoDroidAccountID(Context aContext, String blur_name, String blur_type,
            boolean aIsSetting) {
        Long getOrder = (long) -1;

        boolean bCount = false;
        // query setting;
        if (aIsSetting) {
            for (int i = 0; i < 8; i++) {
                if (AppPreferenceManager.getInstance().getEASAccountName(aContext, i) != null)
                    if (blur_name.compareToIgnoreCase(AppPreferenceManager.getInstance()
                            .getEASAccountName(aContext, i)) == 0) {
                        getOrder = AppPreferenceManager.getInstance().getEASAccountID(aContext, i);
                        break;
                    }
            }
            return getOrder;
        }

        AccountManager getAccountManager = AccountManager.get(aContext);
        if (getAccountManager == null)
            return getOrder;
        final Account[] getAccounts = getAccountManager.getAccounts();
        // Example: accounts [P, M, A, T] with M of type MOTO_DROID_TYPE and T the target. P and M
        // add nothing and M sets bCount, A raises -1 to 0, and T raises it to 1 and matches, so 1
        // is returned. If the target is never found, the counter ends at the number of accounts
        // after M, minus one.
        for (Account getAccount : getAccounts) {
            if (bCount == true)
                getOrder++;
            if (getAccount.type.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
                bCount = true;
            }

            if (getAccount.type.compareTo(blur_type) == 0) {

                if (getAccount.name.compareTo(blur_name) == 0) {
                    break;
                }
            }
        }
        return getOrder;
    }

    // Find the ID of the account's "starred" group.
    private static long getGmailStarredID(Context aContext, String aAccountName, String aAccountType) {
        // Returns -1 unless aAccountType equals com.google exactly, case included, while
        // exportContactAPI's own test ignores case, so a differently cased com.google target gets
        // no starred membership.
        long getStarredID = -1;
        if (aAccountType.compareTo("com.google") == 0) {
            // This local projection hides the class GROUP_PROJECTION, so the literal indexes below
            // mean 1 account name, 2 title and 3 _id, not GROUP_INDEX values.
            String[] GROUP_PROJECTION = new String[]{
                    Groups.ACCOUNT_TYPE, // 0 account_type
                    Groups.ACCOUNT_NAME, // 1 account_name
                    Groups.TITLE, // 2 title
                    Groups._ID, // 3 _id

            };
            Cursor getCursor = aContext.getContentResolver().query(Groups.CONTENT_URI,
                    GROUP_PROJECTION, null,
                    null, Groups.ACCOUNT_TYPE);
            if (getCursor != null) {
                while (getCursor.moveToNext()) {
                    // A group matches by account name and a title equal to
                    // GroupDefs.STARRED_IN_ANDROID; the account type column is not compared and
                    // deleted groups are not skipped. The first match in account-type order wins.
                    if (getCursor.getString(1) != null
                            && getCursor.getString(1).compareTo(aAccountName) == 0) {
                        if (getCursor.getString(2) != null
                                && getCursor.getString(2).compareTo(GroupDefs.STARRED_IN_ANDROID) == 0) {
                            if (getCursor.getString(3) != null) {
                                getStarredID = getCursor.getLong(3);
                                break;
                            }
                        }
                    }
                }
                getCursor.close();
            }
        }
        return getStarredID;
    }

    /**
     * MODEL_MOTO_DROID_PRO comes from Build.MODEL alone. Otherwise accounts are scanned in order
     * and the first account of either special type decides, SPECIAL_MODEL_TYPE2 giving
     * MODEL_MOTO_DEFY and SPECIAL_MODEL_TYPE3 giving MODEL_MOTO_DROID, with TYPE2 tested first on
     * the same account. No match, or no account list, leaves MODEL_GENERAL.
     */
    private static int getDeviceModel(Context aContext) {
        int getDeviceModel = DEVICE_MODEL_TYPE.MODEL_GENERAL;
        if (Build.MODEL.compareToIgnoreCase(SPECIAL_MODEL_TYPE1) == 0) {
            getDeviceModel = DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO;
        } else {
            AccountManager accountManager = AccountManager.get(aContext);
            if (accountManager != null) {
                final Account[] accounts = accountManager.getAccounts();
                if (accounts != null) {
                    for (Account ptrAccount : accounts) {

                        if (ptrAccount.type.compareToIgnoreCase(SPECIAL_MODEL_TYPE2) == 0) {
                            return DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY;
                        }
                        if (ptrAccount.type.compareToIgnoreCase(SPECIAL_MODEL_TYPE3) == 0) {
                            return DEVICE_MODEL_TYPE.MODEL_MOTO_DROID;
                        }
                    }
                }
            }
        }
        return getDeviceModel;
    }

    /**
     * aExportType is EXPORT_TYPE.GOOGLE or EXPORT_TYPE.EXCHANGE. Rows are only appended to ops;
     * nothing is written here, and the result is always true.
     */
    public static boolean doExportContact(Context aContext, CardModel aCardModel,
            ArrayList<ContentProviderOperation> ops, ContentProviderOperation.Builder builder,
            boolean aIsLocal, int aRawContactInsertIndex, int aExportType)
            throws RemoteException, OperationApplicationException {
        // Without a license, the nickname, address, email, web, IM, event and note loops stop
        // before their first field and phones are cut to one exported number; name and
        // organization are capped at one row whatever the license.
        boolean hasLicense = ProtectionUtil.checkLicense(aContext);

        // Do image save
        String getCardID = aCardModel.mID;
        // The photo row is built only when this path is non-empty and the file exists.
        String getIDImageFilePath = ImageManager.getProfileImagePath(getCardID);
        File getFile = null;

        if (getIDImageFilePath != null && getIDImageFilePath.length() > 0) {
            getFile = new File(getIDImageFilePath);
            if (getFile != null)
                if (getFile.exists()) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    // Local export references operation 0 and other exports
                    // aRawContactInsertIndex; exportContactAPI passes 0 in both cases, so when
                    // called from there every data row attaches to the raw contact inserted first.
                    if (aIsLocal) {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                    } else {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                                aRawContactInsertIndex);
                    }
                    // IS_SUPER_PRIMARY 1 makes this photo the primary one for the aggregated
                    // contact.
                    builder.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
                    builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    byte[] photoImage = null;
                    try {
                        InputStream ptrInputStream = new FileInputStream(getFile);
                        if (ptrInputStream != null) {
                            // The buffer is sized from available(), and the loop stops when it is
                            // full, when available() reports 0 or when read returns -1, so bytes
                            // not reported by available() at the start are not read.
                            photoImage = new byte[ptrInputStream.available()];
                            try {
                                int nOffset = 0;
                                while (nOffset < photoImage.length && ptrInputStream.available() > 0) {
                                    int nCount = ptrInputStream.read(photoImage, nOffset,
                                            photoImage.length - nOffset);
                                    if (nCount == -1)
                                        break;
                                    nOffset += nCount;
                                }
                                builder.withValue(Photo.PHOTO, photoImage);
                                ptrInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The row is added even when opening or reading the file threw, in which case
                    // it carries no PHOTO value.
                    ops.add(builder.build());
                }
        }

        // Write out the name.
        CardFieldModel ptrField;
        Iterator<CardFieldModel> iterator;
        // Localized Other label, used for addresses of subtype 303 and for unmapped IM subtypes.
        final String otherLabel = aContext.getResources().getString(R.string.Com_Other);
        final int COUNT_FOR_LITE_VERSION = 1;// Lite version restrict fields
        // mNormalizedFields is indexed by kind as used below: 0 names, 1 phones, 2 emails, 3
        // organizations, 4 addresses, 5 web pages, 6 IMs, 7 birthdays, 8 other events, 9
        // nicknames, 10 registration numbers, 11 notes. Only the first name field is written,
        // since counterForLiteVersion reaches COUNT_FOR_LITE_VERSION after one row.
        if (aCardModel.mNormalizedFields.get(0).size() > 0) {
            int counterForLiteVersion = 0;
            for (iterator = aCardModel.mNormalizedFields.get(0).iterator(); iterator
                    .hasNext();) {
                if (counterForLiteVersion >= COUNT_FOR_LITE_VERSION) break;
                ptrField = iterator.next();
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (aIsLocal) {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }
                builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                // mData holds the name parts by position: 0 prefix, 1 given, 2 middle, 3 family, 4
                // suffix, with 5 and 7 the phonetic given and family names.
                builder.withValue(StructuredName.FAMILY_NAME, ptrField.mData[3]);
                builder.withValue(StructuredName.GIVEN_NAME, ptrField.mData[1]);
                builder.withValue(StructuredName.PREFIX, ptrField.mData[0]);
                builder.withValue(StructuredName.MIDDLE_NAME, ptrField.mData[2]);
                builder.withValue(StructuredName.SUFFIX, ptrField.mData[4]);
                // Phonetic names are written for GOOGLE export only.
                if (aExportType == EXPORT_TYPE.GOOGLE) {
                    builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, ptrField.mData[5]);
                    builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, ptrField.mData[7]);
                }
                ops.add(builder.build());
                counterForLiteVersion++;
            }
        }

        // Write out all nickname.
        if (aCardModel.mNormalizedFields.get(9).size() > 0) {
            for (iterator = aCardModel.mNormalizedFields.get(9)
                    .iterator(); iterator.hasNext();) {
                if (hasLicense == false)
                    break;
                ptrField = iterator.next();
                String getNickName = ptrField.mValue;
                // Null or empty nicknames are skipped, and each other nickname is written with
                // TYPE_DEFAULT.
                if (getNickName != null && getNickName.length() > 0) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    if (aIsLocal) {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                    } else {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                                aRawContactInsertIndex);
                    }
                    builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
                    builder.withValue(Nickname.NAME, getNickName);
                    builder.withValue(Nickname.TYPE, Nickname.TYPE_DEFAULT);
                    ops.add(builder.build());
                }
            }
        }

        // Write out all address.
        int MAX_ADDRESS_HOME = 1;
        // These per-subtype address caps apply only to EXCHANGE export; GOOGLE export writes every
        // address.
        int MAX_ADDRESS_WORK = 1;
        int MAX_ADDRESS_OTHER = 1;
        if (aCardModel.mNormalizedFields.get(4).size() > 0) {
            for (iterator = aCardModel.mNormalizedFields.get(4).iterator(); iterator
                    .hasNext();) {
                if (hasLicense == false)
                    break;
                ptrField = iterator.next();

                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (aIsLocal) {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }
                builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                // Address parts come from mData: 0 street, 1 city, 2 region, 3 postcode, 4
                // country.
                builder.withValue(StructuredPostal.STREET, ptrField.mData[0]);
                builder.withValue(StructuredPostal.CITY, ptrField.mData[1]);
                builder.withValue(StructuredPostal.REGION, ptrField.mData[2]);
                builder.withValue(StructuredPostal.POSTCODE, ptrField.mData[3]);
                builder.withValue(StructuredPostal.COUNTRY, ptrField.mData[4]);
                // Subtypes 301 work, 302 home and 303 other map to postal types, and under
                // EXCHANGE each keeps only its first address, so two work addresses export one.
                // Any other subtype is written only for GOOGLE, as TYPE_CUSTOM with UNKNOW_LABEL.
                switch (ptrField.mSubtype) {
                    case 301: // Work
                        builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) ops.add(builder.build());
                        else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_ADDRESS_WORK > 0) {
                            ops.add(builder.build());
                            MAX_ADDRESS_WORK--;
                        }
                        break;
                    case 302: // Home
                        builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) ops.add(builder.build());
                        else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_ADDRESS_HOME > 0) {
                            ops.add(builder.build());
                            MAX_ADDRESS_HOME--;
                        }
                        break;
                    case 303: // Other
                        builder.withValue(StructuredPostal.LABEL, otherLabel);
                        builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) ops.add(builder.build());
                        else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_ADDRESS_OTHER > 0) {
                            ops.add(builder.build());
                            MAX_ADDRESS_OTHER--;
                        }
                        break;
                    default:
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            builder.withValue(StructuredPostal.LABEL, UNKNOW_LABEL);
                            builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
                            ops.add(builder.build());
                        }
                        break;
                }
            }
        }

        // Write out all organization
        final int ORG_MAX = 1;
        // ORG_MAX limits export to the first organization field, whose title comes from mData 6;
        // organization rows are always typed TYPE_WORK.
        if (aCardModel.mNormalizedFields.get(3).size() > 0) {
            int counterForLiteVersion = 0;
            for (iterator = aCardModel.mNormalizedFields.get(3).iterator(); iterator
                    .hasNext();) {
                if (counterForLiteVersion >= ORG_MAX) break;
                ptrField = iterator.next();
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (aIsLocal) {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }
                builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                builder.withValue(Organization.TITLE, ptrField.mData[6]);
                // Company name
                builder.withValue(Organization.COMPANY, ptrField.mData[1]);
                // Department Name
                builder.withValue(Organization.DEPARTMENT, ptrField.mData[4]);
                builder.withValue(Organization.TYPE, Organization.TYPE_WORK);
                ops.add(builder.build());
                counterForLiteVersion++;
            }
        }

        // Write out all email.
        int MAX_EMAIL_HOME = 1;
        // Under EXCHANGE one email per work, home and other subtype survives; GOOGLE export keeps
        // them all.
        int MAX_EMAIL_WORK = 1;
        int MAX_EMAIL_OTHER = 1;
        if (aCardModel.mNormalizedFields.get(2).size() > 0) {
            for (iterator = aCardModel.mNormalizedFields.get(2).iterator(); iterator
                    .hasNext();) {
                if (hasLicense == false)
                    break;
                ptrField = iterator.next();
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (aIsLocal) {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }
                builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                builder.withValue(Email.DATA, ptrField.mValue);
                // Subtypes 701, 702 and 703 map to work, home and other email types; anything else
                // is written only for GOOGLE, as TYPE_CUSTOM with UNKNOW_LABEL.
                switch (ptrField.mSubtype) {
                    case 701:
                        builder.withValue(Email.TYPE, Email.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) ops.add(builder.build());
                        else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_EMAIL_WORK > 0) {
                            ops.add(builder.build());
                            MAX_EMAIL_WORK--;
                        }
                        break;
                    case 702:
                        builder.withValue(Email.TYPE, Email.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) ops.add(builder.build());
                        else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_EMAIL_HOME > 0) {
                            ops.add(builder.build());
                            MAX_EMAIL_HOME--;
                        }
                        break;
                    case 703:
                        builder.withValue(Email.TYPE, Email.TYPE_OTHER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) ops.add(builder.build());
                        else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_EMAIL_OTHER > 0) {
                            ops.add(builder.build());
                            MAX_EMAIL_OTHER--;
                        }
                        break;
                    default:
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            builder.withValue(Email.LABEL, UNKNOW_LABEL);
                            builder.withValue(Email.TYPE, Email.TYPE_CUSTOM);
                            ops.add(builder.build());
                        }
                        break;
                }

            }
        }

        // Write out all telephone.
        int MAX_PHONE_HOME = 2;
        // EXCHANGE caps per phone type are two home, two work, and one each of home fax, work fax,
        // mobile and pager; subtypes 604, 605, 609, 611 and unmapped ones are written only for
        // GOOGLE.
        int MAX_PHONE_WORK = 2;
        int MAX_PHONE_HOME_FAX = 1;
        int MAX_PHONE_WORK_FAX = 1;
        int MAX_PHONE_MOBILE = 1;
        int MAX_PHONE_PAGER = 1;
        if (aCardModel.mNormalizedFields.get(1).size() > 0) {
            // counterForLiteVersion counts only rows actually added, so a number dropped by an
            // EXCHANGE cap or subtype rule does not use up the single number allowed without a
            // license.
            int counterForLiteVersion = 0;
            for (iterator = aCardModel.mNormalizedFields.get(1).iterator(); iterator
                    .hasNext();) {
                ptrField = iterator.next();

                // Example without a license under EXCHANGE with phones [605, 603, 601]: 605 adds
                // nothing, 603 is added and makes the count 1, and 601 reaches this break before
                // any row is built.
                if (hasLicense == false && counterForLiteVersion >= COUNT_FOR_LITE_VERSION) break;
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (aIsLocal) {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }
                builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                builder.withValue(Phone.NUMBER, ptrField.mValue);
                switch (ptrField.mSubtype) {
                    case 601: // Work
                        builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        } else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_PHONE_WORK > 0) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                            MAX_PHONE_WORK--;
                        }
                        break;
                    case 602: // Home
                        builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        } else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_PHONE_HOME > 0) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                            MAX_PHONE_HOME--;
                        }
                        break;
                    case 603: // Mobile
                        builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        } else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_PHONE_MOBILE > 0) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                            MAX_PHONE_MOBILE--;
                        }
                        break;
                    case 604:
                        builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        }
                        break;
                    case 605: // iPhone
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            // Subtypes 605 and 611 are written with TYPE_CUSTOM and a localized
                            // label taken from resources.
                            builder.withValue(Phone.LABEL, aContext.getResources().getString(
                                    R.string.Com_FieldSubType_IPhone));
                            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        }
                        break;
                    case 606: // Pager
                        builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        } else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_PHONE_PAGER > 0) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                            MAX_PHONE_PAGER--;
                        }
                        break;
                    case 607: // Work Fax
                        builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        } else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_PHONE_WORK_FAX > 0) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                            MAX_PHONE_WORK_FAX--;
                        }
                        break;
                    case 608: // Home Fax
                        builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        } else if (aExportType == EXPORT_TYPE.EXCHANGE && MAX_PHONE_HOME_FAX > 0) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                            MAX_PHONE_HOME_FAX--;
                        }
                        break;
                    case 609:
                        builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        }
                        break;
                    case 611: // Google Voice
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            builder.withValue(Phone.LABEL, aContext.getResources().getString(
                                    R.string.Com_FieldSubType_GoogleVoice));
                            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        }
                        break;
                    default:
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            builder.withValue(Phone.LABEL, UNKNOW_LABEL);
                            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                            ops.add(builder.build());
                            counterForLiteVersion++;
                        }
                        break;
                }
            }
        }

        // Write out all Web page.
        if (aCardModel.mNormalizedFields.get(5).size() > 0) {
            for (iterator = aCardModel.mNormalizedFields.get(5).iterator(); iterator.hasNext();) {
                if (hasLicense == false)
                    break;
                ptrField = iterator.next();

                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (aIsLocal) {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                } else {
                    builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }
                builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                builder.withValue(Website.URL, ptrField.mValue);
                // Subtypes 801 homepage, 809 blog and 810 profile are written for both export
                // types; 802 work, 803 home and unmapped subtypes only for GOOGLE, the last as
                // TYPE_OTHER.
                switch (ptrField.mSubtype) {
                    case 801:
                        builder.withValue(Website.TYPE, Website.TYPE_HOMEPAGE);
                        ops.add(builder.build());
                        break;
                    case 802:
                        builder.withValue(Website.TYPE, Website.TYPE_WORK);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                        }
                        break;
                    case 803:
                        builder.withValue(Website.TYPE, Website.TYPE_HOME);
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            ops.add(builder.build());
                        }
                        break;
                    case 809:
                        builder.withValue(Website.TYPE, Website.TYPE_BLOG);
                        ops.add(builder.build());
                        break;
                    case 810:
                        builder.withValue(Website.TYPE, Website.TYPE_PROFILE);
                        ops.add(builder.build());
                        break;
                    default:
                        if (aExportType == EXPORT_TYPE.GOOGLE) {
                            builder.withValue(Website.TYPE, Website.TYPE_OTHER);
                            ops.add(builder.build());
                        }
                        break;
                }
            }
        }

        // Write out all IM.
        if (aExportType == EXPORT_TYPE.GOOGLE) {
            // IMs are exported only for GOOGLE.
            if (aCardModel.mNormalizedFields.get(6).size() > 0) {
                for (iterator = aCardModel.mNormalizedFields
                        .get(6).iterator(); iterator.hasNext();) {
                    if (hasLicense == false)
                        break;
                    ptrField = iterator.next();

                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    if (aIsLocal) {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                    } else {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                                aRawContactInsertIndex);
                    }
                    builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                    builder.withValue(Im.DATA, ptrField.mValue);
                    // Subtypes 901 to 908 map to a built-in protocol; any other subtype is written
                    // as TYPE_OTHER with the localized Other label and CUSTOM_PROTOCOL -1.
                    switch (ptrField.mSubtype) {
                        case 901:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
                            ops.add(builder.build());
                            break;
                        case 902:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_MSN);
                            ops.add(builder.build());
                            break;
                        case 903:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_YAHOO);
                            ops.add(builder.build());
                            break;
                        case 904:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_ICQ);
                            ops.add(builder.build());
                            break;
                        case 905:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ);
                            ops.add(builder.build());
                            break;
                        case 906:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_JABBER);
                            ops.add(builder.build());
                            break;
                        case 907:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
                            ops.add(builder.build());
                            break;
                        case 908:
                            builder.withValue(Im.PROTOCOL, Im.PROTOCOL_AIM);
                            ops.add(builder.build());
                            break;
                        default:
                            builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE,
                                    ContactsContract.CommonDataKinds.Im.TYPE_OTHER);
                            builder.withValue(ContactsContract.CommonDataKinds.Im.LABEL, otherLabel);
                            builder.withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, -1);
                            ops.add(builder.build());
                            break;
                    }
                }
            }
        }

        // Write out all event.
        if (aExportType == EXPORT_TYPE.GOOGLE) {
            // Each field of kind 7 becomes a birthday event, for GOOGLE only, with its stored
            // value converted by DateTimeUtil.convertSystemContactDateToString before being
            // written as START_DATE.
            if (aCardModel.mNormalizedFields.get(7).size() > 0) {
                for (iterator = aCardModel.mNormalizedFields.get(7).iterator(); iterator.hasNext();) {
                    if (hasLicense == false)
                        break;
                    ptrField = iterator.next();

                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    if (aIsLocal) {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                    } else {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                                aRawContactInsertIndex);
                    }
                    builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                    builder.withValue(Event.START_DATE,
                            DateTimeUtil.convertSystemContactDateToString(ptrField.mValue));
                    builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
                    ops.add(builder.build());
                }
            }
        }

        // Kind 8 events are converted the same way; subtype 1002 becomes an anniversary, 1003 an
        // other event, and any other subtype is dropped.
        if (aExportType == EXPORT_TYPE.GOOGLE) {
            if (aCardModel.mNormalizedFields.get(8).size() > 0) {
                for (iterator = aCardModel.mNormalizedFields.get(8).iterator(); iterator.hasNext();) {
                    if (hasLicense == false)
                        break;
                    ptrField = iterator.next();

                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    if (aIsLocal) {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
                    } else {
                        builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                                aRawContactInsertIndex);
                    }
                    builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
                    builder.withValue(Event.START_DATE,
                            DateTimeUtil.convertSystemContactDateToString(ptrField.mValue));
                    switch (ptrField.mSubtype) {
                        case 1002:
                            builder.withValue(Event.TYPE, Event.TYPE_ANNIVERSARY);
                            ops.add(builder.build());
                            break;
                        case 1003:
                            builder.withValue(Event.TYPE, Event.TYPE_OTHER);
                            ops.add(builder.build());
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Write out all note.
        String getNoteData = "";
        // Notes build one string: each non-empty registration number is written as the localized
        // label, a colon and space, the value and a newline, then each non-empty note is appended
        // with no separator. Example: registration 123 and notes a and b give the label, a colon,
        // 123 and a newline, followed by ab.
        if (aCardModel.mNormalizedFields.get(10).size() > 0) {

            for (iterator = aCardModel.mNormalizedFields.get(10).iterator(); iterator.hasNext();) {
                if (hasLicense == false)
                    break;
                ptrField = iterator.next();
                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                    getNoteData += aContext.getResources().getString(R.string.Com_FieldType_CompanyRegistrationNumber);
                    getNoteData += ": ";
                    getNoteData += ptrField.mValue + "\n";
                }
            }
        }
        if (aCardModel.mNormalizedFields.get(11).size() > 0) {

            for (iterator = aCardModel.mNormalizedFields.get(11).iterator(); iterator.hasNext();) {
                if (hasLicense == false)
                    break;
                ptrField = iterator.next();

                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                    getNoteData += ptrField.mValue;
                }
            }
        }

        // A single Note row is added only when the combined text is non-empty, so a card without a
        // license never gets one.
        if (getNoteData.length() > 0) {
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            if (aIsLocal) {
                builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0);
            } else {
                builder.withValueBackReference(RawContacts.Data.RAW_CONTACT_ID,
                        aRawContactInsertIndex);
            }
            builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
            builder.withValue(Note.NOTE, getNoteData);
            ops.add(builder.build());
        }

        return true;
    }
}
