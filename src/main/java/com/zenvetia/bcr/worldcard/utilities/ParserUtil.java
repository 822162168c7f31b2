/*
 * Turns the flat char array produced by the recognition engine into CardFieldModel entries on a
 * CardModel, then normalizes them. parseKernelResult walks the array record by record and routes
 * each record by its numeric type, either into local staging lists or straight into the numbered
 * lists of aCardModel.mNormalizedFields. After the walk it formats phone values, sorts list 1,
 * builds organization entries from the company, department and job title lists, and appends name
 * entries, setting mDisplayName and mDisplayCompany along the way. doPhonetic and getPhonetic wrap
 * the native phonetic library and supply the company and name readings stored in those entries,
 * and printCardModel logs the lists of a finished model. The caller's CardModel is changed in
 * place, and the int result reports bad arguments, an empty result or a list cap that was hit.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * util for parsing and normalizing BCREngine result
 *
 */
public class ParserUtil
{

    /**
     * Return codes of parseKernelResult. PARAM_FAILED comes back for a null model, null param,
     * null result array or an empty array. NO_RESULT comes back when the leading record count is
     * zero. FIELD_LIMIT comes back once any target list was already full and a field had to be
     * dropped, and SUCCESS otherwise. FIELD_LIMIT does not stop parsing, so the rest of the array
     * is still applied to the model.
     */
    public static final class RESULT
    {
        public static final int PARAM_FAILED = -10;
        public static final int NO_RESULT = -1;
        public static final int FAILED = -2;
        public static final int FIELD_LIMIT = -3;

        public static final int SUCCESS = 0;
    }

    /**
     * Values for PARSER_PARAM.mCardType. ESIGNATURE means records carry no rectangle, so the four
     * rect chars are absent from the array. PARTIAL routes company, department and job title
     * records into slot-filling merges into list 3 and splits type 5063 records as names. ALL is
     * the default full-card mode.
     */
    public static final class CARD_TYPE
    {
        public static final int ALL = 0;
        public static final int PARTIAL = 1;
        public static final int ESIGNATURE = 2;
    }

    /**
     * Values for PARSER_PARAM.mCardSide. REAR makes every new field's mSource 2. FRONT, and any
     * other value, makes it 1.
     */
    public static final class CARD_SIDE
    {
        public static final int FRONT = 0;
        public static final int REAR = 1;
    }


    /**
     * Options read by parseKernelResult. Each field starts at the default shown, so a freshly
     * built instance parses a front-side, full card with no phone formatting.
     */
    public static final class PARSER_PARAM implements Serializable
    {

        /**
         * Also passed as aAppVersion to doPhonetic and getPhonetic. Only 2 and 3 produce readings,
         * so with the default 1 no company or name phonetic slots get text.
         */
        public int mUILanguage = 1;
        public int mCardSide = CARD_SIDE.FRONT;
        public int mCardType = CARD_TYPE.ALL;
        /**
         * Language code passed to the country lookup for 5054 records, to
         * JNISDK_ADDR.AddressFormatID and to AddressUtil.getFullAddress. Through a fixed set of
         * values, it also decides whether the first entry built from CompanyFields is flagged
         * main.
         */
        public byte mRecogLang = 3;
        /**
         * When true, eligible entries in list 1 are rewritten through JNISDK_CPN.CutPhoneNumber
         * after parsing. mIsAddCountryCode is forwarded unchanged to that call.
         */
        public boolean mIsPhoneFormat = false;
        public boolean mIsAddCountryCode = false;

        public char[] mResult = null;

        public PARSER_PARAM()
        {
        }
    }

    /**
     * Fills aCardModel from one engine result and returns a RESULT code. The array starts with a
     * record count. Each record is four rect chars (omitted for ESIGNATURE), then a type char, a
     * length char and that many text chars. For example, {1, 10,20,110,40, 5053, 3, 'A','C','E'}
     * is one record with Rect(10,20,110,40), type 5053 and text "ACE".
     * aCardModel.mNormalizedFields must already hold lists at indices 0 through 6 and 10, because
     * they are read with get() and appended to without being created.
     */
    public static int parseKernelResult(Context aContext, CardModel aCardModel, char[] aResult, PARSER_PARAM aParam)
    {
        // The arguments are checked before any state is touched, so on PARAM_FAILED the model is
        // unchanged.
        if ((aCardModel == null) ||
                (aResult == null) ||
                aResult.length == 0 ||
                aParam == null)
        {
            return RESULT.PARAM_FAILED;
        }

        // mSource value stamped on every field created below; only REAR changes it.
        int nSourceType = 1;
        if (aParam.mCardSide == CARD_SIDE.REAR)
        {
            nSourceType = 2;
        }

        // isSignature removes the four rect chars from every record and leaves mRect unset on the
        // fields it builds. isPartial changes where names, organization data and 5067 records go.
        boolean isSignature = (aParam.mCardType == CARD_TYPE.ESIGNATURE);
        boolean isPartial = (aParam.mCardType == CARD_TYPE.PARTIAL);
        int nFieldSize, nFieldType, nIndex;

        nIndex = 0;
        int nRet = RESULT.SUCCESS;
        // The first char is the record count. Because it is a char it is never negative, so zero
        // is the only count that leads to NO_RESULT. The array must contain that many complete
        // records.
        nFieldSize = aResult[nIndex++];
        if (nFieldSize > 0)
        {
            // These two flags decide whether a name record starts a new name entry or adds to the
            // last one. newEastName is only ever cleared, so at most one entry reaches
            // EastNameFields per call. newName is cleared by 5076 and 5077 and set again by 5063,
            // so a 5076 and 5077 pair between 5063 records fills one shared entry.
            boolean newName = true, newEastName = true;
            // Staging lists. The name lists become list 0 entries after the loop. The company,
            // department and job title lists are only read by the organization block, which runs
            // when the card is not partial.
            ArrayList<CardFieldModel> WestNameFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> EastNameFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> CompanyFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> DepartmentFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> JobTitleFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> EngCompanyFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> EngDepartmentFields = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> EngJobTitleFields = new ArrayList<CardFieldModel>();

            // Each pass consumes exactly one record, moving nIndex past its rect, type, length and
            // text. If any branch consumes too much or too little, every later record is read from
            // the wrong position.
            for (int nFieldNo = 0; nFieldNo < nFieldSize; ++nFieldNo)
            {
                CardFieldModel newField;

                //-------------------------------------------------------------
                // peek the field type that follows the rect, without consuming it
                int nTypeIndex = nIndex;
                // Four chars are skipped only without ESIGNATURE, which matches the record layout.
                // nIndex itself stays on the rect, so each case below consumes or skips the rect
                // itself.
                if (!isSignature) nTypeIndex += 4;
                nFieldType = aResult[nTypeIndex];

                // The first dispatch picks or creates the CardFieldModel that the record will
                // write into, and consumes its rect. Name types reuse the last name entry instead
                // of making a new one. Every other type gets a fresh field with its own rect and
                // mSource.
                switch (nFieldType)
                {
                    case 5051:
                        // Creates the single east name entry on first sight, flagged main because
                        // EastNameFields is then empty, and afterwards reuses it. The rect is
                        // stored on that entry, so a later 5051 overwrites the rect of the first.
                        if (newEastName)
                        {
                            newField = new CardFieldModel();
                            newField.mCardID = aCardModel.mID;
                            newField.mSource = nSourceType;
                            newField.mType = 1;
                            newField.mSubtype = 0;
                            if (EastNameFields.size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }
                        }
                        else
                        {
                            newField = EastNameFields.get(EastNameFields.size() - 1);
                        }

                        if (!isSignature)
                        {
                            // Rect takes ints, so the four chars are used as their unsigned values
                            // from 0 to 65535.
                            char l = aResult[nIndex++];
                            char t = aResult[nIndex++];
                            char r = aResult[nIndex++];
                            char b = aResult[nIndex++];
                            newField.mRect = new Rect(l, t, r, b);
                        }

                        if (newEastName)
                        {
                            newEastName = false;
                            EastNameFields.add(newField);
                        }
                        break;

                    case 5063:
                        // If newName is still cleared by a 5076 or 5077, this record's rect goes
                        // into that last west entry; otherwise a new field is built. A new field
                        // joins WestNameFields only in partial mode. Either way newName is set
                        // again, so the next 5076 or 5077 starts a fresh entry.
                        if (newName)
                        {
                            newField = new CardFieldModel();
                            newField.mCardID = aCardModel.mID;
                            newField.mType = 1;
                            newField.mSubtype = 0;
                            newField.mSource = nSourceType;
                            if (WestNameFields.size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }
                        }
                        else
                        {
                            newField = WestNameFields.get(WestNameFields.size() - 1);
                        }

                        if (!isSignature)
                        {
                            char l = aResult[nIndex++];
                            char t = aResult[nIndex++];
                            char r = aResult[nIndex++];
                            char b = aResult[nIndex++];
                            newField.mRect = new Rect(l, t, r, b);
                        }

                        if (newName && isPartial)
                        {
                            WestNameFields.add(newField);
                        }
                        newName = true;
                        break;

                    // 5076 and 5077 write into the current west name entry, first creating and
                    // adding one when newName is set. Their rect is skipped, so the entry keeps
                    // whatever rect a 5063 gave it, or none. The second switch sends their text to
                    // mData[3] for 5076 and to mData[1] for 5077.
                    case 5076:
                        if (newName)
                        {
                            newName = false;
                            CardFieldModel newField1 = new CardFieldModel();
                            newField1.mCardID = aCardModel.mID;
                            newField1.mType = 1;
                            newField1.mSubtype = 0;
                            newField1.mSource = nSourceType;
                            if (WestNameFields.size() == 0)
                            {
                                newField1.mIsMain = true;
                            }
                            WestNameFields.add(newField1);
                        }
                        newField = WestNameFields.get(WestNameFields.size() - 1);
                        if (!isSignature) nIndex += 4;
                        break;

                    case 5077:
                        if (newName)
                        {
                            newName = false;
                            CardFieldModel newField1 = new CardFieldModel();
                            newField1.mCardID = aCardModel.mID;
                            newField1.mType = 1;
                            newField1.mSubtype = 0;
                            newField1.mSource = nSourceType;
                            if (WestNameFields.size() == 0)
                            {
                                newField1.mIsMain = true;
                            }
                            WestNameFields.add(newField1);
                        }
                        newField = WestNameFields.get(WestNameFields.size() - 1);
                        if (!isSignature) nIndex += 4;
                        break;

                    // 5081 and 5082 mirror 5076 and 5077 for the east name entry, and create it if
                    // no 5051 came first. Their rect is skipped, and their text only fills
                    // mData[3] or mData[1] while that slot is still empty. Text taken from an
                    // earlier 5051 is kept, but a 5051 that arrives later resets both slots and
                    // replaces it.
                    case 5081:
                        if (newEastName)
                        {
                            newEastName = false;
                            newField = new CardFieldModel();
                            newField.mCardID = aCardModel.mID;
                            newField.mType = 1;
                            newField.mSubtype = 0;
                            newField.mSource = nSourceType;
                            if (EastNameFields.size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            EastNameFields.add(newField);
                        }
                        else
                        {
                            newField = EastNameFields.get(EastNameFields.size() - 1);
                        }
                        if (!isSignature) nIndex += 4;
                        break;

                    case 5082:
                        if (newEastName)
                        {
                            newEastName = false;
                            CardFieldModel newField1 = new CardFieldModel();
                            newField1.mCardID = aCardModel.mID;
                            newField1.mType = 1;
                            newField1.mSubtype = 0;
                            newField1.mSource = nSourceType;
                            if (EastNameFields.size() == 0)
                            {
                                newField1.mIsMain = true;
                            }
                            EastNameFields.add(newField1);
                        }
                        newField = EastNameFields.get(EastNameFields.size() - 1);
                        if (!isSignature) nIndex += 4;
                        break;

                    // Every non-name type gets its own field. mType, mSubtype and mValue are set
                    // later by the second switch, and a field whose type that switch does not list
                    // is built but never stored.
                    default:
                        newField = new CardFieldModel();
                        newField.mCardID = aCardModel.mID;
                        if (!isSignature)
                        {
                            char l = aResult[nIndex++];
                            char t = aResult[nIndex++];
                            char r = aResult[nIndex++];
                            char b = aResult[nIndex++];
                            newField.mRect = new Rect(l, t, r, b);
                        }
                        newField.mSource = nSourceType;
                        break;
                }

                //-------------------------------------------------------------
                nFieldType = aResult[nIndex++];
                int nCharCount = aResult[nIndex++];
                // Stays empty for address and name records, whose text goes into mData instead.
                // The second switch copies it into mValue for the plain kinds.
                String data = "";

                // The first switch always clears newEastName for a 5051, so the left clause is
                // false whenever nFieldType is 5051. Every 5051 therefore lands in the else branch
                // below, and all other types come in here.
                if ((!isPartial && !isSignature && newEastName) || nFieldType != 5051)
                {
                    // On a full, non-signature card a 5063 takes the plain-text path, and because
                    // the second switch has no 5063 case its text is dropped. In partial or
                    // signature mode it is split as a name.
                    if ((!isPartial && !isSignature) || nFieldType != 5063)
                    {
                        // Address records: the text is split on '\n' into numbered parts, the part
                        // at index 4 is treated as a country code, and a formatted one-line
                        // address is built. For example, "1 Main\nTown\nST\n12345\nUS" gives
                        // mData[0] to mData[3] as "1 Main", "Town", "ST" and "12345". The trailing
                        // "US" sets mData[5] to "US" and mData[4] to whatever
                        // AddressUtil.queryCountryNameByCode returns for it.
                        if (nFieldType == 5066 || nFieldType == 5054)
                        {
                            newField.mType = 3;
                            //-------------------------------------------------------------
                            int nAddrField = 0;
                            String field_data = "";
                            for (int i = 0; i < nCharCount; ++i)
                            {
                                // nIndex only advances inside the branches, one char per loop
                                // turn, so the loop consumes exactly nCharCount chars whether or
                                // not a char is a separator.
                                if (aResult[nIndex] == '\n')
                                {
                                    // Part 4 goes through the country lookup and is also kept as
                                    // written in mData[5]. 5066 always asks with language 3, while
                                    // 5054 uses mRecogLang. Other parts are stored as they are.
                                    if (nAddrField == 4)
                                    {
                                        //country
                                        if (nFieldType == 5066)
                                            newField.mData[nAddrField] = AddressUtil.queryCountryNameByCode(aContext, field_data, 3);
                                        else
                                            newField.mData[nAddrField] = AddressUtil.queryCountryNameByCode(aContext, field_data, aParam.mRecogLang);
                                        newField.mData[nAddrField + 1] = field_data;
                                    }
                                    else
                                    {
                                        newField.mData[nAddrField] = field_data;
                                    }
                                    ++nIndex;
                                    ++nAddrField;
                                    field_data = "";
                                }
                                else
                                {
                                    field_data += aResult[nIndex++];
                                }
                            }

                            // Text after the last '\n' is only handled here when exactly four
                            // separators came before it, which is the case where that text is the
                            // country part.
                            if (nAddrField == 4 && field_data.length() > 0)
                            {
                                if (nFieldType == 5066)
                                    newField.mData[nAddrField] = AddressUtil.queryCountryNameByCode(aContext, field_data, 3);
                                else
                                    newField.mData[nAddrField] = AddressUtil.queryCountryNameByCode(aContext, field_data, aParam.mRecogLang);
                                newField.mData[nAddrField + 1] = field_data;
                            }

                            /* Replace default Country */
                            if (newField.mData[4] == null || newField.mData[4].length() == 0)
                            {
                                // get default country when country is empty
                                String getCountryCode = AddressUtil.getDefaultCountryCode(aContext);
                                // An empty country, whether missing from the text or returned
                                // empty by the lookup, is replaced with the code from
                                // AddressUtil.getDefaultCountryCode. It is resolved with the same
                                // language rule as above, and that code becomes mData[5].
                                if (nFieldType == 5066)
                                    newField.mData[4] = AddressUtil.queryCountryNameByCode(aContext, getCountryCode, 3);
                                else
                                    newField.mData[4] = AddressUtil.queryCountryNameByCode(aContext, getCountryCode, aParam.mRecogLang);
                                newField.mData[5] = getCountryCode;
                            }

                            // With no separator at all, the whole text becomes the street. This
                            // runs after the country default, so such an address still gets a
                            // default country.
                            if (nAddrField == 0)
                            {
                                newField.mData[nAddrField] = field_data;
                            }

                            /* Address Format */
                            char[] ptrStreet = null;
                            // Each part is trimmed into a char array for the native call. Empty or
                            // missing parts are passed as null rather than as empty arrays.
                            if (newField.mData[0] != null && newField.mData[0].length() > 0)
                                ptrStreet = newField.mData[0].trim().toCharArray();
                            char[] ptrCity = null;
                            if (newField.mData[1] != null && newField.mData[1].length() > 0)
                                ptrCity = newField.mData[1].trim().toCharArray();
                            char[] ptrState = null;
                            if (newField.mData[2] != null && newField.mData[2].length() > 0)
                                ptrState = newField.mData[2].trim().toCharArray();
                            char[] ptrZip = null;
                            if (newField.mData[3] != null && newField.mData[3].length() > 0)
                                ptrZip = newField.mData[3].trim().toCharArray();
                            char[] ptrCountry = null;
                            if (newField.mData[4] != null && newField.mData[4].length() > 0)
                                ptrCountry = newField.mData[4].trim().toCharArray();
                            char[] ptrCountryCode = null;
                            if (newField.mData[5] != null && newField.mData[5].length() > 0)
                                ptrCountryCode = newField.mData[5].trim().toCharArray();

                            // getUseCacheState stays -1 for every call here.
                            int getUseCacheState = -1;
                            int getBaseLanguage = AddressUtil.getSystemLanguage();
                            int getFormatId = -1;

                            /* Always use system language (for address format ID) */
                            if (newField.mData[4] != null && newField.mData[4].length() != 0)
                            {
                                // Normal Address Format
                                getFormatId = JNISDK_ADDR.AddressFormatID(ptrStreet,
                                        ptrCity,
                                        ptrState,
                                        ptrZip,
                                        ptrCountry,
                                        getUseCacheState,
                                        ptrCountryCode,
                                        aParam.mRecogLang,
                                        getBaseLanguage);
                            }
                            else
                            {
                                // Use Empty Country to match the Address Format
                                char[] getCountryName = new char[128];
                                // When no country is known, a zeroed 128-char buffer is passed as
                                // the country and read back afterwards, so whatever
                                // AddressFormatID writes into it becomes mData[4]. trim() then
                                // drops the unused trailing zero chars, because String.trim
                                // removes every char at or below a space.
                                Arrays.fill(getCountryName, (char) 0x00);
                                getFormatId = JNISDK_ADDR.AddressFormatID(ptrStreet,
                                        ptrCity,
                                        ptrState,
                                        ptrZip,
                                        getCountryName,
                                        getUseCacheState,
                                        ptrCountryCode,
                                        aParam.mRecogLang,
                                        getBaseLanguage);
                                newField.mData[4] = (String.valueOf(getCountryName)).trim();
                            }

                            // The numeric format ID is stored as text in mData[7] and passed again
                            // to getFullAddress, which builds mValue from the parts. mValueType is
                            // 4 for addresses and 1 for the other kinds stored below.
                            newField.mData[7] = String.valueOf(getFormatId);

                            String getStreet = newField.mData[0];
                            String getCity = newField.mData[1];
                            String getState = newField.mData[2];
                            String getPostalCode = newField.mData[3];
                            String getCountry = newField.mData[4];
                            String getCountryCode = newField.mData[5];
                            // Always true for this call, and passed unchanged to
                            // AddressUtil.getFullAddress.
                            boolean isForceToUseWestNameOrder = true;

                            newField.mValue = AddressUtil.getFullAddress(getStreet, getCity, getState, getPostalCode,
                                    getCountry, getCountryCode, getFormatId, aParam.mRecogLang, (short) getBaseLanguage, isForceToUseWestNameOrder);
                            newField.mValueType = 4;
                        }
                        else
                        {
                            // Plain kinds keep their raw text here. Per-kind changes, such as
                            // turning '#' into ',', happen in the second switch.
                            for (int i = 0; i < nCharCount; ++i)
                            {
                                data += aResult[nIndex++];
                            }
                        }
                    }
                    else
                    {
                        // name text is separated by ';'
                        String getFieldString = "";
                        for (int i = 0; i < nCharCount; ++i)
                        {
                            getFieldString += aResult[nIndex++];
                        }
                        // With four or more ';'-separated parts, part 1 goes to mData[1] and part
                        // 3 to mData[3], so "a;Ann;b;Lee" gives "Ann" and "Lee". With fewer parts
                        // the whole string goes to mData[1]. String.split drops trailing empty
                        // parts, so "a;Ann;;" counts as two parts.
                        String[] getSplitNames = getFieldString.split(";");
                        if (getSplitNames != null && getSplitNames.length >= 4)
                        {
                            newField.mData[1] = getSplitNames[1];
                            newField.mData[3] = getSplitNames[3];
                        }
                        else
                        {
                            newField.mData[1] = getFieldString;
                        }
                    }
                }
                else
                {
                    // All 5051 records arrive here. In signature mode their text is skipped char
                    // by char so that nIndex still lands on the next record. The east entry then
                    // carries only what 5081 or 5082 add.
                    if (isSignature)
                    {
                        for (int i = 0; i < nCharCount; ++i)
                        {
                            ++nIndex;
                        }
                    }
                    else
                    {
                        // Otherwise the text before the first '\n' becomes mData[3], and
                        // everything after it, with further separators removed, becomes mData[1].
                        // For example, "Kim\nMin Ho" gives "Kim" and "Min Ho", and "A\nB\nC" gives
                        // "A" and "BC". Both slots are reset first, so a repeated 5051 replaces
                        // the earlier text.
                        int nSpliter = 0;
                        newField.mData[1] = "";
                        newField.mData[3] = "";
                        for (int i = 0; i < nCharCount; ++i)
                        {
                            if (aResult[nIndex] == '\n')
                            {
                                ++nIndex;
                                ++nSpliter;
                            }
                            else
                            {
                                if (nSpliter == 0)
                                {
                                    newField.mData[3] += aResult[nIndex++];
                                }
                                else
                                {
                                    newField.mData[1] += aResult[nIndex++];
                                }
                            }
                        }
                    }
                }

                // The second dispatch files the field by type, either into a numbered list of
                // aCardModel.mNormalizedFields or into a staging list. Lists 4, 2 and 5 hold six
                // entries, list 1 holds sixteen, list 6 holds ten and list 10 holds one. A field
                // arriving at a full list is dropped and the result becomes FIELD_LIMIT. The first
                // entry of lists 1, 2, 4 and 5 is flagged main, and list 6 entries never are.
                switch (nFieldType)
                {
                    // Job title, company, department and their Eng counterparts only record their
                    // text as mValue here. Where they end up depends on isPartial: the merge below
                    // handles partial cards, and the organization block after the loop handles the
                    // rest.
                    case 5052:
                        newField.mValue = data;
                        JobTitleFields.add(newField);
                        break;

                    case 5053:
                        newField.mValue = data;
                        CompanyFields.add(newField);
                        break;

                    case 5054:
                    case 5066:
                        // Addresses go to list 4 with mType 3 and mSubtype 301, whichever of the
                        // two types produced them. Their text already went into mData, so data is
                        // unused.
                        if (aCardModel.mNormalizedFields.get(4).size() >= 6)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(4).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mType = 3;
                            newField.mSubtype = 301;
                            aCardModel.mNormalizedFields.get(4).add(newField);
                        }
                        break;

                    // 5055, 5056, 5057 and 5058 all become list 1 entries of mType 6, with
                    // subtypes 601, 607, 606 and 603. Only 5055 and 5058 turn '#' into ',', so
                    // "12#34" becomes "12,34".
                    case 5055:
                        if (aCardModel.mNormalizedFields.get(1).size() >= 16)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(1).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mValueType = 1;
                            newField.mType = 6;
                            newField.mSubtype = 601;
                            newField.mValue = data.replace('#', ',');
                            aCardModel.mNormalizedFields.get(1).add(newField);
                        }
                        break;

                    case 5056:
                        if (aCardModel.mNormalizedFields.get(1).size() >= 16)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(1).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mValueType = 1;
                            newField.mType = 6;
                            newField.mSubtype = 607;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(1).add(newField);
                        }
                        break;

                    case 5057:
                        if (aCardModel.mNormalizedFields.get(1).size() >= 16)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(1).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mValueType = 1;
                            newField.mType = 6;
                            newField.mSubtype = 606;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(1).add(newField);
                        }
                        break;

                    case 5058:
                        if (aCardModel.mNormalizedFields.get(1).size() >= 16)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(1).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mValueType = 1;
                            newField.mType = 6;
                            newField.mSubtype = 603;
                            newField.mValue = data.replace('#', ',');
                            aCardModel.mNormalizedFields.get(1).add(newField);
                        }
                        break;

                    case 5059:
                        if (aCardModel.mNormalizedFields.get(2).size() >= 6)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(2).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mValueType = 1;
                            newField.mType = 7;
                            newField.mSubtype = 701;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(2).add(newField);
                        }
                        break;

                    // List 10 holds one entry at most. A second 5060 is used only when the stored
                    // value is empty, and then only its text is copied, not its rect or source.
                    // Otherwise FIELD_LIMIT is returned.
                    case 5060:
                        if (aCardModel.mNormalizedFields.get(10).size() < 1)
                        {
                            newField.mIsMain = true;
                            newField.mValueType = 1;
                            newField.mType = 14;
                            newField.mSubtype = 0;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(10).add(newField);
                        }
                        else
                        {
                            if (!StringUtil.isNotEmpty(aCardModel.mNormalizedFields.get(10).get(0).mValue))
                            {
                                aCardModel.mNormalizedFields.get(10).get(0).mValue = data;
                            }
                            else
                            {
                                nRet = RESULT.FIELD_LIMIT;
                            }
                        }
                        break;

                    case 5061:
                        if (aCardModel.mNormalizedFields.get(5).size() >= 6)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(5).size() == 0)
                            {
                                newField.mIsMain = true;
                            }
                            else
                            {
                                newField.mIsMain = false;
                            }

                            newField.mValueType = 1;
                            newField.mType = 8;
                            newField.mSubtype = 802;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(5).add(newField);
                        }
                        break;

                    case 5064:
                        newField.mValue = data;
                        EngJobTitleFields.add(newField);
                        break;

                    case 5065:
                        newField.mValue = data;
                        EngCompanyFields.add(newField);
                        break;

                    // 5067 depends on the card type. In partial mode it becomes a list 6 entry
                    // with subtype 908, never main and capped at ten. Otherwise it becomes a list
                    // 1 entry with subtype 604, with '#' replaced by ','. Subtype 604 is not among
                    // the subtypes the phone formatting step rewrites.
                    case 5067:
                        if (isPartial)
                        {
                            if (aCardModel.mNormalizedFields.get(6).size() >= 10)
                            {
                                nRet = RESULT.FIELD_LIMIT;
                            }
                            else
                            {
                                newField.mIsMain = false;
                                newField.mValueType = 1;
                                newField.mType = 9;
                                newField.mSubtype = 908;
                                newField.mValue = data;
                                aCardModel.mNormalizedFields.get(6).add(newField);
                            }
                        }
                        else
                        {
                            if (aCardModel.mNormalizedFields.get(1).size() >= 16)
                            {
                                nRet = RESULT.FIELD_LIMIT;
                            }
                            else
                            {
                                if (aCardModel.mNormalizedFields.get(1).size() == 0)
                                {
                                    newField.mIsMain = true;
                                }
                                else
                                {
                                    newField.mIsMain = false;
                                }

                                newField.mValueType = 1;
                                newField.mType = 6;
                                newField.mSubtype = 604;
                                newField.mValue = data.replace('#', ',');
                                aCardModel.mNormalizedFields.get(1).add(newField);
                            }
                        }
                        break;

                    // 5069 and 5070 go to list 6 as subtypes 901 and 902, sharing its cap of ten
                    // with partial-mode 5067 entries.
                    case 5069:
                        if (aCardModel.mNormalizedFields.get(6).size() >= 10)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            newField.mIsMain = false;
                            newField.mValueType = 1;
                            newField.mType = 9;
                            newField.mSubtype = 901;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(6).add(newField);
                        }
                        break;

                    case 5070:
                        if (aCardModel.mNormalizedFields.get(6).size() >= 10)
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                        else
                        {
                            newField.mIsMain = false;
                            newField.mValueType = 1;
                            newField.mType = 9;
                            newField.mSubtype = 902;
                            newField.mValue = data;
                            aCardModel.mNormalizedFields.get(6).add(newField);
                        }
                        break;

                    case 5071:
                        newField.mValue = data;
                        DepartmentFields.add(newField);
                        break;

                    case 5072:
                        newField.mValue = data;
                        EngDepartmentFields.add(newField);
                        break;

                    // Name parts land in the current west or east name entry. The first switch
                    // already put that entry into its staging list, so nothing is appended here.
                    case 5076:
                        newField.mData[3] = data;
                        break;
                    case 5077:
                        newField.mData[1] = data;
                        break;
                    case 5081:
                        if (newField.mData[3] == null || newField.mData[3].length() == 0)
                        {
                            newField.mData[3] = data;
                        }
                        break;
                    case 5082:
                        if (newField.mData[1] == null || newField.mData[1].length() == 0)
                        {
                            newField.mData[1] = data;
                        }
                        break;
                }

                // isCompany covers six organization types: the two company types, the two
                // department types and the two job title types.
                boolean isCompany = (nFieldType == 5065) ||
                        (nFieldType == 5053);
                if (!isCompany)
                {
                    isCompany = (nFieldType == 5072) ||
                            (nFieldType == 5071);
                }
                if (!isCompany)
                {
                    isCompany = (nFieldType == 5064) ||
                            (nFieldType == 5052);
                }
                // In partial mode each organization record is merged into list 3. The first
                // existing entry whose matching slot is still empty receives the text and the
                // record's rect: mData[1] for companies, mData[4] for departments and mData[6] for
                // job titles. For example, company "A", title "T" and then company "B" yield entry
                // 0 holding "A" and "T", and entry 1 holding "B".
                if (isPartial && isCompany)
                {
                    if (aCardModel.mNormalizedFields.get(3).size() >= 6)
                    {
                        nRet = RESULT.FIELD_LIMIT;
                    }
                    else
                    {
                        boolean isFound = false;
                        for (CardFieldModel field : aCardModel.mNormalizedFields.get(3))
                        {
                            if ((nFieldType == 5065) || (nFieldType == 5053))
                            {
                                if (field.mData[1] == null || field.mData[1].length() == 0)
                                {
                                    field.mData[1] = data;
                                    field.mRect = newField.mRect;
                                    if (nFieldType == 5053)
                                    {
                                        // Only 5053 company text gets a phonetic reading, computed
                                        // by doPhonetic from the trimmed company name. Filling the
                                        // main entry also updates mDisplayCompany.
                                        field.mData[2] = doPhonetic(aContext, CardModelManager.getTrimCompany(StringUtil.filterNull(data)), aParam.mUILanguage);
                                    }
                                    isFound = true;
                                    if (field.mIsMain) aCardModel.mDisplayCompany = data;
                                    break;
                                }
                            }
                            else if ((nFieldType == 5072) || (nFieldType == 5071))
                            {
                                if (field.mData[4] == null || field.mData[4].length() == 0)
                                {
                                    field.mData[4] = data;
                                    field.mDepartmentRect = newField.mRect;
                                    isFound = true;
                                    break;
                                }
                            }
                            else if ((nFieldType == 5064) || (nFieldType == 5052))
                            {
                                if (field.mData[6] == null || field.mData[6].length() == 0)
                                {
                                    field.mData[6] = data;
                                    field.mJobTitleRect = newField.mRect;
                                    isFound = true;
                                    break;
                                }
                            }
                        }

                        // With no free slot, a new type 100 entry is added carrying only this
                        // record's text. It is flagged main, and a company also sets
                        // mDisplayCompany, only when list 3 was empty. For departments and job
                        // titles, the record's own rect is also copied into the dedicated rect
                        // field.
                        if (!isFound)
                        {
                            if (aCardModel.mNormalizedFields.get(3).size() == 0)
                            {
                                newField.mIsMain = true;
                                if ((nFieldType == 5065) || (nFieldType == 5053))
                                    aCardModel.mDisplayCompany = data;
                            }

                            newField.mValueType = 1;
                            newField.mType = 100;
                            newField.mSubtype = 0;
                            if ((nFieldType == 5065) || (nFieldType == 5053))
                            {
                                newField.mData[1] = data;
                                if (nFieldType == 5053)
                                {
                                    newField.mData[2] = doPhonetic(aContext, CardModelManager.getTrimCompany(StringUtil.filterNull(data)), aParam.mUILanguage);
                                }
                            }
                            else if ((nFieldType == 5072) || (nFieldType == 5071))
                            {
                                newField.mData[4] = data;
                                newField.mDepartmentRect = newField.mRect;
                            }
                            else if ((nFieldType == 5064) || (nFieldType == 5052))
                            {
                                newField.mData[6] = data;
                                newField.mJobTitleRect = newField.mRect;
                            }
                            aCardModel.mNormalizedFields.get(3).add(newField);
                        }
                    }
                }
            }

            //-------------------------------------------------------------
            //-- Phone Number Format
            //-------------------------------------------------------------
            if (aParam.mIsPhoneFormat)
            {
                // Phone formatting uses the country code held in mData[5] of the main address. It
                // stays empty when list 4 has no entries or none is flagged main.
                String getDefaultCountryCode = "";

                if (aCardModel.mNormalizedFields.get(4).size() > 0)
                {
                    for (CardFieldModel field : aCardModel.mNormalizedFields.get(4))
                    {
                        if (field.mIsMain)
                        {
                            getDefaultCountryCode = field.mData[5];
                        }
                    }
                }

                if (aCardModel.mNormalizedFields.get(1).size() > 0)
                {
                    for (CardFieldModel field : aCardModel.mNormalizedFields.get(1))
                    {
                        // Subtypes 601, 602, 603, 607 and 608 are rewritten by
                        // JNISDK_CPN.CutPhoneNumber; other subtypes, such as 604 and 606, keep
                        // their text. The output buffer is the value length plus 16, so a 10-char
                        // number gets 26 chars, and trim() removes the unused zero chars at its
                        // end.
                        switch (field.mSubtype)
                        {
                            case 601:
                            case 602:
                            case 603:
                            case 607:
                            case 608:

                                char getOutput[] = new char[(field.mValue.length() + 16)];
                                byte getSysytemCode = AddressUtil.getSystemCountryCode(getDefaultCountryCode);
                                JNISDK_CPN.CutPhoneNumber(field.mValue.toCharArray(), getOutput, getSysytemCode, aParam.mIsAddCountryCode);
                                field.mValue = (String.valueOf(getOutput)).trim();
                                break;
                        }
                    }
                }
            }

            // sort phone number
            if (aCardModel.mNormalizedFields.get(1).size() > 0)
            {
                // Sorting works on a shallow copy: the list is cleared and
                // CardModelManager.addPhoneFieldsInOrder refills it from the copy, so the copy
                // must be taken before clear(). The cast assumes list 1 is an ArrayList.
                ArrayList<CardFieldModel> normalizedFields = (ArrayList<CardFieldModel>) aCardModel.mNormalizedFields.get(1).clone();
                aCardModel.mNormalizedFields.get(1).clear();
                CardModelManager.addPhoneFieldsInOrder(normalizedFields, aCardModel.mNormalizedFields.get(1));
            }

            //-------------------------------------------------------------
            //-- Organization
            //-------------------------------------------------------------
            if (!isPartial)
            {
                // Organization block for full and signature cards. Departments and job titles are
                // each joined with "/" across both staging lists, local list first, and their
                // rects are merged into one bounding box. One list 3 entry is then built per
                // company, or a single company-less entry when no company was found.
                boolean hasOrg;

                // Department
                String getDepartment = "";
                // Bounding box of all department rects. Rect.isEmpty is true for the zero rect and
                // for any rect with left >= right or top >= bottom, so the first usable rect is
                // taken as is and later ones widen it. For example, (10,10,50,20) and (5,30,40,40)
                // give (5,10,50,40). Assigning field.mRect shares that Rect object, so widening
                // the box also changes the first field's mRect.
                Rect getDepartmentRect = new Rect();
                for (CardFieldModel field : DepartmentFields)
                {
                    if (!isSignature && field.mRect != null)
                    {
                        if (getDepartmentRect.isEmpty())
                        {
                            getDepartmentRect = field.mRect;
                        }
                        else
                        {
                            getDepartmentRect.left = Math.min(field.mRect.left, getDepartmentRect.left);
                            getDepartmentRect.top = Math.min(field.mRect.top, getDepartmentRect.top);
                            getDepartmentRect.right = Math.max(field.mRect.right, getDepartmentRect.right);
                            getDepartmentRect.bottom = Math.max(field.mRect.bottom, getDepartmentRect.bottom);
                        }
                    }

                    // Values are joined in list order with "/": local departments "Sales" and
                    // "East" followed by Eng department "Intl" give "Sales/East/Intl".
                    if (getDepartment.length() > 0)
                    {
                        getDepartment += "/";
                    }
                    getDepartment += field.mValue;
                }
                for (CardFieldModel field : EngDepartmentFields)
                {
                    if (!isSignature && field.mRect != null)
                    {
                        if (getDepartmentRect.isEmpty())
                        {
                            getDepartmentRect = field.mRect;
                        }
                        else
                        {
                            getDepartmentRect.left = Math.min(field.mRect.left, getDepartmentRect.left);
                            getDepartmentRect.top = Math.min(field.mRect.top, getDepartmentRect.top);
                            getDepartmentRect.right = Math.max(field.mRect.right, getDepartmentRect.right);
                            getDepartmentRect.bottom = Math.max(field.mRect.bottom, getDepartmentRect.bottom);
                        }
                    }

                    if (getDepartment.length() > 0)
                    {
                        getDepartment += "/";
                    }
                    getDepartment += field.mValue;
                }

                // Job Title
                String getJobTitle = "";
                // Job titles are joined and boxed the same way as departments, local list before
                // Eng list.
                Rect getJobTitleRect = new Rect();
                for (CardFieldModel field : JobTitleFields)
                {
                    if (!isSignature && field.mRect != null)
                    {
                        if (getJobTitleRect.isEmpty())
                        {
                            getJobTitleRect = field.mRect;
                        }
                        else
                        {
                            getJobTitleRect.left = Math.min(field.mRect.left, getJobTitleRect.left);
                            getJobTitleRect.top = Math.min(field.mRect.top, getJobTitleRect.top);
                            getJobTitleRect.right = Math.max(field.mRect.right, getJobTitleRect.right);
                            getJobTitleRect.bottom = Math.max(field.mRect.bottom, getJobTitleRect.bottom);
                        }
                    }

                    if (getJobTitle.length() > 0)
                    {
                        getJobTitle += "/";
                    }
                    getJobTitle += field.mValue;
                }
                for (CardFieldModel field : EngJobTitleFields)
                {
                    if (!isSignature && field.mRect != null)
                    {
                        if (getJobTitleRect.isEmpty())
                        {
                            getJobTitleRect = field.mRect;
                        }
                        else
                        {
                            getJobTitleRect.left = Math.min(field.mRect.left, getJobTitleRect.left);
                            getJobTitleRect.top = Math.min(field.mRect.top, getJobTitleRect.top);
                            getJobTitleRect.right = Math.max(field.mRect.right, getJobTitleRect.right);
                            getJobTitleRect.bottom = Math.max(field.mRect.bottom, getJobTitleRect.bottom);
                        }
                    }

                    if (getJobTitle.length() > 0)
                    {
                        getJobTitle += "/";
                    }
                    getJobTitle += field.mValue;
                }

                // Both branches below write the joined department and title text into every list 3
                // entry they create, so several companies all share the same department and title
                // text.
                int company_count = CompanyFields.size() + EngCompanyFields.size();
                if (company_count == 0)
                {
                    // Without a company, one entry is built only if there is at least one
                    // department or job title, which hasOrg records. A single source contributes
                    // its own rect, and several contribute the bounding box. mSource comes from
                    // the first department, or from the first job title when there is no
                    // department.
                    hasOrg = false;
                    CardFieldModel newField = new CardFieldModel();
                    newField.mCardID = aCardModel.mID;
                    newField.mValueType = 1;
                    newField.mType = 100;
                    newField.mSubtype = 0;
                    newField.mData[4] = getDepartment;
                    newField.mData[6] = getJobTitle;
                    if ((DepartmentFields.size() + EngDepartmentFields.size()) == 1)
                    {
                        if (DepartmentFields.size() == 1)
                        {
                            newField.mDepartmentRect = DepartmentFields.get(0).mRect;
                            newField.mSource = DepartmentFields.get(0).mSource;
                        }
                        else
                        {
                            newField.mDepartmentRect = EngDepartmentFields.get(0).mRect;
                            newField.mSource = EngDepartmentFields.get(0).mSource;
                        }
                        hasOrg = true;
                    }
                    else if ((DepartmentFields.size() + EngDepartmentFields.size()) > 1)
                    {
                        newField.mDepartmentRect = getDepartmentRect;
                        if (DepartmentFields.size() > 0)
                        {
                            newField.mSource = DepartmentFields.get(0).mSource;
                        }
                        else
                        {
                            newField.mSource = EngDepartmentFields.get(0).mSource;
                        }
                        hasOrg = true;
                    }

                    if ((JobTitleFields.size() + EngJobTitleFields.size()) == 1)
                    {
                        if (JobTitleFields.size() == 1)
                        {
                            newField.mJobTitleRect = JobTitleFields.get(0).mRect;
                        }
                        else
                        {
                            newField.mJobTitleRect = EngJobTitleFields.get(0).mRect;
                        }
                        // A job title sets mSource only when no department exists, so a
                        // department's source takes precedence.
                        if ((DepartmentFields.size() + EngDepartmentFields.size()) == 0)
                        {
                            if (JobTitleFields.size() == 1)
                            {
                                newField.mSource = JobTitleFields.get(0).mSource;
                            }
                            else
                            {
                                newField.mSource = EngJobTitleFields.get(0).mSource;
                            }
                        }
                        hasOrg = true;
                    }
                    else if ((JobTitleFields.size() + EngJobTitleFields.size()) > 1)
                    {
                        newField.mJobTitleRect = getJobTitleRect;
                        if ((DepartmentFields.size() + EngDepartmentFields.size()) == 0)
                        {
                            if (JobTitleFields.size() > 0)
                            {
                                newField.mSource = JobTitleFields.get(0).mSource;
                            }
                            else if (EngJobTitleFields.size() > 0)
                            {
                                newField.mSource = EngJobTitleFields.get(0).mSource;
                            }
                        }
                        hasOrg = true;
                    }

                    // When list 3 is empty, the company-less entry becomes main and
                    // mDisplayCompany is cleared, because no company name exists. It is dropped
                    // with FIELD_LIMIT if list 3 already holds six entries.
                    if (hasOrg)
                    {
                        if (aCardModel.mNormalizedFields.get(3).size() == 0)
                        {
                            newField.mIsMain = true;
                            aCardModel.mDisplayCompany = "";
                        }
                        if (aCardModel.mNormalizedFields.get(3).size() < 6)
                        {
                            aCardModel.mNormalizedFields.get(3).add(newField);
                        }
                        else
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                    }
                }
                else
                {
                    // One entry per local company. Each carries the company's rect and source, the
                    // shared department and title text and rects, and a phonetic reading of the
                    // trimmed company name in mData[2].
                    for (CardFieldModel field : CompanyFields)
                    {
                        CardFieldModel newField = new CardFieldModel();
                        newField.mCardID = aCardModel.mID;
                        newField.mValueType = 1;
                        newField.mType = 100;
                        newField.mSubtype = 0;

                        newField.mRect = field.mRect;
                        newField.mSource = field.mSource;

                        if ((DepartmentFields.size() + EngDepartmentFields.size()) == 1)
                        {
                            if (DepartmentFields.size() == 1)
                            {
                                newField.mDepartmentRect = DepartmentFields.get(0).mRect;
                            }
                            else
                            {
                                newField.mDepartmentRect = EngDepartmentFields.get(0).mRect;
                            }
                        }
                        else if ((DepartmentFields.size() + EngDepartmentFields.size()) > 1)
                        {
                            newField.mDepartmentRect = getDepartmentRect;
                        }

                        if ((JobTitleFields.size() + EngJobTitleFields.size()) == 1)
                        {
                            if (JobTitleFields.size() == 1)
                            {
                                newField.mJobTitleRect = JobTitleFields.get(0).mRect;
                            }
                            else
                            {
                                newField.mJobTitleRect = EngJobTitleFields.get(0).mRect;
                            }
                        }
                        else if ((JobTitleFields.size() + EngJobTitleFields.size()) > 1)
                        {
                            newField.mJobTitleRect = getJobTitleRect;
                        }

                        newField.mData[1] = field.mValue;
                        newField.mData[2] = doPhonetic(aContext, CardModelManager.getTrimCompany(StringUtil.filterNull(field.mValue)), aParam.mUILanguage);
                        newField.mData[4] = getDepartment;
                        newField.mData[6] = getJobTitle;

                        // The first entry becomes main and sets mDisplayCompany only when
                        // mRecogLang is 0, 1, 2, 15 or 16. For other values it is added without
                        // the main flag.
                        if (aCardModel.mNormalizedFields.get(3).size() == 0)
                        {
                            if (aParam.mRecogLang == 0 ||
                                    aParam.mRecogLang == 2 ||
                                    aParam.mRecogLang == 1 ||
                                    aParam.mRecogLang == 16 ||
                                    aParam.mRecogLang == 15)
                            {
                                newField.mIsMain = true;
                                aCardModel.mDisplayCompany = field.mValue;
                            }
                        }

                        if (aCardModel.mNormalizedFields.get(3).size() < 6)
                        {
                            aCardModel.mNormalizedFields.get(3).add(newField);
                        }
                        else
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                    }

                    // Eng companies follow the local ones and are built the same way, but without
                    // a phonetic reading. When the single department or title comes from an Eng
                    // list, that rect is checked first. An entry is flagged main only if list 3 is
                    // still empty at that point.
                    for (CardFieldModel field : EngCompanyFields)
                    {
                        CardFieldModel newField = new CardFieldModel();
                        newField.mCardID = aCardModel.mID;
                        newField.mValueType = 1;
                        newField.mType = 100;
                        newField.mSubtype = 0;
                        newField.mData[1] = field.mValue;
                        newField.mData[4] = getDepartment;
                        newField.mRect = field.mRect;
                        newField.mSource = field.mSource;

                        if ((DepartmentFields.size() + EngDepartmentFields.size()) == 1)
                        {
                            if (EngDepartmentFields.size() == 1)
                            {
                                newField.mDepartmentRect = EngDepartmentFields.get(0).mRect;
                            }
                            else
                            {
                                newField.mDepartmentRect = DepartmentFields.get(0).mRect;
                            }
                        }
                        else if ((DepartmentFields.size() + EngDepartmentFields.size()) > 1)
                        {
                            newField.mDepartmentRect = getDepartmentRect;
                        }

                        if ((JobTitleFields.size() + EngJobTitleFields.size()) == 1)
                        {
                            if (EngJobTitleFields.size() == 1)
                            {
                                newField.mJobTitleRect = EngJobTitleFields.get(0).mRect;
                            }
                            else
                            {
                                newField.mJobTitleRect = JobTitleFields.get(0).mRect;
                            }
                        }
                        else if ((JobTitleFields.size() + EngJobTitleFields.size()) > 1)
                        {
                            newField.mJobTitleRect = getJobTitleRect;
                        }

                        newField.mData[6] = getJobTitle;
                        if (aCardModel.mNormalizedFields.get(3).size() == 0)
                        {
                            newField.mIsMain = true;
                            aCardModel.mDisplayCompany = field.mValue;
                        }

                        if (aCardModel.mNormalizedFields.get(3).size() < 6)
                        {
                            aCardModel.mNormalizedFields.get(3).add(newField);
                        }
                        else
                        {
                            nRet = RESULT.FIELD_LIMIT;
                        }
                    }
                }
            }

            //-------------------------------------------------------------
            //-- East Name
            //-------------------------------------------------------------
            for (CardFieldModel field : EastNameFields)
            {
                // East names are appended before west names, so an east name takes the main flag
                // and mDisplayName when both exist. For UI language 2 or 3, mData[5] gets the
                // reading of mData[1] and mData[7] gets the reading of mData[3].
                if (aParam.mUILanguage == 2 || aParam.mUILanguage == 3)
                {
                    if (StringUtil.isValid(field.mData[1]))
                    {
                        // The raw reading is fetched first only to test that one exists. The
                        // stored value comes from doPhonetic, which for language 2 also cuts it at
                        // the first '|'.
                        String lastNamePhonetic = getPhonetic(aContext, field.mData[1], aParam.mUILanguage);
                        if (StringUtil.isValid(lastNamePhonetic))
                            field.mData[5] = doPhonetic(aContext, field.mData[1], aParam.mUILanguage);
                    }
                    if (StringUtil.isValid(field.mData[3]))
                    {
                        field.mData[7] = doPhonetic(aContext, field.mData[3], aParam.mUILanguage);
                    }
                }

                // mDisplayName is built by CardModelManager.getCombinedFullName from mData[1] and
                // mData[3], with an empty middle part. List 0 holds at most four names, and extra
                // ones are dropped with FIELD_LIMIT.
                if (aCardModel.mNormalizedFields.get(0).size() == 0)
                {
                    field.mIsMain = true;
                    aCardModel.mDisplayName = CardModelManager.getCombinedFullName(
                            aContext,
                            field.mData[1],
                            "",
                            field.mData[3]);
                }

                if (aCardModel.mNormalizedFields.get(0).size() < 4)
                {
                    aCardModel.mNormalizedFields.get(0).add(field);
                }
                else
                {
                    nRet = RESULT.FIELD_LIMIT;
                }
            }

            //-------------------------------------------------------------
            //-- West Name
            //-------------------------------------------------------------
            for (CardFieldModel field : WestNameFields)
            {
                // West names follow the same main flag, display name and four-entry rules. A west
                // name becomes main only when no east name was added.
                if (aCardModel.mNormalizedFields.get(0).size() == 0)
                {
                    field.mIsMain = true;
                    aCardModel.mDisplayName = CardModelManager.getCombinedFullName(
                            aContext,
                            field.mData[1],
                            "",
                            field.mData[3]);
                }

                if (aCardModel.mNormalizedFields.get(0).size() < 4)
                {
                    aCardModel.mNormalizedFields.get(0).add(field);
                }
                else
                {
                    nRet = RESULT.FIELD_LIMIT;
                }
            }
        }
        else
        {
            // A zero record count leaves the model untouched and reports NO_RESULT.
            nRet = RESULT.NO_RESULT;
        }

        return nRet;
    }


    /**
     * Returns the reading from getPhonetic. For aAppVersion 2 it keeps only the text before the
     * first '|', so "abc|def" becomes "abc". A reading without '|' is returned whole, and null is
     * passed through.
     */
    public static String doPhonetic(Context aContext, String aData, int aAppVersion)
    {
        String getPhonetic = getPhonetic(aContext, aData, aAppVersion);

        // Japanese phonetic: keep only the reading before the first '|'
        if (getPhonetic != null && (aAppVersion == 2))
        {
            String getPhoneticString = "";
            for (int i = 0; i < getPhonetic.length(); i++)
            {
                char getChar = getPhonetic.charAt(i);
                if (getChar == (char) 0x7C)
                {
                    break;
                }
                getPhoneticString += getChar;
            }
            getPhonetic = getPhoneticString;
        }

        return getPhonetic;
    }

    /**
     * Looks up a reading through JNISDK_PHONETIC. For aAppVersion 3 it goes char by char with
     * KSFindVoice; for 2 it makes one JPFindVoice call given the app's data directory path. Any
     * other value returns null. aData must not be null.
     */
    public static String getPhonetic(Context aContext, String aData, int aAppVersion)
    {
        String sPhonetic = null;
        // The data directory path, with a trailing separator, is handed to JPFindVoice as bytes in
        // the platform default charset.
        String getDataDir = aContext.getApplicationInfo().dataDir + File.separator;
        // 1025-char result buffer. Positions that are never written stay zero and are removed by
        // trim().
        char getOutput[] = new char[1025];

        if (aAppVersion == 3) // KO
        {
            // Each input char maps to one output char at the same index, so aData must be at most
            // 1025 chars long. If KSFindVoice answers any single char with 0xFFFF, the whole
            // lookup returns null.
            for (int i = 0; i < aData.length(); i++)
            {
                char st = JNISDK_PHONETIC.KSFindVoice(aData.charAt(i), 1);

                if (st != 0xFFFF)
                {
                    getOutput[i] = st;
                }
                else
                {
                    return sPhonetic;
                }
            }
            sPhonetic = (String.valueOf(getOutput)).trim();
        }
        else if (aAppVersion == 2) // JA
        {
            // Only a return value of 1 counts as success; any other value leaves the result null.
            int st = JNISDK_PHONETIC.JPFindVoice(aData.toCharArray(), getOutput, getDataDir.getBytes(), (byte) 0);
            if (st == 1)
            {
                sPhonetic = (String.valueOf(getOutput)).trim();
            }
        }

        return sPhonetic;
    }

    /**
     * Writes the model's display values and the contents of lists 0, 4, 1, 2, 10, 5, 6 and 3 to
     * the info log, one line per value, with a separator line after each list. The labels show
     * which mData slots each list uses, such as slots 0 to 8 for names and slots 1, 2, 4 and 6 for
     * organizations.
     */
    public static void printCardModel(CardModel aCardModel)
    {
        Log.i("Morgan", "ID=" + aCardModel.mID);
        Log.i("Morgan", "DisplayName=" + aCardModel.mDisplayName);
        Log.i("Morgan", "FirstName=" + aCardModel.mFirstName);
        Log.i("Morgan", "LastName=" + aCardModel.mLastName);
        Log.i("Morgan", "DisplayCompany=" + aCardModel.mDisplayCompany);
        Log.i("Morgan", "DisplayAddress=" + aCardModel.mDisplayAddress);

        for (CardFieldModel field : aCardModel.mNormalizedFields.get(0))
        {
            Log.i("Morgan", "Name IsMain=" + field.mIsMain);
            Log.i("Morgan", "Name FIRST_NAME=" + field.mData[1]);
            Log.i("Morgan", "Name FIRST_PHONETIC_NAME=" + field.mData[5]);
            Log.i("Morgan", "Name LAST_NAME=" + field.mData[3]);
            Log.i("Morgan", "Name LAST_PHONETIC_NAME=" + field.mData[7]);
            Log.i("Morgan", "Name MIDDLE_NAME=" + field.mData[2]);
            Log.i("Morgan", "Name PREFIX_NAME=" + field.mData[0]);
            Log.i("Morgan", "Name SUFFIX_NAME=" + field.mData[4]);
            Log.i("Morgan", "Name NICKNAME=" + field.mData[8]);
        }
        Log.i("Morgan", "===================================================================");

        for (CardFieldModel field : aCardModel.mNormalizedFields.get(4))
        {
            Log.i("Morgan", "Address IsMain=" + field.mIsMain);
            Log.i("Morgan", "Address STREET=" + field.mData[0]);
            Log.i("Morgan", "Address STATE=" + field.mData[2]);
            Log.i("Morgan", "Address COUNTRY=" + field.mData[4]);
            Log.i("Morgan", "Address COUNTRY_CODE=" + field.mData[5]);
            Log.i("Morgan", "Address POSTAL_CODE=" + field.mData[3]);
            Log.i("Morgan", "Address FORMAT_ID=" + field.mData[7]);
            Log.i("Morgan", "Address mValue=" + field.mValue);
            Log.i("Morgan", "Address mSubtype=" + field.mSubtype);
            Log.i("Morgan", "Address mSource=" + field.mSource);
        }
        Log.i("Morgan", "===================================================================");
        for (CardFieldModel field : aCardModel.mNormalizedFields.get(1))
        {
            Log.i("Morgan", "Phone IsMain=" + field.mIsMain);
            Log.i("Morgan", "Phone mValue=" + field.mValue);
            Log.i("Morgan", "Phone mSubtype=" + field.mSubtype);
            Log.i("Morgan", "Phone mSource=" + field.mSource);
        }
        Log.i("Morgan", "===================================================================");
        for (CardFieldModel field : aCardModel.mNormalizedFields.get(2))
        {
            Log.i("Morgan", "Email IsMain=" + field.mIsMain);
            Log.i("Morgan", "Email mValue=" + field.mValue);
            Log.i("Morgan", "Email mType=" + field.mType);
            Log.i("Morgan", "Email mSubtype=" + field.mSubtype);
            Log.i("Morgan", "Email mSource=" + field.mSource);
        }
        Log.i("Morgan", "===================================================================");
        for (CardFieldModel field : aCardModel.mNormalizedFields.get(10))
        {
            Log.i("Morgan", "CRN mValue=" + field.mValue);
            Log.i("Morgan", "CRN mSource=" + field.mSource);
        }
        Log.i("Morgan", "===================================================================");
        for (CardFieldModel field : aCardModel.mNormalizedFields.get(5))
        {
            Log.i("Morgan", "Web IsMain=" + field.mIsMain);
            Log.i("Morgan", "Web mValue=" + field.mValue);
            Log.i("Morgan", "Web mType=" + field.mType);
            Log.i("Morgan", "Web mSubtype=" + field.mSubtype);
            Log.i("Morgan", "Web mSource=" + field.mSource);
        }
        Log.i("Morgan", "===================================================================");
        for (CardFieldModel field : aCardModel.mNormalizedFields.get(6))
        {
            Log.i("Morgan", "IM IsMain=" + field.mIsMain);
            Log.i("Morgan", "IM mValue=" + field.mValue);
            Log.i("Morgan", "IM mType=" + field.mType);
            Log.i("Morgan", "IM mSubtype=" + field.mSubtype);
            Log.i("Morgan", "IM mSource=" + field.mSource);
        }
        Log.i("Morgan", "===================================================================");
        for (CardFieldModel field : aCardModel.mNormalizedFields.get(3))
        {
            Log.i("Morgan", "ORG IsMain=" + field.mIsMain);
            Log.i("Morgan", "ORG mValue=" + field.mValue);
            Log.i("Morgan", "ORG COMPANY_NAME=" + field.mData[1]);
            Log.i("Morgan", "ORG COMPANY_PHONETIC_NAME=" + field.mData[2]);
            Log.i("Morgan", "ORG DEPARTMENT=" + field.mData[4]);
            Log.i("Morgan", "ORG JOB_TITLE=" + field.mData[6]);
            Log.i("Morgan", "ORG mSubtype=" + field.mSubtype);
            Log.i("Morgan", "ORG mSource=" + field.mSource);
            // These three lines call toString(), so every list 3 entry must have non-null mRect,
            // mDepartmentRect and mJobTitleRect when this method is called.
            Log.i("Morgan", "ORG mRect.toString()=" + field.mRect.toString());
            Log.i("Morgan", "ORG mDepartmentRect.toString()=" + field.mDepartmentRect.toString());
            Log.i("Morgan", "ORG mJobTitleRect.toString()=" + field.mJobTitleRect.toString());
        }
        Log.i("Morgan", "===================================================================");
    }
}
