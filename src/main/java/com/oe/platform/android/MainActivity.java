package com.oe.platform.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment2;
import com.oe.platform.android.styles.sim.SimUniversalRemoteFragment;
import com.oe.platform.android.util.BleDeviceAdder;
import com.ws.stub.DeviceLinkStandIn;
import com.ws.up.base.comm.CommManager;

/**
 * The launcher: hosts the pages in one container with a back stack. The first page is the class
 * named by the intent's "page" extra (its other extras are the page's arguments), else the
 * universal remote.
 */
public class MainActivity extends AppCompatActivity {
    private BleDeviceAdder deviceAdder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (CommManager.getInstance().getLink() == null) {
            CommManager.getInstance().setLink(new DeviceLinkStandIn());
        }
        deviceAdder = new BleDeviceAdder(this);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            String page = args.getString("page", SimUniversalRemoteFragment.class.getName());
            args.remove("page");
            try {
                startFragment(Class.forName(page), args, false, false);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("No page " + page, e);
            }
        }
    }

    /**
     * Shows a new page of that class; with replaceCurrent it takes the current page's place in
     * the back stack, with addToBackStack back returns to the page before it.
     */
    public void startFragment(Class<?> page, Bundle args, boolean replaceCurrent, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        if (replaceCurrent && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        Fragment fragment = Fragment.instantiate(this, page.getName(), args);
        FragmentTransaction t = fm.beginTransaction().replace(R.id.container, fragment);
        if (addToBackStack) {
            t.addToBackStack(page.getName());
        }
        t.commit();
    }

    /** Pops the page in front, or leaves when it is the first. */
    public void back() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(top instanceof BaseFragment2) || !((BaseFragment2) top).shouldInterceptBack()) {
            back();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceAdder.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceAdder.unregister();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deviceAdder.onNfcIntent(intent);
    }
}
