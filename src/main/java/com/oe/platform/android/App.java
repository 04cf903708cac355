/*
 * Sets up ToastUtil with the application as soon as the process starts, before any activity runs.
 */
package com.oe.platform.android;

import android.app.Application;

import com.oe.platform.android.util.ToastUtil;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
    }
}
