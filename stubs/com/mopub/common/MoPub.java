/* Stand-in for the MoPub SDK's entry point: the activity lifecycle calls that the game's activity
 * forwards to the ad SDK. */
package com.mopub.common;

import android.app.Activity;

public class MoPub {
    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
