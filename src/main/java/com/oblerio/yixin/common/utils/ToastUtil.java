/*
 * Shows short messages in a custom toast layout placed at the top or bottom of the screen. A
 * single Toast is held through a weak reference and reused across calls, so a new message replaces
 * the text of the one on screen. It is rebuilt when it has been collected or has lost its view.
 * cancel hides that shared toast if it still exists.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yuge_common_lib.R;

import java.lang.ref.WeakReference;

public class ToastUtil {
    private static final String TAG = "ToastUtil";
    /**
     * The reference is weak, so the cached toast and the context it was built with can be garbage
     * collected between messages.
     */
    private static WeakReference<Toast> sToast;

    private ToastUtil() {
        // do nothing
    }

    public static void show(Context context, String text, int length, int gravity) {
        LogUtil.d(TAG, "Going to toast: " + text);
        if (context == null) return;
        // A null context, or null or empty text, shows nothing.
        if (TextUtils.isEmpty(text)) return;

        Toast toast = null;
        if (sToast != null) {
            toast = sToast.get();
        }

        if (toast == null || toast.getView() == null) {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout's root view must be a TextView, since the text is set through a cast
            // below.
            View v = inflate.inflate(R.layout.view_custom_toast, null);
            toast = new Toast(context);
            toast.setView(v);
            sToast = new WeakReference<Toast>(toast);
        }
        if (toast != null) {
            int yOffset = 0;
            if (gravity == Gravity.TOP) {
                if (context instanceof Activity) {
                    // Top placement is offset by 80 dp, converted to pixels by DensityUtil, but
                    // only for an Activity context; other contexts get offset 0.
                    yOffset = DensityUtil.dip2px(context, 50 + 30);
                }
            } else if (gravity == Gravity.BOTTOM) {
                // Bottom placement is one fifth of the screen height, for example 384 px on a
                // 1,920 px tall display; other gravities get offset 0.
                yOffset = context.getResources().getDisplayMetrics().heightPixels / 5;
            }
            
            toast.setGravity(gravity, 0, yOffset);
            if (toast.getView() != null) {
                ((TextView) toast.getView()).setText(text);
            }
            toast.setDuration(length);
            toast.show();
        }
    }

    public static void show2Bottom(Context context, String text) {
        show2Bottom(context, text, Toast.LENGTH_SHORT);
    }

    public static void show2Bottom(Context context, int textResid) {
        // Resource variants resolve the string first and then take the same path; an unknown
        // resource id throws from getText.
        show2Bottom(context, context.getResources().getText(textResid).toString(), Toast.LENGTH_SHORT);
    }
    
    public static void show2Bottom(Context context, int textResid, int length) {
        show2Bottom(context, context.getResources().getText(textResid).toString(), length);
    }

    public static void show2Bottom(Context context, String text, int length) {
        show(context, text, length, Gravity.BOTTOM);
    }
    
    public static void show2Top(Context context, String text) {
        show2Top(context, text, Toast.LENGTH_SHORT);
    }

    public static void show2Top(Context context, int textResid) {
        show2Top(context, context.getString(textResid), Toast.LENGTH_SHORT);
    }

    public static void show2Top(Context context, String text, int length) {
        show(context, text, length, Gravity.TOP);
    }

    public static void show(Context context, String text, int gravity) {
        show(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void cancel() {
        if (sToast != null) {
            Toast toast = sToast.get();
            if (toast != null) {
                toast.cancel();
            }
        }
    }
}
