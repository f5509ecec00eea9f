/* Stand-in for the MoPub SDK's ad loader's price table: the impression data (revenue, country)
 * of each ad unit's last ad response, by ad unit id. No ad server answers this stand-in, so the
 * table holds only what is put into it. */
package com.mopub.network;

import java.util.HashMap;

public class AdLoader {
    private static final HashMap<String, ImpressionData> mapAdPrice = new HashMap<String, ImpressionData>();

    public static HashMap<String, ImpressionData> getMapAdPrice() {
        return mapAdPrice;
    }
}
