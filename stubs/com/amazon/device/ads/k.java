/* Stand-in for Amazon ads' bid request (obfuscated name k, as called): a(m) adds a slot size,
 * a(i) sends the request. The answer comes asynchronously on the main looper: a bid for the sizes,
 * or an error when the SDK has no app key or no size was added. */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class k {
    private final List<m> sizes = new ArrayList<m>();

    public void a(m size) {
        sizes.add(size);
    }

    public void a(final i listener) {
        final List<m> requested = new ArrayList<m>(sizes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (g.appKey == null || g.appKey.isEmpty()) {
                    listener.a(new f("no app key"));
                } else if (requested.isEmpty()) {
                    listener.a(new f("no ad size"));
                } else {
                    listener.a(new l(requested));
                }
            }
        });
    }
}
