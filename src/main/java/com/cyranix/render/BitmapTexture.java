/*
 * Decodes the drawable on the executor into a volatile field, so the constructor returns at once.
 * canCreate reports whether decoding is finished, and uploadPixels sends the bitmap as level 0 of
 * the bound 2D texture and derives the smaller levels from it.
 */
package com.cyranix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.concurrent.ExecutorService;

/**
 * A texture decoded from a drawable in the given bitmap configuration on the executor, uploaded
 * with generated mipmaps.
 */
public class BitmapTexture extends GlTexture {

    /**
     * Written on the executor thread and read on the GL thread; volatile makes the finished bitmap
     * visible there.
     */
    private volatile Bitmap bitmap;

    public BitmapTexture(final Context context, final int drawable, final Bitmap.Config config,
                         ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = config;
                // Keeps the image's own (power-of-two) size on every screen density.
                options.inScaled = false;
                bitmap = BitmapFactory.decodeResource(context.getResources(), drawable, options);
            }
        });
    }

    @Override
    protected boolean canCreate() {
        return bitmap != null;
    }

    @Override
    protected void uploadPixels() {
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
    }
}
