package com.cyranix.opengl_watch;

import android.graphics.Color;

/**
 * Stores and updates the colors used for the various parts of the watch.
 */
public class ColorScheme {

    /**
     * colors lives on the enum constants, so it is shared by every ColorScheme instance; the last
     * setColors call wins.
     */
    public enum MaterialPart {
        BODY,
        HANDS,
        SECONDS,
        FACE,
        FRONT;
        public float[] colors;
    }

    /**
     * Layout is 13 floats: ambient RGBA, diffuse RGBA, specular RGBA, then shininess.
     */
    private final float[] bodyColors = {
            0.2f, 0.2f, 0.2f, 1.0f, // ambient
            0.8f, 0.8f, 0.8f, 1.0f, // diffuse
            0.6f, 0.6f, 0.6f, 1.0f, // specular
            1.0f                        // shininess
    };

    private final float[] faceColors = {
            0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            0.0f
    };

    private final float[] glassColors = {
            0.8f, 0.8f, 0.8f, 0.01f,
            0.8f, 0.8f, 0.8f, 0.01f,
            0.8f, 0.8f, 0.8f, 0.3f,
            0.7f
    };

    /**
     * Utility method that sets the colors of an individual material part.
     *
     * @param part   One of the parts of the watch that can be colored
     * @param color  The parts main color.
     * @param shiny  A factor to adjust the shininess (0..1)
     */
    private void tintMaterial(
            MaterialPart part, int color, float shiny, float alpha
    ) {
        // Initialize for first call
        if (part.colors == null) {
            // The array is allocated once and overwritten on every later call.
            part.colors = new float[bodyColors.length];
        }
        // Starts from the body base each time, so repeated tinting does not build up.
        System.arraycopy(bodyColors, 0, part.colors, 0, bodyColors.length);
        // Ambient and diffuse are scaled by the color; specular stays as in the base. For example,
        // pure red gives ambient 0.2,0,0 and diffuse 0.8,0,0.
        part.colors[0] *= Color.red(color) / 255.0f;
        part.colors[1] *= Color.green(color) / 255.0f;
        part.colors[2] *= Color.blue(color) / 255.0f;
        part.colors[3] *= alpha;

        part.colors[4] *= Color.red(color) / 255.0f;
        part.colors[5] *= Color.green(color) / 255.0f;
        part.colors[6] *= Color.blue(color) / 255.0f;
        part.colors[7] *= alpha;

        // The floor of 0.01 keeps shininess above zero even when shiny is 0.
        part.colors[12] = Math.max(0.01f, part.colors[12] * shiny);
    }

    /**
     * Sets different color schemes for the watch parts
     *
     * @param body        Color for the watch body
     * @param hands       Color for the minute and hour hands
     * @param seconds     Color for the second hand
     * @param shininess   makes material colors shiny or dull (1 = shiny 0 = dull)
     * @param faceTop     Text color on the watch face
     * @param faceBottom  Watchface's background color
     * @param alpha       Transparency factor (1 = opaque 0 = transparent)
     */
    public void setColors(
            int body, int hands, int seconds, float shininess,
            int faceTop, int faceBottom, float alpha
    ) {

        tintMaterial(MaterialPart.BODY, body, shininess, alpha);
        tintMaterial(MaterialPart.HANDS, hands, shininess, alpha);
        tintMaterial(MaterialPart.SECONDS, seconds, shininess, alpha);
        // Initialize component colors for parts without color scheme

        MaterialPart.FACE.colors = faceColors;
        MaterialPart.FRONT.colors = glassColors;

        // On the face, the ambient slot holds the text color and the diffuse slot holds the
        // background color.
        faceColors[0] = Color.red(faceTop) / 255.0f;
        faceColors[1] = Color.green(faceTop) / 255.0f;
        faceColors[2] = Color.blue(faceTop) / 255.0f;
        faceColors[3] = alpha;
        faceColors[4] = Color.red(faceBottom) / 255.0f;
        faceColors[5] = Color.green(faceBottom) / 255.0f;
        faceColors[6] = Color.blue(faceBottom) / 255.0f;
        faceColors[7] = alpha;

        // At full alpha the glass stays at 0.01; its specular alpha of 0.3 is left unchanged.
        glassColors[3] = alpha * 0.01f;
        glassColors[7] = alpha * 0.01f;
    }

    /**
     * Returns an array with the colors and shininess of a material part.
     *
     * @param part One of the parts of the watch
     * @return An colors and shininess of the part.
     */
    public float[] getColors(MaterialPart part) {
        // Returns the live array, not a copy. It is null for BODY, HANDS and SECONDS until
        // setColors has run.
        return part.colors;
    }
}
