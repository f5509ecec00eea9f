/* Stand-in for the games helper (obfuscated names as called): the Play Games connection of one
 * activity. `a(b_2)` sets the listener, `a(int)` how many starts may open the sign-in screen on
 * their own, `a(Activity)` connects on start, `a()` is a user's sign-in, `a(int,int,Intent)` takes
 * the sign-in screen's result, `h` tells if connected, `e` is the client, `i` drops a pending
 * sign-in, `d` disconnects. It connects when the stand-in sign-in has an account. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;

public class b {
    public static final int RC_SIGN_IN = 9001;

    public interface b_2 {
        void a(); // signed in

        void b(); // sign-in failed
    }

    private Activity activity;
    private b_2 listener;
    private final GoogleApiClient client = new GoogleApiClient();
    private int maxAutoSignIns = 3;
    private int autoSignIns;
    private boolean signingIn;

    /** @param clients the services wanted (games only in this stand-in) */
    public b(Activity activity, int clients) {
        this.activity = activity;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(int maxAutoSignIns) {
        this.maxAutoSignIns = maxAutoSignIns;
    }

    public void a(Activity activity) {
        this.activity = activity;
        connect(autoSignIns++ < maxAutoSignIns);
    }

    public void a() {
        connect(true);
    }

    private void connect(boolean mayAsk) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            client.connect(account);
            listener.a();
        } else if (mayAsk) {
            signingIn = true;
            activity.startActivityForResult(new Intent("games.SIGN_IN"), RC_SIGN_IN);
        } else {
            listener.b();
        }
    }

    public void a(int requestCode, int responseCode, Intent data) {
        if (requestCode != RC_SIGN_IN || !signingIn) {
            return;
        }
        signingIn = false;
        if (responseCode == Activity.RESULT_OK) {
            connect(false);
        } else {
            listener.b();
        }
    }

    public boolean h() {
        return client.isConnected();
    }

    public GoogleApiClient e() {
        return client;
    }

    public void i() {
        signingIn = false;
    }

    public void d() {
        client.disconnect();
    }
}
