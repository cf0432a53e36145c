/*
 * Drives a GLSurfaceView with a GLES 2 renderer supplied by the subclass, posting a repeating
 * Handler task that calls requestRender every few milliseconds, because the view only draws on
 * request. Resuming or becoming visible restarts the loop with the renderer's current delay, and
 * pausing or hiding cancels it.
 */
package com.cyranix.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public abstract class AnimatedGLSurfaceView extends GLSurfaceView {

    private BaseRenderer renderer;
    private Handler handler = new Handler();
    private Runnable frameRunnable;

    public AnimatedGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = createRenderer(context);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Always cancels the pending frame task first, so repeated resume and visibility calls never
     * leave two loops running.
     */
    private void scheduleRendering(boolean schedule) {
        if (frameRunnable != null) {
            handler.removeCallbacks(frameRunnable);
            frameRunnable = null;
        }
        if (schedule) {
            setSleepTime(renderer.getFrameRate());
        }
    }

    private void setSleepTime(final int delayMillis) {
        frameRunnable = new Runnable() {
            @Override
            public void run() {
                requestRender();
                // The delay is fixed when the loop starts, so a new getFrameRate value applies
                // only at the next restart.
                handler.postDelayed(frameRunnable, delayMillis);
            }
        };
        handler.post(frameRunnable);
    }

    public abstract BaseRenderer createRenderer(Context context);

    @Override
    public void onPause() {
        super.onPause();
        scheduleRendering(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRendering(true);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        scheduleRendering(visibility == View.VISIBLE);
    }
}
