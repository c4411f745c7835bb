/* Stand-in for Google Play services' GoogleSignInOptions: the scopes asked for. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<Scope>(Arrays.asList(new Scope("profile"), new Scope("openid"))));

    private final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes)
    {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray()
    {
        return scopes.toArray(new Scope[0]);
    }

    public static final class Builder
    {
        private final Set<Scope> scopes;

        public Builder(GoogleSignInOptions options)
        {
            scopes = new LinkedHashSet<>(options.scopes);
        }

        public Builder requestEmail()
        {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes)
        {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
