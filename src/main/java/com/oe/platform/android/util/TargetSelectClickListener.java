/*
 * A click handler that stores a dialog, two text views, a target, picker config, state and
 * callback, a fragment and an id when it is built. On every click it passes them all, together
 * with the clicked view, to DialogUtil.onTargetSelectClick, which does the work.
 */
package com.oe.platform.android.util;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.picker.PickerCallback;
import com.oe.platform.android.picker.PickerConfig;
import com.oe.platform.android.picker.PickerState;
import com.ws.up.frame.UniId;

public final class TargetSelectClickListener implements View.OnClickListener {
  private final Dialog dialog;
  private final TextView textView;
  private final Target target;
  private final PickerConfig pickerConfig;
  private final PickerState pickerState;
  private final TextView secondTextView;
  private final BaseFragment baseFragment;
  private final UniId id;
  /**
   * The fields keep references to the objects given to the constructor. Any change a caller makes
   * to the picker state or the text views after construction is seen by later clicks.
   */
  private final PickerCallback pickerCallback;

  public TargetSelectClickListener(Dialog dialog,
                                   TextView textView,
                                   Target target,
                                   PickerConfig pickerConfig,
                                   PickerState pickerState,
                                   TextView secondTextView,
                                   BaseFragment baseFragment,
                                   UniId id,
                                   PickerCallback pickerCallback) {
    this.dialog = dialog;
    this.textView = textView;
    this.target = target;
    this.pickerConfig = pickerConfig;
    this.pickerState = pickerState;
    this.secondTextView = secondTextView;
    this.baseFragment = baseFragment;
    this.id = id;
    this.pickerCallback = pickerCallback;
  }

  @Override
  public final void onClick(View view) {
    // Argument order must match DialogUtil.onTargetSelectClick exactly. The two TextView arguments
    // have the same type, so swapping textView and secondTextView would still compile.
    DialogUtil.onTargetSelectClick(this.dialog
      , this.textView
      , this.target
      , this.pickerConfig
      , this.pickerState
      , this.secondTextView
      , this.baseFragment
      , this.id
      , this.pickerCallback
      , view);
  }
}
