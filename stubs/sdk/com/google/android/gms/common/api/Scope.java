/* Stand-in for Google Play services' Scope: an OAuth scope name. */
package com.google.android.gms.common.api;

public final class Scope
{
    private final String scopeUri;

    public Scope(String scopeUri)
    {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object o) { return o instanceof Scope && ((Scope) o).scopeUri.equals(scopeUri); }

    @Override
    public int hashCode() { return scopeUri.hashCode(); }
}
