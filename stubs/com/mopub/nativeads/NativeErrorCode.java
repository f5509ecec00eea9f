/* Stand-in for the MoPub SDK's native ad error codes. */
package com.mopub.nativeads;

public enum NativeErrorCode { EMPTY_AD_UNIT_ID, NATIVE_RENDERER_CONFIGURATION_ERROR }
