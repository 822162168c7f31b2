/*
 * Orders GroupModel objects by the first character of mNameExt ignoring case, so "apple" sorts
 * before "Banana"; an empty name makes charAt(0) throw.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.Comparator;

/**
 * 用groupname的第一個字元(不分大小寫)來分別類型
 *
 */
public class CategoryNameComparatorNoCase implements Comparator<GroupModel> {

    @Override
    public int compare(GroupModel o1, GroupModel o2) {
        return String.valueOf(o1.mNameExt.charAt(0)).compareToIgnoreCase(String.valueOf(o2.mNameExt.charAt(0)));
    }
}
