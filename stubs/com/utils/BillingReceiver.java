/* Stand-in for the in-app billing helper's receiver of the store's "purchases updated"
 * broadcast: it tells its listener. */
package com.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingReceiver extends BroadcastReceiver {
    public interface Listener {
        void onBroadcastReceived();
    }

    private final Listener listener;

    public BillingReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
