/*
 * Reports the processor count the Java runtime sees, such as 8, as the performance tier.
 */
package com.cyranix.render;

/**
 * What the device can do.
 */
public class DeviceTier {

    /**
     * The device's performance tier: its number of processor cores.
     */
    public static int getPerformanceTier() {
        return Runtime.getRuntime().availableProcessors();
    }
}
