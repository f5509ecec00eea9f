/* Stand-in for the MoPub SDK's ad error codes. */
package com.mopub.mobileads;

public enum MoPubErrorCode { MISSING_AD_UNIT_ID, VIDEO_NOT_AVAILABLE }
