package com.calvonia.adplugin;

import android.os.SystemProperties;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

/** Reads an Android system property; null means it is not set. */
public class SystemPropertyReader {
    public enum PropertyKey {
        ROOT_CHECK(StringResolver.resolve(""));

        private final String name;

        PropertyKey(String name) {
            this.name = name;
        }
    }

    public String read(PropertyKey key) {
        String value = SystemProperties.get(key.name);
        return value.isEmpty() ? null : value;
    }
}
