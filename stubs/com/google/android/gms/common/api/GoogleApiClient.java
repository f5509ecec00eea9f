/* Stand-in for Play services' API client: connected to one signed-in account or to none. */
package com.google.android.gms.common.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleApiClient {
    private GoogleSignInAccount account;

    public void connect(GoogleSignInAccount account) {
        this.account = account;
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }
}
