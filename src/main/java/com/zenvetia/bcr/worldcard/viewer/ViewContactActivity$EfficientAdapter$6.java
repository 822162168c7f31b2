/*
 * Touch listener for DoEmailAction on the shared adapter. Action 0 (down) shows pressed, action 1
 * (up) runs the action and then clears pressed, and action 2 (move) clears pressed.
 */
package com.zenvetia.bcr.worldcard.viewer;

import android.view.MotionEvent;
import android.view.View;

class ViewContactActivity$EfficientAdapter$6
  implements View.OnTouchListener
{
  final ViewContactActivity.EfficientAdapter adapter;

  ViewContactActivity$EfficientAdapter$6(ViewContactActivity.EfficientAdapter paramEfficientAdapter)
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
      this.adapter.DoEmailAction(paramView);
      this.adapter.DoDownUpSwitchBackground(paramView, false);
      break;
    // Moving only restores the background, and a subsequent up still triggers DoEmailAction.
    case 2:
      this.adapter.DoDownUpSwitchBackground(paramView, false);
      break;
    default:
      break;
    }
    // Returning false keeps the event unconsumed for the view's default touch processing.
    return false;
  }
}
