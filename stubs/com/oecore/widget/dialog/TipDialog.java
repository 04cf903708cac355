package com.oecore.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the tip dialog of the com.oecore widget library, which no registry serves: a
 * title, a message, an optional cancel button (which 0) and a confirm button (which 1) that
 * call the listener; with no listener a button dismisses the dialog.
 */
public class TipDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button cancel;
    private DialogInterface.OnClickListener listener;

    public TipDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> click(0));
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> click(1));
        layout.addView(title);
        layout.addView(message);
        layout.addView(cancel);
        layout.addView(confirm);
        setContentView(layout);
    }

    private void click(int which) {
        if (listener != null) {
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }

    public TipDialog setTitleRes(int resId) {
        title.setText(resId);
        return this;
    }

    public TipDialog setMessageRes(int resId) {
        message.setText(resId);
        return this;
    }

    public TipDialog setMessageText(String text) {
        message.setText(text);
        return this;
    }

    public TipDialog setCancelButtonVisible(boolean visible) {
        cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public TipDialog setButtonListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
