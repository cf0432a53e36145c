/*
 * Live wallpaper service that plugs WatchRenderer into RendererWallpaperService, creating it with
 * the application context.
 */
package com.cyranix.opengl_watch;

import com.cyranix.render.BaseRenderer;
import com.cyranix.render.RendererWallpaperService;

public class MyWallpaperService extends RendererWallpaperService
{
    @SuppressWarnings("unused")
    private static final String TAG =
            "com.cyranix.opengl_watch.MyWallpaperService";

    @Override
    public BaseRenderer createRenderer() {
        return new WatchRenderer( getApplicationContext() );
    }
}
