/*
 * Touch listener for DoWebsiteAction on the shared adapter. A press sets the pressed background, a
 * release runs DoWebsiteAction and then clears it, and a move clears it.
 */
package com.zenvetia.bcr.worldcard.viewer;

import android.view.MotionEvent;
import android.view.View;

class ViewContactActivity$EfficientAdapter$8
  implements View.OnTouchListener
{
  final ViewContactActivity.EfficientAdapter adapter;

  ViewContactActivity$EfficientAdapter$8(ViewContactActivity.EfficientAdapter paramEfficientAdapter)
  {
    this.adapter = paramEfficientAdapter;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    case 0:
      this.adapter.DoDownUpSwitchBackground(paramView, true);
      break;
    case 1:
      this.adapter.DoWebsiteAction(paramView);
      this.adapter.DoDownUpSwitchBackground(paramView, false);
      break;
    // A move clears the pressed background without blocking the action on release.
    case 2:
      this.adapter.DoDownUpSwitchBackground(paramView, false);
      break;
    default:
      break;
    }
    // The listener never consumes the touch, so the view's own handling still follows.
    return false;
  }
}
