/*
 * Draws the watch model from six meshes and animates it. Each frame it scales the model by the
 * zoom, tilts and sways it with a slowing spin, rotates the hands from WatchClock, then draws the
 * hands, body, face and glass with the ColorScheme materials. Call load before isLoaded, draw or
 * release, since those use the meshes load creates. Callers feed addSpin and scaleBy, and setState
 * switches the small-seconds layout, the minimum spin speed and the frozen snap pose.
 */
package com.cyranix.opengl_watch;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.cyranix.render.MatrixStack;
import com.cyranix.render.Renderable;
import com.cyranix.render.VboModel;

import java.util.concurrent.ExecutorService;

public class WatchFace {

    private Renderable faceMesh; // face
    private Renderable bodyMesh; // body
    private Renderable glassMesh;
    private Renderable minuteHandMesh;
    private Renderable hourHandMesh;
    private Renderable secondHandMesh;

    private boolean smallSeconds;
    private boolean snap;
    private float spinVelocity = 0;
    private float scale = 1;
    private float angle = 0;
    private float spinFactor = 0;

    private final WatchClock clock = new WatchClock();
    private final Interpolator bounceInterpolator = new OvershootInterpolator(2);

    /**
     * The current angle sways the model up to 30 degrees around Y and tilts it 60 plus or minus 10
     * degrees around X. The angle then grows by spinVelocity, which loses 5% each frame but never
     * drops below spinFactor times frameTime. For example, spinFactor 0.01 and a 16 ms frame give
     * a floor of 0.16 per frame.
     */
    private void applySpin(MatrixStack modelMatrix, int frameTime) {
        modelMatrix.rotate(
                (float)Math.sin(angle*(float)Math.PI / 90) * 30,
                0, 1, 0
        );
        modelMatrix.rotate(
                (float)Math.sin(angle*(float)Math.PI / 60) * 10 + 60,
                1, 0, 0
        );
        // Snap fixes the angle before the step, so every snapped frame starts from the same pose.
        if(snap) angle = 6;
        angle += spinVelocity;
        spinVelocity *= 0.95f;
        float maxSpeed = spinFactor * frameTime;
        // Once the velocity reaches the floor it stays there with its sign, so the watch keeps
        // turning slowly in its last direction. A velocity of zero is not positive and takes the
        // negative floor.
        if(Math.abs(spinVelocity) <= maxSpeed) {
            spinVelocity = spinVelocity > 0 ? maxSpeed : -maxSpeed;
        }
    }

    private void drawHands(
            LightingShader shader, ColorScheme colorScheme, MatrixStack modelMatrix
    ) {
        clock.update(snap);
        float hours = clock.getHours();
        float minutes = clock.getMinutes();
        float seconds = clock.getSeconds();
        float millis = clock.getMillis();
        // Only the last 100 ms of each second give a nonzero value. At millis 950 this is 50, and
        // the interpolator receives 0.5.
        float millisAdjust = Math.max(0, millis - 1000 + 100);
        float bounce = bounceInterpolator.getInterpolation(millisAdjust / 100f);

        shader.setMaterialColors(colorScheme.getColors(ColorScheme.MaterialPart.HANDS));
        modelMatrix.push();
        // The hour hand turns 30 degrees per hour plus 0.5 per minute; 3:30 gives -105 degrees.
        // The negative sign sets the turning direction.
        modelMatrix.rotate(hours * -30 - minutes * 0.5f, 0, 1, 0 );
        // The shader gets the matrices while the rotation is on the stack; the pop then lets the
        // next hand start from the shared body transform.
        shader.setMatrices(modelMatrix);
        modelMatrix.pop();
        shader.drawMesh(hourHandMesh);

        // Draw minute hand
        modelMatrix.push();
        // The minute hand moves in whole-minute steps of 6 degrees.
        modelMatrix.rotate(minutes * -6,0, 1, 0 );
        shader.setMatrices(modelMatrix);
        modelMatrix.pop();
        shader.drawMesh(minuteHandMesh);

        // Draw second hand
        shader.setMaterialColors(colorScheme.getColors(ColorScheme.MaterialPart.SECONDS));
        modelMatrix.push();
        if(smallSeconds) {
            // With small seconds the second hand is moved to its own dial and shrunk; the scale is
            // applied after the rotation.
            modelMatrix.translate(0, -8, 130);
        }
        // Adding bounce to the whole seconds moves the hand to the next mark, with an overshoot,
        // just before the clock ticks over, so the step is continuous.
        modelMatrix.rotate((seconds + bounce) * -6, 0, 1, 0 );
        if(smallSeconds) {
            modelMatrix.scale(0.4f, 1, 0.3f);
        }
        shader.setMatrices(modelMatrix);
        modelMatrix.pop();
        shader.drawMesh(secondHandMesh);
    }

    public void addSpin(float value) {
        spinVelocity += value;
    }

    /**
     * Creates all six meshes from paired vertex and index raw resources, passing the executor to
     * each VboModel.
     */
    public void load(Context context, ExecutorService executor) {
        bodyMesh = new VboModel(
                context, R.raw.corpus_vbo, R.raw.corpus_ibo, executor
        );
        faceMesh = new VboModel(
                context, R.raw.face_vbo, R.raw.face_ibo, executor
        );
        glassMesh = new VboModel(
                context, R.raw.glass_vbo, R.raw.glass_ibo, executor
        );
        hourHandMesh = new VboModel(
                context, R.raw.hour_vbo, R.raw.hour_ibo, executor
        );
        minuteHandMesh = new VboModel(
                context, R.raw.minute_vbo, R.raw.minute_ibo, executor
        );
        secondHandMesh = new VboModel(
                context, R.raw.second_vbo, R.raw.second_ibo, executor
        );
    }

    public void draw(
            LightingShader shader, ColorScheme colorScheme, MatrixStack modelMatrix, int frameTime
    ) {
        // The zoom and the spin set up here apply to the hands as well as to the body, face and
        // glass.
        modelMatrix.push();
        modelMatrix.scale(scale, scale, scale);
        applySpin(modelMatrix, frameTime);
        // The hands are drawn first. Each hand pops its own rotation, so afterwards the stack is
        // back to the scaled, spun transform.
        drawHands( shader, colorScheme, modelMatrix );
        // Sets the shader matrices again, because the last matrices set were the second hand's.
        shader.setMatrices(modelMatrix);
        shader.setMaterialColors(colorScheme.getColors(ColorScheme.MaterialPart.BODY));
        shader.drawMesh(bodyMesh);
        shader.setMaterialColors(colorScheme.getColors(ColorScheme.MaterialPart.FACE));
        shader.drawMesh(faceMesh);
        // The glass is drawn last, and its ColorScheme material has a very low alpha.
        shader.setMaterialColors(colorScheme.getColors(ColorScheme.MaterialPart.FRONT));
        shader.drawMesh(glassMesh);
        modelMatrix.pop();
    }

    /**
     * A spin factor of 0 also resets the angle, which returns the model to a 60 degree tilt with
     * no sway.
     */
    public void setState(boolean smallSeconds, float spinFactor, boolean snap) {
        this.smallSeconds = smallSeconds;
        this.spinFactor = spinFactor;
        this.snap = snap;
        if(spinFactor == 0) {
            angle = 0;
        }
    }

    /**
     * True only when all six meshes report loaded.
     */
    public boolean isLoaded() {
        return bodyMesh.isLoaded() &&
                faceMesh.isLoaded() &&
                glassMesh.isLoaded() &&
                hourHandMesh.isLoaded() &&
                minuteHandMesh.isLoaded() &&
                secondHandMesh.isLoaded();
    }

    public void release() {
        faceMesh.release();
        bodyMesh.release();
        glassMesh.release();
        hourHandMesh.release();
        minuteHandMesh.release();
        secondHandMesh.release();
    }

    /**
     * The zoom is multiplied and then clamped to the range 1 to 1.75. For example, 1.5 scaled by
     * 1.5 gives 2.25, which is clamped to 1.75.
     */
    public void scaleBy(float factor) {
        scale *= factor;
        if(scale < 1) {
            scale = 1;
        }
        if(scale > 1.75f) {
            scale = 1.75f;
        }
    }

}
