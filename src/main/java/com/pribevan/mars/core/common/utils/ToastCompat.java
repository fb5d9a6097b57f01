/*
 * Keeps one Toast built on the application context and reuses it, updating its text and duration
 * on later calls. When the Toast is first created, reflection replaces its internal mTN.mHandler
 * with a SafeHandler. The SafeHandler catches exceptions thrown while messages are dispatched and
 * forwards handling to the original handler.
 */
package com.pribevan.mars.core.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Reuses a single Toast and swallows exceptions thrown while its internal handler dispatches messages.
 */
public class ToastCompat {
    private static Toast _toast;
    private static Field _fieldTN;
    private static Field _fieldTNHandler;

    static {
        // If either field is missing, it stays null. The later reflective access in hook then
        // throws, its catch absorbs the error, and the Toast stays unwrapped.
        try {
            _fieldTN = Toast.class.getDeclaredField("mTN");
            _fieldTN.setAccessible(true);
            _fieldTNHandler = _fieldTN.getType().getDeclaredField("mHandler");
            _fieldTNHandler.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ToastCompat() {

    }

    public static void show(Context context, CharSequence text, int duration) {
        if (_toast == null) {
            // The static field keeps the application context, so it never holds the first caller's
            // Activity.
            _toast = Toast.makeText(context.getApplicationContext(), text, duration);
            hook(_toast);
        } else {
            _toast.setDuration(duration);
            _toast.setText(text);
        }
        _toast.show();
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        if (_toast == null) {
            _toast = Toast.makeText(context.getApplicationContext(), resId, duration);
            hook(_toast);
        } else {
            _toast.setDuration(duration);
            // The resource text is resolved through the context passed in on this call.
            _toast.setText(context.getString(resId));
        }
        _toast.show();
    }

    private static void hook(Toast toast) {
        try {
            Object tn = _fieldTN.get(toast);
            Handler originHandler = (Handler) _fieldTNHandler.get(tn);
            _fieldTNHandler.set(tn, new SafeHandler(originHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {
        private Handler _impl;

        public SafeHandler(Handler impl) {
            _impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage ends in handleMessage below, which delegates to the
                // wrapped handler; the try catches what that handler throws.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            _impl.handleMessage(msg);
        }
    }
}
