package com.cyranix.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

/**
 * Base texture class. Creation on the GPU is deferred: subclasses report readiness in canCreate
 * and supply data in uploadPixels.
 */
public abstract class GlTexture {
    private static final String TAG = "GlTexture";

    /**
     * A buffer containing the texture handle as its first element.
     */
    protected IntBuffer textureHandle;

    /**
     * The current minification texture filter.
     */
    private int minFilter = GLES20.GL_LINEAR_MIPMAP_LINEAR;

    /**
     * The current magnification texture filter.
     */
    private int magFilter = GLES20.GL_LINEAR;

    /**
     * The current S texture wrapping parameter.
     */
    private int wrapS = GLES20.GL_CLAMP_TO_EDGE;

    /**
     * The current T texture wrapping parameter.
     */
    private int wrapT = GLES20.GL_CLAMP_TO_EDGE;

    /**
     * The thread ID of the thread that OWNS this texture object.
     */
    private final int ownerThreadId;

    public GlTexture() {
        Log.d(TAG, "Texture created");
        // The owner is the constructing thread, not the thread that later calls ensureCreated.
        // Construct on the GL thread that will call release.
        ownerThreadId = android.os.Process.myTid();
    }

    public GlTexture(int minFilter, int magFilter, int wrapS, int wrapT) {
        this();
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    protected abstract boolean canCreate();

    protected abstract void uploadPixels();

    /**
     * Ensure this texture has been created on the GPU.
     * Call this function from the GL thread.
     * <p>
     * This function returns immediately if the texture object already exists.
     * Otherwise it creates the texture object if {@link #canCreate()} allows it.
     *
     * @return True if the texture object exists.
     */
    public boolean ensureCreated() {
        // If canCreate refuses, the handle stays null and the next call tries again.
        if (textureHandle == null && canCreate()) {
            textureHandle = BufferUtils.createIntBuffer(1);
            GLES20.glGenTextures(1, textureHandle);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle.get(0));

            // Set the filtering mode.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    magFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    wrapS);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    wrapT);

            // uploadPixels runs while this texture is bound to GL_TEXTURE_2D.
            uploadPixels();
        }
        return textureHandle != null;
    }

    /**
     * Bind the texture for GL use. This must be called on the GL thread.
     * Make sure to call ensureCreated() before calling bind() to ensure the
     * texture has uploaded its data.
     */
    public void bind() {
        // Before ensureCreated has returned true the handle is null, and this throws
        // NullPointerException.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle.get(0));
    }

    /**
     * Call this once you no longer need the GL texture.
     * This function MUST be called on the same thread that created this texture.
     * <p>
     * It will release the resources in this texture.
     */
    public void release() {
        if (textureHandle == null || textureHandle.capacity() <= 0) {
            return;
        }
        // A name the current context does not recognise is not deleted, and the handle is kept.
        if (!GLES20.glIsTexture(textureHandle.get(0))) {
            return;
        }
        // A call from another thread keeps the handle, so the owner thread can still release it
        // later.
        if (ownerThreadId != android.os.Process.myTid()) {
            Log.e(TAG, "Releasing texture object from wrong thread!");
            return;
        }

        Log.v(TAG, "Texture deleted");
        GLES20.glDeleteTextures(1, textureHandle);
        // Clearing the handle lets a later ensureCreated make a fresh texture.
        textureHandle = null;
    }
}
