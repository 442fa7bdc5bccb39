/*
 * Returns the version name from the generated build configuration.
 */
package com.alnenix.icarusblueplus.version;

import com.alnenix.icarusblueplus.BuildConfig;

public class Version {
    public static String GetNC() {
        return BuildConfig.VERSION_NAME;
    }
}
