/*
 * Shows text in a short Toast; Toast.makeText needs a thread with a Looper, such as the main
 * thread.
 */
package com.renrerio.jinshihui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtil {
    /**
     * 以短时Toast显示文字
     *
     * @param context
     * @param text
     */
    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
