/*
 * Wraps Android's built-in ProgressDialog behind the ProgressDialog API. The constructor posts
 * creation of the platform dialog to the UI thread, and each later call posts its work there too.
 * Only the horizontal-indeterminate type creates a dialog, as a non-cancelable indeterminate
 * spinner.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Utility;

public class ProgressDialogAndroid extends ProgressDialog {

	private android.app.ProgressDialog progressDialog;

	public ProgressDialogAndroid(final int type) {
		Utility.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// For any other type, progressDialog stays null; setVisible and dispose check for
				// that.
				if (type == PROGRESS_TYPE_HORIZONTAL_INDETERMINATE) {
					progressDialog = new android.app.ProgressDialog((Context) ExtensionManager.context);
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
				}
			}
		});

		// Set on the calling thread right away, so getProgress does not depend on the UI-thread
		// runnable.
		this.type = type;
	}

	@Override
	public void setMessage(final String message) {
		Utility.runOnUIThreadWithLogging("RI_ProgressDialogAndroid_setMessage", new Runnable() {
			@Override
			public void run() {
				progressDialog.setMessage(message);
			}
		});
	}

	@Override
	public void setVisible(final boolean value) {
		Utility.runOnUIThreadWithLogging("RI_ProgressDialogAndroid_setVisible", new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					if (value) { //Show progress dialog box
						// Showing skips a dialog that is already visible. Hiding keeps the dialog
						// object so it can be shown again, whereas dispose dismisses it and
						// releases the reference.
						if (!progressDialog.isShowing()) progressDialog.show();
					} else { //Hide progress dialog box
						progressDialog.hide();
					}
				}
			}
		});
	}

	@Override
	public void setProgress(int progress) {
		Utility.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (type == PROGRESS_TYPE_HORIZONTAL_INDETERMINATE) {
				}
			}
		});
	}

	@Override
	public int getProgress() {
		if (type == PROGRESS_TYPE_HORIZONTAL_INDETERMINATE) {
			// Indeterminate dialogs report -1, and every other type reports 0.
			return -1;
		}
		else return 0;
	}

	@Override
	public void dispose() {
		Utility.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	@Override
	public void dismiss() {
		Utility.runOnUIThreadWithLogging("RI_ProgressDialogAndroid_dismiss", new Runnable() {
			@Override
			public void run() {
				// Returns without dismissing while the Activity is finishing or, from API 17 on,
				// destroyed.
				if (((Activity) ExtensionManager.context).isFinishing()) {
					return;
				}
				if (((Activity) ExtensionManager.context).isFinishing()) {
					return;
				}
				if (Build.VERSION.SDK_INT >= 17) {
					if (((Activity) ExtensionManager.context).isDestroyed()) {
						return;
					}
				}
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});
	}
}
