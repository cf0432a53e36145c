package com.cyranix.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;

/**
 * Manage the OpenGL renderer.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {

    protected final Context context;
    private final int performanceTier;


    public BaseRenderer(Context context) {
        this.context = context;
        // The tier is read once here; later changes are not seen by getFrameRate.
        performanceTier = DeviceTier.getPerformanceTier();
    }

    /**
     * Returns whether this renderer is currently "idle".
     * <p>Every renderer is not "idle" by default.</p>
     *
     * @return true if it is "idle". False otherwise.
     */
    public boolean isIdle() {
        // Subclasses override this to report idle state; it changes the delay getFrameRate
        // returns.
        return false;
    }

    /**
     * Get the delay in milliseconds between rendered frames.
     *
     * @return 60 if the renderer is idle or in power save mode, 40 on a device
     * with a performance tier up to 2, 20 otherwise.
     */
    public int getFrameRate() {
        if (isIdle()) {
            return 60;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isPowerSaveMode()) {
                return 60;
            }
        }

        // 40 ms is about 25 frames per second; 20 ms is about 50.
        return performanceTier <= 2 ? 40 : 20;
    }

    /**
     * Trigger actions when the user touches the screen.
     *
     * @param event The touch motion event data.
     */
    public abstract void onTouchEvent(MotionEvent event);

    /**
     * Called with a visibility state for the renderer.
     *
     * @param visible the visibility state.
     */
    public abstract void onVisibilityChanged(boolean visible);

    /**
     * This method is called when the wallpaper offsets change.
     *
     * @param xOffset       The value for x scroll.
     * @param yOffset       The value for y scroll.
     * @param xStep         The x offset step.
     * @param yStep         The y offset step.
     * @param xPixelsOffset The x offset in pixels.
     * @param yPixelsOffset The y offset in pixels.
     */
    public abstract void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixelsOffset,
                                          int yPixelsOffset);

}
