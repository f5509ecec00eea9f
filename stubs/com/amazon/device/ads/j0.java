/* Stand-in for Amazon ads' mediation types (obfuscated name j0, as called). */
package com.amazon.device.ads;

public enum j0 { MOPUB }
