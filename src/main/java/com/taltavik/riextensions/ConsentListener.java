/*
 * Callbacks for the two outcomes of a consent request: accepted or declined.
 */
package com.taltavik.riextensions;

public interface ConsentListener {
    void onPositiveConsent();
    void onDeclinedConsent();
}
