/*
 * Measures render speed while enabled. beginFrame and endFrame bracket each frame, summing frame
 * durations and counting frame starts since a window began. After 501 ended frames, a debug log
 * reports the average FPS and the average frame time, and all counters reset.
 */
package com.cyranix.render;

import android.util.Log;

public class FpsCounter {
    private final String tag;
    private final boolean enabled;
    private long frameStartTime = 0;
    private long totalFrameTime = 0;
    private int sampleCount = 0;
    private long windowStartTime = 0;
    private int frameStarts = 0;

    public FpsCounter(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void beginFrame() {
        if (!enabled) {
            return;
        }
        frameStartTime = System.currentTimeMillis();
        if (windowStartTime == 0) {
            windowStartTime = frameStartTime;
        }
        ++frameStarts;
    }

    public void endFrame() {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        totalFrameTime += (now - frameStartTime);

        // Because of the post-increment, the report fires on the 501st call, when sampleCount is
        // 501; for example, 501 frame starts over 10020 ms logs 50.00 FPS.
        if (sampleCount++ < 500) {
            return;
        }

        float fps = (frameStarts / (float) (now - windowStartTime)) * 1000;
        float msPerFrame = ((float) totalFrameTime) / sampleCount;
        Log.d(tag, String.format("Avg FPS: %.2f; Avg frame: %.2fms", fps, msPerFrame));
        totalFrameTime = 0;
        sampleCount = 0;
        windowStartTime = 0;
        frameStarts = 0;
    }
}
