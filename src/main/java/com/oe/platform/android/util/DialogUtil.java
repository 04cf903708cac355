package com.oe.platform.android.util;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.picker.PickerCallback;
import com.oe.platform.android.picker.PickerConfig;
import com.oe.platform.android.picker.PickerState;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;

/**
 * What the clicks in the network and target dialogs do.
 */
public class DialogUtil {
    /**
     * Makes the network current and opens targetClass with the id ("id") and the name ("name").
     */
    public static void onNetworkJoinClick(Dialog dialog, GlobalNetwork network, UniId id, String name,
                                          BaseFragment fragment, Class targetClass, View view) {
        dialog.dismiss();
        CoreData.getInstance().networkCenter.setCurrent(network);
        Bundle args = new Bundle();
        args.putString("id", id.toString());
        args.putString("name", name);
        ((MainActivity) fragment.getActivity()).startFragment(targetClass, args, false, true);
    }

    /**
     * Records the target as picked (in place of the others unless the picker takes several),
     * shows its name and tells the callback.
     */
    public static void onTargetSelectClick(Dialog dialog, TextView textView, Target target, PickerConfig config,
                                           PickerState state, TextView secondTextView, BaseFragment fragment,
                                           UniId id, PickerCallback callback, View view) {
        dialog.dismiss();
        if (!config.multiple) {
            state.picked.clear();
        }
        state.picked.add(target);
        textView.setText(target.name);
        secondTextView.setText(target.name);
        callback.onPicked(id, target);
    }
}
