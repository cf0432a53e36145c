/*
 * The constructor queues a task that reads both files, copies them into new buffers and publishes
 * them through two volatile fields. On the GL thread, isLoaded turns that data into two buffer
 * objects, records the index count and drops the CPU copies. Until then the getters return 0.
 * release deletes the buffers.
 */
package com.cyranix.render;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;

/**
 * A mesh read from two raw resources on a loader thread: vertices as little-endian floats
 * (x, y, z, nx, ny, nz) and indices as little-endian unsigned shorts. The GL buffers are made on
 * the GL thread, by the first isLoaded() call after both files are read.
 */
public class VboModel implements Renderable {

    /**
     * Buffer names filled by BufferUtils.createBufferObjects: vertex buffer at 0, index buffer at
     * 1.
     */
    private final int[] buffers = new int[2];
    private volatile ByteBuffer vertices;
    private volatile ByteBuffer indices;
    private int indexCount;
    private boolean loaded;

    public VboModel(final Context context, final int vertexRaw, final int indexRaw,
                    ExecutorService loader) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuffer vertexData = readRaw(context, vertexRaw);
                ByteBuffer indexData = readRaw(context, indexRaw);
                ByteBuffer nativeIndices = BufferUtils.createByteBuffer(indexData.capacity());
                // Copying through typed views carries over each little-endian value rather than
                // the raw bytes, so the new buffer gets the same numbers.
                nativeIndices.asShortBuffer().put(indexData.asShortBuffer());
                ByteBuffer nativeVertices = BufferUtils.createByteBuffer(vertexData.capacity());
                nativeVertices.asFloatBuffer().put(vertexData.asFloatBuffer());
                // Set last: isLoaded() reads it as the sign that both are ready.
                indices = nativeIndices;
                vertices = nativeVertices;
            }
        });
    }

    private static ByteBuffer readRaw(Context context, int raw) {
        try (InputStream in = context.getResources().openRawResource(raw)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            // Reads the whole resource in 8 KiB chunks until the end of the stream.
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            // Thrown on the loader thread, so vertices stays null and isLoaded keeps returning
            // false.
            throw new IllegalStateException("Cannot read mesh resource " + raw, e);
        }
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
        return indexCount;
    }

    /**
     * Call on the GL thread: the first call after reading makes the GL buffers.
     */
    @Override
    public boolean isLoaded() {
        // Only vertices is tested because it is published after indices; seeing it non-null means
        // indices is set too.
        if (!loaded && vertices != null) {
            BufferUtils.createBufferObjects(buffers, vertices, indices);
            // capacity is in bytes and each index takes two, so a 12-byte index file gives 6
            // indices.
            indexCount = indices.capacity() / 2;
            vertices = null;
            indices = null;
            loaded = true;
        }
        return loaded;
    }

    @Override
    public void release() {
        // After release, loaded is false and the CPU copies are gone, so isLoaded returns false
        // from then on.
        if (loaded) {
            GLES20.glDeleteBuffers(2, buffers, 0);
            loaded = false;
        }
    }
}
