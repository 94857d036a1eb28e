/*
 * Contract for UI pieces that expose a root View plus lifecycle hooks.
 */
package com.oblerio.yixin.ui.view;

import android.view.View;

public interface IView {
	abstract public View getView();
	
	abstract public void reset();
	
	abstract public void update();
	
	abstract public void release();
}
