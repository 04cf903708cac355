/*
 * A click handler that stores six values when it is built. On every click it passes them, together
 * with the clicked view, to DialogUtil.onNetworkJoinClick.
 */
package com.oe.platform.android.util;

import android.app.Dialog;
import android.view.View;

import com.oe.platform.android.base.BaseFragment;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;

public final class NetworkJoinClickListener implements View.OnClickListener {
  private final Dialog dialog;
  private final GlobalNetwork network;
  private final UniId id;
  private final String name;
  private final BaseFragment baseFragment;
  private final Class targetClass;

  public NetworkJoinClickListener(Dialog dialog,
                                  GlobalNetwork network,
                                  UniId id,
                                  String name,
                                  BaseFragment baseFragment,
                                  Class targetClass) {
    this.dialog = dialog;
    this.network = network;
    this.id = id;
    this.name = name;
    this.baseFragment = baseFragment;
    this.targetClass = targetClass;
  }

  @Override
  public final void onClick(View view) {
    // The fields are final, so every click forwards the same references captured by the
    // constructor; only the view argument changes.
    DialogUtil.onNetworkJoinClick(this.dialog
      , this.network
      , this.id
      , this.name
      , this.baseFragment
      , this.targetClass
      , view);
  }
}
