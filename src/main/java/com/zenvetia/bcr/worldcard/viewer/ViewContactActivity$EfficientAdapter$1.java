/*
 * Focus listener that passes every focus change, with the view and whether it now has focus, to
 * the shared adapter's DoSwitchBackground.
 */
package com.zenvetia.bcr.worldcard.viewer;

import android.view.View;

class ViewContactActivity$EfficientAdapter$1
  implements View.OnFocusChangeListener
{
  final ViewContactActivity.EfficientAdapter adapter;

  ViewContactActivity$EfficientAdapter$1(ViewContactActivity.EfficientAdapter paramEfficientAdapter)
  {
    this.adapter = paramEfficientAdapter;
  }

  public void onFocusChange(View paramView, boolean paramBoolean)
  {
    this.adapter.DoSwitchBackground(paramView, paramBoolean);
  }
}
