/*
 * Orders notify models by creation date string in descending order, comparing the second model's
 * date to the first's and ignoring case.
 */
package com.zenvetia.bcr.worldcard.interfaces.notify;

import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;

import java.util.Comparator;

public class CreateDateComparator implements Comparator<NotifyModel>
{
  @Override
  public int compare(NotifyModel aNotifyModel1, NotifyModel aNotifyModel2)
  {
    return aNotifyModel2.mCreateDate.compareToIgnoreCase(aNotifyModel1.mCreateDate);
  }
}
