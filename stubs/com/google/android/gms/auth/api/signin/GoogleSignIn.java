/* Stand-in for Google sign-in: no account is signed in until a test's own call to
 * setSignedInAccount (what a user's sign-in would leave behind). `a` tells whether an account
 * holds all the given scopes. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public class GoogleSignIn {
    private static GoogleSignInAccount signedIn;

    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static boolean a(GoogleSignInAccount account, Scope... scopes) {
        return account.grantedScopes.containsAll(Arrays.asList(scopes));
    }
}
