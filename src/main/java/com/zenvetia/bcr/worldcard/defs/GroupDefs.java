package com.zenvetia.bcr.worldcard.defs;

public class GroupDefs {
    /* Category id meaning "no account group: local contacts only" */
    public static final long LOCAL_CATEGORY_INDEX = -1;

    /* Name of the phone contacts' starred group */
    public static final String STARRED_IN_ANDROID = "Starred in Android";
}
