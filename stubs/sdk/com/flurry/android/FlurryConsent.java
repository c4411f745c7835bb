/* Stand-in for Flurry's FlurryConsent: whether GDPR applies, and the consent strings. */
package com.flurry.android;

import java.util.Map;

public class FlurryConsent
{
    private final boolean gdprScope;
    private final Map<String, String> consentStrings;

    public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings)
    {
        this.gdprScope = isGdprScope;
        this.consentStrings = consentStrings;
    }
}
