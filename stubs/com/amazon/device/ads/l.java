/* Stand-in for Amazon ads' bid response (obfuscated name l, as called): e() gives the targeting
 * keywords for the mediating banner, one "slot:size" entry per requested size. */
package com.amazon.device.ads;

import java.util.List;

public class l {
    private final List<m> sizes;

    l(List<m> sizes) {
        this.sizes = sizes;
    }

    public String e() {
        StringBuilder keywords = new StringBuilder();
        for (m size : sizes) {
            if (keywords.length() > 0) {
                keywords.append(',');
            }
            keywords.append(size.slotId).append(':').append(size.width).append('x').append(size.height);
        }
        return keywords.toString();
    }
}
