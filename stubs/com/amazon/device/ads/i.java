/* Stand-in for Amazon ads' bid listener (obfuscated name i, as called): a(f) on failure, a(l) on a
 * bid. */
package com.amazon.device.ads;

public interface i {
    void a(f error);

    void a(l response);
}
