/*
 * Shows a toast through the application instance from EasApplication.getInstance(), short by
 * default, and silently does nothing when the message is null or empty.
 */
package com.veltemex.eas.android.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.veltemex.eas.android.EasApplication;

public class ToastUtil {

    private static final String TAG = ToastUtil.class.getSimpleName();

    public static void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(String message, int duration) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(EasApplication.getInstance(), message, duration).show();
        }
    }
}
