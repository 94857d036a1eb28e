/*
 * Single-method callback that receives an AlertDialog when onCancel is invoked.
 */
package com.oblerio.yixin.utils;

import android.app.AlertDialog;

public interface IDlgCancelListener {
    public void onCancel(AlertDialog alertDialog);
}
