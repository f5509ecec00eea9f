/* Stand-in for Google Mobile Ads' ad request. */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that cannot be made (here: no ad unit id). */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
