/* Stand-in for the Google Mobile Ads SDK's RequestConfiguration: the under-age-of-consent tag. */
package com.google.android.gms.ads;

public class RequestConfiguration
{
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    private final int tagForUnderAgeOfConsent;

    private RequestConfiguration(int tagForUnderAgeOfConsent)
    {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static final class Builder
    {
        private int tagForUnderAgeOfConsent;

        private Builder(int tagForUnderAgeOfConsent) { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent; }

        public Builder setTagForUnderAgeOfConsent(int tag) { tagForUnderAgeOfConsent = tag; return this; }

        public RequestConfiguration build() { return new RequestConfiguration(tagForUnderAgeOfConsent); }
    }

    static RequestConfiguration unspecified()
    {
        return new RequestConfiguration(TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
    }

    public Builder toBuilder() { return new Builder(tagForUnderAgeOfConsent); }

    public int getTagForUnderAgeOfConsent() { return tagForUnderAgeOfConsent; }
}
