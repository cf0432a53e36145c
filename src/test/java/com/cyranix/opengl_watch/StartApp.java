/*
 * Prints the launcher's visible texts, then creates a wallpaper engine and makes it visible. It
 * then drives a renderer from the service by hand: surface creation, a 1080 by 1920 size, and
 * frames until five in a row report the loader quiet or 500 have run.
 */
package com.cyranix.opengl_watch;

import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyranix.render.BaseRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Starts the app in its host, Robolectric, as a user and the system would: the home screen, then
 * the live wallpaper, whose renderer is run as the GL thread runs it.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        System.out.println("Home screen: " + launcher.getTitle());
        printTexts(launcher.getWindow().getDecorView());

        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onVisibilityChanged(true);
        System.out.println("Wallpaper engine created and visible");

        // A renderer asked of the service directly, driven by hand on this thread with a null GL
        // and an empty EGLConfig.
        BaseRenderer renderer = service.createRenderer();
        renderer.onSurfaceCreated(null, new EGLConfig() {});
        System.out.println("Surface created");
        renderer.onSurfaceChanged(null, 1080, 1920);
        System.out.println("Surface changed to 1080x1920");
        // The loader reports busy (idle, in the renderer's words) while it reads meshes and
        // textures; a few quiet frames in a row mean it is done.
        int quietFrames = 0;
        for (int frame = 1; frame <= 500 && quietFrames < 5; frame++) {
            renderer.onDrawFrame(null);
            boolean loading = renderer.isIdle();
            // Any busy frame resets the run, so five quiet frames must come in a row.
            quietFrames = loading ? 0 : quietFrames + 1;
            System.out.println("Frame " + frame + (loading ? ": loading" : ": drawn"));
            // getFrameRate's value is used as the pause in milliseconds between frames.
            Thread.sleep(renderer.getFrameRate());
        }
    }

    /**
     * Walks the view tree depth first, printing each visible TextView's text; buttons extend
     * TextView, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
