/* Stand-in for Amazon ads' error (obfuscated name f, as called): b() is its message. */
package com.amazon.device.ads;

public class f {
    private final String message;

    f(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
