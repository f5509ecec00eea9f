/* Stand-in for Facebook app events: keeps the events (names, and their parameters at the same
 * index, null for none), purchases (amounts, and their currencies at the same index) and user
 * properties it is given. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<String>();
    public static final List<Bundle> eventParams = new ArrayList<Bundle>();
    public static final List<Double> purchases = new ArrayList<Double>();
    public static final List<String> purchaseCurrencies = new ArrayList<String>();
    public static Bundle userProperties;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserProperties(Bundle properties) {
        userProperties = properties;
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
        eventParams.add(params);
    }

    public void logPurchase(double amount, String currency) {
        purchases.add(amount);
        purchaseCurrencies.add(currency);
    }
}
