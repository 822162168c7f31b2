/*
 * Key listener that reacts only to key code 23, the D-pad centre key. Key down sets the adapter's
 * pressed background, and key up runs DoGmapAction and then clears it.
 */
package com.zenvetia.bcr.worldcard.viewer;

import android.view.KeyEvent;
import android.view.View;

class ViewContactActivity$EfficientAdapter$11
  implements View.OnKeyListener
{
  final ViewContactActivity.EfficientAdapter adapter;

  ViewContactActivity$EfficientAdapter$11(ViewContactActivity.EfficientAdapter paramEfficientAdapter)
  {
    this.adapter = paramEfficientAdapter;
  }

  public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    switch (paramKeyEvent.getAction())
    {
    case 0:
      if (paramInt == 23)
        this.adapter.DoDownUpSwitchBackground(paramView, true);
      break;
    case 1:
      if (paramInt == 23)
      {
        this.adapter.DoGmapAction(paramView);
        this.adapter.DoDownUpSwitchBackground(paramView, false);
      }
      break;
    default:
      break;
    }
    // Other keys and actions do nothing here, and returning false lets the view still handle the
    // key.
    return false;
  }
}
