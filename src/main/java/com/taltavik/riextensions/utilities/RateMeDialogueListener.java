/*
 * The callback fires each time a rate-me request ends, including early exits where no review
 * dialog was shown.
 */
package com.taltavik.riextensions.utilities;

public interface RateMeDialogueListener {
    abstract void onDialogueDismissed();
}
