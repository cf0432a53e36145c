/*
 * Runs a BaseRenderer from a subclass as a live wallpaper. Each engine sets up GLES 2 rendering on
 * demand and keeps a Handler task that reposts itself at the renderer's delay, requesting a frame
 * only while the wallpaper is visible. Surface creation and each visibility change replace that
 * task with one using the current delay, so idle or power-save delays take effect. Touch and
 * offset events are passed to the renderer, and destroy stops the task and tells the renderer it
 * is hidden.
 */
package com.cyranix.render;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * <h1>Render Wallpaper Service</h1>
 * <p>
 * A wallpaper that shows an {@link com.cyranix.render.BaseRenderer}.
 * <p>
 * Frames are requested at the interval given by the renderer, and only drawn
 * while the wallpaper is visible.
 * </p>
 */
public abstract class RendererWallpaperService extends BaseWallpaperService {
    private static final String TAG = "com.cyranix.render.RendererWallpaperService";

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // createRenderer is called once for each engine.
        return new WallpaperEngine(createRenderer());
    }

    public abstract BaseRenderer createRenderer();

    /**
     * The main class of an {@code Engine} for {@link
     * com.cyranix.render.RendererWallpaperService}.
     */
    class WallpaperEngine extends BaseEngine {

        private BaseRenderer renderer;
        private final Handler handler = new Handler();
        private Runnable frameRunnable;

        /**
         * Instantiates a new wallpaper engine.
         *
         * @param renderer The renderer which can be started and stopped.
         */
        public WallpaperEngine(BaseRenderer renderer) {
            this.renderer = renderer;
            setOptions(new DefaultOptions());
            setEGLContextClientVersion(2);
            setRenderer(this.renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // The frame loop starts here, before any surface exists; the visibility check skips
            // frame requests while the wallpaper is hidden.
            applyFrameRate();
        }

        private void applyFrameRate() {
            scheduleFrames(renderer.getFrameRate());
        }

        /**
         * Removing the previous task before posting the new one keeps a single loop per engine, so
         * frequent visibility changes don't multiply frame requests.
         */
        private void scheduleFrames(final int interval) {
            if (frameRunnable != null) {
                handler.removeCallbacks(frameRunnable);
            }
            frameRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        requestRender();
                    }
                    // The task reposts itself even while hidden, so frames resume once the
                    // wallpaper is visible again; only onDestroy or a replacement task stops it.
                    handler.postDelayed(frameRunnable, interval);
                }
            };
            handler.post(frameRunnable);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (frameRunnable != null) {
                handler.removeCallbacks(frameRunnable);
                frameRunnable = null;
            }
            // The renderer is told it is hidden before being dropped; later offset and touch
            // callbacks then see null and do nothing.
            if (renderer != null) {
                renderer.onVisibilityChanged(false);
                renderer = null;
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            if (renderer != null) {
                renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            applyFrameRate();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (renderer != null) {
                // the renderer manages the input event
                renderer.onTouchEvent(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            applyFrameRate();
        }
    }
}
