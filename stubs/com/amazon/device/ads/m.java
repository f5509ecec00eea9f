/* Stand-in for Amazon ads' ad size of a slot (obfuscated name m, as called): width, height, slot. */
package com.amazon.device.ads;

public class m {
    final int width;
    final int height;
    final String slotId;

    public m(int width, int height, String slotId) {
        this.width = width;
        this.height = height;
        this.slotId = slotId;
    }
}
