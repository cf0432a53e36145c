package com.cyranix.opengl_watch;

/**
 * Utility class for storing the metadata of a OpenGL vertex buffer in Java.
 */
class MeshInfo {
    /**
     * Plain holder whose package-private fields are set directly.
     */
    int stride;
    int vertexCount;
    int indexCount;
    int size;
    int offset;
    float radius;
}
