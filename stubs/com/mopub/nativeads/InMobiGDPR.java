/* Stand-in for the MoPub InMobi adapter's GDPR consent holder: it keeps the last consent
 * dictionary it is given. */
package com.mopub.nativeads;

import org.json.JSONObject;

public class InMobiGDPR {
    private static JSONObject consent;

    public static void setGDPRConsentDictionary(JSONObject dictionary) {
        consent = dictionary;
    }
}
