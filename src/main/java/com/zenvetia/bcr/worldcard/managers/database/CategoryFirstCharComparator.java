/*
 * Orders GroupModel objects by only the first character of mNameExt, case-sensitively, so "Apple"
 * and "Avocado" tie; empty names throw.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.Comparator;

/**
 * 用groupname的第一個字元來分別類型
 */
public class CategoryFirstCharComparator implements Comparator<GroupModel> {

    @Override
    public int compare(GroupModel o1, GroupModel o2) {
        return String.valueOf(o1.mNameExt.charAt(0)).compareTo(String.valueOf(o2.mNameExt.charAt(0)));
    }

}
