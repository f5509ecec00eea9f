/* Stand-in for Google sign-in's account: an id, a display name and the scopes granted to it. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    final Set<Scope> grantedScopes;

    public GoogleSignInAccount(String id, String displayName, Scope... grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = new HashSet<>(Arrays.asList(grantedScopes));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
