/*
 * Touch listener that drives the adapter's pressed background and DoGmapAction. Down (action 0)
 * sets pressed, up (action 1) runs DoGmapAction and then clears pressed, and move (action 2)
 * clears pressed.
 */
package com.zenvetia.bcr.worldcard.viewer;

import android.view.MotionEvent;
import android.view.View;

class ViewContactActivity$EfficientAdapter$10
  implements View.OnTouchListener
{
  final ViewContactActivity.EfficientAdapter adapter;

  ViewContactActivity$EfficientAdapter$10(ViewContactActivity.EfficientAdapter paramEfficientAdapter)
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
      this.adapter.DoGmapAction(paramView);
      this.adapter.DoDownUpSwitchBackground(paramView, false);
      break;
    // Any move clears the pressed look, but a later up still runs the action.
    case 2:
      this.adapter.DoDownUpSwitchBackground(paramView, false);
      break;
    default:
      break;
    }
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
