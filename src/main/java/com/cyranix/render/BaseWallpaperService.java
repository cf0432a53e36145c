/*
 * Each engine owns a GLSurfaceView that never joins a window; its holder is swapped for the
 * engine's surface holder, so GL renders into the wallpaper. Subclass engines configure the view
 * through the protected setters, setting EGL options and the client version before setRenderer,
 * after which render mode and requestRender apply. Once a renderer is set, visibility changes
 * pause and resume the GL thread, and onDestroy stops it.
 */
package com.cyranix.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engines draw with a GLSurfaceView into the wallpaper's surface.
 */
public abstract class BaseWallpaperService extends WallpaperService {

    /**
     * The EGL configuration: RGBA 8888 with a depth buffer, for depth testing and blending.
     */
    public static class DefaultOptions {
        /**
         * Passed in this order to setEGLConfigChooser; a 16-bit depth buffer and no stencil buffer
         * are requested.
         */
        public int redSize = 8;
        public int greenSize = 8;
        public int blueSize = 8;
        public int alphaSize = 8;
        public int depthSize = 16;
        public int stencilSize = 0;
    }

    /**
     * An engine whose GL view runs while the wallpaper is visible.
     */
    public class BaseEngine extends Engine {

        /**
         * A GL view that draws into the engine's surface instead of a window of its own.
         */
        private class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            /**
             * GLSurfaceView takes the surface it draws on from getHolder(), so answering with the
             * engine's holder sends all rendering to the wallpaper.
             */
            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void stop() {
                // Ends the GL thread, as a view leaving its window does.
                onDetachedFromWindow();
            }
        }

        private final WallpaperGLSurfaceView glSurfaceView =
                new WallpaperGLSurfaceView(BaseWallpaperService.this);
        /**
         * GLSurfaceView's onPause and onResume need the GL thread that setRenderer starts, so
         * visibility is ignored until then.
         */
        private boolean rendererSet;

        /**
         * GLSurfaceView accepts this and the client version only before setRenderer.
         */
        protected void setOptions(DefaultOptions options) {
            glSurfaceView.setEGLConfigChooser(options.redSize, options.greenSize,
                    options.blueSize, options.alphaSize, options.depthSize, options.stencilSize);
        }

        protected void setEGLContextClientVersion(int version) {
            glSurfaceView.setEGLContextClientVersion(version);
        }

        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            glSurfaceView.setRenderer(renderer);
            rendererSet = true;
        }

        protected void setRenderMode(int renderMode) {
            glSurfaceView.setRenderMode(renderMode);
        }

        protected void requestRender() {
            glSurfaceView.requestRender();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (rendererSet) {
                if (visible) {
                    glSurfaceView.onResume();
                } else {
                    glSurfaceView.onPause();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.stop();
        }
    }
}
