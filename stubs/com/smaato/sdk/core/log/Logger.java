/* Stand-in for the Smaato SDK's logger: one warning sink the caller supplies. */
package com.smaato.sdk.core.log;

public interface Logger {
    void warning(String message);
}
