/* Stand-in for Amazon ads' SDK settings (obfuscated name g, as called): a(String, Context) starts
 * it with the app key, a(boolean) sets test mode, b(boolean) logging, c(boolean) geo location,
 * a(j0) the mediation it is used with. */
package com.amazon.device.ads;

import android.content.Context;

public class g {
    static String appKey;
    static boolean testMode;
    static boolean logging;
    static boolean geoLocation;
    static j0 mediation;

    public static void a(String key, Context context) {
        appKey = key;
    }

    public static void a(boolean test) {
        testMode = test;
    }

    public static void b(boolean enabled) {
        logging = enabled;
    }

    public static void c(boolean enabled) {
        geoLocation = enabled;
    }

    public static void a(j0 type) {
        mediation = type;
    }
}
