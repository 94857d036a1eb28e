/*
 * Callback that sets a progress bar's visibility from an int value.
 */
package com.oblerio.yixin.ui.activities;

public interface ProgressBarListener {

    public void setProgressBarVisible(int visible);
}
