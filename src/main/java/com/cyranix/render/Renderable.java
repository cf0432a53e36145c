/*
 * Exposes a mesh's GL buffers, index count and readiness, and frees them.
 */
package com.cyranix.render;

/**
 * A mesh held in GL buffers, drawn with glDrawElements over unsigned short indices.
 */
public interface Renderable {

    int getVertexBuffer();

    int getIndexBuffer();

    int getIndexCount();

    boolean isLoaded();

    void release();
}
