/*
 * Shows short-duration toasts, either from a message string or, through the int overload, from a
 * string resource id.
 */
package com.hikvision.artemis.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * toast工具
 */
public class ToastUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
