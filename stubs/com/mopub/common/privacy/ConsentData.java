/* Stand-in for the MoPub SDK's consent data. The vendor list and privacy policy links come from
 * the ad server, which this stand-in does not have: they are empty for every language. */
package com.mopub.common.privacy;

public class ConsentData {
    public String getCurrentVendorListLink(String language) {
        return "";
    }

    public String getCurrentPrivacyPolicyLink(String language) {
        return "";
    }
}
