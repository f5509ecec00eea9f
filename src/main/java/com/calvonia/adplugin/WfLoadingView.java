package com.calvonia.adplugin;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown over the game while an ad loads.
 */
public class WfLoadingView extends ProgressBar {
    public WfLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
