/*
 * Builds the account form in code as one vertical layout, reusing the view ids from Res.Ids so
 * callers can find the title bar, back control and server row. The server row only runs the
 * openServer callback. A page using the form should call resume on return so it shows which server
 * SysConfig.apiRoot points at, pause to hide the keyboard, and stop to wipe the password. submit
 * checks the fields, then hands them to the shared Account, whose result comes back as a toast.
 */
package com.oe.platform.android.styles.sim.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.Res;
import com.oe.platform.android.util.ApiRegion;
import com.oe.platform.android.util.ApiRegions;
import com.oe.platform.android.util.ToastUtil;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.UniId;

/**
 * The account form: a title bar (llTitle with ivBack and tvTitle), the server row (llServer),
 * the account and password fields and a submit button. Submit registers the account on a
 * register page, and sets the new password on the others.
 */
public class ScenePage {
    /**
     * Fixed at construction; chooses register over setPassword in submit.
     */
    private final boolean isRegister;
    private final LinearLayout titleView;
    private final LinearLayout contentView;
    private final TextView serverText;
    private final EditText accountInput;
    private final EditText passwordInput;

    public ScenePage(Context context, FragmentManager fragmentManager, boolean isRegister, Runnable openServer, ViewGroup container) {
        this.isRegister = isRegister;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);

        titleView = new LinearLayout(context);
        titleView.setId(Res.Ids.llTitle);
        TintImageView back = new TintImageView(context);
        back.setId(Res.Ids.ivBack);
        back.setBackgroundColor(0xFFECEFF1);
        back.setContentDescription("Back");
        // the word on the placeholder; not clickable, so a tap on it reaches back
        FrameLayout backFrame = new FrameLayout(context);
        backFrame.addView(back, ToastUtil.dp2px(40), ToastUtil.dp2px(40));
        // The label sits over the back image in the same 40dp frame.
        TextView backLabel = new TextView(context, null, 0, R.style.ButtonLabel);
        backLabel.setText("Back");
        backFrame.addView(backLabel, ToastUtil.dp2px(40), ToastUtil.dp2px(40));
        titleView.addView(backFrame);
        TextView title = new TextView(context);
        title.setId(Res.Ids.tvTitle);
        title.setTextColor(0xFFFFFFFF);
        titleView.addView(title);
        contentView.addView(titleView);

        LinearLayout serverRow = new LinearLayout(context);
        serverRow.setId(Res.Ids.llServer);
        TextView serverLabel = new TextView(context);
        serverLabel.setText(R.string.server);
        serverRow.addView(serverLabel);
        serverText = new TextView(context);
        serverRow.addView(serverText);
        // The row does no navigation itself; the caller decides what opening the server list
        // means.
        serverRow.setOnClickListener(v -> openServer.run());
        contentView.addView(serverRow);

        accountInput = new EditText(context);
        accountInput.setHint(R.string.account);
        contentView.addView(accountInput);
        passwordInput = new EditText(context);
        passwordInput.setHint(R.string.password);
        // The password variation only takes effect together with the text class; together they
        // mask the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        contentView.addView(passwordInput);
        Button submit = new Button(context);
        submit.setText(R.string.submit);
        submit.setOnClickListener(v -> submit());
        contentView.addView(submit);
        // Fills the server text at once, so the form is never shown with it blank.
        resume();
    }

    public LinearLayout getTitleView() {
        return titleView;
    }

    public LinearLayout getContentView() {
        return contentView;
    }

    /** Shows the chosen server: its region's name, or the API root itself. */
    public void resume() {
        String server = SysConfig.apiRoot;
        // Every region is checked, so when two share the API root, the last one in the map's
        // iteration order names it.
        for (ApiRegion region : ApiRegions.instance.getRegions().values()) {
            if (region.getApiRoot().equals(SysConfig.apiRoot)) {
                server = region.getName();
            }
        }
        serverText.setText(server);
    }

    public void pause() {
        // Uses the content view's window token, so this only hides the keyboard while the form is
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    /** The password does not stay on a page that was left. */
    public void stop() {
        passwordInput.setText("");
    }

    private void submit() {
        // Only the account is trimmed: an account of only spaces is rejected as empty, while
        // spaces in a password are kept and count.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (account.isEmpty() || password.isEmpty()) {
            ToastUtil.show(R.string.fill_account_and_password);
            return;
        }
        // Shows the done text on OK and the server's message for any other code.
        PullStatus.ResultCallback<UniId> done = (code, message, id) ->
                ToastUtil.show(code == ErrorCodes.Common.OK ? ToastUtil.getString(R.string.done) : message, false);
        Account user = CoreData.getInstance().account;
        if (isRegister) {
            user.register(account, password, done);
        } else {
            user.setPassword(account, password, done);
        }
    }
}
