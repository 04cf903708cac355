/*
 * Static helpers that all read one application context: resource strings, toasts posted to the
 * main thread, string preferences by file and key, background work handed to the Worker, screen
 * width and dp-to-pixel conversion. init must run before any other method, because each one reads
 * the context it stores and fails on null without it.
 */
package com.oe.platform.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ws.utils.Worker;

/**
 * The app's context with its strings, toasts, preferences, screen size and background work.
 */
public class ToastUtil {
    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context instead of the one passed in, so an activity handed here
        // is not held.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String format(int resId, Object arg) {
        return context.getString(resId, arg);
    }

    /** Shows the text as a toast, from any thread. */
    public static void show(String text, boolean longTime) {
        // A new handler on the main looper lets any thread call this. The toast appears when the
        // post runs, which can be after this method returns.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        show(getString(resId), false);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    /** Shows what the view describes itself as, when it does. */
    public static void show(View view) {
        CharSequence description = view.getContentDescription();
        if (description != null) {
            show(description.toString(), false);
        }
    }

    public static String getPref(String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putPref(String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(String file, String key, String def) {
        return getPref(file, key, def);
    }

    public static void putString(String file, String key, String value) {
        putPref(file, key, value);
    }

    public static void runInBackground(Runnable r) {
        Worker.get().post(r);
    }

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0, 10.3 dp gives
        // 20.6 + 0.5 = 21.1, so 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
