package com.cyranix.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Helpers for creating direct buffers in native byte order.
 */
public class BufferUtils {

    /**
     * The size is a count of ints; each takes four bytes.
     */
    public static IntBuffer createIntBuffer(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asIntBuffer();
    }
}
