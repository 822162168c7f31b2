/*
 * Orders GroupModel objects by the whole mNameExt, case-sensitively, so "Zoo" sorts before
 * "apple".
 */
package com.zenvetia.bcr.worldcard.managers.database;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.Comparator;

/**
 * 用groupname來分別類型
 *
 */
public class CategoryNameComparator implements Comparator<GroupModel> {

    @Override
    public int compare(GroupModel o1, GroupModel o2) {
        return o1.mNameExt.compareTo(o2.mNameExt);
    }

}
