/*
 * Connects the watch renderer to AnimatedGLSurfaceView: the base view calls createRenderer and
 * receives a new WatchRenderer bound to the given context.
 */
package com.cyranix.opengl_watch;

import android.content.Context;
import android.util.AttributeSet;

import com.cyranix.render.AnimatedGLSurfaceView;
import com.cyranix.render.BaseRenderer;

public class MySurfaceView extends AnimatedGLSurfaceView {

    @SuppressWarnings("unused")
    private static final String TAG = "com.cyranix.opengl_watch.MySurfaceView";

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseRenderer createRenderer(Context context) {
        return new WatchRenderer( context );
    }
}
