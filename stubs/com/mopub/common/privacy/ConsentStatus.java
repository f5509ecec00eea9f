/* Stand-in for the MoPub SDK's consent states. */
package com.mopub.common.privacy;

public enum ConsentStatus { UNKNOWN, EXPLICIT_YES, EXPLICIT_NO }
