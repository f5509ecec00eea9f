/*
 * Holds one fixed drawable resource id constant; the private constructor prevents instances.
 */
package com.calvonia.adplugincore;

public final class R$drawable {
    public static final int ic_launcher = 2131099849;
    private R$drawable() {}
}
