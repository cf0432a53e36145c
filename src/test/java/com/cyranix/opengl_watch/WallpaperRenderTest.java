/*
 * Robolectric tests that run the wallpaper service, its engine and its renderer under the
 * GlRecorder shadow, then read the draws and the texture count that the shadow records. The
 * service tests start an ObservedService so they can reach its renderer. They feed the engine
 * visibility, touch or offset events, draw frames and compare the index counts or body model
 * matrices of the watch draws. Preferences a test depends on are written before the service or
 * renderer is built. The remaining tests call WatchClock, MatrixStack and ResourceTexture
 * directly.
 */
package com.cyranix.opengl_watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.Matrix;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.cyranix.render.BaseRenderer;
import com.cyranix.render.MatrixStack;
import com.cyranix.render.ResourceTexture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class WallpaperRenderTest {

    /**
     * Keeps the renderer that the service hands to its engine.
     */
    public static class ObservedService extends MyWallpaperService {
        /**
         * Set when the service calls createRenderer. The tests read it only after onCreateEngine.
         */
        BaseRenderer renderer;

        @Override
        public BaseRenderer createRenderer() {
            renderer = super.createRenderer();
            return renderer;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Clears the recorder so that texturesCreated counts from zero in each test; the texture test
     * checks for exactly 0 and then 1.
     */
    @Before
    public void forgetRecordedCalls() {
        GlRecorder.reset();
    }

    /**
     * Counts 16-bit indices: the file holds two bytes per index, so a 1200-byte file gives 600.
     * The result is compared with the count of the matching draw.
     */
    private int fileIndexCount(int raw) throws IOException {
        try (InputStream in = context.getResources().openRawResource(raw)) {
            return in.readAllBytes().length / 2;
        }
    }

    /**
     * The fourth watch draw uses the corpus_ibo indices in the order checked by the first test, so
     * this is the model matrix of the watch body.
     */
    private static float[] bodyModelMatrix(List<GlRecorder.Draw> watch) {
        return watch.get(3).uniforms.get("uModelMatrix");
    }

    /**
     * Only the x coordinate varies; y is fixed at 500, and down time equals event time.
     */
    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 500, 0);
    }

    @Test
    public void wallpaperDrawsTheWatchOnceLoaded() throws Exception {
        ObservedService service = Robolectric.setupService(ObservedService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onVisibilityChanged(true);

        // The draws come back in the order hour, minute and second hands, then corpus, face and
        // glass, which matches the files array below.
        List<GlRecorder.Draw> watch = GlRecorder.drawUntilLoaded(service.renderer);

        int[] drawn = new int[watch.size()];
        for (int i = 0; i < drawn.length; i++) {
            drawn[i] = watch.get(i).count;
        }
        int[] files = {
                fileIndexCount(R.raw.hour_ibo), fileIndexCount(R.raw.minute_ibo),
                fileIndexCount(R.raw.second_ibo), fileIndexCount(R.raw.corpus_ibo),
                fileIndexCount(R.raw.face_ibo), fileIndexCount(R.raw.glass_ibo)
        };
        assertArrayEquals(files, drawn);
        // Background, face, environment and shadow.
        assertEquals(4, GlRecorder.texturesCreated);
    }

    @Test
    public void dragSpinsTheWatchUnlessTouchIsDisabled() throws Exception {
        // This is written before the service starts. The disabled-touch check below compares
        // matrices with zero tolerance, so the body must not move between frames without a drag.
        prefs.edit().putInt("pref_animation_speed", 0).commit();
        ObservedService service = Robolectric.setupService(ObservedService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        float[] rest = bodyModelMatrix(GlRecorder.drawUntilLoaded(service.renderer));

        prefs.edit().putBoolean("pref_disable_touch", true).commit();
        // A frame is drawn between the preference change and the touch. After the move two more
        // frames are drawn, and the body matrix of the second one is read.
        GlRecorder.drawFrame(service.renderer);
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // This is a drag of 300 pixels, from x 100 to x 400.
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        GlRecorder.drawFrame(service.renderer);
        assertArrayEquals(rest, bodyModelMatrix(GlRecorder.watch(GlRecorder.drawFrame(service.renderer))), 0);

        prefs.edit().putBoolean("pref_disable_touch", false).commit();
        GlRecorder.drawFrame(service.renderer);
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        GlRecorder.drawFrame(service.renderer);
        float[] spun = bodyModelMatrix(GlRecorder.watch(GlRecorder.drawFrame(service.renderer)));
        assertFalse(Arrays.equals(rest, spun));
    }

    @Test
    public void pageOffsetSlidesTheSceneOnceTheLauncherScrolled() throws Exception {
        prefs.edit().putBoolean("pref_always_center", false).commit();
        ObservedService service = Robolectric.setupService(ObservedService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        GlRecorder.drawUntilLoaded(service.renderer);

        // The arguments are xOffset 0.5 and xOffsetStep 0.25, the middle page of a scrolling
        // launcher. Element 12 of the column-major matrix is the x translation, and here it is 0.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        List<GlRecorder.Draw> centred = GlRecorder.watch(GlRecorder.drawFrame(service.renderer));
        assertEquals(0, bodyModelMatrix(centred)[12], 0);

        engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
        List<GlRecorder.Draw> slid = GlRecorder.watch(GlRecorder.drawFrame(service.renderer));
        // Half of 0.5 - 0.25.
        assertEquals(0.125f, bodyModelMatrix(slid)[12], 1e-6f);

        // An x step of 0 means the launcher reports no pages, so the offset of 0.25 is ignored and
        // the body stays centred.
        engine.onOffsetsChanged(0.25f, 0, 0, 0, 0, 0);
        List<GlRecorder.Draw> noStep = GlRecorder.watch(GlRecorder.drawFrame(service.renderer));
        assertEquals(0, bodyModelMatrix(noStep)[12], 0);
    }

    @Test
    public void oldColoursWithAlphaAreMadeOpaqueAndBodyAlphaBecomesShininess() {
        // Body alpha 128 should turn into a shininess of 50. Alpha 40 on the seconds colour is
        // simply dropped, and the hands colour is already opaque, so it must come back unchanged.
        prefs.edit()
                .putInt("pref_material_body", Color.argb(128, 10, 20, 30))
                .putInt("pref_material_seconds", Color.argb(40, 200, 0, 0))
                .putInt("pref_material_hands", Color.rgb(1, 2, 3))
                .commit();

        // Only the engine is created and no frame is drawn, so the preferences are rewritten
        // during engine creation.
        Robolectric.setupService(MyWallpaperService.class).onCreateEngine();

        assertEquals(Color.rgb(10, 20, 30), prefs.getInt("pref_material_body", 0));
        assertEquals(Color.rgb(200, 0, 0), prefs.getInt("pref_material_seconds", 0));
        assertEquals(Color.rgb(1, 2, 3), prefs.getInt("pref_material_hands", 0));
        assertEquals(50, prefs.getInt("pref_shininess", 0));
    }

    @Test
    public void opaqueColoursLeaveShininessAlone() {
        prefs.edit().putInt("pref_material_body", Color.rgb(10, 20, 30)).putInt("pref_shininess", 70).commit();

        // Only the renderer is built here; with an opaque body colour the stored shininess of 70
        // must survive.
        new WatchRenderer(context);

        assertEquals(70, prefs.getInt("pref_shininess", 0));
    }

    @Test
    public void frameRateFollowsLoadingPowerSaveAndCores() {
        WatchRenderer renderer = new WatchRenderer(context);
        int cores = Runtime.getRuntime().availableProcessors();
        // Machines with up to two cores get 40 and others get 20.
        assertEquals(cores <= 2 ? 40 : 20, renderer.getFrameRate());

        // Overriding isIdle to return true makes getFrameRate report 60.
        WatchRenderer loading = new WatchRenderer(context) {
            @Override
            public boolean isIdle() {
                return true;
            }
        };
        assertEquals(60, loading.getFrameRate());

        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The first renderer is reused after power save is switched on, so getFrameRate reads the
        // power state each time it is called, not once at construction.
        shadowOf(power).setIsPowerSaveMode(true);
        assertEquals(60, renderer.getFrameRate());
    }

    @Test
    public void clockSnapsToTenPastTenAndOtherwiseFollowsLocalTime() {
        WatchClock clock = new WatchClock();
        // Passing true snaps the clock to 10:09:36.000 whatever the real time is.
        clock.update(true);
        assertEquals(10, clock.getHours());
        assertEquals(9, clock.getMinutes());
        assertEquals(36, clock.getSeconds());
        assertEquals(0, clock.getMillis());

        // A half-hour offset makes the local minute differ from the UTC minute, so a result taken
        // in the wrong zone would show up in the minute.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        Calendar before = Calendar.getInstance();
        clock.update(false);
        Calendar after = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so 14:05 gives 2*60+5 = 125. Readings from before and
        // after the update allow for a minute that rolls over between them.
        List<Integer> minutes = new ArrayList<>(Arrays.asList(
                before.get(Calendar.HOUR) * 60 + before.get(Calendar.MINUTE),
                after.get(Calendar.HOUR) * 60 + after.get(Calendar.MINUTE)));
        assertTrue(minutes.contains(clock.getHours() * 60 + clock.getMinutes()));
    }

    @Test
    public void normalMatrixIsTheInverseTranspose() {
        // The scale is non-uniform (2, 0.5, 1), so the inverse transpose differs from the model
        // matrix itself, and a stack that returned the plain matrix would fail this test.
        MatrixStack stack = new MatrixStack(5);
        stack.push();
        stack.translate(1, 2, -3);
        stack.rotate(30, 0, 1, 0);
        stack.scale(2, 0.5f, 1);

        float[] inverse = new float[16];
        float[] expected = new float[16];
        Matrix.invertM(inverse, 0, stack.getCurrent(), 0);
        Matrix.transposeM(expected, 0, inverse, 0);
        assertArrayEquals(expected, stack.getNormalMatrix(), 1e-5f);
    }

    @Test
    public void textureIsCreatedOnlyOnceItsImagesAreDecoded() throws Exception {
        ExecutorService loader = Executors.newSingleThreadExecutor();
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the only loader thread, so the image decoding that the texture queues cannot run
        // until the latch opens.
        loader.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        ResourceTexture texture = new ResourceTexture(context, MipmapResources.face1aMipmaps, loader);

        // Decoding is still queued, so the texture cannot be created yet and the method returns
        // false.
        assertFalse(texture.ensureCreated());
        assertEquals(0, GlRecorder.texturesCreated);

        busy.countDown();
        loader.shutdown();
        // After shutdown, this waits for the queued decoding to finish.
        assertTrue(loader.awaitTermination(10, TimeUnit.SECONDS));
        assertTrue(texture.ensureCreated());
        // A second call still returns true but creates nothing new, so the count stays at 1.
        assertTrue(texture.ensureCreated());
        assertEquals(1, GlRecorder.texturesCreated);
    }
}
