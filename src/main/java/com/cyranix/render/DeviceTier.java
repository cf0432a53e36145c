package com.cyranix.render;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * What the device can do, and resource lookups that the renderers share.
 */
public class DeviceTier {

    /**
     * The device's performance tier: its number of processor cores.
     */
    public static int getPerformanceTier() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The value of a colour resource.
     */
    public static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
