/*
 * Builds the GL buffers in its constructor from fixed arrays, so a GL context must be current. The
 * model is always ready, and release deletes both buffers.
 */
package com.cyranix.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * The unit quad (x and y from -1 to 1) drawn as a triangle strip with texture coordinates, for
 * the background and the shadow. Vertices are x, y, z, u, v. Build it on the GL thread.
 */
public class WatchModel implements Renderable {

    /**
     * v runs opposite to y: the top edge, y = 1, takes v = 0, the first row of an uploaded image.
     */
    private static final float[] VERTICES = {
            -1, -1, 0, 0, 1,
            1, -1, 0, 1, 1,
            -1, 1, 0, 0, 0,
            1, 1, 0, 1, 0
    };
    /**
     * As a strip these make triangles 0,1,2 and 1,2,3, covering the square.
     */
    private static final short[] INDICES = {0, 1, 2, 3};

    private final int[] buffers = new int[2];

    public WatchModel() {
        // 20 floats at 4 bytes each give 80 bytes; the 4 indices take 8.
        ByteBuffer vertices = BufferUtils.createByteBuffer(VERTICES.length * 4);
        vertices.asFloatBuffer().put(VERTICES);
        ByteBuffer indices = BufferUtils.createByteBuffer(INDICES.length * 2);
        indices.asShortBuffer().put(INDICES);
        BufferUtils.createBufferObjects(buffers, vertices, indices);
    }

    @Override
    public int getVertexBuffer() {
        return buffers[0];
    }

    @Override
    public int getIndexBuffer() {
        return buffers[1];
    }

    @Override
    public int getIndexCount() {
        return INDICES.length;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void release() {
        GLES20.glDeleteBuffers(2, buffers, 0);
    }
}
