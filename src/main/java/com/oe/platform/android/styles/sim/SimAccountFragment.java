/*
 * Builds an account screen for one of three modes, taken from the "mode" argument: register,
 * change password or reset. A ScenePage built in onCreateContentView supplies both the content and
 * the title bar, so that method must run before getRootView, getTitleLayout or the resume, pause
 * and stop callbacks, which all use the page. The mode picks the title text and decides whether
 * the server row stays visible. The page also gets a runnable that opens SimServerFragment and a
 * flag that is true only for register.
 */
package com.oe.platform.android.styles.sim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.Res;
import com.oe.platform.android.base.BaseFragment2;
import com.oe.platform.android.styles.sim.ui.ScenePage;
import com.oe.platform.android.widget.TintImageView;

import java.util.HashMap;

/**
 * 页面类别是注册、修改密码、重置
 */
public final class SimAccountFragment extends BaseFragment2 {
    /**
     * Mode codes read from the "mode" argument; the Companion getters expose them to other
     * classes.
     */
    private static final int MODE_REGISTER = 0;
    private static final int MODE_CHANGE_PASSWORD = 1;
    private static final int MODE_RESET = 2;
    public static final Companion Companion = new Companion();

    private HashMap viewCache;
    private final String tag = SimAccountFragment.class.getSimpleName();
    private ScenePage page;

    public static final class Companion {
        private Companion() {
        }

        public final int getModeRegister() {
            return MODE_REGISTER;
        }

        public final int getModeChangePassword() {
            return MODE_CHANGE_PASSWORD;
        }

        public final int getModeReset() {
            return MODE_RESET;
        }
    }

    @Override
    public ViewGroup getRootView() {
        return this.getTitleLayout();
    }

    /**
     * Requires the page, so it only works after onCreateContentView; a title bar without llTitle
     * throws NullPointerException rather than returning null.
     */
    protected LinearLayout getTitleLayout() {
        LinearLayout linearLayout = page.getTitleView().findViewById(Res.Ids.llTitle);
        if (linearLayout == null) {
            throw new NullPointerException();
        }
        return linearLayout;
    }

    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    protected LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        // A missing bundle or missing key both fall back to register, so a fragment started with
        // no arguments shows the register title.
        int mode = arguments != null ? arguments.getInt("mode", MODE_REGISTER) : MODE_REGISTER;
        boolean isRegister = mode == MODE_REGISTER;
        Context context = inflater.getContext();
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Runnable openServerRunnable = new Runnable() {
            @Override
            public final void run() {
                startFragment(SimServerFragment.class, null, false, true);
            }
        };
        // isRegister is true only for mode 0; the server-opening runnable is passed in every mode.
        this.page = new ScenePage(context, fragmentManager, isRegister, openServerRunnable, container);

        TextView tvTitle = page.getTitleView().findViewById(Res.Ids.tvTitle);
        // The server row is hidden inside this branch, so without a tvTitle view the row stays
        // visible even when changing the password.
        if (tvTitle != null) {
            int titleRes;
            if (mode == MODE_REGISTER) {
                titleRes = R.string.register;
            } else if (mode == MODE_RESET) {
                titleRes = R.string.reset;
            } else {
                // 修改密码时不显示服务器选择
                LinearLayout contentView = page.getContentView();
                if (contentView != null) {
                    LinearLayout llServer = contentView.findViewById(Res.Ids.llServer);
                    if (llServer != null) {
                        llServer.setVisibility(View.GONE);
                    }
                }
                titleRes = R.string.change_password;
            }
            tvTitle.setText(titleRes);
        }

        TintImageView ivBack = page.getTitleView().findViewById(Res.Ids.ivBack);
        // The back icon pops this page through back().
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                back();
            }
        });

        return page.getContentView();
    }

    @Override
    public boolean shouldInterceptBack() {
        // Back presses are not intercepted and get the base class's default handling.
        return false;
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        page.resume();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        page.pause();
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        page.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view cache when the view is torn down; clearCache skips the call when no
        // cache map exists.
        this.clearCache();
    }
}
