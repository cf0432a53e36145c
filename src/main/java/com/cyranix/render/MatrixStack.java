package com.cyranix.render;

import android.opengl.Matrix;

/**
 * A stack of 4x4 column-major matrices in the android.opengl.Matrix layout. The getters write into
 * slots stackTop+1 to stackTop+3, so stackSize must exceed the deepest push level by at least
 * three. Each pop must follow a matching push.
 */
public class MatrixStack {
    private static final String TAG = "MatrixStack";
    /**
     * The matrix stack for translation rotation and scaling.
     */
    private final float[][] matrixStack;
    /**
     * The scratch matrix.
     */
    private final float[] scratchMatrix = new float[32];
    /**
     * The current matrix stack position.
     */
    private int stackTop;
    /**
     * The projection matrix.
     */
    private float[] projectionMatrix = new float[16];

    public MatrixStack(int stackSize) {
        matrixStack = new float[stackSize][];
        for (int i = 0; i < stackSize; i++) {
            matrixStack[i] = new float[16];
        }
        // Only slot 0 starts as identity; higher slots get their contents from push.
        Matrix.setIdentityM(matrixStack[0], 0);
    }

    /**
     * Multiply the given matrix by a rotation matrix.
     *
     * @param matrix       The matrix to modify
     * @param angle        The rotation angle in degrees
     * @param x            The x component of the axis of rotation
     * @param y            The y component of the axis of rotation
     * @param z            The z component of the axis of rotation
     */
    private void rotateInto(float[] matrix, float angle, float x, float y, float z) {
        // scratchMatrix holds the rotation in 0..15 and the product in 16..31, because
        // multiplyMM's result must not overlap its inputs.
        Matrix.setRotateM(scratchMatrix, 0, angle, x, y, z);
        // Post-multiplying applies the rotation in the current local frame, before any earlier
        // translate or scale.
        Matrix.multiplyMM(scratchMatrix, 16, matrix, 0, scratchMatrix, 0);
        System.arraycopy(scratchMatrix, 16, matrix, 0, 16);
    }

    /**
     * Write a perspective projection matrix defined by a vertical field of view and an aspect ratio.
     *
     * @param m      the float array that holds the perspective matrix
     * @param offset the offset into float array m where the perspective matrix data is written
     */
    private static void setPerspectiveM(float[] m, int offset,
                                        float fovy, float aspect, float zNear, float zFar) {
        // f is the cotangent of half the vertical angle: fovy 90 gives tan(45°) = 1, so f = 1.
        float f = 1.0f / (float) Math.tan(Math.PI / 360.0 * fovy);
        // This is negative when zNear < zFar; equal planes divide by zero.
        float rangeReciprocal = 1.0f / (zNear - zFar);

        m[offset + 0] = f / aspect;
        m[offset + 1] = 0.0f;
        m[offset + 2] = 0.0f;
        m[offset + 3] = 0.0f;

        m[offset + 4] = 0.0f;
        m[offset + 5] = f;
        m[offset + 6] = 0.0f;
        m[offset + 7] = 0.0f;

        m[offset + 8] = 0.0f;
        m[offset + 9] = 0.0f;
        m[offset + 10] = (zFar + zNear) * rangeReciprocal;
        // Copies -z of eye space into w, which gives the perspective divide.
        m[offset + 11] = -1.0f;

        m[offset + 12] = 0.0f;
        m[offset + 13] = 0.0f;
        m[offset + 14] = 2.0f * zFar * zNear * rangeReciprocal;
        m[offset + 15] = 0.0f;

    }

    /**
     * Compute the inverse of a 4x4 float matrix.
     */
    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        // Every input is read into locals before any write, so mInv may be the same array and
        // offset as m.
        float n0 = m[mOffset + 0];
        float n1 = m[mOffset + 1];
        float n2 = m[mOffset + 2];
        float n3 = m[mOffset + 3];

        float n4 = m[mOffset + 4];
        float n5 = m[mOffset + 5];
        float n6 = m[mOffset + 6];
        float n7 = m[mOffset + 7];

        float n8 = m[mOffset + 8];
        float n9 = m[mOffset + 9];
        float n10 = m[mOffset + 10];
        float n11 = m[mOffset + 11];

        float n12 = m[mOffset + 12];
        float n13 = m[mOffset + 13];
        float n14 = m[mOffset + 14];
        float n15 = m[mOffset + 15];

        // pair products for the first eight cofactors
        float t0 = n10 * n15;
        float t1 = n14 * n11;
        float t2 = n6 * n15;
        float t3 = n14 * n7;
        float t4 = n6 * n11;
        float t5 = n10 * n7;
        float t6 = n2 * n15;
        float t7 = n14 * n3;
        float t8 = n2 * n11;
        float t9 = n10 * n3;
        float t10 = n2 * n7;
        float t11 = n6 * n3;

        float c0 = t0 * n5 + t3 * n9 + t4 * n13 - (t1 * n5 + t2 * n9 + t5 * n13);
        float c1 = t1 * n1 + t6 * n9 + t9 * n13 - (t0 * n1 + t7 * n9 + t8 * n13);
        float c2 = t2 * n1 + t7 * n5 + t10 * n13 - (t3 * n1 + t6 * n5 + t11 * n13);
        float c3 = t5 * n1 + t8 * n5 + t11 * n9 - (t4 * n1 + t9 * n5 + t10 * n9);
        float c4 = t1 * n4 + t2 * n8 + t5 * n12 - (t0 * n4 + t3 * n8 + t4 * n12);
        float c5 = t0 * n0 + t7 * n8 + t8 * n12 - (t1 * n0 + t6 * n8 + t9 * n12);
        float c6 = t3 * n0 + t6 * n4 + t11 * n12 - (t2 * n0 + t7 * n4 + t10 * n12);
        float c7 = t4 * n0 + t9 * n4 + t10 * n8 - (t5 * n0 + t8 * n4 + t11 * n8);

        // pair products for the last eight cofactors
        float u0 = n8 * n13;
        float u1 = n12 * n9;
        float u2 = n4 * n13;
        float u3 = n12 * n5;
        float u4 = n4 * n9;
        float u5 = n8 * n5;
        float u6 = n13 * n0;
        float u7 = n12 * n1;
        float u8 = n9 * n0;
        float u9 = n8 * n1;
        float u10 = n5 * n0;
        float u11 = n1 * n4;

        float c8 = u0 * n7 + u3 * n11 + u4 * n15 - (u1 * n7 + u2 * n11 + u5 * n15);
        float c9 = u1 * n3 + u6 * n11 + u9 * n15 - (u0 * n3 + u7 * n11 + u8 * n15);
        float c10 = u2 * n3 + u7 * n7 + u10 * n15 - (u3 * n3 + u6 * n7 + n15 * u11);
        float c11 = u5 * n3 + u8 * n7 + u11 * n11 - (n3 * u4 + n7 * u9 + n11 * u10);
        float c12 = u2 * n10 + u5 * n14 + u1 * n6 - (u4 * n14 + u0 * n6 + u3 * n10);
        float c13 = u8 * n14 + u0 * n2 + u7 * n10 - (u6 * n10 + u9 * n14 + u1 * n2);
        float c14 = u6 * n6 + u11 * n14 + u3 * n2 - (n14 * u10 + u2 * n2 + u7 * n6);
        float c15 = u10 * n10 + u4 * n2 + u9 * n6 - (u8 * n6 + u11 * n10 + u5 * n2);

        // Expands along the first column using the cofactors already computed.
        float det = n0 * c0 + n4 * c1 + n8 * c2 + n12 * c3;
        // Only an exact zero is rejected, and mInv is then left untouched; nearly singular
        // matrices still give very large entries.
        if (det == 0.0f) {
            return false;
        }
        float invDet = 1.0f / det;

        mInv[mInvOffset] = c0 * invDet;
        mInv[mInvOffset + 1] = c1 * invDet;
        mInv[mInvOffset + 2] = c2 * invDet;
        mInv[mInvOffset + 3] = c3 * invDet;

        mInv[mInvOffset + 4] = c4 * invDet;
        mInv[mInvOffset + 5] = c5 * invDet;
        mInv[mInvOffset + 6] = c6 * invDet;
        mInv[mInvOffset + 7] = c7 * invDet;

        mInv[mInvOffset + 8] = c8 * invDet;
        mInv[mInvOffset + 9] = c9 * invDet;
        mInv[mInvOffset + 10] = c10 * invDet;
        mInv[mInvOffset + 11] = c11 * invDet;

        mInv[mInvOffset + 12] = c12 * invDet;
        mInv[mInvOffset + 13] = c13 * invDet;
        mInv[mInvOffset + 14] = c14 * invDet;
        mInv[mInvOffset + 15] = c15 * invDet;

        return true;
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(matrixStack[stackTop], 0, x, y, z);
    }

    /**
     * Setup a perspective projection matrix.
     *
     * @param fovy   The vertical field of view in degrees
     * @param aspect The aspect ratio
     * @param zNear  The distance to the near clipping plane
     * @param zFar   The distance to the far clipping plane
     */
    public void setPerspective(float fovy, float aspect, float zNear, float zFar) {
        // The projection lives outside the stack, so push and pop never change it.
        setPerspectiveM(projectionMatrix, 0, fovy, aspect, zNear, zFar);
    }

    public void setOrtho(float leftFrustum, float rightFrustum, float bottomFrustum, float topFrustum,
                         float nearFrustum, float farFrustum) {
        Matrix.orthoM(projectionMatrix, 0, leftFrustum, rightFrustum, bottomFrustum, topFrustum, nearFrustum, farFrustum);
    }

    /**
     * Returns the matrix at the current position of the stack.
     *
     * @return The current matrix.
     */
    public float[] getCurrent() {
        return matrixStack[stackTop];
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(matrixStack[stackTop], 0, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        rotateInto(matrixStack[stackTop], angle, x, y, z);
    }

    public float[] getMvpMatrix() {
        final int mvpTmpId = 2;
        float[] mv = matrixStack[stackTop];
        // The returned array is a stack slot; the next getMvpMatrix call, or a push deep enough to
        // reach it, overwrites it.
        float[] mvp = matrixStack[stackTop + mvpTmpId];
        // The order is projection times model-view, so vertices are transformed by model-view
        // first.
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, mv, 0);
        return mvp;
    }

    public float[] getNormalMatrix() {
        final int normTmpId = 1;
        final int normMatrixId = 3;
        float[] mv = matrixStack[stackTop];
        float[] normalMatrix = matrixStack[stackTop + normMatrixId];
        float[] tmpMatrix = matrixStack[stackTop + normTmpId];
        // The normal matrix is the transpose of the inverse model-view. If mv is singular, invertM
        // leaves this slot as it was, and the result comes from its earlier contents.
        invertM(tmpMatrix, 0, mv, 0);
        Matrix.transposeM(normalMatrix, 0, tmpMatrix, 0);
        return normalMatrix;
    }

    public void push() {
        // Pushing copies the current matrix up, so changes made after a push are dropped by the
        // matching pop.
        System.arraycopy(matrixStack[stackTop], 0, matrixStack[stackTop + 1], 0, 16);
        ++stackTop;
    }

    public void pop() {
        // The lower slot was never modified, so moving the index is enough to restore it.
        --stackTop;
    }
}
