/* Stand-in for Google sign-in's client: a silent sign-in finds the account already signed in. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || !GoogleSignIn.a(account, options.Y1())) {
            return Task.forError(new IllegalStateException("sign-in required"));
        }
        return Task.forResult(account);
    }
}
