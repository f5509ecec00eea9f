/* Stand-in for Google Mobile Ads' start call: it keeps the app id it is started with. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
