package com.calvonia.adplugin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by WfApp while the manifest channel differs from the saved one: it saves the channel,
 * which ends WfApp's wait, and finishes.
 */
public class LoadResActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WfApp) getApplication()).saveChannel(this);
        finish();
    }
}
