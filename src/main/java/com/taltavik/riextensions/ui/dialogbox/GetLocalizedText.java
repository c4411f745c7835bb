/*
 * Callback that maps a dialog's title, message and button texts to display text.
 */
package com.taltavik.riextensions.ui.dialogbox;

public interface GetLocalizedText {

	public String getLocalizedTextForExtension(String key);
	
}
