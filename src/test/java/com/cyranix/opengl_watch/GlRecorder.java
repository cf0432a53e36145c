/*
 * Replaces several GLES20 calls under Robolectric with static recorders. Uniform locations map
 * back to names, the uniform setters store the latest value per name, and each glDrawElements
 * saves its mode, its count and a snapshot of those values. drawUntilLoaded sets up a surface and
 * repeats frames until all eight draws appear, and watch keeps the triangle draws. The state is
 * static, so reset must run before each test.
 */
package com.cyranix.opengl_watch;

import android.opengl.GLES20;

import com.cyranix.render.BaseRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Records what reaches GL: each draw with the uniform values in force, and the textures made.
 */
@Implements(GLES20.class)
public class GlRecorder extends ShadowGLES20 {

    static class Draw {
        final int mode;
        final int count;
        final Map<String, float[]> uniforms;

        Draw(int mode, int count, Map<String, float[]> uniforms) {
            this.mode = mode;
            this.count = count;
            this.uniforms = uniforms;
        }
    }

    /**
     * A location is the index of its lookup here; each lookup appends, so asking for one name
     * twice yields two locations that both map back to it.
     */
    private static final List<String> uniformNames = new ArrayList<>();
    /**
     * Holds the last value set per name across draws and frames until reset.
     */
    private static final Map<String, float[]> uniforms = new HashMap<>();
    private static final List<Draw> draws = new ArrayList<>();
    static int texturesCreated;

    /**
     * Forgets everything recorded; call before each test.
     */
    static void reset() {
        uniformNames.clear();
        uniforms.clear();
        draws.clear();
        texturesCreated = 0;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        uniformNames.add(name);
        return uniformNames.size() - 1;
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose,
                                             float[] value, int offset) {
        // Only the first matrix is kept, 16 floats from offset, whatever count says.
        uniforms.put(uniformNames.get(location), Arrays.copyOfRange(value, offset, offset + 16));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] v, int offset) {
        uniforms.put(uniformNames.get(location), Arrays.copyOfRange(v, offset, offset + 4));
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        // Only slot 0 is written, with names 1, 2, 3 and so on, so a created texture never gets 0.
        textures.put(0, ++texturesCreated);
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        // The map is copied so that uniforms set after this draw don't change what it recorded.
        draws.add(new Draw(mode, count, new HashMap<>(uniforms)));
    }

    /**
     * One frame's draws.
     */
    static List<Draw> drawFrame(BaseRenderer renderer) {
        draws.clear();
        renderer.onDrawFrame(null);
        return new ArrayList<>(draws);
    }

    /**
     * Runs the renderer as the GL thread does, until a frame draws the watch's six meshes, the
     * background and the shadow; returns the watch's draws of that frame.
     */
    static List<Draw> drawUntilLoaded(BaseRenderer renderer) throws InterruptedException {
        renderer.onSurfaceCreated(null, new EGLConfig() {});
        renderer.onSurfaceChanged(null, 1080, 1920);
        // Up to 1000 frames 10 ms apart give the loader threads at least ten seconds.
        for (int i = 0; i < 1000; i++) {
            List<Draw> frame = drawFrame(renderer);
            // A frame with fewer draws means something is still loading.
            if (frame.size() == 8) {
                return watch(frame);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("The watch never loaded");
    }

    /**
     * The watch's draws in a frame, in WatchFace's order: hour, minute and second hand, body,
     * face, glass.
     */
    static List<Draw> watch(List<Draw> frame) {
        List<Draw> result = new ArrayList<>();
        for (Draw draw : frame) {
            // The background and shadow quads are drawn as strips, so only the watch meshes pass.
            if (draw.mode == GLES20.GL_TRIANGLES) {
                result.add(draw);
            }
        }
        return result;
    }
}
