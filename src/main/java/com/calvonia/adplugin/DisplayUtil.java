package com.calvonia.adplugin;

import android.content.Context;

/**
 * Converts sizes between dp and pixels of the device's display.
 */
public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
