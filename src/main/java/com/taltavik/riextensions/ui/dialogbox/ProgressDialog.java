/*
 * Abstract progress dialog whose factory always returns the Android implementation. dismiss
 * defaults to doing nothing, and type records the style chosen at creation, where 0 is the
 * horizontal indeterminate style.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;

public abstract class ProgressDialog {
	public static final int PROGRESS_TYPE_HORIZONTAL_INDETERMINATE = 0;

	public static ProgressDialog getNewProgressDialog(int progressType) {
			return new ProgressDialogAndroid(progressType);
	}
	
	public abstract void setMessage(String message);
	public abstract void setProgress(int progress);
	public abstract int getProgress();
	public abstract void setVisible(boolean value);
	public void dismiss() {}
	public  abstract void dispose();
	
	protected int type;
	
	protected ProgressDialog() {
	}

}
