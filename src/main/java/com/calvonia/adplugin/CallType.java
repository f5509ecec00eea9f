package com.calvonia.adplugin;

/**
 * Which host receives the plugin's callbacks: a native (C++) host, Unity, a JavaScript host, or
 * the store flavour the activity starts the plugin with.
 */
public enum CallType {
    NATIVE,
    UNITY,
    JS,
    GOOGLE_PLAY
}
